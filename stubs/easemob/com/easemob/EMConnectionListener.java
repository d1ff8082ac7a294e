// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob;

/** 与 IM 服务的连接状态；断开时带错误码（EMError） */
public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
