package com.ixrabex.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galaxywind.wukit.kits.BaseKit;
import com.galaxywind.wukit.support_devs.lede.LedeLightKit;
import com.ixrabex.plugin.actions.Action;
import com.ixrabex.plugin.actions.AdvancedSearchAction;
import com.ixrabex.plugin.actions.AlreadyLinkedDevices;
import com.ixrabex.plugin.actions.CurrentWiFiName;
import com.ixrabex.plugin.actions.SearchAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova entry point. It dispatches named actions to Action handlers once READ_PHONE_STATE is
 * granted. The SDK and the handlers are created lazily, on the first call that has the permission.
 */
public class Control extends CordovaPlugin {

    public static final int READ_PHONE_STATE_REQ = 0;

    private BaseKit sdk;
    private List<Action> actions = new ArrayList<>();
    private final List<CurrentAction> pendingActions = new ArrayList<>();


    /**
     * The kit is initialised before the handlers are built, because the AlreadyLinkedDevices
     * constructor starts probing right away.
     */
    private void initSdk(Context appCtxt) {
        sdk = LedeLightKit.getInstance();
        sdk.setDebugEnable(true);
        sdk.init(appCtxt);

        actions.add(new SearchAction(sdk));
        actions.add(new AdvancedSearchAction(sdk));
        actions.add(new AlreadyLinkedDevices(sdk));
        actions.add(new CurrentWiFiName(appCtxt));
    }

    @Override
    public boolean execute(String actionString, JSONArray data, CallbackContext callbackContext) throws JSONException {
        boolean retVal = false;
        // Stored before the permission check so a call that waits for the permission can be queued
        // and replayed by onRequestPermissionResult after the user grants access.
        CurrentAction currentAction = new CurrentAction(actionString, data, callbackContext);

        if (sdk == null) {
            if (cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                initSdk(cordova.getActivity().getApplicationContext());
                retVal = callActions(actionString, data, callbackContext);
            } else {
                retVal = awaitPermission(currentAction);
            }
        } else {
            if (cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                retVal = callActions(actionString, data, callbackContext);
            } else {
                retVal = awaitPermission(currentAction);
            }
        }

        return retVal;
    }


    /**
     * While the request is pending the call is taken and queued. One prompt serves every queued
     * call; the answer is delivered later through onRequestPermissionResult.
     */
    private boolean awaitPermission(CurrentAction currentAction) {
        if (pendingActions.isEmpty()) {
            cordova.requestPermission(this, READ_PHONE_STATE_REQ, Manifest.permission.READ_PHONE_STATE);
        }
        pendingActions.add(currentAction);
        return true;
    }


    /**
     * The first handler whose list contains the name handles it, so list order decides any
     * overlap. An unknown name returns false and sends nothing.
     */
    private boolean callActions(String actionString, JSONArray data, CallbackContext callbackContext) {
        boolean retVal = false;
        for (Action action : actions) {
            if (action.getActions().contains(actionString)) {
                action.execute(actionString, data, callbackContext);
                retVal = true;
                break;
            }
        }
        return retVal;
    }


    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied entry fails the pending calls with error code 20, and the SDK stays
        // uninitialised.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                for (CurrentAction currentAction : pendingActions) {
                    currentAction.getCallbackContext().sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 20));
                }
                pendingActions.clear();
                return;
            }
        }
        switch (requestCode) {
            case READ_PHONE_STATE_REQ:
                initSdk(cordova.getActivity().getApplicationContext());
                // A name that no handler knows gets the reply Cordova gives to an unknown action.
                for (CurrentAction currentAction : pendingActions) {
                    if (!callActions(currentAction.getActionString(), currentAction.getData(), currentAction.getCallbackContext())) {
                        currentAction.getCallbackContext().sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                    }
                }
                pendingActions.clear();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Handlers are cleared before the kit is released because their clear methods call into
        // it. If the SDK was never created the list is empty.
        for (Action action : actions) {
            action.clear();
        }

        // the SDK is only created once the permission has been granted
        if (sdk != null) {
            sdk.release();
        }
    }
}
