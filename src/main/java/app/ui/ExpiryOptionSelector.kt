package app.ui

import android.widget.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Loads the cloud plan list into the renew dialog. [original] are the plan buttons, paired by
 * position with the plans; the cloud list must hold as many plans.
 */
internal suspend fun ExpiryOptionSelector(
    original: List<Button>,
    dialog: SubscriptionDialogFragment,
    selected: Ref.ObjectRef<RenewPlan>,
    plans: Ref.ObjectRef<List<RenewPlan>>,
) {
    val merged: List<RenewPlan>? = withContext(Dispatchers.IO) {
        SubscriptionDialogFragment.PlanSyncCoroutine(original)
    }
    // A failed merge or a destroyed view leaves both plans and the selection untouched.
    if (merged == null) return
    if (dialog.binding == null) return
    val oldKey = selected.element.key
    plans.element = merged
    SubscriptionDialogFragment.refreshPlanList(original, plans)
    // The plan list is refreshed even here, but the selection is left alone while an order is
    // pending or a payment job is running.
    if (dialog.pendingOrder != null) return
    val job = dialog.paymentJob
    val isActive = job != null && job.isActive
    if (isActive) return
    val currentList = plans.element
    // Reselect by key, not by index, because the merged list may reorder. If "90d" moved from
    // index 2 to 0, index 0 is chosen. If the key is gone, "30d" is tried, then the first plan.
    val autoSelectIndex = currentList.indexOfFirst { it.key == oldKey }
    var safeIndex = if (autoSelectIndex >= 0) autoSelectIndex else 0
    if (autoSelectIndex < 0) {
        // Fall back to the 30-day plan when the previous selection is gone
        val key30dIndex = currentList.indexOfFirst { it.key == "30d" }
        if (key30dIndex >= 0) safeIndex = key30dIndex
    }
    SubscriptionDialogFragment.applySelection(plans, selected, original, dialog, safeIndex)
}
