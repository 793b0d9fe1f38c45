/*
 * Packs several small activity operations into one Function0, so a single object can serve as a
 * callback, and picks the operation from the action number fixed at construction. Cases 0, 4 and 5
 * answer yes/no questions about the device or the screen state and return a Boolean. Every other
 * case acts on the activity and returns Unit. The checks read the activity's startup, player,
 * secondary-fragment and overlay state. The action cases drive branding, source loading,
 * startup-cover dismissal, login recovery, casting, menu toggling, orientation and pause/resume.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.ExoPlayer;

import com.almevia.mytv0.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Runs one of several activity actions picked by action. Cases that return Boolean are checks, the
 * rest return Unit, so callers rely on the case number matching the expected result type.
 */
public final class MainActivityAction implements Function0 {
    /**
     * Selects the branch in invoke; 0 to 11 have their own cases and any other value runs the
     * default branch.
     */
    public final int action;
    /**
     * Target of every case; the constructor stores it and invoke reads it on each call.
     */
    public final MainActivity activity;

    public MainActivityAction(int action, MainActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Starts false, so the check cases return false unless every condition they test holds.
        boolean result = false;
        switch (this.action) {
            case 0: {
                // TV detection: UI mode, leanback feature or a known TV keyword in the build properties
                Context context = this.activity;
                // The instanceof test makes a missing or unexpected service count as not in
                // television mode instead of throwing.
                UiModeManager manager = null;
                Object systemService = context.getSystemService(Context.UI_MODE_SERVICE);
                if (systemService instanceof UiModeManager) {
                    manager = (UiModeManager) systemService;
                }
                boolean televisionMode = manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
                boolean hasLeanback = context.getPackageManager().hasSystemFeature("android.software.leanback");
                // System properties may come back null, so the list is filtered before joining.
                Iterable properties = ArraysKt.asList(new String[]{Build.MANUFACTURER, Build.BRAND, Build.MODEL,
                        Build.DEVICE, Build.PRODUCT, MainActivity.getSystemProperty("ro.build.characteristics"),
                        MainActivity.getSystemProperty("ro.kernel.qemu.skin"),
                        MainActivity.getSystemProperty("ro.kernel.qemu.avd_name")});
                ArrayList list = new ArrayList<>();
                for (Object property : properties) {
                    if (property != null) {
                        list.add(property);
                    }
                }
                // Joins with single spaces and a limit of -1, so nothing is truncated; if only
                // MANUFACTURER "Acme" and MODEL "Box 2" were non-null, the text would be "Acme Box
                // 2".
                String joined = CollectionsKt.joinToString(list, " ", "", "", -1, "...", null);
                // Lowercased with Locale.ROOT so the result does not depend on the device
                // language; since the search below is case-sensitive, only lowercase keywords can
                // match.
                String deviceInfo = joined.toLowerCase(Locale.ROOT);
                List keywords = TvKeywords.keywords;
                boolean matched = false;
                // Stops at the first keyword found anywhere in the joined text, even one inside a
                // longer word.
                for (Object keyword : keywords) {
                    if (StringsKt.contains(deviceInfo, (CharSequence) keyword, false)) {
                        matched = true;
                        break;
                    }
                }
                // Any one of the three signals is enough to report a TV.
                return televisionMode || hasLeanback || matched;
            }
            case 1: {
                MainActivity activity = this.activity;
                View decorView = activity.getWindow().getDecorView();
                // Brands the whole window first, then each fragment's root view again; fragments
                // whose view has not been created are skipped.
                ClientBrandManager.applyBrand(decorView);
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    View view = fragment.getView();
                    if (view != null) {
                        ClientBrandManager.applyBrand(view);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity activity = this.activity;
                // Cases 2 and 3 differ only in the flag passed to startSourceLoad.
                activity.startSourceLoad(false);
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.startSourceLoad(true);
                return Unit.INSTANCE;
            }
            case 4: {
                MainActivity activity = this.activity;
                // True only outside startup mode, with the player ready or the auth status
                // EXPIRED, the secondary fragment not added or hidden, and no visible player
                // overlay.
                if (!activity.startupFragment.isStartupMode
                        && (activity.playerFragment.isReady() || AuthManager.currentStatus == AuthStatus.EXPIRED)) {
                    Fragment menu = activity.secondaryFragment;
                    if (!menu.isAdded() || menu.isHidden()) {
                        PlayerController popup = activity.playerOverlay;
                        if (popup == null || !popup.isVisible()) {
                            result = true;
                        }
                    }
                }
                return result;
            }
            case 5: {
                MainActivity activity = this.activity;
                // Stricter than case 4: an EXPIRED status does not stand in for a ready player.
                if (!activity.startupFragment.isStartupMode && activity.playerFragment.isReady()) {
                    List fragments = activity.getSupportFragmentManager().getFragments();
                    // Nothing is shown while a dialog fragment is up
                    for (Object item : fragments) {
                        Fragment fragment = (Fragment) item;
                        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).isVisible()) {
                            // result is still false here, so any visible dialog fragment makes the
                            // check fail.
                            return result;
                        }
                    }
                    Fragment menu = activity.secondaryFragment;
                    if (!menu.isAdded() || menu.isHidden()) {
                        PlayerController popup = activity.playerOverlay;
                        if (popup == null || !popup.isVisible()) {
                            PlayerController overlay = activity.playerOverlay;
                            View popupView;
                            // Also requires the EPG drawer to be missing or not VISIBLE, and the
                            // activity to be in TV mode or landscape; outside TV mode, portrait
                            // returns false.
                            if ((overlay == null || (popupView = overlay.epgDrawer) == null
                                    || popupView.getVisibility() != View.VISIBLE)
                                    && (activity.isTvMode()
                                    || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                                result = true;
                            }
                        }
                    }
                }
                return result;
            }
            case 6: {
                MainActivity activity = this.activity;
                // Cases 6, 7 and the default all hide the startup fragment and, outside TV mode,
                // reapply orientation from the current configuration before their own extra step.
                activity.hideFragment(activity.startupFragment);
                if (!activity.isTvMode()) {
                    Configuration configuration = activity.getResources().getConfiguration();
                    activity.applyOrientation(configuration);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity activity = this.activity;
                activity.hideFragment(activity.startupFragment);
                if (!activity.isTvMode()) {
                    Configuration configuration = activity.getResources().getConfiguration();
                    activity.applyOrientation(configuration);
                }
                SharedPreferences prefs = AppPrefs.sp;
                String userId = prefs.getString("auth_user_id", "");
                // The login dialog is restored when auth_user_id is empty or, with a user id
                // present, when config is empty; only both being non-empty skips it.
                if (userId != null && userId.length() != 0) {
                    SharedPreferences prefs1 = AppPrefs.sp;
                    String config = prefs1.getString("config", "");
                    if (config == null || config.length() == 0) {
                        Log.i("MainActivity",
                                "Foreground transition finished without login; restoring login dialog");
                        activity.showLoginDialog(null);
                    }
                } else {
                    Log.i("MainActivity", "Foreground transition finished without login; restoring login dialog");
                    activity.showLoginDialog(null);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                MainActivity activity = this.activity;
                activity.castCurrentChannel();
                return Unit.INSTANCE;
            }
            case 9: {
                MainActivity activity = this.activity;
                activity.toggleMenu();
                return Unit.INSTANCE;
            }
            case 10: {
                MainActivity activity = this.activity;
                // Toggles orientation only when the orientation feature is enabled for this mode:
                // a portrait or undefined orientation requests sensor landscape, while landscape
                // requests portrait.
                if (ClientBrandManager.checkFeatureEnabled(activity, "orientation", activity.isTvMode())) {
                    activity.setRequestedOrientation(
                            activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return Unit.INSTANCE;
            }
            case 11: {
                MainActivity activity = this.activity;
                ExoPlayer player = activity.playerFragment.player;
                String message;
                // Flips playWhenReady and shows a matching toast; with no player, the pause
                // message is shown and nothing else changes.
                if (player != null) {
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(true);
                        message = "\u25b6 \u7ee7\u7eed\u64ad\u653e";
                    } else {
                        player.setPlayWhenReady(false);
                        message = "\u23f8 \u5df2\u6682\u505c";
                    }
                } else {
                    message = "\u23f8 \u5df2\u6682\u505c";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = this.activity;
                activity.hideFragment(activity.startupFragment);
                if (!activity.isTvMode()) {
                    Configuration configuration = activity.getResources().getConfiguration();
                    activity.applyOrientation(configuration);
                }
                // Reports the startup_cover_dismissed event with the values 0 and 1 and a fixed
                // label.
                EventReporter.report(activity, "startup_cover_dismissed", 0L, 1L,
                        "\u542f\u52a8\u906e\u7f69\u5df2\u5173\u95ed");
                return Unit.INSTANCE;
            }
        }
    }
}
