/*
 * Reacts to player events for the expiry reminder dialog's video. Errors and playback states drive
 * a retry runnable and a restart runnable that both run on the owner dialog's handler. A shared
 * handler is what lets one callback cancel work queued by another. On error the pending retry is
 * dropped and run at once. When the player becomes ready, the retry is cancelled and the status
 * text changes. When playback ends, the restart is scheduled half a second later.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.common.Metadata;
import androidx.media3.common.text.Cue;

import java.util.List;

import actions.ActionRunnable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only onPlayerError and onPlaybackStateChanged do any work. Every other player callback is left empty.
 */
public final class PlayerEventListener implements Player.Listener {
    /**
     * Supplies the handler and the restart runnable, so all scheduling here runs on that one
     * handler's thread.
     */
    public final ExpiryReminderDialogFragment owner;
    /**
     * Must be the same instance that is posted to the owner's handler, since removeCallbacks
     * matches by identity.
     */
    public final ActionRunnable retryRunnable;
    /**
     * Written only when playback becomes ready.
     */
    public final TextView statusText;

    public PlayerEventListener(ExpiryReminderDialogFragment owner, ActionRunnable retryRunnable, TextView statusText) {
        this.owner = owner;
        this.retryRunnable = retryRunnable;
        this.statusText = statusText;
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Handler handler = this.owner.handler;
        ActionRunnable retryRunnable = this.retryRunnable;
        // Removing pending copies first means a retry queued earlier does not run again after the
        // immediate one.
        handler.removeCallbacks(retryRunnable);
        retryRunnable.run(); // Trigger immediate retry
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        ExpiryReminderDialogFragment dialog = this.owner;
        // Once the player is ready, no retry is needed, so any queued retry is cancelled before
        // the prompt is shown.
        if (state == Player.STATE_READY) {
            dialog.handler.removeCallbacks(this.retryRunnable);
            // The text is a fixed prompt and takes no player data, so every ready transition
            // writes the same string.
            this.statusText.setText("可随时关闭或在线续费");
        }
        // The two checks are separate, but a single state value can match at most one of them.
        if (state == Player.STATE_ENDED) {
            // The 500 ms delay spaces out restarts, so a clip that ends again at once loops at
            // most twice a second.
            dialog.handler.postDelayed(dialog.restartRunnable, 500L);
        }
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public final void onVolumeChanged(float volume) {
    }
}
