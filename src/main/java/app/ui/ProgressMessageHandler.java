/*
 * Forwards startup progress, meaning a fraction, a message and an error flag, to the activity's
 * startupFragment.updateProgress.
 */
package app.ui;

import com.almevia.mytv0.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressMessageHandler implements Function3<Float, String, Boolean, Unit> {
    public final MainActivity activity;

    public ProgressMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Float progress, String statusMsg, Boolean error) {
        // Unboxing means a null progress or error flag throws NullPointerException, and the check
        // below rejects a null message.
        float value = progress;
        String message = statusMsg;
        boolean isError = error.booleanValue();
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(message, "msg");
        mainActivity.startupFragment.updateProgress(value, message, isError);
        return Unit.INSTANCE;
    }
}
