/*
 * Carries a phone number and a texted code into the shared LoginDialogTask coroutine step, whose
 * run passes them, with the dialog fragment, to smsLogin.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/** Signs in with phone and the texted code (LoginTasks.kt smsLogin). */
public final class SmsLoginTask extends LoginDialogTask {
    public final String phone;
    public final String code;
    public final LoginDialogFragment fragment;

    public SmsLoginTask(String phone, String code, LoginDialogFragment fragment, Continuation completion) {
        super(completion);
        this.phone = phone;
        this.code = code;
        this.fragment = fragment;
    }

    @Override
    final LoginDialogTask copy(Continuation completion) {
        // Keeps phone, code and fragment and swaps only the continuation, so each run has its own
        // completion.
        return new SmsLoginTask(phone, code, fragment, completion);
    }

    @Override
    final Object run(CoroutineScope scope, Continuation continuation) {
        return LoginTasksKt.smsLogin(phone, code, fragment, continuation);
    }
}
