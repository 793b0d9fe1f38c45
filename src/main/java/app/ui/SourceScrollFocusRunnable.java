package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** Posted focus task of the source picker list: kind 4 focuses row index, any other kind row 0. */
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
        RecyclerView.ViewHolder holder = screen.recyclerView.findViewHolderForAdapterPosition(kind == 4 ? index : 0);
        if (holder != null) {
            holder.itemView.setSelected(true);
            holder.itemView.requestFocus();
        }
    }
}
