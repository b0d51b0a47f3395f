/*
 * Drives the Control plugin through a Host and prints each reply instead of checking it. The Wi-Fi
 * name request waits on the permission prompt, a pairing light lets startSearch link at once, and
 * the list calls then report that light.
 */
package com.ixrabex.plugin;

import com.galaxywind.wukit.support_devs.lede.LedeLightKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a Cordova app calls the plugin as its JavaScript would, and each reply is printed.
 * Run with: mvn -B test -Dtest=ControlExample
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.wifi("HomeNet");
        host.exec("getCurrentWiFiName", "[]");
        host.answerPrompt(true);
        LedeLightKit.getInstance().addLight(1234567890L, "HomeNet", "secret");
        host.exec("startSearch", "[\"HomeNet\",\"secret\"]");
        host.exec("getAlreadyLinkedDevices", "[]");
        host.exec("hasAlreadyLinkedDevices", "[]");
        // With no @After in this class, this call is what cancels any search timeout still
        // pending.
        host.pluginManager.onDestroy();
    }
}
