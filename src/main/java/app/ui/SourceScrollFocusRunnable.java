package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted task of the source picker list: kind 3 redraws the list after the source at index was
 * removed (ExpiryCheckCallback variant 1), kind 4 focuses row index, any other kind row 0.
 */
public final class SourceScrollFocusRunnable implements Runnable {
    public final SourceScreen screen;
    public final int index;
    public final int kind;

    public SourceScrollFocusRunnable(SourceScreen screen, int index, int kind) {
        this.screen = screen;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            screen.notifyDataSetChanged();
            return;
        }
        RecyclerView.ViewHolder holder = screen.recyclerView.findViewHolderForAdapterPosition(kind == 4 ? index : 0);
        if (holder != null) {
            holder.itemView.setSelected(true);
            holder.itemView.requestFocus();
        }
    }
}
