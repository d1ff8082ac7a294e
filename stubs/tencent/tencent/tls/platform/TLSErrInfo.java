// Stand-in for the Tencent TLS account SDK (tencent.tls.platform.*, never on a Maven registry),
// written from the app's callers: guest sign-in kept on the device, no Tencent service behind it.
package tencent.tls.platform;

public class TLSErrInfo {

    public int ErrCode;
    public String Msg;

    public TLSErrInfo(int errCode, String msg) {
        ErrCode = errCode;
        Msg = msg;
    }

    @Override
    public String toString() {
        return "TLSErrInfo{" + ErrCode + ", " + Msg + "}";
    }
}
