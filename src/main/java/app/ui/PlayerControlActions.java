/*
 * Handles the player overlay's control buttons as a Function1 taking the clicked view, which must
 * be a TextView because invoke casts it before branching. Branches either show a toast, flip state
 * on the current channel or the player, or hand off to the activity; each returns Unit.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import app.model.ChannelEventKind;
import app.model.ChannelModel;

import com.almevia.mytv0.MainActivity;
import com.almevia.mytv0.data.TV;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/* 播放器控件点击事件分发，按钮类型由字段 action 区分 */
public final class PlayerControlActions implements Function1 {

    /**
     * Selects the branch in invoke(): 0 channel name, 1 favourite, 2 aspect ratio, 3 mute,
     * 4 settings, any other value orientation.
     */
    public final int action;
    public final PlayerController owner;

    public PlayerControlActions(PlayerController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object clicked) {
        TextView view = (TextView) clicked;
        switch (this.action) {
            case 0: {
                // 提示当前频道名称
                ChannelModel channel = this.owner.currentTv;
                TV tv;
                String name;
                // Any null along channel, its TV or the name falls back to the unknown-channel
                // label.
                if (channel == null || (tv = channel.tv) == null || (name = tv.getName()) == null) {
                    name = "未知频道";
                }
                String message = "当前频道: " + name + " | 高清直播源";
                Toast.makeText(this.owner.activity, message, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 1: {
                // 切换收藏状态
                ChannelModel channel = this.owner.currentTv;
                // With no current channel the click does nothing, not even a toast.
                if (channel != null) {
                    // liked holds the old value, so !liked is the new state used for the glyph,
                    // colour and message; the listener is told before the view changes.
                    boolean liked = channel.liked;
                    channel.liked = !liked;
                    channel.listener.onChannelChanged(channel, ChannelEventKind.LIKE);
                    view.setText(!liked ? "\u2665" : "\u2661");
                    view.setTextColor(!liked ? Color.parseColor("#FBBF24") : Color.WHITE);
                    String message = !liked ? "已加入我的收藏" : "已取消收藏";
                    Toast.makeText(this.owner.activity, message, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // 提示画面比例
                MainActivity activity = this.owner.activity;
                // The label text comes from the player fragment; this branch only displays it.
                Toast.makeText(activity, "画面比例: ".concat(activity.playerFragment.getAspectRatioLabel()), Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 3: {
                // 静音切换
                ExoPlayer player = this.owner.activity.playerFragment.player;
                String icon;
                if (player != null) {
                    // Any volume above zero mutes; unmuting always restores full volume 1.0, not
                    // the earlier level.
                    if (player.getVolume() > 0.0F) {
                        player.setVolume(0.0F);
                        icon = "\ud83d\udd07";
                    } else {
                        player.setVolume(1.0F);
                        icon = "\ud83d\udd0a";
                    }
                } else {
                    icon = "\ud83d\udd0a";
                }
                view.setText(icon);
                return Unit.INSTANCE;
            }
            case 4: {
                this.owner.activity.showSettings();
                return Unit.INSTANCE;
            }
            default: {
                // 开启横屏设置时强制横屏
                if (ClientBrandManager.getFeatureState("orientation", false).equals("enabled")) {
                    this.owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
