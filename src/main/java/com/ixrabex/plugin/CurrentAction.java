package com.ixrabex.plugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Immutable snapshot of an execute call. Control queues it while the permission prompt is open, so
 * the call can be replayed after it.
 */
public class CurrentAction {

    private final String actionString;
    private final JSONArray data;
    private final CallbackContext callbackContext;

    public CurrentAction(String actionString, JSONArray data, CallbackContext callbackContext) {
        this.actionString = actionString;
        this.data = data;
        this.callbackContext = callbackContext;
    }

    public String getActionString() {
        return actionString;
    }

    public JSONArray getData() {
        return data;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * The output includes the raw argument array.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CurrentAction{");
        sb.append("actionString='").append(actionString).append('\'');
        sb.append(", data=").append(data);
        sb.append(", callbackContext=").append(callbackContext);
        sb.append('}');
        return sb.toString();
    }
}
