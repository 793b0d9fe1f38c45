package app.ui;

import android.view.View;

import app.model.ChannelCategory;
import app.model.ChannelModel;

import com.almevia.mytv0.MainActivity;

/* 切到指定分类和频道的点击事件 */
public final class ChannelClickListener implements View.OnClickListener {

    public final ChannelCategory group;
    public final PlayerController owner;
    public final int index;
    public final ChannelModel channel;

    public ChannelClickListener(ChannelCategory group, PlayerController owner, int index, ChannelModel channel) {
        this.group = group;
        this.owner = owner;
        this.index = index;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        // Order matters: the group is made current before it is marked playing, and the channel is
        // selected before group.updatePlaying(). hide() runs last, after all state is set.
        ChannelCategory group = this.group;
        PlayerController owner = this.owner;
        int index = this.index;
        ChannelModel channel = this.channel;
        MainActivity activity = owner.activity;
        activity.getViewModel().groupModel.setPosition(group.id);
        activity.getViewModel().groupModel.setPositionPlaying();
        group.setPosition(index);
        group.updatePlaying();
        channel.select(false);
        owner.hide();
    }
}
