// Stand-in for the Aliyun live-push SDK 3.x (com.alivc.live.pusher.*, not on Maven Central), written
// from the app's callers: the pusher's state machine and listeners, no camera or stream behind it.
package com.alivc.live.pusher;

/** 交给错误监听的错误：错误码 + 说明 */
public class AlivcLivePushError {

    /** 背景音乐文件打不开 */
    public static final int BGM_FILE_INVALID = -1;

    private final int code;
    private final String msg;

    public AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AlivcLivePushError{" + code + ", " + msg + "}";
    }
}
