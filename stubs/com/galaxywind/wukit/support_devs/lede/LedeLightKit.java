/*
 * Stand-in for the Galaxywind Wukit SDK, a vendor SDK that no registry serves: the kit for LEDE
 * lights, one instance.
 */
package com.galaxywind.wukit.support_devs.lede;

import com.galaxywind.wukit.kits.BaseKit;

public class LedeLightKit extends BaseKit {

    private static final LedeLightKit instance = new LedeLightKit();

    public static LedeLightKit getInstance() {
        return instance;
    }
}
