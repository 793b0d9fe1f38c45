/*
 * Runs a login dialog with three modes: a QR scan offered only on TV, an SMS code form, and an
 * account and password form. onCreateView looks up every child view by id into a
 * LoginDialogBinding, and onViewCreated wires the listeners and picks the starting mode through
 * applyMode. applyMode swaps panels, texts and input types, and starts or cancels the QR work.
 * updateDialogLayout sizes the window and rearranges panels for portrait, phone landscape or TV
 * landscape, and it reruns on start, on resume and on each configuration change. On TV an
 * on-screen digit keypad feeds appendDigit and deleteDigit, which pick a target field from focus
 * and activeInput, while updateFocusOrder hard-wires the D-pad neighbours for the current mode.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.almevia.mytv0.MainActivity;

import actions.ActionRunnable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBindings;
import app.databinding.LoginDialogBinding;
import app.prefs.AppPrefs;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in the binding and the fields below. The static helpers startQrLogin and
 * applyMode take the fragment as a parameter and assert fragment.binding is non-null at every
 * step, so they may only run between onCreateView and onDestroyView. Instance helpers such as
 * appendDigit, deleteDigit, showTip and updateFocusOrder return quietly once the binding is gone.
 */
public final class LoginDialogFragment extends DialogFragment {
	/**
	 * Set only by onCreateView() and cleared by onDestroyView(). Helpers reached from listeners check it for null and
	 * return; setup paths assert it is non-null.
	 */
	public LoginDialogBinding binding;

	// 0 = 微信扫码, 1 = 短信验证登录, 2 = 账号密码登录
	public int loginMode = 0;

	/** 当前聚焦的输入框，用于数字键盘拼接输入 */
	public AppCompatEditText activeInput = null;

	/**
	 * cancelPending() cancels and nulls these three together. countdownTimer is separate: only onDestroyView()
	 * cancels it, so it keeps running across mode switches.
	 * qrRefreshTimer is the QR code's five-minute countdown, countdownTimer the send-code cooldown.
	 */
	public Job qrJob = null;
	public Job pollJob = null;
	public CountDownTimer qrRefreshTimer = null;
	public CountDownTimer countdownTimer = null;

