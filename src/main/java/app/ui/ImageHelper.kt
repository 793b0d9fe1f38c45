package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads channel logos into their views. */
class ImageHelper(private val context: Context) {
    // Shows the placeholder, and the logo over it when [logo] is an http(s) address; [epg] is the
    // channel's EPG key.
    fun load(logo: String, view: ImageView, placeholder: Bitmap?, epg: String?) {
        val drawable = placeholder?.let { BitmapDrawable(context.resources, it) }
        if (logo.startsWith("http://") || logo.startsWith("https://")) {
            Glide.with(view).load(logo).placeholder(drawable).error(drawable).into(view)
        } else {
            Glide.with(view).clear(view)
            view.setImageDrawable(drawable)
        }
    }
}
