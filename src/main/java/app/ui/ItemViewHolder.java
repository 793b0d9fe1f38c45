package app.ui;

import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemBinding;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatActivity context;
    public final ItemBinding binding;

    /**
     * binding.rootView must be a LinearLayout; any other root fails the cast.
     */
    public ItemViewHolder(AppCompatActivity context, ItemBinding binding) {
        super((LinearLayout) binding.rootView);
        M2.g_2.e(context, "context");
        this.context = context;
        this.binding = binding;
    }
}
