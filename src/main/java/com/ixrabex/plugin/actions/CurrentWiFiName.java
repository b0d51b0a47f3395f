/*
 * Reports the SSID of the current Wi-Fi network for getCurrentWiFiName, reading it through a
 * WifiConnect built from the application context Control passes in. Every outcome is sent as
 * success, with an empty string standing for no known network.
 */
package com.ixrabex.plugin.actions;

import android.content.Context;
import android.util.Log;

import com.galaxywind.utils.WifiConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class CurrentWiFiName implements Action {

    private static final String TAG = CurrentWiFiName.class.getSimpleName();

    public static final String UNKNOWN_SSID = "<unknown ssid>";
    public static final String EMPTY = "";

    public static final String GET_CURRENT_WIFI_NAME = "getCurrentWiFiName";

    private static final List<String> actions = new ArrayList<String>() {{
        add(GET_CURRENT_WIFI_NAME);
    }};

    private WifiConnect wifiConnect;


    public CurrentWiFiName(Context context) {
        wifiConnect = new WifiConnect(context);
    }

    @Override
    public List<String> getActions() {
        return actions;
    }

    @Override
    public void execute(String actionString, JSONArray data, CallbackContext callbackContext) {
        if (actionString.equals(GET_CURRENT_WIFI_NAME)) {
            if (wifiConnect.isWifiEnabled()) {
                String ssid = wifiConnect.getSSID();
                Log.d(TAG, "wifi enabled: " + ssid);
                // The placeholder is mapped to the empty string, so the caller gets the same reply
                // as when Wi-Fi is off.
                if (ssid.equals(UNKNOWN_SSID)) {
                    callbackContext.success(EMPTY);
                } else {
                    callbackContext.success(ssid);
                }
            } else {
                Log.d(TAG, "wifi disabled");
                callbackContext.success(EMPTY);
            }
        }
    }

    /**
     * Holds no kit resource, so there is nothing to release when Control destroys the plugin.
     */
    @Override
    public void clear() {

    }

}
