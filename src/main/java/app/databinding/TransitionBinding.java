/*
 * Inflates fragment_transition and requires its status_text child. Callers get the FrameLayout
 * root and the text view as fields. A layout without that child fails at inflate time, so
 * statusText is never null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevia.mytv0.R;

/** Binding of R.layout.fragment_transition (status text shown in place of the player). */
public final class TransitionBinding implements ViewBinding {
    public final FrameLayout root;
    public final AppCompatTextView statusText;

    private TransitionBinding(FrameLayout root, AppCompatTextView statusText) {
        this.root = root;
        this.statusText = statusText;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent true, inflate returns the parent, which is then searched for status_text
     * and cast to FrameLayout.
     */
    public static TransitionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_transition, parent, attachToParent);
        AppCompatTextView statusText = ViewBindings.findChildViewById(view, R.id.status_text);
        // Throws NullPointerException with the resource name instead of building a binding without
        // its text view.
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.status_text));
        }
        return new TransitionBinding((FrameLayout) view, statusText);
    }
}
