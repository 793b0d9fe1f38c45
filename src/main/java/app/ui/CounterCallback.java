package app.ui;

import com.almevia.mytv0.MainActivity;

public final class CounterCallback implements L2.l_2 {
    public final FlagCheckAction flagCheck;
    public final M2.j_2 ready;
    public final M2.k_2 pendingCount;

    public CounterCallback(M2.j_2 booleanRef, M2.k_2 intRef, FlagCheckAction flagCheckAction) {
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
    public final Object b(Object obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        int i = MainActivity.defaultFlag;
        M2.j_2 booleanRef = this.ready;
        M2.k_2 intRef = this.pendingCount;
        FlagCheckAction flagCheckAction = this.flagCheck;
        if (!zBooleanValue) {
            booleanRef.i = false;
        }
        int i2 = intRef.i - 1;
        if (i2 < 0) {
            i2 = 0;
        }
        intRef.i = i2;
        flagCheckAction.d();
        return A2.i.a;
    }
}
