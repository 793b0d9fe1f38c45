package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** Posted focus task of the flat channel list (TvListFragment): focuses row index (kind 3; TimeoutTask kind 22 runs it for row 0). */
public final class ListFocusTask implements Runnable {
    public final int index;
    public final int kind;
    public final ListScreen screen;

    public ListFocusTask(int index, int kind, ListScreen screen) {
        this.index = index;
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = screen.recyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.setSelected(true);
            holder.itemView.requestFocus();
        }
    }
}
