/*
 * Click handler for a programme-guide entry that shows a short toast: the title for a live entry,
 * otherwise the title with its begin time formatted by PlayerController.formatTime.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.almevia.mytv0.MainActivity;
import com.almevia.mytv0.data.EPG;

/* 节目单条目的点击事件：直播中的节目提示名称，其余提示预告及时间 */
public final class EpgInfoClickListener implements View.OnClickListener {

    public final boolean live;
    public final PlayerController owner;
    public final EPG epg;

    public EpgInfoClickListener(boolean live, PlayerController owner, EPG epg) {
        this.live = live;
        this.owner = owner;
        this.epg = epg;
    }

    @Override
    public final void onClick(View v) {
        PlayerController owner = this.owner;
        EPG epg = this.epg;
        boolean live = this.live;
        MainActivity activity = owner.activity;
        // live is fixed at construction, so the message style does not change if the programme
        // starts later.
        if (live) {
            Toast.makeText(activity, "正在直播: " + epg.getTitle(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "节目预告: " + epg.getTitle() + " (" + PlayerController.formatTime(epg.getBeginTime()) + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
