/*
 * Coroutine body that downloads the renewal plan list over HTTP and turns it into parsed plans
 * sized for the caller's plan buttons. invoke builds a fresh instance through create, copying the
 * button list and scope, and runs invokeSuspend on it straight away. The request uses the shared
 * OkHttp client synchronously, so the dispatcher it runs on must allow blocking I/O. The result is
 * whatever the parser returns, or null when the request, the status check or the parsing throws.
 */
package app.ui;

import java.util.List;

import app.net.HttpClientProvider;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PlanSyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the CoroutineScope passed to create.
     */
    public Object scope;
    /**
     * Only the size of this list is used, as the count given to the parser.
     */
    public final List planButtons;

    public PlanSyncCoroutine(List planButtons, Continuation continuation) {
        super(2, continuation);
        this.planButtons = planButtons;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PlanSyncCoroutine task = new PlanSyncCoroutine(this.planButtons, continuation);
        task.scope = scope;
        return task;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Never suspends: invokeSuspend completes in one call and its value is returned directly.
        return ((PlanSyncCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object input) {
        // Rethrows if the coroutine was resumed with a failure, before any request is made.
        ResultKt.throwOnFailure(input);
        List buttons = this.planButtons;
        Object result;
        // Fetches the renewal plans; any failure yields null
        try {
            Request.Builder builder = new Request.Builder();
            builder.url("https://service.example/api/client/renew-plans");
            builder.method("GET", null);
            builder.header("Accept", "application/json");
            builder.header("Cache-Control", "no-cache");
            Request request = builder.build();
            // execute blocks the calling thread until the response arrives or the call fails.
            Response response = HttpClientProvider.okHttpClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an exception carrying the status code.
                    throw new IllegalStateException("\u5957\u9910\u540c\u6b65\u5931\u8d25\uff08" + response.code() + "\uff09");
                }
                ResponseBody body = response.body();
                String text;
                if (body != null) {
                    text = body.string();
                } else {
                    text = null;
                }
                // A missing body is parsed as an empty string. The size of planButtons is passed
                // along with it.
                result = RenewPlanParser.parsePlans(text == null ? "" : text, buttons.size());
            } catch (Throwable error) {
                // Closes the response, adding any close error as suppressed, before the error
                // reaches the outer catch.
                CloseableKt.closeFinally(response, error);
                throw error;
            }
            // Closes the response on the success path once the body has been read into text.
            CloseableKt.closeFinally(response, null);
        } catch (Throwable failure) {
            result = ResultKt.createFailure(failure);
        }
        return !(result instanceof Result.Failure) ? result : null;
    }
}
