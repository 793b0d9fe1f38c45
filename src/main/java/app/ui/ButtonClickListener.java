/*
 * Handles clicks on SubscriptionDialog buttons, choosing an action by the mode set at
 * construction. Mode 0 leads to the renew dialog, and every other value logs out and switches
 * account. Both paths disable the button, capture the hosting MainActivity, dismiss the dialog,
 * and then post a MainActivityTask to the activity's decor view, so the follow-up runs on a later
 * main-thread pass instead of inside the click.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.almevia.mytv0.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final Button button;
    public final SubscriptionDialog owner;

    public ButtonClickListener(Button button, SubscriptionDialog subscriptionDialog, int mode) {
        this.mode = mode;
        this.button = button;
        this.owner = subscriptionDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Disabled at once so that a repeat tap cannot start the same action twice.
                this.button.setEnabled(false);
                FragmentActivity activity = this.owner.getActivity();
                // If the host is not a MainActivity, this is null: the dialog is still dismissed,
                // but nothing is posted.
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                this.owner.dismiss();
                if (mainActivity != null) {
                    Window window = mainActivity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.post(new MainActivityTask(13, mainActivity));
                        }
                    }
                }
                return;
            }
            default: {
                this.button.setEnabled(false);
                Context context = this.owner.getContext();
                // The toast is skipped when the dialog has no context, but logout and dismiss
                // still run.
                if (context != null) {
                    Toast.makeText(context, "已退出当前账号，请选择新方式登录", Toast.LENGTH_SHORT).show();
                }
                AuthManager.logout("未登录或已注销");
                FragmentActivity activity = this.owner.getActivity();
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                this.owner.dismiss();
                if (mainActivity != null) {
                    Window window = mainActivity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            // Id 14 has no case of its own in MainActivityTask, so it reaches the
                            // default branch, which calls MainActivity.switchAccount.
                            decorView.post(new MainActivityTask(14, mainActivity));
                        }
                    }
                }
                return;
            }
        }
    }
}
