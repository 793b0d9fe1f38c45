/*
 * Dialog fragment that shows the current account's id, nickname, plan, expiry and account info,
 * with a QR code of that info and a status line coloured by the auth state. onCreateView removes
 * the title and inflates the layout, onViewCreated fills the views and wires the buttons, onStart
 * pauses the player and sizes the window, and onDismiss restarts the player. Each shown value
 * comes from AuthManager's in-memory field when non-empty and otherwise from AppPrefs. The player
 * calls happen only when the host activity is a MainActivity.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.almevia.mytv0.MainActivity;
import com.almevia.mytv0.R;

import app.prefs.AppPrefs;
import app.util.QrCodes;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SubscriptionDialog extends DialogFragment {
    @Override
    public final void onStart() {
        Window window;
        super.onStart();
        FragmentActivity activity = getActivity();
        // Any other host activity gets the dialog without player control.
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            // Playback stops while the dialog covers the player.
            mainActivity.playerFragment.onDialogShown();
        }
        Dialog dialog = getDialog();
        if (dialog != null && (window = dialog.getWindow()) != null) {
            // Wrap-content size, transparent background, and soft input always hidden with no
            // resize.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        AuthStatus authStatus;
        String nickname;
        String nicknameText;
        Button cancel = view.findViewById(R.id.btnCancel);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogUserName = view.findViewById(R.id.dialog_user_name);
        TextView dialogAccountNickname = view.findViewById(R.id.dialog_account_nickname);
        TextView dialogPlan = view.findViewById(R.id.dialog_plan);
        TextView dialogExpire = view.findViewById(R.id.dialog_expire);
        TextView dialogAppInfo = view.findViewById(R.id.dialog_account_info);
        ImageView dialogQrCode = view.findViewById(R.id.dialog_qr_code);
        Button wechatBtn = view.findViewById(R.id.btnWechatQr);
        Button contact = view.findViewById(R.id.btnContact);
        Button btnExit = view.findViewById(R.id.btnExit);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Key events go to DialogKeyListener, built with variant 1 and this fragment.
            dialog.setOnKeyListener(new DialogKeyListener(this, 1));
        }
        // In-memory values first, stored preferences as fallback
        String userId = AuthManager.accountId;
        // Example: an empty in-memory id with no stored auth_user_id ends as the empty string,
        // which is shown as the unbound label below.
        if (userId.length() == 0) {
            SharedPreferences prefs = AppPrefs.sp;
            userId = prefs.getString("auth_user_id", "");
            if (userId == null) {
                userId = "";
            }
        }
        String expire = AuthManager.expireTime;
        if (expire.length() == 0) {
            SharedPreferences prefs = AppPrefs.sp;
            expire = prefs.getString("auth_expire", "");
            if (expire == null) {
                expire = "";
            }
        }
        String plan = AuthManager.plan;
        if (plan.length() == 0) {
            SharedPreferences prefs = AppPrefs.sp;
            plan = prefs.getString("auth_package", "");
            if (plan == null) {
                plan = "";
            }
        }
        // config is trimmed, with null treated as empty; the result is both the account info text
        // and the QR payload.
        String config = AppPrefs.sp.getString("config", "");
        String accountInfo = config == null ? "" : config.trim();
        dialogUserName.setText(userId.length() > 0 ? userId : "未绑定");
        SharedPreferences prefs = AppPrefs.sp;
        String storedNickname = prefs.getString("wechat_nickname", "");
        if (storedNickname != null) {
            nickname = storedNickname;
        } else {
            nickname = "";
        }
        // The nickname view may be absent from the layout; when present it shows the stored
        // nickname, or else a label chosen by whether the user id starts with 30.
        if (dialogAccountNickname != null) {
            if (nickname.length() > 0) {
                nicknameText = nickname;
            } else {
                nicknameText = StringsKt.startsWith(userId, "30", false) ? "微信快捷登录用户" : "未绑定微信";
            }
            dialogAccountNickname.setText(nicknameText);
        }
        // An empty plan or expiry shows a fixed fallback label instead of blank text.
        dialogPlan.setText(plan.length() > 0 ? plan : "全量套餐");
        dialogExpire.setText(expire.length() > 0 ? expire : "长期有效");
        dialogAppInfo.setText(accountInfo);
        if (accountInfo.length() > 0) {
            // A 300 by 300 QR bitmap is made only for non-empty info; a null bitmap or a missing
            // image view leaves the image unset.
            Bitmap qrBitmap = QrCodes.makeQrBitmap(300, 300, accountInfo);
            if (qrBitmap != null && dialogQrCode != null) {
                dialogQrCode.setImageBitmap(qrBitmap);
            }
        }
        // One listener instance, holding the info string, serves both the info text and the QR
        // image.
        ClickListener clickListener = new ClickListener(this, 10, accountInfo);
        dialogAppInfo.setOnClickListener(clickListener);
        if (dialogQrCode != null) {
            dialogQrCode.setOnClickListener(clickListener);
        }
        authStatus = AuthManager.currentStatus;
        // The mapping uses enum ordinals: 1 is green, 2 and 5 amber, 4 and 6 red with their own
        // messages, and any other ordinal gets a generic red message, so reordering the AuthStatus
        // constants changes what is shown.
        int ordinal = authStatus.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        if (ordinal != 6) {
                            dialogTitle.setText("● 账号状态异常 · 请重新登录");
                            dialogTitle.setTextColor(Color.parseColor("#EF4444"));
                        } else {
                            dialogTitle.setText("● 账号已被停用 · 请联系客服");
                            dialogTitle.setTextColor(Color.parseColor("#EF4444"));
                        }
                    } else {
                        dialogTitle.setText("● 服务器暂时无法连接 · 当前为最近记录");
                        dialogTitle.setTextColor(Color.parseColor("#F59E0B"));
                    }
                } else {
                    dialogTitle.setText("● 设备数量已达上限");
                    dialogTitle.setTextColor(Color.parseColor("#EF4444"));
                }
            } else {
                dialogTitle.setText("● 服务已到期 · 请在线续费");
                dialogTitle.setTextColor(Color.parseColor("#F59E0B"));
            }
        } else {
            dialogTitle.setText("● 服务器实时校验通过 · 授权正常生效");
            dialogTitle.setTextColor(Color.parseColor("#10B981"));
        }
        wechatBtn.setOnClickListener(new ButtonClickListener(wechatBtn, this, 0));
        contact.setOnClickListener(new ButtonClickListener(contact, this, 1));
        if (cancel != null) {
            cancel.setOnClickListener(new SimpleClickListener(this, 0));
        }
        btnExit.setOnClickListener(new SimpleClickListener(this, 1));
        // Each of the four buttons gets a focus listener built with variant 6 around that button.
        for (View button : CollectionsKt.listOf(new Button[]{wechatBtn, contact, btnExit, cancel})) {
            button.setOnFocusChangeListener(new FocusListener(6, button));
        }
        // Initial focus goes to the contact button, so key navigation starts there.
        contact.requestFocus();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
        if (mainActivity != null) {
            // Restarts the player before the base dismissal, undoing the pause made in onStart.
            mainActivity.restartPlayer();
        }
        super.onDismiss(dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window;
        Dialog dialog = getDialog();
        if (dialog != null && (window = dialog.getWindow()) != null) {
            // Removes the title. This must happen before the dialog content is set,
            // which is why it is done here and not in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Lets the dialog be cancelled; dismissal by any route still runs onDismiss and restarts
        // the player.
        setCancelable(true);
        return inflater.inflate(R.layout.dialog_subscription, container, false);
    }
}
