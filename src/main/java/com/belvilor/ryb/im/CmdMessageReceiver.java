/*
 * Registers one shared broadcast receiver for the IM SDK's command-message action; onReceive only
 * logs its caller and takes no other action.
 */
package com.belvilor.ryb.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvilor.app.util.Logger;
import com.easemob.chat.EMChatManager;

/**
 * Title: CmdMessageReceiver
 */
public class CmdMessageReceiver extends BroadcastReceiver {
    /**
     * A single static instance exists, so every registerReceiver call passes the same object.
     */
    private static final CmdMessageReceiver RECEIVER = new CmdMessageReceiver();

    /**
     * 注册广播接受器
     *
     * @param context
     */
    public static void registerReceiver(Context context) {

        // register CMD message receiver
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
            .getCmdMessageBroadcastAction());

        // The action string comes from EMChatManager, so the filter matches the action the SDK
        // reports for command messages.
        context.registerReceiver(RECEIVER, intentFilter);
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.callerInfo();
    }
}
