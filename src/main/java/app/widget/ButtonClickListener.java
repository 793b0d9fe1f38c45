package app.widget;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/** Close buttons in one class; kind tells which, target is what they close. */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5:
                // The cast dialog's "×".
                ((Dialog) target).dismiss();
                break;
            case 6:
                // The expiry reminder's "关闭返回" (its onDestroyView gives playback back).
                ((DialogFragment) target).dismiss();
                break;
            case 13:
                // The renew-success dialog's "确定".
            case 14:
                // The support QR dialog's close button.
                ((DialogFragment) target).dismiss();
                break;
            default:
                break;
        }
    }
}
