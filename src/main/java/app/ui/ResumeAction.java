package app.ui;

import com.almevia.mytv0.MainActivity;

import app.model.SwitchMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Callback that lowers the shared suppress flag only while the view model's switch state is in a
 * mode other than NONE. It then marks finishAction true and runs tvState. In mode NONE the
 * suppress flag keeps whatever value it had.
 */
public final class ResumeAction implements Function0<Unit> {
    public final MainActivity activity;

    public final Ref.BooleanRef flagHolder;

    public final Ref.BooleanRef finishAction;

    public final FlagCheckAction tvState;

    public ResumeAction(MainActivity mainActivity, Ref.BooleanRef flagHolder, Ref.BooleanRef finishAction, FlagCheckAction tvState) {
        this.activity = mainActivity;
        this.flagHolder = flagHolder;
        this.finishAction = finishAction;
        this.tvState = tvState;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        Ref.BooleanRef suppressFlag = this.flagHolder;
        Ref.BooleanRef finishAction = this.finishAction;
        FlagCheckAction tvState = this.tvState;
        if (activity.getViewModel().switchState.mode != SwitchMode.NONE) {
            suppressFlag.element = false;
        }
        // Both flags are set before tvState.invoke runs, so that call already sees the new values.
        finishAction.element = true;
        tvState.invoke();
        Unit unit = Unit.INSTANCE;
        return unit;
    }

}
