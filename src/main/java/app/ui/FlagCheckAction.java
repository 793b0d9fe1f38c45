package app.ui;

import com.almevia.mytv0.MainActivity;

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

    public FlagCheckAction(Ref.BooleanRef booleanRef, Ref.BooleanRef booleanRef2, Ref.IntRef intRef, Function1<? super Boolean, Unit> booleanCallback, Ref.BooleanRef booleanRef3) {
        this.ready = booleanRef;
        this.loaded = booleanRef2;
        this.pendingCount = intRef;
        this.onReady = booleanCallback;
        this.status = booleanRef3;
    }

    /**
     * Fires onReady at most once, when loaded is set and pendingCount is 0. ready is set before
     * the callback, so a nested call cannot fire it again. The callback receives the current
     * status.
     */
    @Override
    public final Unit invoke() {
        int i = MainActivity.defaultFlag;
        Ref.BooleanRef booleanRef = this.ready;
        Ref.BooleanRef booleanRef2 = this.loaded;
        Ref.IntRef intRef = this.pendingCount;
        Ref.BooleanRef booleanRef3 = this.status;
        if (!booleanRef.element && booleanRef2.element && intRef.element == 0) {
            booleanRef.element = true;
            Function1<? super Boolean, Unit> booleanCallback = this.onReady;
            if (booleanCallback != null) {
                booleanCallback.invoke(Boolean.valueOf(booleanRef3.element));
            }
        }
        return Unit.INSTANCE;
    }
}
