/*
 * Kotlin one-argument callback for SettingsPanel toggles. It writes the Boolean it receives to
 * shared preferences under a key chosen by type, applies that change to the running activity, and
 * then rebuilds the settings panel. Type 0 stores ENABLE_PIP. Type 1 stores time and refreshes the
 * activity's time display. Any other type stores soft_decode and rebuilds the player. Writes use
 * apply(), which updates memory at once and writes to disk in the background.
 */
package app.ui;

import android.content.SharedPreferences;

import com.almevia.mytv0.MainActivity;

import app.model.ChannelModel;
import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PreferenceSetter implements Function1 {
    /**
     * 0 and 1 select a branch; every other value falls to the soft_decode branch.
     */
    public final int type;
    public final SettingsPanel owner;

    public PreferenceSetter(SettingsPanel owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        int type = this.type;
        // value must be a Boolean. null throws NullPointerException on unboxing and other types
        // throw ClassCastException, before any preference is written.
        boolean enabled = (Boolean) value;
        switch (type) {
            case 0: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                SharedPreferences prefs = AppPrefs.sp;
                // AppPrefs.sp must be initialised before any toggle fires. If it is not, Kotlin's
                // uninitialized-property exception is thrown and nothing is written.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                prefs.edit().putBoolean("ENABLE_PIP", enabled).apply();
                // The panel is rebuilt after the write so its rows show the stored value.
                panel.buildSettings();
                break;
            }
            case 1: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                SharedPreferences prefs = AppPrefs.sp;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                prefs.edit().putBoolean("time", enabled).apply();
                // The time display is refreshed before the panel is rebuilt, once the new value is
                // stored.
                panel.activity.updateTimeDisplay();
                panel.buildSettings();
                break;
            }
            default: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                SharedPreferences prefs = AppPrefs.sp;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                prefs.edit().putBoolean("soft_decode", enabled).apply();
                MainActivity activity = panel.activity;
                // The player is built again (onSettingsChanged), and this case clears the current
                // channel's playing flag, if a channel is loaded.
                activity.decoderChanged = true;
                activity.onSettingsChanged();
                ChannelModel channel = activity.playerFragment.currentModel;
                if (channel != null) {
                    channel.setPlaying(false);
                }
                panel.buildSettings();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
