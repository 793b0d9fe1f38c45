package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.almevia.mytv0.R;

/**
 * View binding of the renew dialog (R.layout.renew_dialog). SubscriptionDialogFragment looks the
 * views up and hands them in (btnSecondary, which it only checks, is found here). The plan buttons' ids do not match their plans: they are paired by
 * position with the plan list (plan30, plan90, plan180, plan360, plan360b, planLifetime).
 */
public final class RenewDialogBinding implements ViewBinding {
    public final LinearLayout root;
    public final AppCompatButton planLifetime;
    public final AppCompatButton plan30;
    public final AppCompatButton plan180;
    public final AppCompatButton plan360;
    public final AppCompatButton plan360b;
    public final AppCompatButton plan90;
    /** The manual "check payment" button. */
    public final AppCompatButton btnSecondary;
    public final AppCompatButton btnGenerateQr;
    public final AppCompatButton btnClose;
    /** Creates the order; disabled while one is pending. */
    public final AppCompatButton btnOpenPayment;
    public final AppCompatImageView qrImage;
    public final AppCompatTextView accountInfo;
    public final AppCompatTextView renewHint;
    public final AppCompatTextView expireInfo;
    public final AppCompatTextView currentPlanInfo;
    /** The payment status line. */
    public final AppCompatTextView qrText;
    /** The placeholder over the QR panel, hidden once the QR shows. */
    public final AppCompatTextView qrStatus;
    public final AppCompatTextView selectedPlanHint;
    // The names the dialog's pieces give the same views.
    public final AppCompatTextView statusText;
    public final AppCompatTextView messageView;
    public final AppCompatTextView selectionText;
    public final AppCompatTextView expireText;
    public final AppCompatButton createOrderButton;
    public final AppCompatButton retryButton;
    public final AppCompatButton checkButton;

    public RenewDialogBinding(LinearLayout root, AppCompatButton planLifetime, AppCompatButton plan30,
            AppCompatButton plan180, AppCompatButton plan360, AppCompatButton plan360b, AppCompatButton plan90,
            AppCompatButton btnGenerateQr, AppCompatButton btnClose,
            AppCompatButton btnOpenPayment, AppCompatImageView qrImage, AppCompatTextView accountInfo,
            AppCompatTextView renewHint, AppCompatTextView expireInfo, AppCompatTextView currentPlanInfo,
            AppCompatTextView qrText, AppCompatTextView qrStatus, AppCompatTextView selectedPlanHint) {
        this.root = root;
        this.planLifetime = planLifetime;
        this.plan30 = plan30;
        this.plan180 = plan180;
        this.plan360 = plan360;
        this.plan360b = plan360b;
        this.plan90 = plan90;
        this.btnSecondary = root.findViewById(R.id.btnSecondary);
        this.btnGenerateQr = btnGenerateQr;
        this.btnClose = btnClose;
        this.btnOpenPayment = btnOpenPayment;
        this.qrImage = qrImage;
        this.accountInfo = accountInfo;
        this.renewHint = renewHint;
        this.expireInfo = expireInfo;
        this.currentPlanInfo = currentPlanInfo;
        this.qrText = qrText;
        this.qrStatus = qrStatus;
        this.selectedPlanHint = selectedPlanHint;
        this.statusText = qrText;
        this.messageView = qrText;
        this.selectionText = selectedPlanHint;
        this.expireText = expireInfo;
        this.createOrderButton = btnOpenPayment;
        this.retryButton = btnOpenPayment;
        this.checkButton = this.btnSecondary;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
