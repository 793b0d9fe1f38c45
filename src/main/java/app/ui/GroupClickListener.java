package app.ui;

import android.view.View;

/** Click on a row of the channel list: plays the channel at position through the menu. */
public final class GroupClickListener implements View.OnClickListener {
    public final int position;
    public final int kind;
    public final ChannelAdapter adapter;

    public GroupClickListener(int position, int kind, ChannelAdapter adapter) {
        this.position = position;
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ChannelMenuFragment callback = adapter.callback;
        if (callback != null) {
            callback.onItemClicked(adapter.getChannelSource(), position);
        }
    }
}
