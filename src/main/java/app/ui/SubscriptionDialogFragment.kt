/*
 * Shows a renewal dialog that lists subscription plans, creates a payment order for the chosen
 * plan, and writes the new authorization into AuthManager and the shared preferences once the
 * order reports activation. onCreateView builds the binding, and onViewCreated fills in the
 * account texts and wires the plan buttons, which share the plans and selection refs with the
 * cloud plan sync. Choosing a plan resets the order state through selectPlan. startPayment then
 * launches CreateOrderAction, which feeds each PaymentSnapshot to applyAuthResult until it returns
 * true. Every job and call lives in a field that cancelJobs clears, so a new selection, a new
 * order or the view's teardown stops the previous order's work.
 */
package app.ui

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import app.databinding.RenewDialogBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.prefs.AppPrefs as AccountStore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.Call
import com.almevia.mytv0.MainViewModel

class SubscriptionDialogFragment : DialogFragment() {

    private var _binding: RenewDialogBinding? = null
    /**
     * Set only between onCreateView and onDestroyView; null before and after, so the order's
     * coroutines check it before touching a view.
     */
    val binding get() = _binding

    // The order's coroutine, then its push stream (CreateOrderAction).
    var paymentJob: Job? = null
    // The fallback status polling (paymentPollingTask).
    var authJob: Job? = null
    // The order request in flight (PaymentRenewTask).
    @Volatile @JvmField var tickerJob: Call? = null
    /**
     * Not started anywhere shown. cancelJobs still cancels it with the others.
     */
    private var refreshJob: Job? = null
    /**
     * Cleared by every plan selection, so a new selection never reuses an earlier order's number.
     * orderNo and pendingOrder read and write the same value.
     */
    var pendingOrderId: String? = null

    @Volatile var renewed = false

    // ── 生命周期 ──────────────────────────────────────────────────

    override fun onDestroyView() {
        // Cancelling before the binding is nulled also stops the OkHttp calls. Those calls are not
        // tied to the view lifecycle, so they would otherwise outlive the view.
        cancelJobs()
        super.onDestroyView()
        // From here on applyAuthResult finds no binding and returns true, so a late snapshot ends
        // its order's updates instead of touching a dead view.
        _binding = null
    }

    /**
     * Cancels each job and call and nulls its field. A second call finds every field null and does
     * nothing, so callers can invoke it before any new order without checking state.
     */
    private fun cancelJobs() {
        pollJob?.cancel();    pollJob = null
        paymentJob?.cancel(); paymentJob = null
        authJob?.cancel();    authJob = null
        refreshJob?.cancel(); refreshJob = null
        tickerJob?.cancel();  tickerJob = null
        ticker?.cancel();     ticker = null
    }

    // The QR rendering (qrCodeBitmapTask).
    var pollJob: Job? = null
    // The push stream's open call; cancelling it unblocks the stream's read.
    @Volatile var ticker: Call? = null

