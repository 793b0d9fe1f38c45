/*
 * Carries out a forced line switch for a target URI, an optional message and a version. It raises
 * the shared suppress flag, counts one more pending step through jobHandle, logs the target and
 * shows a long toast. It then asks the activity's view model to switch to the parsed URI. A
 * RenewConfirmCallback that holds the version, the raw URI string and the switcher is passed along
 * with the switch.
 */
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
    public final Unit invoke(String targetUri, String message, Long version) {
        // The version is unboxed here, so a null version throws NullPointerException before any
        // flag is changed.
        long forceVersion = version;
        Ref.BooleanRef suppressFlag = this.suppressFlag;
        Function0<Unit> jobHandle = this.jobHandle;
        MainActivity activity = this.activity;
        CounterCallback switcher = this.switcher;
        // The flag is raised and one more pending step counted before the switch is started.
        suppressFlag.element = true;
        jobHandle.invoke();
        Log.i("MainActivity", "Executing backend forced line switch to: ".concat(targetUri));
        String text;
        // A null or empty message falls back to the fixed default text, so the toast always has
        // text.
        if (message != null && message.length() != 0) {
            text = message;
        } else {
            text = "系统已自动切换至最新线路并刷新";
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        MainViewModel vm = activity.getViewModel();
        Uri target = Uri.parse(targetUri);
        vm.switchToUri(target, null, new RenewConfirmCallback(forceVersion, targetUri, switcher));
        return Unit.INSTANCE;
    }

}
