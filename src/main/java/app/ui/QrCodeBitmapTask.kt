package app.ui

/** Renders a 440×440 QR bitmap for [content] and hands it to [host] on the main dispatcher. */
suspend fun qrCodeBitmapTask(content: String, host: SubscriptionDialogFragment) {
    // The bitmap is built on the caller's dispatcher; only the hand-off runs on Main.
    val bitmap = com.bumptech.glide.d_2.m(440, 440, content)
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        // QrImageUpdater (a Java suspend lambda) shows the bitmap.
        @Suppress("UNCHECKED_CAST")
        (QrImageUpdater(host, bitmap, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?).invoke(this)
    }
}
