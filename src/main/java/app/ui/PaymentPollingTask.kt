/*
 * Polls the order's payment status up to 30 times, waiting 10 s before each fetch on the IO
 * dispatcher, and hands each result to the fragment. Polling stops once the fragment is renewed or
 * applyAuthResult accepts a result.
 */
package app.ui

/** Polls payment status every 10 s for up to 5 minutes. Stops early on success or once renewed. */
suspend fun paymentPollingTask(fragment: SubscriptionDialogFragment, orderId: String, tradeNo: String) {
    val maxAttempts = 30 // 30 × 10 s = 5 min
    repeat(maxAttempts) { i ->
        kotlinx.coroutines.delay(10_000)
        if (fragment.renewed) {
            return
        }
        val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            PaymentStatusFetcher.fetch(orderId)
        }
        // Acceptance cancels both the polling job and the push connection. The pending text shows
        // elapsed seconds: 10 on the first attempt, 300 on the last.
        if (fragment.applyAuthResult(tradeNo, result)) {
            fragment.pollingJob?.cancel()
            fragment.pushConnection?.cancel()
            return
        }
        if (result.status == "pending") {
            fragment.binding!!.messageView.text =
                "等待微信到账确认 · 推送已连接 · 容错检查 ${(i + 1) * 10} 秒"
        }
    }
    // After 30 unaccepted attempts the retry button is enabled, but only if the view still exists.
    if (fragment.binding != null && !fragment.renewed) {
        fragment.binding!!.messageView.text = "仍在等待支付，系统会继续监听到账通知"
        fragment.binding!!.retryButton.isEnabled = true
    }
}
