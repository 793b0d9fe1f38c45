package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted list task of the channel list; kind 0 scrolls row position into view (ChannelAdapter
 * scrollToPosition), any other kind selects and focuses it when its holder is laid out.
 */
public final class ScrollAction implements Runnable {
    public final ChannelAdapter owner;
    public final int position;
    public final int kind;
    private int retries = 10;

    public ScrollAction(ChannelAdapter owner, int position, int kind) {
        this.owner = owner;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = owner.recyclerView;
        if (kind == 0) {
            recyclerView.scrollToPosition(position);
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View view = holder.itemView;
            view.setSelected(true);
            view.requestFocus();
            owner.setInitialFocusDone(true);
        } else if (retries-- > 0 && position < owner.getItemCount()) {
            // Not laid out yet (a new source was just set): try again after the next layout pass.
            recyclerView.postDelayed(this, 50L);
        }
    }
}
