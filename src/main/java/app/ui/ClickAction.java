package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Click listener of the phone controls, kind picks the action: 4 runs a quick-bar action
 * (owner the activity, extra a Function0), 8 hands the clicked overlay button to its action
 * (owner a Function1, extra the button), 9 toggles playback from the overlay's play/pause button
 * (owner the PlayerController, extra the button).
 */
public final class ClickAction implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object extra;

    public ClickAction(Object owner, int kind, Object extra) {
        this.owner = owner;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                ((Function0) extra).invoke();
                return;
            case 8:
                ((Function1) owner).invoke(extra);
                return;
            default: {
                PlayerController overlay = (PlayerController) owner;
                TextView button = (TextView) extra;
                ExoPlayer player = overlay.activity.playerFragment.player;
                if (player == null) {
                    return;
                }
                // ⏸ is shown while playing (a tap pauses), ▶ while paused (a tap resumes).
                boolean play = !player.getPlayWhenReady();
                player.setPlayWhenReady(play);
                button.setText(play ? "⏸" : "▶");
            }
        }
    }
}
