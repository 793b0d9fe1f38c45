/*
 * Feeds a RecyclerView of channel rows from a ChannelCategory, with channel ids as stable item
 * ids. Each new holder has its logo, title and action button scaled once. Each bind wires click,
 * focus, touch and key listeners and passes a cached number bitmap to the holder's image loader as
 * the logo placeholder. Focus uses shared state: focusPosition with initialFocusDone lets one bind
 * request focus on that row once, while setChannelSource, scrollToPosition and focusPosition post
 * actions to run later on the RecyclerView's queue.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import com.almevia.mytv0.MyTVApplication
import com.almevia.mytv0.R
import app.databinding.ChannelItemBinding
import app.model.ChannelCategory

class ChannelAdapter(
    val activity: AppCompatActivity,
    @JvmField
    val recyclerView: RecyclerView,
    @set:JvmName("replaceChannelSource")
    var channelSource: ChannelCategory?,
) : RecyclerView.Adapter<ChannelHolder>() {

    /**
     * The cast requires the application to be MyTVApplication, or construction throws
     * ClassCastException.
     */
    val app = activity.applicationContext as MyTVApplication

    @JvmField
    var callback: ChannelMenuFragment? = null
    var initialFocusDone = false
    /**
     * -1 matches no row, so no bind requests focus until focusPosition sets a real position.
     */
    var focusPosition = -1
    var pendingFlag = false
    @JvmField
    var pendingView: View? = null

    init {
        // Stable ids must be enabled before the adapter is attached. getItemId returns -1,
        // RecyclerView.NO_ID, when the source or row is missing.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return channelSource?.get(position)?.tv?.id?.toLong() ?: -1L
    }

    /**
     * A null source shows an empty list.
     */
    override fun getItemCount() = channelSource?.channelCount() ?: 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ChannelHolder {
        val binding =
            ChannelItemBinding.bind(LayoutInflater.from(activity).inflate(R.layout.channel_item, parent, false))

        // Layout sizes pass through app.scaleSize, and text size through app.scaleTextSize, once per created holder.
        // Rebinding a holder does not rescale it.
        binding.logoView.layoutParams.width = app.scaleSize(binding.logoView.layoutParams.width)
        binding.logoView.layoutParams.height = app.scaleSize(binding.logoView.layoutParams.height)
        binding.logoView.setPadding(app.scaleSize(binding.logoView.paddingTop))

        binding.titleView.layoutParams.width = app.scaleSize(binding.titleView.layoutParams.width)
        binding.titleView.layoutParams.height = app.scaleSize(binding.titleView.layoutParams.height)
        binding.titleView.textSize = app.scaleTextSize(binding.titleView.textSize)

        binding.actionButton.layoutParams.width = app.scaleSize(binding.actionButton.layoutParams.width)
        binding.actionButton.layoutParams.height = app.scaleSize(binding.actionButton.layoutParams.height)
        binding.actionButton.setPadding(app.scaleSize(binding.actionButton.paddingTop))

        return ChannelHolder(activity, binding)
    }

    override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        channelSource?.let {
            // The bind assumes get returns a row for every position below channelCount.
            val channelModel = it.get(position)!!
            holder.itemView.isFocusable = true
            holder.itemView.isFocusableInTouchMode = true

            holder.bind(channelModel.index)

            holder.binding.actionButton.setOnClickListener(
                ClickListener(
                    channelModel,
                    2,
                    holder
                )
            )

            // Focus is taken at most once per focusPosition call, so rebinding that row later
            // while scrolling does not pull focus back.
            if (!initialFocusDone && position == focusPosition) {
                holder.itemView.requestFocus()
                initialFocusDone = true
            }

            holder.itemView.setOnFocusChangeListener(
                FocusChangeListener(
                    this,
                    channelModel,
                    holder,
                    holder.itemView,
                    position,
                    it
                )
            )

            holder.itemView.setOnClickListener(
                GroupClickListener(
                    position,
                    1,
                    this
                )
            )

            holder.itemView.setOnTouchListener(TouchListener(0))

            holder.itemView.setOnKeyListener(
                RecyclerKeyListener(
                    position,
                    this,
                    channelModel,
                    holder
                )
            )

            val tv = channelModel.tv
            holder.binding.titleView.text = tv.name

            // -1 means the channel has no number, so the id plus one is shown: id 0 shows "1".
            val number = if (tv.number == -1) tv.id + 1 else tv.number
            // The cache is keyed by the shown number, so channels with the same number share one
            // bitmap; a recycled bitmap is redrawn and replaces the old entry.
            val bitmap = ChannelHolder.cache[number]?.takeIf { !it.isRecycled }
                ?: createBitmap(300, 180).apply {
                    val paint = Paint()

                    // Font size steps down with digit count: 1000 and above use 75f, 100 to 999
                    // use 100f, and anything lower uses 150f.
                    val fontSize = when {
                        number > 999 -> 75f
                        number > 99 -> 100f
                        else -> 150f
                    }

                    paint.color = ContextCompat.getColor(holder.activity, R.color.text_color)
                    paint.textSize = fontSize
                    paint.textAlign = Paint.Align.CENTER

                    val fontMetrics = paint.fontMetrics
                    val x = width / 2f
                    // Ascent is negative, so the baseline sits below the middle: with ascent -139
                    // and descent 37, y = 90 + 51 = 141, which centres the glyphs vertically in
                    // the 180 px bitmap.
                    val y = height / 2f - (fontMetrics.descent + fontMetrics.ascent) / 2

                    val canvas = Canvas(this)
                    canvas.drawText(number.toString(), x, y, paint)

                    ChannelHolder.cache.put(number, this)
                }

            // An empty logo falls back to the channel name as the load key.
            val logo = tv.logo.ifEmpty { tv.name }
            holder.imageLoader.load(
                logo,
                holder.binding.logoView,
                bitmap,
                tv.epg,
            )
        }
    }

    fun setChannelSource(channelSource: ChannelCategory?) {
        // Only the reference is swapped here; the list refresh is left to the posted
        // DeferredAction.
        this.channelSource = channelSource
        recyclerView.post(
            DeferredAction(
                this,
                0
            )
        )
    }

    fun scrollToPosition(position: Int) {
        Log.i("ListAdapter", "position $position")
        recyclerView.post(ScrollAction(this, position, 0))
    }

    /** Focuses row [position]: the posted task when its holder is laid out, else onBindViewHolder. */
    fun focusPosition(position: Int) {
        // Resetting initialFocusDone lets the next bind of this row take focus if the posted
        // ScrollAction runs before the row is laid out.
        focusPosition = position
        initialFocusDone = false
        recyclerView.scrollToPosition(position)
        recyclerView.post(ScrollAction(this, position, 2))
    }
}
