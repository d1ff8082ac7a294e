// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import android.content.Context;

import java.io.File;

/** SDK 的初始化：应用上下文（收到的文件存在其缓存目录）与"应用已就绪"标记 */
public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private Context appContext;
    /** 就绪前的事件先存着，setAppInited 后再派发 */
    volatile boolean appInited;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().flushPending();
    }

    Context getContext() {
        return appContext;
    }

    File fileDir() {
        File dir = appContext != null ? new File(appContext.getCacheDir(), "easemob")
                : new File(System.getProperty("java.io.tmpdir"), "easemob");
        dir.mkdirs();
        return dir;
    }
}
