/*
 * Closing handler for SubscriptionDialog buttons. Unlike ButtonClickListener, it disables nothing
 * and posts no follow-up work to the activity.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Every mode does the same thing: it dismisses the owning dialog.
 */
public final class SimpleClickListener implements View.OnClickListener {
    public final int mode;
    public final SubscriptionDialog owner;

    public SimpleClickListener(SubscriptionDialog subscriptionDialog, int mode) {
        this.mode = mode;
        this.owner = subscriptionDialog;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 0 goes to the default branch, so no value can skip the dismiss.
        switch (this.mode) {
            case 0: {
                DialogFragment owner = this.owner;
                owner.dismiss();
                return;
            }
            default: {
                DialogFragment owner = this.owner;
                owner.dismiss();
                return;
            }
        }
    }
}
