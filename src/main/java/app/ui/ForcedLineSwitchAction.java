package app.ui;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.almevia.mytv0.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;
import com.almevia.mytv0.MainViewModel;

/**
 * Handles a server-pushed line switch; the arguments are the target URI, an optional notice and a
 * Long handed on to the switch callback.
 */
public final class ForcedLineSwitchAction implements Function3<String, String, Long, Unit> {
    public final Ref.BooleanRef suppressFlag;

    public final Function0<Unit> jobHandle;

    public final MainActivity activity;

    public final CounterCallback switcher;

    public ForcedLineSwitchAction(Ref.BooleanRef suppressFlag, Function0<Unit> jobHandle, MainActivity mainActivity, CounterCallback switcher) {
        this.suppressFlag = suppressFlag;
        this.jobHandle = jobHandle;
        this.activity = mainActivity;
        this.switcher = switcher;
    }

    @Override
    public final Unit invoke(String obj, String obj2, Long obj3) {
        String targetUri = (String) obj;
        String message = (String) obj2;
        long longValue = (Long) obj3;
        int defaultFlag = MainActivity.defaultFlag;
        Ref.BooleanRef suppressFlag = this.suppressFlag;
        Function0<Unit> jobHandle = this.jobHandle;
        MainActivity activity = this.activity;
        CounterCallback switcher = this.switcher;
        // The flag is raised and one more pending step counted before the switch is started.
        suppressFlag.element = true;
        jobHandle.invoke();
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
        vm.switchToUri(parse, null, new RenewConfirmCallback(longValue, targetUri, switcher));
        return Unit.INSTANCE;
    }

}
