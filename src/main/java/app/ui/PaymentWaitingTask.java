/*
 * Coroutine body that sets the renew dialog's status text to a waiting-for-payment message. It
 * does nothing when the host has no binding or the binding has no status view. invoke creates a
 * fresh instance, runs its body at once without suspending and always returns Unit.
 */
package app.ui;

import android.widget.TextView;

import app.databinding.RenewDialogBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PaymentWaitingTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SubscriptionDialogFragment host;

    public PaymentWaitingTask(SubscriptionDialogFragment host, Continuation continuation) {
        super(2, continuation);
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope taskScope = (CoroutineScope) obj;
        PaymentWaitingTask task = (PaymentWaitingTask) create(taskScope, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored. Only the host is carried into the new instance.
        PaymentWaitingTask task = new PaymentWaitingTask(this.host, continuation);
        return task;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        TextView textView;
        // This rethrows only if it was resumed with a failed Result.
        ResultKt.throwOnFailure(obj);
        RenewDialogBinding vm = this.host.getBinding();
        // With a null binding the update is skipped and no error is raised.
        if (vm != null) {
            textView = vm.statusText;
            if (textView != null) {
                String str = "已连接微信到账通知，等待付款...";
                textView.setText(str);
            }
        }
        return Unit.INSTANCE;
    }

}
