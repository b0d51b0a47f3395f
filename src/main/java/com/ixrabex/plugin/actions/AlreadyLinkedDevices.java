/*
 * Answers queries about the devices the kit lists on the LAN: getAlreadyLinkedDevices returns
 * their serial numbers and hasAlreadyLinkedDevices whether any exist. Probing starts when the
 * object is built, which Control does in initSdk, and stops in clear, so each query reads the list
 * the kit holds at the time of the call.
 */
package com.ixrabex.plugin.actions;

import android.util.Log;

import com.galaxywind.wukit.kits.BaseKit;
import com.galaxywind.wukit.user.KitLanDev;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyLinkedDevices implements Action {

    private static final String TAG = AlreadyLinkedDevices.class.getSimpleName();

    private static final String GET_ALREADY_LINKED_DEVICES = "getAlreadyLinkedDevices";
    private static final String HAS_ALREADY_LINKED_DEVICES = "hasAlreadyLinkedDevices";

    private static final String SERIAL_NUMBER = "serial_number";
    private static final String ERROR = "Error creating serial number object";

    private static final ArrayList<String> actions = new ArrayList<String>() {{
        add(GET_ALREADY_LINKED_DEVICES);
        add(HAS_ALREADY_LINKED_DEVICES);
    }};

    final BaseKit sdk;

    public AlreadyLinkedDevices(BaseKit sdk) {
        this.sdk = sdk;
        sdk.startProbe();
    }

    @Override
    public List<String> getActions() {
        return actions;
    }

    @Override
    public void execute(String actionString, JSONArray data, CallbackContext callbackContext) {
        Log.d(TAG, "execute: " + actionString);
        // Read once per call and used by both branches; a null list counts as no devices.
        ArrayList<KitLanDev> ldList = sdk.getLanDevInfo();
        if (actionString.equals(GET_ALREADY_LINKED_DEVICES)) {
            // Example: two devices give [{"serial_number": sn1}, {"serial_number": sn2}], while a
            // null or empty list gives [].
            JSONArray devicesSerialNames = new JSONArray();
            if (ldList != null) {
                for (KitLanDev ld : ldList) {
                    JSONObject sn = new JSONObject();
                    try {
                        sn.put(SERIAL_NUMBER, ld.dev_sn);
                        devicesSerialNames.put(sn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(ERROR);
                    }
                    Log.d(TAG, "lan dev found sn:" + ld.dev_sn);
                }
            }
            callbackContext.success(devicesSerialNames);
        } else if (actionString.equals(HAS_ALREADY_LINKED_DEVICES)) {
            // Replies true only for a non-null, non-empty list, so one device gives true and null
            // gives false.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ldList != null && ldList.size() > 0));
        }
    }

    @Override
    public void clear() {
        // Called from Control.onDestroy and ends the probe the constructor started.
        sdk.stopProbe();
    }

}
