// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

public class VoiceMessageBody extends FileMessageBody {

    /** 时长（秒） */
    final int length;

    VoiceMessageBody(String localUrl, String fileName, int length) {
        super(localUrl, fileName);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
