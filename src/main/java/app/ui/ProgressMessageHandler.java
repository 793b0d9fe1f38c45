package app.ui;

import com.almevia.mytv0.MainActivity;

/**
 * Passes (progress, message, flag) on to the startup fragment. The arguments must be Float, String
 * and Boolean, or the casts throw.
 */
public final class ProgressMessageHandler implements L2.q_2 {
    public final MainActivity activity;

    public ProgressMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object f(Object obj, Object obj2, Object obj3) {
        float fFloatValue = (Float) obj;
        String str = (String) obj2;
        boolean zBooleanValue = ((Boolean) obj3).booleanValue();
        int i = MainActivity.defaultFlag;
        MainActivity mainActivity = this.activity;
        M2.g_2.e(mainActivity, "this$0");
        M2.g_2.e(str, "msg");
        mainActivity.startupFragment.onProgress(fFloatValue, str, zBooleanValue);
        return A2.i.a;
    }
}
