/*
 * Passes the negation of the stored flag to the callback on each click; the flag is final, so
 * every click sends the same value.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToggleClickListener implements View.OnClickListener {
    public final Function1<? super Boolean, Unit> onToggle;
    public final boolean enabled;

    public ToggleClickListener(Function1<? super Boolean, Unit> onToggle, boolean enabled) {
        this.onToggle = onToggle;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        Function1<? super Boolean, Unit> onToggle = this.onToggle;
        onToggle.invoke(!this.enabled);
    }
}
