/*
 * Runs the kit's advanced configuration for startAdvancedSearch and cancels it for
 * stopAdvancedSearch, with the result arriving later through kit events rather than from the call
 * itself. Each start first registers a new WukitEventHandler and only then starts configuration,
 * so the handler is already in place when the kit begins. That handler answers the start's stored
 * callback with the serial number of the device the event names, or with 0. The eventHandler field
 * is the state shared between one start, the next start, stop and clear.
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

public class AdvancedSearchAction implements Action {

    private static final String START_ADVANCED_SEARCH = "startAdvancedSearch";
    private static final String STOP_ADVANCED_SEARCH = "stopAdvancedSearch";

    private static final String BAD_JSON_PARSING = "Bad JSON object. Should be wifiName first and wifiPassword second";
    private static final String BAD_JSON_SENDING = "Something went wrong with sending the json.";
    private static final String LAN_DEV_SN = "serial_number";

    /**
     * Passed as the timeout argument of startAdvanceConfig; SearchAction passes 180 to its own
     * start.
     */
    private static final int TIMEOUT = 60;

    private static final String TAG = AdvancedSearchAction.class.getSimpleName();

    /**
     * Control matches these names in callActions to route a call here, so a name added here must
     * also be handled in execute or the call is taken and never answered.
     */
    private static final List<String> actions = new ArrayList<String>(){{
        add(START_ADVANCED_SEARCH);
        add(STOP_ADVANCED_SEARCH);
    }};

    private final BaseKit baseKit;
    private WukitEventHandler eventHandler;

    public AdvancedSearchAction(BaseKit baseKit) {
        this.baseKit = baseKit;
    }

    @Override
    public List<String> getActions() {
        return actions;
    }

    @Override
    public void execute(String actionString, JSONArray data, CallbackContext callbackContext) {
        Log.d(TAG, "execute: " + actionString);
        // The two checks are independent; a name that matches neither does nothing and sends no
        // reply.
        if (actionString.equals(START_ADVANCED_SEARCH)) {
            startAdvancedSearch(data, callbackContext);
        }

        if (actionString.equals(STOP_ADVANCED_SEARCH)) {
            // Stop sends no result of its own; it ends configuration and removes the handler
            // registered by the last start.
            clear();
        }

    }

    /**
     * Expects data as [wifiName, wifiPassword, mode], for example ["Home", "pw", 1] leads to
     * startAdvanceConfig("Home", "pw", 60, 1), and the reply comes later from the handler.
     */
    private void startAdvancedSearch(JSONArray data, final CallbackContext callbackContext) {
        // A new start replaces the earlier search's handler.
        if (eventHandler != null) {
            baseKit.unRegisterEvent(eventHandler);
        }
        // The assignment inside the call keeps the new handler so that clear and the next start
        // can unregister it.
        baseKit.registerEvent(1000000, 1000099, 0, eventHandler = new WukitEventHandler() {
            @Override
            public void callback(int sdkEvent, int obj_handle, int err_no) {
                switch (sdkEvent) {
                    case 1000001:
                        // success event: report the serial number of the device with this handle
                        ArrayList<KitLanDev> lds = baseKit.getLanDevInfo();
                        // When the kit returns null for the device list, the success event sends
                        // no reply at all.
                        if (lds != null) {
                            boolean find = false;
                            for (KitLanDev ld : lds) {
                                // Example: with devices of handle 5 and 7 and obj_handle 7, the
                                // reply is {"serial_number": serial of device 7}; with no device
                                // of handle 7 the reply is 0.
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
                        // Failure is also sent as success with 0, the same value as an unmatched
                        // handle, so the caller sees both cases alike.
                        callbackContext.success(0);
                        break;
                }
            }
        });

        try {
            String wifiName = data.getString(0);
            String wifiPassword = data.getString(1);
            // A missing or non-numeric third element throws JSONException here and takes the catch
            // path below.
            int mode = data.getInt(2);
            Log.d(TAG, "startAdvancedSearch mode: " + mode);
            baseKit.startAdvanceConfig(wifiName, wifiPassword, TIMEOUT, mode);

        } catch (JSONException e) {
            e.printStackTrace();
            // Removes the handler registered above, because no configuration was started for it to
            // wait on.
            baseKit.unRegisterEvent(eventHandler);
            callbackContext.error(BAD_JSON_PARSING);
        }
    }

    @Override
    public void clear() {
        // Called for stopAdvancedSearch and from Control.onDestroy, and it stops configuration
        // even when none was started.
        baseKit.stopAdvanceConfig();
        if (eventHandler != null) {
            baseKit.unRegisterEvent(eventHandler);
        }
    }


}
