/*
 * Bundles many small MainActivity actions into one Runnable, choosing the action by the taskId
 * given at construction, so callers can post them to a view or handler. Several cases act as
 * timeouts that check a flag first, so a runnable that fires after the work has finished does
 * nothing. Case 0 checks loadingSources, case 1 checks startupCoverActive and case 10 checks
 * networkCheckPending. Any id without a case, such as the 14 posted by ButtonClickListener, falls
 * to the default branch and switches account.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.almevia.mytv0.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.databinding.LoadingBinding;
import app.model.ChannelModel;

public final class MainActivityTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;

    public MainActivityTask(int taskId, MainActivity activity) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.taskId) {
            case 0: {
                if (mainActivity.loadingSources) {
                    // Clearing loadingSources here makes this timeout count only once. It also
                    // lets the code that clears it when sources arrive stop this case from firing
                    // later.
                    mainActivity.subscriptionTimeoutCount++;
                    mainActivity.loadingSources = false;
                    mainActivity.showStatusCover("订阅更新超时", "服务器未及时返回节目单，请检查网络后重新检测或手动拉取源。", true);
                    return;
                }
                return;
            }
            case 1: {
                if (mainActivity.startupCoverActive) {
                    PlayerFragment playerFragment = mainActivity.playerFragment;
                    ChannelModel channelModel = playerFragment.currentModel;
                    // This is a slow start: either no channel is set, or the player has not yet
                    // begun playback. The startup cover is dropped and the player is shown, so the
                    // app is not held up.
                    if (channelModel == null || !playerFragment.hasStartedPlayback()) {
                        mainActivity.startupCoverActive = false;
                        Log.w("MainActivity", "Startup stream is slow; handing off to player without blocking the app");
                        mainActivity.hideFragment(mainActivity.transitionFragment);
                        mainActivity.showFragment(playerFragment);
                        LoadingFragment loadingFragment = mainActivity.startupFragment;
                        // If the startup fragment can hand off, it shows its ready state with a
                        // follow-up action; otherwise it is simply hidden.
                        if (loadingFragment.shouldHandOff()) {
                            loadingFragment.showReady(new MainActivityAction(6, mainActivity));
                        } else {
                            mainActivity.hideFragment(loadingFragment);
                        }
                        mainActivity.showToast("频道信号加载较慢，正在继续连接…");
                        EventReporter.report(mainActivity, "startup_stream_slow_handoff", 8000L, 1L, "节目单有效，慢频道转交播放器继续连接");
                        return;
                    }
                    Log.w("MainActivity", "Startup timeout reached after playback already started; completing instead of failing");
                    // Playback already began before the timeout fired, so this completes the
                    // normal first-frame path instead of reporting a failure.
                    mainActivity.onPlayerFirstFrame(channelModel);
                    return;
                }
                return;
            }
            case 2: {
                // This only runs once the foreground network check is no longer pending; otherwise
                // the transition is left for later.
                if (!mainActivity.networkCheckPending) {
                    Log.i("MainActivity", "Foreground transition finishing");
                    MainActivityAction callback = new MainActivityAction(7, mainActivity);
                    LoadingFragment loadingFragment = mainActivity.startupFragment;
                    if (loadingFragment.handedOff) {
                        LoadingBinding loadingBinding = loadingFragment.binding;
                        // With no view binding there is nothing to fade. The handoff and startup
                        // flags are reset and the callback runs at once.
                        if (loadingBinding == null) {
                            loadingFragment.handedOff = false;
                            loadingFragment.isStartupMode = false;
                            callback.invoke();
                            return;
                        }
                        loadingFragment.updateProgress(100.0f, "连接就绪 (100%)", false);
                        loadingFragment.cancelPendingAnimations();
                        // Progress is shown as 100%, and pending animations are cancelled so they
                        // cannot fight this fade. The root then fades to transparent over 260 ms
                        // after a 120 ms delay, and the callback is passed to the end action.
                        loadingBinding.root.animate().alpha(0.0f).setStartDelay(120L).setDuration(260L).withEndAction(new LoadingTask(loadingFragment, loadingBinding, callback, 4)).start();
                        return;
                    }
                    callback.invoke();
                    return;
                }
                return;
            }
            case 3: {
                View view = mainActivity.topControlBar;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            case 4: {
                // A fragment transaction is not run while the activity is finishing or its state
                // is saved. Inside those checks, commitAllowingStateLoss avoids an exception if
                // the state changes first.
                if (!mainActivity.isFinishing() && !mainActivity.getSupportFragmentManager().isStateSaved()) {
                    Fragment channelMenuFragment = mainActivity.channelMenuFragment;
                    if (!channelMenuFragment.isHidden()) {
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(channelMenuFragment);
                        transaction.commitAllowingStateLoss();
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                mainActivity.hideControls();
                return;
            }
            case 6: {
                // A posted runnable can arrive after the activity starts finishing, so the login
                // dialog is only shown on a live activity.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    mainActivity.showLoginDialog(null);
                    return;
                }
                return;
            }
            case 7: {
                mainActivity.backPressedOnce = false;
                return;
            }
            case 8: {
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    LoadingFragment loadingFragment = mainActivity.startupFragment;
                    // Only acts while the startup fragment is still in startup mode; otherwise the
                    // ready screen has already moved on.
                    if (loadingFragment.isStartupMode) {
                        loadingFragment.showReady(new MainActivityAction(12, mainActivity));
                        return;
                    }
                    return;
                }
                return;
            }
            case 9: {
                mainActivity.checkLoginRequired();
                return;
            }
            case 10: {
                if (mainActivity.networkCheckPending) {
                    Log.w("MainActivity", "Foreground source wait timed out");
                    // The flag is cleared before the status cover is shown, so case 2 and any
                    // later timeout treat the wait as over.
                    mainActivity.networkCheckPending = false;
                    mainActivity.showStatusCover("连接服务器超时", "网络响应时间过长，尚未确认播放源是否可用。请检查网络后重新检测，或手动拉取最新播放源。", true);
                    return;
                }
                return;
            }
            case 11: {
                mainActivity.showLoginDialog(null);
                return;
            }
            case 12:
                try {
                    mainActivity.finishAffinity();
                    return;
                } catch (Exception e) {
                    Log.w("UpdateManager", "finishAffinity error: " + e.getMessage());
                    return;
                }
            case 13:
                mainActivity.showRenewDialog();
                return;
            default:
                MainActivity.switchAccount(mainActivity);
                return;
        }
    }
}
