package app.task;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChannelScreen;

/** Posted when LEFT leaves the channel list: scrolls the group list to the selected group and focuses it. */
public final class GroupFocusRunnable implements Runnable {
    public final int selectedIndex;
    public final LinearLayoutManager manager;
    public final ChannelScreen screen;

    public GroupFocusRunnable(int selectedIndex, LinearLayoutManager manager, ChannelScreen screen) {
        this.selectedIndex = selectedIndex;
        this.manager = manager;
        this.screen = screen;
    }

    @Override
    public void run() {
        manager.scrollToPosition(selectedIndex);
        RecyclerView.ViewHolder holder = screen.recyclerView.findViewHolderForAdapterPosition(selectedIndex);
        if (holder != null) {
            holder.itemView.setSelected(true);
            holder.itemView.requestFocus();
        } else {
            // Not laid out yet: the group list itself takes focus and hands it to a row.
            screen.recyclerView.requestFocus();
        }
    }
}
