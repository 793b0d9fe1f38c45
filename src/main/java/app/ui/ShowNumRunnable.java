/*
 * Opens the login dialog for a given number on the main activity when run. Variant 0 first checks
 * the activity and skips the call if it is finishing or destroyed. The other variants check only
 * that the number is not null and call at once.
 */
package app.ui;

import com.almevia.mytv0.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowNumRunnable implements Runnable {
    public final int variant;
    public final MainActivity activity;
    /**
     * Passed unchanged to showLoginDialog.
     */
    public final String num;

    public ShowNumRunnable(MainActivity activity, String num, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.num = num;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String num = this.num;
        switch (this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The runnable may run after a delay, so by then the activity can be closing and
                // no dialog is opened.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showLoginDialog(num);
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(num, "$num");
                // No lifecycle check here, so this path relies on the activity still being alive
                // when the runnable runs.
                activity.showLoginDialog(num);
                return;
            default:
                Intrinsics.checkNotNullParameter(num, "$num");
                activity.showLoginDialog(num);
                return;
        }
    }
}
