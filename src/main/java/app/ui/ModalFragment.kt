/*
 * Builds the dialog's view in code, with no layout file: a vertical, centred column with a title,
 * a QR bitmap of the url and the url as text. Both arguments are read through requireArguments, so
 * showing it without arguments throws; a missing url becomes an empty string.
 */
package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.QrCodes

/**
 * Shows the address in argument "url" as a QR code and as text, for a phone to open. With
 * "remote_config" it is the TV's remote-settings page, whose link lives 10 minutes.
 */
class ModalFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = requireArguments().getString("url").orEmpty()
        val remoteConfig = requireArguments().getBoolean("remote_config")
        // Sizes are dp times density; at density 2 the 20 dp padding is 40 px and the QR view 400
        // px square.
        val density = resources.displayMetrics.density
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setBackgroundColor(Color.parseColor("#F0111827"))
        val pad = (20 * density).toInt()
        root.setPadding(pad, pad, pad, pad)
        val title = TextView(requireContext())
        title.text = if (remoteConfig) "手机扫码，远程配置电视" else "手机扫码打开"
        title.setTextColor(Color.WHITE)
        title.textSize = 18f
        root.addView(title)
        val qr = ImageView(requireContext())
        // The bitmap is drawn at 480 by 480 and scaled into the 200 dp view.
        qr.setImageBitmap(QrCodes.makeQrBitmap(480, 480, url))
        root.addView(qr, LinearLayout.LayoutParams((200 * density).toInt(), (200 * density).toInt()))
        val link = TextView(requireContext())
        link.text = if (remoteConfig) "$url\n手机与电视需连接同一网络，链接 10 分钟内有效" else url
        link.setTextColor(Color.parseColor("#CBD5E1"))
        link.textSize = 13f
        link.gravity = Gravity.CENTER
        root.addView(link)
        return root
    }
}
