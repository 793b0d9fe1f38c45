package app.ui;

import android.view.View;

/**
 * Every mode does the same thing: it calls S() on the owning dialog.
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
        switch (this.mode) {
            case 0: {
                W.m_2 owner = this.owner;
                owner.S();
                return;
            }
            default: {
                W.m_2 owner = this.owner;
                owner.S();
                return;
            }
        }
    }
}
