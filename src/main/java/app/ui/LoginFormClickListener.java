/*
 * Dispatches every button of LoginDialogFragment through one listener class, the action code
 * chosen at construction picking the branch. Input checks run here on trimmed text; passing forms
 * disable their button, show a progress tip and launch a login or SMS task in the fragment's view
 * lifecycle scope, so the task is cancelled when that view is destroyed. Codes 0, 3 and any
 * unknown code dismiss the dialog; 5 to 7 switch login mode through applyMode.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/* 登录表单按钮点击事件分发，按钮类型由字段 action 区分 */
public final class LoginFormClickListener implements View.OnClickListener {

    public final int action;
    public final LoginDialogFragment owner;

    public LoginFormClickListener(LoginDialogFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        LoginDialogFragment owner = this.owner;
        switch (this.action) {
            case 0: // 关闭弹窗
            case 3:
                owner.dismiss();
                return;
            case 1: { // 发送短信验证码
                // Only the length is checked: any 11 characters pass, digits or not.
                String phone = StringsKt.trim(String.valueOf(owner.binding.inputPhone.getText())).toString();
                if (phone.length() != 11) {
                    owner.showTip("请输入正确的11位手机号码", true);
                    owner.binding.inputPhone.requestFocus();
                } else {
                    // The send button is disabled before the task is launched to block repeated
                    // sends. Nothing here enables it again.
                    // SendSmsCodeTask does, after a failed send or at the end of the 60 s cooldown.
                    owner.binding.btnSendCode.setEnabled(false);
                    owner.showTip("正在发送验证码...", false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendSmsCodeTask(phone, owner, null));
                }
                return;
            }
            case 2: { // 提交登录表单
                // Mode 2 is the password mode that case 7 switches to; any other mode is treated
                // as SMS login.
                if (owner.loginMode == 2) {
                    String account = StringsKt.trim(String.valueOf(owner.binding.inputPhone.getText())).toString();
                    String password = StringsKt.trim(String.valueOf(owner.binding.inputPassword.getText())).toString();
                    // Only the account must be non-empty; an empty password is still submitted.
                    if (account.length() == 0) {
                        owner.showTip("请输入账号、手机号或订阅链接", true);
                        owner.binding.inputPhone.requestFocus();
                    } else {
                        // Disabling submit blocks double submission; nothing in this listener
                        // enables it again.
                        owner.binding.btnSubmit.setEnabled(false);
                        owner.showTip("正在验证账号密码并同步播放列表...", false);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new PasswordLoginTask(account, password, owner, null));
                    }
                } else {
                    String phone = StringsKt.trim(String.valueOf(owner.binding.inputPhone.getText())).toString();
                    String code = StringsKt.trim(String.valueOf(owner.binding.inputCode.getText())).toString();
                    if (phone.length() != 11) {
                        owner.showTip("请输入正确的11位手机号码", true);
                        owner.binding.inputPhone.requestFocus();
                    } else if (code.length() < 4) {
                        owner.showTip("请输入短信验证码", true);
                        owner.binding.inputCode.requestFocus();
                    } else {
                        owner.binding.btnSubmit.setEnabled(false);
                        owner.showTip("正在验证并开通24小时免费授权...", false);
                        // SMS login gets its own task; both login tasks receive the trimmed inputs
                        // and the fragment.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new SmsLoginTask(phone, code, owner, null));
                    }
                }
                return;
            }
            case 4: // 提示可用的登录方式
                // Case 4 only shows a toast; it changes neither mode nor focus.
                Toast.makeText(owner.getContext(), "请使用短信验证码或账号密码登录", Toast.LENGTH_SHORT).show();
                return;
            case 5: // 切换到扫码登录
                LoginDialogFragment.applyMode(owner, 0);
                return;
            case 6: // 切换到短信登录
                LoginDialogFragment.applyMode(owner, 1);
                return;
            case 7: // 切换到密码登录
                LoginDialogFragment.applyMode(owner, 2);
                return;
            case 8: { // 清空当前输入
                // A null activeInput makes this click a no-op.
                TextView textView = owner.activeInput;
                if (textView != null) {
                    textView.setText("");
                }
                return;
            }
            case 9:
                owner.deleteDigit();
                return;
            case 10:
                LoginDialogFragment.startQrLogin(owner);
                return;
            default: // 关闭弹窗
                owner.dismiss();
                return;
        }
    }
}
