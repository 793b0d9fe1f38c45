/*
 * Shows the current hour and minute in a text view and refreshes it by reposting a runnable to the
 * main looper every second while the fragment is resumed. onResume starts the loop, onPause stops
 * it, and the view reference is dropped when the view is destroyed.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.almevia.mytv0.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The clock in the top corner (pref "time"); it ticks every second while shown. */
class TimeFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 24-hour format, for example 21:05; ticking every second makes a minute change appear within
     * one second.
     */
    private val format = SimpleDateFormat("HH:mm", Locale.CHINA)
    private var text: TextView? = null
    private val tick = object : Runnable {
        override fun run() {
            text?.text = format.format(Date())
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_time, container, false)
        text = view.findViewById(R.id.time_text)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Removing before running keeps at most one pending tick even if onResume repeats;
        // tick.run then draws immediately and schedules the next update.
        handler.removeCallbacks(tick)
        tick.run()
    }

    override fun onPause() {
        handler.removeCallbacks(tick)
        super.onPause()
    }

    override fun onDestroyView() {
        text = null
        super.onDestroyView()
    }
}
