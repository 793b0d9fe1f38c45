package app.ui;

import com.almevia.mytv0.MainActivity;

public final class FlagCheckAction implements L2.a_2 {
    public final L2.l_2 onReady;
    public final M2.j_2 ready;
    public final M2.j_2 loaded;
    public final M2.j_2 status;
    public final M2.k_2 pendingCount;

    public FlagCheckAction(M2.j_2 booleanRef, M2.j_2 booleanRef2, M2.k_2 intRef, L2.l_2 booleanCallback, M2.j_2 booleanRef3) {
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
    public final Object d() {
        int i = MainActivity.defaultFlag;
        M2.j_2 booleanRef = this.ready;
        M2.j_2 booleanRef2 = this.loaded;
        M2.k_2 intRef = this.pendingCount;
        M2.j_2 booleanRef3 = this.status;
        if (!booleanRef.i && booleanRef2.i && intRef.i == 0) {
            booleanRef.i = true;
            L2.l_2 booleanCallback = this.onReady;
            if (booleanCallback != null) {
                booleanCallback.b(Boolean.valueOf(booleanRef3.i));
            }
        }
        return A2.i.a;
    }
}
