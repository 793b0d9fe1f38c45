package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBinding
import app.model.ChannelCategoryList
import app.prefs.AppPrefs

/** The group list of the TV channel menu (ChannelMenuFragment): one row per group of [categoryList]. */
class ChannelScreen(
    val activity: AppCompatActivity,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val categoryList: ChannelCategoryList,
) : RecyclerView.Adapter<ItemViewHolder>() {

    @JvmField var menuFragment: ChannelMenuFragment? = null

    /** Set while the group list moves to a new selection; RecyclerKeyListener waits for it once. */
    @JvmField var animating = false

    init {
        // Stable ids (the group ids) let a redraw keep the focused row.
        setHasStableIds(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                animating = newState != RecyclerView.SCROLL_STATE_IDLE
            }
        })
    }

    override fun getItemCount() = categoryList.count

    override fun getItemId(position: Int) = categoryList.categoryAt(position)?.id?.toLong() ?: RecyclerView.NO_ID

    /** Marks the selected group's row among the rows laid out. */
    fun markSelected() {
        for (i in 0 until recyclerView.childCount) {
            val row = recyclerView.getChildAt(i)
            row.isSelected = recyclerView.getChildAdapterPosition(row) == categoryList.position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(activity, ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val group = categoryList.categoryAt(position) ?: return
        val row = holder.itemView
        // "All channels" (group 1) is listed only with show_all_channels, unless it is the only group with channels.
        val shown = group.id != 1 || AppPrefs.sp.getBoolean("show_all_channels", false) || categoryList.count <= 2
        row.visibility = if (shown) View.VISIBLE else View.GONE
        row.layoutParams.height = if (shown) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        row.isFocusable = shown
        holder.binding.title.text = "${group.name} (${group.channelCount()})"
        row.isSelected = position == categoryList.position
        row.setOnKeyListener(KeyNavListener(this, position))
        row.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) menuFragment?.onGroupFocused(position) }
        row.setOnClickListener { menuFragment?.onGroupFocused(position) }
    }
}
