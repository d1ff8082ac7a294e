/*
 * Null-tolerant helpers for collection size, integer parsing, percentages and reflective
 * construction. It also has connectivity queries that read the active network from
 * ConnectivityManager and Wi-Fi details from WifiManager.
 */
package lib.common.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collection;

/**
 * 集合、数字与网络状态的小工具
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** null 视为 0 */
    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** 解析整数，null、空串或非数字时返回 def */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; an empty or blank string fails
            // parsing and returns def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 百分比 0..100，total 不大于 0 时为 0 */
    public static double ratio(long current, long total) {
        // The result is not clamped: current 3 of total 4 gives 75.0, current 150 of total 100
        // gives 150.0.
        return total <= 0 ? 0 : current * 100.0 / total;
    }

    /** 反射调用无参构造，失败返回 null */
    public static <T> T newInstance(Class<T> cls) {
        try {
            // Needs an accessible no-argument constructor; any failure, including one thrown by
            // the constructor, returns null.
            return cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static WifiInfo getWifiInfo(Context context) {
        // Goes through the application context when looking up the Wi-Fi service.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
