package app.ui;

/**
 * Posted on the channel menu's view after a rotation, once it is laid out again: the menu
 * re-applies its size for the new screen.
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
        if (menu.isAdded()) menu.updateSize();
    }
}
