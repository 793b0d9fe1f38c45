/*
 * Handles D-pad keys on one channel row, whose adapter position is captured when the listener is
 * built. Up on the first row and down on the last scroll the list to its other end and post a
 * follow-up action. Right flips the channel's liked flag and reports the change to both the
 * channel's listener and the favorite handler. Left, when the adapter has a callback, clears the
 * row's focus and posts a task that refocuses the group list at the group that was selected before
 * the key. Only right, and left with a callback, consume the event.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChannelEventKind;
import app.model.ChannelModel;
import app.task.GroupFocusRunnable;
import kotlin.jvm.internal.Intrinsics;

public final class RecyclerKeyListener implements View.OnKeyListener {
    public final int position;
    public final ChannelAdapter owner;
    public final ChannelModel controller;
    public final FavoriteHandler handler;

    public RecyclerKeyListener(int position, ChannelAdapter owner, ChannelModel controller, FavoriteHandler handler) {
        this.position = position;
        this.owner = owner;
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      ChannelAdapter owner = this.owner;
      ChannelModel controller = this.controller;
      FavoriteHandler handler = this.handler;

      boolean handled = false;
      // Only key-down events are handled; key-up and null events return false.
      if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
         LinearLayoutManager groupManager = null;
         int position = this.position;
         long delay = 0L;
         RecyclerView recyclerView = owner.recyclerView;
         // Up on the first item wraps to the last one
         if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
            // With 12 rows, pressing up on row 0 targets row 11.
            int posOfEnd = owner.getItemCount() - 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager manager;
            if (layoutManager instanceof LinearLayoutManager) {
               manager = (LinearLayoutManager) layoutManager;
            } else {
               manager = null;
            }

            if (manager != null) {
               manager.scrollToPosition(posOfEnd);
            }

            // A zero delay still queues the action, so it runs on a later turn of the main loop,
            // after this handler has returned.
            recyclerView.postDelayed(new ScrollAction(owner, posOfEnd, 2), 0L);
         }

         // Down on the last item wraps to the first one
         if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position == owner.getItemCount() - 1) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager manager;
            if (layoutManager instanceof LinearLayoutManager) {
               manager = (LinearLayoutManager) layoutManager;
            } else {
               manager = null;
            }

            if (manager != null) {
               manager.scrollToPosition(0);
            }

            // Unlike the upward wrap, this posts an action built without a target index.
            recyclerView.postDelayed(new DeferredAction(owner, 1), 0L);
         }

         // Right toggles the favorite flag, left moves back to the group list
         if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // XOR with true flips the flag, so each press alternates between liked and not liked.
            controller.liked ^= true;
            controller.listener.onChannelChanged(controller, ChannelEventKind.LIKE);
            handler.onFavoriteChanged(controller.liked);
         } else {
            ChannelMenuFragment callback = owner.callback;
            // Up and down reach this branch too, so a wrap still returns false and leaves the
            // event unconsumed; any other key except left also returns false.
            if (callback == null || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
               return false;
            }

            // Read before clearFocus, which hands focus to group row 0 and so selects group 0.
            int selectedIndex = callback.viewModel.groupModel.getPosition();
            View pendingView = owner.pendingView;
            if (pendingView != null) {
               pendingView.clearFocus();
            }

            recyclerView.invalidate();
            ChannelScreen groupAdapter = callback.groupAdapter;
            if (groupAdapter == null) {
               // This call throws, so execution stops here when the group adapter was never set.
               Intrinsics.throwUninitializedPropertyAccessException("groupAdapter");
            }

            if (callback.viewModel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            }

            RecyclerView groupRecyclerView = groupAdapter.recyclerView;
            RecyclerView.LayoutManager groupLayoutManager = groupRecyclerView.getLayoutManager();
            if (groupLayoutManager instanceof LinearLayoutManager) {
               groupManager = (LinearLayoutManager) groupLayoutManager;
            }

            // With any other layout manager on the group list no task is posted, yet the key still
            // counts as handled.
            if (groupManager != null) {
               // Waits 100 ms while the group list is animating, otherwise posts with no delay.
               // The flag is read once and cleared, so only this move waits.
               if (groupAdapter.animating) {
                  delay = 100L;
                  groupAdapter.animating = false;
               }

               groupRecyclerView.postDelayed(new GroupFocusRunnable(selectedIndex, groupManager, groupAdapter), delay);
            }
         }

         handled = true;
      }

      return handled;
    }
}
