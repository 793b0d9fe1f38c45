package com.almevia.mytv0

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.prefs.AppPrefs

/** 开机自启动 (pref boot_startup): once the device has booted, MainActivity starts when the switch is on. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AppPrefs.sp.getBoolean("boot_startup", false)) {
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
