/*
 * Checks each Control action through a fresh Host, comparing the replies recorded so far, in
 * order, with the expected ones. Most tests first grant the phone-state permission and add a
 * pairing light, so calls run at once and a search with the right network links serial 42. Search
 * timeouts sit on the main looper, and passSeconds moves its clock so they fire. The LedeLightKit
 * instance is static and outlives each Host, while the plugin's onDestroy after each test stops
 * any search still pending.
 */
package com.ixrabex.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galaxywind.wukit.support_devs.lede.LedeLightKit;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job of the plugin through Cordova's PluginManager, and the branches the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /**
     * The reply for a linked light, carrying the serial 42 that grantedWithLight pairs.
     */
    private static final String LINKED = "OK {\"serial_number\":42}";

    private final Host host = new Host();

    @After
    public void destroy() {
        host.pluginManager.onDestroy();
    }

    /**
     * Granting up front skips the prompt that otherwise holds every call until answerPrompt. The
     * light waits for HomeNet with the password secret.
     */
    private void grantedWithLight() {
        host.grantPhoneState();
        LedeLightKit.getInstance().addLight(42, "HomeNet", "secret");
    }

    private void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Comparing whole lists checks the order and that no extra reply came. With no arguments it
     * asserts that nothing arrived, and clearing lets the next check start from empty.
     */
    private void assertReplies(String... replies) {
        assertEquals(Arrays.asList(replies), host.replies);
        host.replies.clear();
    }

    /** A search links the light whose network and password it hands on, else replies 0 at its timeout. */
    private void assertSearchLinks(String action, String mode, int timeoutSeconds) {
        grantedWithLight();
        host.exec(action, "[\"HomeNet\",\"wrong\"" + mode + "]");
        // With a 180 s timeout, no reply has come after 179 s, and the 180th second fires the
        // failure, which the plugin answers with OK 0.
        passSeconds(timeoutSeconds - 1);
        assertReplies();
        passSeconds(1);
        assertReplies(action + " -> OK 0");

        // The wrong password left the light waiting, so the right one links it at once, with no
        // clock advance.
        host.exec(action, "[\"HomeNet\",\"secret\"" + mode + "]");
        assertReplies(action + " -> " + LINKED);

        host.exec(action, "[\"HomeNet\"]");
        assertReplies(action + " -> ERROR \"Bad JSON object. Should be wifiName first and wifiPassword second\"");
    }

    @Test
    public void smartConfigLinksTheLightWithin180Seconds() {
        assertSearchLinks("startSearch", "", 180);
    }

    @Test
    public void advanceConfigLinksTheLightWithin60Seconds() {
        assertSearchLinks("startAdvancedSearch", ",1", 60);
    }

    @Test
    public void stoppedSearchesNeverReply() {
        grantedWithLight();
        // OtherNet matches no light, so both searches post timeouts. Because they were stopped,
        // 181 s, past both timeouts, still gives nothing.
        host.exec("startSearch", "[\"OtherNet\",\"secret\"]");
        host.exec("stopSearch", "[]");
        host.exec("startAdvancedSearch", "[\"OtherNet\",\"secret\",1]");
        host.exec("stopAdvancedSearch", "[]");
        passSeconds(181);
        assertReplies();
    }

    @Test
    public void listsTheLightsOnTheLan() {
        grantedWithLight();
        host.exec("getAlreadyLinkedDevices", "[]");
        host.exec("hasAlreadyLinkedDevices", "[]");
        assertReplies("getAlreadyLinkedDevices -> OK []", "hasAlreadyLinkedDevices -> OK false");

        host.exec("startSearch", "[\"HomeNet\",\"secret\"]");
        // Drops the link reply from the search so that only the list replies are compared.
        host.replies.clear();
        host.exec("getAlreadyLinkedDevices", "[]");
        host.exec("hasAlreadyLinkedDevices", "[]");
        assertReplies("getAlreadyLinkedDevices -> OK [{\"serial_number\":42}]", "hasAlreadyLinkedDevices -> OK true");
    }

    @Test
    public void readsTheWifiNameOrNothing() {
        grantedWithLight();
        host.wifi("HomeNet");
        host.exec("getCurrentWiFiName", "[]");
        assertReplies("getCurrentWiFiName -> OK \"HomeNet\"");

        // Wi-Fi on with an unreadable name and Wi-Fi off both come back as an empty string.
        host.wifi("");
        host.exec("getCurrentWiFiName", "[]");
        host.wifi(null);
        host.exec("getCurrentWiFiName", "[]");
        assertReplies("getCurrentWiFiName -> OK \"\"", "getCurrentWiFiName -> OK \"\"");
    }

    @Test
    public void answersTheCallsOncePermissionIsGranted() throws Exception {
        host.wifi("HomeNet");
        host.exec("getCurrentWiFiName", "[]");
        // No permission was granted, so both calls wait. Answering the prompt runs them in order,
        // the unknown action included.
        host.exec("blink", "[]");
        assertReplies();
        host.answerPrompt(true);
        assertReplies("getCurrentWiFiName -> OK \"HomeNet\"", "blink -> INVALID_ACTION \"Invalid action\"");
    }

    @Test
    public void failsTheCallWithCode20WhenPermissionIsDenied() throws Exception {
        host.exec("getCurrentWiFiName", "[]");
        host.answerPrompt(false);
        assertReplies("getCurrentWiFiName -> ERROR 20");
    }

    @Test
    public void unknownActionIsInvalid() {
        grantedWithLight();
        host.exec("blink", "[]");
        assertReplies("blink -> INVALID_ACTION \"Invalid action\"");
    }

    @Test
    public void teardownStopsEverything() {
        grantedWithLight();
        host.exec("startSearch", "[\"OtherNet\",\"secret\"]");
        host.exec("startAdvancedSearch", "[\"OtherNet\",\"secret\",1]");
        host.pluginManager.onDestroy();
        passSeconds(181);
        assertReplies();
    }
}
