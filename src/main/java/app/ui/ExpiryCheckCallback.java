/*
 * Keeps an expiry reminder dialog in step with the current authorization state, or hands a chosen
 * position to a source screen, depending on the variant given at construction. In variant 0 the
 * stage is recomputed from AuthManager's globals, the current clock and the "expiry_ads" config,
 * and the dialog is dismissed when that stage no longer matches the one it was opened with. In any
 * other variant the integer in the first slot of the incoming pair is passed to a runnable posted
 * on the screen's handler. Both paths return Unit, so callers treat the result only as completion.
 */
package app.ui;

import android.os.BaseBundle;

import org.json.JSONObject;

import ads.ExpiryAdManager;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiryCheckCallback implements Function1<Object, Object> {
    /**
     * Chooses the branch in invoke, and with it the type that target and the invoke argument must
     * have: a mismatch fails with ClassCastException.
     */
    public final int variant;
    public final Object target;

    public ExpiryCheckCallback(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // Variant 0 expects an ExpiryReminderDialogFragment target. Other variants expect a
                // SourceScreen and a pair whose first element is a Number.
                ExpiryReminderDialogFragment fragment = (ExpiryReminderDialogFragment) this.target;
                AuthStatus status = (AuthStatus) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The flag is true only when the counter is above zero, so 0 and negative values
                // both count as not checked yet.
                boolean hasCheckedBefore = AuthManager.hasCheckedThisRun > 0L;
                String statusNow = AuthManager.currentStatus.name();
                String expireTime = AuthManager.expireTime;
                long currentTimeMillis = System.currentTimeMillis();
                // A missing "expiry_ads" object becomes an empty one, so optInt falls back to 7
                // days before expiry.
                JSONObject expiryCfg = ClientBrandManager.config.optJSONObject("expiry_ads");
                if (expiryCfg == null) {
                    expiryCfg = new JSONObject();
                }
                String stageNow = ExpiryAdManager.expiryStage(statusNow, expireTime, currentTimeMillis,
                        expiryCfg.optInt("days_before", 7), hasCheckedBefore);
                BaseBundle args = fragment.getArguments();
                // Calls dismiss when the recomputed stage differs from the "stage" argument. Missing
                // arguments count as a null stage.
                if (!Intrinsics.areEqual(stageNow, args != null ? args.getString("stage") : null)) {
                    fragment.dismiss();
                }
                return Unit.INSTANCE;
            default:
                Pair<?, ?> pair = (Pair<?, ?>) obj;
                SourceScreen screen = (SourceScreen) this.target;
                // Numbers that are not ints are narrowed by intValue, so a Long 5 or a Double 5.9
                // both give 5.
                int number = ((Number) pair.getFirst()).intValue();
                // Posting defers the scroll and focus work to the handler's looper rather than
                // running it inside this callback.
                screen.handler.post(new SourceScrollFocusRunnable(screen, number, 3));
                return Unit.INSTANCE;
        }
    }
}
