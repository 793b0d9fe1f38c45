package app.ui

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChannelItemBinding
import com.almevia.mytv0.MyTVApplication

/** A row of the TV channel list (ChannelAdapter). */
class ChannelHolder(
    val activity: AppCompatActivity,
    val binding: ChannelItemBinding,
) : RecyclerView.ViewHolder(binding.root), FavoriteHandler {

    val imageLoader = (activity.applicationContext as MyTVApplication).imageHelper

    /** A (re)bound row starts unselected, its ♥/♡ hidden until the row takes focus. */
    fun bind(index: Int) {
        itemView.isSelected = false
        binding.actionButton.visibility = View.INVISIBLE
    }

    override fun onFavoriteChanged(liked: Boolean) {
        binding.actionButton.visibility = View.VISIBLE
        binding.actionButton.text = if (liked) "♥" else "♡"
    }

    companion object {
        /** Number placeholders drawn by ChannelAdapter, by displayed channel number. */
        val cache = HashMap<Int, Bitmap>()
    }
}
