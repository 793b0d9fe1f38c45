/*
 * Handles a click on the secondary fragment according to mode. Mode 0 hides the controls of the
 * hosting MainActivity. Any other value finishes the activity together with all activities below
 * it in the task that share its affinity.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.almevia.mytv0.MainActivity;

public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final SecondaryFragment fragment;

    public NavClickListener(SecondaryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                SecondaryFragment fragment = this.fragment;
                FragmentActivity fragmentActivity = fragment.getActivity();
                MainActivity mainActivity;
                // If the host is not MainActivity, the click does nothing.
                if (fragmentActivity instanceof MainActivity) {
                    mainActivity = (MainActivity) fragmentActivity;
                } else {
                    mainActivity = null;
                }
                if (mainActivity != null) {
                    mainActivity.hideControls();
                    return;
                }
                return;
            }
            default: {
                SecondaryFragment fragment = this.fragment;
                // requireActivity throws if the fragment is not attached.
                fragment.requireActivity().finishAffinity();
                return;
            }
        }
    }
}
