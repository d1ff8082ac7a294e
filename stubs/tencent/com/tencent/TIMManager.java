// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: the sign-in part only, no Tencent service behind it.
package com.tencent;

import android.content.Context;

/**
 * 登录状态：init 之后用用户标识 + 签名登录，记下当前用户；logout 清掉。没有腾讯服务，签名只核对
 * 非空。
 */
public class TIMManager {

    /** 错误码：未初始化、参数无效、未登录 */
    static final int ERR_NOT_INIT = 6013, ERR_INVALID_PARAM = 6017, ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager INSTANCE = new TIMManager();

    private boolean initialized;
    private boolean autoReport = true;
    private boolean crashReport = true;
    private TIMGroupSettings groupSettings;
    private TIMUserStatusListener statusListener;
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void disableAutoReport() {
        autoReport = false;
    }

    public void disableCrashReport() {
        crashReport = false;
    }

    public synchronized void init(Context context) {
        initialized = context != null;
    }

    public void initGroupSettings(TIMGroupSettings settings) {
        groupSettings = settings;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
    }

    public synchronized void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack callback) {
        if (!initialized) {
            callback.onError(ERR_NOT_INIT, "sdk not initialized");
        } else if (user == null || isEmpty(user.getIdentifier()) || isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAM, "identifier or user sig is empty");
        } else {
            loginUser = user.getIdentifier();
            callback.onSuccess();
        }
    }

    public synchronized void logout(TIMCallBack callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            loginUser = null;
            callback.onSuccess();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
