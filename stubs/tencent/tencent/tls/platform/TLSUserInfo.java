// Stand-in for the Tencent TLS account SDK (tencent.tls.platform.*, never on a Maven registry),
// written from the app's callers: guest sign-in kept on the device, no Tencent service behind it.
package tencent.tls.platform;

public class TLSUserInfo {

    public String identifier;

    public TLSUserInfo(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "TLSUserInfo{" + identifier + "}";
    }
}
