package app.ui;

import com.almevia.mytv0.MainActivity;

/**
 * The account switch MainActivity.switchAccount posts 1,500 ms after its "正在切换账号"
 * cover. The old account's playback stops, then the start runs again; with no account stored it
 * shows the "尚未登录" cover and the login dialog.
 */
public final class AccountSwitchTask implements Runnable {
    public final MainActivity activity;
    public final Object extra;
    public final int kind;

    public AccountSwitchTask(MainActivity activity, Object extra, int kind) {
        this.activity = activity;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.playerFragment.pause();
        activity.startSourceLoad(false);
    }
}
