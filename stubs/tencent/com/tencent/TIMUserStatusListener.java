// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: the sign-in part only, no Tencent service behind it.
package com.tencent;

/** 被踢下线、签名过期 */
public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
