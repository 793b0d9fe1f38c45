package app.ui;

import android.graphics.Bitmap;

import app.databinding.RenewDialogBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Puts a generated QR bitmap into the renew dialog and hides its loading indicator.
 */
public final class QrImageUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SubscriptionDialogFragment this$0;
    public final Bitmap $bitmap;

    public QrImageUpdater(SubscriptionDialogFragment subscriptionDialogFragment, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.this$0 = subscriptionDialogFragment;
        this.$bitmap = bitmap;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SubscriptionDialogFragment subscriptionDialogFragment = this.this$0;
        Bitmap bitmap = this.$bitmap;
        return new QrImageUpdater(subscriptionDialogFragment, bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        QrImageUpdater qrImageUpdater = (QrImageUpdater) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        qrImageUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        SubscriptionDialogFragment subscriptionDialogFragment = this.this$0;
        RenewDialogBinding renewDialogBinding = subscriptionDialogFragment.getBinding();
        // Does nothing once the binding is null. A null bitmap also leaves the loading indicator
        // visible.
        if (renewDialogBinding != null) {
            Bitmap bitmap = this.$bitmap;
            if (bitmap != null) {
                renewDialogBinding.qrImage.setImageBitmap(bitmap);
                RenewDialogBinding renewDialogBinding3 = subscriptionDialogFragment.getBinding();
                // Hides the loading indicator (GONE) only after a bitmap has been set.
                renewDialogBinding3.loading.setVisibility(8);
            }
        }
        return Unit.INSTANCE;
    }
}
