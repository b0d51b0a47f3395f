/*
 * Stand-in for the Galaxywind Wukit SDK, a vendor SDK that no registry serves: a light on the LAN.
 */
package com.galaxywind.wukit.user;

public class KitLanDev {

    public int handle;
    public long dev_sn;
}
