package app.ui;

import app.databinding.RenewDialogBinding;

public final class StateContinuation extends F2.c_2 {
    public SubscriptionDialogFragment controller;
    public int resultState;
    public PaymentSnapshot payload;
    public RenewDialogBinding result;
    public Object data;

    public StateContinuation(D2.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object j(Object value) {
        this.data = value;
        // Marks the continuation as resumed before re-entering the suspended call.
        this.resultState |= Integer.MIN_VALUE;
        // Re-entry passes null for the first three arguments, so the call's state must already be
        // held in this object's fields.
        return SubscriptionDialogFragment.applyAuthResult(null, null, null, this);
    }
}
