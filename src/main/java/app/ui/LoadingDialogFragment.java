package app.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a progress bar and a message. Both views come from findViewById and stay null if the
 * layout lacks those ids.
 */
public final class LoadingDialogFragment extends W.m_2 {
    public ProgressBar progressBar;
    public TextView messageView;

    @Override
    public final void J(View view) {
        M2.g_2.e(view, "view");
        this.progressBar = (ProgressBar) view.findViewById(2131362202);
        this.messageView = (TextView) view.findViewById(2131362338);
    }

    @Override
    public final View y(LayoutInflater inflater, ViewGroup container) {
        M2.g_2.e(inflater, "inflater");
        Dialog dialog = this.n0;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Window features must be requested before content is added, which is why this
                // happens here before inflation. Feature 1 is FEATURE_NO_TITLE, and
                // ColorDrawable(0) is fully transparent.
                window.requestFeature(1);
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        V(true);
        return inflater.inflate(2131558432, container, false);
    }
}