    // The names the dialog's pieces give the members above.
    var createOrderJob by this::tickerJob
    /**
     * eventCall and pushConnection both resolve to ticker, so a stream stored through eventCall is
     * what cancelJobs cancels.
     */
    var eventCall by this::ticker
    val pushConnection get() = ticker
    /**
     * A read-only view of authJob. Assigning the polling job must go through authJob.
     */
    val pollingJob get() = authJob
    var orderNo by this::pendingOrderId
    val pendingOrder get() = pendingOrderId

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.playerFragment?.release()
        dialog?.window?.let { window ->
            val density = resources.displayMetrics.density
            // The width is the smaller of 680 dp and 88% of the screen. At density 2 and 1920 px,
            // maxW is 1360 and screenW is 1689, giving 1360. At 1280 px, screenW is 1126, which
            // wins.
            val maxW    = (680 * density).toInt()
            val screenW = (resources.displayMetrics.widthPixels * 0.88).toInt()
            window.setLayout(if (maxW > screenW) screenW else maxW, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A transparent window background and zero decor padding leave only the layout's own
            // drawing around its content.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.decorView.setPadding(0, 0, 0, 0)
            // Keeps the system bars hidden while the dialog is shown. Sticky immersive mode lets
            // them reappear only briefly.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    // ── onViewCreated ─────────────────────────────────────────────

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Safe to force-unwrap here because onCreateView has already assigned _binding before
        // onViewCreated runs.
        val binding = binding!!
        val cachedId     = AccountStore.savedAccountId()
        // A stored non-empty id takes precedence over AuthManager's. savedAccountId turns an empty
        // stored id into null so the fallback applies.
        val accountId    = cachedId ?: AuthManager.accountId
        // startPayment maps this exact placeholder back to an empty id, so the two literals must
        // stay identical.
        val safeId       = if (accountId.isEmpty()) "未绑定" else accountId
        // Uses the in-memory expiry first, then the stored one. If both are empty, the text shows
        // the open-ended label set on the expireShow line.
        val expire       = AuthManager.expireTime.ifEmpty { AccountStore.savedExpiry() ?: "" }
        val plan         = AuthManager.plan.ifEmpty { AccountStore.savedPlan() ?: "全量套餐" }
        val wechatName   = AccountStore.sp.getString("wechat_nickname", "").orEmpty()
        // The first matching rule wins: a stored nickname, then an id starting with "30", then the
        // bare id. For example, "301234" with no nickname takes the second branch.
        val accountLabel = when {
            wechatName.isNotEmpty() -> "续费账号：$safeId (微信: $wechatName)"
            safeId.startsWith("30") -> "续费账号：$safeId (微信快捷账号)"
            else                    -> "续费账号：$safeId"
        }

        binding.accountInfo.text     = accountLabel
        binding.currentPlanInfo.text = "当前套餐：$plan"
        val expireShow = expire.ifEmpty { "长期有效" }
        binding.expireInfo.text      = "到期时间：$expireShow"

        // Only the EXPIRED status selects the first hint and colour. Every other status, including
        // unknown ones, gets the second.
        val isExpired = AuthManager.currentStatus == AuthStatus.EXPIRED
        binding.renewHint.text =
            if (isExpired) "服务已到期 · 付款到账后自动恢复播放"
            else           "当前授权有效 · 可提前续费，新时长自动顺延"
        binding.renewHint.setTextColor(
            Color.parseColor(if (isExpired) "#D97706" else "#059669")
        )

        // plans and sel are shared with the click listeners and the cloud plan sync, which
        // replace them.
        val plans  = Ref.ObjectRef<List<RenewPlan>>().apply { element = RenewPlanParser.PLANS }
        val btns   = listOf(binding.plan30, binding.plan90, binding.plan180,
                            binding.plan360, binding.plan360b, binding.planLifetime)
        // Index 2 is the third plan, matching plan180 at position 2 in btns. The plan list
        // therefore needs at least three entries.
        val sel    = Ref.ObjectRef<RenewPlan>().apply { element = plans.element[2] }

        // Picking a plan selects it and immediately creates the payment order
        btns.forEachIndexed { i, btn ->
            btn.setOnClickListener(PlanClickListener(i, sel, plans, btns, this, safeId))
        }

        // Labels are bound before selecting, and selectPlan replaces sel.element with the same
        // index-2 plan. That call also resets any order state.
        bindPlanButtons(btns, plans.element)
        sel.element = selectPlan(plans.element, btns, 2)
        // Initial focus lands on the button of the default selection.
        binding.plan180.requestFocus()

        // The cloud plan list replaces the built-in one only when it is complete and valid. The
        // selection is kept by key, and is left alone while an order is pending, so an order the
        // user already started is not cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            ExpiryOptionSelector(btns, this@SubscriptionDialogFragment, sel, plans)
        }

        // These listeners hold the sel ref rather than its value, so each click uses whatever plan
        // is selected at that moment, including one replaced by the cloud sync.
        binding.btnGenerateQr.setOnClickListener(SettingsResetListener(sel, this, safeId))
        binding.btnOpenPayment.setOnClickListener(SettingsResetListener(sel, this, safeId))
        // Dismissing triggers onDismiss, which restarts the player, and then onDestroyView cancels
        // the order's work.
        binding.btnClose.setOnClickListener { dismiss() }
        // Manual check: the pending order's status, or the account's when there is none. The
        // expiry shown now tells whether a renewal arrived.
        binding.btnSecondary.setOnClickListener(SettingsResetListener(this, expire, accountId))

    }

