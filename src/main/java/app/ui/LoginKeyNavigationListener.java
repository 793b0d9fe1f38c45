/*
 * Moves D-pad focus between the login dialog's inputs, tabs, submit button and on-screen keys,
 * with one instance per input field picked by the action code. Only key-down events for up, down
 * and right are consumed by returning true; all other keys and every key-up go on to default
 * handling, so typing and left movement still work.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

/* 登录对话框输入框的方向键焦点导航 */
public final class LoginKeyNavigationListener implements View.OnKeyListener {

    public final int action;
    public final LoginDialogFragment owner;

    public LoginKeyNavigationListener(LoginDialogFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        LoginDialogFragment owner = this.owner;
        // Code 0 is the account or phone field, 1 the SMS code field, and any other code the
        // password field.
        switch (this.action) {
            case 0: // 账号/手机号输入框
                // Key-up events fall through and return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning true consumes the key.
                    // Left, center and others keep default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // 向上回到当前登录方式的标签
                        int mode = owner.loginMode;
                        View tab;
                        // Maps loginMode to its tab: 1 gives tabSms, 2 gives tabPassword, anything
                        // else tabWechat.
                        if (mode != 1) {
                            if (mode != 2) {
                                tab = owner.binding.tabWechat;
                            } else {
                                tab = owner.binding.tabPassword;
                            }
                        } else {
                            tab = owner.binding.tabSms;
                        }
                        tab.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down goes to the password field in mode 2 and to the code field in every
                        // other mode.
                        if (owner.loginMode == 2) {
                            owner.binding.inputPassword.requestFocus();
                            return true;
                        }
                        owner.binding.inputCode.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right jumps into the on-screen keypad at key1.
                        owner.binding.key1.requestFocus();
                        return true;
                    }
                }
                return false;
            case 1: // 短信验证码输入框
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        owner.binding.inputPhone.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        owner.binding.btnSubmit.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right from the code field lands on the send-code button.
                        owner.binding.btnSendCode.requestFocus();
                        return true;
                    }
                }
                return false;
            // Default also catches any unexpected code, which then behaves as the password field.
            default: // 密码输入框
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        owner.binding.inputPhone.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        owner.binding.btnSubmit.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right from the password field enters the keypad at key4 instead of key1.
                        owner.binding.key4.requestFocus();
                        return true;
                    }
                }
                return false;
        }
    }
}
