/*
 * Drives a TV player overlay: it binds a channel, fills the bottom list with either a program
 * schedule or channel groups and channels, opens and closes a side schedule drawer, and keeps a
 * now-playing progress bar current. bindTv records the channel in currentTv and starts a coroutine
 * loader on the IO scope when the channel has no schedule entries. It then redraws the progress,
 * the list and, if open, the drawer. Each schedule view falls back to buildDefaultEpg's generated
 * hourly plan when a channel has no entries, and shows a window of entries around the current
 * time. Several methods use view fields such as topChannelTitleTv, tabEpgBtn and progressTrackView
 * without null checks, so those must be assigned before bindTv, updateTabs or updateProgress run.
 * setFullscreen switches the bars on and off and stops or restarts refreshTask on the main
 * handler.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ChannelCategory;
import app.model.ChannelModel;
import app.prefs.AppPrefs;
import app.tasks.TaskRunner;

import com.almevia.mytv0.MainActivity;
import com.almevia.mytv0.data.EPG;
import com.almevia.mytv0.data.TV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * Holds the state that the redraw methods share: currentTv, selectedGroup and showEpg decide what
 * each redraw shows, and the public view fields are the targets they draw into.
 */
public final class PlayerController {

    public final MainActivity activity;
    /**
     * Screen density read once in the constructor; dp() multiplies by it.
     */
    public final float density;
    /**
     * The drawer's visibility is the open/closed state that show, hide and isVisible read. While
     * it is null, all three do nothing or report closed.
     */
    public LinearLayout epgDrawer;
    /**
     * Last channel given to bindTv. It stays null until then, and the list methods fall back to a
     * fixed title while it is null.
     */
    public ChannelModel currentTv;
    /**
     * Id of the group whose channels are listed. The constructor sets -1, meaning none chosen, and
     * updateChannelList resolves it to a real group id.
     */
    public int selectedGroup;

    public TextView topChannelTitleTv;
    public TextView favBtnTv;
    public TextView tabEpgBtn;
    public TextView tabChannelsBtn;
    public LinearLayout epgListContainer;
    public HorizontalScrollView channelTabScroll;
    public LinearLayout channelTabContainer;
    /**
     * True shows the schedule in the bottom list; false shows group chips and channel rows.
     * updateTabs highlights the matching tab.
     */
    public boolean showEpg = true;

    public TextView currentProgTitleTv;
    public TextView startTimeTv;
    public TextView endTimeTv;
    public TextView elapsedTimerTv;
    public FrameLayout progressTrackView;
    /**
     * Its width is set by updateProgress to the elapsed fraction of progressTrackView's width.
     */
    public View progressFillView;

    public TextView channelInfoTv;
    public TextView hintTv;

    public TextView playPauseBtnTv;
    public TextView muteBtnTv;

    public LinearLayout epgDrawerList;
    public TextView epgDrawerTitleTv;
    public LinearLayout topBar;
    public LinearLayout bottomPanel;

    /**
     * Scope on the IO dispatcher in which bindTv launches EPG loaders.
     */
    public final CoroutineScope scope;
    /**
     * Most recent loader launched by bindTv. It is cancelled before a new one starts, so only the
     * newest loader is left uncancelled.
     */
    public Job refreshJob;

    /**
     * Posts refreshTask on the UI thread's looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in the constructor around this controller. setFullscreen removes it and reposts it.
     */
    public final TaskRunner refreshTask;

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.75, dp(16) = 16 * 2.75 +
     * 0.5 = 44.5, which truncates to 44.
     */
    public final int dp(int value) {
        return (int) ((float) value * density + 0.5F);
    }

    /**
     * Acts only when the drawer exists and is visible, so repeated calls cause no extra relayout.
     * It hands the full screen width back to the player and passes false as the second argument.
     */
    public final void hide() {
        LinearLayout currentPanel = epgDrawer;
        if (currentPanel != null) {
            if (currentPanel.getVisibility() == View.VISIBLE) {
                currentPanel.setVisibility(View.GONE);
                activity.layoutPlayerView(activity.getResources().getDisplayMetrics().widthPixels, false);
            }
        }
    }

    /**
     * Opens the EPG drawer with the current channel's schedule; the video keeps the width left of
     * its 280 dp. The counterpart of hide().
     */
    public final void show() {
        LinearLayout currentPanel = epgDrawer;
        if (currentPanel != null && currentPanel.getVisibility() != View.VISIBLE) {
            // The schedule is rebuilt before the drawer becomes visible, so it opens with content
            // for the current channel.
            updateSchedule();
            currentPanel.setVisibility(View.VISIBLE);
            // The player gets the screen width minus the drawer. At 1920 px and density 2, 1920 -
            // 560 leaves 1360 px.
            activity.layoutPlayerView(activity.getResources().getDisplayMetrics().widthPixels - dp(280), true);
        }
    }

