/*
 * Receives system broadcasts and logs each action. For a connectivity change only, it checks
 * current connectivity through CollectionUtils and passes that flag to the NetworkManager
 * singleton, which drops it unless started.
 */
package com.belvilor.app.device.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.app.util.Logger;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 网路变化广播接收器
 * 
 */
public class ConnChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("action: "+action);

        if (StringUtils.isEqual(action, ConnectivityManager.CONNECTIVITY_ACTION))
        {
            NetworkManager.getInstance().onConnectionChanged(CollectionUtils.isNetworkConnected(context));
        }
    }
}
