package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.almevia.mytv0.MainActivity;

/**
 * Touches that reach MainActivity (no view took them) act as the remote's keys: a vertical fling
 * changes channel (up = next, as the down key), a tap on the left third opens the channel list
 * (left key; on a phone the side panel's channel drawer), on the right third the menu (right key),
 * in the middle the channel menu (OK key), or on a phone in landscape the quick bar.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Context context;
    public final MainActivity activity;

    public GestureListener(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    static MenuArea areaOf(float x, int width) {
        if (x < width / 3f) return MenuArea.CHANNELS;
        if (x > width * 2 / 3f) return MenuArea.CONTROLS;
        return MenuArea.CENTER;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        switch (areaOf(e.getX(), context.getResources().getDisplayMetrics().widthPixels)) {
            case CHANNELS:
                if (activity.sidePanelController != null) activity.sidePanelController.showDrawer();
                else activity.showChannelList();
                break;
            case CONTROLS:
                activity.toggleMenu();
                break;
            default:
                if (!activity.isTvMode() && context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.showLandscapeBar();
                } else {
                    activity.showFragment(activity.channelMenuFragment);
                }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) return false;
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) < activity.dpToPx(60) || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())) return false;
        if (dy < 0) activity.channelDown();
        else activity.channelUp();
        return true;
    }
}
