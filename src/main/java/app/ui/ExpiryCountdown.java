/*
 * Counts down on a one-second tick and updates the login dialog. Kind 0 shows the QR code's
 * remaining seconds in statusText; when it ends, it marks the code expired, turns the hint text to
 * a warning colour and calls the fragment's cancelPending. Any other kind shows the remaining
 * seconds on refreshButton and, when it ends, restores its retry text and enables it again. Every
 * view update goes through the fragment's binding and is skipped when the binding is null.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.databinding.LoginDialogBinding;

public final class ExpiryCountdown extends CountDownTimer {
    public final int kind;
    public final LoginDialogFragment owner;

    // Kind 0 counts down the QR code's validity (five minutes), kind 1 the refresh button (one minute).
    // (refreshButton is the send-code button.)
    public ExpiryCountdown(LoginDialogFragment owner, int kind) {
        // Only kind 1 gets 60 seconds; every other kind gets 300 seconds, while using the
        // refresh-button branches below.
        super(kind == 1 ? 60000L : 300000L, 1000L);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                LoginDialogFragment fragment = this.owner;
                LoginDialogBinding statusBinding = fragment.binding;
                if (statusBinding != null) {
                    TextView statusView = statusBinding.statusText;
                    if (statusView != null) {
                        statusView.setText("二维码已失效");
                    }
                }
                LoginDialogBinding hintBinding = fragment.binding;
                if (hintBinding != null) {
                    TextView hintView = hintBinding.hintText;
                    if (hintView != null) {
                        hintView.setText("二维码已过期，请点击刷新按钮");
                    }
                }
                LoginDialogBinding colorBinding = fragment.binding;
                if (colorBinding != null) {
                    TextView hintColorView = colorBinding.hintText;
                    if (hintColorView != null) {
                        hintColorView.setTextColor(-1096636);
                    }
                }
                // This runs after the expiry texts are set, as the last step when the QR code
                // expires.
                fragment.cancelPending();
                break;
            default:
                LoginDialogFragment refreshFragment = this.owner;
                LoginDialogBinding refreshBinding = refreshFragment.binding;
                if (refreshBinding != null) {
                    TextView refreshView = refreshBinding.refreshButton;
                    if (refreshView != null) {
                        refreshView.setText("重新获取");
                    }
                }
                LoginDialogBinding enableBinding = refreshFragment.binding;
                if (enableBinding != null) {
                    View refreshButton = enableBinding.refreshButton;
                    if (refreshButton != null) {
                        // Re-enabling the button here lets the user request a new code once the
                        // minute is up.
                        refreshButton.setEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (kind) {
            case 0:
                // Integer division truncates, so 299,600 ms left shows as "299s".
                long seconds = millisUntilFinished / 1000;
                LoginDialogBinding statusBinding = this.owner.binding;
                if (statusBinding != null) {
                    TextView statusView = statusBinding.statusText;
                    if (statusView != null) {
                        statusView.setText("有效时间: " + seconds + "s");
                    }
                }
                break;
            default:
                // Truncated the same way, so the button counts down "59s", "58s" and so on under
                // the one-minute timer.
                long remainingSeconds = millisUntilFinished / 1000;
                LoginDialogBinding refreshBinding = this.owner.binding;
                if (refreshBinding != null) {
                    TextView refreshView = refreshBinding.refreshButton;
                    if (refreshView != null) {
                        refreshView.setText("" + remainingSeconds + "s");
                    }
                }
                break;
        }
    }
}
