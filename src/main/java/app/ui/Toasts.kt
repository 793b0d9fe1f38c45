package app.ui

import android.widget.Toast
import com.almevia.mytv0.MyTVApplication

/** The app's toast helper (called as com.bumptech.glide.c_2.H(resId)): a short toast of a string resource. */
object Toasts {
    @JvmStatic
    fun show(resId: Int) {
        Toast.makeText(MyTVApplication.instance, resId, Toast.LENGTH_SHORT).show()
    }
}
