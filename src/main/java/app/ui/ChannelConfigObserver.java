package app.ui;

import android.content.SharedPreferences;
import android.util.Log;

import com.almevia.mytv0.MainActivity;

import core.UnitValue;
import functions.Fn1;
import jobs.JobHandle;
import lang.BooleanBox;
import util.AppHelpers;

/**
 * Two observers in one class, picked by mode: 0 reacts to a manifest change, any other value to a
 * token-window change. Both get a Long that goes into RefreshCallback.
 */
public final class ChannelConfigObserver implements Fn1 {
    public final int mode;

    public final BooleanBox flagHolder;

    public final JobHandle jobHandle;

    public final MainActivity activity;

    public final ReloadListener switcher;

    public ChannelConfigObserver(BooleanBox flagHolder, JobHandle jobHandle, MainActivity mainActivity, ReloadListener switcher, int mode) {
        this.mode = mode;
        this.flagHolder = flagHolder;
        this.jobHandle = jobHandle;
        this.activity = mainActivity;
        this.switcher = switcher;
    }

    @Override
    public final Object invoke(Object obj) {
        UnitValue unit = UnitValue.INSTANCE;
        ReloadListener switcher = this.switcher;
        MainActivity activity = this.activity;
        JobHandle jobHandle = this.jobHandle;
        BooleanBox flagHolder = this.flagHolder;
        switch (this.mode) {
            case 0: {
                long longValue = (Long) obj;
                int defaultFlag = MainActivity.defaultFlag;
                // Set even when no config is stored, so a default-mode observer sharing this
                // holder stops refreshing.
                flagHolder.value = true;
                SharedPreferences sp = AppHelpers.sp;
                String config = sp.getString("config", "");
                // Without a saved config there is nothing to refresh, and the job keeps running.
                if (config != null && config.length() != 0) {
                    jobHandle.cancel();
                    Log.i("MainActivity", "Channel manifest changed; refreshing subscription once");
                    activity.getViewModel().refreshSubscription(new RefreshCallback(longValue, switcher, 0), true);
                }
                return unit;
            }
            default: {
                long longValue = (Long) obj;
                int defaultFlag = MainActivity.defaultFlag;
                SharedPreferences sp = AppHelpers.sp;
                String config = sp.getString("config", "");
                // Only refreshes when no forced refresh has run and a config exists.
                if (!flagHolder.value && config != null && config.length() != 0) {
                    long channelVersion = AppHelpers.sp.getLong("key_channel_version", 0L);
                    // Missing keys read as version 0 and epoch -1; RefreshPolicy decides from
                    // these and the new value.
                    if (RefreshPolicy.needsRefresh(channelVersion, longValue, AppHelpers.sp.getLong("key_playlist_token_epoch", -1L))) {
                        jobHandle.cancel();
                        Log.i("MainActivity", "Protected stream token window changed; refreshing subscription once");
                        // Same refresh as the manifest path, but the callback gets 1 instead of 0.
                        activity.getViewModel().refreshSubscription(new RefreshCallback(longValue, switcher, 1), true);
                    }
                }
                return unit;
            }
        }
    }

}
