package app.util;

import androidx.fragment.app.DialogFragment;

import app.ui.OverlayManager;

/**
 * Delayed runnables in one class; kind picks the action on target.
 */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final Object target;

    public TimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 16: {
                // The overlay manager's start: its marquee poll (TaskRunner 19) runs now and then
                // every 2 s while running.
                OverlayManager manager = (OverlayManager) target;
                manager.handler.removeCallbacks(manager.hideTask);
                manager.hideTask.run();
                return;
            }
            case 17:
                // The expiry reminder closes itself after its 60 s.
                ((DialogFragment) target).dismissAllowingStateLoss();
                return;
            case 22:
                // The flat channel list wraps from its last row to its first (KeyNavListener).
                new app.ui.ListFocusTask(0, 3, (app.ui.ListScreen) target).run();
                return;
            case 24: {
                // The renew-success dialog focuses its one button once it is laid out.
                app.databinding.RenewSuccessDialogBinding binding = ((app.ui.RenewSuccessDialogFragment) target).binding;
                if (binding != null) {
                    binding.button.requestFocus();
                }
                return;
            }
            default:
                return;
        }
    }
}