    public final boolean isVisible() {
        LinearLayout currentPanel = epgDrawer;
        return currentPanel != null && currentPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the channel and updates the title and favourite mark. It starts a schedule load only
     * when the channel has no entries, then redraws the progress bar, the bottom list and, if it
     * is open, the drawer.
     */
    public final void bindTv(ChannelModel tvModel) {
        currentTv = tvModel;
        TV tv = tvModel.tv;
        String title = tv.getTitle();
        // An empty title falls back to the channel name, and that name is also what the loader
        // receives.
        if (title.length() == 0) {
            title = tv.getName();
        }
        topChannelTitleTv.setText(title);

        // A liked channel shows a filled heart in amber; any other shows an outline heart in
        // white.
        favBtnTv.setText(tvModel.liked ? "♥" : "♡");
        favBtnTv.setTextColor(tvModel.liked ? Color.parseColor("#FBBF24") : Color.WHITE);

        List epg = tvModel.epgList;
        // Channels that already hold schedule entries are not fetched again.
        if (epg.isEmpty()) {
            Job oldJob = refreshJob;
            if (oldJob != null) {
                // Cancels the previous loader before the next one is launched.
                oldJob.cancel((CancellationException) null);
            }
            // The loader receives this controller, the displayed title and the channel model.
            refreshJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EpgLoader(this, title, tvModel, null));
        }

        updateProgress();
        updateEpgList();

        // A closed drawer is not redrawn, because show() rebuilds it on opening.
        if (isVisible()) {
            updateSchedule();
        }
    }

    /**
     * The active tab gets amber text on a rounded, mostly transparent amber background (alpha
     * 0x26, about 15%). The other tab gets grey text and no background. A new drawable is made on
     * each call.
     */
    public final void updateTabs() {
        if (showEpg) {
            tabEpgBtn.setTextColor(Color.parseColor("#FBBF24"));
            GradientDrawable epgShape = new GradientDrawable();
            epgShape.setColor(Color.parseColor("#26FBBF24"));
            epgShape.setCornerRadius(dp(6));
            tabEpgBtn.setBackground(epgShape);

            tabChannelsBtn.setTextColor(Color.parseColor("#9CA3AF"));
            tabChannelsBtn.setBackground(null);
        } else {
            tabChannelsBtn.setTextColor(Color.parseColor("#FBBF24"));
            GradientDrawable chansShape = new GradientDrawable();
            chansShape.setColor(Color.parseColor("#26FBBF24"));
            chansShape.setCornerRadius(dp(6));
            tabChannelsBtn.setBackground(chansShape);

            tabEpgBtn.setTextColor(Color.parseColor("#9CA3AF"));
            tabEpgBtn.setBackground(null);
        }
    }

