package testutil

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts each written frame as played at once, so the stand-in's two-minute
 * stream ends within milliseconds and the player is READY only for a moment. Here a playing track
 * plays at the app's clock, as on a device (all tests: robolectric.properties).
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @field:RealObject private lateinit var track: AudioTrack
    private var head = 0L
    private var at = SystemClock.uptimeMillis()

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) head += (now - at) * track.sampleRate / 1000
        at = now
        head = minOf(head, super.getPlaybackHeadPosition().toLong())
        return head.toInt()
    }
}
