package anim;

import android.animation.ValueAnimator;
import android.view.View;

import app.databinding.LoadingBinding;
import app.ui.LoadingFragment;

/**
 * Draws the startup cover's progress (0..100) over its four segments, a quarter each,
 * and remembers the drawn value in animStartProgress so the next animation starts there.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final LoadingFragment fragment;

    public ProgressUpdateListener(int kind, LoadingFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        fragment.animStartProgress = value;
        LoadingBinding binding = fragment.binding;
        if (binding == null) return;
        int slot = binding.slotLeft.getWidth();
        View[] segments = {binding.progressA, binding.progressB, binding.progressC, binding.progressD};
        for (int i = 0; i < segments.length; i++) {
            float share = Math.max(0f, Math.min(1f, (value - 25f * i) / 25f));
            segments[i].getLayoutParams().width = (int) (slot * share);
            segments[i].requestLayout();
        }
    }
}
