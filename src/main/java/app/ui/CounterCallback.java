package app.ui;

import com.almevia.mytv0.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class CounterCallback implements Function1<Boolean, Unit> {
    public final FlagCheckAction flagCheck;
    public final Ref.BooleanRef ready;
    public final Ref.IntRef pendingCount;

    public CounterCallback(Ref.BooleanRef booleanRef, Ref.IntRef intRef, FlagCheckAction flagCheckAction) {
        this.ready = booleanRef;
        this.pendingCount = intRef;
        this.flagCheck = flagCheckAction;
    }

    /**
     * A false result clears ready, and a true result leaves it unchanged. pendingCount is
     * decremented and floored at 0, so extra calls never make it negative. flagCheck then
     * re-evaluates.
     */
    @Override
    public final Unit invoke(Boolean obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        int i = MainActivity.defaultFlag;
        Ref.BooleanRef booleanRef = this.ready;
        Ref.IntRef intRef = this.pendingCount;
        FlagCheckAction flagCheckAction = this.flagCheck;
        if (!zBooleanValue) {
            booleanRef.element = false;
        }
        int i2 = intRef.element - 1;
        if (i2 < 0) {
            i2 = 0;
        }
        intRef.element = i2;
        flagCheckAction.invoke();
        return Unit.INSTANCE;
    }
}
