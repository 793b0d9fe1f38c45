/*
 * Each row's listener keeps the position and category it was bound with, so focus writes that
 * position into the category. A row losing focus hides its ♥/♡ and stops there, while a row
 * gaining focus also restarts the menu's hide timer.
 */
package app.ui;

import android.view.View;

import app.model.ChannelCategory;
import app.model.ChannelModel;

/**
 * Focus of a channel-list row: the focused row becomes the group's selected row and the adapter's
 * pendingView, and shows its ♥/♡.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final ChannelAdapter adapter;
    public final ChannelModel channel;
    public final ChannelHolder holder;
    public final View view;
    public final int position;
    public final ChannelCategory category;

    public FocusChangeListener(ChannelAdapter adapter, ChannelModel channel, ChannelHolder holder, View view, int position,
                               ChannelCategory category) {
        this.adapter = adapter;
        this.channel = channel;
        this.holder = holder;
        this.view = view;
        this.position = position;
        this.category = category;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (!hasFocus) {
            // Only the focused row shows its ♥/♡.
            holder.getBinding().actionButton.setVisibility(View.INVISIBLE);
            return;
        }
        // pendingView holds the last focused row; it is replaced on each focus gain and not
        // cleared when focus leaves.
        adapter.pendingView = view;
        category.setPosition(position);
        // liked is read at focus time, so a change made while unfocused shows on the next focus.
        holder.onFavoriteChanged(channel.liked);
        ChannelMenuFragment callback = adapter.callback;
        if (callback != null) {
            callback.restartHideTimer();
        }
    }
}
