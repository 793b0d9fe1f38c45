package ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.almevia.mytv0.MainActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.AuthManager;
import app.ui.ClientBrandManager;
import app.ui.ExpiryReminderDialogFragment;
import kotlin.jvm.functions.Function0;

/**
 * Expiry reminder with ads. MainActivity fills the fields; TaskRunner kind 20 calls refresh() every
 * 5 s while onExpired says the screen is free. The client config's expiry_ads holds days_before and
 * one rule per stage ("before", "after": enabled, text, video_url). Each stage's reminder shows at
 * most once a day; the day it last showed is kept in prefs (the file "expiry-ad-frequency").
 */
public final class ExpiryAdManager {
    public static final String TAG = "ExpiryReminderDialogFragment";
    public MainActivity activity;
    public Function0<?> onExpired;
    public Handler handler;
    public SharedPreferences prefs;
    public Runnable checkRunnable;

    public ExpiryAdManager(int kind) {
    }

    public void refresh() {
        MainActivity activity = this.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved() || fm.findFragmentByTag(TAG) != null) {
            return;
        }
        JSONObject expiryAds = ClientBrandManager.config.optJSONObject("expiry_ads");
        if (expiryAds == null) {
            return;
        }
        // The same inputs as ClientBrandManager.buildAdConfig: the auth result counts for 15 minutes
        long lastCheck = AuthManager.hasCheckedThisRun;
        boolean fresh = lastCheck > 0L && SystemClock.elapsedRealtime() - lastCheck < 900000L;
        String stage = expiryStage(AuthManager.currentStatus.name(), AuthManager.expireTime,
                System.currentTimeMillis(), expiryAds.optInt("days_before", 7), fresh);
        JSONObject rule = expiryAds.optJSONObject(stage);
        if (rule == null || !rule.optBoolean("enabled")) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        if (today.equals(prefs.getString(stage, null))) {
            return;
        }
        prefs.edit().putString(stage, today).apply();
        Bundle args = new Bundle();
        args.putString("rule", rule.toString());
        args.putString("stage", stage);
        ExpiryReminderDialogFragment dialog = new ExpiryReminderDialogFragment();
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /**
     * The reminder stage: "after" once the account has expired, "before" within daysBefore days of
     * its expiry ("yyyy-MM-dd HH:mm:ss"), else "none". Without a checked auth result, or without an
     * expiry (长期有效), there is no stage.
     */
    public static String expiryStage(String statusName, String expireTime, long nowMs, int daysBefore, boolean checked) {
        if (!checked) {
            return "none";
        }
        if ("EXPIRED".equals(statusName)) {
            return "after";
        }
        if (!"VALID".equals(statusName) || expireTime == null || expireTime.trim().isEmpty()) {
            return "none";
        }
        Date expiry;
        try {
            expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(expireTime.trim());
        } catch (Exception e) {
            return "none";
        }
        long left = expiry.getTime() - nowMs;
        if (left <= 0L) {
            return "after";
        }
        return left <= daysBefore * 86400000L ? "before" : "none";
    }

    // TaskRunner (kind 20) asks onExpired under this name.
    public Object action() { return onExpired.invoke(); }
}
