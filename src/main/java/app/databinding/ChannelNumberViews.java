/*
 * Holds the channel-number overlay's five views as final fields so callers reach them without
 * lookups. The public constructor only stores what it is given and checks nothing, so a null
 * argument stays a null field. getRoot is typed as View, though the stored root is a LinearLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/** Binding of R.layout.fragment_channel (the channel-number overlay); ChannelFragment looks the views up. */
public final class ChannelNumberViews implements ViewBinding {
    public final LinearLayout root;
    public final RelativeLayout layout;
    public final AppCompatTextView number;
    public final FrameLayout frame;
    public final AppCompatTextView title;

    public ChannelNumberViews(LinearLayout root, RelativeLayout layout, AppCompatTextView number, FrameLayout frame,
                              AppCompatTextView title) {
        this.root = root;
        this.layout = layout;
        this.number = number;
        this.frame = frame;
        this.title = title;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
