/*
 * Read-only snapshot of network state in package-private fields. getWifiName strips one
 * surrounding pair of double quotes from ssid.
 */
package com.belvilor.app.device.network;

/**
 * 网络状态：是否连接、是否 WiFi、WiFi 名称、移动网络子类型
 */
public class NetworkInfo2 {

    boolean connected;

    boolean wifi;

    /** WiFi 名称，系统给出时带引号 */
    String ssid;

    int subtype;

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifi() {
        return wifi;
    }

    /**
     * @return WiFi 名称（去掉首尾引号），非 WiFi 时为 null
     */
    public String getWifiName() {
        // Example: the stored text "Home" with its quotes becomes Home. A single quote character,
        // an unquoted name or null comes back unchanged.
        if (null != ssid && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
