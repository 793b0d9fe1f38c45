package app.ui;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Click handler for one plan row. It records the selection, then starts payment for that plan with
 * the stored label.
 */
public final class PlanClickListener implements View.OnClickListener {
    public final int index;
    public final Ref.ObjectRef device;
    public final Ref.ObjectRef target;
    public final List devices;
    public final SubscriptionDialogFragment controller;
    public final String label;

    public PlanClickListener(int index, Ref.ObjectRef device, Ref.ObjectRef target, List devices, SubscriptionDialogFragment controller, String label) {
        this.index = index;
        this.device = device;
        this.target = target;
        this.devices = devices;
        this.controller = controller;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        Ref.ObjectRef deviceRef = device;
        Ref.ObjectRef targetRef = target;
        List list = devices;
        SubscriptionDialogFragment controller = this.controller;
        Intrinsics.checkNotNullParameter(controller, "this$0");
        String label = this.label;
        SubscriptionDialogFragment.selectPlan(targetRef, deviceRef, list, controller, index);
        // deviceRef.element must hold a RenewPlan. Otherwise this cast throws after selectPlan has
        // already run.
        SubscriptionDialogFragment.startPayment(controller, label, (RenewPlan) deviceRef.element);
    }
}
