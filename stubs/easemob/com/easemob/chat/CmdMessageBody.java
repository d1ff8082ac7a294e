// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/** 命令消息：动作 + 参数，不进会话 */
public class CmdMessageBody extends MessageBody {

    public String action;
    public Map<String, String> params = new HashMap<>();

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
