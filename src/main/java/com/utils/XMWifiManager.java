/*
 * A single shared wrapper around the phone's Wi-Fi service that gives the current connection, its
 * DHCP details and scan results. getInstance must run first, because it fills in the service that
 * every method uses.
 */
package com.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机Wi-Fi信息
 */
public class XMWifiManager {
    private static XMWifiManager instance;
    private WifiManager wifiManager;

    private XMWifiManager() {
    }

    /**
     * The Wi-Fi service is taken from the context given last.
     */
    public static synchronized XMWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new XMWifiManager();
        }
        // Refreshed on every call; using the application context keeps the instance from holding
        // an activity.
        instance.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return instance;
    }

    /**
     * 当前连接的Wi-Fi
     */
    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    /**
     * The SSID of the current Wi-Fi as WifiInfo gives it, in double quotes.
     */
    public String getSSID() {
        WifiInfo wifiInfo = getWifiInfo();
        // null when the service gives no connection info.
        return wifiInfo != null ? wifiInfo.getSSID() : null;
    }

    /**
     * The scan result of the network named ssid (with or without quotes), or null.
     */
    public ScanResult getCurScanResult(String ssid) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (ssid == null || scanResults == null) {
            return null;
        }
        // Both names lose their quotes, so "\"home\"" and "home" match.
        String name = XUtils.initSSID(ssid);
        for (ScanResult scanResult : scanResults) {
            if (name.equals(XUtils.initSSID(scanResult.SSID))) {
                // If several access points share the name, the first one in the list is returned.
                return scanResult;
            }
        }
        return null;
    }
}
