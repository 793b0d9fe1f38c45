/*
 * Deferred UI task bound to a ChannelScreen. Index 0 rebinds every row of the screen's adapter,
 * and any other index selects and focuses the first row of its RecyclerView. KeyNavListener posts
 * it with index 1 after scrolling from the last category back to the first.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class FocusRunnable implements Runnable {
    public final int index;
    public final ChannelScreen owner;

    public FocusRunnable(ChannelScreen owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                // ChannelScreen is itself the RecyclerView adapter, so case 0 rebinds every
                // visible row.
                RecyclerView.Adapter adapter = this.owner;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                ChannelScreen screen = this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                // This is null when position 0 is not laid out yet, and then nothing is selected
                // or focused. That is why callers scroll to row 0 before posting this task.
                RecyclerView.ViewHolder firstHolder = screen.recyclerView.findViewHolderForAdapterPosition(0);
                if (firstHolder != null) {
                    View row = firstHolder.itemView;
                    if (row != null) {
                        row.setSelected(true);
                    }
                }
                if (firstHolder != null) {
                    View row = firstHolder.itemView;
                    if (row != null) {
                        row.requestFocus();
                    }
                }
                break;
            }
        }
    }
}
