package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Registered by MainActivity: every fragment view that is created gets the client brand (title,
 * slogan, logo), as MainActivityAction 1 gives it to the views that exist when the config changes.
 */
public final class FragmentStateCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        ClientBrandManager.applyBrand(v);
    }
}
