/*
 * Holds the startup cover's twenty views, which are looked up elsewhere and passed to the public
 * constructor. It has no inflate or bind and checks nothing for null. ProgressUpdateListener reads
 * slotLeft and the four progress views: each tick it sets the segments' widths from the animated
 * value.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of the startup cover layout 0x7f0d0037 (fragment_loading), looked up by
 * LoadingFragment.onCreateView.
 */
public final class LoadingBinding implements ViewBinding {
    public final FrameLayout root;
    public final TextView brandText;
    public final TextView subtitleText;
    /**
     * Its current width is the full length each progress segment grows to, so the bar draws
     * nothing until this slot has been laid out.
     */
    public final FrameLayout slotLeft;
    public final FrameLayout slotMid;
    public final FrameLayout slotRight;
    public final RelativeLayout loadingGroup;
    public final TextView statusText;
    public final ImageView logoBackdrop;
    public final LinearLayout retryGroup;
    public final ImageView logoImage;
    /**
     * The four segments are declared A, D, B, C, but they fill in order A, B, C, D, a quarter of
     * the progress each. For example, value 60 gives A and B the full slot width, C 0.4 of it ((60
     * − 50) / 25) and D none.
     */
    public final View progressA;
    public final View progressD;
    public final View progressB;
    public final View progressC;
    public final LinearLayout waitingRow;
    public final TextView labelText;
    public final TextView hintText;
    public final TextView secondaryButton;
    public final TextView primaryButton;

    /**
     * Parameters follow the field order, including D before B and C. Because many arguments share
     * a type, passing them in drawing order would still compile but would move the wrong bars.
     */
    public LoadingBinding(FrameLayout root, TextView brandText, TextView subtitleText, FrameLayout slotLeft,
            FrameLayout slotMid, FrameLayout slotRight, RelativeLayout loadingGroup, TextView statusText,
            ImageView logoBackdrop, LinearLayout retryGroup, ImageView logoImage, View progressA, View progressD,
            View progressB, View progressC, LinearLayout waitingRow, TextView labelText, TextView hintText,
            TextView secondaryButton, TextView primaryButton) {
        this.root = root;
        this.brandText = brandText;
        this.subtitleText = subtitleText;
        this.slotLeft = slotLeft;
        this.slotMid = slotMid;
        this.slotRight = slotRight;
        this.loadingGroup = loadingGroup;
        this.statusText = statusText;
        this.logoBackdrop = logoBackdrop;
        this.retryGroup = retryGroup;
        this.logoImage = logoImage;
        this.progressA = progressA;
        this.progressD = progressD;
        this.progressB = progressB;
        this.progressC = progressC;
        this.waitingRow = waitingRow;
        this.labelText = labelText;
        this.hintText = hintText;
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
