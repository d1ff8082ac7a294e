// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers; live-room group messages travel through the backend stand-in (stubs/server).
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T value);
}
