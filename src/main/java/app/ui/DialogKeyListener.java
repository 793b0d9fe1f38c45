package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of a dialog; kind picks the action. Kind 1 (SubscriptionDialog): the back key
 * closes the dialog.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final SubscriptionDialog owner;
    public final int kind;

    public DialogKeyListener(SubscriptionDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (kind == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                owner.dismiss();
            }
            return true;
        }
        return false;
    }
}
