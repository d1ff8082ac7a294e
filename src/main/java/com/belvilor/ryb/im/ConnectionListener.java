/*
 * Reacts to IM connection changes. Connecting and ordinary disconnects are announced as a local
 * connection-changed broadcast, while two specific error codes force a logout on the UI thread.
 * The one instance is created lazily through a holder class.
 */
package com.belvilor.ryb.im;

import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.ryb.account.LogoutManager;
import com.easemob.EMConnectionListener;

/**
 * Title: ConnectionListener
 * <p>
 * Description: EM 连接状态监听
 * </p>
 */
public class ConnectionListener implements EMConnectionListener {
    /*
     * (non-Javadoc)
     * @see com.easemob.EMConnectionListener#onConnected()
     */
    @Override
    public void onConnected() {
        LocalBroadcastHelper.getInstance().sendAction("com.belvilor.product.EVENT_CONNECTION_CHANGED");
    }

    /*
     * (non-Javadoc)
     * @see com.easemob.EMConnectionListener#onDisconnected(int)
     */
    @Override
    public void onDisconnected(final int error) {
        // -1023 leads to a logout with DELETED_ACTION and -1014 to one with CONFLICT_ACTION; any
        // other code only broadcasts the change.
        if (error == -1023) {
            logoutOnUiThread(LogoutManager.DELETED_ACTION);

        } else if (error == -1014) {
            logoutOnUiThread(LogoutManager.CONFLICT_ACTION);

        } else {
            LocalBroadcastHelper.getInstance()
                .sendAction("com.belvilor.product.EVENT_CONNECTION_CHANGED");
        }
    }

    /**
     * 功能：单例类
     */
    private ConnectionListener() {
    }

    private void logoutOnUiThread(final String action) {
        // Login progress is reset right away on the calling thread, while doLogout runs later on
        // the UI thread through TaskExecutor.
        ImManager.getInstance().resetLoginProgress();

        TaskExecutor.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LogoutManager.getInstance().doLogout(action);
            }
        });
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the instance
     * lazily and only once.
     */
    private static class ConnectionListenerHolder {
        private static ConnectionListener INSTANCE = new ConnectionListener();
    }

    public static ConnectionListener getInstance() {
        return ConnectionListenerHolder.INSTANCE;
    }
}
