/*
 * Wraps LocalBroadcastManager in an eagerly created singleton, so in-process broadcasts can be
 * sent and receivers registered by action name. init must run first with a non-null context; until
 * then every send, register and unregister call logs an error and does nothing. Registered
 * receivers are also kept in a list so unregisterAll can detach all of them in one call.
 */
package com.belvilor.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地广播相关操作。
 */
public class LocalBroadcastHelper {

    /**
     * Created when the class loads.
     */
    private static LocalBroadcastHelper instance = new LocalBroadcastHelper();

    /**
     * 广播管理
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 已注册的<code>BroadcastReceiver</code>
     */
    private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    /**
     * 获取单例
     *
     * @return LocalBroadcastHelper
     */
    public static LocalBroadcastHelper getInstance() {
        return instance;
    }

    /**
     * 初始化app的广播机制
     *
     * @param context 上下文
     * @return 是否成功
     */
    public boolean init(Context context) {
        Logger.callerInfo();

        if (context == null) {
            Logger.error("context is null");
            return false;
        }

        // The support library hands out one shared manager per process, so repeating init keeps
        // the same manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        if (localBroadcastManager == null) {
            Logger.error("mLocalBroadcast is null");
            return false;
        }

        return true;
    }

    /**
     * 发送广播消息
     *
     * @param action 广播action
     */
    public void sendAction(String action) {
        Logger.debug("action is " + action);

        // The intent carries only the action, with no extras.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent) {
        Logger.debug("sendBroadcast enter");

        if (localBroadcastManager == null) {
            Logger.error("mLocalBroadcast is null");
            return;
        }

        localBroadcastManager.sendBroadcast(intent);

        Logger.debug("sendBroadcast finished");
    }

    /**
     * 进行广播注册
     *
     * @param receiver 广播处理器
     * @param actions  广播Actions
     */
    public void register(BroadcastReceiver receiver, String... actions) {
        // An empty actions array passes this check and registers the receiver with a filter that
        // matches no action.
        if (receiver == null || actions == null || localBroadcastManager == null) {
            Logger.error("param is null or mLocalBroadcast is null");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();

        for (String action : actions) {
            intentFilter.addAction(action);
        }

        localBroadcastManager.registerReceiver(receiver, intentFilter);

        // A receiver registered twice is listed twice, and unregister removes one list entry.
        receivers.add(receiver);
    }

    /**
     * 取消注册广播处理器
     *
     * @param receiver 广播处理器
     */
    public void unregister(BroadcastReceiver receiver) {
        if (receiver == null || localBroadcastManager == null) {
            Logger.error("param is null or mLocalBroadcast is null");
            return;
        }

        localBroadcastManager.unregisterReceiver(receiver);

        receivers.remove(receiver);
    }

    /**
     * 取消所有注册的广播处理器
     */
    public void unregisterAll() {
        if (localBroadcastManager == null) {
            Logger.error("mLocalBroadcast is null");
            return;
        }

        // 取消所有注册广播处理器
        for (BroadcastReceiver receiver : receivers) {
            // The list is not changed inside the loop and is cleared afterwards, which avoids a
            // ConcurrentModificationException.
            localBroadcastManager.unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
