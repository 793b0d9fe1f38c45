/*
 * Runs as a coroutine body after an in-app download fails: it hides the update manager's loading
 * dialog, shows a toast with the error message, and then asks the system to open the download URL
 * with an ACTION_VIEW intent. The shared UpdateManager.downloading flag is cleared at the end.
 * invoke goes through create to build a fresh copy bound to the given continuation, then runs
 * invokeSuspend on that copy with Unit.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BrowserFallbackSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateManager manager;
    public final Exception error;
    public final String url;

    public BrowserFallbackSuspend(UpdateManager updateManager, Exception error, String url, Continuation completion) {
        super(2, completion);
        this.manager = updateManager;
        this.error = error;
        this.url = url;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BrowserFallbackSuspend) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new BrowserFallbackSuspend(this.manager, this.error, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the resumed result carries a failure, throwOnFailure rethrows it, so none of the UI
        // steps below run.
        ResultKt.throwOnFailure(result);
        // The loading dialog field can be null, so it is hidden only when present.
        LoadingDialogFragment loadingIndicator = this.manager.dialog;
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
        Toast.makeText(this.manager.activity, "应用内下载失败: " + this.error.getMessage() + "，正在尝试调用系统浏览器...", Toast.LENGTH_LONG).show();
        // If starting the activity throws (no app opens the link), a second toast says so.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
            this.manager.activity.startActivity(intent);
        } catch (Exception ignored) {
            Toast.makeText(this.manager.activity, "未找到可用浏览器", Toast.LENGTH_LONG).show();
        }
        // This sits after the try/catch, so the flag is cleared whether or not the browser launch
        // worked.
        UpdateManager.downloading = false;
        return Unit.INSTANCE;
    }
}
