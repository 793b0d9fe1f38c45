package app.ui;

import java.util.ArrayList;

import core.Outcome;
import core.UnitValue;
import app.ui.TaskContinuation;
import form.FormBuilder;
import functions.Fn2;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestBuilder;
import http.ResponseContent;
import http.UrlEncodedBody;
import lambdas.SuspendTask;
import net.HttpClients;
import scope.TaskScope;
import util.AppHelpers;

/**
 * Suspendable task that posts a renewal for one plan and yields an Outcome holding either the
 * parsed reply or the failure.
 */
public final class PaymentRenewTask extends SuspendTask implements Fn2 {
    public Object scope;

    public final String token;

    public final RenewPlan plan;

    public final String accountId;

    public final PaymentFragment host;

    public PaymentRenewTask(TaskContinuation continuation, String token, String accountId, PaymentFragment host, RenewPlan plan) {
        super(continuation);
        this.token = token;
        this.plan = plan;
        this.accountId = accountId;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        // Runs a fresh copy bound to the given scope and continuation, with unit as input; this
        // instance is only a template.
        return ((PaymentRenewTask) create((TaskContinuation) obj2, taskScope)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final TaskContinuation create(TaskContinuation continuation, Object obj) {
        String accountId = this.accountId;
        PaymentFragment host = this.host;
        PaymentRenewTask task = new PaymentRenewTask(continuation, this.token, accountId, host, this.plan);
        // Token, account, host and plan carry over unchanged; only the scope differs per run.
        task.scope = obj;
        return task;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str = "";
        // A failed resume value is rethrown here, before any request is built.
        AppHelpers.throwOnFailure(obj);
        TaskScope scope = (TaskScope) this.scope;
        Object createFailure;
        try {
            FormBuilder ofUrlEncoded = new FormBuilder(13);
            ofUrlEncoded.add("sig", "");
            ofUrlEncoded.add("token", this.token);
            ofUrlEncoded.add("payment_method", "wechat");
            ofUrlEncoded.add("plan", this.plan.id);
            UrlEncodedBody build = new UrlEncodedBody((ArrayList) ofUrlEncoded.names, (ArrayList) ofUrlEncoded.values);
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url("https://api.example/renew/".concat(this.accountId));
            requestBuilder.method("POST", build);
            requestBuilder.header("Accept", "application/json");
            String userAgent = "R-TV/" + com.bumptech.glide.c_2.l(this.host.requireContext()) + " (Android TV; OTT; okhttp)";
            requestBuilder.header("User-Agent", userAgent);
            HttpRequest request = requestBuilder.build();
            // The running call is kept on the host while it is in flight; it is cleared again once
            // the outcome exists, on success and failure alike.
            HttpResponse response = (this.host.tickerJob = HttpClients.shared.createHttpDataSource(request)).execute();
            // The response is closed on both the success and the failure path.
            try {
                ResponseContent body = response.body;
                String text;
                if (body != null) {
                    text = body.string();
                } else {
                    text = null;
                }
                if (text != null) {
                    str = text;
                }
                // The body is read before the status check, but a non-successful status throws
                // with only the HTTP code in the message.
                if (!response.isSuccessful()) {
                    String message = "支付通道暂不可用（" + response.code + "）";
                    IllegalStateException exception = new IllegalStateException(message.toString());
                    throw exception;
                }
                createFailure = com.bumptech.glide.d_2.K(str).d();
            } catch (Throwable th) {
                com.bumptech.glide.c_2.d(response, th);
                throw th;
            }
            com.bumptech.glide.c_2.d(response, null);
        } catch (Throwable th) {
            // Any throwable, including the status error and errors while building the request,
            // becomes a failure value instead of propagating.
            createFailure = AppHelpers.createFailure(th);
        }
        Outcome result = new Outcome(createFailure);
        this.host.tickerJob = null;
        return result;
    }

}
