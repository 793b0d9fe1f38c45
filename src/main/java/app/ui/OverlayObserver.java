package app.ui;

import com.almevia.mytv0.MainActivity;

import app.model.ChannelModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observes the view model's channels-ready event for the phone overlay: it shows the
 * current channel and rebuilds its group chips and channel list from the new channels.
 */
public final class OverlayObserver implements Function1<Boolean, Unit> {
    public final MainActivity activity;
    public final int kind;
    public final PlayerController overlay;

    public OverlayObserver(MainActivity activity, int kind, PlayerController overlay) {
        this.activity = activity;
        this.kind = kind;
        this.overlay = overlay;
    }

    @Override
    public Unit invoke(Boolean ready) {
        if (ready != null && ready) {
            ChannelModel current = activity.getViewModel().groupModel.current();
            if (current != null) overlay.bindTv(current);
            overlay.updateChannelList();
            overlay.updateTabs();
        }
        return Unit.INSTANCE;
    }
}
