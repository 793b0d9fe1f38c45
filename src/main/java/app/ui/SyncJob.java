package app.ui;

import android.widget.Toast;

import com.almevia.mytv0.MainActivity;

import app.databinding.SecondaryBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The account sync of the secondary menu (MenuClickListener mode 0): downloads the saved
 * subscription again, which re-reads the account state, then gives the login button back and
 * shows the account info dialog.
 */
public final class SyncJob extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final SecondaryFragment fragment;
    public final MainActivity activity;

    public SyncJob(SecondaryFragment fragment, MainActivity activity, Continuation completion) {
        super(2, completion);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new SyncJob(fragment, activity, completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((SyncJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        activity.getViewModel().refreshSubscription(ok -> {
            SecondaryBinding binding = fragment.binding;
            if (binding != null) {
                binding.loginButton.setEnabled(true);
                binding.loginButton.setText("账号同步");
            }
            Toast.makeText(activity, ok ? "账号已同步" : "同步失败，请稍后重试", Toast.LENGTH_SHORT).show();
            // The account info dialog shows the state this sync found.
            if (!activity.getSupportFragmentManager().isStateSaved()) {
                new SubscriptionDialog().show(activity.getSupportFragmentManager(), "SubscriptionDialog");
            }
            return Unit.INSTANCE;
        }, true);
        return Unit.INSTANCE;
    }
}
