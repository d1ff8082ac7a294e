// Stand-in for the Tencent TLS account SDK (tencent.tls.platform.*, never on a Maven registry),
// written from the app's callers: guest sign-in kept on the device, no Tencent service behind it.
package tencent.tls.platform;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录：游客登录生成一个游客标识并存在本机（SharedPreferences），每个已登录用户记一个票据
 * 有效期；needLogin 在没有票据或票据过期时为 true，TLSRefreshUserSig 续期。最近登录的用户是
 * getLastUserInfo。
 */
public class TLSLoginHelper {

    /** 票据有效期 */
    private static final long TICKET_TTL_MS = 30L * 24 * 3600 * 1000;
    /** 错误码：未初始化、用户未登录过 */
    private static final int ERR_NOT_INIT = -1, ERR_NO_USER = 1;

    private static final TLSLoginHelper INSTANCE = new TLSLoginHelper();

    private SharedPreferences prefs;
    private int timeout;
    private int localId;
    private String testHost;

    public static TLSLoginHelper getInstance() {
        return INSTANCE;
    }

    public synchronized TLSLoginHelper init(Context context, int sdkAppId, int appId, String appVersion) {
        prefs = context.getApplicationContext().getSharedPreferences("tls_" + sdkAppId, Context.MODE_PRIVATE);
        return this;
    }

    /**
     * The timeout, local id and test host are only stored: no sign-in here waits on a network, so
     * no listener's Timeout callback is ever made, unlike the real SDK, which reports a request
     * that runs past the timeout there.
     */
    public void setTimeOut(int millis) {
        timeout = millis;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setTestHost(String host, boolean enable) {
        testHost = enable ? host : null;
    }

    /**
     * Both listeners are called at once on the caller's thread while the lock is held, rather than
     * later from a network reply.
     */
    public synchronized void TLSGuestLogin(TLSGuestLoginListener listener) {
        if (prefs == null) {
            listener.OnGuestLoginFail(new TLSErrInfo(ERR_NOT_INIT, "未初始化"));
            return;
        }
        String id = prefs.getString("guest", null);
        if (id == null) {
            id = "guest_" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("guest", id).apply();
        }
        signIn(id);
        listener.OnGuestLoginSuccess(new TLSUserInfo(id));
    }

    public synchronized void TLSRefreshUserSig(String identifier, TLSRefreshUserSigListener listener) {
        if (prefs == null || !prefs.contains("ticket_" + identifier)) {
            listener.OnRefreshUserSigFail(new TLSErrInfo(ERR_NO_USER, "用户未登录"));
            return;
        }
        signIn(identifier);
        listener.OnRefreshUserSigSuccess(new TLSUserInfo(identifier));
    }

    public synchronized TLSUserInfo getLastUserInfo() {
        String id = prefs == null ? null : prefs.getString("last", null);
        return id == null ? null : new TLSUserInfo(id);
    }

    public synchronized List<TLSUserInfo> getAllUserInfo() {
        List<TLSUserInfo> users = new ArrayList<>();
        for (String key : prefs == null ? new ArrayList<String>() : prefs.getAll().keySet()) {
            if (key.startsWith("ticket_")) {
                users.add(new TLSUserInfo(key.substring("ticket_".length())));
            }
        }
        return users;
    }

    /** 票据没有或已过期时需重新登录 */
    public synchronized boolean needLogin(String identifier) {
        return prefs == null || prefs.getLong("ticket_" + identifier, 0) < System.currentTimeMillis();
    }

    public synchronized void clearUserInfo(String identifier) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().remove("ticket_" + identifier);
        if (identifier.equals(prefs.getString("last", null))) {
            editor.remove("last");
        }
        editor.apply();
    }

    private void signIn(String identifier) {
        prefs.edit().putLong("ticket_" + identifier, System.currentTimeMillis() + TICKET_TTL_MS)
                .putString("last", identifier).apply();
    }
}
