/*
 * Handles a click on one channel row by moving the view model's group selection to position and
 * the group's own selection to index, then selecting the channel and hiding the overlays. All five
 * values are fixed when the listener is built, so each click uses the values captured at that
 * time.
 */
package app.ui;

import android.view.View;

import com.almevia.mytv0.MainActivity;

import app.model.ChannelCategory;
import app.model.ChannelModel;

public final class ChannelItemClickListener implements View.OnClickListener {
    public final SettingsPanel owner;
    public final int position;
    public final ChannelCategory group;
    public final int index;
    public final ChannelModel channel;

    public ChannelItemClickListener(SettingsPanel owner, int position, ChannelCategory group, int index, ChannelModel channel) {
        this.owner = owner;
        this.position = position;
        this.group = group;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
      SettingsPanel owner = this.owner;
      ChannelCategory group = this.group;
      ChannelModel channel = this.channel;
      MainActivity activity = owner.activity;
      // The group is selected and refreshed before the channel index is applied and the group
      // notified.
      activity.getViewModel().groupModel.setPosition(this.position);
      activity.getViewModel().groupModel.setPositionPlaying();
      group.setPosition(this.index);
      group.updatePlaying();
      channel.select(false);
      owner.hideOverlays();
    }
}
