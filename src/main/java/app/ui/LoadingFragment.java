/*
 * Drives a full-screen startup cover with brand text, logo, a four-segment progress bar and a
 * status line, and swaps to a retry group when not in startup mode. startLoading resets state and
 * shows a first 15% step. updateProgress animates from animStartProgress to each new value and
 * drops values that go backwards. showReady fills the bar and posts a LoadingTask that runs the
 * ready callback 600 ms later. cancelPendingAnimations and onDestroyView stop that posted task and
 * the view animations, and most methods first check binding, which is null before onCreateView and
 * after onDestroyView.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import anim.ProgressUpdateListener;
import app.databinding.LoadingBinding;
import base.EndActionRunnable;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class LoadingFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; null means there is no view to update.
     */
    public LoadingBinding binding;
    /**
     * Last accepted target percentage, kept within 0 to 100 by updateProgress.
     */
    public float progress = 0f;
    /**
     * The one running bar animation; it is cancelled before a replacement starts, so two never
     * drive the bar at once.
     */
    public ValueAnimator progressAnimator;
    /**
     * Cleared in onDestroyView together with secondaryCallback, so neither outlives the view.
     */
    public MainActivityAction primaryCallback;
    public MainActivityAction secondaryCallback;
    /**
     * Reset by startLoading and onDestroyView; while it is true, shouldHandOff returns false.
     */
    public boolean handedOff = false;
    /**
     * Start value of the next bar animation and part of the staleness check: 0 after startLoading,
     * 100 after showReady.
     */
    public float animStartProgress = 0f;
    /**
     * The delayed LoadingTask from showReady, kept so cancelPendingAnimations can remove that
     * exact object from the root's queue.
     */
    public LoadingTask pendingStartupRunnable;


    /**
     * Changes only views whose params are LinearLayout params; any other params leave the view
     * untouched. Setting the params back requests a new layout so the margin takes effect.
     */
    public static void setEndMargin(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = null;
        if (params instanceof LinearLayout.LayoutParams)
            marginParams = (LinearLayout.LayoutParams) params;
        if (marginParams == null) return;
        marginParams.setMarginEnd(px);
        view.setLayoutParams(marginParams);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the returned root is attached by the fragment framework.
        View view = inflater.inflate(2131558455, container, false);
        // Looks up every required child view; the first missing one is reported below
        int id;
        // Each lookup stores its id before searching, so a break leaves id pointing at the first
        // missing view. Three of the views are checked for presence but not kept in the binding.
        found: {
            id = 2131361883;
            if ((ContentLoadingProgressBar) ViewBindings.findChildViewById(view, id) == null) break found;
            id = 2131361896;
            TextView brandText = (TextView) ViewBindings.findChildViewById(view, id);
            if (brandText == null) break found;
            id = 2131361897;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) break found;
            id = 2131361936;
            FrameLayout slotLeft = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (slotLeft == null) break found;
            id = 2131361937;
            FrameLayout slotMid = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (slotMid == null) break found;
            id = 2131361938;
            FrameLayout slotRight = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (slotRight == null) break found;
            id = 2131361939;
            if ((FrameLayout) ViewBindings.findChildViewById(view, id) == null) break found;
            id = 2131362064;
            RelativeLayout loadingGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (loadingGroup == null) break found;
            id = 2131362065;
            TextView statusText = (TextView) ViewBindings.findChildViewById(view, id);
            if (statusText == null) break found;
            id = 2131362100;
            ImageView logoBackdrop = (ImageView) ViewBindings.findChildViewById(view, id);
            if (logoBackdrop == null) break found;
            // The inflated view itself serves as the binding's root.
            FrameLayout root = (FrameLayout) view;
            id = 2131362150;
            LinearLayout retryGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (retryGroup == null) break found;
            id = 2131362205;
            ImageView logoImage = (ImageView) ViewBindings.findChildViewById(view, id);
            if (logoImage == null) break found;
            id = 2131362235;
            View progressA = ViewBindings.findChildViewById(view, id);
            if (progressA == null) break found;
            id = 2131362236;
            View progressD = ViewBindings.findChildViewById(view, id);
            if (progressD == null) break found;
            id = 2131362237;
            View progressB = ViewBindings.findChildViewById(view, id);
            if (progressB == null) break found;
            id = 2131362238;
            View progressC = ViewBindings.findChildViewById(view, id);
            if (progressC == null) break found;
            id = 2131362269;
            LinearLayout waitingRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (waitingRow == null) break found;
            id = 2131362270;
            TextView labelText = (TextView) ViewBindings.findChildViewById(view, id);
            if (labelText == null) break found;
            id = 2131362271;
            TextView hintText = (TextView) ViewBindings.findChildViewById(view, id);
            if (hintText == null) break found;
            id = 2131362272;
            TextView secondaryButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (secondaryButton == null) break found;
            id = 2131362273;
            TextView primaryButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (primaryButton == null) break found;
            id = 2131362332;
            if ((LinearLayout) ViewBindings.findChildViewById(view, id) == null) break found;

            binding = new LoadingBinding(root, brandText, subtitleText, slotLeft, slotMid, slotRight,
                    loadingGroup, statusText, logoBackdrop, retryGroup, logoImage, progressA, progressD,
                    progressB, progressC, waitingRow, labelText, hintText, secondaryButton, primaryButton);
            return root;
        }
        // Reached only through a break; the resource name makes the crash identify the view
        // missing from the layout.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A high elevation keeps the cover drawn above sibling views in the same parent.
        view.setElevation(100f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The cover always fills its parent, whatever params it was inflated with.
        view.setLayoutParams(params);

        // isStartupMode starts true, so a fresh fragment begins loading; if it was set false
        // before the view existed, the retry group shows instead.
        if (isStartupMode) {
            startLoading("正在启动");
        } else {
            showRetry();
        }

        // Both buttons use LoadingClickListener, told apart by mode 0 for the primary button and 1
        // for the secondary.
        binding.primaryButton.setOnClickListener(new LoadingClickListener(this, 0));

        binding.secondaryButton.setOnClickListener(new LoadingClickListener(this, 1));
    }

    /**
     * updateProgress works only while this is true, and showRetry only while it is false.
     */
    public boolean isStartupMode = true;

    /**
     * Removes the delayed ready task and stops the root and backdrop view animations.
     */
    public final void cancelPendingAnimations() {
        if (binding == null) return;
        if (pendingStartupRunnable != null) {
            // Removal by reference works because the posted runnable is the same object stored in
            // pendingStartupRunnable.
            binding.root.removeCallbacks(pendingStartupRunnable);
        }
        pendingStartupRunnable = null;
        // Clearing the end action before cancelling drops the backdrop's EndActionRunnable
        // together with its animation.
        binding.root.animate().withEndAction(null).cancel();
        binding.logoBackdrop.animate().withEndAction(null).cancel();
    }

    /**
     * Without a view, onReady runs at once. Otherwise the bar is shown full and onReady runs
     * through a LoadingTask 600 ms later.
     */
    public final void showReady(Function0<?> onReady) {
        if (binding == null) {
            onReady.invoke();
            return;
        }
        if (progressAnimator != null) progressAnimator.cancel();
        // With both values at 100, a later updateProgress below 99.5 is rejected as stale, e.g. 99
        // plus 0.5 is under 100.
        animStartProgress = 100f;
        progress = 100f;

        // All four segments take slotLeft's current width, which is 0 if the slot has not been
        // laid out yet.
        int width = binding.slotLeft.getWidth();
        binding.progressA.getLayoutParams().width = width;
        binding.progressB.getLayoutParams().width = width;
        binding.progressC.getLayoutParams().width = width;
        binding.progressD.getLayoutParams().width = width;
        binding.progressA.requestLayout();
        binding.progressB.requestLayout();
        binding.progressC.requestLayout();
        binding.progressD.requestLayout();

        // Zero end margins close the 1 px gaps that resetProgressWidths leaves after each slot.
        setEndMargin(binding.slotLeft, 0);
        setEndMargin(binding.slotMid, 0);
        setEndMargin(binding.slotRight, 0);

        binding.statusText.setText("超清开播就绪 (100%)");
        binding.statusText.setTextColor(Color.WHITE);
        binding.waitingRow.setVisibility(View.GONE);

        // Cancelling first removes any earlier ready task, so repeated calls leave only the newest
        // one posted; it also stops the backdrop pulse.
        cancelPendingAnimations();
        LoadingTask runnable = new LoadingTask(this, binding, onReady, 0);
        pendingStartupRunnable = runnable;
        binding.root.postDelayed(runnable, 600);
    }

    /**
     * True only in startup mode, before a handoff, with progress at 78 or more and the waiting row
     * not visible. For example, progress 80 with the row gone gives true, and progress 77 gives
     * false.
     */
    public final boolean shouldHandOff() {
        if (binding == null) return false;
        return isStartupMode && !handedOff && progress >= 78f &&
                binding.waitingRow.getVisibility() != View.VISIBLE;
    }

    /**
     * The mode flags are set even without a view, so onViewCreated later sees startup mode and
     * starts loading itself.
     */
    public final void startLoading(String reason) {
        this.isStartupMode = true;
        this.handedOff = false;

        if (binding == null) return;
        cancelPendingAnimations();

        binding.brandText.setText(ClientBrandManager.getBrandName());

        // Falls back to the built-in subtitle when the brand config has no startup_text entry.
        String startupText = ClientBrandManager.config.optString("startup_text", "超清视听 · 极速直连");
        binding.subtitleText.setText(startupText);

        ClientBrandManager.applyLogo(binding.logoImage);

        // The fragment's view, if present, is raised so it stays above the loading content.
        if (getView() != null) getView().bringToFront();

        // Restores the loading layout and re-enables both buttons, so a restart after retry shows
        // the same screen as a first start.
        binding.retryGroup.setVisibility(View.GONE);
        binding.loadingGroup.setVisibility(View.VISIBLE);
        binding.waitingRow.setVisibility(View.GONE);
        binding.primaryButton.setEnabled(true);
        binding.secondaryButton.setEnabled(true);

        // Both values are zeroed before the first step. Otherwise, after an earlier run that
        // reached 100, the 15 step would be dropped as stale, since 15 plus 0.5 is under 100.
        animStartProgress = 0f;
        progress = 0f;
        if (progressAnimator != null) progressAnimator.cancel();

        resetProgressWidths();

        updateProgress(15f, reason.concat(" · 本地播放内核已就绪 (15%)"), false);

        // The backdrop scales up over 1600 ms, and its EndActionRunnable gets this fragment and
        // the binding when the animation ends.
        binding.logoBackdrop.animate().scaleX(1.04f).scaleY(1.04f).setDuration(1600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new EndActionRunnable(this, 13, binding)).start();
    }

    /**
     * Collapses all four segments to zero width and puts a 1 px end margin after each of the three
     * slots.
     */
    public final void resetProgressWidths() {
        if (binding == null) return;
        binding.progressA.getLayoutParams().width = 0;
        binding.progressB.getLayoutParams().width = 0;
        binding.progressC.getLayoutParams().width = 0;
        binding.progressD.getLayoutParams().width = 0;
        binding.progressA.requestLayout();
        binding.progressB.requestLayout();
        binding.progressC.requestLayout();
        binding.progressD.requestLayout();

        setEndMargin(binding.slotLeft, 1);
        setEndMargin(binding.slotMid, 1);
        setEndMargin(binding.slotRight, 1);
    }

    /**
     * Restarts the cover's animations as startLoading starts them: empty progress segments and
     * the logo backdrop pulse. Safe to call without a view.
     */
    public final void startAnimations() {
        if (binding == null) return;
        // Unlike startLoading, this leaves progress values, texts, visibility and mode flags as
        // they are.
        resetProgressWidths();
        binding.logoBackdrop.animate().scaleX(1.04f).scaleY(1.04f).setDuration(1600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new EndActionRunnable(this, 13, binding)).start();
    }

    /**
     * Clamps value to 0..100 and rejects it when it is more than half a point below the larger of
     * animStartProgress and progress. With progress 40, a call with 39.6 proceeds and 39 is
     * ignored.
     */
    public final void updateProgress(float value, String statusMsg, boolean isError) {
        if (!isStartupMode || binding == null) return;

        float safeValue = RangesKt.coerceIn(value, 0f, 100f);
        float currentVal = Math.max(animStartProgress, progress);

        if (safeValue + 0.5f < currentVal) {
            Log.d("LoadingFragment", "Ignore stale startup progress " + safeValue + " after " + currentVal + ": " + statusMsg);
            return;
        }

        // Stored before the error branch, so an error step still raises the target used in later
        // staleness checks.
        progress = safeValue;

        // An error keeps the new value but shows amber text with a waiting suffix and freezes the
        // bar where the animation stopped.
        if (isError) {
            binding.statusText.setText(statusMsg.concat(" [等待网络响应...]"));
            binding.statusText.setTextColor(Color.parseColor("#FBBF24"));
            if (progressAnimator != null) progressAnimator.cancel();
            return;
        }

        binding.statusText.setText(statusMsg);
        binding.statusText.setTextColor(Color.parseColor("#80FFFFFF"));

        if (progressAnimator != null) progressAnimator.cancel();
        // The animation runs from animStartProgress rather than from progress, and each frame goes
        // to a ProgressUpdateListener built with mode 1 and this fragment.
        ValueAnimator animator = ValueAnimator.ofFloat(animStartProgress, progress);
        animator.setDuration(650);
        animator.setInterpolator(new DecelerateInterpolator());

        ProgressUpdateListener listener = new ProgressUpdateListener(1, this);
        animator.addUpdateListener(listener);
        progressAnimator = animator;
        animator.start();
    }

    /**
     * Does nothing in startup mode; outside it, the animator is cancelled even when there is no
     * view.
     */
    public final void showRetry() {
        if (isStartupMode) return;

        if (progressAnimator != null) progressAnimator.cancel();
        if (binding == null) return;

        binding.loadingGroup.setVisibility(View.GONE);
        binding.retryGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDestroyView() {
        // Posted work and view animations are stopped while binding is still set, since
        // cancelPendingAnimations needs it to reach the views.
        cancelPendingAnimations();
        if (progressAnimator != null) progressAnimator.cancel();
        progressAnimator = null;
        primaryCallback = null;
        secondaryCallback = null;
        // Reset so a recreated view can hand off again.
        handedOff = false;
        // marks the lifecycle callback as handled
        super.onDestroyView();
        // Cleared last; afterwards every method that checks binding returns early.
        binding = null;
    }

}
