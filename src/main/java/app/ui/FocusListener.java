package app.ui;

import android.view.View;

import app.databinding.LoginDialogBinding;

/**
 * Focus listeners of the login dialog, one kind each. Kinds 0 to 2 are the tabs: focusing the
 * password (0), WeChat (1) or SMS (2) tab selects its mode, as a click would. Kinds 3 to 5 are the
 * phone, code and password fields: the focused field becomes the keypad's active input. Kind 6
 * is the account dialog's (SubscriptionDialog) buttons: target is the button.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (kind == 6) {
            // The account dialog's buttons grow a little while focused.
            ((View) target).animate().scaleX(hasFocus ? 1.08f : 1f).scaleY(hasFocus ? 1.08f : 1f).setDuration(120).start();
            return;
        }
        if (!hasFocus || !(target instanceof LoginDialogFragment)) {
            return;
        }
        LoginDialogFragment fragment = (LoginDialogFragment) target;
        LoginDialogBinding binding = fragment.binding;
        if (binding == null) {
            return;
        }
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                int mode = kind == 0 ? 2 : kind - 1;
                // Re-applying the shown mode would restart the QR code, so only a change counts.
                if (fragment.loginMode != mode) {
                    LoginDialogFragment.applyMode(fragment, mode);
                }
                return;
            }
            case 3:
                fragment.activeInput = binding.inputPhone;
                return;
            case 4:
                fragment.activeInput = binding.inputCode;
                return;
            case 5:
                fragment.activeInput = binding.inputPassword;
                return;
            default:
                return;
        }
    }
}
