/*
 * Shows an update prompt. With updateAvailable it offers update and cancel buttons wired to
 * UpdateDialogClickListener with codes 0 and 1; otherwise it shows text as the message with one
 * button. Cancelling the offer resets UpdateManager.downloading and calls manager.callback, once.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment

class UpdateDialog(
    @JvmField
    val manager: UpdateManager,
    val text: String,
    val updateAvailable: Boolean
) : DialogFragment() {
    @JvmField
    var cancelled = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment has no activity attached.
        return activity?.let {
            AlertDialog.Builder(it).apply {
                setTitle(text)
                if (updateAvailable) {
                    setMessage("发现新版本，是否立即下载并更新？")
                        .setPositiveButton("确定更新", UpdateDialogClickListener(this@UpdateDialog, 0))
                        .setNegativeButton("取消", UpdateDialogClickListener(this@UpdateDialog, 1))
                } else {
                    // In this branch text serves as both title and message.
                    setMessage(text).setNegativeButton("确定", IgnoreClickListener())
                }
            }.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCancel(dialog: DialogInterface) {
        // Only the update offer reacts to cancel: the downloading flag is reset and the callback is
        // invoked.
        if (updateAvailable && !cancelled) {
            cancelled = true
            Log.i("UpdateManager", "onCancel update")
            UpdateManager.downloading = false
            // Skipped when no callback is set.
            manager.callback?.invoke()
        }
    }
}
