/*
 * Holds one channel-list row: the LinearLayout root plus its logo, name and like views, all found
 * by id once so callers use fields instead of lookups. bind checks the three children in a fixed
 * order and throws instead of returning a partly filled binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevia.mytv0.R;

/** Binding of R.layout.channel_item (one row of the TV channel list). */
public final class ChannelItemBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView logoView;
    public final TextView titleView;
    /**
     * This field holds the view with id channel_like, so code that handles the like action reaches
     * it under this name.
     */
    public final TextView actionButton;

    private ChannelItemBinding(LinearLayout root, ImageView logoView, TextView titleView, TextView actionButton) {
        this.root = root;
        this.logoView = logoView;
        this.titleView = titleView;
        this.actionButton = actionButton;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * The id variable always holds the id being searched, so the exception names the first missing
     * child (logo, then name, then like). The root cast throws ClassCastException if the view is
     * not a LinearLayout.
     */
    public static ChannelItemBinding bind(View view) {
        int id = R.id.channel_logo;
        ImageView logo = ViewBindings.findChildViewById(view, id);
        if (logo != null) {
            id = R.id.channel_name;
            TextView title = ViewBindings.findChildViewById(view, id);
            if (title != null) {
                id = R.id.channel_like;
                TextView like = ViewBindings.findChildViewById(view, id);
                if (like != null) {
                    return new ChannelItemBinding((LinearLayout) view, logo, title, like);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
