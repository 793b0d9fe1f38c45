package app.ui;

import android.view.View;

import com.almevia.mytv0.MainActivity;

import app.model.ChannelCategory;
import app.model.ChannelModel;

/**
 * Click handler for a channel row, bound to its group position and its index in the adapter.
 */
public final class ChannelItemClickListener implements View.OnClickListener {
    public final SettingsPanel owner;
    public final int position;
    public final ChannelCategory adapter;
    public final int index;
    public final ChannelModel controller;

    public ChannelItemClickListener(SettingsPanel owner, int position, ChannelCategory adapter, int index, ChannelModel controller) {
        this.owner = owner;
        this.position = position;
        this.adapter = adapter;
        this.index = index;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
      SettingsPanel owner = this.owner;
      ChannelCategory adapter = this.adapter;
      ChannelModel controller = this.controller;
      MainActivity activity = owner.activity;
      // The group is selected and refreshed before the channel index is applied and the adapter
      // notified.
      activity.getViewModel().getGroupModel().setSelected(this.position);
      activity.getViewModel().getGroupModel().refresh();
      adapter.selectIndex(this.index);
      adapter.notifyChanged();
      controller.updateState(false);
      // Overlays close only after selection and state update have run.
      owner.hideOverlays();
    }
}
