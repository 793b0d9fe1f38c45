/*
 * Shows a cancelable, untitled dialog on a transparent window whose layout holds a progress bar
 * and a message view. The window is set up in onCreateView before inflation, and the two views are
 * looked up in onViewCreated, which runs after it. Callers close it through hide.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingDialogFragment extends DialogFragment {
    /**
     * Both fields stay null until onViewCreated has run, so code that updates progress or text
     * must wait for the view to exist.
     */
    public ProgressBar progressBar;
    public TextView messageView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.progressBar = (ProgressBar) view.findViewById(2131362202);
        this.messageView = (TextView) view.findViewById(2131362338);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Window features must be requested before content is added, which is why this
                // happens here before inflation.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Back press or a touch outside closes the dialog.
        setCancelable(true);
        // attachToRoot is false because the fragment manager adds the returned view to the dialog
        // itself.
        return inflater.inflate(2131558432, container, false);
    }

    /** Closes the dialog, also after the state is saved (the download ends in the background). */
    public final void hide() {
        dismissAllowingStateLoss();
    }
}
