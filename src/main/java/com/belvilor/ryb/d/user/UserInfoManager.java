/*
 * Fetches the current user's info through a cancelable task and acts on the reply. On errorCode 0
 * it records the profile sign-in, stores the account in InfoManager, passes the sign-in status to
 * PointSignInManager, switches IM on or off from the group-chat flag, and connects when it is on.
 * Any other code goes straight to onError. Either way the ErrorListener gets a single onFailed
 * call, with 0 meaning success. start() must set the listener before the request is sent, and
 * stop() cancels the task and drops the listener.
 */
package com.belvilor.ryb.d.user;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.point.PointSignInManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息拉取管理器
 *
 */
public class UserInfoManager {

    public interface ErrorListener {
        void onFailed(int errorCode);
    }

    private UserInfoTask userInfoTask;

    /**
     * Created once in the constructor and reused by every refresh; it sends code 0 to onUserInfo
     * and any other code to onError.
     */
    private CancelableTask.ResponseCallback<UserInfo> resultListener;

    private ErrorListener callback;

    public UserInfoManager() {
        userInfoTask = new UserInfoTask();
        resultListener = new CancelableTask.ResponseCallback<UserInfo>() {

            @Override
            public void onResponse(int errorCode, UserInfo response) {

                if (errorCode == 0) {
                    onUserInfo(response);
                } else {
                    onError(errorCode);
                }
            }
        };
    }

    public void load() {
        // With no listener attached, the outcome of this fetch is only logged.
        start((ErrorListener) null);
    }

    public void start(ErrorListener imErrorListener) {
        // The listener is stored before the request goes out so the reply can reach it. After
        // stop() clears it, a late reply is only logged.
        callback = imErrorListener;
        userInfoTask.refresh(resultListener);
    }


    public void stop() {
        userInfoTask.stop();
        callback = null;
    }

    /**
     * 用户信息响应处理
     *
     * @param info 用户信息
     */
    private void onUserInfo(UserInfo info) {
        // The account is stored before connectIm runs; connectIm reads its id from AppEnv's
        // session, not from this info object.
        MobclickAgent.onProfileSignIn(info.getId());
        InfoManager.getInstance().setAccountInfo(info);
        PointSignInManager.getInstance().showDialogOnPage(info.getSignInStatus());

        if (info.isGroupChatEnabled()) {
            /** 开通群聊时连接IM系统 */
            ImManager.setEnabled(true);
            connectIm((ImManager.LoginCallback) null);
        } else {
            ImManager.setEnabled(false);
        }

        // Success is reported through the same onFailed call with code 0.
        onError(0);
    }

    public static void connectIm(ImManager.LoginCallback imErrorListener) {
        AppSession session = AppEnv.getSession();
        final String id = session.getId();

        // The id must be longer than 6 characters, and its last 6 characters are passed as the
        // second login argument; for example, "abcdefgh" passes "cdefgh". Shorter or null ids skip
        // the login, and a non-null listener gets code 7102.
        if (id != null && id.length() > 6) {
            ImManager.getInstance().login(id, id.substring(id.length() - 6), imErrorListener);
        } else {
            if (imErrorListener != null) {
                imErrorListener.onResult(7102);
            }
        }
    }

    /**
     * 事件发送
     *
     * @param errorCode 错误码
     */
    private void onError(int errorCode) {
        // Every code is logged, including 0 on success.
        Logger.debug("errorCode: " + errorCode);
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    /**
     * Request task tied to the message key, parsing the reply as UserInfo and marked cancelable so
     * stop() can abort it.
     */
    private class UserInfoTask extends CancelableTask<UserInfo> {

        private UserInfoTask() {
            super(MESSAGE_KEY, UserInfo.class);
            setCancelable(true);
        }

        public void refresh(ResponseCallback<UserInfo> callback) {
            // The callback is set before send() so the response cannot arrive without a handler.
            setCallback(callback);
            send();
        }

    }

    /**
     * 消息标识
     */
    private static final String MESSAGE_KEY = "MSG_USER_INFO";

}
