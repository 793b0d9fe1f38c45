/*
 * Handles clicks for the secondary menu, with mode selecting the action. Mode 0 syncs when
 * credentials exist and otherwise opens the login dialog; mode 1 starts the remote configuration
 * server and shows its URL; mode 2 opens the source picker; any other value opens the support QR
 * dialog. Both constructors fill the same three fields, and the two-argument one fixes mode 1.
 * Modes 2 and default check a brand feature flag first and do nothing when it is off. Several
 * branches end by calling resetIdleTimer.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwnerKt;

import com.almevia.mytv0.MainActivity;
import com.almevia.mytv0.MyTVApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import app.databinding.SecondaryBinding;
import app.prefs.AppPrefs;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * 0 = sync/login, 1 = remote config, 2 = source picker, anything else = support dialog.
     */
    public final int mode;
    public final SecondaryFragment fragment;
    public final MainActivity activity;

    public MenuClickListener(SecondaryFragment fragment, MainActivity activity, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.activity = activity;
    }

    // 远程配置入口
    public MenuClickListener(MainActivity activity, SecondaryFragment fragment) {
        this.mode = 1;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                SecondaryFragment fragment = this.fragment;
                MainActivity activity = this.activity;
                // Nothing happens once the child fragment manager has saved its state, because
                // showing a dialog then throws IllegalStateException.
                if (!fragment.getChildFragmentManager().isStateSaved()) {
                    String account = AppPrefs.getAccount();
                    if (account != null && account.length() != 0) {
                        String token = AppPrefs.getToken();
                        // && binds tighter than ||, so syncing needs a non-empty account plus
                        // either a non-blank token or a non-blank session. For example, account
                        // "a", token null and session "s" lead to sync; otherwise the login dialog
                        // opens.
                        if (token != null && !StringsKt.isBlank(token) || !StringsKt.isBlank(AppPrefs.getSession())) {
                            SecondaryBinding binding = fragment.binding;
                            Intrinsics.checkNotNull(binding);
                            // The button is disabled and relabelled before SyncJob starts in the
                            // view lifecycle scope, which cancels it if the view is destroyed.
                            binding.loginButton.setEnabled(false);
                            SecondaryBinding binding1 = fragment.binding;
                            Intrinsics.checkNotNull(binding1);
                            binding1.loginButton.setText("正在同步...");
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()),
                                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new SyncJob(fragment, activity, null));
                            activity.resetIdleTimer();
                            return;
                        }
                    }
                    new LoginDialogFragment().show(fragment.getChildFragmentManager(), "LoginDialogFragment");
                    activity.resetIdleTimer();
                }
                return;
            }
            case 1: {
                String address;
                MainActivity activity = this.activity;
                try {
                    // Collects (priority, address) pairs for every usable IPv4 address on the
                    // device, to pick the TV's LAN address.
                    ArrayList candidates = new ArrayList();
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    if (interfaces != null) {
                        while (interfaces.hasMoreElements()) {
                            NetworkInterface networkInterface = interfaces.nextElement();
                            // Only interfaces that are up and are not loopback are considered.
                            if (!(!networkInterface.isUp() || networkInterface.isLoopback())) {
                                String name = networkInterface.getName();
                                if (name == null) {
                                    name = "";
                                }
                                String lowerName = name.toLowerCase(Locale.ROOT);
                                // 优先 Wi-Fi，其次有线，其余最后；非局域网地址再往后排
                                int interfaceRank = StringsKt.startsWith(lowerName, "wlan", false) ? 0 : StringsKt.startsWith(lowerName, "wifi", false) ? 0 : StringsKt.startsWith(lowerName, "eth", false) ? 1 : 2;
                                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                                while (inetAddresses.hasMoreElements()) {
                                    InetAddress inetAddress = inetAddresses.nextElement();
                                    if ((inetAddress instanceof Inet4Address) && !((Inet4Address) inetAddress).isLoopbackAddress() && !((Inet4Address) inetAddress).isLinkLocalAddress()) {
                                        // Priority is 0 for a site-local address, otherwise 10,
                                        // plus the interface rank. A site-local address on wlan0
                                        // gives 0, one on eth0 gives 1, and a non-site-local
                                        // address on another interface gives 12.
                                        Integer priority = (((Inet4Address) inetAddress).isSiteLocalAddress() ? 0 : 10) + interfaceRank;
                                        String hostAddress = ((Inet4Address) inetAddress).getHostAddress();
                                        if (hostAddress == null) {
                                            hostAddress = "";
                                        }
                                        candidates.add(new Pair(priority, hostAddress));
                                    }
                                }
                            }
                        }
                        // Picks the lowest priority. Because the comparison is strict, ties keep
                        // the address found first. With only one candidate, that candidate is
                        // used.
                        Iterator it = candidates.iterator();
                        Pair best = null;
                        if (it.hasNext()) {
                            Object minItem = it.next();
                            if (it.hasNext()) {
                                int bestPriority = ((Number) ((Pair) minItem).getFirst()).intValue();
                                do {
                                    Object candidate = it.next();
                                    int candidatePriority = ((Number) ((Pair) candidate).getFirst()).intValue();
                                    if (bestPriority > candidatePriority) {
                                        minItem = candidate;
                                        bestPriority = candidatePriority;
                                    }
                                } while (it.hasNext());
                            }
                            best = (Pair) minItem;
                        }
                        if (best != null) {
                            address = (String) best.getSecond();
                            if (address == null || StringsKt.isBlank(address)) {
                                address = null;
                            }
                        } else {
                            address = null;
                        }
                    } else {
                        address = null;
                    }
                } catch (Exception unused) {
                    address = null;
                }
                // The toast is posted to the main looper because onClick's thread is not assumed
                // here; a missing application instance throws.
                if (address == null || StringsKt.isBlank(address)) {
                    MyTVApplication app = MyTVApplication.instance;
                    if (app != null) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, "未获取到电视的局域网地址，请先连接 Wi-Fi 或网线", Toast.LENGTH_SHORT).show());
                        activity.resetIdleTimer();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                // When remote_settings is off, remoteConfigUrl stays null and the user sees the
                // start-failure toast below.
                boolean remoteSettingsEnabled = ClientBrandManager.checkFeatureEnabled(activity, "remote_settings", activity.isTvMode());
                String remoteConfigUrl = null;
                if (remoteSettingsEnabled) {
                    // The server is created once and cached on the activity, so later clicks reuse
                    // it.
                    RemoteConfigServer server = activity.remoteServer;
                    if (server == null) {
                        server = new RemoteConfigServer(activity, activity.getServerListener());
                        activity.remoteServer = server;
                    }
                    String token;
                    // Reset, new token and start happen together while holding the server's
                    // monitor, so other code that locks the server never sees a half-set token.
                    synchronized (server) {
                        server.reset();
                        // 24 random bytes encode to exactly 32 URL-safe characters (24*4/3), with
                        // no padding or line breaks, so the token fits a query parameter.
                        byte[] bytes = new byte[24];
                        new SecureRandom().nextBytes(bytes);
                        // URL_SAFE | NO_WRAP | NO_PADDING
                        token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        server.token = token;
                        // The token expires after 600000 ms (10 minutes) on the elapsedRealtime
                        // clock, and expiryTask is scheduled with the same delay.
                        server.tokenExpiry = SystemClock.elapsedRealtime() + 600000L;
                        try {
                            server.start();
                            server.handler.postDelayed(server.expiryTask, 600000L);
                            server.updateStatus();
                            server.notifyListeners();
                        } catch (Exception e) {
                            // If start fails, the token and its expiry are cleared on the server,
                            // and the local token is nulled so no URL is built.
                            server.token = null;
                            server.tokenExpiry = 0L;
                            Log.e("SimpleServer", "Unable to start remote configuration", e);
                            token = null;
                        }
                    }
                    if (token != null) {
                        // The URL combines the chosen address, fixed port 34567 and the encoded
                        // token as the t parameter.
                        remoteConfigUrl = "http://" + address + ":34567/?t=" + Uri.encode(token);
                    }
                }
                String url = remoteConfigUrl;
                if (remoteConfigUrl == null) {
                    MyTVApplication app = MyTVApplication.instance;
                    if (app != null) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, "远程配置服务启动失败，请稍后重试", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                // ModalFragment receives the URL and a remote_config flag through its arguments.
                ModalFragment modalFragment = new ModalFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("remote_config", true);
                modalFragment.setArguments(bundle);
                modalFragment.show(fragment.getChildFragmentManager(), "ModalFragment");
                activity.resetIdleTimer();
                return;
            }
            case 2: {
                SecondaryFragment secondaryFragment = fragment;
                MainActivity mainActivity = activity;
                // When source_picker is off, the click does nothing.
                if (ClientBrandManager.checkFeatureEnabled(secondaryFragment.requireContext(), "source_picker", mainActivity.isTvMode())) {
                    // An uninitialised viewModel throws instead of opening the picker.
                    if (secondaryFragment.viewModel != null) {
                        new SourcesFragment().show(secondaryFragment.getChildFragmentManager(), "SourcesFragment");
                        mainActivity.resetIdleTimer();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                return;
            }
            default: {
                SecondaryFragment secondaryFragment = fragment;
                MainActivity mainActivity = activity;
                if (ClientBrandManager.checkFeatureEnabled(secondaryFragment.requireContext(), "support", mainActivity.isTvMode())) {
                    // The support dialog uses the activity's fragment manager rather than the
                    // child one, under the tag "ServiceDialogFragment".
                    FragmentManager supportFragmentManager = secondaryFragment.requireActivity().getSupportFragmentManager();
                    new WechatQrDialogFragment().show(supportFragmentManager, "ServiceDialogFragment");
                    return;
                }
                return;
            }
        }
    }
}
