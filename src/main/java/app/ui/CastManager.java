/*
 * Finds cast receivers on the local network and lists them in a dialog. showCastDialog builds the
 * dialog and stores a CastSession over its status views and device list. It then stops any earlier
 * search, empties the device map, takes a Wi-Fi multicast lock, launches a DLNA discovery
 * coroutine on the IO scope, and registers NSD listeners for AirPlay, RAOP and Matter service
 * types. SSDP replies handed to onSsdpResponse launch a fetch of the device description.
 * getDevices reads the shared map sorted, and populateDeviceList turns it into rows. All state is
 * static, so it outlives any one dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.widget.ButtonClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public final class CastManager {
    /**
     * Shared between discovery work on IO threads and UI reads through getDevices, which is why a
     * concurrent map is used.
     */
    public static final ConcurrentHashMap devices = new ConcurrentHashMap();
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    /**
     * Holds the DLNA discovery job so stopDiscovery can cancel it; null when no search is running.
     */
    public static Job discoveryJob;
    /**
     * A plain ArrayList that records every NSD listener startDiscovery creates, so stopDiscovery
     * can unregister each one.
     */
    public static final ArrayList discoveryListeners = new ArrayList();
    /**
     * Replaced on each showCastDialog call, so it always points at the most recently opened
     * dialog's views.
     */
    public static CastSession session;

    /**
     * Created once, on the first dialog, and then set as not reference-counted, so a single
     * release undoes any number of acquire calls.
     */
    public static WifiManager.MulticastLock multicastLock;
    /**
     * Fetched lazily from the application context the first time a dialog opens.
     */
    public static NsdManager nsdManager;

    // Picks the device description URL from the LOCATION header of an SSDP reply.
    public static final void onSsdpResponse(String response) {
        List lines = SequencesKt.toList(StringsKt.lineSequence(response));
        Ref.ObjectRef location = new Ref.ObjectRef();
        // An empty value means no LOCATION header was seen, and then no description fetch is
        // started.
        location.element = "";
        Iterator it = lines.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            if (!hasNext) {
                break;
            }
            String line = (String) it.next();
            String trimmed = StringsKt.trim(line).toString();
            // The match ignores case and runs on the trimmed line. When several LOCATION lines
            // appear, the last one wins. For "Location:  X ", substring(9) drops the 9-character
            // prefix and trimming leaves "X".
            if (StringsKt.startsWith(trimmed, "LOCATION:", true)) {
                String value = trimmed.substring(9);
                Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                location.element = StringsKt.trim(value).toString();
            }
        }
        if (((CharSequence) location.element).length() > 0) {
            // Each reply that has a location launches its own fetch coroutine on the IO scope, so
            // two replies naming the same location start two fetches.
            BuildersKt.launch(CastManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DlnaDescriptionFetcher((String) location.element, null));
        }
    }

    public static List getDevices() {
        // The values are copied into a list before sorting, so the result is a snapshot that later
        // map changes do not touch.
        Collection values = CastManager.devices.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // The order comes from DeviceComparator(0); an empty map gives an empty list.
        return CollectionsKt.sortedWith(CollectionsKt.toList(values), new DeviceComparator(0));
    }

    public static void startDiscovery(String serviceType, CastProtocol protocol) {
        NsdDiscoveryListener discoveryListener = new NsdDiscoveryListener(protocol);
        // The listener is recorded before discoverServices runs. If registration throws, or
        // nsdManager is still null, stopDiscovery still tries to stop it and ignores any resulting
        // error.
        discoveryListeners.add(discoveryListener);
        try {
            NsdManager nsdManager = CastManager.nsdManager;
            if (nsdManager != null) {
                // PROTOCOL_DNS_SD is the only protocol NsdManager accepts for discovery. An error
                // here is logged and discovery for the other service types goes on.
                nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            }
        } catch (Exception e) {
            Log.w("CastManager", new StringBuilder("discoverServices ").append(serviceType).append(" error: ").append(e.getMessage()).toString());
        }
    }

    public static void stopDiscovery() {
        Job job = CastManager.discoveryJob;
        if (job != null) {
            job.cancel(null);
        }
        // Clearing the reference after cancelling lets the next showCastDialog store a new job.
        CastManager.discoveryJob = null;
        ArrayList listeners = discoveryListeners;
        // The loop walks a copy, and the shared list is cleared first. That way it ends up empty
        // even if stopping a listener fails. Each stop runs in its own try, so one failure does
        // not skip the rest.
        Iterator iterator = new ArrayList(listeners).iterator();
        listeners.clear();
        while (iterator.hasNext()) {
            NsdManager.DiscoveryListener discoveryListener = (NsdManager.DiscoveryListener) iterator.next();
            try {
                NsdManager nsdManager = CastManager.nsdManager;
                if (nsdManager != null) {
                    nsdManager.stopServiceDiscovery(discoveryListener);
                }
            } catch (Exception ignored) {
            }
        }
        try {
            WifiManager.MulticastLock multicastLock = CastManager.multicastLock;
            // Release is attempted only while the lock is held, and any exception from it is
            // swallowed.
            if (multicastLock != null && multicastLock.isHeld()) {
                WifiManager.MulticastLock heldLock = CastManager.multicastLock;
                if (heldLock != null) {
                    heldLock.release();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the trimmed text between the first exact "<tag>" and the next "</tag>" after it, or
     * "" if either is missing. The match is literal, so a tag with attributes or a namespace
     * prefix is not found. For example, extractTag("<r><friendlyName> TV </friendlyName></r>",
     * "friendlyName") gives "TV".
     */
    public static final String extractTag(String xml, String tag) {
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int start = xml.indexOf(openTag);
        if (start < 0) {
            return "";
        }
        // The search for the closing tag starts after the opening tag, so a close tag that comes
        // earlier in the text is not picked up.
        int end = xml.indexOf(closeTag, start + openTag.length());
        if (end < 0) {
            return "";
        }
        String content = xml.substring(openTag.length() + start, end);
        Intrinsics.checkNotNullExpressionValue(content, "substring(...)");
        return StringsKt.trim(content).toString();
    }

    // Converts a dp value to pixels, rounded to the nearest pixel.
    public static final int dp(int value, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative inputs. For
        // example, dp(12, 2.75f) = 33.0 + 0.5 = 33.5, which becomes 33.
        return (int) (value * density + 0.5F);
    }

    /**
     * Rebuilds the list from scratch on each call. An empty list shows one centred hint; otherwise
     * there is one row per device, in list order. Each row's click listener gets that device plus
     * the media url, title and dialog.
     */
    public static final void populateDeviceList(LinearLayout container, Context context, float density, String url, String title, Dialog dialog, List list) {
        container.removeAllViews();
        if (list.isEmpty()) {
            TextView emptyView = new TextView(context);
            emptyView.setText("还没有发现设备\n\n手机与电视需连接同一 Wi-Fi\n请在电视上打开投屏接收功能");
            emptyView.setTextColor(Color.parseColor("#AABBD0"));
            emptyView.setTextSize(13.0f);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setPadding(0, CastManager.dp(30, density), 0, CastManager.dp(20, density));
            container.addView(emptyView);
            return;
        }
        Iterator it = list.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            if (!hasNext) {
                return;
            }
            CastDevice castDevice = (CastDevice) it.next();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(CastManager.dp(16, density), CastManager.dp(14, density), CastManager.dp(16, density), CastManager.dp(14, density));
            GradientDrawable rowBackground = new GradientDrawable();
            rowBackground.setColor(Color.parseColor("#223249"));
            rowBackground.setCornerRadius(CastManager.dp(12, density));
            row.setBackground(rowBackground);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin spaces the rows apart inside the vertical container.
            layoutParams.bottomMargin = CastManager.dp(8, density);
            row.setLayoutParams(layoutParams);
            row.setFocusable(true);
            row.setMinimumHeight(CastManager.dp(64, density));
            row.setClickable(true);
            // Focusable, clickable and a 64dp minimum height make each row selectable by touch or
            // by directional focus.
            row.setOnClickListener(new CastDeviceClickListener(castDevice, url, title, context, dialog));
            TextView nameView = new TextView(context);
            nameView.setText(castDevice.name);
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setPadding(0, 0, CastManager.dp(12, density), 0);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(15.0f);
            // Zero width with weight 1 lets the name take all spare width, which pushes the
            // protocol badge to the right edge. Long names wrap to two lines and are then
            // ellipsized.
            nameView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView protocolView = new TextView(context);
            protocolView.setText(castDevice.protocol.label);
            protocolView.setTextColor(Color.parseColor("#8EDCF3"));
            protocolView.setTextSize(11.0f);
            protocolView.setPadding(CastManager.dp(6, density), CastManager.dp(2, density), CastManager.dp(6, density), CastManager.dp(2, density));
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setColor(Color.parseColor("#173B50"));
            badgeBackground.setCornerRadius(CastManager.dp(4, density));
            protocolView.setBackground(badgeBackground);
            row.addView(nameView);
            row.addView(protocolView);
            container.addView(row);
        }
    }

    /**
     * Builds and shows the device-picker dialog and starts a new search. All sizes are scaled by
     * the screen density through dp.
     */
    public static void showCastDialog(Context context, String url, String title) {
        Intrinsics.checkNotNullParameter(context, "context");
        Dialog dialog = new Dialog(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20, density), dp(18, density), dp(20, density), dp(20, density));
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(Color.parseColor("#141C29"));
        rootBackground.setCornerRadius(dp(24, density));
        rootBackground.setStroke(dp(1, density), Color.parseColor("#2B3B50"));
        root.setBackground(rootBackground);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText("投射到电视");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20.0f);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setContentDescription("关闭投射页面");
        closeView.setTextSize(26.0f);
        closeView.setGravity(Gravity.CENTER);
        closeView.setTextColor(Color.parseColor("#CBD5E1"));
        closeView.setFocusable(true);
        closeView.setOnClickListener(new ButtonClickListener(5, dialog));
        header.addView(titleView);
        header.addView(closeView, new LinearLayout.LayoutParams(dp(48, density), dp(48, density)));
        root.addView(header);
        TextView subtitleView = new TextView(context);
        // A blank title gives a generic prompt; otherwise the title is appended after the "now
        // playing" prefix.
        subtitleView.setText(StringsKt.isBlank(title) ? "选择设备，在大屏上继续观看" : "正在播放 · ".concat(title));
        subtitleView.setTextSize(13.0f);
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.parseColor("#AABBD0"));
        subtitleView.setPadding(0, dp(4, density), 0, dp(8, density));
        root.addView(subtitleView);
        LinearLayout statusRow = new LinearLayout(context);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.setPadding(0, dp(12, density), 0, dp(8, density));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        TextView statusView = new TextView(context);
        statusView.setText("正在搜索附近设备…");
        statusView.setPadding(dp(10, density), 0, 0, 0);
        statusView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        statusView.setTextColor(Color.parseColor("#9CA3AF"));
        statusView.setTextSize(12.0f);
        statusRow.addView(progressBar);
        statusRow.addView(statusView);
        root.addView(statusRow);
        ScrollView scrollView = new ScrollView(context);
        // Zero height with weight 1 makes the scrolling device list fill the space between the
        // status row and the bottom button.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout deviceList = new LinearLayout(context);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(deviceList);
        root.addView(scrollView);
        TextView systemCastView = new TextView(context);
        systemCastView.setText("打开系统投屏");
        systemCastView.setContentDescription("打开系统无线投屏或屏幕镜像设置");
        systemCastView.setFocusable(true);
        systemCastView.setMinimumHeight(dp(48, density));
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#143E56"));
        buttonBackground.setCornerRadius(dp(12, density));
        systemCastView.setBackground(buttonBackground);
        systemCastView.setTextColor(Color.parseColor("#38BDF8"));
        systemCastView.setTextSize(13.0f);
        systemCastView.setGravity(Gravity.CENTER);
        systemCastView.setPadding(dp(12, density), dp(12, density), dp(12, density), dp(12, density));
        systemCastView.setClickable(true);
        systemCastView.setOnClickListener(new ClickListener(context, 0, dialog));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp(12, density);
        root.addView(systemCastView, layoutParams);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is the smaller of 560dp and 92% of the screen width. On a screen 1080px
            // wide with density 3, that is min(1680, 993) = 993px. The height follows the same
            // rule with 520dp and 90%.
            attributes.width = Math.min(dp(560, density), (int) (context.getResources().getDisplayMetrics().widthPixels * 0.92f));
            attributes.height = Math.min(dp(520, density), (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9f));
            window.setAttributes(attributes);
        }
        dialog.setOnDismissListener(new DismissListener());
        // The session is created before any rendering or resetting, so the setState call below
        // reaches this dialog's views.
        CastManager.session = new CastSession(statusView, progressBar, deviceList, context, density, url, title, dialog);
        // The first render shows whatever the map still holds from an earlier search. The steps
        // below then stop that search and empty the map.
        populateDeviceList(deviceList, context, density, url, title, dialog, getDevices());
        // Stopping first cancels the old job and unregisters the old listeners before the map is
        // cleared.
        stopDiscovery();
        devices.clear();
        CastSession currentSession = CastManager.session;
        if (currentSession != null) {
            // The session is given an empty list to match the now-empty device map.
            currentSession.setState(CollectionsKt.emptyList());
        }
        try {
            Object systemService = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager wifiManager = systemService instanceof WifiManager ? (WifiManager) systemService : null;
            if (CastManager.multicastLock == null) {
                // If the Wi-Fi service is unavailable the lock stays null, and acquire is skipped.
                CastManager.multicastLock = wifiManager != null ? wifiManager.createMulticastLock("rtv_multicast_lock") : null;
                WifiManager.MulticastLock createdLock = CastManager.multicastLock;
                if (createdLock != null) {
                    createdLock.setReferenceCounted(false);
                }
            }
            WifiManager.MulticastLock lock = CastManager.multicastLock;
            if (lock != null) {
                // Acquired on every open. Because the lock is not reference-counted, the single
                // release in stopDiscovery frees it. Android Wi-Fi needs such a lock to receive
                // multicast traffic.
                lock.acquire();
            }
        } catch (Exception e) {
            Log.w("CastManager", "MulticastLock acquire error: " + e.getMessage());
        }
        // The job is stored so the next stopDiscovery can cancel it.
        discoveryJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DlnaDiscoverer(null));
        try {
            if (nsdManager == null) {
                Object nsdService = context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
                nsdManager = nsdService instanceof NsdManager ? (NsdManager) nsdService : null;
            }
            // Both AirPlay service types are tagged with the same protocol. Each call adds its own
            // listener, so three are registered in all.
            startDiscovery("_airplay._tcp.", CastProtocol.AIRPLAY);
            startDiscovery("_raop._tcp.", CastProtocol.AIRPLAY);
            startDiscovery("_matter._tcp.", CastProtocol.MATTER);
        } catch (Exception e) {
            Log.w("CastManager", "Nsd discovery error: " + e.getMessage());
        }
        dialog.show();
    }
}
