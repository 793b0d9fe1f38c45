package app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of the renew-success dialog (layout 0x7f0d0023): the views are kept as plain Views
 * and the callers cast them. variant is the number the dialog hands in (21); nothing reads it.
 */
public final class RenewSuccessDialogBinding implements ViewBinding {
    public final View root;
    public final View button;
    public final View textView;
    public final int variant;

    public RenewSuccessDialogBinding(View root, View button, View textView, int variant) {
        this.root = root;
        this.button = button;
        this.textView = textView;
        this.variant = variant;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
