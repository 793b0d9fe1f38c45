/*
 * Applies an accepted renewal or update offer by storing the forced version, the new config URI
 * and today's day number in AppPrefs. Nothing is written when the answer is no. The callback
 * always receives the answer, after the writes have been queued.
 */
package app.ui;

import android.content.SharedPreferences;

import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RenewConfirmCallback implements Function1<Boolean, Unit> {
    public final long forceVersion;
    /**
     * Stored under "config" only when the offer is accepted; it must not be null, or invoke throws
     * before any work.
     */
    public final String configUri;
    public final CounterCallback callback;

    public RenewConfirmCallback(long forceVersion, String configUri, CounterCallback callback) {
        this.forceVersion = forceVersion;
        this.configUri = configUri;
        this.callback = callback;
    }

    @Override
    public final Unit invoke(Boolean accepted) {
        String targetUri = this.configUri;
        Intrinsics.checkNotNullParameter(targetUri, "$targetUri");
        CounterCallback callback = this.callback;
        if (accepted) {
            SharedPreferences sp = AppPrefs.sp;
            if (sp == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            // The three writes are separate apply calls, so a crash between them can leave only
            // some of them stored.
            sp.edit().putLong("key_force_version", forceVersion).apply();
            SharedPreferences sp1 = AppPrefs.sp;
            if (sp1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            sp1.edit().putString("config", targetUri).apply();
            // Day number since the epoch
            long epochDay = RangesKt.coerceAtLeast(System.currentTimeMillis(), 0L) / 86400000L;
            SharedPreferences sp2 = AppPrefs.sp;
            if (sp2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            sp2.edit().putLong("key_playlist_token_epoch", epochDay).apply();
        }
        // Runs for both answers, so the caller learns about a no as well.
        callback.invoke(accepted);
        return Unit.INSTANCE;
    }
}
