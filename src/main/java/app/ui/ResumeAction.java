package app.ui;

import com.almevia.mytv0.MainActivity;

import channels.SwitchMode;
import core.UnitValue;
import functions.Fn0;
import lang.BooleanBox;

/**
 * Clears the flag only while a line switch is active, then sets the finish flag and runs the
 * startup retry.
 */
public final class ResumeAction implements Fn0 {
    public final MainActivity activity;

    public final BooleanBox flagHolder;

    public final BooleanBox finishAction;

    public final StartupRetry tvState;

    public ResumeAction(MainActivity mainActivity, BooleanBox flagHolder, BooleanBox finishAction, StartupRetry tvState) {
        this.activity = mainActivity;
        this.flagHolder = flagHolder;
        this.finishAction = finishAction;
        this.tvState = tvState;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        BooleanBox suppressFlag = this.flagHolder;
        BooleanBox finishAction = this.finishAction;
        StartupRetry tvState = this.tvState;
        int defaultFlag = MainActivity.defaultFlag;
        // With mode NONE the flag keeps whatever value it had.
        if (activity.getViewModel().switchState.mode != SwitchMode.NONE) {
            suppressFlag.value = false;
        }
        finishAction.value = true;
        tvState.run();
        UnitValue unit = UnitValue.INSTANCE;
        return unit;
    }

}
