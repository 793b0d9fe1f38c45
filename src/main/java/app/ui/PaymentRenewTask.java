/*
 * Coroutine body that posts a WeChat renewal request for one plan to the renew endpoint of one
 * account. It returns the outcome as a value instead of throwing. invoke builds a fresh copy
 * through create, which keeps the scope, and then runs invokeSuspend directly, with no suspension
 * point. The request runs through OkHttp's blocking execute, so the body must run off the main
 * thread. While the call is active, the host's tickerJob holds it.
 */
package app.ui;

import app.net.HttpClientProvider;
import app.util.AppInfo;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Suspendable task that posts a renewal for one plan and yields either the parsed reply (a Gson
 * JsonObject) or the failure (the Throwable).
 */
public final class PaymentRenewTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public final String token;

    public final RenewPlan plan;

    public final String accountId;

    public final SubscriptionDialogFragment host;

    public PaymentRenewTask(Continuation continuation, String token, String accountId, SubscriptionDialogFragment host, RenewPlan plan) {
        super(2, continuation);
        this.token = token;
        this.plan = plan;
        this.accountId = accountId;
        this.host = host;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope taskScope = (CoroutineScope) scope;
        // Every invocation works on a new instance, so state from an earlier run is never reused.
        return ((PaymentRenewTask) create(taskScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        String accountId = this.accountId;
        SubscriptionDialogFragment host = this.host;
        PaymentRenewTask task = new PaymentRenewTask(continuation, this.token, accountId, host, this.plan);
        task.scope = scope;
        return task;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        String bodyText = "";
        // throwOnFailure rethrows only when the resume value is a failed Result. Unit passes
        // through.
        ResultKt.throwOnFailure(input);
        CoroutineScope scope = (CoroutineScope) this.scope;
        Object outcome;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("sig", "");
            formBuilder.add("token", this.token);
            formBuilder.add("payment_method", "wechat");
            formBuilder.add("plan", this.plan.id);
            FormBody formBody = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://api.example/renew/".concat(this.accountId));
            requestBuilder.method("POST", formBody);
            requestBuilder.header("Accept", "application/json");
            // requireContext throws IllegalStateException when the host is not attached. The outer
            // catch turns that into the returned outcome.
            String userAgent = "R-TV/" + AppInfo.versionName(this.host.requireContext()) + " (Android TV; OTT; okhttp)";
            requestBuilder.header("User-Agent", userAgent);
            Request request = requestBuilder.build();
            // The Call is stored in host.tickerJob before execute blocks. It is reset to null
            // after the outcome is known, on every path.
            Response response = (this.host.tickerJob = HttpClientProvider.INSTANCE.newCall(request)).execute();
            // The response is closed on both the success and the failure path.
            try {
                ResponseBody body = response.body();
                String text;
                if (body != null) {
                    // string() reads the whole body. A null body leaves bodyText empty.
                    text = body.string();
                } else {
                    text = null;
                }
                if (text != null) {
                    bodyText = text;
                }
                // A non-2xx reply, for example 503, throws with that code in its message. The
                // response is still closed by the inner catch.
                if (!response.isSuccessful()) {
                    String message = "支付通道暂不可用（" + response.code() + "）";
                    IllegalStateException exception = new IllegalStateException(message.toString());
                    throw exception;
                }
                // An empty body, malformed JSON or a non-object value such as an array throws.
                // That failure also becomes the outcome.
                outcome = com.google.gson.JsonParser.parseString(bodyText).getAsJsonObject();
            } catch (Throwable error) {
                // closeFinally closes the response and attaches any close failure to the original
                // error as suppressed.
                CloseableKt.closeFinally(response, error);
                throw error;
            }
            CloseableKt.closeFinally(response, null);
        } catch (Throwable error) {
            // Every failure, including ones raised while the request is being built, is returned
            // rather than thrown, so callers must check the outcome's type.
            outcome = error;
        }
        Object result = outcome;
        this.host.tickerJob = null;
        return result;
    }

}
