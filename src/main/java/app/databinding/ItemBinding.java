/*
 * Inflates or wraps a single-text row and exposes its title. inflate hands parent and
 * attachToParent to LayoutInflater and passes the result to bind. bind requires the item_title
 * child and a LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevia.mytv0.R;

/** Binding of R.layout.list_item (one text row: a group, a channel of the flat list, a source). */
public final class ItemBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView title;

    private ItemBinding(LinearLayout rootView, TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true, LayoutInflater.inflate returns the parent instead of the new row,
     * so bind would then search and cast the parent.
     */
    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.list_item, parent, attachToParent));
    }

    /**
     * A missing item_title throws NullPointerException with the resource name rather than yielding
     * a null title.
     */
    public static ItemBinding bind(View view) {
        TextView title = ViewBindings.findChildViewById(view, R.id.item_title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.item_title));
        }
        return new ItemBinding((LinearLayout) view, title);
    }
}
