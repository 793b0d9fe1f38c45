/*
 * Handles the true/false outcome of a source load and decides what the startup screen shows next.
 * False maps the view model's status to an error cover. True checks the account state, then the
 * channel list, and finally starts the first channel or reports the one already playing. The
 * handler carries the login attempt number it was created for, and it acts only while that attempt
 * is current and the activity is neither finishing nor destroyed.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Log;

import com.almevia.mytv0.MainActivity;

import java.util.List;

import androidx.lifecycle.Lifecycle;

import app.model.ChannelCategoryList;
import app.model.ChannelModel;
import app.prefs.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartupStatusHandler implements Function1<Boolean, Unit> {
    public final int generation;

    public final MainActivity activity;

    public StartupStatusHandler(int generation, MainActivity activity) {
        this.generation = generation;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Boolean obj) {
        int generation = this.generation;
        MainActivity this$0 = this.activity;
        // Unboxing here throws NullPointerException if the outcome is null.
        boolean booleanValue = obj;
        int defaultFlag = MainActivity.defaultFlag;
        // Ignores results from an outdated attempt or a closing activity.
        if (generation == this$0.loginAttempt) {
            if (!this$0.isFinishing()) {
                if (!this$0.isDestroyed()) {
                    // The loading flag is cleared and the pending source timeout removed before
                    // any cover is shown.
                    this$0.loadingSources = false;
                    this$0.mainHandler.removeCallbacks(this$0.sourceTimeoutRunnable);
                    if (!booleanValue) {
                        String str;
                        String str2;
                        // Ordinals 1 to 5 each get their own title and text. Ordinal 0 and
                        // anything above 5 get the generic message. Only ordinal 1 passes false as
                        // the third argument; every other case passes true.
                        switch (this$0.getViewModel().status.ordinal()) {
                            case 1:
                                str = "缺少订阅链接";
                                str2 = "账号没有可用订阅地址，请重新登录或联系管理员检查源绑定。";
                                this$0.showStatusCover(str, str2, false);
                                break;
                            case 2:
                                str = "网络连接失败";
                                str2 = "无法连接订阅服务器。请检查网络、DNS 或代理设置后重新检测。";
                                this$0.showStatusCover(str, str2, true);
                                break;
                            case 3:
                                str = "订阅服务器异常";
                                str2 = "服务器未返回正常结果，可能是账号失效、服务维护或线路异常。请稍后重试。";
                                this$0.showStatusCover(str, str2, true);
                                break;
                            case 4:
                                str = "播放源格式异常";
                                str2 = "服务器返回的内容不是有效节目单，本地旧频道没有被覆盖。请手动拉取源或联系管理员。";
                                this$0.showStatusCover(str, str2, true);
                                break;
                            case 5:
                                str = "播放源为空";
                                str2 = "节目单中没有可播放频道，请手动拉取源或检查套餐源绑定。";
                                this$0.showStatusCover(str, str2, true);
                                break;
                            default:
                                str = "无法更新播放源";
                                str2 = "没有成功获取最新节目单。请重新检测；如果仍失败，可点击“手动拉取源”。";
                                this$0.showStatusCover(str, str2, true);
                                break;
                        }
                    } else {
                        // Even with channels loaded, an account that is not VALID shows its status
                        // text with false. Only EXPIRED can also start a renewal.
                        if (AuthManager.currentStatus != AuthStatus.VALID) {
                            this$0.showStatusCover("账号暂不可播放", AuthManager.getStatusText(), false);
                            if (AuthManager.currentStatus == AuthStatus.EXPIRED) {
                                SubscriptionDialogFragment renewRequest = this$0.renewRequest;
                                // The renew dialog last opened is in flight until it is destroyed.
                                if (renewRequest == null || renewRequest.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                    this$0.startRenewal();
                                }
                            }
                        } else if (((List) this$0.getViewModel().channels).isEmpty()) {
                            this$0.showStatusCover("没有可播放频道", "订阅已返回，但没有解析出可播放频道。请手动拉取源；仍失败时请检查账号套餐和源绑定。", true);
                        } else {
                            // Progress jumps to 78 percent, the cover is marked active and an 8000
                            // ms startup timeout is posted before a channel is chosen.
                            this$0.startupFragment.updateProgress(78.0F, "节目单已更新，正在连接首个频道 (78%)", false);
                            this$0.startupCoverActive = true;
                            this$0.mainHandler.postDelayed(this$0.startupTimeoutRunnable, 8000L);
                            ChannelModel item = this$0.getViewModel().groupModel.current();
                            if (item == null) {
                                ChannelCategoryList group = this$0.getViewModel().groupModel;
                                int size = ((List) this$0.getViewModel().channels).size();
                                SharedPreferences sp = AppPrefs.sp;
                                int saved = sp.getInt("channel", 0);
                                int index;
                                // The saved channel is 1-based; out of range falls back to the first one.
                                if (1 <= saved && saved <= size) {
                                    // For example, saved 3 with 10 channels gives index 2. Saved 0
                                    // or saved 11 falls back to index 0.
                                    index = AppPrefs.sp.getInt("channel", 0) - 1;
                                } else {
                                    index = 0;
                                }
                                item = group.channelAt(index);
                            }
                            PlayerFragment playerFragment = this$0.playerFragment;
                            ChannelModel video = playerFragment.currentModel;
                            // A model that is already playing counts as the first frame, even when
                            // it differs from item, so the channel is not selected again.
                            if (video != null && playerFragment.isPlaying()) {
                                this$0.onPlayerFirstFrame(video);
                            } else if (item != null) {
                                Log.i("MainActivity", "Starting verified startup channel: " + item.tv.getTitle());
                                item.select(false);
                            } else {
                                this$0.showStatusCover("无法选择首个频道", "节目单已经载入，但没有找到可选频道。请手动拉取最新播放源。", true);
                            }
                        }
                    }
                }
            }
        }
        Unit unit = Unit.INSTANCE;
        return unit;
    }

}
