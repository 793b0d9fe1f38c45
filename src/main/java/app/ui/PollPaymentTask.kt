/*
 * Forwards one payment snapshot and order number to the host's applyAuthResult and returns its
 * result.
 */
package app.ui

/**
 * 把支付快照交给页面应用授权结果。
 */
class PollPaymentTask(
    private val source: PaymentSnapshot,
    private val host: SubscriptionDialogFragment,
    private val orderNo: String
) {
    suspend operator fun invoke(): Boolean {
        return SubscriptionDialogFragment.applyAuthResult(host, orderNo, source)
    }
}
