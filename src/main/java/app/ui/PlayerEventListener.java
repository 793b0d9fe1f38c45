package app.ui;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import R.ActionRunnable;

/**
 * Only F (error) and c (state change) do any work. Every other player callback is left empty.
 */
public final class PlayerEventListener implements b0.K_2 {
    public final ExpiryDialogFragment2 owner;
    public final ActionRunnable retryRunnable;
    public final TextView statusText;

    public PlayerEventListener(ExpiryDialogFragment2 owner, ActionRunnable retryRunnable, TextView statusText) {
        this.owner = owner;
        this.retryRunnable = retryRunnable;
        this.statusText = statusText;
    }

    @Override
    public final void B(b0.B_2 mediaMetadata) {
    }

    @Override
    public final void C(b0.c_2 cVar) {
    }

    @Override
    public final void D(b0.I_2 iVar) {
    }

    @Override
    public final void E(boolean z) {
    }

    @Override
    public final void F(b0.G_2 error) {
        M2.g_2.e(error, "error");
        Handler handler = this.owner.handler;
        ActionRunnable retryRunnable = this.retryRunnable;
        // Removes any queued copy of the retry before running it now, so the same retry does not
        // fire again later from the handler.
        handler.removeCallbacks(retryRunnable);
        retryRunnable.run(); // Trigger immediate retry
    }

    @Override
    public final void G(b0.D_2 dVar) {
    }

    @Override
    public final void a(int i2) {
    }

    @Override
    public final void c(int state) {
        ExpiryDialogFragment2 dialog = this.owner;
        if (state == 3) { // Player.STATE_READY
            // Cancels the pending retry once playback is ready, so a working stream is not
            // restarted.
            dialog.handler.removeCallbacks(this.retryRunnable);
            this.statusText.setText("可随时关闭或在线续费");
        }
        if (state == 4) { // Player.STATE_ENDED
            // After the stream ends, owner's restartRunnable runs 500 ms later. A single state
            // value can match at most one of these two branches.
            dialog.handler.postDelayed(dialog.restartRunnable, 500L);
        }
    }

    @Override
    public final void d(b0.G_2 gVar) {
    }

    @Override
    public final void e(int i2) {
    }

    @Override
    public final void h(b0.X_2 xVar) {
    }

    @Override
    public final void i(b0.Z_2 zVar) {
    }

    @Override
    public final void j(boolean z) {
    }

    @Override
    public final void k(int i2, int i3) {
    }

    @Override
    public final void l(int i2) {
    }

    @Override
    public final void m(b0.J_2 jVar) {
    }

    @Override
    public final void n(boolean z) {
    }

    @Override
    public final void p() {
    }

    @Override
    public final void q(b0.H_2 hVar) {
    }

    @Override
    public final void r(boolean z) {
    }

    @Override
    public final void t(b0.y_2 mediaItem, int i2) {
    }

    @Override
    public final void u(List list) {
    }

    @Override
    public final void v(b0.c0_2 cVar) {
    }

    @Override
    public final void w(int i2, b0.L_2 oldPosition, b0.L_2 newPosition) {
    }

    @Override
    public final void x(int i2, boolean z) {
    }

    @Override
    public final void y(int i2, boolean z) {
    }

    @Override
    public final void z(float f3) {
    }
}
