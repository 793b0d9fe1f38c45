package app.ui;

import android.content.DialogInterface;

/** Closing the cast dialog stops discovery and ends its session. */
public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        CastManager.stopDiscovery();
        CastManager.session = null;
    }
}
