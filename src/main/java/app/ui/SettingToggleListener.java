/*
 * Saves a settings switch to AppPrefs and tells the main activity that settings changed. The
 * variant chooses which boolean key is written, and the target must be a MainActivity for variants
 * 0 to 8 or a SecondaryFragment otherwise. Each branch for 0 to 8 first writes isChecked with
 * apply and then calls onSettingsChanged. The menu-layout switch also refreshes the menu view, and
 * the decoder switch sets a flag on the activity before the notice.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.almevia.mytv0.MainActivity;

import app.prefs.AppPrefs;
import com.almevia.mytv0.MainViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks both the preference key and the expected target type, so changing a number moves the
     * switch to another setting.
     */
    public final int variant;
    public final Object target;

    public SettingToggleListener(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.variant) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                // AppPrefs.sp must be initialised before any toggle fires. A null store ends
                // in an exception and nothing is written.
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                // The stored value is the new checked state itself, so toggling twice writes true
                // and then false.
                sp.edit().putBoolean("channel_num", isChecked).apply();
                // Called after the write is queued; apply makes the value visible to reads through
                // the same preferences at once, so the activity sees the new setting.
                activity.onSettingsChanged();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("time", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("boot_startup", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("repeat_info", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("config_auto_load", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("default_like", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("compact_menu", isChecked).apply();
                // Read from the activity at toggle time, so the fragment must already be set on
                // it.
                SecondaryFragment menuFragment = activity.secondaryFragment;
                View view = menuFragment.getView();
                // With no view yet the refresh is skipped; the setting is still stored and the
                // fragment has to read it when its view is made.
                if (view != null) {
                    // Posting runs the refresh on the view's thread after the current event, once
                    // the switch has finished its own update.
                    view.post(new MenuUpdateRunnable(menuFragment, 1));
                }
                activity.onSettingsChanged();
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("soft_decode", isChecked).apply();
                // The flag is set before onSettingsChanged so the activity can tell in that call
                // that the decoder choice changed.
                activity.decoderChanged = true;
                activity.onSettingsChanged();
                return;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.target;
                SharedPreferences sp = AppPrefs.sp;
                if (sp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sp.edit().putBoolean("channel_reversal", isChecked).apply();
                activity.onSettingsChanged();
                return;
            }
            default: {
                SecondaryFragment fragment = (SecondaryFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                MainViewModel mainViewModel = fragment.viewModel;
                // The view model must be set before this toggle fires. Otherwise an exception
                // follows. No menu builds a variant above 8, and the view model has nothing to
                // hand such a toggle to.
                if (mainViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // When the view model is present this branch stores nothing and does not notify
                // the activity.
                return;
            }
        }
    }
}
