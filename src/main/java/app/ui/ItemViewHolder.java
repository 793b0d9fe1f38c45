package app.ui;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatActivity context;
    public final ItemBinding binding;

    /**
     * binding.rootView must be a LinearLayout; any other root fails the cast.
     */
    public ItemViewHolder(AppCompatActivity context, ItemBinding binding) {
        super((LinearLayout) binding.rootView);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.binding = binding;
    }
}