    /**
     * Highlights the button at index, shows its label and price, and discards any pending order
     * and running jobs. The dialog is then ready for a fresh order, and the chosen plan is
     * returned for the shared selection ref.
     */
    private fun selectPlan(
        plans: List<RenewPlan>,
        btns: List<Button>, index: Int
    ): RenewPlan {
        val binding = binding!!
        // Throws when index is past the list's end. bindPlanButtons disables buttons that have no
        // plan, so their clicks do not arrive here.
        val chosen = plans[index]
        btns.forEachIndexed { i, btn ->
            btn.isSelected = i == index
            btn.setBackgroundResource(
                if (i == index) R.drawable.bg_plan_selected else R.drawable.bg_plan_unselected
            )
        }
        binding.selectedPlanHint.text = "当前选择：${chosen.label} · ¥${chosen.priceLabel}"
        pendingOrderId = null
        renewed = false
        // Cancelling here stops a previous order's stream and polling, so its snapshots cannot
        // mark this new selection as renewed.
        cancelJobs()
        binding.qrImage.setImageDrawable(null)
        binding.qrStatus.visibility = View.VISIBLE
        binding.qrText.text = "请选择套餐，自动生成微信付款码"
        // Re-enables ordering, which startPayment disabled for the previous order.
        binding.btnOpenPayment.isEnabled = true
        return chosen
    }

    // ── 创建支付 ──────────────────────────────────────────────────

