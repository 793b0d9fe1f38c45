/*
 * Saves the "show all channels" switch state to shared preferences, then signals the channel
 * category list to refresh and resets the idle timer.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.almevia.mytv0.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import app.model.ChannelCategoryList;
import app.prefs.AppPrefs;

public final class ShowAllChannelsListener implements CompoundButton.OnCheckedChangeListener {
    public final SecondaryFragment fragment;
    public final MainActivity activity;

    public ShowAllChannelsListener(MainActivity activity, SecondaryFragment fragment) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SecondaryFragment fragment = this.fragment;
        MainActivity activity = this.activity;
        SharedPreferences sp = AppPrefs.sp;
        if (sp == null) {
            // AppPrefs.sp must be initialised before the switch is used; otherwise this throws.
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            throw null;
        }
        sp.edit().putBoolean("show_all_channels", isChecked).apply();
        if (fragment.viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        ChannelCategoryList channelCategoryList = fragment.viewModel.groupModel;
        // The current revision is published first and then incremented, so the next toggle emits a
        // different value. For example, with revision 4 observers get 4 and the counter becomes 5.
        Integer revision = channelCategoryList.revision;
        channelCategoryList.changeEvent.setValue(revision);
        channelCategoryList.revision++;
        activity.resetIdleTimer();
    }
}
