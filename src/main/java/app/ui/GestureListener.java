package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.almevia.mytv0.MainActivity;

/**
 * Taps that reach MainActivity (no view took them) act as the remote's keys. A tap on the left
 * third opens the channels (TV: the channel list, as the left key; phone: the side panel's drawer);
 * on the right third the menu on TV (right key) or the EPG drawer on a phone in landscape (in portrait
 * the overlay lists the EPG in its 节目单 tab and the video keeps its place); in the middle the
 * channel menu on TV (OK key) or the quick bar on a phone in landscape.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Context context;
    public final MainActivity activity;

    public GestureListener(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    static MenuArea areaOf(float x, int width, boolean tv) {
        if (x < width / 3f) return MenuArea.CHANNELS;
        if (x > width * 2 / 3f) return tv ? MenuArea.CONTROLS : MenuArea.EPG;
        return tv ? MenuArea.CENTER : MenuArea.CONTROLS;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean tv = activity.isTvMode();
        switch (areaOf(e.getX(), context.getResources().getDisplayMetrics().widthPixels, tv)) {
            case CHANNELS:
                if (activity.sidePanelController != null) activity.sidePanelController.showDrawer();
                else activity.showChannelList();
                break;
            case EPG:
                if (activity.playerOverlay != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) activity.playerOverlay.show();
                break;
            case CONTROLS:
                if (tv) activity.toggleMenu();
                else activity.showLandscapeBar();
                break;
            default:
                activity.showFragment(activity.channelMenuFragment);
        }
        return true;
    }
}
