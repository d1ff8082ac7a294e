// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: sign-in, and the live room's group messages through the backend stand-in.
package com.tencent;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录状态：init 之后用用户标识 + 签名登录，记下当前用户；logout 清掉。没有腾讯服务，登录时签名只核对
 * 非空，群（直播间）的请求带上它由后台替身核对。新消息交给消息监听（主线程）。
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
    private String loginSig;
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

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

    /**
     * The listener is only stored: nothing in this stub ever calls onForceOffline or
     * onUserSigExpired, whereas the real SDK calls them when the account is kicked or its sig
     * expires.
     */
    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The callback runs at once on the caller's thread while the lock is held, not later after a
     * round trip to Tencent's service as in the real SDK.
     */
    public synchronized void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack callback) {
        if (!initialized) {
            callback.onError(ERR_NOT_INIT, "sdk not initialized");
        } else if (user == null || isEmpty(user.getIdentifier()) || isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAM, "identifier or user sig is empty");
        } else {
            loginUser = user.getIdentifier();
            loginSig = userSig;
            callback.onSuccess();
        }
    }

    public synchronized void logout(TIMCallBack callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            loginUser = null;
            loginSig = null;
            RoomRelay.reset();
            callback.onSuccess();
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    synchronized String getLoginSig() {
        return loginSig;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    void dispatch(List<TIMMessage> msgs) {
        for (TIMMessageListener l : messageListeners) {
            if (l.onNewMessages(msgs)) {
                break;
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
