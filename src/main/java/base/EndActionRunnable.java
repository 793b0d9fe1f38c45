package base;

import android.view.animation.AccelerateDecelerateInterpolator;

import app.databinding.LoadingBinding;
import app.ui.LoadingFragment;

/**
 * The startup cover's logo backdrop pulse. Each end of a 1600 ms scale step starts the
 * next one (1.04 and back to 1), while the cover is in startup mode with the same views;
 * LoadingFragment.cancelPendingAnimations stops it.
 */
public final class EndActionRunnable implements Runnable {
    public final LoadingFragment fragment;
    public final int kind;
    public final LoadingBinding binding;

    public EndActionRunnable(LoadingFragment fragment, int kind, LoadingBinding binding) {
        this.fragment = fragment;
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public void run() {
        if (fragment.binding != binding || !fragment.isStartupMode || fragment.isHidden()) return;
        float scale = binding.logoBackdrop.getScaleX() > 1.02f ? 1f : 1.04f;
        binding.logoBackdrop.animate().scaleX(scale).scaleY(scale).setDuration(1600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(this).start();
    }
}
