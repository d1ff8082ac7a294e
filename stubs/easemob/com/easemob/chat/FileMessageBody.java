// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

/** 带文件的消息体：本地路径、服务端地址（经中转收到的文件只有本地副本）、文件名 */
public abstract class FileMessageBody extends MessageBody {

    String localUrl;
    String remoteUrl;
    String fileName;

    FileMessageBody(String localUrl, String fileName) {
        this.localUrl = localUrl;
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
