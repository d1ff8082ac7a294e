/*
 * Keeps the application Context from init so that isNetworkAvailable can query
 * ConnectivityManager, which HttpEngine calls before each send.
 */
package sdk.startup.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 引擎启动：保存应用 Context，供网络引擎在发送前检查网络连接
 */
public class StartupInitializer {

    private static Context context;

    /**
     * @param context 应用 Context
     * @param mode 进程模式（1 为主进程）
     * @param extra 附加参数，未使用时为 null
     */
    public static void init(Context context, int mode, Object extra) {
        // Only the application context is stored; mode and extra are not used here.
        StartupInitializer.context = context.getApplicationContext();
    }

    /**
     * @return 是否有可用网络；未初始化时按可用处理
     */
    public static boolean isNetworkAvailable() {
        // Before init there is no context, so sending is not blocked.
        if (null == context) {
            return true;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or an unconnected one all count as offline.
        return null != info && info.isConnected();
    }
}
