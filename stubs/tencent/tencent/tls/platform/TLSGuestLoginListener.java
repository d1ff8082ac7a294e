// Stand-in for the Tencent TLS account SDK (tencent.tls.platform.*, never on a Maven registry),
// written from the app's callers: guest sign-in kept on the device, no Tencent service behind it.
package tencent.tls.platform;

public interface TLSGuestLoginListener {

    void OnGuestLoginSuccess(TLSUserInfo userInfo);

    void OnGuestLoginFail(TLSErrInfo errInfo);

    void OnGuestLoginTimeout(TLSErrInfo errInfo);
}
