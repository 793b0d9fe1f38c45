/*
 * Inflates the settings menu. The constructor looks up its seven buttons and ten switches through
 * one generic helper. Any missing id makes inflation fail with that resource's name, instead of
 * leaving a null field for a click or check handler to hit later.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.almevia.mytv0.R;

/** Binding of R.layout.fragment_secondary, the TV secondary (settings) menu. */
public final class SecondaryBinding implements ViewBinding {
    public final ScrollView root;
    public final AppCompatButton loginButton;
    public final AppCompatButton remoteConfigButton;
    public final AppCompatButton sourcesButton;
    public final AppCompatButton supportButton;
    public final AppCompatButton resetButton;
    public final AppCompatButton closeButton;
    public final AppCompatButton exitButton;
    public final SwitchCompat showAllChannels;
    public final SwitchCompat channelNum;
    public final SwitchCompat time;
    public final SwitchCompat bootStartup;
    public final SwitchCompat repeatInfo;
    public final SwitchCompat configAutoLoad;
    public final SwitchCompat defaultLike;
    public final SwitchCompat compactMenu;
    public final SwitchCompat softDecode;
    public final SwitchCompat channelReversal;

    /**
     * Fields are filled top to bottom, and the first missing id throws and skips the rest. The
     * root cast throws ClassCastException if the layout's top view is not a ScrollView.
     */
    private SecondaryBinding(View view) {
        root = (ScrollView) view;
        loginButton = find(view, R.id.login_button);
        remoteConfigButton = find(view, R.id.remote_config_button);
        sourcesButton = find(view, R.id.sources_button);
        supportButton = find(view, R.id.support_button);
        resetButton = find(view, R.id.reset_button);
        closeButton = find(view, R.id.close_button);
        exitButton = find(view, R.id.exit_button);
        showAllChannels = find(view, R.id.switch_show_all_channels);
        channelNum = find(view, R.id.switch_channel_num);
        time = find(view, R.id.switch_time);
        bootStartup = find(view, R.id.switch_boot_startup);
        repeatInfo = find(view, R.id.switch_repeat_info);
        configAutoLoad = find(view, R.id.switch_config_auto_load);
        defaultLike = find(view, R.id.switch_default_like);
        compactMenu = find(view, R.id.switch_compact_menu);
        softDecode = find(view, R.id.switch_soft_decode);
        channelReversal = find(view, R.id.switch_channel_reversal);
    }

    /**
     * T is inferred from the field being assigned, and the cast is checked at that assignment. An
     * id bound to a different view class, such as a plain Button where a SwitchCompat is expected,
     * throws ClassCastException in the constructor.
     */
    private static <T extends View> T find(View view, int id) {
        T found = ViewBindings.findChildViewById(view, id);
        if (found == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        return found;
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }

    /**
     * With attachToParent true, inflate returns the parent, and the constructor then treats that
     * parent as the menu root.
     */
    public static SecondaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new SecondaryBinding(inflater.inflate(R.layout.fragment_secondary, parent, attachToParent));
    }
}
