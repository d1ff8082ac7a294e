/*
 * Receives the push SDK's callbacks and passes the two it uses to PushCenter: a new client id, and
 * the payload of a transmitted message. All other callbacks are left empty.
 */
package com.belvilor.ryb.application.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 推送消息接受服务
 *
 */
public class RybIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    /**
     * 收到 GT 之消息通道的 CID
     *
     * @param clientId 唯一标识符
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Logs at error level, then hands the id to PushCenter, which ignores empty ids and
        // otherwise binds the current account.
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);
        PushCenter.getInstance().onClientIdReceived(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Messages without a payload are dropped here; the rest reach the listener given to
        // PushCenter.init, if one is set.
        if(payload!=null) {
            PushCenter.getInstance().onMessageReceived(payload);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
