/*
 * Adapter that shows each playlist source of the source model as one row titled with its URI and
 * passes a clicked source to onPick. Key handling for each row is delegated to a KeyNavListener
 * built from this adapter and the row's position.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBinding
import app.model.SourceModel
import com.almevia.mytv0.data.Source

/** The list of SourcesFragment: one row per playlist source of [sourceModel]. */
class SourceScreen(
    val activity: AppCompatActivity,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val sourceModel: SourceModel,
    val onPick: (Source) -> Unit,
) : RecyclerView.Adapter<ItemViewHolder>() {

    @JvmField var sourcesFragment: SourcesFragment? = null
    @JvmField val handler = Handler(Looper.getMainLooper())

    override fun getItemCount() = sourceModel.count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(activity, ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The row count comes from sourceModel.count, so it must match the size of getSources() or
        // this index throws.
        val source = sourceModel.getSources()[position]
        holder.binding.title.text = source.uri
        holder.itemView.setOnKeyListener(KeyNavListener(position, this, 2))
        // The lambda captures the source bound now, and every bind replaces the listener, so a
        // recycled row never picks a stale source.
        holder.itemView.setOnClickListener { onPick(source) }
    }
}
