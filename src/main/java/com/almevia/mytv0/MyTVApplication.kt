package com.almevia.mytv0

import android.app.Application
import android.os.SystemClock
import app.prefs.AppPrefs
import app.ui.ImageHelper

class MyTVApplication : Application() {
    var startTime = 0L
    // The screen the app shows on now (read at each use: it may change after the start, as on a rotation).
    val screenWidth get() = resources.displayMetrics.widthPixels
    val screenHeight get() = resources.displayMetrics.heightPixels
    // Layouts are sized for a 960 x 540 dp screen; sizes scale with the real one.
    private val ratio get() = resources.displayMetrics.let { minOf(it.widthPixels / it.density / 960f, it.heightPixels / it.density / 540f) }

    val imageHelper by lazy { ImageHelper(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        startTime = SystemClock.elapsedRealtime()
        AppPrefs.sp = getSharedPreferences("MyTV", MODE_PRIVATE)
    }

    // A layout size in px, scaled; MATCH_PARENT and WRAP_CONTENT stay.
    fun scaleSize(size: Int): Int = if (size > 0) (size * ratio).toInt() else size

    // A text size in px, scaled and given in sp.
    fun scaleTextSize(size: Float): Float = size * ratio / resources.displayMetrics.scaledDensity

    companion object {
        lateinit var instance: MyTVApplication
    }
}
