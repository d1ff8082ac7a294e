/*
 * Keeps one shared IM login. init registers this object for connection events, login stores the
 * credentials and tracks progress from the SDK callbacks, connect retries with the stored
 * credentials, and logout clears them. loginProgress is the shared state: -1 when not connected,
 * 50 when a login starts, the SDK's progress capped at 99, and 100 only after success or a
 * connection event. isLoggedIn needs both progress 100 and a current SDK user.
 */
package com.belvilor.app.plugin.im;

import android.content.Context;

import com.belvilor.app.util.Logger;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * IM 登录管理：初始化 SDK、登录/退出，记录登录进度（小于 0 为未连接，100 为已连接）
 */
public class ImManager implements EMConnectionListener {

    /** 学校是否开通了 IM（群聊），未开通时不能发起聊天 */
    public static volatile boolean enabled;

    private static final ImManager INSTANCE = new ImManager();

    private volatile int loginProgress = -1;

    /** 最近一次登录用的账号密码，connect() 重连时使用 */
    private String user;

    private String password;

    public interface LoginCallback {
        /**
         * @param result 0 成功，其他为错误码
         */
        void onResult(int result);
    }

    private ImManager() {
    }

    public static ImManager getInstance() {
        return INSTANCE;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Must run before login so the connection listener is in place.
     */
    public void init(Context context) {
        EMChat.getInstance().init(context);
        EMChatManager.getInstance().addConnectionListener(this);
    }

    /**
     * 登录 IM；同一账号已连接时直接回调成功。回调在后台线程
     */
    public synchronized void login(String user, String password, final LoginCallback callback) {
        // user must not be null. The match against the SDK's current user ignores case, and in
        // that case the callback runs on the caller's thread.
        if (isLoggedIn() && user.equalsIgnoreCase(EMChatManager.getInstance().getCurrentUser())) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }
        this.user = user;
        this.password = password;
        // Leaving 100 makes isLoggedIn report false until the SDK confirms success.
        loginProgress = 50;
        EMChatManager.getInstance().login(user, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                loginProgress = 100;
                if (callback != null) {
                    callback.onResult(0);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.error("im login failed: ", String.valueOf(code), " ", message);
                loginProgress = -1;
                if (callback != null) {
                    callback.onResult(code);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                // Capped at 99 so only onSuccess or onConnected can mark the login complete.
                loginProgress = Math.min(99, progress);
            }
        });
    }

    /**
     * 用最近一次的账号重连；未登录过或已退出时不做处理
     */
    public synchronized void connect() {
        // Skipped when IM is disabled, after logout (user is null), or when already logged in.
        if (enabled && user != null && !isLoggedIn()) {
            login(user, password, null);
        }
    }

    public synchronized void logout() {
        // Credentials are cleared before the SDK logout, so a later onConnected or connect cannot
        // log back in.
        user = null;
        password = null;
        loginProgress = -1;
        EMChatManager.getInstance().logout(null);
    }

    public boolean isLoggedIn() {
        return loginProgress == 100 && EMChatManager.getInstance().getCurrentUser() != null;
    }

    public int getLoginProgress() {
        return loginProgress;
    }

    public void resetLoginProgress() {
        loginProgress = -1;
    }

    @Override
    public void onConnected() {
        // Connection events after logout leave the progress untouched, because user is null.
        if (user != null) {
            loginProgress = 100;
        }
    }

    @Override
    public void onDisconnected(int error) {
        loginProgress = -1;
    }
}
