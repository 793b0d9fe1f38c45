package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.databinding.LoginDialogBinding;

/**
 * Watches the phone (kind 0) and code (kind 1) fields: typing in either hides the last tip, which
 * showTip leaves on screen until then.
 */
public final class InputTextWatcher implements TextWatcher {
    public final LoginDialogFragment fragment;
    public final int kind;

    public InputTextWatcher(LoginDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        LoginDialogBinding binding = fragment.binding;
        if (binding != null) {
            binding.textTip.setVisibility(View.GONE);
        }
    }
}
