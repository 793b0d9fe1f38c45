/*
 * Changes a button's look when it gains or loses focus. Variant 0 treats the button as an
 * AppCompatButton, marks it selected while focused and swaps its text between a fixed dark color
 * and the stored color. Any other variant treats it as a SwitchCompat and only mirrors focus into
 * the selected state.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import kotlin.jvm.internal.Intrinsics;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    /**
     * Must match the button's real class, as each branch casts the button to a different type.
     */
    public final int variant;
    public final Button button;
    public final int textColor;

    public FocusHighlightListener(Button button, int textColor, int variant) {
        this.variant = variant;
        this.button = button;
        this.textColor = textColor;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.variant) {
            case 0:
                AppCompatButton appCompatButton = (AppCompatButton) this.button;
                Intrinsics.checkNotNullParameter(appCompatButton, "$i");
                appCompatButton.setSelected(hasFocus);
                if (hasFocus) {
                    // Focused text is drawn in the fixed color rgb(7, 19, 24); losing focus
                    // restores textColor.
                    appCompatButton.setTextColor(Color.rgb(7, 19, 24));
                } else {
                    appCompatButton.setTextColor(this.textColor);
                }
                return;
            default:
                SwitchCompat switchCompat = (SwitchCompat) this.button;
                Intrinsics.checkNotNullParameter(switchCompat, "$i");
                switchCompat.setSelected(hasFocus);
                // The text color is set to textColor on both gain and loss, so in this branch only
                // the selected state changes with focus.
                switchCompat.setTextColor(this.textColor);
                return;
        }
    }
}
