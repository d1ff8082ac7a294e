/*
 * Handles pushes whose functionId is 51 to 54. The constructor picks a tip string by functionId,
 * writes the message history, and sets two flags that decide how the push is shown.
 * showNotification posts a system notification only when notifiable is set (ids 53 and 54), and
 * showInAppAlert raises an alert only when mentioned is set (id 54); both always increment the tip
 * count for 38. Confirming the alert routes to the function and content held in the shared
 * PushMessage.
 */
package com.belvilor.ryb.kindergarten.frame.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.common.notify.Notifiable;
import com.belvilor.app.common.notify.NotificationCallbacks;
import com.belvilor.app.common.notify.NotificationManager;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.application.push.PushMessage;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.support.message.MessageItem;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 互动 - 推送提示
 */
public class PushInteractionNotifier implements Notifiable, NotificationCallbacks.ActionCallback {

    private int notificationId;
    private PushMessage pushMessage;
    private String title;
    private String content;
    /**
     * Set only for id 54; gates the in-app alert.
     */
    private boolean mentioned = false;
    /**
     * Set for ids 53 and 54; gates the system notification.
     */
    private boolean notifiable = false;

    PushInteractionNotifier(PushMessage message) {

        Logger.callerInfo();
        pushMessage = message;

        // Computed before the switch rewrites functionId, so each original id keeps its own slot;
        // e.g. 53 gives 14645 and 54 gives 14646.
        notificationId = 14592 + message.functionId;

        Context context = AppEnvInitializer.getInstance().getContext();
        title = context.getString(R.string.module_message_title);

        // 写入消息中心
        long time = DateFormatUtil.toMillis(message.time);
        // This switch changes the shared message. For 51, 53 and 54, functionId becomes 52, so
        // history and onAlertConfirmed both use 52. Any other id leaves content null.
        switch (message.functionId) {
            // Ids 51 and 52 leave both flags false, so they reach the user only through the
            // history and the tip count.
            case 51: {
                content = context.getString(R.string.module_psn_msg_praise_tip);
                // 写入互动消息
                message.functionId = 52;
                break;
            }
            case 52: {
                content = context.getString(R.string.module_psn_msg_content_tip);
                break;
            }
            case 53: {
                content = context.getString(R.string.module_psn_msg_reply_tip);
                notifiable = true;

                // 写入互动消息
                message.functionId = 52;
                break;
            }
            // An id-54 push is saved twice: here under 54 with the pushed text, and again after
            // the switch under 52 with the tip string.
            case 54: {
                content = context.getString(R.string.module_psn_msg_at_tip);
                mentioned = true;
                notifiable = true;

                // 仅仅@消息，写入消息历史
                MessageItem.saveMessage(54, message.content, time);

                // 写入互动消息
                message.functionId = 52;
                break;
            }
        }

        // Saves under the possibly rewritten functionId with the chosen tip string, not the pushed
        // text.
        MessageItem.saveMessage(message.functionId, content, time);
    }

    @Override
    public void showNotification() {
        if (notifiable) {
            // The tab intent uses the fixed id 38, not the message's functionId.
            Intent tabIntent = BaseApplication.createTabIntent(38);

            NotificationManager manager = NotificationManager.getInstance();
            manager.showNotification(notificationId, title, content, tabIntent);
        }

        // Counted even when no notification was posted.
        FunctionTipManager.getInstance().increment(38);
    }

    @Override
    public void showInAppAlert() {
        if (mentioned) {
            // Passing this as the callback makes a confirm run onAlertConfirmed below.
            NotificationManager.showAlert(title, content, this);
        }

        FunctionTipManager.getInstance().increment(38);
    }

    @Override
    public void onAlertConfirmed() {
        // Uses functionId after the constructor rewrite, so likes, replies and mentions open
        // function 52.
        int functionId = pushMessage.functionId;

        // 直接点击，打开功能界面
        ActivityRouter.launch(functionId, pushMessage.contentId);
    }

    @Override
    public boolean shouldSkip(Activity top) {
        // Never skips, whatever activity is on top.
        return false;
    }
}
