package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * A coroutine the login dialog launches: a suspend lambda (for launch) whose body is one suspend
 * function, run by {@link #run}. Subclasses hold the body's arguments.
 */
abstract class LoginDialogTask extends SuspendLambda implements Function2<Object, Object, Object> {
    private CoroutineScope scope;
    private int label;

    LoginDialogTask(Continuation completion) {
        super(2, completion);
    }

    /** A fresh task with the same arguments, completing into {@code completion}. */
    abstract LoginDialogTask copy(Continuation completion);

    /** The body; returns COROUTINE_SUSPENDED when it suspends. */
    abstract Object run(CoroutineScope scope, Continuation continuation);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        LoginDialogTask task = copy(completion);
        task.scope = (CoroutineScope) value;
        return task;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoginDialogTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                Object value = run(scope, this);
                if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return value;
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
