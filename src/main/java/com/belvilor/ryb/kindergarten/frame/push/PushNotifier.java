/*
 * Turns a general push into a system notification that opens the tab for the message's function
 * and content. The constructor derives a notification id from functionId and saves the text to the
 * history only for functionId 1. Both show methods bump the function's tip count, but only
 * showNotification posts to the status bar.
 */
package com.belvilor.ryb.kindergarten.frame.push;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.common.notify.Notifiable;
import com.belvilor.app.common.notify.NotificationManager;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.application.push.PushMessage;
import com.belvilor.ryb.support.message.MessageItem;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 推送到的消息通知
 */
public class PushNotifier implements Notifiable {

    private int notificationId;
    private PushMessage message;

    PushNotifier(PushMessage message) {

        Logger.callerInfo();
        this.message = message;

        // Same 14592 offset as the interaction notifier, and distinct ids map to distinct slots;
        // e.g. functionId 1 gives 14593.
        notificationId = 14592 + message.functionId;

        // 仅消息类型，写入消息历史
        if (message.functionId == 1) {
            long time = DateFormatUtil.toMillis(message.time);
            MessageItem.saveMessage(message.functionId, message.content, time);
        }
    }

    @Override
    public void showNotification() {
        // Built from the message's own functionId and contentId, unlike the interaction notifier's
        // fixed tab.
        Intent tabIntent = BaseApplication.createTabIntent(message.functionId, message.contentId);

        NotificationManager manager = NotificationManager.getInstance();
        manager.showNotification(notificationId, message.title, message.content, tabIntent);

        // The count goes up whether or not the user opens the notification.
        FunctionTipManager.getInstance().increment(message.functionId);
    }

    @Override
    public void showInAppAlert() {
        FunctionTipManager.getInstance().increment(message.functionId);
    }

    @Override
    public boolean shouldSkip(Activity top) {
        // Never skips, whatever activity is on top.
        return false;
    }
}
