package app.ui

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import app.databinding.PlayerBinding
import app.model.ChannelModel
import app.net.HttpClientProvider
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity

/**
 * The player: media3 ExoPlayer in a PlayerView. [play] hands the channel's stream URL (the line
 * ChannelModel.videoIndex of its sourceList) to a fresh player; when it fails the error is reported
 * on the channel (ChannelModel.message).
 */
class PlayerFragment : Fragment() {
    @JvmField var binding: PlayerBinding? = null
    @JvmField var player: ExoPlayer? = null

    /** The channel handed to the player last. */
    @JvmField var currentModel: ChannelModel? = null
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var pendingRunnable: Runnable? = null
    @JvmField var switchStartTime = 0L
    @JvmField var playerReleased = false

    /** While an expiry dialog holds the screen the player is not started. */
    @JvmField var expiryActive = false
    @JvmField var startupHold = false

    /** The player was released for a dialog and starts again on the next play(). */
    @JvmField var reloadNeeded = false

    private var started = false
    private var reported = false

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                started = true
                val model = currentModel ?: return
                if (!reported) {
                    reported = true
                    model.message = ""
                }
            }
        }

        override fun onRenderedFirstFrame() {
            started = true
            currentModel?.let { (activity as? MainActivity)?.onPlayerFirstFrame(it) }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            (activity as? MainActivity)?.updateOverlayAutoHide(isPlaying)
        }

        override fun onPlayerError(error: PlaybackException) {
            val model = currentModel ?: return
            reported = true
            model.message = "播放失败 (${error.errorCodeName})"
        }
    }

    /** Streams on the code's fixed hosts go to the backend stand-in when the setting is on (HttpClientProvider.backendUrl). */
    private val dataSourceFactory: DataSource.Factory by lazy {
        ResolvingDataSource.Factory(DefaultDataSource.Factory(requireContext(), DefaultHttpDataSource.Factory())) { spec ->
            val local = HttpClientProvider.backendUrl(spec.uri.toString())
            if (local == null) spec
            else spec.withUri(Uri.parse(local)).withAdditionalHeaders(mapOf("X-Original-Host" to (spec.uri.host ?: "")))
        }
    }

    /** 软件解码 (pref soft_decode) on: software decoders before hardware ones. */
    private val decoders = MediaCodecSelector { mimeType, secure, tunneling ->
        val infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling)
        if (AppPrefs.sp.getBoolean("soft_decode", false)) infos.sortedBy { it.hardwareAccelerated } else infos
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = PlayerBinding.inflate(inflater, container, false)
        b.playerView.useController = false
        b.playerView.player = player
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.onReady("player")
    }

    override fun onDestroyView() {
        binding?.playerView?.player = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    /** Plays [model] (its current line) on a new player. */
    fun play(model: ChannelModel) {
        currentModel = model
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
        if (expiryActive) {
            reloadNeeded = true
            return
        }
        startPlayer()
    }

    private fun startPlayer() {
        val model = currentModel ?: return
        val url = model.getVideoUrl()
        if (url.isNullOrEmpty()) {
            model.message = "没有可用的播放地址"
            return
        }
        release()
        val exo = ExoPlayer.Builder(requireContext(), DefaultRenderersFactory(requireContext()).setMediaCodecSelector(decoders))
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()
        exo.addListener(listener)
        binding?.playerView?.player = exo
        player = exo
        playerReleased = false
        reloadNeeded = false
        started = false
        reported = false
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.playWhenReady = true
        exo.prepare()
    }

    /** Resumes playback, starting a new player when it was released. */
    fun play() {
        if (expiryActive) return
        val exo = player
        if (exo == null || playerReleased || reloadNeeded) startPlayer() else exo.playWhenReady = true
    }

    fun pause() {
        player?.playWhenReady = false
    }

    /** Stops and releases the player (a dialog covers it); play() or reload() starts a new one. */
    fun release() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
        binding?.playerView?.player = null
        player?.release()
        player = null
        playerReleased = true
    }

    /** The login dialog covers the player: playback stops (release). */
    fun onOverlayShown() = release()

    /** The account dialog covers the player: playback stops (release). */
    fun onDialogShown() = release()

    /** Plays the current channel again on a new player (its current line). */
    fun reload() {
        startPlayer()
    }

    /** Phone: landscape fills the screen; portrait shows a 16:9 picture of [width] under the 50 dp top bar. */
    fun resize(width: Int, landscape: Boolean) {
        val view = binding?.playerView ?: return
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        if (landscape) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.topMargin = 0
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            params.width = width
            params.height = width * 9 / 16
            params.topMargin = (50 * resources.displayMetrics.density + 0.5f).toInt()
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        }
        view.layoutParams = params
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun isReady(): Boolean = player?.playbackState == Player.STATE_READY

    /** The current channel reached READY or drew its first frame. */
    fun hasStartedPlayback(): Boolean = player != null && started

    val aspectRatioLabel: String
        get() = when (binding?.playerView?.resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> "铺满全屏"
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> "裁剪居中"
            else -> "标准比例"
        }
}
