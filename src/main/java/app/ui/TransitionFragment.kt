package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.TransitionBinding
import com.almevia.mytv0.MainActivity

/** Full-screen status text shown in place of the player (a channel that fails to play). */
class TransitionFragment : Fragment() {
    var binding: TransitionBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TransitionBinding.inflate(inflater, container, false).also { binding = it }.root

    /** The first error adds this fragment after its text was to be set (no view yet): the player's channel's error shows. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.statusText?.text = (activity as? MainActivity)?.playerFragment?.currentModel?.message
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
