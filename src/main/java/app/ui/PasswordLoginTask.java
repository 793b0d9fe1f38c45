/*
 * Password sign-in coroutine for the login dialog. LoginDialogTask.create calls copy to get a
 * fresh task per completion, carrying the same three fields, and invokeSuspend calls run once.
 */
package app.ui;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/** Signs in with an account (or link) and password through AccountLoginTask (LoginTasks.kt passwordLogin). */
public final class PasswordLoginTask extends LoginDialogTask {
    public final String account;
    public final String password;
    public final LoginDialogFragment fragment;

    public PasswordLoginTask(String account, String password, LoginDialogFragment fragment, Continuation completion) {
        super(completion);
        this.account = account;
        this.password = password;
        this.fragment = fragment;
    }

    @Override
    final LoginDialogTask copy(Continuation completion) {
        return new PasswordLoginTask(account, password, fragment, completion);
    }

    @Override
    final Object run(CoroutineScope scope, Continuation continuation) {
        // The continuation is passed straight through, so COROUTINE_SUSPENDED from passwordLogin
        // reaches invokeSuspend unchanged.
        return LoginTasksKt.passwordLogin(account, password, fragment, continuation);
    }
}
