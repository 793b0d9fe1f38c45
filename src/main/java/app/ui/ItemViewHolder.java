/*
 * Holds one RecyclerView row, keeping the hosting activity and the row's view binding so an
 * adapter can reach both when it binds data.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatActivity context;
    public final ItemBinding binding;

    /**
     * binding.rootView, a LinearLayout, is the row's view.
     */
    public ItemViewHolder(AppCompatActivity context, ItemBinding binding) {
        super(binding.rootView);
        // The null check can only run after super, which must come first, so a null context is
        // reported here.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.binding = binding;
    }
}
