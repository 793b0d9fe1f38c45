/*
 * Runs one of two deferred actions on the login dialog. Mode 0 posts an ActionRunnable for the
 * subtitle text when the fragment has a context and the subtitle is non-empty. Every other mode
 * moves focus to tabWechat.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import actions.ActionRunnable;
import app.databinding.LoginDialogBinding;

public final class ViewActionRunnable implements Runnable {
    public final int mode;
    public final LoginDialogFragment fragment;

    public ViewActionRunnable(LoginDialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                LoginDialogBinding binding = fragment.binding;
                AppCompatTextView textView = binding.textSubtitle;
                Context context = fragment.getContext();
                // A detached fragment has no context and an empty subtitle gives nothing to act
                // on, so both cases end without doing anything.
                if (context != null) {
                    String text = textView.getText().toString();
                    if (text.length() != 0) {
                        // Posted to the text view rather than run here, so it runs later on the
                        // main thread's message queue.
                        textView.post(new ActionRunnable(textView, text, context, 5));
                    }
                }
                return;
            }
            default: {
                LoginDialogBinding binding = fragment.binding;
                binding.tabWechat.requestFocus();
                return;
            }
        }
    }
}
