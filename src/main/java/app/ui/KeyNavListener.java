/*
 * Handles remote-control keys on rows of three list screens, with the screen chosen by type: 0 for
 * a ChannelScreen category list, 1 for a ListScreen, and any other value for a SourceScreen. Each
 * branch acts on key-down only. It wraps DPAD_UP on the first row to the last row, and DPAD_DOWN
 * on the last row to the first. To do this it scrolls the LinearLayoutManager and then posts a
 * focus task, so the target row is laid out before it is focused. The category branch also moves
 * focus right into the ChannelMenuFragment's channel list, and the source branch restarts the
 * SourcesFragment's hide timer.
 */
package app.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.ChannelCategory;
import app.model.ChannelCategoryList;
import app.model.SourceModel;
import app.util.TimeoutTask;
import com.almevia.mytv0.MainViewModel;
import com.almevia.mytv0.MyTVApplication;

import kotlin.jvm.internal.Intrinsics;

public final class KeyNavListener implements View.OnKeyListener {
    /**
     * Selects the onKey branch and the class owner is cast to. An owner of the wrong class throws
     * ClassCastException on the first key event.
     */
    public final int type;
    /**
     * Adapter position of the row this listener is attached to. It is compared with 0 and with
     * count minus 1 to detect the two wrap cases.
     */
    public final int position;
    public final RecyclerView.Adapter owner;

    public KeyNavListener(int position, RecyclerView.Adapter owner, int type) {
        this.type = type;
        this.position = position;
        this.owner = owner;
    }

    /**
     * Shortcut for the category list: it sets type to 0.
     */
    public KeyNavListener(ChannelScreen owner, int position) {
        this.type = 0;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.type) {
            case 0: {
                ChannelScreen screen = (ChannelScreen) this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                int row = this.position;
                RecyclerView recyclerView = screen.recyclerView;
                // On key release of any key, the category list's atTop flag is
                // refreshed half a second later. This runs before the ACTION_DOWN-only filter
                // below, so releases still reach it.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    recyclerView.postDelayed(new ScrollFocusRunnable(screen, row, 0), 500L);
                }
                // Only ACTION_DOWN goes further; a null event or any other action is left
                // unconsumed.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                ChannelCategoryList groups = screen.categoryList;
                // up on the first item wraps to the last one
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && row == 0) {
                    // With 5 categories the target is 4. Scrolling first brings that row on
                    // screen, so the posted ScrollFocusRunnable in mode 1 can find its view holder
                    // and focus it.
                    int targetIndex = groups.getCount() - 1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(targetIndex);
                    }
                    recyclerView.postDelayed(new ScrollFocusRunnable(screen, targetIndex, 1), 0L);
                }
                // down on the last item wraps to the first one
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && row == groups.getCount() - 1) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                    // FocusRunnable with index 1 selects and focuses row 0 once the scroll has
                    // laid it out.
                    recyclerView.postDelayed(new FocusRunnable(screen, 1), 0L);
                }
                // Without an attached menu fragment the key gets no further handling and is left
                // to the system.
                ChannelMenuFragment fragment = screen.menuFragment;
                if (fragment == null) {
                    return false;
                }
                // Only DPAD_RIGHT moves into the channel list. All other keys, including the
                // up/down wraps above, return false so the system's own focus handling still runs.
                boolean rightPressed = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                if (!rightPressed) {
                    return false;
                }
                // The fragment's lateinit listAdapter and viewModel must be set before DPAD_RIGHT
                // arrives. Each unset read throws Kotlin's uninitialized-property exception.
                ChannelAdapter channelAdapter = fragment.listAdapter;
                if (channelAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
                    throw null;
                }
                // An empty channel list shows a short toast and consumes the key, so focus stays
                // in the category list.
                if (channelAdapter.getItemCount() == 0) {
                    Toast.makeText(MyTVApplication.instance, 2131820589, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    MainViewModel mainViewModel = fragment.viewModel;
                    if (mainViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    // Compares the browsed category position with the index of the category that
                    // is playing now.
                    int selectedIndex = mainViewModel.groupModel.getPosition();
                    MainViewModel playingViewModel = fragment.viewModel;
                    if (playingViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    // In the playing category, focus goes to the playing channel's row: a playing
                    // index of 7 focuses row 7. A null playing group consumes the key without
                    // moving focus.
                    if (selectedIndex == playingViewModel.groupModel.getPlayingIndex()) {
                        MainViewModel groupViewModel = fragment.viewModel;
                        if (groupViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                        ChannelCategory playingGroup = groupViewModel.groupModel.getPlayingGroup();
                        if (playingGroup != null) {
                            ChannelAdapter playingAdapter = fragment.listAdapter;
                            if (playingAdapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
                                throw null;
                            }
                            playingAdapter.focusPosition(playingGroup.getPlayingIndex());
                        }
                        return true;
                    } else {
                        // In any other category, focus starts on its first channel.
                        ChannelAdapter firstAdapter = fragment.listAdapter;
                        if (firstAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
                            throw null;
                        }
                        firstAdapter.focusPosition(0);
                        return true;
                    }
                }
            }
            case 1: {
                // For the ListScreen, every key-down returns false, so the system still moves
                // focus after any wrap has been started.
                ListScreen screen = (ListScreen) this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                // releasing the up key is consumed
                if ((event != null && event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    return true;
                }
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                List items = screen.items;
                int row = this.position;
                RecyclerView recyclerView = screen.recyclerView;
                // DPAD_UP on the first row wraps to the last; on an empty list last is -1.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && row == 0) {
                    int last = items.size() - 1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(last);
                    }
                    // Posted with zero delay, so it runs after this key event and the scroll have
                    // been handled, once the target row can exist.
                    recyclerView.postDelayed(new ListFocusTask(last, 3, screen), 0L);
                }
                // DPAD_DOWN on the last row wraps to the first.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && row == items.size() - 1) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                    // Built with 22 and the screen, and posted with zero delay after the scroll to
                    // row 0.
                    recyclerView.postDelayed(new TimeoutTask(22, screen), 0L);
                }
                return false;
            }
            default: {
                // SourceScreen branch; every type other than 0 and 1 lands here.
                SourceScreen screen = (SourceScreen) this.owner;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                // Only key-down continues, so key releases never restart the hide timer below.
                if (!(event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                SourceModel sourceModel = screen.sourceModel;
                int row = this.position;
                RecyclerView recyclerView = screen.recyclerView;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && row == 0) {
                    // With 3 sources the target is 2; an empty model gives -1.
                    int target = sourceModel.getCount() - 1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(target);
                    }
                    // The task gets the target row and code 4 for the up wrap. The down wrap below
                    // passes row 0 and code 1.
                    recyclerView.postDelayed(new SourceScrollFocusRunnable(screen, target, 4), 0L);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && row == sourceModel.getCount() - 1) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (layoutManager instanceof LinearLayoutManager ? layoutManager : null);
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                    recyclerView.postDelayed(new SourceScrollFocusRunnable(screen, 0, 1), 0L);
                }
                // any key press restarts the auto-hide timer
                SourcesFragment fragment = screen.sourcesFragment;
                if (fragment != null) {
                    Handler handler = fragment.handler;
                    Runnable timeoutRunnable = fragment.hideRunnable;
                    // Removing the pending hide before posting it again leaves one hide queued.
                    // The panel then hides hideDelay after the latest key press rather than after
                    // the first.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, fragment.hideDelay);
                }
                // Returning false lets the key still reach the system's focus search.
                return false;
            }
        }
    }
}
