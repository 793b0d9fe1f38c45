package app.ui;

import app.prefs.AppPrefs;

/**
 * Posted on the settings menu's view after the compact_menu switch changed (kind 1, the only
 * kind): hands the stored value to the view model (MainViewModel.compactMenu; nothing reads it yet).
 */
public final class MenuUpdateRunnable implements Runnable {
    public final SecondaryFragment fragment;
    public final int kind;

    public MenuUpdateRunnable(SecondaryFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        fragment.viewModel.setCompactMenu(AppPrefs.sp.getBoolean("compact_menu", true));
    }
}
