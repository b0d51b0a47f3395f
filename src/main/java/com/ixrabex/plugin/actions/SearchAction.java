/*
 * Runs the kit's smart configuration for startSearch and cancels it for stopSearch, with the
 * outcome delivered later through kit events. A start registers a new WukitEventHandler before
 * starting configuration, replacing any handler left by an earlier start. The handler replies on
 * the start's stored callback with the serial number of the device whose handle the event carries,
 * or with 0. The eventHandler field links a start to the later stop, the next start and clear.
 */
package com.ixrabex.plugin.actions;

import android.util.Log;

import com.galaxywind.wukit.kits.BaseKit;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.galaxywind.wukit.user.KitLanDev;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAction implements Action {

    public static final String START_SEARCH = "startSearch";
    public static final String STOP_SEARCH = "stopSearch";

    /**
     * Sent as the error when the call's data cannot be read as a name and a password.
     */
    public static final String BAD_JSON_PARSING = "Bad JSON object. Should be wifiName first and wifiPassword second";
    public static final String BAD_JSON_SENDING = "Something went wrong with sending the json.";
    public static final String LAN_DEV_SN = "serial_number";

    /**
     * Passed as the fourth argument of startSmartConfig; the third argument is fixed at 0.
     */
    public static final int TIMEOUT = 180;

    private static final String TAG = SearchAction.class.getSimpleName();

    /**
     * Control routes a call here when its name is in this list; each name listed needs a branch in
     * execute, or the call gets no reply.
     */
    private static final List<String> actions = new ArrayList<String>(){{
        add(START_SEARCH);
        add(STOP_SEARCH);
    }};

    private final BaseKit baseKit;

    private WukitEventHandler eventHandler;

    public SearchAction(BaseKit baseKit) {
        this.baseKit = baseKit;
    }

    @Override
    public List<String> getActions() {
        return actions;
    }

    @Override
    public void execute(String actionString, JSONArray data, CallbackContext callbackContext) {
        Log.d(TAG, "execute: " + actionString);
        // The two checks are independent; any other name is ignored without a reply.
        if (actionString.equals(START_SEARCH)) {
            handleStartSearch(data, callbackContext);
        }

        // Stop replies nothing itself; it ends configuration and unregisters the handler of the
        // last start.
        if (actionString.equals(STOP_SEARCH)) {
            clear();
        }

    }

    /**
     * Expects data as [wifiName, wifiPassword], for example ["Home", "pw"] leads to
     * startSmartConfig("Home", "pw", 0, 180); later elements are not read.
     */
    private void handleStartSearch(JSONArray data, final CallbackContext callbackContext) {
        // A new start replaces the earlier search's handler.
        if (eventHandler != null) {
            baseKit.unRegisterEvent(eventHandler);
        }
        // Storing the handler in the field lets clear and the next start remove it.
        baseKit.registerEvent(1000000, 1000099, 0, eventHandler = new WukitEventHandler() {
            @Override
            public void callback(int sdkEvent, int obj_handle, int err_no) {
                switch (sdkEvent) {
                    case 1000001:
                        // success event: report the serial number of the device with this handle
                        ArrayList<KitLanDev> lds = baseKit.getLanDevInfo();
                        // A null device list means the success event goes unanswered.
                        if (lds != null) {
                            boolean find = false;
                            for (KitLanDev ld : lds) {
                                // Only the device whose handle equals obj_handle is reported; for
                                // handles 3 and 9 and obj_handle 9, the serial of device 9 is
                                // sent.
                                if (ld.handle != obj_handle) {
                                    continue;
                                }
                                find = true;
                                try {
                                    Log.d(TAG, "callback: succes " + ld.dev_sn);
                                    callbackContext.success(new JSONObject().put(LAN_DEV_SN, ld.dev_sn));
                                } catch (JSONException e) {
                                    callbackContext.error(BAD_JSON_SENDING);
                                }
                                break;
                            }
                            if (!find) {
                                // there is no device serial
                                Log.d(TAG, "callback: succes 0");
                                callbackContext.success(0);
                            }
                        }
                        break;
                    case 1000002:
                        // failure event
                        Log.d(TAG, "callback: fail");
                        // Failure is sent as success with 0, the same reply as an unmatched
                        // handle.
                        callbackContext.success(0);
                        break;
                }
            }
        });

        try {
            String wifiName = data.getString(0);
            // A missing second element throws JSONException here, which leads to the catch below
            // before any configuration starts.
            String wifiPassword = data.getString(1);
            baseKit.startSmartConfig(wifiName, wifiPassword, 0, TIMEOUT);
        } catch (JSONException e) {
            // Removes the handler just registered, since no configuration is running for it.
            baseKit.unRegisterEvent(eventHandler);
            callbackContext.error(BAD_JSON_PARSING);
        }
    }

    @Override
    public void clear() {
        // Called for stopSearch and from Control.onDestroy; it stops smart configuration whether
        // or not a start is running.
        baseKit.stopSmartConfig();
        if (eventHandler != null) {
            baseKit.unRegisterEvent(eventHandler);
        }
    }
}
