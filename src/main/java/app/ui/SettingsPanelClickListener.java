/*
 * Routes a click on a settings panel view to one action chosen by the listener's type code, so one
 * class serves many views. Each branch reads the owning SettingsPanel and either calls one of its
 * panel methods or acts on its activity. Those activity actions copy text to the clipboard, open a
 * web page, request portrait orientation, log out and switch account, or open the renew dialog.
 * The type is fixed at construction, so a view's behaviour is decided where its listener is
 * created.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.almevia.mytv0.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener for the settings panel, with type choosing the action. Many types share one
 * action: hidePanel for 0, 3, 6, 12, 15 and unknown values; buildSettings for 2, 5, 10 and 14;
 * hideOverlays for 1 and 17.
 */
public final class SettingsPanelClickListener implements View.OnClickListener {
    /**
     * Set once and never changed by onClick, so a given listener always runs the same branch; for
     * example, type 13 always hides the panel and then opens the renew dialog.
     */
    public final int type;
    /**
     * Panel that every branch acts on; its activity field supplies the context for the clipboard,
     * browser, toast and orientation branches.
     */
    public final SettingsPanel owner;

    public SettingsPanelClickListener(SettingsPanel settingsPanel, int type) {
        this.type = type;
        this.owner = settingsPanel;
    }

    @Override
    public final void onClick(View view) {
        // Each case is self-contained and ends in break, so exactly one action runs per click.
        switch (this.type) {
            case 0: {
                SettingsPanel panel = this.owner;
                // Throws at once if owner is null, before any panel method runs; cases 9 and 16
                // skip this check and would fail on the first field access instead.
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
            case 1: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hideOverlays();
                break;
            }
            case 2: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.buildSettings();
                break;
            }
            case 3: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
            case 4: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                // The MainActivity type is needed here for showToast; getSystemService alone would
                // work on any Context.
                MainActivity mainActivity = panel.activity;
                // If the clipboard service is missing or of another type nothing is copied, but
                // the confirmation message is still shown.
                Object systemService = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                if (clipboardManager != null) {
                    // setPrimaryClip replaces whatever the clipboard held before, so the contact
                    // text becomes the only clip.
                    clipboardManager.setPrimaryClip(
                            ClipData.newPlainText("support_contact", "官方客服: Telegram: @example_support\n客服网址: https://iptv.example/user/ai")
                    );
                }
                mainActivity.showToast("已复制客服联系方式");
                break;
            }
            case 5: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.buildSettings();
                break;
            }
            case 6: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
            case 7: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                MainActivity mainActivity = panel.activity;
                // startActivity throws ActivityNotFoundException when no app handles the VIEW
                // intent. Catching every exception turns that into a message instead of a crash.
                try {
                    // ACTION_VIEW with an https URI lets the system pick any installed app that
                    // opens web pages.
                    mainActivity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://bbs.example/"))
                    );
                } catch (Exception ignored) {
                    mainActivity.showToast("未找到可用浏览器");
                }
                break;
            }
            case 8: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                MainActivity mainActivity = panel.activity;
                String forumUrl = "https://bbs.example/";
                // Case 8 copies the same forum address that case 7 opens, for devices where case 7
                // finds no browser.
                Object systemService = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("forum_url", forumUrl));
                }
                // The toast ends with the copied address itself, so the user sees exactly what was
                // placed on the clipboard.
                mainActivity.showToast("已复制论坛网址: " + forumUrl);
                break;
            }
            case 9: {
                SettingsPanel panel = this.owner;
                // Typed as plain Activity because only framework calls are made on it here.
                Activity activity = panel.activity;
                // Portrait is requested only when
                // checkFeatureEnabled allows "orientation"; otherwise the click does nothing.
                if (ClientBrandManager.checkFeatureEnabled(activity, "orientation", false)) {
                    panel.hideOverlays();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case 10: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.buildSettings();
                break;
            }
            case 11: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                MainActivity mainActivity = panel.activity;
                // The account is logged out and the panel closed before the account switch starts.
                mainActivity.showToast("已退出当前账号，请选择新方式登录");
                AuthManager.logout("未登录或已注销");
                panel.hidePanel();
                MainActivity.switchAccount(mainActivity);
                break;
            }
            case 12: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
            case 13: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                // The panel is hidden before the renew dialog opens, so the dialog is not drawn
                // under it.
                panel.activity.showRenewDialog();
                break;
            }
            case 14: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.buildSettings();
                break;
            }
            case 15: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
            case 16: {
                SettingsPanel panel = this.owner;
                panel.hideOverlays();
                panel.hideOverlays();
                View panelFrame = panel.panelFrame;
                // The panel is rebuilt and made VISIBLE only when its frame view exists;
                // otherwise only the overlays are hidden.
                if (panelFrame != null) {
                    panel.buildSettings();
                    // Visibility is set after buildSettings, so the frame appears with its freshly
                    // built contents.
                    panelFrame.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 17: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hideOverlays();
                break;
            }
            // Any type not matched above, including negative values, ends here.
            default: {
                SettingsPanel panel = this.owner;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                panel.hidePanel();
                break;
            }
        }
    }
}
