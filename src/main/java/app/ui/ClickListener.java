package app.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.almevia.mytv0.MainActivity;

/** Click actions in one class; kind picks the action, owner and extra are its targets. */
public final class ClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object extra;

    public ClickListener(Object owner, int kind, Object extra) {
        this.owner = owner;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // Cast dialog, "打开系统投屏": owner is the context, extra the dialog.
                Context context = (Context) owner;
                try {
                    context.startActivity(new Intent("android.settings.CAST_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Toast.makeText(context, "请在电视端打开投屏接收应用后重试", Toast.LENGTH_LONG).show();
                }
                ((Dialog) extra).dismiss();
                break;
            }
            case 2: {
                // TV channel row's ♡: owner is the channel, extra the row's holder.
                app.model.ChannelModel model = (app.model.ChannelModel) owner;
                model.liked = !model.liked;
                if (model.listener != null) {
                    model.listener.onChannelChanged(model, app.model.ChannelEventKind.LIKE);
                }
                ((FavoriteHandler) extra).onFavoriteChanged(model.liked);
                break;
            }
            case 10: {
                // Account info dialog: owner is the dialog, extra the account link it shows.
                Context context = ((androidx.fragment.app.DialogFragment) owner).requireContext();
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("账号链接", (String) extra));
                Toast.makeText(context, "账号链接已复制", Toast.LENGTH_SHORT).show();
                break;
            }
            case 3:
                // Login keypad: extra is the digit typed.
                ((LoginDialogFragment) owner).appendDigit((String) extra);
                break;
            case 1: {
                // Expiry reminder, "在线续费": owner is the dialog, extra the activity. Closed by
                // the user, so the main player waits under the renew dialog.
                ExpiryReminderDialogFragment dialog = (ExpiryReminderDialogFragment) owner;
                dialog.dismissedByUser = true;
                dialog.dismiss();
                ((MainActivity) extra).showRenewDialog();
                break;
            }
            default:
                break;
        }
    }
}
