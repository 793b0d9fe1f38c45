package app.ui

import app.util.QrCodes

/** Renders a 440×440 QR bitmap for [content] and hands it to [host] on the main dispatcher. */
suspend fun qrCodeBitmapTask(content: String, host: SubscriptionDialogFragment) {
    // The bitmap is built on the caller's dispatcher; only the hand-off runs on Main.
    val bitmap = QrCodes.makeQrBitmap(440, 440, content)
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        // QrImageUpdater (a Java suspend lambda) shows the bitmap.
        @Suppress("UNCHECKED_CAST")
        (QrImageUpdater(host, bitmap, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?).invoke(this)
    }
}
