// Stand-in for the Getui push SDK (com.igexin.sdk.*, not on Maven Central), written from the app's
// callers; payloads come from the push queue of the backend stand-in (stubs/server).
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** 推送服务入口，应用可继承；本替身的收取在 PushManager 里 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
