package app.ui;

import com.almevia.mytv0.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes (progress, message, flag) on to the startup fragment. The arguments must be Float, String
 * and Boolean, or the casts throw.
 */
public final class ProgressMessageHandler implements Function3<Float, String, Boolean, Unit> {
    public final MainActivity activity;

    public ProgressMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Float obj, String obj2, Boolean obj3) {
        float fFloatValue = (Float) obj;
        String str = (String) obj2;
        boolean zBooleanValue = ((Boolean) obj3).booleanValue();
        int i = MainActivity.defaultFlag;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(str, "msg");
        mainActivity.startupFragment.onProgress(fFloatValue, str, zBooleanValue);
        return Unit.INSTANCE;
    }
}
