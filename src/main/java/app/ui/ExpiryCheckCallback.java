package app.ui;

import android.os.BaseBundle;

import org.json.JSONObject;

public final class ExpiryCheckCallback implements L2.l_2 {
    public final int variant;
    public final Object target;

    public ExpiryCheckCallback(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.variant) {
            case 0:
                // Variant 0 expects an ExpiryDialogFragment2 target. Other variants expect a
                // SourceScreen and a pair whose first element is a Number.
                ExpiryDialogFragment2 fragment = (ExpiryDialogFragment2) this.target;
                AuthStatus status = (AuthStatus) obj;
                M2.g_2.e(fragment, "this$0");
                // A lastCheckAt of zero means no check has run yet.
                boolean hasCheckedBefore = AuthManager.lastCheckAt > 0L;
                String statusNow = AuthManager.currentStatus.name();
                String expireTime = AuthManager.expireTime;
                long currentTimeMillis = System.currentTimeMillis();
                JSONObject expiryCfg = ClientBrandManager.config.optJSONObject("expiry_ads");
                if (expiryCfg == null) {
                    expiryCfg = new JSONObject();
                }
                String stageNow = android.support.v4.media.session.b_2.K(statusNow, expireTime, currentTimeMillis,
                        expiryCfg.optInt("days_before", 7), hasCheckedBefore);
                BaseBundle args = fragment.n;
                // Calls S when the recomputed stage differs from the "stage" argument. Missing
                // arguments count as a null stage.
                if (!M2.g_2.a(stageNow, args != null ? args.getString("stage") : null)) {
                    fragment.S();
                }
                return A2.i.a;
            default:
                A2.c_2 pair = (A2.c_2) obj;
                SourceScreen screen = (SourceScreen) this.target;
                // Only the first element of the pair is used.
                int number = ((Number) pair.i).intValue();
                screen.handler.post(new SourceScreenTask(screen, number, 3));
                return A2.i.a;
        }
    }
}
