/*
 * Shows a renewal reminder dialog, built in code, while the main channel player is stopped.
 * onCreateView reads the required "rule" JSON and "stage" arguments and releases PlayerFragment's
 * ExoPlayer. It then lays out a title, a hint, an optional ad video (HTTPS only), an optional text
 * overlay and a button row. onViewCreated observes AuthManager.statusData for the view's lifetime,
 * and onPause dismisses the dialog. onDestroyView releases the ad player and overlay and, if the
 * main player was taken over, either reloads it at once or leaves reloadNeeded set. The load
 * timeout, the auto-close and the restart callbacks all share one main-thread handler, and all of
 * them are cleared together.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.almevia.mytv0.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

import actions.ActionRunnable;
import app.net.HttpClientProvider;
import app.util.TimeoutTask;
import app.widget.ButtonClickListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ExpiryReminderDialogFragment extends DialogFragment {
    /**
     * Ad player, created only when the video URL ends up as https; it stays null otherwise and is
     * nulled again in onDestroyView.
     */
    public ExoPlayer player;
    /**
     * Text overlay, built only when the rule has non-blank "text"; released and nulled in
     * onDestroyView.
     */
    public OverlayManager adOverlay;
    /**
     * When true, onDestroyView treats the activity as not resumed, so the main player is not
     * reloaded immediately and reloadNeeded is set instead (with a VALID auth status).
     */
    public boolean dismissedByUser;
    /**
     * Set in onCreateView only after the main player has been released; onDestroyView gives
     * control back to PlayerFragment only when it is true.
     */
    public boolean overlayShown;
    /**
     * Main-looper handler shared by the load timeout, autoCloseTask and restartRunnable, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TimeoutTask autoCloseTask = new TimeoutTask(17, this);
    /** Plays the ad again from the start once it has ended (posted by PlayerEventListener). */
    public final Runnable restartRunnable = () -> {
        if (player != null) {
            player.seekTo(0L);
            player.play();
        }
    };

    @Override
    public void onDestroyView() {
        // Clearing callbacks before releasing the player keeps the timeout, the auto-close or a
        // restart from running against a released or null player.
        handler.removeCallbacksAndMessages(null);
        if (adOverlay != null) {
            adOverlay.release();
        }
        adOverlay = null;
        if (player != null) {
            player.release();
        }
        player = null;
        // If onCreateView threw before overlayShown was set, PlayerFragment was not fully taken
        // over, so nothing here is restored.
        if (overlayShown) {
            MainActivity mainActivity = (MainActivity) (getActivity() instanceof MainActivity ? getActivity() : null);
            if (mainActivity != null) {
                // lifecycle 是 RESUMED 吗？
                FragmentActivity lifecycleActivity;
                boolean wasResumed = !dismissedByUser && (lifecycleActivity = getActivity()) != null
                        && lifecycleActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
                PlayerFragment pf = mainActivity.playerFragment;
                // expiryActive is cleared and startupHold is set as the default; startupHold is
                // lowered again only in the branches below.
                pf.expiryActive = false;
                pf.startupHold = true;
                // 未授权时不恢复播放
                if (AuthManager.currentStatus != AuthStatus.VALID) {
                    // The current model is dropped and the hold released, so no playback restarts
                    // while authorisation is not VALID.
                    pf.currentModel = null;
                    pf.startupHold = false;
                } else {
                    // All of these are needed: the activity resumed, the player fragment resumed,
                    // and its binding. Otherwise startupHold stays true as well.
                    if (wasResumed && pf.isResumed() && pf.binding != null) {
                        pf.startupHold = false;
                        // reloadNeeded is cleared before reload() so the same reload is not
                        // repeated later.
                        pf.reloadNeeded = false;
                        pf.reload();
                    } else {
                        // 条件不满足时仅标记稍后重新加载
                        pf.reloadNeeded = true;
                    }
                }
            }
        }
        // Reset so a later onDestroyView does not restore PlayerFragment a second time.
        overlayShown = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback and the overlay are stopped first, so nothing keeps running while the dismissal
        // below is still pending.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (adOverlay != null) {
            adOverlay.stop();
        }
        // 离开前台时关闭自身。onPause 内 isResumed() 已为 false，不能用它判断
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog curDialog = getDialog();
        if (curDialog != null) {
            Window win = curDialog.getWindow();
            if (win != null) {
                // The window size can only be set once the dialog's window exists, which is the
                // case by onStart. For a 1920x1080 display: 1920*0.92 = 1766 px wide and 1080*0.80
                // = 864 px high.
                int w = (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.92);
                int h = (int) (requireContext().getResources().getDisplayMetrics().heightPixels * 0.80);
                win.setLayout(w, h);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The observer is bound to the view lifecycle owner, so it is removed at onDestroyView and
        // ExpiryCheckCallback gets no status updates after the view is gone.
        LifecycleOwner owner = getViewLifecycleOwner();
        ExpiryCheckCallback status = new ExpiryCheckCallback(0, this);
        AuthManager.statusData.observe(owner, new ObserverWrapper(status, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The cast fails if the host is not MainActivity. checkNotNull throws if either
            // argument is missing, and malformed rule JSON throws JSONException, which the catch
            // rethrows unchanged.
            MainActivity mainActivity = (MainActivity) requireActivity();
            String rule = requireArguments().getString("rule");
            Intrinsics.checkNotNull(rule);
            JSONObject ruleObj = new JSONObject(rule);
            String stage = requireArguments().getString("stage");
            Intrinsics.checkNotNull(stage);
            // 到期弹窗可见时，停止并释放主播放器
            PlayerFragment playerFragment = mainActivity.playerFragment;
            playerFragment.expiryActive = true;
            // A queued pendingRunnable is removed from PlayerFragment's handler and dropped, and
            // its view is detached from the player before that player is released.
            Runnable pending = playerFragment.pendingRunnable;
            if (pending != null) {
                playerFragment.handler.removeCallbacks(pending);
            }
            playerFragment.pendingRunnable = null;
            if (playerFragment.binding != null) {
                playerFragment.binding.playerView.setPlayer(null);
            }
            ExoPlayer mainPlayer = playerFragment.player;
            if (mainPlayer != null) {
                mainPlayer.release();
            }
            playerFragment.player = null;
            overlayShown = true;
            LinearLayout root = new LinearLayout(mainActivity);
            root.setOrientation(LinearLayout.VERTICAL);
            // Padding is given in raw pixels, not dp.
            root.setPadding(20, 16, 20, 16);
            root.setBackgroundColor(-15722457);
            // 标题
            TextView title = new TextView(mainActivity);
            title.setText(stage.equals("after") ? "服务已到期 · 续费提醒" : "服务即将到期 · 续费提醒");
            title.setTextSize(20f);
            title.setTextColor(Color.WHITE);
            root.addView(title);
            // 提示
            TextView hint = new TextView(mainActivity);
            hint.setText("可随时关闭或在线续费");
            hint.setTextColor(Color.LTGRAY);
            hint.setTextSize(14f);
            root.addView(hint);
            // 播放区域：置于按钮之上、提示之下
            FrameLayout playerArea = new FrameLayout(mainActivity);
            // A height of 0 with weight 1 lets the player area take all the vertical space left
            // between the hint and the button row.
            root.addView(playerArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            final PlayerView videoView = new PlayerView(mainActivity, null);
            videoView.setUseController(true);
            playerArea.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // optString returns "" when video_url is absent, and "" fails the https check below,
            // which hides the video view.
            String videoPath = StringsKt.trim(ruleObj.optString("video_url")).toString();
            // Relative paths under /static/ with no ".." get the fixed https host prepended. For
            // example, "/static/ad.mp4" becomes playable, while "/static/../x" stays relative and
            // is hidden.
            if (StringsKt.startsWith(videoPath, "/static/", false) && !StringsKt.contains(videoPath, "..", false)) {
                videoPath = "https://iptv.example".concat(videoPath);
            }
            final Handler handler = this.handler;
            // Only https URLs are played; plain http and any other scheme leave the player area
            // empty.
            if (StringsKt.startsWith(videoPath, "https://", false)) {
                hint.setText("正在加载广告，可直接关闭或续费");
                // The timeout is posted 12000 ms below and is also handed to PlayerEventListener
                // along with the hint view.
                ActionRunnable timeoutTask = new ActionRunnable(this, videoView, hint, 3);
                // With the mytv.backend setting the ad comes from the stand-in, which is told the
                // original host.
                DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
                String standIn = HttpClientProvider.backendUrl(videoPath);
                if (standIn != null) {
                    // The original host is parsed from videoPath before videoPath is overwritten
                    // with the replacement URL.
                    http.setDefaultRequestProperties(Collections.singletonMap("X-Original-Host", Uri.parse(videoPath).getHost()));
                    videoPath = standIn;
                }
                // Buffer settings are 1000 ms minimum, 3000 ms maximum, 250 ms before playback
                // starts and 500 ms after a rebuffer, so a short ad starts quickly.
                ExoPlayer adPlayer = new ExoPlayer.Builder(mainActivity)
                        .setLoadControl(new DefaultLoadControl.Builder()
                                .setBufferDurationsMs(1000, 3000, 250, 500)
                                .build())
                        .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(mainActivity, http)))
                        .build();
                videoView.setPlayer(adPlayer);
                adPlayer.addListener(new PlayerEventListener(this, timeoutTask, hint));
                adPlayer.setMediaItem(MediaItem.fromUri(videoPath));
                adPlayer.prepare();
                adPlayer.setPlayWhenReady(true);
                // Stored so that onPause, onDestroyView and restartRunnable can reach the ad
                // player.
                this.player = adPlayer;
                handler.postDelayed(timeoutTask, 12000L);
            } else {
                videoView.setVisibility(View.GONE);
            }
            String text = ruleObj.optString("text");
            if (!StringsKt.isBlank(text)) {
                // The brand's base ad config is used, with enabled and text always overridden from
                // the rule.
                JSONObject adConfig = ClientBrandManager.buildAdConfig(false)
                        .put("ad_enabled", true)
                        .put("ad_text", ruleObj.optString("text"));
                JSONArray positions = adConfig.optJSONArray("ad_positions");
                // An empty ad_positions array becomes ["bottom"]; a missing array is left as it
                // is.
                if (positions != null && positions.length() == 0) {
                    adConfig.put("ad_positions", new JSONArray().put("bottom"));
                }
                // The config supplier returns the same adConfig object on every call.
                OverlayManager overlay = new OverlayManager(mainActivity, playerArea, () -> adConfig, new ValueSupplier(2));
                // The running flag keeps showTask scheduled only once, 3 s after the overlay is
                // built.
                if (!overlay.running) {
                    overlay.running = true;
                    overlay.handler.postDelayed(overlay.showTask, 3000L);
                }
                adOverlay = overlay;
            }
            // 按钮行
            LinearLayout buttons = new LinearLayout(mainActivity);
            buttons.setGravity(Gravity.END);
            Button close = new Button(mainActivity);
            close.setText("关闭返回");
            close.setOnClickListener(new ButtonClickListener(6, this));
            buttons.addView(close);
            Button renew = new Button(mainActivity);
            renew.setText("在线续费");
            renew.setOnClickListener(new ClickListener(this, 1, mainActivity));
            buttons.addView(renew);
            root.addView(buttons);
            // autoCloseTask runs 60000 ms after the view is built, unless onDestroyView removes it
            // first.
            handler.postDelayed(autoCloseTask, 60000L);
            return root;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves onCreateView as it is, without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // 原样抛出受检异常（如 JSONException），不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the original throwable is thrown;
        // the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