    /**
     * Clears the container and refills it in the mode chosen by showEpg. Channel mode shows the
     * chip strip; schedule mode hides it.
     */
    public final void updateEpgList() {
        // Nothing is drawn until the container has been assigned.
        if (epgListContainer == null) {
            return;
        }
        epgListContainer.removeAllViews();

        if (!showEpg) {
            if (channelTabScroll != null) {
                channelTabScroll.setVisibility(View.VISIBLE);
            }

            updateChannelList();
        } else {
            if (channelTabScroll != null) {
                channelTabScroll.setVisibility(View.GONE);
            }

            ChannelModel tvModel = currentTv;
            // Fixed fallback title used while no channel is bound. It contains "13", so
            // buildDefaultEpg takes its news branch for it.
            String title = "CCTV13";
            if (tvModel != null) {
                String channelTitle = tvModel.tv.getTitle();
                if (channelTitle != null) {
                    title = channelTitle;
                }
            }

            List allEpgs = tvModel != null ? tvModel.epgList : null;
            if (allEpgs == null) {
                allEpgs = CollectionsKt.emptyList();
            }
            // With no entries, a generated schedule for the rest of today is shown instead.
            if (allEpgs.isEmpty()) {
                allEpgs = buildDefaultEpg(title);
            }

            long currentTimeMs = System.currentTimeMillis();
            int nowSec = (int) (currentTimeMs / 1000);

            Iterable displayList = null;
            // Lists longer than 20 are windowed around the entry that contains now. With 40
            // entries and the current one at index 10, subList(8, 25) shows indexes 8 to 24: two
            // before, the current one and 14 after.
            if (allEpgs.size() > 20) {
                int currentIndex = -1;
                int i = 0;
                for (Object epg : allEpgs) {
                    EPG epgItem = (EPG) epg;
                    int start = epgItem.getStart();
                    // Both ends count as inside, so at a boundary second the earlier of two
                    // adjacent entries is found first and becomes current.
                    if (nowSec <= epgItem.getEnd() && start <= nowSec) {
                        currentIndex = i;
                        break;
                    }
                    i++;
                }
                if (currentIndex != -1) {
                    int startIndex = currentIndex - 2;
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    int endIndex = currentIndex + 15;
                    int size = allEpgs.size();
                    displayList = allEpgs.subList(startIndex, Math.min(endIndex, size));
                } else {
                    List filtered = new ArrayList();
                    for (Object epg : allEpgs) {
                        if (((EPG) epg).getEnd() > nowSec - 600) {
                            filtered.add(epg);
                        }
                    }
                    displayList = CollectionsKt.take(filtered, 15);
                }
            } else {
                // Lists of 20 or fewer keep every entry that ended within the last 10 minutes or
                // later, with no cap on count.
                List filtered = new ArrayList();
                for (Object epg : allEpgs) {
                    if (((EPG) epg).getEnd() > nowSec - 600) {
                        filtered.add(epg);
                    }
                }
                displayList = filtered;
            }

            for (Object epg : displayList) {
                EPG epgItem = (EPG) epg;
                int start = epgItem.getStart();

                boolean isCur = nowSec <= epgItem.getEnd() && start <= nowSec;

                LinearLayout itemLayout = new LinearLayout(activity);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setPadding(dp(16), dp(13), dp(16), dp(13));

                String bgColorStr = isCur ? "#1A1C24" : "#121318";
                itemLayout.setBackgroundColor(Color.parseColor(bgColorStr));
                itemLayout.setClickable(true);
                // The click handler receives whether the entry is current, this controller and the
                // entry.
                itemLayout.setOnClickListener(new EpgInfoClickListener(isCur, this, epgItem));

                TextView titleTv = new TextView(activity);
                titleTv.setText(epgItem.getTitle());
                titleTv.setTextColor(Color.WHITE);
                titleTv.setTextSize(15.0F);
                titleTv.getPaint().setFakeBoldText(true);
                itemLayout.addView(titleTv);

                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(0, dp(5), 0, 0);

                String startStr = formatTime(epgItem.getStart());
                String endStr = formatTime(epgItem.getEnd());
                String timeStr = startStr + " - " + endStr;

                TextView timeTv = new TextView(activity);
                timeTv.setTextSize(13.0F);
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                timeTv.setLayoutParams(timeParams);

                if (isCur) {
                    // Spans 0 to 2 cover the two-character prefix, in bold amber; the rest of the
                    // text is grey.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("现在 / " + timeStr);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FBBF24")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#9CA3AF")), 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeTv.setText(ssb);
                } else {
                    timeTv.setText("今天 / " + timeStr);
                    timeTv.setTextColor(Color.parseColor("#9CA3AF"));
                }

                // Duration is in whole minutes, rounded down and at least 1. For example, 30 s
                // shows as 1 minute.
                int durationSec = epgItem.getEnd() - epgItem.getStart();
                int durationMins = durationSec / 60;
                if (durationMins < 1) {
                    durationMins = 1;
                }

                String durationStr = "";
                // 3600 s gives 60 minutes, an exact multiple, so hours alone are shown. 5400 s
                // gives 90 minutes, shown as 1 hour 30 minutes. 1800 s gives 30 minutes alone.
                if (durationMins >= 60 && durationMins % 60 == 0) {
                    durationStr = (durationMins / 60) + " 小时";
                } else if (durationMins > 60) {
                    durationStr = (durationMins / 60) + " 小时 " + (durationMins % 60) + " 分";
                } else {
                    durationStr = durationMins + " 分";
                }

                TextView durationTv = new TextView(activity);
                durationTv.setText(durationStr);
                durationTv.setTextColor(Color.parseColor("#9CA3AF"));
                durationTv.setTextSize(12.0F);

                row.addView(timeTv);
                row.addView(durationTv);
                itemLayout.addView(row);

                // A divider follows every item, including the last.
                epgListContainer.addView(itemLayout);
                View divider = new View(activity);
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
                divider.setLayoutParams(divParams);
                divider.setBackgroundColor(Color.parseColor("#1F212A"));
                epgListContainer.addView(divider);
            }
        }
    }

