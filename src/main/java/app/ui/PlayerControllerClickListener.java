/*
 * Dispatches clicks from the player control panel by the mode given at construction. The actions
 * are landscape orientation, previous channel, EPG on, EPG off, hiding the panel, casting and
 * toggling the EPG. Any other mode plays the next channel. The three EPG modes set or flip
 * panel.showEpg, then refresh the tabs and then the list, in that order.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.almevia.mytv0.MainActivity;

import app.model.ChannelModel;

public final class PlayerControllerClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayerController panel;

    public PlayerControllerClickListener(PlayerController panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Activity activity = panel.activity;
                // Rotation happens only when the orientation feature passes the activity check and
                // its state string is exactly "enabled"; otherwise the click does nothing.
                if (ClientBrandManager.checkFeatureEnabled(activity, "orientation", false) &&
                        ClientBrandManager.getFeatureState("orientation", false).equals("enabled")) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                return;
            }
            case 1:
                panel.activity.playPreviousChannel();
                return;
            case 2:
                panel.showEpg = true;
                panel.updateTabs();
                panel.updateEpgList();
                return;
            case 3:
                panel.showEpg = false;
                panel.updateTabs();
                panel.updateEpgList();
                return;
            case 4:
                panel.hide();
                return;
            case 5: {
                MainActivity activity = panel.activity;
                // Casting needs the cast feature. Without a current channel the URL becomes empty,
                // and a missing name falls back to a fixed channel label.
                if (ClientBrandManager.checkFeatureEnabled(activity, "cast", false)) {
                    ChannelModel currentTv = panel.currentTv;
                    String url = currentTv != null ? currentTv.getVideoUrl() : null;
                    if (url == null) url = "";
                    ChannelModel currentTv2 = panel.currentTv;
                    String title = currentTv2 != null ? currentTv2.tv.getName() : null;
                    if (title == null) title = "直播频道";
                    CastManager.showCastDialog(activity, url, title);
                }
                return;
            }
            case 6:
                panel.showEpg = !panel.showEpg;
                panel.updateTabs();
                panel.updateEpgList();
                return;
            // Every mode above 6, or below 0, plays the next channel.
            default:
                panel.activity.playNextChannel();
                return;
        }
    }
}
