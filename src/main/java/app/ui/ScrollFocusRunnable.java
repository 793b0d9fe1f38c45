/*
 * Deferred UI task for a ChannelScreen. Mode 0 records whether the given row is the first
 * category, and any other mode selects and focuses that row. KeyNavListener posts mode 0 half a
 * second after a key release, and mode 1 after scrolling for the up wrap.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChannelCategoryList;

import kotlin.jvm.internal.Intrinsics;

/**
 * mode selects the action and index is the row.
 * Callers pass the row first and the mode last.
 */
public final class ScrollFocusRunnable implements Runnable {
    /**
     * 0 updates the atTop flag; every other value focuses the row.
     */
    public final int mode;
    public final ChannelScreen owner;
    /**
     * Adapter position that both modes act on.
     */
    public final int index;

    public ScrollFocusRunnable(ChannelScreen owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ChannelScreen screen = this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                ChannelCategoryList channelCategoryList = screen.categoryList;
                int index = this.index;
                channelCategoryList.getClass();
                // Row 0 sets atTop to true and row 3 sets it to false. The flag therefore follows
                // the row whose key was last released.
                channelCategoryList.atTop = (index == 0);
                break;
            }
            default: {
                ChannelScreen screen = this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                // This is null if the row is not laid out yet. Callers scroll first, so after a
                // wrap the holder normally exists.
                RecyclerView.ViewHolder targetHolder = screen.recyclerView.findViewHolderForAdapterPosition(this.index);
                if (targetHolder != null) {
                    View view = targetHolder.itemView;
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
                if (targetHolder != null) {
                    View view = targetHolder.itemView;
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }
    }
}
