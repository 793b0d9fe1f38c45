/*
 * Keeps a server-sent event connection open for one order and reconnects 1.5 s after each drop or
 * error. It stops once the scope is cancelled or owner.renewed is set. A non-pending data line
 * fetches the payment status on IO and hands the snapshot to PollPaymentTask on Main, and a true
 * result ends the stream. The current Call is published in owner.eventCall so other code can abort
 * a blocking read. It is cleared after each connection.
 */
package app.ui

import app.net.HttpClientProvider
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 付款事件推送流任务：建立事件流长连接，收到非 pending 事件后查询支付状态并交给页面处理，断开后稍候重连。
 */
class PaymentEventStream(
    private val owner: SubscriptionDialogFragment,
    private val orderId: String,
    private val callbackTag: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A call timeout of 0 disables the whole-call limit, so a long-lived stream is not cut off
        // by it.
        val eventClient = HttpClientProvider.getClient("https://service.example")
            .newBuilder()
            .callTimeout(0L, TimeUnit.MILLISECONDS)
            .build()
        while (scope.isActive && !owner.renewed) {
            try {
                val request = Request.Builder()
                    .url("https://service.example/payment/events/$orderId")
                    .get()
                    .addHeader("Accept", "text/event-stream")
                    .addHeader("Cache-Control", "no-cache")
                    .build()
                val call = eventClient.newCall(request)
                // Published before execute so an outside cancel aborts the read; that surfaces as
                // an exception caught below.
                owner.eventCall = call
                call.execute().use { opened ->
                    check(opened.isSuccessful) { "付款推送连接失败（${opened.code}）" }
                    // A non-2xx status or empty body throws, which the catch turns into a retry
                    // after the delay.
                    val source = opened.body?.source() ?: error("付款推送连接为空")
                    while (scope.isActive && !owner.renewed) {
                        // Null means the server closed the stream; breaking out leads to a
                        // reconnect.
                        val line = source.readUtf8Line() ?: break
                        if (line.startsWith("data:")) {
                            // For example "data: PENDING " becomes "pending"; lines without
                            // "data:" are ignored.
                            val msg = line.removePrefix("data:").trim().lowercase(Locale.ROOT)
                            if (msg != "pending") {
                                val snapshot = withContext(Dispatchers.IO) {
                                    PaymentStatusFetcher.fetch(orderId)
                                }
                                val done = withContext(Dispatchers.Main) {
                                    PollPaymentTask(snapshot, owner, callbackTag).invoke()
                                }
                                // False keeps reading further events on the same connection.
                                if (done) {
                                    return
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    @Suppress("UNCHECKED_CAST")
                                    (PaymentWaitingTask(owner, null) as suspend CoroutineScope.() -> Any?).invoke(this)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // While still active and not renewed, any failure is swallowed and the loop
                // retries.
                if (!scope.isActive || owner.renewed) {
                    return
                }
            } finally {
                // Also runs on the return inside use, so the field is cleared on every exit.
                owner.eventCall = null
            }
            delay(1500L)
        }
    }
}
