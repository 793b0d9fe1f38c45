package app.ui;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class TaskContinuation extends ContinuationImpl {
    public final ConfigLoader owner;
    public Object value;
    public int labelBits;
    public Ref.BooleanRef sourceItem;
    public Ref.ObjectRef sourceList;
    public Iterator iterator;

    public TaskContinuation(ConfigLoader owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sign bit marks a resumption; the original argument is not kept here, so loadConfig is
        // re-entered with null.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.loadConfig((String) null, this);
    }
}
