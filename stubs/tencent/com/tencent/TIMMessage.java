// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers: the sign-in part only, no Tencent service behind it.
package com.tencent;

/** 直播间的一条 IM 消息（应用只把它当参数类型） */
public class TIMMessage {
}
