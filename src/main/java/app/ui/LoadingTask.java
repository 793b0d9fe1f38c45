package app.ui;

import app.databinding.LoadingBinding;
import kotlin.jvm.functions.Function0;

/**
 * The startup cover's delayed steps. Kind 0 ends showReady after its 600 ms: the cover leaves
 * startup mode as handed off to the player and the callback hides it. Kind 4 ends
 * MainActivityTask's fade-out of a transition cover: the flags are reset and the callback runs.
 */
public final class LoadingTask implements Runnable {
    public final LoadingFragment fragment;
    public final LoadingBinding binding;
    public final Function0<?> callback;
    public final int kind;

    public LoadingTask(LoadingFragment fragment, LoadingBinding binding, Function0<?> callback, int kind) {
        this.fragment = fragment;
        this.binding = binding;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            if (fragment.pendingStartupRunnable == this) fragment.pendingStartupRunnable = null;
            fragment.isStartupMode = false;
            fragment.handedOff = true;
        } else {
            fragment.handedOff = false;
            fragment.isStartupMode = false;
        }
        callback.invoke();
    }
}
