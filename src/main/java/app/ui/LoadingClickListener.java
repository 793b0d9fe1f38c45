package app.ui;

import android.view.View;

import app.databinding.LoadingBinding;

/**
 * The startup cover's buttons: kind 0 is the primary button ("重新检测"), 1 the secondary one
 * ("手动拉取源"). Both buttons are disabled until the cover is shown again, so a repeated tap
 * cannot start a second attempt.
 */
public final class LoadingClickListener implements View.OnClickListener {
    public final LoadingFragment fragment;
    public final int kind;

    public LoadingClickListener(LoadingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        LoadingBinding binding = fragment.binding;
        if (binding != null) {
            binding.primaryButton.setEnabled(false);
            binding.secondaryButton.setEnabled(false);
        }
        MainActivityAction callback = kind == 0 ? fragment.primaryCallback : fragment.secondaryCallback;
        if (callback != null) callback.invoke();
    }
}
