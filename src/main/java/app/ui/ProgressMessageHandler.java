package app.ui;

import com.almevia.mytv0.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Passes (progress, message, flag) on to the startup fragment. The arguments must be Float, String
 * and Boolean, or the casts throw.
 */
public final class ProgressMessageHandler implements Function3 {
    public final MainActivity activity;

    public ProgressMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        float fFloatValue = (Float) obj;
        String str = (String) obj2;
        boolean zBooleanValue = ((Boolean) obj3).booleanValue();
        MainActivity mainActivity = this.activity;
        M2.g_2.e(mainActivity, "this$0");
        M2.g_2.e(str, "msg");
        mainActivity.startupFragment.updateProgress(fFloatValue, str, zBooleanValue);
        return Unit.INSTANCE;
    }
}
