// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

public class NormalFileMessageBody extends FileMessageBody {

    final long fileSize;

    NormalFileMessageBody(String localUrl, String fileName, long fileSize) {
        super(localUrl, fileName);
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }
}
