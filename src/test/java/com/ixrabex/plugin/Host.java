/*
 * Stands in for a Cordova app under Robolectric. The constructor builds an Activity, a
 * CordovaInterfaceImpl and a PluginManager holding only the Control entry, with a proxy web view
 * that turns each sendPluginResult into a recorded line. exec passes the action as the callback
 * id, so each line reads "action -> STATUS message". answerPrompt completes a permission request
 * the plugin raised, while wifi and grantPhoneState set the phone state the plugin reads.
 */
package com.ixrabex.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the Cordova app's part under Robolectric: an Activity, Cordova's CordovaInterfaceImpl and
 * PluginManager with the entry that plugin.xml registers, and a web view that prints and records
 * each reply as "callbackId -> STATUS message". It also plays the user and the phone's Wi-Fi.
 */
class Host {

    final Activity activity = Robolectric.setupActivity(Activity.class);
    final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    final List<String> replies = new ArrayList<>();
    final PluginManager pluginManager;

    Host() {
        // A dynamic proxy answers every CordovaWebView call. All calls but sendPluginResult do
        // nothing and return null.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        PluginResult result = (PluginResult) args[0];
                        // getStatus gives the enum ordinal, so values() turns it back into a name
                        // such as OK or ERROR. The message is JSON-encoded, so a string reply
                        // shows in quotes.
                        String reply = args[1] + " -> " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
                        System.out.println(reply);
                        replies.add(reply);
                    }
                    return null;
                });
        // The false onload flag leaves Control to be created at its first exec rather than at
        // init.
        pluginManager = new PluginManager(webView, cordova,
                Collections.singletonList(new PluginEntry("Control", "com.ixrabex.plugin.Control", false)));
        pluginManager.init();
    }

    /** What cordova.exec(ok, fail, "Control", action, args) does; the action names the callback. */
    void exec(String action, String args) {
        // Using the action as the callback id is what labels each reply with its action.
        pluginManager.exec("Control", action, action, args);
    }

    /** The user answers the permission prompt that Control raised. */
    void answerPrompt(boolean grant) throws Exception {
        // Precondition: the plugin has raised a permission request. This answers the most recent
        // one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // The grant is recorded in the shadow application before the result is delivered, so
            // checks the plugin makes in its callback see it. A denial grants nothing.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    void grantPhoneState() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The phone's Wi-Fi: joined to ssid, on with a name Android cannot read (""), or off (null). */
    void wifi(String ssid) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(ssid != null);
        WifiInfo.Builder info = new WifiInfo.Builder();
        // A null or empty ssid leaves the SSID unset, which the tests expect to read back as an
        // empty name.
        if (ssid != null && !ssid.isEmpty()) {
            info.setSsid(ssid.getBytes());
        }
        shadowOf(wifiManager).setConnectionInfo(info.build());
    }
}
