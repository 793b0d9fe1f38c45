/*
 * Adapter with one row per ChannelModel in items, in list order; each row gets a key listener and
 * a click that hands its channel to onPick.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBinding
import app.model.ChannelModel

/** The flat channel list of TvListFragment: "number. title" per channel of the current group. */
class ListScreen(
    val activity: AppCompatActivity,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val items: List<ChannelModel>,
    val onPick: (ChannelModel) -> Unit,
) : RecyclerView.Adapter<ItemViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(activity, ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val channel = items[position]
        val tv = channel.tv
        // Same numbering as the info overlay: -1 becomes id plus one, so id 0 reads "1. title",
        // and an empty title falls back to the name.
        val number = if (tv.number == -1) tv.id + 1 else tv.number
        holder.binding.title.text = "$number. ${tv.title.ifEmpty { tv.name }}"
        holder.itemView.setOnKeyListener(KeyNavListener(position, this, 1))
        // The click captures the channel bound here, not the position.
        holder.itemView.setOnClickListener { onPick(channel) }
    }
}
