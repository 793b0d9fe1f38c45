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
    public final ChannelModel source;

    public ChannelClickListener(ChannelCategory group, PlayerController owner, int index, ChannelModel source) {
        this.group = group;
        this.owner = owner;
        this.index = index;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        // Order matters: the group is made current before it is marked playing, and the channel is
        // selected before group.markPlaying(). hide() runs last, after all state is set.
        ChannelCategory group = this.group;
        PlayerController owner = this.owner;
        int index = this.index;
        ChannelModel source = this.source;
        MainActivity activity = owner.activity;
        activity.getViewModel().groupModel.setPosition(group.id);
        activity.getViewModel().groupModel.setPositionPlaying();
        group.selectChannel(index);
        group.markPlaying();
        source.setSelected(false);
        owner.hide();
    }
}
