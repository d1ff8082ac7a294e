/*
 * Shows push prompts either as a system notification or as a confirm dialog on the top activity.
 * post moves to the main thread and picks the path from the Notifiable and the top activity.
 * showAlert builds the dialog. showNotification builds a notification whose sound and vibration
 * follow two preference switches, and on Android 8 and later each combination of switches uses its
 * own channel.
 */
package com.belvilor.app.common.notify;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.dialog.ConfirmListener;

/**
 * 推送提示的出口：系统通知栏通知，或当前页面上的提示框
 */
public class NotificationManager {

    /**
     * This is the base channel id. The defaults bitmask is appended to it, so each sound and
     * vibration combination gets a separate channel.
     */
    static final String CHANNEL_ID = "push_message";

    private static final NotificationManager INSTANCE = new NotificationManager();

    /**
     * post uses this main-looper handler so that the activity check and any dialog run on the UI
     * thread, whichever thread posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在主线程分发：页面可弹框时应用内提示，否则发系统通知
     */
    public static void post(final Notifiable notifiable) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity top = ActivityStack.getInstance().getTop();
                // shouldSkip receives the top activity, which may be null, and can veto both the
                // alert and the notification.
                if (notifiable.shouldSkip(top)) {
                    return;
                }
                // The in-app alert is shown only when a top activity exists and allows dialogs.
                // Otherwise a system notification is posted.
                if (top != null && top.isDialogAllowed()) {
                    notifiable.showInAppAlert();
                } else {
                    notifiable.showNotification();
                }
            }
        });
    }

    /**
     * 在当前页面弹出提示框，点确认时回调；没有可弹框的页面时不提示
     */
    public static void showAlert(String title, String content, final NotificationCallbacks.ActionCallback callback) {
        // Unlike post, this runs on the caller's thread. It shows nothing when there is no top
        // activity or that activity does not allow dialogs.
        BaseActivity top = ActivityStack.getInstance().getTop();
        if (top == null || !top.isDialogAllowed()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(top, true, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                if (callback != null) {
                    callback.onAlertConfirmed();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        // The message and title are set after show, using the dialog's own title view. With a null
        // title or no such view, the title view is left untouched.
        dialog.show();
        dialog.setMessage(content);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (titleView != null && title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消一条系统通知
     */
    public void cancel(int id) {
        // Cancelling goes straight to the platform NotificationManager, using the id that was
        // passed to showNotification.
        Context context = AppEnvInitializer.getInstance().getContext();
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * 发系统通知，点击打开intent；声音和振动按设置里的消息提示开关
     */
    public void showNotification(int id, String title, String content, Intent intent) {
        Context context = AppEnvInitializer.getInstance().getContext();
        android.app.NotificationManager manager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppPreferences prefs = AppPreferences.getInstance();
        int defaults = 0;
        // Both switches count as on when never set. With both on, defaults is DEFAULT_SOUND |
        // DEFAULT_VIBRATE (3), so the channel id becomes "push_message3".
        if (prefs.getBoolean("MSG_TIP_VOICE", true)) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (prefs.getBoolean("MSG_TIP_VIBRATOR", true)) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }

        // Android 8 起声音和振动由渠道决定：每种开关组合一个渠道
        String channelId = CHANNEL_ID + defaults;
        // Creating a channel that already exists does not change its sound or vibration. A change
        // to the switches therefore takes effect only through a different channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.widgets_notify_channel),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            // The sound is cleared so that the channel is silent. Otherwise the channel would play
            // the default notification sound.
            if ((defaults & android.app.Notification.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            channel.enableVibration((defaults & android.app.Notification.DEFAULT_VIBRATE) != 0);
            manager.createNotificationChannel(channel);
        }

        // FLAG_IMMUTABLE is added only from API 23, where it exists. FLAG_UPDATE_CURRENT replaces
        // the extras of a matching pending intent that already exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The notification id is also the request code, so each id gets its own PendingIntent and
        // notifications do not share a tap target.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);

        // When the app has no icon set, the platform chat icon is used instead.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setDefaults(defaults);
        // Reusing an id replaces the earlier notification, and auto-cancel removes it when tapped.
        // Before Android 8, setDefaults rather than a channel decides sound and vibration.
        manager.notify(id, builder.build());
    }
}
