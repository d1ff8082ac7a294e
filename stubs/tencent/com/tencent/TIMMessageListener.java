// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers; live-room group messages travel through the backend stand-in (stubs/server).
package com.tencent;

import java.util.List;

/** 新消息（主线程）；返回 true 时不再交给后面的监听 */
public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
