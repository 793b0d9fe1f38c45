package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthContinuation extends ContinuationImpl {
    public final AuthManager owner;
    public Object result;
    public int labelBits;

    public AuthContinuation(AuthManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit flags that checkAuth is being resumed with result.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.checkAuth(this);
    }
}