    /**
     * Rebuilds the group chips and the rows of the selected group. It uses epgListContainer
     * without a null check; in this file it is called from updateEpgList after that method's
     * check, and from chip clicks.
     */
    public final void updateChannelList() {
        epgListContainer.removeAllViews();

        Iterable allCategories = activity.getViewModel().groupModel.categories();
        List<ChannelCategory> visibleCategories = new ArrayList<>();
        for (Object item : allCategories) {
            ChannelCategory category = (ChannelCategory) item;
            // Groups with no channels get neither a chip nor a row.
            if (category.channelCount() > 0) {
                visibleCategories.add(category);
            }
        }

        // Group id 1 is split off and appended after the others, so when it is kept its chip comes
        // last.
        List<ChannelCategory> customGroups = new ArrayList<>();
        for (ChannelCategory category : visibleCategories) {
            if (category.id != 1) {
                customGroups.add(category);
            }
        }

        List<ChannelCategory> favGroup = new ArrayList<>();
        for (ChannelCategory category : visibleCategories) {
            if (category.id == 1) {
                favGroup.add(category);
            }
        }

        // "All channels" is left out unless show_all_channels is on or it is the only group (as ChannelScreen).
        if (!AppPrefs.sp.getBoolean("show_all_channels", false) && activity.getViewModel().groupModel.getCount() > 2) favGroup.clear();
        List mergedCategories = CollectionsKt.plus(customGroups, favGroup);

        // With no groups to show, a single centred message replaces the list and no chips are
        // rebuilt.
        if (mergedCategories.isEmpty()) {
            TextView emptyTv = new TextView(activity);
            emptyTv.setText("暂无频道列表，请先在设置中绑定订阅");
            emptyTv.setTextColor(Color.parseColor("#9CA3AF"));
            emptyTv.setTextSize(14.0F);
            emptyTv.setGravity(Gravity.CENTER);
            emptyTv.setPadding(0, dp(40), 0, 0);
            epgListContainer.addView(emptyTv);
            return;
        }

        int currentIndex = -1;
        ChannelModel cur = currentTv;
        if (cur != null) {
            SharedPreferences sp = AppPrefs.sp;
            if (sp == null) {
                // AppPrefs.sp must be initialised; a null value throws a NullPointerException
                // here.
                throw null;
            }
            boolean showAll = sp.getBoolean("show_all_channels", false);
            // With show_all_channels off, a non-zero index is reduced by one (3 becomes 2, 0 stays
            // 0). The result is then compared with group ids below.
            currentIndex = showAll ? cur.index : (cur.index != 0 ? cur.index - 1 : cur.index);
        }

        // Keep the chosen group if it still exists, else use the current channel's group,
        // else the first group with an id of at least 2, else the fallback group.
        boolean hasSelected = false;
        if (selectedGroup != -1 && !mergedCategories.isEmpty()) {
            for (Object item : mergedCategories) {
                if (((ChannelCategory) item).id == selectedGroup) {
                    hasSelected = true;
                    break;
                }
            }
        }
        if (!hasSelected) {
            boolean hasCurrent = false;
            if (currentIndex != -1 && !mergedCategories.isEmpty()) {
                for (Object item : mergedCategories) {
                    if (((ChannelCategory) item).id == currentIndex) {
                        hasCurrent = true;
                        break;
                    }
                }
            }
            if (!hasCurrent) {
                ChannelCategory firstLive = null;
                for (Object item : mergedCategories) {
                    if (((ChannelCategory) item).id >= 2) {
                        firstLive = (ChannelCategory) item;
                        break;
                    }
                }
                // With groups [3, 5, 1], selectedGroup -1 and an index of 7 that matches no id,
                // the first id of at least 2 is 3, so group 3 is chosen.
                currentIndex = firstLive != null ? firstLive.id : ((ChannelCategory) CollectionsKt.first(mergedCategories)).id;
            }
            // The resolved id is stored, so later redraws keep it for as long as that group is
            // listed.
            selectedGroup = currentIndex;
        }

        // Chips are built only when the strip container exists. The channel rows below are built
        // in either case.
        if (channelTabContainer != null) {
            channelTabContainer.removeAllViews();
            for (Object item : mergedCategories) {
                ChannelCategory cat = (ChannelCategory) item;
                int catId = cat.id;
                boolean isActive = catId == selectedGroup;
                String catName = cat.name;

                // Some group names are shown under substitute labels. The first and third
                // comparisons are case-sensitive; the second and the two substring checks after
                // them ignore case.
                if (StringsKt.contains(catName, "R传媒", false) || StringsKt.contains(catName, "账户信息", false)) {
                    catName = "账户信息";
                } else if (catName.equalsIgnoreCase("migu720")) {
                    catName = "咪咕央视";
                } else if (catName.equals("央视频")) {
                    catName = "腾讯央视";
                } else {
                    boolean containsLunbo1 = StringsKt.contains(catName, "yylubo", true);
                    boolean containsLunbo2 = StringsKt.contains(catName, "yylunbo", true);
                    if (containsLunbo1 || containsLunbo2) {
                        catName = "YY轮播";
                    }
                }

                TextView chip = new TextView(activity);
                // Each chip shows its label followed by the channel count in parentheses.
                chip.setText(catName + " (" + cat.channelCount() + ")");
                chip.setTextSize(13.0F);
                chip.getPaint().setFakeBoldText(isActive);
                chip.setPadding(dp(12), dp(6), dp(12), dp(6));

                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dp(16));
                // The active chip is solid amber with dark text; the others are dark with a thin,
                // mostly transparent white outline.
                if (isActive) {
                    bg.setColor(Color.parseColor("#FBBF24"));
                } else {
                    bg.setColor(Color.parseColor("#1C1E26"));
                    bg.setStroke(dp(1), Color.parseColor("#26FFFFFF"));
                }
                chip.setBackground(bg);
                chip.setTextColor(isActive ? Color.parseColor("#121318") : Color.parseColor("#E5E7EB"));

                chip.setClickable(true);
                // A click stores the group id and rebuilds the whole list, chips included, so the
                // highlight moves to the new group.
                chip.setOnClickListener(view -> {
                    selectedGroup = catId;
                    updateChannelList();
                });

                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                chipParams.setMarginEnd(dp(8));
                chip.setLayoutParams(chipParams);

                channelTabContainer.addView(chip);
            }
        }

