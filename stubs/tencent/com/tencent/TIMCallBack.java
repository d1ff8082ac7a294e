// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: the sign-in part only, no Tencent service behind it.
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
