/*
 * Contract for a handler: the names it answers, how it runs one call, and releasing on destroy.
 */
package com.ixrabex.plugin.actions;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public interface Action {

    List<String> getActions();

    void execute(String actionString, JSONArray data, CallbackContext callbackContext);

    void clear();
}
