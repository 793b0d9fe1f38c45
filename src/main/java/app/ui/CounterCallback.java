/*
 * Callback for one finished sub-task in a readiness countdown. A false result clears ready, the
 * pending count drops by one, and then FlagCheckAction decides whether to signal readiness.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class CounterCallback implements Function1<Boolean, Unit> {
    public final FlagCheckAction flagCheck;
    public final Ref.BooleanRef ready;
    public final Ref.IntRef pendingCount;

    public CounterCallback(Ref.BooleanRef ready, Ref.IntRef pendingCount, FlagCheckAction flagCheck) {
        this.ready = ready;
        this.pendingCount = pendingCount;
        this.flagCheck = flagCheck;
    }

    @Override
    public final Unit invoke(Boolean result) {
        boolean succeeded = result.booleanValue();
        Ref.BooleanRef ready = this.ready;
        Ref.IntRef pendingCount = this.pendingCount;
        FlagCheckAction flagCheck = this.flagCheck;
        // Clearing ready lets FlagCheckAction fire onReady again once the count reaches zero.
        if (!succeeded) {
            ready.element = false;
        }
        int remaining = pendingCount.element - 1;
        // Clamped at zero, so surplus callbacks cannot drive the count negative.
        if (remaining < 0) {
            remaining = 0;
        }
        pendingCount.element = remaining;
        flagCheck.invoke();
        return Unit.INSTANCE;
    }
}