        ChannelCategory selectedCat = null;
        for (Object item : mergedCategories) {
            if (((ChannelCategory) item).id == selectedGroup) {
                selectedCat = (ChannelCategory) item;
                break;
            }
        }
        if (selectedCat == null) {
            selectedCat = (ChannelCategory) CollectionsKt.first(mergedCategories);
        }

        // Reads the LiveData's current value once without observing it, so the rows change only on
        // the next redraw. A null value is treated as empty.
        List channels = (List) selectedCat.channelsLiveData.getValue();
        if (channels == null) {
            channels = CollectionsKt.emptyList();
        }

        // The playing channel is matched by TV id rather than by object identity.
        ChannelModel playing = activity.getViewModel().groupModel.current();
        Integer playingId = playing != null ? playing.tv.getId() : null;

        int index = 0;
        for (Object item : channels) {
            ChannelModel channel = (ChannelModel) item;
            // idx is the 0-based position within the selected group. It is shown as 1-based, so
            // idx 0 is labelled "1." and the click handler receives it unchanged.
            final int idx = index++;
            boolean isPlaying = playingId != null && channel.tv.getId() == playingId.intValue();

            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.setBackgroundColor(isPlaying ? Color.parseColor("#1E222D") : Color.parseColor("#121318"));
            row.setClickable(true);

            row.setOnClickListener(new ChannelClickListener(selectedCat, this, idx, channel));

            TV tv = channel.tv;
            String title = tv.getTitle();
            if (title.length() == 0) {
                title = tv.getName();
            }

            TextView nameTv = new TextView(activity);
            nameTv.setText((idx + 1) + ".  " + title);
            nameTv.setTextColor(isPlaying ? Color.parseColor("#FBBF24") : Color.WHITE);
            nameTv.setTextSize(15.0F);
            nameTv.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            nameTv.setLayoutParams(nameParams);

            TextView statusTv = new TextView(activity);
            if (isPlaying) {
                statusTv.setText("▶ 正在播放");
                statusTv.setTextColor(Color.parseColor("#FBBF24"));
                statusTv.getPaint().setFakeBoldText(true);
            } else {
                statusTv.setText("点击换台");
                statusTv.setTextColor(Color.parseColor("#6B7280"));
            }
            statusTv.setTextSize(12.0F);

            row.addView(nameTv);
            row.addView(statusTv);
            epgListContainer.addView(row);

            View line = new View(activity);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(Color.parseColor("#1F212A"));
            epgListContainer.addView(line);
        }
    }

    /**
     * Reads the "epg_data" array from a JSON object and turns each title/start/end item into an
     * EPG entry with epoch-second bounds. Start and end are HH:mm times on the given yyyy-MM-dd
     * date. Items with an empty field or the placeholder text in their title are skipped. Any
     * exception returns the empty list, discarding items already parsed.
     */
    public static final List parseEpg(PlayerController controller, String jsonStr, String date) {
        List list = CollectionsKt.emptyList();
        try {
            JSONObject rootJson = new JSONObject(jsonStr);
            JSONArray epgArray = rootJson.optJSONArray("epg_data");
            if (epgArray == null) {
                return list;
            }

            // The pattern joins date and time, for example date D and start 20:00 become D 20:00.
            // That string is parsed in the formatter's default time zone, the device's.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            List results = new ArrayList();
            int len = epgArray.length();

            for (int i = 0; i < len; ++i) {
                JSONObject item = epgArray.getJSONObject(i);
                String tTitle = item.optString("title", "");
                String tStart = item.optString("start", "");
                String tEnd = item.optString("end", "");

                if (tTitle.length() == 0 || StringsKt.contains(tTitle, "暂未提供", false) || tStart.length() == 0 || tEnd.length() == 0) {
                    continue;
                }

                Date dStart = sdf.parse(date + " " + tStart);
                if (dStart != null) {
                    // Milliseconds are divided down to epoch seconds, the unit EPG entries use
                    // throughout this class.
                    int startSec = (int) (dStart.getTime() / 1000L);
                    Date dEnd = sdf.parse(date + " " + tEnd);
                    if (dEnd != null) {
                        int endSec = (int) (dEnd.getTime() / 1000L);
                        // An end time that is not later than its start is moved on: one hour for a
                        // zero-length entry (20:00 to 20:00 becomes 20:00 to 21:00), one day for an
                        // entry that runs past midnight (23:30 to 00:30 ends the next day).
                        if (endSec <= startSec) {
                            endSec += endSec < startSec ? 86400 : 3600;
                        }
                        results.add(new EPG(startSec, endSec, tTitle));
                    }
                }
            }
            list = results;
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Generates a placeholder schedule from one hour before now (not earlier than midnight)
     * through 23:00. Each hour has a 58-minute show (3480 s) followed by a 2-minute weather slot.
     * At 14:25 it starts at 13:00 and yields 11 hours, so 22 entries, which the list views then
     * window because 22 exceeds 20.
     */
    public static ArrayList buildDefaultEpg(String title) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Minutes and smaller fields are zeroed before the hour is read. Setting the hour to 0
        // afterwards leaves local midnight today.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        int todayStartSec = (int) (calendar.getTimeInMillis() / 1000L);

        // These are plain substring checks tried in order: news, then finance, then sports. A
        // title containing any "2", such as "25", counts as finance unless it already matched
        // news.
        boolean isNews = StringsKt.contains(title, "13", false) || StringsKt.contains(title, "新闻", false);
        boolean isFinance = StringsKt.contains(title, "2", false) || StringsKt.contains(title, "财经", false);
        boolean isSports = StringsKt.contains(title, "5", false) || StringsKt.contains(title, "体育", false);

        ArrayList list = new ArrayList();
        int startHour = currentHour - 1;
        if (startHour < 0) {
            startHour = 0;
        }

        // At 23:xx, startHour is 22, so only 4 entries are generated.
        for (int i = startHour; i < 24; ++i) {
            int start = todayStartSec + i * 3600;
            int showEnd = start + 3480;
            int hourEnd = start + 3600;

            String show;
            if (isNews) {
                if (6 <= i && i < 9) {
                    show = "朝闻天下";
                } else if (i == 12) {
                    show = "新闻30分";
                } else if (13 <= i && i < 18) {
                    show = "新闻直播间";
                } else if (i == 18) {
                    show = "共同关注";
                } else if (i == 19) {
                    show = "新闻联播";
                } else if (i == 20) {
                    show = "东方时空";
                } else if (i == 21) {
                    show = "24小时";
                } else {
                    show = "新闻直播间";
                }
            } else if (isFinance) {
                if (7 <= i && i < 9) {
                    show = "第一时间";
                } else if (9 <= i && i < 12) {
                    show = "正点财经";
                } else if (i == 12) {
                    show = "天下财经";
                } else if (14 <= i && i < 17) {
                    show = "正点财经";
                } else if (i == 20) {
                    show = "经济信息联播";
                } else {
                    show = "财经直播间";
                }
            } else if (isSports) {
                show = "实况赛事精选";
            } else if (6 <= i && i < 9) {
                show = "早间新闻特辑";
            } else if (i == 12) {
                show = "午间新闻剧场";
            } else if (13 <= i && i < 18) {
                show = "精品阳光剧场 (" + title + ")";
            } else if (i == 19) {
                show = "新闻联播 / 黄金档";
            } else if (20 <= i && i < 23) {
                show = "黄金档热播剧场";
            } else {
                show = "午夜精品剧场";
            }

            list.add(new EPG(start, showEnd, show));
            list.add(new EPG(showEnd, hourEnd, "全国主要城市天气预报"));
        }
        return list;
    }

    /**
     * Chooses the entry that contains now, else the first that ends after now, else the last
     * entry. It then sets the title, the 12-hour start and end labels, the elapsed timer and the
     * fill width.
     */
    public final void updateProgress() {
        ChannelModel cur = currentTv;
        String title = "CCTV13";
        if (cur != null) {
            String channelTitle = cur.tv.getTitle();
            if (channelTitle != null) {
                title = channelTitle;
            }
        }

        long currentTimeMs = System.currentTimeMillis();
        int currentSec = (int) (currentTimeMs / 1000L);
        List entries = cur != null ? cur.epgList : null;
        if (entries == null) {
            entries = CollectionsKt.emptyList();
        }

        if (entries.isEmpty()) {
            entries = buildDefaultEpg(title);
        }

        List finalList = entries;

        EPG currentEpg = null;
        for (Object epg : finalList) {
            EPG epgItem = (EPG) epg;
            if (currentSec <= epgItem.getEnd() && epgItem.getStart() <= currentSec) {
                currentEpg = epgItem;
                break;
            }
        }

        if (currentEpg == null) {
            for (Object epg2 : finalList) {
                EPG epgItem2 = (EPG) epg2;
                if (epgItem2.getEnd() > currentSec) {
                    currentEpg = epgItem2;
                    break;
                }
            }
            if (currentEpg == null) {
                currentEpg = finalList.isEmpty() ? null : (EPG) finalList.get(finalList.size() - 1);
            }
        }

        if (currentEpg != null) {
            currentProgTitleTv.setText(currentEpg.getTitle());
            startTimeTv.setText(formatTime(currentEpg.getStart()));
            endTimeTv.setText(formatTime(currentEpg.getEnd()));

            // Elapsed time is clamped at 0 when the chosen entry has not started yet. Duration is
            // at least 1 so the division below never divides by zero.
            int elapsed = currentSec - currentEpg.getStart();
            if (elapsed < 0) {
                elapsed = 0;
            }
            int totalDuration = currentEpg.getEnd() - currentEpg.getStart();
            if (totalDuration < 1) {
                totalDuration = 1;
            }

            // An elapsed time of 3725 s is shown as 01:02:05.
            elapsedTimerTv.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", elapsed / 3600, elapsed % 3600 / 60, elapsed % 60));

            // Before layout the track width is 0, so the fill is left untouched until a later
            // call.
            int trackWidth = progressTrackView.getWidth();
            if (trackWidth > 0) {
                float percentage = (float) elapsed / (float) totalDuration;
                // A 500 px track with 600 s elapsed of 3480 gives 0.172, so 86 px. At 0 s the
                // lower bound of 0.02 still leaves a 10 px sliver.
                percentage = RangesKt.coerceIn(percentage, 0.02F, 1.0F);
                int fillWidth = (int) ((float) trackWidth * percentage);

                // Layout parameters are reapplied only when the width actually changes, avoiding a
                // relayout on every refresh.
                if (progressFillView.getWidth() != fillWidth) {
                    ViewGroup.LayoutParams params = progressFillView.getLayoutParams();
                    params.width = fillWidth;
                    progressFillView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Fills the drawer with the same window rules as updateEpgList, under a header naming the
     * channel. Items are more compact, have no click handlers, and show the duration in minutes
     * only, so 90 minutes appears as 90 rather than as hours and minutes.
     */
    public final void updateSchedule() {
        if (epgDrawerList == null) {
            return;
        }
        epgDrawerList.removeAllViews();

        ChannelModel cur = currentTv;
        String title = "CCTV13";
        if (cur != null) {
            String channelTitle = cur.tv.getTitle();
            if (channelTitle != null) {
                title = channelTitle;
            }
        }

        TextView scheduleTitle = epgDrawerTitleTv;
        if (scheduleTitle != null) {
            // The header shows the bound channel's title, or the fallback title when none is
            // bound.
            scheduleTitle.setText("📋 " + title + " 节目单");
        }

        List rawList = cur != null ? cur.epgList : null;
        if (rawList == null) {
            rawList = CollectionsKt.emptyList();
        }

        if (rawList.isEmpty()) {
            rawList = buildDefaultEpg(title);
        }

        long currentTimeMs = System.currentTimeMillis();
        int nowSec = (int) (currentTimeMs / 1000L);

        Iterable displayList = null;
        if (rawList.size() > 20) {
            int currentIndex = -1;
            int i = 0;
            for (Object epg : rawList) {
                EPG epgItem = (EPG) epg;
                int start = epgItem.getStart();
                if (nowSec <= epgItem.getEnd() && start <= nowSec) {
                    currentIndex = i;
                    break;
                }
                i++;
            }

            if (currentIndex != -1) {
                int startIndex = currentIndex - 2;
                if (startIndex < 0) {
                    startIndex = 0;
                }
                int endIndex = currentIndex + 15;
                int size = rawList.size();
                displayList = rawList.subList(startIndex, Math.min(endIndex, size));
            } else {
                List filtered = new ArrayList();
                for (Object epg : rawList) {
                    if (((EPG) epg).getEnd() > nowSec - 600) {
                        filtered.add(epg);
                    }
                }
                displayList = CollectionsKt.take(filtered, 15);
            }
        } else {
            List filtered = new ArrayList();
            for (Object epg : rawList) {
                if (((EPG) epg).getEnd() > nowSec - 600) {
                    filtered.add(epg);
                }
            }
            displayList = filtered;
        }

        for (Object epg : displayList) {
            EPG epgItem = (EPG) epg;
            int start = epgItem.getStart();

            boolean isCur = nowSec <= epgItem.getEnd() && start <= nowSec;

            LinearLayout itemLayout = new LinearLayout(activity);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setPadding(dp(14), dp(10), dp(14), dp(10));

            String bgColorStr = isCur ? "#222632" : "#12141C";
            itemLayout.setBackgroundColor(Color.parseColor(bgColorStr));

            TextView titleTv = new TextView(activity);
            titleTv.setText(epgItem.getTitle());
            titleTv.setTextColor(Color.WHITE);
            titleTv.setTextSize(14.0F);
            titleTv.getPaint().setFakeBoldText(true);
            itemLayout.addView(titleTv);

            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(4), 0, 0);

            String startStr = formatTime(epgItem.getStart());
            String endStr = formatTime(epgItem.getEnd());
            String timeRangeStr = startStr + " - " + endStr;

            TextView timeTv = new TextView(activity);
            timeTv.setTextSize(12.0F);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            timeTv.setLayoutParams(timeParams);

            if (isCur) {
                SpannableStringBuilder ssb = new SpannableStringBuilder("现在 / " + timeRangeStr);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FBBF24")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#9CA3AF")), 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeTv.setText(ssb);
            } else {
                timeTv.setText("今天 / " + timeRangeStr);
                timeTv.setTextColor(Color.parseColor("#9CA3AF"));
            }

            int durSec = epgItem.getEnd() - epgItem.getStart();
            int durMins = durSec / 60;
            if (durMins < 1) {
                durMins = 1;
            }

            TextView durTv = new TextView(activity);
            durTv.setText(durMins + "分");
            durTv.setTextColor(Color.parseColor("#9CA3AF"));
            durTv.setTextSize(11.0F);

            row.addView(timeTv);
            row.addView(durTv);
            itemLayout.addView(row);
            epgDrawerList.addView(itemLayout);

            View divider = new View(activity);
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
            divider.setLayoutParams(divParams);
            divider.setBackgroundColor(Color.parseColor("#1E212B"));
            epgDrawerList.addView(divider);
        }
    }

    /**
     * Fullscreen hides both bars and stops the refresh. Windowed mode closes the drawer, shows the
     * bars, places the bottom panel under a 16:9 player below a 50 dp top area, redraws the list
     * and restarts the refresh.
     */
    public final void setFullscreen(int screenW, int screenH, boolean fullscreen) {
        if (fullscreen) {
            if (topBar != null) topBar.setVisibility(View.GONE);
            if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
            // While fullscreen the refresh stays stopped; only the windowed branch posts it again.
            mainHandler.removeCallbacks(refreshTask);
        } else {
            hide();
            if (topBar != null) topBar.setVisibility(View.VISIBLE);
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.VISIBLE);
                int marginTopPx = dp(50);
                // At 1080 px wide and density 3, the margin is 150 px and the player height is 607
                // px (from 607.5). With a 2340 px screen height, the panel then starts at 757 px
                // and is 1583 px tall.
                int playerHeightPx = (int) (screenW * 9.0f / 16.0f);

                ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
                // The panel's existing FrameLayout params are reused so their other fields are
                // kept. Otherwise new match-parent params are created.
                FrameLayout.LayoutParams flp = (params instanceof FrameLayout.LayoutParams) ? (FrameLayout.LayoutParams) params : null;
                if (flp == null) {
                    flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                flp.topMargin = marginTopPx + playerHeightPx;
                flp.height = screenH - marginTopPx - playerHeightPx;

                bottomPanel.setLayoutParams(flp);
            }
            updateEpgList();
            // Removing before posting leaves at most one pending post of refreshTask on the
            // handler.
            mainHandler.removeCallbacks(refreshTask);
            mainHandler.post(refreshTask);
        }
    }

    /**
     * Creates a clickable, centred white text button whose click goes through ClickAction, built
     * with onClick and the button itself.
     */
    public static final TextView createButton(PlayerController controller, String text, Function1 onClick) {
        TextView button = new TextView(controller.activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16.0F);
        button.setGravity(Gravity.CENTER);
        button.setPadding(controller.dp(10), controller.dp(4), controller.dp(10), controller.dp(4));
        button.setClickable(true);
        button.setOnClickListener(new ClickAction(onClick, 8, button));
        return button;
    }

    /**
     * The icon is mutated before tinting so the tint does not spread to other users of the same
     * drawable resource. It is given 20 dp bounds because setCompoundDrawables uses a drawable's
     * own bounds.
     */
    public static final void styleIconButton(PlayerController controller, TextView btn, int iconRes, int colorInt, String contentDesc) {
        btn.setContentDescription(contentDesc);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(colorInt);
        btn.setPadding(controller.dp(8), 0, controller.dp(8), 0);
        btn.setCompoundDrawablePadding(controller.dp(4));

        Drawable drawable = controller.activity.getDrawable(iconRes);
        if (drawable != null) {
            drawable = drawable.mutate();
            if (drawable != null) drawable.setTint(colorInt);
            if (drawable != null) drawable.setBounds(0, 0, controller.dp(20), controller.dp(20));
        }
        btn.setCompoundDrawables(drawable, null, null, null);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#202A36"));
        bg.setCornerRadius(controller.dp(10));
        btn.setBackground(bg);

        // The width depends on the text present at call time: 44 dp for an icon-only button, 76 dp
        // otherwise. Text must therefore be set before this call.
        int btnWidthPx = btn.getText().length() == 0 ? controller.dp(44) : controller.dp(76);
        int btnHeightPx = controller.dp(44);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidthPx, btnHeightPx);
        params.setMarginStart(controller.dp(4));
        btn.setLayoutParams(params);
    }

    /**
     * Formats epoch seconds as a 12-hour time in the device time zone. Hour 0 becomes 12 with the
     * morning suffix, hour 12 stays 12 with the afternoon suffix, and 20:05 becomes "08:05" with
     * the afternoon suffix.
     */
    public static String formatTime(int timestampSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) timestampSec * 1000L);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String amPm;
        if (hour < 12) {
            amPm = "上午";
        } else {
            amPm = "下午";
        }

        int hour12 = hour;
        if (hour == 0) {
            hour12 = 12;
        } else if (hour > 12) {
            hour12 = hour - 12;
        }

        return String.format(Locale.CHINA, "%02d:%02d %s", hour12, minute, amPm);
    }

    /**
     * Captures the density and sets the initial state: schedule mode, no selected group, an IO
     * coroutine scope and the refresh task.
     */
    public PlayerController(MainActivity activity) {
        this.activity = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        this.density = metrics.density;

        this.showEpg = true;
        this.selectedGroup = -1;

        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

        this.refreshTask = new TaskRunner(21, this);
    }

    // MainActivity calls this once it has built the overlay's views and handed them in.
    public final void refreshTabs() { updateTabs(); updateEpgList(); }
}
