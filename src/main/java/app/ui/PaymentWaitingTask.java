package app.ui;

import android.widget.TextView;

import binding.PaymentBinding;
import core.UnitValue;
import app.ui.TaskContinuation;
import functions.Fn2;
import lambdas.SuspendTask;
import scope.TaskScope;
import util.AppHelpers;

/**
 * Suspendable task that only shows the waiting-for-payment status on the host's view.
 */
public final class PaymentWaitingTask extends SuspendTask implements Fn2 {
    public final PaymentFragment host;

    public PaymentWaitingTask(PaymentFragment host, TaskContinuation continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        PaymentWaitingTask task = (PaymentWaitingTask) create((TaskContinuation) obj2, taskScope);
        UnitValue unit = UnitValue.INSTANCE;
        // Runs the new copy at once and returns unit whatever it produced.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final TaskContinuation create(TaskContinuation continuation, Object obj) {
        PaymentWaitingTask task = new PaymentWaitingTask(this.host, continuation);
        return task;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        TextView textView;
        AppHelpers.throwOnFailure(obj);
        PaymentBinding vm = this.host.binding;
        // The binding and the status view may each be null; the task then changes nothing.
        if (vm != null) {
            textView = vm.statusText;
            if (textView != null) {
                String str = "已连接微信到账通知，等待付款...";
                textView.setText(str);
            }
        }
        return UnitValue.INSTANCE;
    }

}
