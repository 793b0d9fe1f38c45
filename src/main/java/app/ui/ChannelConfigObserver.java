package app.ui;

import android.content.SharedPreferences;
import android.util.Log;

import com.almevia.mytv0.MainActivity;

import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Two observers in one class, picked by mode: 0 reacts to a manifest change, any other value to a
 * token-window change. Both get a Long that goes into RefreshCallback.
 */
public final class ChannelConfigObserver implements Function1<Long, Unit> {
    public final int mode;

    public final Ref.BooleanRef flagHolder;

    public final Function0<Unit> jobHandle;

    public final MainActivity activity;

    public final CounterCallback switcher;

    public ChannelConfigObserver(Ref.BooleanRef flagHolder, Function0<Unit> jobHandle, MainActivity mainActivity, CounterCallback switcher, int mode) {
        this.mode = mode;
        this.flagHolder = flagHolder;
        this.jobHandle = jobHandle;
        this.activity = mainActivity;
        this.switcher = switcher;
    }

    @Override
    public final Unit invoke(Long version) {
        Unit unit = Unit.INSTANCE;
        CounterCallback switcher = this.switcher;
        MainActivity activity = this.activity;
        Function0<Unit> jobHandle = this.jobHandle;
        Ref.BooleanRef flagHolder = this.flagHolder;
        switch (this.mode) {
            case 0: {
                long newVersion = version;
                // A line switch of this refresh already loads the new line's list: no second load of
                // the old config, only its channel version is kept.
                if (flagHolder.element) {
                    AppPrefs.sp.edit().putLong("key_channel_version", newVersion).apply();
                    return unit;
                }
                // Set even when no config is stored, so a default-mode observer sharing this
                // holder stops refreshing.
                flagHolder.element = true;
                SharedPreferences sp = AppPrefs.sp;
                String config = sp.getString("config", "");
                // Without a saved config there is nothing to refresh, and no step is counted.
                // jobHandle counts one more pending step before the refresh starts.
                if (config != null && config.length() != 0) {
                    jobHandle.invoke();
                    Log.i("MainActivity", "Channel manifest changed; refreshing subscription once");
                    activity.getViewModel().refreshSubscription(new RefreshCallback(newVersion, switcher, 0), true);
                }
                return unit;
            }
            default: {
                long newVersion = version;
                SharedPreferences sp = AppPrefs.sp;
                String config = sp.getString("config", "");
                // Only refreshes when no forced refresh has run and a config exists.
                if (!flagHolder.element && config != null && config.length() != 0) {
                    long channelVersion = AppPrefs.sp.getLong("key_channel_version", 0L);
                    // Missing keys read as version 0 and epoch -1; RefreshPolicy decides from
                    // these and the new value.
                    if (RefreshPolicy.needsRefresh(channelVersion, newVersion, AppPrefs.sp.getLong("key_playlist_token_epoch", -1L))) {
                        jobHandle.invoke();
                        Log.i("MainActivity", "Protected stream token window changed; refreshing subscription once");
                        // Same refresh as the manifest path, but the callback gets 1 instead of 0.
                        activity.getViewModel().refreshSubscription(new RefreshCallback(newVersion, switcher, 1), true);
                    }
                }
                return unit;
            }
        }
    }

}
