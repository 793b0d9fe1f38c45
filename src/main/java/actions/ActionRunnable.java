package actions;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.ui.ExpiryReminderDialogFragment;

/**
 * Posted runnables in one class; kind picks the action, a, b and c are its targets.
 */
public final class ActionRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public ActionRunnable(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // The expiry reminder's ad gave up (12 s without playing, or a player error): the
                // ad player goes, the video area is hidden and the hint is restored.
                ExpiryReminderDialogFragment fragment = (ExpiryReminderDialogFragment) a;
                PlayerView videoView = (PlayerView) b;
                ExoPlayer player = fragment.player;
                if (player != null) {
                    player.release();
                }
                fragment.player = null;
                videoView.setPlayer(null);
                videoView.setVisibility(View.GONE);
                ((TextView) c).setText("可随时关闭或在线续费");
                return;
            }
            case 5: {
                // Login dialog: once laid out, the brand or message text is shaded from the
                // dialog's info blue to WeChat green across its own width (c, the context, is not
                // needed for it).
                TextView view = (TextView) a;
                String text = (String) b;
                float width = view.getPaint().measureText(text);
                if (width > 0) {
                    view.getPaint().setShader(new LinearGradient(0f, 0f, width, 0f, 0xFF38BDF8, 0xFF07C160, Shader.TileMode.CLAMP));
                    view.invalidate();
                }
                return;
            }
            default:
                return;
        }
    }
}
