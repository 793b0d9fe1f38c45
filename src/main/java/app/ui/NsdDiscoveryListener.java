/*
 * Keeps CastManager.devices in step with NSD for one protocol: found services are added and lost
 * ones removed, each under the key protocol name plus service name. Each change posts
 * MainThreadUpdate kind 1, so the cast dialog redraws on the main thread.
 */
package app.ui;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Adds the AirPlay/Matter services NSD finds to the cast devices (they are cast through the system settings). */
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final CastProtocol protocol;

    public NsdDiscoveryListener(CastProtocol protocol) {
        this.protocol = protocol;
    }

    private String key(NsdServiceInfo info) {
        return protocol.name() + ":" + info.getServiceName();
    }

    @Override
    public void onServiceFound(NsdServiceInfo info) {
        // A put with the same key replaces the entry, so a service reported twice is listed once.
        CastManager.devices.put(key(info), new CastDevice(key(info), info.getServiceName(), protocol, "", ""));
        new Handler(Looper.getMainLooper()).post(new MainThreadUpdate(1));
    }

    @Override
    public void onServiceLost(NsdServiceInfo info) {
        CastManager.devices.remove(key(info));
        new Handler(Looper.getMainLooper()).post(new MainThreadUpdate(1));
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    /**
     * Discovery failures are only logged; the device list stays as it was.
     */
    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.w("CastManager", "discovery of " + serviceType + " failed: " + errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
