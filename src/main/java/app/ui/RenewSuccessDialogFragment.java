package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import app.util.TimeoutTask;
import app.widget.ButtonClickListener;
import app.databinding.RenewSuccessDialogBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog that shows the expiry time with one button. The binding is only valid from
 * onCreateView until onDestroyView clears it. onViewCreated asserts it is non-null, so it must run
 * inside that window.
 */
public final class RenewSuccessDialogFragment extends DialogFragment {
    public RenewSuccessDialogBinding binding;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops view references when the view is torn down, so the fragment holds no stale views.
        this.binding = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The width is 420 dp, capped at 72% of the screen width. For example, at density
                // 2 on a 1080 px screen, 840 is capped to 777 px. The height wraps the content.
                int width = (int) (420 * displayMetrics.density);
                int maxWidth = (int) (displayMetrics.widthPixels * 0.72);
                window.setLayout(width > maxWidth ? maxWidth : width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Bundle args = requireArguments();
        String expire = args.getString("expire");
        if (expire == null) {
            expire = "";
        }
        String message = expire;
        // A missing or empty "expire" argument shows the fallback text instead of a blank time.
        if (message.length() == 0) {
            message = "已更新";
        }
        RenewSuccessDialogBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        ((TextView) binding.textView).setText("到期时间为：".concat(message));
        RenewSuccessDialogBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        ((AppCompatButton) binding2.button).setOnClickListener(new ButtonClickListener(13, this));
        RenewSuccessDialogBinding binding3 = this.binding;
        Intrinsics.checkNotNull(binding3);
        // Focus goes to the button once it is laid out, so OK on a remote closes the dialog.
        ((AppCompatButton) binding3.button).post(new TimeoutTask(24, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(2131558435, container, false);
        // Records which view is being looked up, so the exception names the first one the layout
        // lacks.
        int missingId = 2131361920;
        AppCompatButton button = (AppCompatButton) ViewBindings.findChildViewById(view, 2131361920);
        if (button != null) {
            missingId = 2131362323;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131362323);
            if (textView != null) {
                LinearLayout root = (LinearLayout) view;
                this.binding = new RenewSuccessDialogBinding(root, button, textView, 21);
                Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
