package app.ui;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Click handler for one plan row. It records the selection, then starts payment for that plan with
 * the stored account id.
 */
public final class PlanClickListener implements View.OnClickListener {
    public final int index;
    public final Ref.ObjectRef selectedPlan;
    public final Ref.ObjectRef plans;
    public final List buttons;
    public final SubscriptionDialogFragment controller;
    public final String accountId;

    public PlanClickListener(int index, Ref.ObjectRef selectedPlan, Ref.ObjectRef plans, List buttons, SubscriptionDialogFragment controller, String accountId) {
        this.index = index;
        this.selectedPlan = selectedPlan;
        this.plans = plans;
        this.buttons = buttons;
        this.controller = controller;
        this.accountId = accountId;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef selectedRef = selectedPlan;
        Ref.ObjectRef plansRef = plans;
        List buttonList = buttons;
        SubscriptionDialogFragment controller = this.controller;
        Intrinsics.checkNotNullParameter(controller, "this$0");
        String accountId = this.accountId;
        SubscriptionDialogFragment.selectPlan(plansRef, selectedRef, buttonList, controller, index);
        // selectedRef.element must hold a RenewPlan. Otherwise this cast throws after selectPlan has
        // already run.
        SubscriptionDialogFragment.startPayment(controller, accountId, (RenewPlan) selectedRef.element);
    }
}
