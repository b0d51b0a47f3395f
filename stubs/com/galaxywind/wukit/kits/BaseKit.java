/*
 * Stand-in for the Galaxywind Wukit SDK, a vendor SDK that no registry serves, and for the lights
 * it drives. No radio: addLight plays a light in pairing mode, which joins the LAN when a config
 * hands it its network's name and password.
 */
package com.galaxywind.wukit.kits;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galaxywind.wukit.user.KitLanDev;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseKit {

    private static final String TAG = "BaseKit";

    private static final int CONFIG_OK = 1000001;
    private static final int CONFIG_FAIL = 1000002;

    private final Map<WukitEventHandler, int[]> handlers = new LinkedHashMap<>();
    private final Map<Long, String[]> pairingLights = new LinkedHashMap<>();
    private final ArrayList<KitLanDev> lanDevs = new ArrayList<>();
    private Handler timer;
    private Runnable smartTimeout;
    private Runnable advanceTimeout;
    private boolean debug;
    private boolean probing;
    private int lastHandle;

    public void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public void init(Context context) {
        log("init");
        timer = new Handler(Looper.getMainLooper());
    }

    public void release() {
        log("release");
        handlers.clear();
        pairingLights.clear();
        lanDevs.clear();
        stopSmartConfig();
        stopAdvanceConfig();
    }

    /**
     * The device's part: a light in pairing mode beside the Wi-Fi network ssid.
     */
    public void addLight(long sn, String ssid, String password) {
        log("light " + sn + " waits for " + ssid);
        pairingLights.put(sn, new String[]{ssid, password});
    }

    public void registerEvent(int first, int last, int reserved, WukitEventHandler handler) {
        handlers.put(handler, new int[]{first, last});
    }

    public void unRegisterEvent(WukitEventHandler handler) {
        handlers.remove(handler);
    }

    public void startProbe() {
        log("probe on");
        probing = true;
    }

    public void stopProbe() {
        log("probe off");
        probing = false;
    }

    /**
     * The lights on the LAN, or null while the probe is off.
     */
    public ArrayList<KitLanDev> getLanDevInfo() {
        return probing ? new ArrayList<>(lanDevs) : null;
    }

    public void startSmartConfig(String ssid, String password, int reserved, int timeoutSeconds) {
        stopSmartConfig();
        smartTimeout = config(ssid, password, timeoutSeconds);
    }

    public void stopSmartConfig() {
        timer.removeCallbacks(smartTimeout);
    }

    public void startAdvanceConfig(String ssid, String password, int timeoutSeconds, int mode) {
        log("advance config mode " + mode);
        stopAdvanceConfig();
        advanceTimeout = config(ssid, password, timeoutSeconds);
    }

    public void stopAdvanceConfig() {
        timer.removeCallbacks(advanceTimeout);
    }

    /**
     * Each light waiting for this network and password joins the LAN. The timeout, returned, is
     * only posted when none joins.
     */
    private Runnable config(String ssid, String password, int timeoutSeconds) {
        log("config " + ssid + ", timeout " + timeoutSeconds + " s");
        ArrayList<KitLanDev> joined = new ArrayList<>();
        for (Iterator<Map.Entry<Long, String[]>> it = pairingLights.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, String[]> light = it.next();
            if (light.getValue()[0].equals(ssid) && light.getValue()[1].equals(password)) {
                it.remove();
                KitLanDev dev = new KitLanDev();
                dev.handle = ++lastHandle;
                dev.dev_sn = light.getKey();
                lanDevs.add(dev);
                joined.add(dev);
            }
        }
        for (KitLanDev dev : joined) {
            raise(CONFIG_OK, dev.handle);
        }
        if (!joined.isEmpty()) {
            return null;
        }
        Runnable timeout = () -> raise(CONFIG_FAIL, 0);
        timer.postDelayed(timeout, timeoutSeconds * 1000L);
        return timeout;
    }

    private void raise(int event, int handle) {
        log("event " + event + ", handle " + handle);
        for (Map.Entry<WukitEventHandler, int[]> entry : new ArrayList<>(handlers.entrySet())) {
            if (event >= entry.getValue()[0] && event <= entry.getValue()[1]) {
                entry.getKey().callback(event, handle, 0);
            }
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
