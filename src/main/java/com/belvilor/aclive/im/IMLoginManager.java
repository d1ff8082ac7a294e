/*
 * Manages sign-in to the Tencent IM service as a single shared instance. init sets up TIMManager
 * and the TLS login helper and must run first. guestLogin, autoLogin and a signature-expiry
 * refresh each end in requestUserSig, which gets a signature from the app's server through
 * JsonRequester and then calls loginIm to sign in to TIMManager. Failures along that chain, and
 * the final success, go to the one registered LoginCallback when it is set.
 */
package com.belvilor.aclive.im;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belvilor.app.util.Logger;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupSettings;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

import com.belvilor.base.json.JsonRequester;

import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSGuestLoginListener;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

public class IMLoginManager {

    /**
     * Stops init from running twice and lets guestLogin return early before the helper exists.
     */
    private boolean initialized = false;

    private int appId;

    private int sdkAppId;

    /**
     * Null until init; getLoginUserInfo checks for that, so autoLogin and refreshUserSig return
     * quietly before init.
     */
    private TLSLoginHelper loginHelper;

    /**
     * Identifier of the last user passed to loginIm; it is set before the TIM login result is
     * known.
     */
    private String           userId;
    /**
     * Single listener for all login results; errors and success are dropped while it is null.
     */
    private LoginCallback    loginCallback;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates the instance lazily and only once.
     */
    private static class InstanceHolder {

        private static IMLoginManager INSTANCE = new IMLoginManager();
    }

    public static IMLoginManager getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * Called when TIM reports an expired signature. It refreshes the TLS session of the last user
     * and, on success, repeats the server signature fetch and the TIM login.
     */
    private void refreshUserSig() {

        TLSUserInfo userInfo = getLoginUserInfo();
        // With no stored user there is nothing to refresh, and no callback is raised.
        if (null == userInfo) {
            return;
        }

        loginHelper.TLSRefreshUserSig(userInfo.identifier, new TLSRefreshUserSigListener() {

            @Override
            public void OnRefreshUserSigFail(TLSErrInfo tlsErrInfo) {

                Logger.warn("OnRefreshUserSigFail->",
                        tlsErrInfo.ErrCode + "|" + tlsErrInfo.Msg);
                if (null != loginCallback) {
                    loginCallback.onError(tlsErrInfo.ErrCode, tlsErrInfo.Msg);
                }
            }

            @Override
            public void OnRefreshUserSigSuccess(TLSUserInfo tlsUserInfo) {

                requestUserSig(tlsUserInfo.identifier);
            }

            @Override
            public void OnRefreshUserSigTimeout(TLSErrInfo tlsErrInfo) {

                Logger.warn("OnRefreshUserSigTimeout-> ",
                        tlsErrInfo.ErrCode + "|" + tlsErrInfo.Msg);
                if (null != loginCallback) {
                    loginCallback.onError(tlsErrInfo.ErrCode, tlsErrInfo.Msg);
                }
            }
        });
    }

    /**
     * Returns the last user stored by the TLS helper, or null before init.
     */
    public TLSUserInfo getLoginUserInfo() {

        return loginHelper != null ? loginHelper.getLastUserInfo() : null;
    }

    public String getUserId() {

        return userId;
    }

    public void guestLogin() {

        Logger.callerInfo();

        // Before init the loginHelper is null, so guest login returns silently.
        if (!initialized) {
            return;
        }

        loginHelper.TLSGuestLogin(new TLSGuestLoginListener() {

            @Override
            public void OnGuestLoginTimeout(TLSErrInfo info) {

                Logger.debug(String.valueOf(info));
                if (null != loginCallback) {
                    loginCallback.onError(info.ErrCode, info.Msg);
                }
            }

            @Override
            public void OnGuestLoginSuccess(TLSUserInfo info) {

                Logger.callerInfo();

                // 获取sig

                requestUserSig(info.identifier);
            }

            @Override
            public void OnGuestLoginFail(TLSErrInfo info) {

                Logger.debug(String.valueOf(info));
                if (null != loginCallback) {
                    loginCallback.onError(info.ErrCode, info.Msg);
                }
            }
        });
    }

