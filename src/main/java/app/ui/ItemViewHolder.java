package app.ui;

import android.widget.LinearLayout;

public final class ItemViewHolder extends r1.X_2 {
    public final h.l_2 context;
    public final h2.ItemBinding binding;

    /**
     * binding.rootView must be a LinearLayout; any other root fails the cast.
     */
    public ItemViewHolder(h.l_2 context, h2.ItemBinding binding) {
        M2.g_2.e(context, "context");
        super((LinearLayout) binding.rootView);
        this.context = context;
        this.binding = binding;
    }
}
