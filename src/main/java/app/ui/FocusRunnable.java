package app.ui;

import android.view.View;

/**
 * Posted focus task; index selects the action, not a row.
 */
public final class FocusRunnable implements Runnable {
    public final int index;
    public final ChannelScreen owner;

    public FocusRunnable(ChannelScreen owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                r1.y_2 adapter = this.owner;
                M2.g_2.e(adapter, "this$0");
                adapter.a.b();
                break;
            }
            // Selects and focuses row 0. If that row has no view holder yet, the call does
            // nothing.
            default: {
                ChannelScreen screen = this.owner;
                M2.g_2.e(screen, "this$0");
                r1.X_2 firstHolder = screen.recyclerView.E(0);
                if (firstHolder != null) {
                    View view = firstHolder.a;
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
                if (firstHolder != null) {
                    View view2 = firstHolder.a;
                    if (view2 != null) {
                        view2.requestFocus();
                    }
                }
                break;
            }
        }
    }
}
