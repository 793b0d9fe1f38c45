/*
 * Runs the phone build against a local DLNA renderer and checks that casting sends the playing
 * channel's address with SetAVTransportURI then Play, shows a success toast and clears the cast
 * session.
 */
package app.ui

import backend.DlnaRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testutil.AppHarness

/** Casting the playing channel to a DLNA TV: SSDP search, device description, AVTransport. */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    @Test
    fun castingThePlayingChannelSendsItsAddressToTheTv() {
        // Phone mode (tv = false), where the top quick bar holds the cast button.
        AppHarness(tv = false).use { app ->
            DlnaRenderer("客厅电视").use { tv ->
                System.setProperty("mytv.ssdp", tv.ssdpAddress())
                // The finally clears mytv.ssdp so later tests do not search at this renderer's
                // address.
                try {
                    app.signIn("13800000001")
                    val activity = app.start()
                    assertTrue(app.runUntil(30) { activity.playerFragment.isPlaying() })
                    // Captured before casting so the address the renderer receives can be compared
                    // with it.
                    val url = activity.playerFragment.currentModel!!.getVideoUrl()
                    // The phone's "投射" quick button.
                    activity.topControlBar!!.getChildAt(0).performClick()
                    val session = CastManager.session!!
                    assertTrue(app.runUntil(10) { session.list.childCount > 0 && session.list.getChildAt(0).isClickable })
                    assertEquals("已发现 1 台设备", session.status.text.toString())
                    session.list.getChildAt(0).performClick()
                    // Both calls must have arrived, in this order, for the next checks to hold.
                    assertTrue(app.runUntil(10) { tv.actions.size == 2 })
                    assertEquals(listOf("SetAVTransportURI", "Play"), tv.actions)
                    assertEquals(url, tv.currentUri)
                    assertTrue(app.runUntil(5) { ShadowToast.getTextOfLatestToast() == "已成功投射至: 客厅电视" })
                    // Closing the dialog ends the search.
                    assertNull(CastManager.session)
                    assertNull(CastManager.discoveryJob)
                } finally {
                    System.clearProperty("mytv.ssdp")
                }
            }
        }
    }
}
