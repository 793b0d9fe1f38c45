/*
 * Shows a full-screen dialog with a QR code for a fixed web address and a close button.
 * onCreateView sets up an untitled transparent window before inflating, and onViewCreated fills in
 * the image and wires the button. onStart then stretches the window to the display size. The
 * dialog can be cancelled, and focus starts on the close button.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.util.QrCodes;
import app.widget.ButtonClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class WechatQrDialogFragment extends DialogFragment {
    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Uses the activity's default display, so the window matches the display size as
                // that API reports it.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                window.setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Removing the decor padding lets the content reach the window edges instead of
                // keeping the theme's inset.
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Set here rather than in onCreate, so back and outside touches work once the view exists.
        setCancelable(true);
        Button closeBtn = view.findViewById(2131361898);
        ImageView qrImageView = view.findViewById(2131362099);
        // Produces a 440x440 px bitmap in opaque black on white.
        Bitmap qrBitmap = QrCodes.makeQrBitmapWithOptions("https://service.example/wechat", 440, 440, "UTF-8", "L", "1",
                Color.BLACK, Color.WHITE);
        // A null bitmap leaves the image view with whatever the layout gives it, and the dialog
        // still opens.
        if (qrBitmap != null) {
            qrImageView.setImageBitmap(qrBitmap);
        }
        // Clicks go to the shared listener in its variant 14, which receives this fragment.
        closeBtn.setOnClickListener(new ButtonClickListener(14, this));
        // Starting focus on the button lets a remote's select key reach it without any navigation.
        closeBtn.requestFocus();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Must happen before inflation adds content to the window, which is why it is done
                // in onCreateView and not in onStart.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return inflater.inflate(2131558436, container, false);
    }
}
