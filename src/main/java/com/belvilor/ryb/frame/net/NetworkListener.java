/*
 * Logs the engine's server reachability changes: a warning when the server becomes unreachable and
 * an info line when it is reachable again.
 */
package com.belvilor.ryb.frame.net;

import com.belvilor.app.util.Logger;

import sdk.base.engine.net.NetConfig;

/**
 * 网络引擎的服务可达状态回调：记录服务断开与恢复
 */
public class NetworkListener implements NetConfig.NetworkListener {

    @Override
    public void onNetworkChanged(boolean reachable) {
        if (reachable) {
            Logger.info("server reachable again");
        } else {
            Logger.warn("server unreachable");
        }
    }
}
