/*
 * Stand-in for the Galaxywind Wukit SDK, a vendor SDK that no registry serves: what the kit calls
 * back with each event.
 */
package com.galaxywind.wukit.kits;

public interface WukitEventHandler {

    void callback(int event, int obj_handle, int err_no);
}
