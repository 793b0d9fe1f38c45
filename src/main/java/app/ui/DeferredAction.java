package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted task of the channel list: kind 0 redraws the rows after a new channel source was set,
 * any other kind selects and focuses row 0 (wrap from the last row).
 */
public final class DeferredAction implements Runnable {
    public final ChannelAdapter owner;
    public final int kind;

    public DeferredAction(ChannelAdapter owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            owner.notifyDataSetChanged();
            return;
        }
        RecyclerView.ViewHolder holder = owner.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            View view = holder.itemView;
            view.setSelected(true);
            view.requestFocus();
        }
    }
}
