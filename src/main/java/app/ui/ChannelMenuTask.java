package app.ui;

import com.almevia.mytv0.MainActivity;

/**
 * Kind 1: posted on the channel menu's view after a rotation, once the menu is laid out again:
 * the menu goes back to the playing channel's position.
 */
public final class ChannelMenuTask implements Runnable {
    public final ChannelMenuFragment menu;
    public final int kind;

    public ChannelMenuTask(ChannelMenuFragment menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!menu.isAdded()) return;
        MainActivity activity = (MainActivity) menu.requireActivity();
        menu.setPosition(activity.getViewModel().groupModel.getPosition());
    }
}
