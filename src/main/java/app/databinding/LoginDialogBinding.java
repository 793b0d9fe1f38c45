/*
 * Holds every view of the login dialog as a final field. The constructor stores each argument and
 * then points three extra fields at views it already has. statusText points to textQrStatus,
 * hintText to textHint and refreshButton to btnSendCode. Code that uses either name works on the
 * same object. The binding neither inflates nor looks anything up. Every field is exactly what the
 * caller passed, nulls included.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the login dialog (layout 0x7f0d0021). LoginDialogFragment looks the views up and
 * hands them in. The countdown names some views by their role; those names are the same views.
 */
public final class LoginDialogBinding implements ViewBinding {
    public final LinearLayout layoutMain;
    public final AppCompatButton btnClose;
    public final AppCompatButton btnMobileAction;
    public final AppCompatButton btnQrAction;
    public final AppCompatButton btnRefresh;
    public final AppCompatButton btnSendCode;
    public final AppCompatButton btnSubmit;
    public final AppCompatButton btnWechatApp;
    public final View formTvDivider;
    public final View keypadDivider;
    public final FrameLayout qrContainer;
    public final AppCompatEditText inputPassword;
    public final AppCompatEditText inputPhone;
    public final AppCompatEditText inputCode;
    public final AppCompatImageView imageQr;
    /**
     * The ten digit keys are separate fields, plus the two keys of the bottom row. Code that loops
     * over the keypad has to list them itself.
     */
    public final Button key0, key1, key2, key3, key4, key5, key6, key7, key8, key9;
    public final Button keyBottomLeft;
    public final Button keyBottomRight;
    public final AppCompatTextView labelAccount;
    public final ScrollView formScroll;
    public final LinearLayout formPanel;
    public final LinearLayout formTvPanel;
    public final LinearLayout keypadPanel;
    public final LinearLayout mobilePanel;
    public final LinearLayout passwordRow;
    public final LinearLayout codeRow;
    public final LinearLayout qrPanel;
    public final AppCompatImageView imageLogo;
    public final AppCompatTextView textBrand;
    public final AppCompatImageView imageLogoSecondary;
    public final ProgressBar progressQr;
    public final AppCompatButton tabPassword;
    public final AppCompatButton tabSms;
    public final AppCompatButton tabWechat;
    public final AppCompatTextView textTip;
    public final AppCompatTextView textFeatures;
    public final AppCompatTextView textHint;
    public final AppCompatTextView textModeTitle;
    public final AppCompatTextView textSubtitle;
    public final AppCompatTextView textNote;
    public final AppCompatTextView textQrStatus;

    // The same views under the names the countdown uses.
    public final AppCompatTextView statusText;
    /**
     * This is the same object as textHint, so text set through either name replaces the other's.
     */
    public final AppCompatTextView hintText;
    /** The send-code button: its 60 s cooldown counts down here and enables it again. */
    public final AppCompatButton refreshButton;

    /**
     * The root comes first, and layoutMain comes after textBrand. Dozens of parameters share
     * types: AppCompatButton, Button, LinearLayout and AppCompatTextView. Arguments given in the
     * wrong order compile without error and only show up as the wrong view reacting. So the
     * caller's argument list has to match this order position by position.
     */
    public LoginDialogBinding(LinearLayout root, AppCompatButton btnClose, AppCompatButton btnMobileAction,
            AppCompatButton btnQrAction, AppCompatButton btnRefresh, AppCompatButton btnSendCode, AppCompatButton btnSubmit,
            AppCompatButton btnWechatApp, View formTvDivider, View keypadDivider, FrameLayout qrContainer,
            AppCompatEditText inputPassword, AppCompatEditText inputPhone, AppCompatEditText inputCode,
            AppCompatImageView imageQr, Button key0, Button key1, Button key2, Button key3, Button key4, Button key5,
            Button key6, Button key7, Button key8, Button key9, Button keyBottomLeft, Button keyBottomRight,
            AppCompatTextView labelAccount, ScrollView formScroll, LinearLayout formPanel, LinearLayout formTvPanel,
            LinearLayout keypadPanel, LinearLayout mobilePanel, LinearLayout passwordRow, LinearLayout codeRow,
            LinearLayout qrPanel, AppCompatImageView imageLogo, AppCompatTextView textBrand, LinearLayout layoutMain,
            AppCompatImageView imageLogoSecondary, ProgressBar progressQr, AppCompatButton tabPassword,
            AppCompatButton tabSms, AppCompatButton tabWechat, AppCompatTextView textTip, AppCompatTextView textFeatures,
            AppCompatTextView textHint, AppCompatTextView textModeTitle, AppCompatTextView textSubtitle,
            AppCompatTextView textNote, AppCompatTextView textQrStatus) {
        // Fields are assigned with no null checks. The first parameter is not stored in any field;
        // layoutMain takes the argument named layoutMain.
        this.layoutMain = layoutMain;
        this.btnClose = btnClose;
        this.btnMobileAction = btnMobileAction;
        this.btnQrAction = btnQrAction;
        this.btnRefresh = btnRefresh;
        this.btnSendCode = btnSendCode;
        this.btnSubmit = btnSubmit;
        this.btnWechatApp = btnWechatApp;
        this.formTvDivider = formTvDivider;
        this.keypadDivider = keypadDivider;
        this.qrContainer = qrContainer;
        this.inputPassword = inputPassword;
        this.inputPhone = inputPhone;
        this.inputCode = inputCode;
        this.imageQr = imageQr;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.keyBottomLeft = keyBottomLeft;
        this.keyBottomRight = keyBottomRight;
        this.labelAccount = labelAccount;
        this.formScroll = formScroll;
        this.formPanel = formPanel;
        this.formTvPanel = formTvPanel;
        this.keypadPanel = keypadPanel;
        this.mobilePanel = mobilePanel;
        this.passwordRow = passwordRow;
        this.codeRow = codeRow;
        this.qrPanel = qrPanel;
        this.imageLogo = imageLogo;
        this.textBrand = textBrand;
        this.imageLogoSecondary = imageLogoSecondary;
        this.progressQr = progressQr;
        this.tabPassword = tabPassword;
        this.tabSms = tabSms;
        this.tabWechat = tabWechat;
        this.textTip = textTip;
        this.textFeatures = textFeatures;
        this.textHint = textHint;
        this.textModeTitle = textModeTitle;
        this.textSubtitle = textSubtitle;
        this.textNote = textNote;
        this.textQrStatus = textQrStatus;
        // These three assignments run last and reuse fields already set. statusText and
        // textQrStatus are one view, so a visibility or enabled change through one shows on the
        // other. The same holds for hintText and textHint. refreshButton is btnSendCode, not
        // btnRefresh, so a cooldown run through refreshButton disables and relabels the send-code
        // button.
        this.statusText = textQrStatus;
        this.hintText = textHint;
        this.refreshButton = btnSendCode;
    }

    /**
     * Returns the argument passed as layoutMain, the parameter after textBrand, not the first
     * constructor argument.
     */
    @Override
    public LinearLayout getRoot() {
        return layoutMain;
    }
}
