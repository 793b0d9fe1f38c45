package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Touch on a TV list row: a tap clicks the row at once instead of only focusing it. */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;

    public TouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return event.getAction() == MotionEvent.ACTION_UP;
    }
}
