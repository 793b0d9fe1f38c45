/*
 * Coroutine body that shows a ready QR bitmap in the host fragment's renew dialog and hides its
 * status view. invoke creates a fresh instance with the same host and bitmap, runs it to
 * completion at once and always returns Unit.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.databinding.RenewDialogBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class QrImageUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SubscriptionDialogFragment host;
    public final Bitmap bitmap;

    public QrImageUpdater(SubscriptionDialogFragment host, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        SubscriptionDialogFragment host = this.host;
        Bitmap bitmap = this.bitmap;
        return new QrImageUpdater(host, bitmap, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        QrImageUpdater task = (QrImageUpdater) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        // Rethrows a failed resume result before any view is touched.
        ResultKt.throwOnFailure(input);
        SubscriptionDialogFragment host = this.host;
        RenewDialogBinding binding = host.getBinding();
        // A null binding leaves everything untouched; a null bitmap also leaves the status view as
        // it was.
        if (binding != null) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                binding.qrImage.setImageBitmap(bitmap);
                RenewDialogBinding currentBinding = host.getBinding();
                currentBinding.qrStatus.setVisibility(View.GONE);
            }
        }
        return Unit.INSTANCE;
    }
}
