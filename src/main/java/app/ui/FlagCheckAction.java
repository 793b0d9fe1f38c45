/*
 * Fires onReady once per ready cycle. When ready is false, loaded is true and no tasks are
 * pending, it sets ready and passes the shared status flag to onReady. Its Ref fields are shared
 * with CounterCallback, which calls it after each sub-task.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class FlagCheckAction implements Function0<Unit> {
    public final Function1<? super Boolean, Unit> onReady;
    public final Ref.BooleanRef ready;
    public final Ref.BooleanRef loaded;
    public final Ref.BooleanRef status;
    public final Ref.IntRef pendingCount;

    public FlagCheckAction(Ref.BooleanRef ready, Ref.BooleanRef loaded, Ref.IntRef pendingCount, Function1<? super Boolean, Unit> onReady, Ref.BooleanRef status) {
        this.ready = ready;
        this.loaded = loaded;
        this.pendingCount = pendingCount;
        this.onReady = onReady;
        this.status = status;
    }

    @Override
    public final Unit invoke() {
        Ref.BooleanRef ready = this.ready;
        Ref.BooleanRef loaded = this.loaded;
        Ref.IntRef pendingCount = this.pendingCount;
        Ref.BooleanRef status = this.status;
        if (!ready.element && loaded.element && pendingCount.element == 0) {
            // ready is set before the callback runs, so a re-entrant call from onReady cannot fire
            // it twice.
            ready.element = true;
            Function1<? super Boolean, Unit> onReady = this.onReady;
            // onReady may be null, and then only the ready flag changes.
            if (onReady != null) {
                onReady.invoke(Boolean.valueOf(status.element));
            }
        }
        return Unit.INSTANCE;
    }
}