	/**
	 * Cancels any pending QR job, poll job and QR timer first, so repeated calls never leave two
	 * QR jobs or timers running at once. The coroutine runs in the view lifecycle's scope, so it
	 * also ends when the view is destroyed, even if nothing cancels the stored handle.
	 */
	public static final void startQrLogin(LoginDialogFragment fragment) {
		fragment.cancelPending();
		// Non-TV devices stop here, after the cancel, so on a phone this call only tears down
		// pending work and leaves the QR area untouched.
		if (!fragment.isTvDevice()) {
			return;
		}
		LoginDialogBinding binding1 = fragment.binding;
		Intrinsics.checkNotNull(binding1);
		// Puts the QR area into a loading state before the coroutine starts: the spinner is shown,
		// any earlier bitmap is cleared, and the status line reads that a code is being generated.
		binding1.progressQr.setVisibility(View.VISIBLE);
		LoginDialogBinding binding2 = fragment.binding;
		Intrinsics.checkNotNull(binding2);
		binding2.imageQr.setImageBitmap(null);
		LoginDialogBinding binding3 = fragment.binding;
		Intrinsics.checkNotNull(binding3);
		binding3.textQrStatus.setText("正在生成微信安全登录码...");
		LoginDialogBinding binding4 = fragment.binding;
		Intrinsics.checkNotNull(binding4);
		binding4.textQrStatus.setTextColor(-13058568);
		// The handle is kept so that the next call, a mode switch or onDestroyView() can cancel the job.
		fragment.qrJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QrLoginCoroutine(fragment, null));
	}

	/**
	 * Mode 0 is the QR scan, 1 is the SMS code and 2 is the account and password. Each branch
	 * first restyles the three tabs: the selected tab gets the highlighted background resource and
	 * the first color, and the other two lose their background and get the second color. Any other
	 * mode value is stored in loginMode and then matches no branch, so nothing else changes.
	 * Example: applyMode(f, 0) on a phone stores 1 and runs the SMS branch.
	 */
	public static final void applyMode(LoginDialogFragment fragment, int mode) {
		// Used only by modes 1 and 2. It stays true except for a TV in landscape, where the
		// remote-driven keypad layout is used.
		boolean phoneLayout = true;
		// QR login is only offered on TV devices
		if (mode == 0 && !fragment.isTvDevice()) {
			mode = 1;
		}
		// Stored before any branch runs, because updateFocusOrder, called at the end of modes 1
		// and 2, reads loginMode to pick the tab above the form and the field below the phone
		// input.
		fragment.loginMode = mode;
		// QR mode. It hides the form panel, shows the QR panel and finally hands over to
		// startQrLogin.
		if (mode == 0) {
			LoginDialogBinding binding1 = fragment.binding;
			Intrinsics.checkNotNull(binding1);
			binding1.tabWechat.setBackgroundResource(2131230801);
			LoginDialogBinding binding2 = fragment.binding;
			Intrinsics.checkNotNull(binding2);
			binding2.tabWechat.setTextColor(fragment.getResources().getColor(2131099678));
			LoginDialogBinding binding3 = fragment.binding;
			Intrinsics.checkNotNull(binding3);
			binding3.tabSms.setBackground(null);
			LoginDialogBinding binding4 = fragment.binding;
			Intrinsics.checkNotNull(binding4);
			binding4.tabSms.setTextColor(fragment.getResources().getColor(2131099683));
			LoginDialogBinding binding5 = fragment.binding;
			Intrinsics.checkNotNull(binding5);
			binding5.tabPassword.setBackground(null);
			LoginDialogBinding binding6 = fragment.binding;
			Intrinsics.checkNotNull(binding6);
			binding6.tabPassword.setTextColor(fragment.getResources().getColor(2131099683));
			boolean isTv = fragment.isTvDevice();
			// Portrait is judged from pixel sizes, not from the configured orientation. For
			// example, a 1080×1920 window counts as portrait.
			boolean portrait = fragment.getResources().getDisplayMetrics().widthPixels < fragment.getResources().getDisplayMetrics().heightPixels;
			LoginDialogBinding binding7 = fragment.binding;
			Intrinsics.checkNotNull(binding7);
			binding7.tabWechat.setText(isTv ? "微信扫码" : "微信登录");
			LoginDialogBinding binding8 = fragment.binding;
			Intrinsics.checkNotNull(binding8);
			binding8.textModeTitle.setText("微信扫码登录");
			LoginDialogBinding binding9 = fragment.binding;
			Intrinsics.checkNotNull(binding9);
			binding9.textFeatures.setText("● 手机微信扫一扫\n● 手机确认后自动登录\n● 无需遥控器输入账号\n● 登录后自动同步频道");
			LoginDialogBinding binding10 = fragment.binding;
			Intrinsics.checkNotNull(binding10);
			binding10.textSubtitle.setText(ClientBrandManager.getBrandName().concat(" · 微信扫码登录"));
			// Non-TV variant: the keypad is hidden in favour of the mobile panel and the app
			// button, and the QR box is hidden in portrait.
			if (!isTv) {
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.keypadPanel.setVisibility(View.GONE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.keypadDivider.setVisibility(View.GONE);
				LoginDialogBinding binding13 = fragment.binding;
				Intrinsics.checkNotNull(binding13);
				binding13.mobilePanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding14 = fragment.binding;
				Intrinsics.checkNotNull(binding14);
				binding14.btnWechatApp.setVisibility(View.VISIBLE);
				LoginDialogBinding binding15 = fragment.binding;
				Intrinsics.checkNotNull(binding15);
				binding15.qrContainer.setVisibility(portrait ? View.GONE : View.VISIBLE);
				LoginDialogBinding binding16 = fragment.binding;
				Intrinsics.checkNotNull(binding16);
				binding16.textQrStatus.setText("\u624b\u673a\u5fae\u4fe1\u539f\u751f\u6388\ufffd\ufffd\u5c1a\u672a\u914d\u7f6e");
			} else {
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.keypadPanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.keypadDivider.setVisibility(View.VISIBLE);
				LoginDialogBinding binding13 = fragment.binding;
				Intrinsics.checkNotNull(binding13);
				binding13.mobilePanel.setVisibility(View.GONE);
				LoginDialogBinding binding14 = fragment.binding;
				Intrinsics.checkNotNull(binding14);
				binding14.btnWechatApp.setVisibility(View.GONE);
				LoginDialogBinding binding15 = fragment.binding;
				Intrinsics.checkNotNull(binding15);
				binding15.qrContainer.setVisibility(View.VISIBLE);
				LoginDialogBinding binding16 = fragment.binding;
				Intrinsics.checkNotNull(binding16);
				binding16.textQrStatus.setText("打开手机微信「扫一扫」· 手机点击确认即可登录");
			}
			// Both variants hide the TV form panel and its divider, because this mode has no text
			// fields.
			LoginDialogBinding binding17 = fragment.binding;
			Intrinsics.checkNotNull(binding17);
			binding17.formTvDivider.setVisibility(View.GONE);
			LoginDialogBinding binding18 = fragment.binding;
			Intrinsics.checkNotNull(binding18);
			binding18.formTvPanel.setVisibility(View.GONE);
			LoginDialogBinding binding19 = fragment.binding;
			Intrinsics.checkNotNull(binding19);
			binding19.textHint.setText(isTv ? "手机微信扫一扫极速登录" : "请使用短信验证码或账号密码登录");
			LoginDialogBinding binding20 = fragment.binding;
			Intrinsics.checkNotNull(binding20);
			binding20.qrPanel.setVisibility(View.VISIBLE);
			LoginDialogBinding binding21 = fragment.binding;
			Intrinsics.checkNotNull(binding21);
			binding21.formPanel.setVisibility(View.GONE);
			// startQrLogin runs after the panels are shown. It does its own cancelPending, so this
			// branch needs no separate call. Unlike modes 1 and 2, this branch does not call
			// updateFocusOrder and does not reset activeInput.
			startQrLogin(fragment);
		} else if (mode == 1) {
			// Stops the QR job, poll job and QR timer left over from mode 0. The send-code
			// cooldown timer is not among them, so it keeps counting down across tab switches.
			fragment.cancelPending();
			LoginDialogBinding binding1 = fragment.binding;
			Intrinsics.checkNotNull(binding1);
			binding1.tabWechat.setBackground(null);
			LoginDialogBinding binding2 = fragment.binding;
			Intrinsics.checkNotNull(binding2);
			binding2.tabWechat.setTextColor(fragment.getResources().getColor(2131099683));
			LoginDialogBinding binding3 = fragment.binding;
			Intrinsics.checkNotNull(binding3);
			binding3.tabSms.setBackgroundResource(2131230801);
			LoginDialogBinding binding4 = fragment.binding;
			Intrinsics.checkNotNull(binding4);
			binding4.tabSms.setTextColor(fragment.getResources().getColor(2131099678));
			LoginDialogBinding binding5 = fragment.binding;
			Intrinsics.checkNotNull(binding5);
			binding5.tabPassword.setBackground(null);
			LoginDialogBinding binding6 = fragment.binding;
			Intrinsics.checkNotNull(binding6);
			binding6.tabPassword.setTextColor(fragment.getResources().getColor(2131099683));
			boolean isTv = fragment.isTvDevice();
			boolean portrait = fragment.getResources().getDisplayMetrics().widthPixels < fragment.getResources().getDisplayMetrics().heightPixels;
			// Example: a TV at 1920×1080 takes the keypad layout. A TV window at 1080×1920 counts
			// as portrait and gets the phone layout with soft-keyboard hints.
			if (isTv && !portrait) {
				phoneLayout = false;
			}
			if (phoneLayout) {
				LoginDialogBinding binding7 = fragment.binding;
				Intrinsics.checkNotNull(binding7);
				binding7.keypadPanel.setVisibility(View.GONE);
				LoginDialogBinding binding8 = fragment.binding;
				Intrinsics.checkNotNull(binding8);
				binding8.keypadDivider.setVisibility(View.GONE);
				LoginDialogBinding binding9 = fragment.binding;
				Intrinsics.checkNotNull(binding9);
				binding9.mobilePanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding10 = fragment.binding;
				Intrinsics.checkNotNull(binding10);
				binding10.formTvDivider.setVisibility(View.GONE);
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.formTvPanel.setVisibility(View.GONE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.textHint.setText("请点击输入框使用手机输入法打字");
			} else {
				LoginDialogBinding binding7 = fragment.binding;
				Intrinsics.checkNotNull(binding7);
				binding7.keypadPanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding8 = fragment.binding;
				Intrinsics.checkNotNull(binding8);
				binding8.keypadDivider.setVisibility(View.VISIBLE);
				LoginDialogBinding binding9 = fragment.binding;
				Intrinsics.checkNotNull(binding9);
				binding9.mobilePanel.setVisibility(View.GONE);
				LoginDialogBinding binding10 = fragment.binding;
				Intrinsics.checkNotNull(binding10);
				binding10.formTvDivider.setVisibility(View.VISIBLE);
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.formTvPanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.textHint.setText("遥控器选择右侧数字打字");
			}
			LoginDialogBinding binding13 = fragment.binding;
			Intrinsics.checkNotNull(binding13);
			// The SMS form shows the code row and hides the password row. The phone input is
			// shared by both form modes, and only its label, hint and input type change.
			binding13.qrPanel.setVisibility(View.GONE);
			LoginDialogBinding binding14 = fragment.binding;
			Intrinsics.checkNotNull(binding14);
			binding14.formPanel.setVisibility(View.VISIBLE);
			LoginDialogBinding binding15 = fragment.binding;
			Intrinsics.checkNotNull(binding15);
			binding15.codeRow.setVisibility(View.VISIBLE);
			LoginDialogBinding binding16 = fragment.binding;
			Intrinsics.checkNotNull(binding16);
			binding16.passwordRow.setVisibility(View.GONE);
			LoginDialogBinding binding17 = fragment.binding;
			Intrinsics.checkNotNull(binding17);
			binding17.labelAccount.setText("手机号码（登录后免费使用24小时）");
			LoginDialogBinding binding18 = fragment.binding;
			Intrinsics.checkNotNull(binding18);
			binding18.inputPhone.setHint("请输入11位大陆手机号码");
			LoginDialogBinding binding19 = fragment.binding;
			Intrinsics.checkNotNull(binding19);
			// A phone input type, so soft keyboards offer a dial pad for the 11-digit
			// number.
			binding19.inputPhone.setInputType(InputType.TYPE_CLASS_PHONE);
			LoginDialogBinding binding20 = fragment.binding;
			Intrinsics.checkNotNull(binding20);
			binding20.btnSubmit.setText("免费登录 24 小时");
			LoginDialogBinding binding21 = fragment.binding;
			Intrinsics.checkNotNull(binding21);
			binding21.textModeTitle.setText("短信验证登录");
			LoginDialogBinding binding22 = fragment.binding;
			Intrinsics.checkNotNull(binding22);
			binding22.textFeatures.setText("● 输入手机号码\n● 获取并填写短信验证码\n● 每次登录免费使用24小时\n● 登录后自动同步频道");
			LoginDialogBinding binding23 = fragment.binding;
			Intrinsics.checkNotNull(binding23);
			binding23.textSubtitle.setText(ClientBrandManager.getBrandName().concat(" · 短信验证码登录"));
			LoginDialogBinding binding24 = fragment.binding;
			Intrinsics.checkNotNull(binding24);
			// The final hint depends on the layout: a short instruction for touch input, or a
			// reminder to fill all 11 digits before choosing to request a code when using the
			// remote keypad.
			binding24.textHint.setText(phoneLayout ? "输入手机号并获取短信验证码" : "输入满11位后选择获取验证码");
			LoginDialogBinding binding25 = fragment.binding;
			Intrinsics.checkNotNull(binding25);
			// Resets the keypad target to the phone field, so digits typed with no field focused
			// start there after a tab switch. updateFocusOrder then sends the phone field's down
			// key to the code field and the keypad's second row left to the send-code button.
			fragment.activeInput = binding25.inputPhone;
			fragment.updateFocusOrder();
		} else if (mode == 2) {
			// The same cleanup as in SMS mode. The countdown timer is again left running.
			fragment.cancelPending();
			LoginDialogBinding binding1 = fragment.binding;
			Intrinsics.checkNotNull(binding1);
			binding1.tabWechat.setBackground(null);
			LoginDialogBinding binding2 = fragment.binding;
			Intrinsics.checkNotNull(binding2);
			binding2.tabWechat.setTextColor(fragment.getResources().getColor(2131099683));
			LoginDialogBinding binding3 = fragment.binding;
			Intrinsics.checkNotNull(binding3);
			binding3.tabSms.setBackground(null);
			LoginDialogBinding binding4 = fragment.binding;
			Intrinsics.checkNotNull(binding4);
			binding4.tabSms.setTextColor(fragment.getResources().getColor(2131099683));
			LoginDialogBinding binding5 = fragment.binding;
			Intrinsics.checkNotNull(binding5);
			binding5.tabPassword.setBackgroundResource(2131230801);
			LoginDialogBinding binding6 = fragment.binding;
			Intrinsics.checkNotNull(binding6);
			binding6.tabPassword.setTextColor(fragment.getResources().getColor(2131099678));
			boolean isTv = fragment.isTvDevice();
			boolean portrait = fragment.getResources().getDisplayMetrics().widthPixels < fragment.getResources().getDisplayMetrics().heightPixels;
			if (isTv && !portrait) {
				phoneLayout = false;
			}
			if (phoneLayout) {
				LoginDialogBinding binding7 = fragment.binding;
				Intrinsics.checkNotNull(binding7);
				binding7.keypadPanel.setVisibility(View.GONE);
				LoginDialogBinding binding8 = fragment.binding;
				Intrinsics.checkNotNull(binding8);
				binding8.keypadDivider.setVisibility(View.GONE);
				LoginDialogBinding binding9 = fragment.binding;
				Intrinsics.checkNotNull(binding9);
				binding9.mobilePanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding10 = fragment.binding;
				Intrinsics.checkNotNull(binding10);
				binding10.formTvDivider.setVisibility(View.GONE);
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.formTvPanel.setVisibility(View.GONE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.textHint.setText("请点击输入框使用手机输入法打字");
			} else {
				LoginDialogBinding binding7 = fragment.binding;
				Intrinsics.checkNotNull(binding7);
				binding7.keypadPanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding8 = fragment.binding;
				Intrinsics.checkNotNull(binding8);
				binding8.keypadDivider.setVisibility(View.VISIBLE);
				LoginDialogBinding binding9 = fragment.binding;
				Intrinsics.checkNotNull(binding9);
				binding9.mobilePanel.setVisibility(View.GONE);
				LoginDialogBinding binding10 = fragment.binding;
				Intrinsics.checkNotNull(binding10);
				binding10.formTvDivider.setVisibility(View.VISIBLE);
				LoginDialogBinding binding11 = fragment.binding;
				Intrinsics.checkNotNull(binding11);
				binding11.formTvPanel.setVisibility(View.VISIBLE);
				LoginDialogBinding binding12 = fragment.binding;
				Intrinsics.checkNotNull(binding12);
				binding12.textHint.setText("遥控器选择右侧数字打字");
			}
			LoginDialogBinding binding13 = fragment.binding;
			Intrinsics.checkNotNull(binding13);
			binding13.qrPanel.setVisibility(View.GONE);
			LoginDialogBinding binding14 = fragment.binding;
			Intrinsics.checkNotNull(binding14);
			binding14.formPanel.setVisibility(View.VISIBLE);
			LoginDialogBinding binding15 = fragment.binding;
			Intrinsics.checkNotNull(binding15);
			// Password mode swaps the rows: the code row is hidden and the password row is shown.
			binding15.codeRow.setVisibility(View.GONE);
			LoginDialogBinding binding16 = fragment.binding;
			Intrinsics.checkNotNull(binding16);
			binding16.passwordRow.setVisibility(View.VISIBLE);
			LoginDialogBinding binding17 = fragment.binding;
			Intrinsics.checkNotNull(binding17);
			binding17.labelAccount.setText("登录账号 / 手机号 / 订阅链接");
			LoginDialogBinding binding18 = fragment.binding;
			Intrinsics.checkNotNull(binding18);
			binding18.inputPhone.setHint("请输入账号、手机号或完整短链");
			LoginDialogBinding binding19 = fragment.binding;
			Intrinsics.checkNotNull(binding19);
			// A URI text input type, so the same field can take an
			// account name, a phone number or a full link.
			binding19.inputPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			LoginDialogBinding binding20 = fragment.binding;
			Intrinsics.checkNotNull(binding20);
			binding20.btnSubmit.setText("验证密码并立即登录");
			LoginDialogBinding binding21 = fragment.binding;
			Intrinsics.checkNotNull(binding21);
			binding21.textModeTitle.setText("账号密码登录");
			LoginDialogBinding binding22 = fragment.binding;
			Intrinsics.checkNotNull(binding22);
			binding22.textFeatures.setText("● 支持账号或手机号登录\n● 支持订阅短链作为账号\n● 使用密码或订阅密钥验证\n● 登录后自动同步频道");
			LoginDialogBinding binding23 = fragment.binding;
			Intrinsics.checkNotNull(binding23);
			binding23.textSubtitle.setText(ClientBrandManager.getBrandName().concat(" · 账号密码登录"));
			LoginDialogBinding binding24 = fragment.binding;
			Intrinsics.checkNotNull(binding24);
			binding24.textHint.setText(phoneLayout ? "输入账号与密码完成验证" : "选择输入框并使用遥控器键盘");
			// The token is read from "x_auth_tk" first. If that is absent it falls back to
			// "auth_token", and a value found there is moved to the new key. When neither key
			// exists the token becomes an empty string and no prefill happens.
			SharedPreferences sharedPreferences = AppPrefs.sp;
			String token = sharedPreferences.getString("x_auth_tk", null);
			if (token == null) {
				SharedPreferences sharedPreferences2 = AppPrefs.sp;
				token = sharedPreferences2.getString("auth_token", null);
				if (token != null) {
					// moves a token saved under the old key to the new key
					SharedPreferences sharedPreferences3 = AppPrefs.sp;
					sharedPreferences3.edit().putString("x_auth_tk", token).remove("auth_token").apply();
				}
				if (token == null) {
					token = "";
				}
			}
			// The token fills the password field only when that field is empty, so text the user
			// already typed is not overwritten when they come back to this tab.
			if (token.length() != 0) {
				LoginDialogBinding binding25 = fragment.binding;
				Intrinsics.checkNotNull(binding25);
				CharSequence passwordText = binding25.inputPassword.getText();
				if (passwordText == null || passwordText.length() == 0) {
					LoginDialogBinding binding26 = fragment.binding;
					Intrinsics.checkNotNull(binding26);
					binding26.inputPassword.setText(token);
				}
			}
			LoginDialogBinding binding27 = fragment.binding;
			Intrinsics.checkNotNull(binding27);
			// As in SMS mode, the keypad target returns to the phone field. In mode 2
			// updateFocusOrder points the phone field's down key and the keypad's second row left
			// at the password field.
			fragment.activeInput = binding27.inputPhone;
			fragment.updateFocusOrder();
		}
	}

	@Override
	public final void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setOnKeyListener(null);
		}
		// Without this cancel the send-code cooldown would keep ticking after its view hierarchy
		// is gone, because cancelPending leaves this timer alone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		cancelPending();
		// Cleared along with the binding so that no reference to an input field outlives the
		// views.
		activeInput = null;
		binding = null;
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Window size depends on orientation and TV mode, so it is recomputed here, in onStart() and on
		// every configuration change.
		updateDialogLayout();
	}

	@Override
	public final void onStart() {
		// When the host is MainActivity, its player fragment is told an overlay is showing. With
		// any other host this step is skipped and only the window layout is recomputed.
		super.onStart();
		Object host = getActivity();
		MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
		if (activity != null) {
			activity.playerFragment.onOverlayShown();
		}
		updateDialogLayout();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		LoginDialogBinding binding = this.binding;
		Intrinsics.checkNotNull(binding);
		binding.textBrand.setText(ClientBrandManager.getBrandName());
		LoginDialogBinding binding2 = this.binding;
		Intrinsics.checkNotNull(binding2);
		AppCompatTextView brandView = binding2.textBrand;
		Context context = getContext();
		if (context != null) {
			String brandText = brandView.getText().toString();
			if (brandText.length() != 0) {
				// Runs only with a context and a non-empty brand text. View.post defers the
				// runnable until the current UI-thread work is done, so it sees the view after
				// layout.
				brandView.post(new ActionRunnable(brandView, brandText, context, 5));
			}
		}
		LoginDialogBinding binding3 = this.binding;
		Intrinsics.checkNotNull(binding3);
		binding3.textSubtitle.post(new ViewActionRunnable(this, 0));
		LoginDialogBinding binding4 = this.binding;
		Intrinsics.checkNotNull(binding4);
		ClientBrandManager.applyLogo(binding4.imageLogo);
		LoginDialogBinding binding5 = this.binding;
		Intrinsics.checkNotNull(binding5);
		ClientBrandManager.applyLogo(binding5.imageLogoSecondary);
		SharedPreferences sharedPreferences = AppPrefs.sp;
		String savedUserId = sharedPreferences.getString("auth_user_id", "");
		// Only a saved id of exactly 11 characters is copied into the phone field. An id of 8
		// characters, for example, leaves the field empty.
		if (savedUserId != null && savedUserId.length() != 0 && savedUserId.length() == 11) {
			LoginDialogBinding binding6 = this.binding;
			Intrinsics.checkNotNull(binding6);
			binding6.inputPhone.setText(savedUserId);
		}
		boolean isTvDevice = isTvDevice();
		// Phone arrangement when the window is taller than wide or the device is not a TV. A
		// landscape TV takes the else branch and gets the keypad. Only the phone arrangement lets
		// a tap outside cancel the dialog.
		if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels || !isTvDevice) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				dialog.setCanceledOnTouchOutside(true);
			}
			LoginDialogBinding binding7 = this.binding;
			Intrinsics.checkNotNull(binding7);
			// In the phone arrangement focusing a field opens the soft keyboard. The TV branch
			// turns this off, so remote users type with the on-screen digit keypad instead.
			binding7.inputPhone.setShowSoftInputOnFocus(true);
			LoginDialogBinding binding8 = this.binding;
			Intrinsics.checkNotNull(binding8);
			binding8.inputCode.setShowSoftInputOnFocus(true);
			LoginDialogBinding binding9 = this.binding;
			Intrinsics.checkNotNull(binding9);
			binding9.inputPassword.setShowSoftInputOnFocus(true);
			LoginDialogBinding binding10 = this.binding;
			Intrinsics.checkNotNull(binding10);
			binding10.layoutMain.setOrientation(LinearLayout.VERTICAL);
			// 18 dp is converted to pixels with the display density. For example, at density 2.0
			// it gives 36 px on each side.
			int padding = (int) (18 * getResources().getDisplayMetrics().density);
			LoginDialogBinding binding11 = this.binding;
			Intrinsics.checkNotNull(binding11);
			binding11.layoutMain.setPadding(padding, padding, padding, padding);
			LoginDialogBinding binding12 = this.binding;
			Intrinsics.checkNotNull(binding12);
			ViewGroup.LayoutParams layoutParams = binding12.layoutMain.getLayoutParams();
			if (layoutParams != null) {
				// The root fills the dialog width in the phone layout.
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			LoginDialogBinding binding13 = this.binding;
			Intrinsics.checkNotNull(binding13);
			binding13.layoutMain.setLayoutParams(layoutParams);
			LoginDialogBinding binding14 = this.binding;
			Intrinsics.checkNotNull(binding14);
			binding14.keypadPanel.setVisibility(View.GONE);
			LoginDialogBinding binding15 = this.binding;
			Intrinsics.checkNotNull(binding15);
			binding15.keypadDivider.setVisibility(View.GONE);
			LoginDialogBinding binding16 = this.binding;
			Intrinsics.checkNotNull(binding16);
			binding16.formTvPanel.setVisibility(View.GONE);
			LoginDialogBinding binding17 = this.binding;
			Intrinsics.checkNotNull(binding17);
			binding17.formTvDivider.setVisibility(View.GONE);
			LoginDialogBinding binding18 = this.binding;
			Intrinsics.checkNotNull(binding18);
			// A TV in portrait also lands in this branch, but still has the mobile panel hidden.
			binding18.mobilePanel.setVisibility(isTvDevice ? View.GONE : View.VISIBLE);
			LoginDialogBinding binding19 = this.binding;
			Intrinsics.checkNotNull(binding19);
			binding19.btnMobileAction.setOnClickListener(new LoginFormClickListener(this, 0));
			LoginDialogBinding binding20 = this.binding;
			Intrinsics.checkNotNull(binding20);
			// The form scroll area is made full width with no weight and no margins, which is the
			// same reset updateDialogLayout applies for the vertical arrangement.
			ViewGroup.LayoutParams scrollParams = binding20.formScroll.getLayoutParams();
			LinearLayout.LayoutParams formLayoutParams = scrollParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) scrollParams : null;
			if (formLayoutParams != null) {
				formLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			if (formLayoutParams != null) {
				formLayoutParams.weight = 0.0f;
			}
			if (formLayoutParams != null) {
				formLayoutParams.setMargins(0, 0, 0, 0);
			}
			LoginDialogBinding binding21 = this.binding;
			Intrinsics.checkNotNull(binding21);
			binding21.formScroll.setLayoutParams(formLayoutParams);
		} else {
			LoginDialogBinding binding22 = this.binding;
			Intrinsics.checkNotNull(binding22);
			binding22.keypadPanel.setVisibility(View.VISIBLE);
			LoginDialogBinding binding23 = this.binding;
			Intrinsics.checkNotNull(binding23);
			binding23.keypadDivider.setVisibility(View.VISIBLE);
			LoginDialogBinding binding24 = this.binding;
			Intrinsics.checkNotNull(binding24);
			binding24.mobilePanel.setVisibility(View.GONE);
			LoginDialogBinding binding25 = this.binding;
			Intrinsics.checkNotNull(binding25);
			// TV landscape: none of the three fields opens the soft keyboard on focus.
			binding25.inputPhone.setShowSoftInputOnFocus(false);
			LoginDialogBinding binding26 = this.binding;
			Intrinsics.checkNotNull(binding26);
			binding26.inputCode.setShowSoftInputOnFocus(false);
			LoginDialogBinding binding27 = this.binding;
			Intrinsics.checkNotNull(binding27);
			binding27.inputPassword.setShowSoftInputOnFocus(false);
		}
		LoginDialogBinding binding28 = this.binding;
		Intrinsics.checkNotNull(binding28);
		binding28.btnClose.setOnClickListener(new LoginFormClickListener(this, 3));
		Dialog dialog = getDialog();
		// Registered on the dialog itself rather than on a view, so it sees keys before the
		// focused view does.
		if (dialog != null) {
			// Set after the dialog exists. onDestroyView() removes it again first thing during teardown.
			dialog.setOnKeyListener(new DismissKeyListener(this, 0));
		}
		LoginDialogBinding binding29 = this.binding;
		Intrinsics.checkNotNull(binding29);
		binding29.btnWechatApp.setOnClickListener(new LoginFormClickListener(this, 4));
		LoginDialogBinding binding30 = this.binding;
		Intrinsics.checkNotNull(binding30);
		binding30.tabWechat.setOnClickListener(new LoginFormClickListener(this, 5));
		LoginDialogBinding binding31 = this.binding;
		Intrinsics.checkNotNull(binding31);
		binding31.tabSms.setOnClickListener(new LoginFormClickListener(this, 6));
		LoginDialogBinding binding32 = this.binding;
		Intrinsics.checkNotNull(binding32);
		binding32.tabPassword.setOnClickListener(new LoginFormClickListener(this, 7));
		LoginDialogBinding binding33 = this.binding;
		Intrinsics.checkNotNull(binding33);
		binding33.tabWechat.setOnFocusChangeListener(new FocusListener(1, this));
		LoginDialogBinding binding34 = this.binding;
		Intrinsics.checkNotNull(binding34);
		binding34.tabSms.setOnFocusChangeListener(new FocusListener(2, this));
		LoginDialogBinding binding35 = this.binding;
		Intrinsics.checkNotNull(binding35);
		binding35.tabPassword.setOnFocusChangeListener(new FocusListener(0, this));
		LoginDialogBinding binding36 = this.binding;
		Intrinsics.checkNotNull(binding36);
		binding36.btnRefresh.setOnClickListener(new LoginFormClickListener(this, 10));
		LoginDialogBinding binding37 = this.binding;
		Intrinsics.checkNotNull(binding37);
		binding37.btnQrAction.setOnClickListener(new LoginFormClickListener(this, 11));
		LoginDialogBinding binding38 = this.binding;
		Intrinsics.checkNotNull(binding38);
		// The QR tab is shown only on TV, which matches applyMode turning mode 0 into mode 1
		// elsewhere.
		binding38.tabWechat.setVisibility(isTvDevice ? View.VISIBLE : View.GONE);
		// TV starts in QR mode and other devices start in SMS mode.
		applyMode(this, isTvDevice ? 0 : 1);
		if (isTvDevice) {
			LoginDialogBinding binding39 = this.binding;
			Intrinsics.checkNotNull(binding39);
			// Posted to the tab so it runs after the first layout pass.
			binding39.tabWechat.post(new ViewActionRunnable(this, 1));
		}
		LoginDialogBinding binding40 = this.binding;
		Intrinsics.checkNotNull(binding40);
		// Set again after applyMode. QR mode leaves activeInput untouched, so on TV this is what
		// makes the phone field the default keypad target.
		this.activeInput = binding40.inputPhone;
		BaseBundle bundle = getArguments();
		// An optional "arg_initial_digit" argument seeds the phone field with the caret at the
		// end. For example, "5" gives the text "5" with the selection at 1. It is written after
		// applyMode, and applyMode never clears the phone text.
		String initialDigit = bundle != null ? bundle.getString("arg_initial_digit") : null;
		if (initialDigit != null && initialDigit.length() != 0) {
			LoginDialogBinding binding41 = this.binding;
			Intrinsics.checkNotNull(binding41);
			binding41.inputPhone.setText(initialDigit);
			LoginDialogBinding binding42 = this.binding;
			Intrinsics.checkNotNull(binding42);
			binding42.inputPhone.setSelection(initialDigit.length());
		}
		LoginDialogBinding binding43 = this.binding;
		Intrinsics.checkNotNull(binding43);
		// Each of the three fields gets a focus listener, an editor-action listener and a key
		// listener, each built with this fragment and its own index.
		binding43.inputPhone.setOnFocusChangeListener(new FocusListener(3, this));
		LoginDialogBinding binding44 = this.binding;
		Intrinsics.checkNotNull(binding44);
		binding44.inputCode.setOnFocusChangeListener(new FocusListener(4, this));
		LoginDialogBinding binding45 = this.binding;
		Intrinsics.checkNotNull(binding45);
		binding45.inputPassword.setOnFocusChangeListener(new FocusListener(5, this));
		LoginDialogBinding binding46 = this.binding;
		Intrinsics.checkNotNull(binding46);
		binding46.inputPhone.setOnEditorActionListener(new EditorActionListener(this, 1));
		LoginDialogBinding binding47 = this.binding;
		Intrinsics.checkNotNull(binding47);
		binding47.inputCode.setOnEditorActionListener(new EditorActionListener(this, 2));
		LoginDialogBinding binding48 = this.binding;
		Intrinsics.checkNotNull(binding48);
		binding48.inputPassword.setOnEditorActionListener(new EditorActionListener(this, 0));
		LoginDialogBinding binding49 = this.binding;
		Intrinsics.checkNotNull(binding49);
		binding49.inputPhone.setOnKeyListener(new LoginKeyNavigationListener(this, 0));
		LoginDialogBinding binding50 = this.binding;
		Intrinsics.checkNotNull(binding50);
		binding50.inputCode.setOnKeyListener(new LoginKeyNavigationListener(this, 1));
		LoginDialogBinding binding51 = this.binding;
		Intrinsics.checkNotNull(binding51);
		binding51.inputPassword.setOnKeyListener(new LoginKeyNavigationListener(this, 2));
		LoginDialogBinding binding52 = this.binding;
		Intrinsics.checkNotNull(binding52);
		// Pairs each digit button with the string it types, from key0 with "0" to key9 with "9".
		Pair pair0 = new Pair(binding52.key0, "0");
		LoginDialogBinding binding53 = this.binding;
		Intrinsics.checkNotNull(binding53);
		Pair pair1 = new Pair(binding53.key1, "1");
		LoginDialogBinding binding54 = this.binding;
		Intrinsics.checkNotNull(binding54);
		Pair pair2 = new Pair(binding54.key2, "2");
		LoginDialogBinding binding55 = this.binding;
		Intrinsics.checkNotNull(binding55);
		Pair pair3 = new Pair(binding55.key3, "3");
		LoginDialogBinding binding56 = this.binding;
		Intrinsics.checkNotNull(binding56);
		Pair pair4 = new Pair(binding56.key4, "4");
		LoginDialogBinding binding57 = this.binding;
		Intrinsics.checkNotNull(binding57);
		Pair pair5 = new Pair(binding57.key5, "5");
		LoginDialogBinding binding58 = this.binding;
		Intrinsics.checkNotNull(binding58);
		Pair pair6 = new Pair(binding58.key6, "6");
		LoginDialogBinding binding59 = this.binding;
		Intrinsics.checkNotNull(binding59);
		Pair pair7 = new Pair(binding59.key7, "7");
		LoginDialogBinding binding60 = this.binding;
		Intrinsics.checkNotNull(binding60);
		Pair pair8 = new Pair(binding60.key8, "8");
		LoginDialogBinding binding61 = this.binding;
		Intrinsics.checkNotNull(binding61);
		Pair[] pairs = {pair0, pair1, pair2, pair3, pair4, pair5, pair6, pair7, pair8, new Pair(binding61.key9, "9")};
		// mapCapacity(10) sizes the map for ten entries. The LinkedHashMap keeps the insertion
		// order 0 to 9 during the loop below.
		LinkedHashMap<Object, Object> keyDigits = new LinkedHashMap<>(MapsKt.mapCapacity(10));
		for (int index = 0; index < 10; index++) {
			Pair pair = pairs[index];
			keyDigits.put(pair.getFirst(), pair.getSecond());
		}
		for (Map.Entry<Object, Object> entry : keyDigits.entrySet()) {
			Button button = (Button) entry.getKey();
			String digit = (String) entry.getValue();
			// Each digit button gets its own listener carrying its digit string.
			button.setOnClickListener(new ClickListener(this, 3, digit));
		}
		LoginDialogBinding binding62 = this.binding;
		Intrinsics.checkNotNull(binding62);
		// The two corner keys on either side of key0 get their own listeners.
		binding62.keyBottomLeft.setOnClickListener(new LoginFormClickListener(this, 8));
		LoginDialogBinding binding63 = this.binding;
		Intrinsics.checkNotNull(binding63);
		binding63.keyBottomRight.setOnClickListener(new LoginFormClickListener(this, 9));
		// Rerun once the keypad exists. On TV the initial mode is 0, and applyMode does not call
		// updateFocusOrder in that mode, so without this call the D-pad links would not be set.
		updateFocusOrder();
		LoginDialogBinding binding64 = this.binding;
		Intrinsics.checkNotNull(binding64);
		// Text watchers go only on the phone and code fields. The password field has none.
		binding64.inputPhone.addTextChangedListener(new InputTextWatcher(this, 0));
		LoginDialogBinding binding65 = this.binding;
		Intrinsics.checkNotNull(binding65);
		binding65.inputCode.addTextChangedListener(new InputTextWatcher(this, 1));
		LoginDialogBinding binding66 = this.binding;
		Intrinsics.checkNotNull(binding66);
		binding66.btnSendCode.setOnClickListener(new LoginFormClickListener(this, 1));
		LoginDialogBinding binding67 = this.binding;
		Intrinsics.checkNotNull(binding67);
		binding67.btnSubmit.setOnClickListener(new LoginFormClickListener(this, 2));
	}

	/**
	 * Picks a field in this order: password if focused, then code if focused, then phone if
	 * focused. With no focused field it picks the remembered activeInput (or phone) while the
	 * phone number is under 11 characters or the code row is hidden; otherwise it picks the code
	 * field. The chosen field becomes activeInput. Digits past the length cap are dropped.
	 */
	public final void appendDigit(String digit) {
		LoginDialogBinding binding = this.binding;
		if (binding == null) {
			return;
		}
		AppCompatEditText passwordInput = binding.inputPassword;
		boolean passwordFocused = passwordInput.hasFocus();
		AppCompatEditText codeInput = binding.inputCode;
		boolean codeFocused = codeInput.hasFocus();
		AppCompatEditText phoneInput = binding.inputPhone;
		boolean phoneFocused = phoneInput.hasFocus();
		Editable text = phoneInput.getText();
		String phone = text != null ? text.toString() : null;
		if (phone == null) {
			phone = "";
		}
		// The code field is the default, reached when the code field has focus or when nothing has
		// focus but an 11-character phone number is in and the code row is visible.
		AppCompatEditText target = codeInput;
		if (passwordFocused) {
			target = passwordInput;
		} else if (!codeFocused) {
			if (phoneFocused) {
				target = phoneInput;
			} else if (phone.length() < 11 || binding.codeRow.getVisibility() != View.VISIBLE) {
				// without focus, digits go to the last used field until a full phone number is in
				target = this.activeInput;
				if (target == null) {
					target = phoneInput;
				}
			}
		}
		Intrinsics.checkNotNull(target);
		// Remembering the target means later digits typed with no focus keep going to the same
		// field.
		this.activeInput = target;
		Editable targetText = target.getText();
		String current = targetText != null ? targetText.toString() : null;
		if (current == null) {
			current = "";
		}
		// The phone and password fields take up to 64 characters and the code field up to 6.
		// Example: with the code at "123456", another digit is ignored.
		int maxLength = (target.equals(passwordInput) || target.equals(phoneInput)) ? 64 : 6;
		if (current.length() < maxLength) {
			// The field text is replaced in full and the caret is moved to the end, so each digit
			// is appended after the last character, whatever the caret position was.
			target.setText(current + digit);
			Editable updated = target.getText();
			target.setSelection(updated != null ? updated.length() : 0);
		}
	}

	/**
	 * TV only; returns on other devices and after teardown. Sets every D-pad neighbour explicitly.
	 * The ids match the lookups in onCreateView(): 2131362092 phone, 2131362093 code, 2131362091 password,
	 * 2131361922 send code, 2131361923 submit, 2131361916 refresh, 2131362107 key1, 2131362110
	 * key4, 2131362113 key7.
	 */
	public final void updateFocusOrder() {
		if (!isTvDevice()) {
			return;
		}
		LoginDialogBinding binding = this.binding;
		if (binding == null) {
			return;
		}
		// tab row: 2131362296 WeChat, 2131362295 SMS, 2131362294 password
		binding.tabWechat.setNextFocusLeftId(2131362296);
		binding.tabWechat.setNextFocusRightId(2131362295);
		binding.tabWechat.setNextFocusDownId(2131361916);
		binding.tabSms.setNextFocusLeftId(2131362296);
		binding.tabSms.setNextFocusRightId(2131362294);
		binding.tabSms.setNextFocusDownId(2131362092);
		binding.tabPassword.setNextFocusLeftId(2131362295);
		binding.tabPassword.setNextFocusRightId(2131362294);
		binding.tabPassword.setNextFocusDownId(2131362092);

		// The three ids follow loginMode. In mode 1: tabUp is the SMS tab, fieldBelow is the code
		// field and secondRowLeft is the send-code button. In mode 2: the password tab, then the
		// password field for both others. In any other mode: the QR tab and the code fields.
		int tabUp = loginMode == 1 ? 2131362295
				: (loginMode == 2 ? 2131362294 : 2131362296);
		int fieldBelow = loginMode == 2 ? 2131362091 : 2131362093;
		int secondRowLeft = loginMode == 2 ? 2131362091 : 2131361922;

		// 账号/输入框 上下左右
		binding.inputPhone.setNextFocusUpId(tabUp);
		// Left from the phone field names the phone field itself, so focus stays put. Right enters
		// the keypad at key1, and down goes to the field below for the mode.
		binding.inputPhone.setNextFocusLeftId(2131362092);
		binding.inputPhone.setNextFocusRightId(2131362107);
		binding.inputPhone.setNextFocusDownId(fieldBelow);
		// The code field sits between the phone field and submit, with the send-code button to its
		// right. The send-code button in turn leads right into the keypad at key4.
		binding.inputCode.setNextFocusUpId(2131362092);
		binding.inputCode.setNextFocusLeftId(2131362093);
		binding.inputCode.setNextFocusRightId(2131361922);
		binding.inputCode.setNextFocusDownId(2131361923);
		binding.btnSendCode.setNextFocusUpId(2131362092);
		binding.btnSendCode.setNextFocusLeftId(2131362093);
		binding.btnSendCode.setNextFocusRightId(2131362110);
		binding.btnSendCode.setNextFocusDownId(2131361923);
		// The password field mirrors the code row: up to the phone field, right into the keypad at
		// key4, down to submit.
		binding.inputPassword.setNextFocusUpId(2131362092);
		binding.inputPassword.setNextFocusLeftId(2131362091);
		binding.inputPassword.setNextFocusRightId(2131362110);
		binding.inputPassword.setNextFocusDownId(2131361923);
		// Up from submit returns to the field below the phone field for this mode. Right enters
		// the keypad at key7. Left and down name submit itself, so focus stays.
		binding.btnSubmit.setNextFocusUpId(fieldBelow);
		binding.btnSubmit.setNextFocusLeftId(2131361923);
		binding.btnSubmit.setNextFocusRightId(2131362113);
		binding.btnSubmit.setNextFocusDownId(2131361923);

		// 键盘数字之间
		List keypadRows = CollectionsKt.listOf(new List[]{
				CollectionsKt.listOf(new Button[]{binding.key1, binding.key2, binding.key3}),
				CollectionsKt.listOf(new Button[]{binding.key4, binding.key5, binding.key6}),
				CollectionsKt.listOf(new Button[]{binding.key7, binding.key8, binding.key9}),
				CollectionsKt.listOf(new Button[]{binding.keyBottomLeft, binding.key0, binding.keyBottomRight})});
		// Walks the 4×3 grid. Example: key5 (row 1, column 1) gets key4 left, key6 right, key2 up
		// and key8 down. key1 gets the phone field left and the current tab up.
		int rowIndex = 0;
		for (Object rowObject : keypadRows) {
			List row = (List) rowObject;
			int column = 0;
			for (Object buttonObject : row) {
				Button button = (Button) buttonObject;
				int leftId;
				if (column == 0) {
					// the first column leads back to the form
					leftId = rowIndex == 0 ? 2131362092 : (rowIndex == 1 ? secondRowLeft : 2131361923);
				} else {
					leftId = ((Button) row.get(column - 1)).getId();
				}
				button.setNextFocusLeftId(leftId);
				// At the last column the button names itself, so focus
				// stays put instead of leaving the grid.
				button.setNextFocusRightId(column == CollectionsKt.getLastIndex(row)
						? button.getId()
						: ((Button) row.get(column + 1)).getId());
				// The top row leads up to the tab of the current mode. The other rows lead up to
				// the key in the same column of the row above.
				button.setNextFocusUpId(rowIndex == 0
						? tabUp
						: ((Button) ((List) keypadRows.get(rowIndex - 1)).get(column)).getId());
				// In the last row down names the button itself.
				button.setNextFocusDownId(rowIndex == CollectionsKt.getLastIndex(keypadRows)
						? button.getId()
						: ((Button) ((List) keypadRows.get(rowIndex + 1)).get(column)).getId());
				column++;
			}
			rowIndex++;
		}
	}

	/**
	 * Picks the field like appendDigit, but without the 11-digit rule: password, code or phone if
	 * focused, otherwise activeInput, then the phone field. It deletes that field's last
	 * character. activeInput is not changed unless the delete moves on to the phone field.
	 */
	public final void deleteDigit() {
		LoginDialogBinding binding = this.binding;
		if (binding == null) {
			return;
		}
		AppCompatEditText passwordInput = binding.inputPassword;
		boolean passwordFocused = passwordInput.hasFocus();
		AppCompatEditText codeInput = binding.inputCode;
		boolean codeFocused = codeInput.hasFocus();
		AppCompatEditText phoneInput = binding.inputPhone;
		boolean phoneFocused = phoneInput.hasFocus();
		AppCompatEditText target = codeInput;
		if (passwordFocused) {
			target = passwordInput;
		} else if (!codeFocused) {
			target = phoneFocused ? phoneInput : this.activeInput;
			if (target == null) {
				target = phoneInput;
			}
		}
		Intrinsics.checkNotNull(target);
		Editable text = target.getText();
		String current = text != null ? text.toString() : null;
		if (current == null) {
			current = "";
		}
		// Example: "1234" becomes "123", with the caret moved to the new end.
		if (current.length() > 0) {
			String shortened = current.substring(0, current.length() - 1);
			target.setText(shortened);
			Editable updated = target.getText();
			target.setSelection(updated != null ? updated.length() : 0);
			return;
		}
		// deleting in an empty code or password field continues in the phone field
		if (target.equals(codeInput)
			|| target.equals(passwordInput)) {
			// Example: backspace in an empty code field while the phone field holds "1380" moves
			// focus to the phone field, makes it the keypad target and leaves "138". An empty
			// phone field is left as it is.
			phoneInput.requestFocus();
			this.activeInput = phoneInput;
			Editable phoneText = phoneInput.getText();
			String phone = phoneText != null ? phoneText.toString() : null;
			if (phone == null) {
				phone = "";
			}
			if (phone.length() > 0) {
				String shortenedPhone = phone.substring(0, phone.length() - 1);
				phoneInput.setText(shortenedPhone);
				Editable updatedPhone = phoneInput.getText();
				phoneInput.setSelection(updatedPhone != null ? updatedPhone.length() : 0);
			}
		}
	}

	/**
	 * Does nothing without a context or when the service is not an InputMethodManager. Any
	 * exception from the lookup or the hide call is swallowed, so callers can use it on views that
	 * are being torn down.
	 */
	public final void hideKeyboard(View view) {
		try {
			Context context = getContext();
			Object systemService = context != null ? context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
			InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * MainActivity's own TV flag wins whenever it is the host. Otherwise a device counts as TV
	 * when its UI mode type is television or it reports the leanback feature. Either test alone is
	 * enough.
	 */
	public final boolean isTvDevice() {
		Object host = getActivity();
		MainActivity mainActivity = host instanceof MainActivity ? (MainActivity) host : null;
		if (mainActivity != null) {
			return mainActivity.isTvMode();
		}
		// The mask keeps only the device type bits of uiMode and drops the night-mode bits.
		int uiModeType = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		Context context = getContext();
		PackageManager packageManager = context != null ? context.getPackageManager() : null;
		if (uiModeType != Configuration.UI_MODE_TYPE_TELEVISION && !(packageManager != null && packageManager.hasSystemFeature("android.software.leanback"))) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing once the binding is gone. The color depends only on isError, and this method
	 * only ever shows the tip, never hides it.
	 */
	public final void showTip(String message, boolean isError) {
		LoginDialogBinding binding = this.binding;
		if (binding != null) {
			AppCompatTextView tipView = binding.textTip;
			tipView.setText(message);
			tipView.setTextColor(isError ? -1096636 : -13058568);
			tipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each handle is nulled after its cancel, even if it was already null, so a second call in a
	 * row does nothing and later null checks see no pending work.
	 */
	public final void cancelPending() {
		Job qrJob = this.qrJob;
		if (qrJob != null) {
			qrJob.cancel(null);
		}
		this.qrJob = null;
		Job pollJob = this.pollJob;
		if (pollJob != null) {
			pollJob.cancel(null);
		}
		this.pollJob = null;
		CountDownTimer qrRefreshTimer = this.qrRefreshTimer;
		if (qrRefreshTimer != null) {
			qrRefreshTimer.cancel();
		}
		this.qrRefreshTimer = null;
	}

	/**
	 * Returns early until the dialog has a window. The window size, gravity, soft-input mode and
	 * system UI flags are set even after the binding is cleared, while the panel changes further
	 * down need the binding.
	 */
	public final void updateDialogLayout() {
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		boolean isTvDevice = isTvDevice();

		int orientation = getResources().getConfiguration().orientation;
		// A window narrower than it is tall also counts
		// as portrait.
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT || displayMetrics.widthPixels < displayMetrics.heightPixels;

		int targetWidthPx;
		if (isPortrait) {
			// Portrait uses 92% of the width. Example: 1080 px gives 993 px, since 993.6 is
			// truncated.
			targetWidthPx = (int) (displayMetrics.widthPixels * 0.92);
		} else if (isTvDevice) {
			// TV landscape asks for 960 dp capped at 96% of the width. Example: 1920×1080 at
			// density 2.0 asks for 1920 px and is capped to 1843 px.
			targetWidthPx = (int) (960 * displayMetrics.density);
			int maxWidth = (int) (displayMetrics.widthPixels * 0.96);
			if (targetWidthPx > maxWidth) {
				targetWidthPx = maxWidth;
			}
		} else {
			// Other landscape windows ask for 500 dp capped at 85% of the width. Example: 2400 px
			// wide at density 2.75 gives 1375 px, under the 2040 px cap.
			targetWidthPx = (int) (500 * displayMetrics.density);
			int maxWidth = (int) (displayMetrics.widthPixels * 0.85);
			if (targetWidthPx > maxWidth) {
				targetWidthPx = maxWidth;
			}
		}

		int targetHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Only TV landscape gets a fixed height: 560 dp capped at 94% of the height. Example: 1080
		// px at density 2.0 asks for 1120 px and is capped to 1015 px. Every other case wraps its
		// content.
		if (!isPortrait && isTvDevice) {
			targetHeightPx = (int) (560 * displayMetrics.density);
			int maxHeight = (int) (displayMetrics.heightPixels * 0.94);
			if (targetHeightPx > maxHeight) {
				targetHeightPx = maxHeight;
			}
		}

		window.setLayout(targetWidthPx, targetHeightPx);
		window.setGravity(Gravity.CENTER);
		// A transparent window background, so only the inflated layout is drawn.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Follows the same split as the panels below: phone arrangements resize for the soft
		// keyboard, and TV landscape keeps the keyboard hidden and the layout fixed.
		if (isPortrait || !isTvDevice) {
			// Adjust resize by keyboard
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			// No resize, and the soft keyboard stays hidden
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// Immersive fullscreen on the dialog window
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		LoginDialogBinding binding = this.binding;
		if (binding == null) {
			return;
		}

		LinearLayout root = binding.layoutMain;
		View formScroll = binding.formScroll;
		View keypadDivider = binding.keypadDivider;
		View keypadPanel = binding.keypadPanel;
		View mobilePanel = binding.mobilePanel;
		View wechatAppButton = binding.btnWechatApp;
		View qrContainer = binding.qrContainer;
		TextView qrStatus = binding.textQrStatus;
		TextView btnRefresh = binding.btnRefresh;
		View btnQrAction = binding.btnQrAction;

		// This also runs from onResume(), onStart() and every configuration change. Each time it resets the QR
		// status text, the refresh label and panel visibility; mode-specific texts from applyMode
		// are not reapplied here.
		if (isPortrait || !isTvDevice) {
			// Padding is 16 dp in portrait and 18 dp on a non-TV landscape screen. At density 3.0
			// that is 48 px or 54 px.
			root.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) ((isPortrait ? 16 : 18) * displayMetrics.density);
			root.setPadding(padding, padding, padding, padding);
			keypadPanel.setVisibility(View.GONE);
			keypadDivider.setVisibility(View.GONE);
			binding.formTvPanel.setVisibility(View.GONE);
			binding.formTvDivider.setVisibility(View.GONE);
			// The mobile panel appears only on non-TV devices. The app button is hidden in both
			// branches, whatever applyMode set for it.
			mobilePanel.setVisibility(isTvDevice ? View.GONE : View.VISIBLE);
			wechatAppButton.setVisibility(View.GONE);
			// On a TV held in portrait the QR box and QR action stay visible. On other devices
			// they are hidden.
			qrContainer.setVisibility(isTvDevice ? View.VISIBLE : View.GONE);
			qrStatus.setText("打开手机微信「扫一扫」· 手机点击确认即可登录");
			// The refresh label reads "refresh status" on non-TV devices and "refresh QR code" on
			// TV.
			btnRefresh.setText(!isTvDevice ? "刷新状态" : "刷新二维码");
			btnQrAction.setVisibility(isTvDevice ? View.VISIBLE : View.GONE);
			ViewGroup.LayoutParams layoutParams = formScroll.getLayoutParams();
			LinearLayout.LayoutParams formLayoutParams = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
			if (formLayoutParams != null) {
				formLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			if (formLayoutParams != null) {
				formLayoutParams.weight = 0.0f;
			}
			if (formLayoutParams != null) {
				formLayoutParams.setMargins(0, 0, 0, 0);
			}
			formScroll.setLayoutParams(formLayoutParams);
		} else {
			// TV landscape lays the panels out side by side with 24 dp of padding, and shows the
			// keypad in place of the mobile panel.
			root.setOrientation(LinearLayout.HORIZONTAL);
			int padding = (int) (24 * displayMetrics.density);
			root.setPadding(padding, padding, padding, padding);
			keypadPanel.setVisibility(View.VISIBLE);
			keypadDivider.setVisibility(View.VISIBLE);
			mobilePanel.setVisibility(View.GONE);
			wechatAppButton.setVisibility(View.GONE);
			qrContainer.setVisibility(View.VISIBLE);
			qrStatus.setText("打开手机微信「扫一扫」· 手机点击确认即可登录");
			btnRefresh.setText("刷新二维码");
			btnQrAction.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = formScroll.getLayoutParams();
			LinearLayout.LayoutParams formLayoutParams = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
			// A width of 0 with weight 1 lets the form scroll take whatever horizontal space the
			// other children leave, with 24 dp margins on both sides.
			if (formLayoutParams != null) {
				formLayoutParams.width = 0;
			}
			if (formLayoutParams != null) {
				formLayoutParams.weight = 1.0f;
			}
			int margin = (int) (24 * displayMetrics.density);
			if (formLayoutParams != null) {
				formLayoutParams.setMargins(margin, 0, margin, 0);
			}
			formScroll.setLayoutParams(formLayoutParams);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		updateDialogLayout();
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// Does nothing to the host unless it is MainActivity. super.onDismiss is called last in
		// every case.
		Object host = getActivity();
		MainActivity mainActivity = host instanceof MainActivity ? (MainActivity) host : null;
		if (mainActivity != null) {
			// Checks that the activity is still usable and at least RESUMED, and that isStateSaved() is
			// false. If so, playback resumes only with both a saved user id and a saved config;
			// otherwise a not-logged-in cover is shown. If any check fails, the player is
			// restarted without those checks.
			if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && mainActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && !mainActivity.getSupportFragmentManager().isStateSaved()) {
				SharedPreferences sharedPreferences = AppPrefs.sp;
				String userId = sharedPreferences.getString("auth_user_id", "");
				// Playback restarts only when both "auth_user_id" and "config" hold non-empty
				// values. Either one missing shows the same not-logged-in cover.
				if (userId != null && userId.length() != 0) {
					SharedPreferences sharedPreferences2 = AppPrefs.sp;
					String config = sharedPreferences2.getString("config", "");
					if (config != null && config.length() != 0) {
						mainActivity.restartPlayer();
					} else {
						mainActivity.showStatusCover("尚未登录", "尚未登录，频道未加载。点击“重新检测”登录后继续。", false);
					}
				} else {
					mainActivity.showStatusCover("尚未登录", "尚未登录，频道未加载。点击“重新检测”登录后继续。", false);
				}
			} else {
				// The host failed one of the state checks, so the player is restarted without
				// looking at the stored login.
				mainActivity.restartPlayer();
			}
		}
		super.onDismiss(dialogInterface);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View root = inflater.inflate(2131558433, group, false);
		int id = 2131361906;
		// id always holds the id currently being looked up, so when a lookup fails the error after
		// the chain can name the missing view.
		AppCompatButton btnClose = (AppCompatButton) ViewBindings.findChildViewById(root, id);
		if (btnClose != null) {
			id = 2131361907;
			AppCompatButton btnMobileAction = (AppCompatButton) ViewBindings.findChildViewById(root, id);
			if (btnMobileAction != null) {
				id = 2131361908;
				AppCompatButton btnQrAction = (AppCompatButton) ViewBindings.findChildViewById(root, id);
				if (btnQrAction != null) {
					id = 2131361916;
					AppCompatButton btnRefresh = (AppCompatButton) ViewBindings.findChildViewById(root, id);
					if (btnRefresh != null) {
						id = 2131361922;
						AppCompatButton btnSendCode = (AppCompatButton) ViewBindings.findChildViewById(root, id);
						if (btnSendCode != null) {
							id = 2131361923;
							AppCompatButton btnSubmit = (AppCompatButton) ViewBindings.findChildViewById(root, id);
							if (btnSubmit != null) {
								id = 2131361928;
								AppCompatButton btnWechatApp = (AppCompatButton) ViewBindings.findChildViewById(root, id);
								if (btnWechatApp != null) {
									id = 2131361981;
									View formTvDivider = ViewBindings.findChildViewById(root, id);
									if (formTvDivider != null) {
										id = 2131361982;
										View keypadDivider = ViewBindings.findChildViewById(root, id);
										if (keypadDivider != null) {
											id = 2131362057;
											FrameLayout qrContainer = (FrameLayout) ViewBindings.findChildViewById(root, id);
											if (qrContainer != null) {
												id = 2131362091;
												AppCompatEditText inputPassword = (AppCompatEditText) ViewBindings.findChildViewById(root, id);
												if (inputPassword != null) {
													id = 2131362092;
													AppCompatEditText inputPhone = (AppCompatEditText) ViewBindings.findChildViewById(root, id);
													if (inputPhone != null) {
														id = 2131362093;
														AppCompatEditText inputCode = (AppCompatEditText) ViewBindings.findChildViewById(root, id);
														if (inputCode != null) {
															id = 2131362103;
															AppCompatImageView imageQr = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
															if (imageQr != null) {
																id = 2131362106;
																Button key0 = (Button) ViewBindings.findChildViewById(root, id);
																if (key0 != null) {
																	id = 2131362107;
																	Button key1 = (Button) ViewBindings.findChildViewById(root, id);
																	if (key1 != null) {
																		id = 2131362108;
																		Button key2 = (Button) ViewBindings.findChildViewById(root, id);
																		if (key2 != null) {
																			id = 2131362109;
																			Button key3 = (Button) ViewBindings.findChildViewById(root, id);
																			if (key3 != null) {
																				id = 2131362110;
																				Button key4 = (Button) ViewBindings.findChildViewById(root, id);
																				if (key4 != null) {
																					id = 2131362111;
																					Button key5 = (Button) ViewBindings.findChildViewById(root, id);
																					if (key5 != null) {
																						id = 2131362112;
																						Button key6 = (Button) ViewBindings.findChildViewById(root, id);
																						if (key6 != null) {
																							id = 2131362113;
																							Button key7 = (Button) ViewBindings.findChildViewById(root, id);
																							if (key7 != null) {
																								id = 2131362114;
																								Button key8 = (Button) ViewBindings.findChildViewById(root, id);
																								if (key8 != null) {
																									id = 2131362115;
																									Button key9 = (Button) ViewBindings.findChildViewById(root, id);
																									if (key9 != null) {
																										id = 2131362116;
																										Button keyBottomLeft = (Button) ViewBindings.findChildViewById(root, id);
																										if (keyBottomLeft != null) {
																											id = 2131362117;
																											Button keyBottomRight = (Button) ViewBindings.findChildViewById(root, id);
																											if (keyBottomRight != null) {
																												id = 2131362119;
																												AppCompatTextView labelAccount = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																												if (labelAccount != null) {
																													id = 2131362124;
																													ScrollView formScroll = (ScrollView) ViewBindings.findChildViewById(root, id);
																													if (formScroll != null) {
																														id = 2131362127;
																														LinearLayout formPanel = (LinearLayout) ViewBindings.findChildViewById(root, id);
																														if (formPanel != null) {
																															id = 2131362128;
																															LinearLayout formTvPanel = (LinearLayout) ViewBindings.findChildViewById(root, id);
																															if (formTvPanel != null) {
																																id = 2131362129;
																																LinearLayout keypadPanel = (LinearLayout) ViewBindings.findChildViewById(root, id);
																																if (keypadPanel != null) {
																																	id = 2131362130;
																																	LinearLayout mobilePanel = (LinearLayout) ViewBindings.findChildViewById(root, id);
																																	if (mobilePanel != null) {
																																		id = 2131362131;
																																		LinearLayout passwordRow = (LinearLayout) ViewBindings.findChildViewById(root, id);
																																		if (passwordRow != null) {
																																			id = 2131362133;
																																			LinearLayout codeRow = (LinearLayout) ViewBindings.findChildViewById(root, id);
																																			if (codeRow != null) {
																																				id = 2131362135;
																																				LinearLayout qrPanel = (LinearLayout) ViewBindings.findChildViewById(root, id);
																																				if (qrPanel != null) {
																																					id = 2131362145;
																																					AppCompatImageView imageLogo = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
																																					if (imageLogo != null) {
																																						id = 2131362146;
																																						AppCompatTextView textBrand = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																						if (textBrand != null) {
																																							// The root view is cast, not looked up, so a root
																																							// that is not a LinearLayout fails here with a cast
																																							// error rather than the missing-view message.
																																							LinearLayout layoutMain = (LinearLayout) root;
																																							id = 2131362147;
																																							AppCompatImageView imageLogoSecondary = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
																																							if (imageLogoSecondary != null) {
																																								id = 2131362193;
																																								ProgressBar progressQr = (ProgressBar) ViewBindings.findChildViewById(root, id);
																																								if (progressQr != null) {
																																									id = 2131362294;
																																									AppCompatButton tabPassword = (AppCompatButton) ViewBindings.findChildViewById(root, id);
																																									if (tabPassword != null) {
																																										id = 2131362295;
																																										AppCompatButton tabSms = (AppCompatButton) ViewBindings.findChildViewById(root, id);
																																										if (tabSms != null) {
																																											id = 2131362296;
																																											AppCompatButton tabWechat = (AppCompatButton) ViewBindings.findChildViewById(root, id);
																																											if (tabWechat != null) {
																																												id = 2131362314;
																																												AppCompatTextView textTip = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																												if (textTip != null) {
																																													id = 2131362348;
																																													AppCompatTextView textFeatures = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																													if (textFeatures != null) {
																																														id = 2131362349;
																																														AppCompatTextView textHint = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																														if (textHint != null) {
																																															id = 2131362350;
																																															AppCompatTextView textModeTitle = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																															if (textModeTitle != null) {
																																																id = 2131362351;
																																																AppCompatTextView textSubtitle = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																																if (textSubtitle != null) {
																																																	id = 2131362353;
																																																	AppCompatTextView textNote = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																																	if (textNote != null) {
																																																		id = 2131362355;
																																																		AppCompatTextView textQrStatus = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
																																																		if (textQrStatus != null) {
																																																			// The only place the binding field is set.
																																																			// Everything that reads it afterwards depends on
																																																			// this assignment having happened.
																																																			binding = new LoginDialogBinding(layoutMain, btnClose, btnMobileAction,
																																																					btnQrAction, btnRefresh, btnSendCode, btnSubmit,
																																																					btnWechatApp, formTvDivider, keypadDivider, qrContainer, inputPassword,
																																																					inputPhone, inputCode, imageQr, key0, key1,
																																																					key2, key3, key4, key5,
																																																					key6, key7, key8, key9,
																																																					keyBottomLeft, keyBottomRight, labelAccount, formScroll,
																																																					formPanel, formTvPanel, keypadPanel, mobilePanel,
																																																					passwordRow, codeRow, qrPanel, imageLogo, textBrand,
																																																					layoutMain, imageLogoSecondary, progressQr, tabPassword, tabSms,
																																																					tabWechat, textTip, textFeatures, textHint, textModeTitle,
																																																					textSubtitle, textNote, textQrStatus);
																																																			return layoutMain;
																																																		}
																																																	}
																																																}
																																															}
																																														}
																																													}
																																												}
																																											}
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only when a lookup returned null, with id still holding that lookup's id.
		// Example: if the code field is missing, id is 2131362093 and the message names its
		// resource.
		String resourceName = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
