package app.ui;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/** Asks the backend to text a login code to phone (LoginTasks.kt sendSmsCode). */
public final class SendSmsCodeTask extends LoginDialogTask {
    public final String phone;
    public final LoginDialogFragment fragment;

    public SendSmsCodeTask(String phone, LoginDialogFragment fragment, Continuation completion) {
        super(completion);
        this.phone = phone;
        this.fragment = fragment;
    }

    @Override
    final LoginDialogTask copy(Continuation completion) {
        return new SendSmsCodeTask(phone, fragment, completion);
    }

    @Override
    final Object run(CoroutineScope scope, Continuation continuation) {
        return LoginTasksKt.sendSmsCode(phone, fragment, continuation);
    }
}
