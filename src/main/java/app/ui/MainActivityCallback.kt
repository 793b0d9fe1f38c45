/*
 * Routes one observed value to MainActivity behaviour chosen by caseId, and casts the value to the
 * type that case expects, so a value of the wrong type for its caseId throws a ClassCastException.
 * Case 0 settles a pending source check, case 2 swaps the startup, transition and player fragments
 * for channel events and stores likes, and case 4 picks the channel to play once the list is
 * ready. The cases share state kept on the activity: mainHandler and its queued runnables,
 * networkCheckPending, fragmentHost, channelSwitchTracker, and the player fragment's player and
 * currentModel.
 */
package app.ui

import android.os.SystemClock
import android.util.Log
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.MyTVApplication
import kotlin.math.max
import app.model.ChannelEvent
import app.model.ChannelEventKind

/**
 * Observer callbacks for [MainActivity], selected by [caseId]: source check result, group change,
 * channel events, auth status, channel list readiness and ISP type.
 */
class MainActivityCallback(private val caseId: Int, private val activity: MainActivity) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (caseId) {
        // Case 0: on a failed check the pending flag and cover timeout are cleared and a status
        // cover is shown; on success something happens only if a check was still pending,
        // otherwise the cover timeout stays queued.
        0 -> {
                    val checked = value as Boolean
                    activity.let { activity ->
                        val coverTimeout = activity.coverTimeoutRunnable
                        val main = activity.mainHandler
                        if (!checked) {
                            activity.networkCheckPending = false
                            main.removeCallbacks(coverTimeout)
                            activity.showStatusCover("无法检查源更新", "未能连接源配置服务器，无法确认当前播放链接是否为最新。请重新检测或手动拉取源。", true)
                        } else if (activity.networkCheckPending) {
                            activity.networkCheckPending = false
                            main.removeCallbacks(coverTimeout)
                            main.removeCallbacks(activity.transitionHideRunnable)
                            // The transition cover hides at least 1100 ms after
                            // lastTransitionTime: with 400 ms gone it hides after 700 ms, and with
                            // 1500 ms gone max gives 0 and it hides at once. The earlier
                            // removeCallbacks keeps only one hide queued.
                            main.postDelayed(
                                activity.transitionHideRunnable,
                                max(1100L - (SystemClock.elapsedRealtime() - activity.lastTransitionTime), 0L)
                            )
                        }
                    }
        }
        1 -> {
                    // Case 1: the Int is only cast. The menu then selects the group model's
                    // current channel, and nothing happens if there is none.
                    value as Int
            activity.let { activity ->
                android.util.Log.i("MainActivity", "group changed")
                val tv = activity.viewModel.groupModel.channel.value ?: return@let
                val menu = activity.channelMenuFragment
                // Posting to the menu's view defers the selection until the view's queue runs; a
                // menu with no view yet selects nothing.
                menu.view?.post {
                    menu.selectChannel(tv)
                }
            }
        }
        2 -> {
                    val event = value as ChannelEvent
            activity.let { activity ->
                if (event.handled) return@let
                // The event is marked before any branch runs, so even a branch that returns early
                // leaves it handled and a redelivered event does nothing.
                event.handled = true
                val tv = event.channel.tv
                when (event.kind) {
                    ChannelEventKind.SUCCESS -> {
                        // SUCCESS with a null message does nothing. A non-empty message is an
                        // error and an empty one is a plain success.
                        val err = event.channel.message
                        if (err != null) {
                            if (err.isNotEmpty()) {
                                // In startup mode the error goes to the status cover, otherwise
                                // the startup fragment is hidden. In both cases the player is
                                // hidden and the transition cover is shown; its text is set only
                                // if its binding exists.
                                if (activity.startupFragment.isStartupMode) {
                                    activity.showStatusCover(
                                        "频道播放失败", err + "\n节目单已加载，但当前频道链接无法播放。请重新检测或手动拉取最新源。", true
                                    )
                                } else {
                                    activity.hideFragment(activity.startupFragment)
                                }
                                android.util.Log.i("MainActivity", tv.title + " " + err)
                                activity.hideFragment(activity.playerFragment)
                                val cover = activity.transitionFragment
                                cover.binding?.let { b -> b.statusText.text = err }
                                activity.showFragment(cover)
                            } else {
                                // A success is ignored while sources load and while startup mode
                                // waits for the player's confirmation.
                                if (activity.loadingSources) return@let
                                if (activity.startupFragment.isStartupMode) {
                                    android.util.Log.d(
                                        "MainActivity", "Ignoring model-only success while awaiting player confirmation"
                                    )
                                    return@let
                                }
                                android.util.Log.i("MainActivity", tv.title + " playing")
                                // The channel-switch cover LOADING showed goes, as on an error.
                                activity.hideFragment(activity.startupFragment)
                                activity.hideFragment(activity.transitionFragment)
                                activity.showFragment(activity.playerFragment)
                            }
                        }
                    }
                    ChannelEventKind.LOADING -> {
                        when {
                            else -> {
                        val playerFragment = activity.playerFragment
                        val loadingFragment = activity.startupFragment
                        // switchStartTime marks when this switch began.
                        playerFragment.switchStartTime = SystemClock.elapsedRealtime()
                        activity.overlayController?.stop()
                        android.util.Log.i("MainActivity", tv.title + " 嘗試播放")
                        activity.hideFragment(activity.transitionFragment)
                        // Startup mode moves the progress to 88; otherwise the startup fragment
                        // shows its retry state before being shown.
                        if (loadingFragment.isStartupMode) {
                            loadingFragment.updateProgress(88f, "正在探测媒体流并加载高清画质 (88%)...", false)
                        } else {
                            loadingFragment.showRetry()
                        }
                        activity.showFragment(loadingFragment)
                        activity.infoFragment.update(event.channel)
                        activity.playerOverlay?.bindTv(event.channel)
                        // The channel number is shown only when the "channel_num" preference is on
                        // (default off).
                        if (AppPrefs.sp.getBoolean("channel_num", false)) {
                            activity.channelFragment.showChannel(event.channel)
                        }
                        // Stop and release the current player once before switching
                        if (!playerFragment.playerReleased) {
                            // playerReleased is set first, so a second LOADING that arrives before
                            // a new player exists skips this block. The pending runnable is
                            // removed so it cannot act on the released player, and stop or release
                            // errors are logged and swallowed so the switch goes on.
                            playerFragment.playerReleased = true
                            playerFragment.pendingRunnable?.let { playerFragment.handler.removeCallbacks(it) }
                            playerFragment.pendingRunnable = null
                            playerFragment.player?.let { player ->
                                player.playWhenReady = false
                                try {
                                    player.stop()
                                    player.release()
                                } catch (e: Exception) {
                                    Log.w("PlayerFragment", "Error stopping player during channel switch", e)
                                }
                            }
                        }
                        val main = activity.mainHandler
                        // Any FinalizeRunnable still queued from an earlier quick switch is
                        // cancelled, so only the newest channel is finalized.
                        activity.fragmentHost?.let { main.removeCallbacks(it) }
                        val channel = event.channel
                        val now = android.os.SystemClock.elapsedRealtime()
                        val tracker = activity.channelSwitchTracker
                        // last is updated on every switch, delayed or not. With prev 1000 and now
                        // 1200 the gap is 200, which is inside 0..349, so the delay is 180 ms. A
                        // gap of 400, a null prev or a negative gap gives 0.
                        val prev = tracker.last
                        tracker.last = now
                        // Switches less than 350 ms apart are delayed by 180 ms
                        val delay = if (prev == null || now - prev !in 0L..349L) 0L else 180L
                        // The runnable is kept in fragmentHost so the next switch can cancel it.
                        // With no delay it runs at once on this thread.
                        activity.fragmentHost = MainActivity.FinalizeRunnable(activity, channel)
                        if (delay == 0L) {
                            activity.fragmentHost?.run()
                        } else {
                            activity.fragmentHost?.let { main.postDelayed(it, delay) }
                        }
                            }
                        }
                    }
                    ChannelEventKind.LIKE -> {
                        // Channels with id -1 are skipped entirely, including the stored like set.
                        if (tv.id != -1) {
                            if (event.channel.liked) {
                                // Category 0 holds the liked channels.
                                val category = activity.viewModel.groupModel.categoryAt(0)
                                if (category != null) {
                                    val channelsData = category.channelsLiveData
                                    // An empty LiveData is first seeded with a list holding only
                                    // this channel.
                                    if (channelsData.value == null) {
                                        channelsData.value = listOf(event.channel)
                                    }
                                    val index = category.channels.indexOfFirst { it.tv.id == tv.id }
                                    // The channel is appended only if no entry has its id, so a
                                    // repeated like adds nothing.
                                    if (index == -1) {
                                        val list = category.channels.toMutableList()
                                        list.add(event.channel)
                                        channelsData.value = list
                                        // The event carries the index computed from
                                        // category.channels after the new list is posted, and the
                                        // version from before the increment, so each add or remove
                                        // notification has its own version.
                                        category.addedEvent.value = Pair(category.channels.size - 1, category.version)
                                        category.version++
                                    }
                                }
                            } else {
                                val category = activity.viewModel.groupModel.categoryAt(0)
                                if (category != null) {
                                    val id = tv.id
                                    if (category.channels.isNotEmpty()) {
                                        // An unlike removes the first entry with the id, and
                                        // removedEvent reports that index.
                                        val index = category.channels.indexOfFirst { it.tv.id == id }
                                        if (index != -1) {
                                            val list = category.channels.toMutableList()
                                            list.removeAt(index)
                                            category.channelsLiveData.value = list
                                            category.removedEvent.value = Pair(index, category.version)
                                            category.version++
                                        }
                                    }
                                }
                            }
                            val isLike = event.channel.liked
                            val tvId = event.channel.tv.id
                            // Likes are stored as a set of id strings. The set read from
                            // SharedPreferences is copied before editing, and a null read starts
                            // from an empty set.
                            val current = AppPrefs.sp.getStringSet("like", emptySet())
                            val likes = when {
                                current == null -> mutableSetOf<String>()
                                else -> current.toMutableSet()
                            }
                            // Set add and remove make a repeated like or unlike leave the stored
                            // set unchanged.
                            if (isLike) likes.add(tvId.toString()) else likes.remove(tvId.toString())
                            AppPrefs.sp.edit().putStringSet("like", likes).apply()
                        }
                    }
                }
            }
        }
        // Case 3: the renew dialog opens only when status is EXPIRED, no update is downloading and
        // the login dialog is absent or not added.
        3 -> {
                    val status = value as AuthStatus
            activity.let { activity ->
                if (!UpdateManager.downloading) {
                    val loginDialog = activity.supportFragmentManager.findFragmentByTag("LoginDialogFragment")
                    if ((loginDialog == null || !loginDialog.isAdded) && status == AuthStatus.EXPIRED) {
                        activity.showRenewDialog()
                    }
                }
            }
        }
        4 -> {
                    val ready = value as Boolean
            activity.let { activity ->
                if (!ready) return@let
                // Cached channels with a cached user and config wait for the startup refresh: it
                // decides what plays (its channels replace them, or a status or error cover stays
                // with nothing playing behind it).
                if (activity.viewModel.fromCache) {
                    // Both the user id and the config must be non-empty to defer, so a cache with
                    // either one missing autoplays here.
                    val hasCache = !AppPrefs.sp.getString("auth_user_id", "").isNullOrEmpty()
                            && !AppPrefs.sp.getString("config", "").isNullOrEmpty()
                    if (hasCache) {
                        android.util.Log.i("MainActivity", "Deferring cached-channel autoplay until startup refresh")
                        return@let
                    }
                }
                // wasStarted makes the success toast appear once per time it is set.
                if (activity.wasStarted) {
                    activity.wasStarted = false
                    activity.showToast("✅ 节目单已成功更新至最新")
                }
                // loginChecked limits the channels_ready report to once. It sends the milliseconds
                // since application start, the channel count and whether the channels came from
                // cache.
                if (!activity.loginChecked) {
                    activity.loginChecked = true
                    EventReporter.report(
                        activity, "channels_ready", android.os.SystemClock.elapsedRealtime() - (activity.applicationContext as MyTVApplication).startTime,
                        activity.viewModel.channels.size.toLong(),
                        if (activity.viewModel.fromCache) "使用频道缓存" else "首次同步"
                    )
                }
                // The position is read before selection so a group change caused by it can be
                // detected below.
                val lastGroup = activity.viewModel.groupModel.position
                // A positive saved channel picks that fixed channel, otherwise the last played
                // one.
                val tv = if (AppPrefs.savedChannel() > 0) {
                    // The saved channel is 1-based: 3 with 10 channels plays index 2, and 10 plays
                    // the last one. A value above the channel count is reset to 0 and index 0
                    // plays.
                    val tvIndex = if (AppPrefs.savedChannel() <= activity.viewModel.channels.size) {
                        AppPrefs.savedChannel() - 1
                    } else {
                        AppPrefs.sp.edit().putInt("channel", 0).apply()
                        0
                    }
                    android.util.Log.i("MainActivity", "播放默認頻道")
                    activity.viewModel.groupModel.channelAt(tvIndex)
                } else {
                    android.util.Log.i("MainActivity", "播放上次頻道")
                    activity.viewModel.groupModel.last()
                }
                // The group model is reset and its current category cleared before the chosen
                // channel is selected.
                activity.viewModel.groupModel.reset()
                val prevGroup = activity.viewModel.groupModel.currentCategory()
                prevGroup?.let {
                    android.util.Log.i("MainActivity", "當前組 " + it.name)
                    it.clear()
                }
                val player = activity.playerFragment
                // A released player (a dialog or a sign-in held the screen) keeps no selection: the
                // chosen channel of the new list plays, as on a first start.
                if (player.player == null) player.currentModel = null
                val selected = player.currentModel
                // A kept selection is replaced only when the new channel has the same lines or the
                // same title, otherwise it stays as it was. With no selection the chosen channel
                // is selected, and a null tv selects nothing.
                if (selected != null) {
                    val selectedTv = selected.tv
                    tv?.let {
                        if (it.tv.uris == selectedTv.uris || it.tv.title == selectedTv.title) {
                            // The group model takes the new object too (zapping goes on from it); a
                            // channel whose lines changed plays again on the new ones.
                            if (it.tv.uris == selectedTv.uris) activity.viewModel.groupModel.select(it) else it.select(false)
                            player.currentModel = it
                        }
                    }
                } else {
                    tv?.select(false)
                }
                val currentGroup = activity.viewModel.groupModel.position
                // The menu moves only when selection changed the group position.
                if (currentGroup != lastGroup) {
                    android.util.Log.i("MainActivity", "group change")
                    activity.channelMenuFragment.selectGroup(currentGroup)
                }
                // liked is true only when "default_like" is on and the first group is current.
                activity.viewModel.groupModel.liked =
                    AppPrefs.sp.getBoolean("default_like", false) && activity.viewModel.groupModel.position == 0
                // The EPG reloads at the end of every ready pass that was not deferred.
                activity.viewModel.reloadEpg()
            }
        }
        else -> {
                    // Case for IspType values: the value is only cast.
                    value as IspType
        }
        }
    }
}