    private fun startPayment(accountId: String, plan: RenewPlan) {
        val binding = binding!!
        // The unbound placeholder becomes an empty id, so the order is created without an account.
        val currentId = if (accountId == "未绑定") "" else accountId
        // The token lookup order is AuthManager's session token, then stored x_auth_tk, then
        // auth_token. A token found only under auth_token is copied to x_auth_tk and the old key
        // is removed, so later lookups find it at the second step.
        val rawToken  = AuthManager.sessionToken.ifEmpty {
            AccountStore.sp.getString("x_auth_tk", null)
                ?: AccountStore.sp.getString("auth_token", null)
                    ?.also { AccountStore.sp.edit().putString("x_auth_tk", it).remove("auth_token").apply() }
                ?: ""
        }.trim()

        // Without a token no order or job is started, and the previous order's state is left as it
        // was.
        if (rawToken.isEmpty()) {
            binding.qrText.text = "订阅凭据已失效，请先切换账号登录"
            Toast.makeText(requireContext(), "请重新登录后再发起支付", Toast.LENGTH_SHORT).show()
            return
        }

        // Stays disabled until the order fails, the order is closed, or a new plan selection
        // re-enables it.
        binding.btnOpenPayment.isEnabled = false
        binding.qrText.text = "正在创建 ¥${plan.priceLabel} 订单..."
        // Stops the previous order's coroutines and calls before the new ones are stored in the
        // same fields.
        cancelJobs()
        renewed = false
        // Runs in the view lifecycle scope, so destroying the view also cancels the order's
        // coroutine.
        paymentJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Posts the order, then shows its payment QR and listens for the payment on the push
                // stream, with status polling as the fallback.
                CreateOrderAction(rawToken, currentId, this@SubscriptionDialogFragment, plan).invoke(this)

            } catch (e: CancellationException) {

            } catch (e: Exception) {
                // Any other failure shows the exception's message, or a network hint when there is
                // none, and allows a retry.
                binding.qrText.text = "创建订单失败"
                binding.qrStatus.text = e.message ?: "请检查网络后重试"
                binding.btnOpenPayment.isEnabled = true
            }
        }
    }

    // ── 写入授权信息 ──────────────────────────────────────────────

    // Returns true once the order needs no further status updates.
    suspend fun applyAuthResult(accountId: String, snap: PaymentSnapshot): Boolean {
        // With no view, the order is treated as finished so its caller stops updating.
        val binding = _binding ?: return true
        // "closed" ends the order, while "", "paid" and unknown statuses keep updates coming. Only
        // "activated" goes on to write the authorization.
        when (snap.status) {
            "closed" -> {
                binding.qrText.text = "订单已关闭，请重新选择套餐"
                binding.btnOpenPayment.isEnabled = true
                return true
            }
            "" -> {
                binding.qrText.text = "网络波动，正在自动重连..."
                return false
            }
            "paid" -> {
                binding.qrText.text = "支付已到账，正在自动开通..."
                return false
            }
            "activated" -> {}
            else -> return false
        }

        // With an expiry, the snapshot is applied directly. Without one, checkAuth is left to
        // reload the authorization, and the status check below decides the outcome.
        if (snap.expiry.isNotBlank()) {
            // Each value is checked for blank before trimming and stored trimmed. "  " is skipped,
            // and " a " is saved as "a".
            accountId.takeIf { it.isNotBlank() }?.trim()?.let {
                AuthManager.accountId = it
                AccountStore.sp.edit().putString("auth_user_id", it).apply()
            }
            snap.expiry.takeIf { it.isNotBlank() }?.trim()?.let {
                AuthManager.expireTime = it
                AccountStore.sp.edit().putString("auth_expire", it).apply()
            }
            snap.packageName.takeIf { it.isNotBlank() }?.trim()?.let {
                AuthManager.plan = it
                AccountStore.sp.edit().putString("auth_package", it).apply()
            }
            snap.playlistUrl.takeIf { it.isNotBlank() }?.trim()?.let {
                AccountStore.sp.edit().putString("config", it).apply()
            }
            // VALID is set in memory, stored as 1 under auth_status, and published through
            // statusData with a matching status text.
            AuthManager.currentStatus = AuthStatus.VALID
            AccountStore.sp.edit().putInt("auth_status", 1).apply()
            AuthManager.statusData.value  = AuthStatus.VALID
            AuthManager.messageData.value = AuthManager.getStatusText()
        } else {
            AuthManager.checkAuth()
        }

        // The shown expiry falls back from the snapshot to AuthManager, then to the stored
        // auth_expire, and finally to empty.
        val finalExpire = snap.expiry.ifEmpty {
            AuthManager.expireTime.ifEmpty { AccountStore.sp.getString("auth_expire", "") ?: "" }
        }

        // If checkAuth did not yield VALID, this returns false so the stream or polling keeps
        // delivering snapshots.
        if (AuthManager.currentStatus != AuthStatus.VALID) {
            binding.qrText.text = "支付已到账，正在刷新授权..."
            return false
        }

        renewed = true
        binding.expireInfo.text = "到期时间：${finalExpire.ifEmpty { "已延期" }}"
        binding.qrText.text     = "支付成功，已自动延期"

        (activity as? MainActivity)?.viewModel?.fetchData(false)

        val fm = parentFragmentManager
        // The success dialog is skipped once state is saved, because showing a fragment after
        // onSaveInstanceState throws. The tag check ensures repeated "activated" snapshots open
        // only one copy.
        if (!fm.isStateSaved && fm.findFragmentByTag("RenewSuccessDialogFragment") == null) {
            RenewSuccessDialogFragment().apply {
                arguments = Bundle().apply { putString("expire", finalExpire) }
            }.show(fm, "RenewSuccessDialogFragment")
        }
        // True ends the updates for this order.
        return true
    }

    // ── 退出对话框 ──────────────────────────────────────────────────

    override fun onDismiss(dialog: DialogInterface) {
        (activity as? MainActivity)?.restartPlayer()
        // Pairs with the player release in onStart.
        super.onDismiss(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside touches dismiss the dialog.
        isCancelable = true
    }

    // ── 视图创建 ──────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each required view is looked up by ID, and a missing one throws an NPE naming its
        // resource. The lookups whose results are discarded only check that those views exist.
        val root = inflater.inflate(R.layout.renew_dialog, container, false)
        val planLifetime = root.findViewById<AppCompatButton>(R.id.planLifetime)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.planLifetime)}")
        val plan30 = root.findViewById<AppCompatButton>(R.id.plan30)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.plan30)}")
        val plan180 = root.findViewById<AppCompatButton>(R.id.plan180)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.plan180)}")
        val plan360 = root.findViewById<AppCompatButton>(R.id.plan360)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.plan360)}")
        val plan360b = root.findViewById<AppCompatButton>(R.id.plan360b)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.plan360b)}")
        val plan90 = root.findViewById<AppCompatButton>(R.id.plan90)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.plan90)}")
        root.findViewById<AppCompatButton>(R.id.btnSecondary)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btnSecondary)}")
        val btnGenerateQr = root.findViewById<AppCompatButton>(R.id.btnGenerateQr)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btnGenerateQr)}")
        val btnClose = root.findViewById<AppCompatButton>(R.id.btnClose)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btnClose)}")
        val btnOpenPayment = root.findViewById<AppCompatButton>(R.id.btnOpenPayment)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.btnOpenPayment)}")
        val qrImage = root.findViewById<AppCompatImageView>(R.id.qrImage)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.qrImage)}")
        root.findViewById<FrameLayout>(R.id.qrPanel)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.qrPanel)}")
        root.findViewById<LinearLayout>(R.id.dialogRoot)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.dialogRoot)}")
        // The layout's root view must be a LinearLayout, or this cast throws a ClassCastException.
        val layout = root as LinearLayout
        root.findViewById<AppCompatTextView>(R.id.addAccountHint)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.addAccountHint)}")
        root.findViewById<AppCompatTextView>(R.id.headerText)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.headerText)}")
        val accountInfo = root.findViewById<AppCompatTextView>(R.id.accountInfo)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.accountInfo)}")
        val renewHint = root.findViewById<AppCompatTextView>(R.id.renewHint)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.renewHint)}")
        val expireInfo = root.findViewById<AppCompatTextView>(R.id.expireInfo)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.expireInfo)}")
        val currentPlanInfo = root.findViewById<AppCompatTextView>(R.id.currentPlanInfo)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.currentPlanInfo)}")
        val qrText = root.findViewById<AppCompatTextView>(R.id.qrText)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.qrText)}")
        val qrStatus = root.findViewById<AppCompatTextView>(R.id.qrStatus)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.qrStatus)}")
        val selectedPlanHint = root.findViewById<AppCompatTextView>(R.id.selectedPlanHint)
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.selectedPlanHint)}")
        // From this point binding is non-null until onDestroyView clears it.
        _binding = RenewDialogBinding(layout, planLifetime, plan30, plan180, plan360, plan360b, plan90, btnGenerateQr, btnClose, btnOpenPayment, qrImage, accountInfo, renewHint, expireInfo, currentPlanInfo, qrText, qrStatus, selectedPlanHint)
        return layout
    }

    companion object {
        // The dialog's steps in the form its pieces call them (PlanClickListener, ExpiryOptionSelector,
        // PollPaymentTask, SettingsResetListener): plans and the selection live in the refs the
        // plan buttons share.
        @JvmStatic
        fun selectPlan(plans: Ref.ObjectRef<List<RenewPlan>>, selected: Ref.ObjectRef<RenewPlan>,
                       btns: List<Button>, dialog: SubscriptionDialogFragment, index: Int) {
            // Writes the returned plan into the shared ref, so every listener holding it sees the
            // new selection.
            selected.element = dialog.selectPlan(plans.element, btns, index)
        }

        /**
         * Behaves the same as selectPlan, under the name some callers use.
         */
        fun applySelection(plans: Ref.ObjectRef<List<RenewPlan>>, selected: Ref.ObjectRef<RenewPlan>,
                           btns: List<Button>, dialog: SubscriptionDialogFragment, index: Int) =
            selectPlan(plans, selected, btns, dialog, index)

        /**
         * A null account id becomes empty, which startPayment sends as no account, the same as the
         * placeholder.
         */
        @JvmStatic
        fun startPayment(dialog: SubscriptionDialogFragment, accountId: String?, plan: RenewPlan) =
            dialog.startPayment(accountId.orEmpty(), plan)

        /**
         * Passes the result through, so a caller stops its updates once this returns true.
         */
        suspend fun applyAuthResult(host: SubscriptionDialogFragment, accountId: String, snap: PaymentSnapshot) =
            host.applyAuthResult(accountId, snap)

        fun refreshPlanList(btns: List<Button>, plans: Ref.ObjectRef<List<RenewPlan>>) =
            bindPlanButtons(btns, plans.element)

        // The cloud plan list for the plan buttons, or null (PlanSyncCoroutine, a Java suspend
        // lambda, is the block that fetches and checks it).
        @Suppress("UNCHECKED_CAST")
        suspend fun PlanSyncCoroutine(btns: List<Button>): List<RenewPlan>? = coroutineScope {
            (app.ui.PlanSyncCoroutine(btns, null) as suspend CoroutineScope.() -> List<RenewPlan>?).invoke(this)
        }

        /**
         * Buttons are matched to plans by position. Given five plans, the sixth button is disabled
         * and blank. The others show the label on one line and the price on the next.
         */
        private fun bindPlanButtons(btns: List<Button>, plans: List<RenewPlan>) {
            btns.forEachIndexed { i, btn ->
                val plan = plans.getOrNull(i)
                btn.isEnabled = plan != null
                btn.text = plan?.let { "${it.label}\n¥${it.priceLabel}" } ?: ""
            }
        }
    }
}

// The stored account values the dialog falls back to; an empty one counts as none, so the
// in-memory value is used then.
private fun AccountStore.savedAccountId(): String? = getAccount().ifEmpty { null }
/**
 * Empty stored values become null here, so the caller's fallback applies.
 */
private fun AccountStore.savedExpiry(): String? = getExpireText().ifEmpty { null }
private fun AccountStore.savedPlan(): String? = getPlanName().ifEmpty { null }

// Reloads the subscription after a renewal (SubscriptionDialogFragment, SubscriptionCheckCoroutine).
internal fun MainViewModel.fetchData(force: Boolean) = refreshSubscription(null, force)
/**
 * Performs the same call as fetchData, under a second name.
 */
internal fun MainViewModel.refresh(force: Boolean) = refreshSubscription(null, force)
