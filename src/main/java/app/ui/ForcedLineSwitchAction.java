package app.ui;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.almevia.mytv0.MainActivity;

import core.UnitValue;
import functions.Fn3;
import jobs.JobHandle;
import lang.BooleanBox;
import unnamed.MainViewModel;

/**
 * Handles a server-pushed line switch; the arguments are the target URI, an optional notice and a
 * Long handed on to the switch callback.
 */
public final class ForcedLineSwitchAction implements Fn3 {
    public final BooleanBox suppressFlag;

    public final JobHandle jobHandle;

    public final MainActivity activity;

    public final ReloadListener switcher;

    public ForcedLineSwitchAction(BooleanBox suppressFlag, JobHandle jobHandle, MainActivity mainActivity, ReloadListener switcher) {
        this.suppressFlag = suppressFlag;
        this.jobHandle = jobHandle;
        this.activity = mainActivity;
        this.switcher = switcher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String targetUri = (String) obj;
        String message = (String) obj2;
        long longValue = (Long) obj3;
        int defaultFlag = MainActivity.defaultFlag;
        BooleanBox suppressFlag = this.suppressFlag;
        JobHandle jobHandle = this.jobHandle;
        MainActivity activity = this.activity;
        ReloadListener switcher = this.switcher;
        // The flag is raised and the job cancelled before the switch is started.
        suppressFlag.value = true;
        jobHandle.cancel();
        Log.i("MainActivity", "Executing backend forced line switch to: ".concat(targetUri));
        String text;
        // A null or empty notice falls back to the default text.
        if (message != null && message.length() != 0) {
            text = message;
        } else {
            text = "系统已自动切换至最新线路并刷新";
        }
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, text, 1).show();
        MainViewModel vm = activity.getViewModel();
        Uri parse = Uri.parse(targetUri);
        MainViewModel.switchToUri(vm, parse, null, new LineSwitchCallback(longValue, targetUri, switcher), 2);
        return UnitValue.INSTANCE;
    }

}
