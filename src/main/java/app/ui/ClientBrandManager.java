/*
 * Holds the client's branding and feature settings as process-wide static state and pushes them
 * into views. applyConfig checks and decodes the optional Base64 logo in a config object, swaps in
 * the logo and the config, then posts a MainThreadUpdate to the main looper. applyBrand walks a
 * view tree and sets the logo and brand texts by tag and id. applyFeatureState and
 * checkFeatureEnabled read per-platform switches from the "tv" or "mobile" section. fetchConfig
 * throttles and launches a ClientConfigSync coroutine on the IO scope, and that coroutine loads
 * the cache and the server config and hands each result to applyConfig.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.ExpiryAdManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class ClientBrandManager {
    /**
     * Decoded logo from the last applied config, or null when that config had no cached_logo;
     * volatile because applyConfig runs on the sync coroutine while views read it on the main
     * thread.
     */
    public static volatile Bitmap logo;
    /**
     * The most recently launched sync; fetchConfig checks it so that only one sync is active at a
     * time.
     */
    public static Job fetchJob;
    /**
     * elapsedRealtime of the last sync launch; it stays zero until the first launch, which lets
     * the first call through.
     */
    public static long lastFetchTime;
    /**
     * Replaced as a whole by applyConfig; it starts empty, and ClientConfigSync takes an empty
     * config as the signal to load its disk cache first.
     */
    public static volatile JSONObject config = new JSONObject();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Function0 callbacks run by notifyListeners; a copy-on-write set lets a listener add or
     * remove listeners while the loop runs.
     */
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each logo ImageView to the drawable it had before branding, so applyLogo can put it
     * back; weak keys let discarded views be collected.
     */
    public static final WeakHashMap brandViews = new WeakHashMap<>();
    /**
     * The views bound by applyFeatureState, with their key and platform: each new config is
     * applied to them again (weak keys, as above).
     */
    public static final WeakHashMap<View, Object[]> featureViews = new WeakHashMap<>();
    /**
     * IO-dispatched scope for sync jobs; the SupervisorJob keeps one failed job from cancelling
     * the scope for later syncs.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    /**
     * Installs a config only after its logo checks pass: if any check throws, logo and config keep
     * their old values. An empty or absent cached_logo gives an empty string here, which clears
     * the logo.
     */
    public static final void applyConfig(JSONObject json) {
        Bitmap decodedLogo;
        String cachedLogo = json.optString("cached_logo");
        Intrinsics.checkNotNull(cachedLogo);
        if (cachedLogo.length() != 0) {
            byte[] decodedBytes = Base64.decode(cachedLogo, Base64.NO_WRAP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the size without allocating pixels, so oversized images
            // are rejected cheaply.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
            int width = options.outWidth;
            // The width must be 1 to 1024: 1024 passes, while 1025 fails, and so does an
            // unreadable header, which leaves outWidth at -1.
            if (1 > width || width >= 1025) {
                throw new IllegalStateException("Check failed.");
            }
            int height = options.outHeight;
            if (1 > height || height >= 1025) {
                throw new IllegalStateException("Check failed.");
            }
            // The full decode runs only after both sides pass, so at most a 1024 by 1024 bitmap is
            // allocated.
            decodedLogo = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            if (decodedLogo == null) {
                throw new IllegalStateException("Required value was null.");
            }
        } else {
            decodedLogo = null;
        }
        logo = decodedLogo;
        config = json;
        mainHandler.post(new MainThreadUpdate(3));
    }

    /**
     * Runs on the main thread after each applied config (MainThreadUpdate kind 3): the views bound by
     * applyFeatureState get the new states, then every listener runs.
     */
    public static void notifyListeners() {
        // applyFeatureState writes into featureViews on each call, so the loop walks a snapshot
        // list of the entries rather than the live map.
        for (Map.Entry<View, Object[]> entry : new ArrayList<>(featureViews.entrySet())) {
            applyFeatureState(entry.getKey(), (String) entry.getValue()[0], (Boolean) entry.getValue()[1]);
        }
        for (Object listener : listeners) {
            ((Function0<?>) listener).invoke();
        }
    }

    /**
     * Builds a new ad settings object from the current config and never changes config itself.
     * With withReminder, an enabled expiry "before" entry with non-blank text forces ads on with
     * that text.
     */
    public static JSONObject buildAdConfig(boolean withReminder) {
        try {
            JSONObject json = config;
            // Defaults when a key is absent: position "bottom", font size 28, color "#FFFFFF",
            // interval 300 seconds; an absent ad_positions array leaves the key out.
            JSONObject jSONObjectPut = new JSONObject().put("ad_enabled", json.optBoolean("ad_enabled")).put("ad_text", json.optString("ad_text")).put("ad_position", json.optString("ad_position", "bottom")).put("ad_positions", json.optJSONArray("ad_positions")).put("ad_font_size", json.optInt("ad_font_size", 28)).put("ad_color", json.optString("ad_color", "#FFFFFF")).put("ad_interval_seconds", json.optLong("ad_interval_seconds", 300L));
            if (withReminder) {
                JSONObject jSONObjectOptJSONObject = config.optJSONObject("expiry_ads");
                if (jSONObjectOptJSONObject == null) {
                    jSONObjectOptJSONObject = new JSONObject();
                }
                // The auth status counts as fresh for 15 minutes after the last check
                boolean z = AuthManager.hasCheckedThisRun > 0L && SystemClock.elapsedRealtime() - AuthManager.hasCheckedThisRun < 900000L;
                // days_before in expiry_ads defaults to 7; only the stage value "before" is acted
                // on below.
                String strK = ExpiryAdManager.expiryStage(AuthManager.currentStatus.name(), AuthManager.expireTime, System.currentTimeMillis(), jSONObjectOptJSONObject.optInt("days_before", 7), z);
                JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject("before");
                if (Intrinsics.areEqual(strK, "before") && jSONObjectOptJSONObject2 != null && jSONObjectOptJSONObject2.optBoolean("enabled")) {
                    String strOptString = jSONObjectOptJSONObject2.optString("text");
                    Intrinsics.checkNotNullExpressionValue(strOptString, "optString(...)");
                    if (!StringsKt.isBlank(strOptString)) {
                        jSONObjectPut.put("ad_enabled", true).put("ad_text", jSONObjectOptJSONObject2.optString("text"));
                        JSONArray jSONArrayOptJSONArray = jSONObjectPut.optJSONArray("ad_positions");
                        // An explicit empty position list becomes ["bottom"] so the reminder still
                        // shows; an absent list is left as it is.
                        if (jSONArrayOptJSONArray != null && jSONArrayOptJSONArray.length() == 0) {
                            jSONObjectPut.put("ad_positions", new JSONArray().put("bottom"));
                        }
                    }
                }
            }
            Intrinsics.checkNotNull(jSONObjectPut);
            return jSONObjectPut;
        } catch (Throwable thrown) {
            // Rethrows the checked JSONException from put without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only for the exact state "enabled"; any other state shows a short toast on the
     * given context and returns false.
     */
    public static boolean checkFeatureEnabled(Context context, String key, boolean isTV) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        if (getFeatureState(key, isTV).equals("enabled")) {
            return true;
        }
        Toast.makeText(context, "此功能已由管理员关闭", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Recursively brands a view and all its descendants. One view can match several branches: the
     * logo tag, a title tag, and a fixed set of ids.
     */
    public static void applyBrand(View root) {
        Intrinsics.checkNotNullParameter(root, "root");
        Object tag = root.getTag();
        String tagText;
        if (tag instanceof String) {
            tagText = (String) tag;
        } else {
            tagText = null;
        }
        if (root instanceof ImageView && Intrinsics.areEqual(tagText, "client-brand-logo")) {
            applyLogo((ImageView) root);
        }
        boolean isTextView = root instanceof TextView;
        int i = 0;
        // Tagged titles get the brand name followed by the text after the first ':'
        if (isTextView && tagText != null && StringsKt.startsWith(tagText, "client-brand-title:", false)) {
            TextView view = (TextView) root;
            String brandName = getBrandName();
            // Example: the tag "client-brand-title: Live" and the name "X" give "X Live". The
            // prefix always holds a ':', so the index is found here.
            int separatorIndex = tagText.indexOf(':');
            if (separatorIndex != -1) {
                tagText = tagText.substring(separatorIndex + 1, tagText.length());
                Intrinsics.checkNotNullExpressionValue(tagText, "substring(...)");
            }
            view.setText(brandName.concat(tagText));
        }
        if (isTextView) {
            TextView view = (TextView) root;
            int id = view.getId();
            // Views with these ids show the brand name as their whole text
            if (id != 2131361896 && id != 2131362146 && id != 2131362169) {
                // A startup text from config, with a built-in default when the key is absent.
                if (id == 2131361897) {
                    String startupText = config.optString("startup_text", "超清视听 · 极速直连");
                    Intrinsics.checkNotNullExpressionValue(startupText, "optString(...)");
                    view.setText(startupText);
                } else if (id == 2131362351) {
                    // Keeps the text after the first " · " and puts the brand before it, so "Old ·
                    // Guide" becomes "Name · Guide". Text without the separator is kept whole,
                    // giving "Name · text".
                    view.setText(getBrandName() + " · " + StringsKt.substringAfter(view.getText().toString(), " · ", view.getText().toString()));
                }
            } else {
                view.setText(getBrandName());
            }
        }
        // The recursion depth equals the depth of the view tree.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (; i < childCount; i++) {
                View child = group.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                applyBrand(child);
            }
        }
    }

    /**
     * Registering the view first means every later config is reapplied to it. A second call for
     * the same view replaces its key and platform.
     */
    public static void applyFeatureState(View view, String key, boolean isTV) {
        featureViews.put(view, new Object[]{key, isTV});
        String state = getFeatureState(key, isTV);
        // "hidden" gives GONE and anything else gives VISIBLE. Only "enabled" enables the
        // view. A disabled view is dimmed to 45% alpha.
        view.setVisibility(state.equals("hidden") ? View.GONE : View.VISIBLE);
        view.setEnabled(state.equals("enabled"));
        view.setAlpha(view.isEnabled() ? 1.0F : 0.45F);
        if (!view.isEnabled()) {
            view.setContentDescription("此功能已由管理员关闭");
        }
    }

    public static void applyLogo(ImageView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        WeakHashMap views = brandViews;
        // Remember the original drawable so it can be restored without a brand logo
        if (!views.containsKey(view)) {
            views.put(view, view.getDrawable());
        }
        // The volatile field is read once, so the null check and the use see the same bitmap.
        Bitmap currentLogo = logo;
        if (currentLogo == null) {
            // With no logo, the original drawable is restored, which may itself be null.
            view.setImageDrawable((Drawable) views.get(view));
        } else {
            view.setImageBitmap(currentLogo);
        }
    }

    /**
     * A missing section or key gives "enabled". Example: with {"mobile":{"epg":"hidden"}}, ("epg",
     * false) gives "hidden" and ("epg", true) gives "enabled".
     */
    public static String getFeatureState(String key, boolean isTV) {
        Intrinsics.checkNotNullParameter(key, "key");
        JSONObject section = config.optJSONObject(isTV ? "tv" : "mobile");
        String state = section != null ? section.optString(key, "enabled") : null;
        return state == null ? "enabled" : state;
    }

    /**
     * The configured name, or a built-in default when config has no "name".
     */
    public static String getBrandName() {
        String name = config.optString("name", "电视");
        Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
        return name;
    }

    /**
     * Reads the stream to its end in 8 KiB chunks and throws IllegalStateException once the total
     * would pass limit; exactly limit bytes is allowed. The stream is not closed here. Example:
     * with limit 32768, a 40000-byte body fails on the read that takes the total past 32768.
     */
    public static byte[] readLimited(InputStream input, int limit) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int count = input.read(buffer);
                if (count < 0) {
                    byte[] bytes = output.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(bytes, "toByteArray(...)");
                    return bytes;
                }
                if (output.size() + count > limit) {
                    throw new IllegalStateException("Check failed.");
                }
                output.write(buffer, 0, count);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Callers may call this freely, and extra calls are dropped silently. lastFetchTime is set at
     * launch, not on success, so a failed sync also waits five minutes before the next one.
     */
    public static void fetchConfig(Context context) {
        Job job = fetchJob;
        // A new sync starts only when there is no job or it is no longer active.
        if (job == null || !job.isActive()) {
            long now = SystemClock.elapsedRealtime();
            long lastFetch = lastFetchTime;
            // At most one sync every five minutes
            if (now - lastFetch >= 300000L || lastFetch <= 0L) {
                lastFetchTime = SystemClock.elapsedRealtime();
                fetchJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClientConfigSync(context, null));
            }
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is thrown without being
     * declared; the return type only lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
