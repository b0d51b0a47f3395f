/*
 * Stand-in for the Galaxywind Wukit SDK, a vendor SDK that no registry serves: reads the Wi-Fi
 * state from Android's WifiManager.
 */
package com.galaxywind.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiConnect {

    private final WifiManager wifiManager;

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * The SSID without the quotes that Android puts round a name it can read.
     */
    public String getSSID() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
