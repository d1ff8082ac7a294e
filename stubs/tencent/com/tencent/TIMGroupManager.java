// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers; live-room group messages travel through the backend stand-in (stubs/server).
package com.tencent;

/** 群（直播间）：加入、退出；加入过群后 TIMManager 开始收群消息 */
public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(final String groupId, String reason, final TIMCallBack callback) {
        RoomRelay.run("LIVE_ROOM_JOIN", body -> body.put("room", groupId), reply -> {
            RoomRelay.joined(groupId, true);
            return null;
        }, RoomRelay.adapt(callback));
    }

    public void quitGroup(final String groupId, final TIMCallBack callback) {
        RoomRelay.run("LIVE_ROOM_QUIT", body -> body.put("room", groupId), reply -> {
            RoomRelay.joined(groupId, false);
            return null;
        }, RoomRelay.adapt(callback));
    }
}
