/*
 * Inflates fragment_player and requires its player_view child. Callers get the ConstraintLayout
 * root and the PlayerView as fields. Unlike the holder bindings, it looks its view up itself, so a
 * layout without the player fails at inflate time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevia.mytv0.R;

/** Binding of R.layout.fragment_player: the PlayerView inside a ConstraintLayout. */
public final class PlayerBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final PlayerView playerView;

    private PlayerBinding(ConstraintLayout root, PlayerView playerView) {
        this.root = root;
        this.playerView = playerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With attachToParent true, inflate returns the parent. The parent is then searched for
     * player_view and cast to ConstraintLayout.
     */
    public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_player, parent, attachToParent);
        PlayerView playerView = ViewBindings.findChildViewById(view, R.id.player_view);
        // A missing player_view throws NullPointerException naming the resource, so no binding
        // ever has a null playerView.
        if (playerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.player_view));
        }
        return new PlayerBinding((ConstraintLayout) view, playerView);
    }
}
