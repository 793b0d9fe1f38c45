/*
 * Kotlin zero-argument callback for SettingsPanel. It hides the panel, then sets the activity's
 * requested orientation from the flag captured at construction, and returns Unit.
 */
package app.ui;

import android.content.pm.ActivityInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OrientationAction implements Function0 {
    public final SettingsPanel owner;
    public final boolean enabled;

    public OrientationAction(SettingsPanel owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        SettingsPanel panel = this.owner;
        Intrinsics.checkNotNullParameter(panel, "this$0");
        // Hiding comes first, so the panel is already dismissed when the orientation request is
        // made.
        panel.hidePanel();
        boolean portrait = this.enabled;
        // true requests portrait and false sensor landscape, always after the panel is hidden.
        panel.activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return Unit.INSTANCE;
    }
}
