/*
 * Creates a payment order and starts watching for its payment. The order call runs on the IO
 * dispatcher and its reply is checked in steps: success flag, order number and URL, then URL form.
 * Each failed check writes a message to statusText and re-enables the create button. On success it
 * shows the amount and starts three jobs on the host's view lifecycle scope: QR rendering, the
 * event stream and polling. Each job replaces the one stored in the matching host field, and the
 * old one is cancelled first, so only one of each runs.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 下单任务：创建支付订单，渲染二维码，并启动付款事件推送流等后台协程。
 */
class CreateOrderAction(
    private val productCode: String,
    private val payChannel: String,
    private val host: SubscriptionDialogFragment,
    private val option: RenewPlan
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val response = withContext(Dispatchers.IO) {
            // The Java suspend lambda yields the parsed reply or the failure (a Throwable).
            @Suppress("UNCHECKED_CAST")
            val reply = (PaymentRenewTask(null, productCode, payChannel, host, option) as suspend CoroutineScope.() -> Any?).invoke(this)
            // A Throwable reply becomes a failure whose message is shown below; any other reply is
            // cast to JsonObject.
            if (reply is Throwable) Result.failure(reply) else Result.success(reply as JsonObject)
        }
        val payload = response.getOrNull()
        // Cleared before branching, so every path below, failure or success, leaves createOrderJob
        // null.
        host.createOrderJob = null
        // A missing, false or null "success" takes this path; the text is the failure's message
        // when there is one, else the default.
        if (payload == null || payload["success"]?.asBoolean != true) {
            host.binding!!.statusText.setText(response.exceptionOrNull()?.message ?: "创建订单失败，请重试")
            host.binding!!.createOrderButton.isEnabled = true
            return
        }
        // Absent fields become empty strings, so the single empty check below covers both.
        val orderNo = payload["order_no"]?.asString.orEmpty()
        val qrUrl = payload["payment_url"]?.asString.orEmpty()
        if (orderNo.isEmpty() || qrUrl.isEmpty()) {
            host.binding!!.statusText.setText("支付地址生成失败，请重试")
            host.binding!!.createOrderButton.isEnabled = true
            return
        }
        // Stored before the URL check, so a rejected URL still leaves host.orderNo set to the new
        // order.
        host.orderNo = orderNo
        // 只接受 https / weixin 地址，相对路径补全为服务端地址
        val safePaymentUrl = when {
            qrUrl.startsWith("https://") || qrUrl.startsWith("weixin://") -> qrUrl
            qrUrl.startsWith("/") -> "https://service.example$qrUrl"
            else -> {
                host.binding!!.statusText.setText("付款地址不安全，请重新生成")
                host.binding!!.createOrderButton.isEnabled = true
                return
            }
        }
        // The server amount wins; without "amount_cny" the plan price is shown, e.g. price 30
        // gives "¥30".
        val amount = payload["amount_cny"]?.asInt ?: option.price
        host.binding!!.selectionText.setText("当前选择：${option.label} · ¥$amount")
        host.binding!!.statusText.setText("请扫码支付 ¥$amount，支付后自动确认")
        host.pollJob?.cancel()
        host.pollJob = host.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            qrCodeBitmapTask(safePaymentUrl, host)
        }
        // Stays disabled while the order is open; in this method only the early-return paths
        // enable it again.
        host.binding!!.createOrderButton.isEnabled = false
        host.paymentJob?.cancel()
        // The old stream may be blocked in a socket read that coroutine cancellation does not
        // interrupt, so its Call is cancelled as well.
        host.eventCall?.cancel()
        host.paymentJob = host.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            PaymentEventStream(host, orderNo, payChannel).invoke(this)
        }
        host.authJob?.cancel()
        // Unlike the two jobs above, this one starts on the scope's default Main dispatcher.
        host.authJob = host.viewLifecycleOwner.lifecycleScope.launch {
            paymentPollingTask(host, orderNo, payChannel)
        }
    }
}
