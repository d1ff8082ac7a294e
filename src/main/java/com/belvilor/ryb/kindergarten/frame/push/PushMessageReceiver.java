/*
 * Receives raw push payloads, decodes them and hands each to a notifier. onMessageReceived
 * Base64-decodes the bytes into a JSON string and builds a PushMessage; dispatchPushMessage sends
 * functionIds 51 to 54 to PushInteractionNotifier, any other message of type 1 to PushNotifier,
 * and drops the rest.
 */
package com.belvilor.ryb.kindergarten.frame.push;

import android.util.Base64;

import com.belvilor.app.common.notify.NotificationManager;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.application.push.PushMessage;

/**
 * 推送消息处理器
 */
public class PushMessageReceiver implements PushCenter.PushMessageListener {

    /**
     * 推送消息回调接口
     *
     * @param content 推送到的系统消息
     */
    @Override
    public void onMessageReceived(byte[] content) {

        // Malformed Base64 makes Base64.decode throw IllegalArgumentException out of this
        // callback.
        String jsonBody = new String(Base64.decode(new String(content), Base64.DEFAULT));
        // 显示sdk推送上来的消息
        Logger.debug("jsonBody: ", jsonBody);

        dispatchPushMessage(new PushMessage(jsonBody));
    }

    /**
     * 消息分发
     *
     * @param message 消息
     */
    private void dispatchPushMessage(PushMessage message) {

        int functionId = message.functionId;
        // The id range is checked first, so a 51 to 54 message goes here even if its type is 1.
        if (functionId >= 51 && functionId <= 54) {
            // 互动单独处理
            NotificationManager.post(new PushInteractionNotifier(message));
        } else if (message.type == 1) {
            NotificationManager.post(new PushNotifier(message));
        }
    }
}
