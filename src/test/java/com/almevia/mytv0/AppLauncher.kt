package com.almevia.mytv0

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testutil.AppHarness
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app: the backend stand-in, the setting that points the app at it (mytv.backend),
 * then MainActivity under Robolectric as a TV box (-Dlaunch.mode=phone: a phone in portrait),
 * signed in to a stand-in account first with -Dlaunch.account=<id> (through the app's own
 * password/link login). It runs the app's clock for -Dlaunch.seconds (12), prints the view tree
 * and the dialogs, and writes target/screenshots/launch.png. Not a test (its name does not end in
 * Test): mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun run() {
        AppHarness(tv = System.getProperty("launch.mode") != "phone").use { app ->
            println("backend stand-in on ${app.backend.url()}")
            System.getProperty("launch.account")?.let { id -> app.signIn(id); println("signed in as $id") }
            val activity = app.start()
            app.runUntil(java.lang.Long.getLong("launch.seconds", 12))
            dump(activity.window.decorView, "")
            val dialogs = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            dialogs.forEach { f -> f.dialog?.window?.let { println("dialog ${f.javaClass.simpleName}:"); dump(it.decorView, "  ") } }
            println("screenshot: " + screenshot(activity.window.decorView, dialogs.mapNotNull { it.dialog?.window?.decorView }, "launch"))
        }
    }

    /** The activity's window with its dialogs' windows drawn on top, centred, as the screen shows them. */
    private fun screenshot(root: View, dialogs: List<View>, name: String): File {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs) {
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val out = File("target/screenshots", "$name.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out.absoluteFile
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility == View.GONE) return
        val id = if (v.id == View.NO_ID) "" else " " + runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("#${v.id}")
        val text = if (v is TextView) " \"${v.text}\"" else ""
        println(indent + v.javaClass.simpleName + id + text + if (v.visibility == View.INVISIBLE) " (invisible)" else "")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            exitProcess(if (JUnitCore.runClasses(AppLauncher::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
