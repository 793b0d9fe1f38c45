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
        // checkAuth (a Kotlin suspend function with a state machine of its own) resumes this
        // continuation once it has finished: its result goes on to the completion as it is.
        this.labelBits |= Integer.MIN_VALUE;
        return result;
    }
}
