package app.ui;

import android.graphics.Bitmap;

import app.databinding.RenewDialogBinding;
import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Puts a generated QR bitmap into the renew dialog and hides its loading indicator.
 */
public final class QrImageUpdater extends SuspendLambda implements Function2 {
    public final SubscriptionDialogFragment this$0;
    public final Bitmap $bitmap;

    public QrImageUpdater(SubscriptionDialogFragment subscriptionDialogFragment, Bitmap bitmap, Continuation continuation) {
        super(continuation);
        this.this$0 = subscriptionDialogFragment;
        this.$bitmap = bitmap;
    }

    @Override
    public final Continuation i(Continuation continuation, Object obj) {
        SubscriptionDialogFragment subscriptionDialogFragment = this.this$0;
        Bitmap bitmap = this.$bitmap;
        return new QrImageUpdater(subscriptionDialogFragment, bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        QrImageUpdater qrImageUpdater = (QrImageUpdater) i((Continuation) obj2, (CoroutineScope) obj);
        Unit unit = Unit.INSTANCE;
        qrImageUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        AppPrefs.throwOnFailure(obj);
        SubscriptionDialogFragment subscriptionDialogFragment = this.this$0;
        RenewDialogBinding renewDialogBinding = subscriptionDialogFragment.binding;
        // Does nothing once the binding is null. A null bitmap also leaves the loading indicator
        // visible.
        if (renewDialogBinding != null) {
            Bitmap bitmap = this.$bitmap;
            if (bitmap != null) {
                renewDialogBinding.qrImage.setImageBitmap(bitmap);
                RenewDialogBinding renewDialogBinding3 = subscriptionDialogFragment.binding;
                // Hides the loading indicator (GONE) only after a bitmap has been set.
                renewDialogBinding3.loading.setVisibility(8);
            }
        }
        return Unit.INSTANCE;
    }
}
