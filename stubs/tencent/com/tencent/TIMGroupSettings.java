// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: the sign-in part only, no Tencent service behind it.
package com.tencent;

/** 群资料的缓存设置；本替身不缓存群资料 */
public class TIMGroupSettings {
}
