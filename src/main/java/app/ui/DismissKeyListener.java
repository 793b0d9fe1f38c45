/*
 * Returns true for both the press and the release of BACK, so the dialog's own back handling never
 * gets the key; every other key returns false and is handled as usual.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Key listener of the login dialog's window: BACK, on release, closes the dialog. */
public final class DismissKeyListener implements DialogInterface.OnKeyListener {
    public final LoginDialogFragment fragment;
    public final int kind;

    public DismissKeyListener(LoginDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // isAdded skips a fragment already detached.
        if (event.getAction() == KeyEvent.ACTION_UP && fragment.isAdded()) {
            fragment.dismiss();
        }
        return true;
    }
}
