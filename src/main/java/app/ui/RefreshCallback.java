/*
 * Handles the yes or no answer to a channel update and records the accepted version in AppPrefs
 * under "key_channel_version". Variant 0 stores the version whenever the answer is yes. Any other
 * variant stores it only if it is newer than the stored one. Either way the callback is told the
 * answer after the write has been queued.
 */
package app.ui;

import android.content.SharedPreferences;

import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshCallback implements Function1<Boolean, Unit> {
    public final int variant;
    /**
     * The version to record; it is compared as a plain long, with 0 read as the value when nothing
     * is stored yet.
     */
    public final long version;
    public final CounterCallback callback;

    public RefreshCallback(long version, CounterCallback callback, int variant) {
        this.variant = variant;
        this.version = version;
        this.callback = callback;
    }

    @Override
    public final Unit invoke(Boolean accepted) {
        long version = this.version;
        CounterCallback callback = this.callback;
        switch (this.variant) {
            case 0:
                // A no answer writes nothing and only passes false on.
                if (accepted) {
                    SharedPreferences sp = AppPrefs.sp;
                    if (sp == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    // apply queues the write and returns at once, so the callback may run before
                    // the value reaches disk, but later reads through the same preferences already
                    // see it.
                    sp.edit().putLong("key_channel_version", version).apply();
                }
                callback.invoke(accepted);
                return Unit.INSTANCE;
            default:
                if (accepted) {
                    SharedPreferences sp = AppPrefs.sp;
                    if (sp == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    // Only move the stored version forward
                    if (version > sp.getLong("key_channel_version", 0L)) {
                        SharedPreferences sp1 = AppPrefs.sp;
                        if (sp1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sp");
                            throw null;
                        }
                        sp1.edit().putLong("key_channel_version", version).apply();
                    }
                }
                callback.invoke(accepted);
                return Unit.INSTANCE;
        }
    }
}
