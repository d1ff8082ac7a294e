/*
 * Turns connectivity changes into notifications for registered Observers, each receiving a
 * NetworkInfo2 as the update argument. ConnChangeReceiver feeds onConnectionChanged, which does
 * nothing until start has been called and again after stop. A connected event carries the fresh
 * state from getNetworkState; a disconnected event carries a new object with only connected set to
 * false.
 */
package com.belvilor.app.device.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.belvilor.app.context.AppContext;
import com.belvilor.app.util.Logger;

import lib.common.base.util.CollectionUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 网络管理器
 * 
 */
public class NetworkManager
{
    private static final int DEFAULT_CODE = 0;

    private NetworkObservable observable = new NetworkObservable();

    /**
     * Gates onConnectionChanged; it stays false until start, so events arriving before start are
     * dropped.
     */
    private boolean working = false;

    public static NetworkManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void addListener(Observer observer)
    {
        observable.addObserver(observer);
    }

    public void removeListener(Observer observer)
    {
        observable.deleteObserver(observer);
    }

    private NetworkManager()
    {
    }

    public void start()
    {
        working = true;
    }

    public void stop()
    {
        working = false;
    }

    private void postConnected()
    {
        Logger.debug("Enter");
        NetworkInfo2 info = getNetworkState();
        // Forced to true because the caller reported a connection, even if getNetworkState found
        // no active network.
        info.connected = true;
        observable.notifyState(info);
    }

    private void postDisconnected()
    {
        Logger.debug("Enter");
        NetworkInfo2 info = new NetworkInfo2();
        info.connected = false;
        observable.notifyState(info);
    }

    public void onConnectionChanged(boolean isConn)
    {
        Logger.debug("isConn:" + isConn);

        if (false == working)
        {
            Logger.debug("manager not working");
            return;
        }

        if (isConn)
        {
            postConnected();
        }
        else
        {
            postDisconnected();
        }
    }

    public NetworkInfo2 getNetworkState()
    {
        NetworkInfo2 networkInfo = new NetworkInfo2();
        NetworkInfo info = CollectionUtils.getNetworkInfo(AppContext.instance.getContext());

        if (null == info)
        {
            Logger.error("get NetworkInfo return null");
            networkInfo.connected = false;
            return networkInfo;
        }

        // Any non-null NetworkInfo counts as connected. Only Wi-Fi adds the SSID and only mobile
        // adds the subtype; other types keep NetworkInfo2's defaults.
        networkInfo.connected = true;
        // 判断是否是WIFI连接
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            networkInfo.wifi = true;
            WifiInfo wifiInfo = CollectionUtils.getWifiInfo(AppContext.instance.getContext());
            if (wifiInfo != null)
            {
                networkInfo.ssid = wifiInfo.getSSID();
            }
        }
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            networkInfo.wifi = false;
            networkInfo.subtype = info.getSubtype();
        }

        return networkInfo;
    }

    /**
     * INSTANCE is created on the first getInstance call, and JVM class initialization makes that
     * creation thread-safe.
     */
    private static class SingletonHolder
    {
        private static NetworkManager INSTANCE = new NetworkManager();
    }

    private class NetworkObservable extends Observable
    {

        public void notifyState(NetworkInfo2 networkInfo)
        {
            // Observable only notifies after setChanged, so without it observers would never be
            // called.
            setChanged();
            notifyObservers(networkInfo);
        }
    }
}
