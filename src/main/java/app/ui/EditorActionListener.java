/*
 * Handles keyboard actions in the login dialog's fields, with the constructor's mode picking the
 * behaviour. Mode 0, and any mode other than 0 or 1, treats Done as submit: it hides the keyboard
 * from the password or code field and clicks the submit button. Mode 1 moves focus forward on
 * Next. A matching action returns true; any other action id returns false and is left to the
 * platform.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.databinding.LoginDialogBinding;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final LoginDialogFragment fragment;

    public EditorActionListener(LoginDialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Mode 0 hides the keyboard from the password field. Every value other than 0 and 1 hides
        // it from the code field. Mode 1 only chooses which field gets focus next.
        switch (mode) {
            case 0: {
                LoginDialogFragment fragment = this.fragment;
                boolean handled = false;
                // Other actions return false so the platform handles them.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return handled;
                } else {
                    LoginDialogBinding binding = fragment.binding;
                    handled = true;
                    AppCompatEditText inputPassword = binding.inputPassword;
                    fragment.hideKeyboard(inputPassword);
                    LoginDialogBinding binding2 = fragment.binding;
                    // Submitting through performClick runs the button's own click listener, so
                    // keyboard and tap submission take one path.
                    binding2.btnSubmit.performClick();
                    return handled;
                }
            }
            case 1: {
                LoginDialogFragment fragment = this.fragment;
                boolean handled = false;
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    return handled;
                } else {
                    // Login mode 2 sends focus to the password field; every other login mode sends
                    // it to the code field.
                    if (fragment.loginMode == 2) {
                        LoginDialogBinding binding = fragment.binding;
                        binding.inputPassword.requestFocus();
                    } else {
                        LoginDialogBinding binding = fragment.binding;
                        binding.inputCode.requestFocus();
                    }

                    // Returning true keeps the platform from applying its own Next focus move on
                    // top of this one.
                    handled = true;
                    return handled;
                }
            }
            default: {
                LoginDialogFragment fragment = this.fragment;
                boolean handled = false;
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return handled;
                } else {
                    handled = true;
                    LoginDialogBinding binding = fragment.binding;
                    AppCompatEditText inputSmsCode = binding.inputCode;
                    fragment.hideKeyboard(inputSmsCode);
                    LoginDialogBinding binding2 = fragment.binding;
                    binding2.btnSubmit.performClick();
                    return handled;
                }
            }
        }
    }
}