    public void logout() {

        // 清除当前用户的登录信息

        if (null != loginHelper && null != loginHelper.getAllUserInfo()) {
            // Clears the last user's stored TLS info before leaving the TIM session.
            TLSUserInfo userInfo = getLoginUserInfo();
            if (null != userInfo) {
                loginHelper.clearUserInfo(userInfo.identifier);
            }
        }

        // A failed TIM logout is only logged; no callback is told about it.
        TIMManager.getInstance().logout(new TIMCallBack() {

            @Override
            public void onError(int i, String s) {

                Logger.debug(i + " | " + s);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    public void removeLoginCallback() {

        loginCallback = null;
    }

    private IMLoginManager() {

    }

    /**
     * Any call after a completed init returns at once, so the first context and ids stay in place.
     */
    public void init(Context context, int sdkAppId, int appId) {

        if (initialized) {
            return;
        }

        TIMManager.getInstance().disableAutoReport();
        TIMManager.getInstance().disableCrashReport();

        TIMManager.getInstance().init(context);

        TIMManager.getInstance().initGroupSettings(new TIMGroupSettings());

        // An expired signature leads to refreshUserSig; forced-offline events get no handling
        // here.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {

            @Override
            public void onForceOffline() {

            }

            @Override
            public void onUserSigExpired() {

                refreshUserSig();
            }
        });

        // loginIm builds the TIMUser from these two fields, so init must run before any login.
        this.sdkAppId = sdkAppId;
        this.appId = appId;

        // 初始化登录组件
        loginHelper = TLSLoginHelper.getInstance().init(context, sdkAppId, appId, "1.0");
        loginHelper.setTimeOut(8000);
        loginHelper.setLocalId(2052);
        loginHelper.setTestHost("", true);

        // Set only after every step above has run. If one throws, the flag stays false and init
        // can be called again.
        initialized = true;

        Logger.debug("im sdk init successfully");
    }

    /**
     * Returns true only when a stored user exists and the TLS helper says no new login is needed.
     * True means sign-in has started, not finished, because requestUserSig is asynchronous.
     */
    public boolean autoLogin() {

        TLSUserInfo userInfo = getLoginUserInfo();
        if (null != userInfo && !loginHelper.needLogin(userInfo.identifier)) {

            // 获取sig

            requestUserSig(userInfo.identifier);

            return true;
        }

        return false;
    }

    /**
     * Asynchronous. On a failed response no login happens and the login callback gets the error.
     */
    public void requestUserSig(final String userId) {

        // Asks the server for a signature for this id; userId is final so the response callback
        // can pass it on to loginIm.
        UserIdRequest userRequest = new UserIdRequest();
        userRequest.setUserId(userId);

        new JsonRequester<TlsSignatureRequest>(TlsSignatureRequest.class).request(userRequest,
                new JsonRequester.Callback<TlsSignatureRequest>() {

                    @Override
                    public void onResponse(TlsSignatureRequest response) {

                        // Only a successful response goes on to loginIm; when no callback is set,
                        // a failed response is dropped without notice.
                        if (response.isSuccess()) {

                            loginIm(userId, response.getTlsSignature());
                        } else if (null != loginCallback) {
                            loginCallback.onError(response.getResultCode(), response.getResultDesc());
                        }
                    }
                });
    }

    /**
     * Signs in to TIM with the fetched signature. Example: with appId 36 and sdkAppId 1400, the
     * user gets account type "36" and third-party app id "1400".
     */
    private void loginIm(String userId, String userSig) {

        Logger.debug("user id is: ", userId);

        this.userId = userId;

        final TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(appId));
        user.setAppIdAt3rd(String.valueOf(sdkAppId));
        user.setIdentifier(this.userId);

        TIMManager.getInstance().login(sdkAppId, user, userSig, new TIMCallBack() {

            @Override
            public void onError(int i, String s) {

                Logger.debug(i + " | " + s);
                if (null != loginCallback) {
                    loginCallback.onError(i, s);
                }
            }

            @Override
            public void onSuccess() {

                Logger.callerInfo();
                if (null != loginCallback) {
                    loginCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback, so only one listener gets results at a time.
     */
    public void setLoginCallback(@NonNull LoginCallback loginCallback) {

        this.loginCallback = loginCallback;
    }

    public interface LoginCallback {

        void onSuccess();

        void onError(int code, String msg);
    }
}
