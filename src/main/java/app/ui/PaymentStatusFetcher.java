/*
 * Fetches the status of one payment order and turns the JSON reply into a PaymentSnapshot. It has
 * the shape of a Kotlin suspend lambda, but invokeSuspend never suspends, and fetch runs it
 * directly with a null continuation. The HTTP call, body parsing and field reads sit in one try
 * block. Any failure there, including a non-success code, an empty or non-object body, or a field
 * that cannot be read as a string, produces a snapshot with four empty strings instead of
 * throwing.
 */
package app.ui;

import java.util.Locale;

import app.net.HttpClientProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PaymentStatusFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final String orderId;

    public PaymentStatusFetcher(String orderId, Continuation continuation) {
        super(2, continuation);
        this.orderId = orderId;
    }

    /** The status request run on the calling thread; the callers are on Dispatchers.IO. */
    public static PaymentSnapshot fetch(String orderId) {
        return (PaymentSnapshot) new PaymentStatusFetcher(orderId, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke builds a fresh instance through create and runs invokeSuspend on it at once.
        return ((PaymentStatusFetcher) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PaymentStatusFetcher paymentStatusFetcher = new PaymentStatusFetcher(this.orderId, continuation);
        paymentStatusFetcher.scope = obj;
        return paymentStatusFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value is a failure; the Unit passed by fetch and invoke always
        // goes through.
        ResultKt.throwOnFailure(obj);
        String orderId = this.orderId;
        Object result;
        try {
            HttpClientProvider httpClient = HttpClientProvider.INSTANCE;
            Request.Builder requestBuilder = new Request.Builder();
            // The current-time query parameter and the no-cache header both keep any cache from
            // returning an earlier status.
            requestBuilder.url("https://api.example/payment/status/" + orderId + "?t=" + System.currentTimeMillis());
            requestBuilder.method("GET", null);
            requestBuilder.header("Accept", "application/json");
            requestBuilder.header("Cache-Control", "no-cache");
            // execute blocks the calling thread until the response arrives.
            Response response = httpClient.newCall(requestBuilder.build()).execute();
            JsonObject json;
            try {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException(("订单同步失败（" + response.code() + "）").toString());
                }
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : null;
                // An empty body parses to JsonNull, and getAsJsonObject throws on it. That throw
                // leads to the empty snapshot.
                json = JsonParser.parseString(body == null ? "" : body).getAsJsonObject();
            } catch (Throwable th) {
                // Close the response, keeping the original failure
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            CloseableKt.closeFinally(response, null);
            JsonElement statusElement = json.get("status");
            // A JSON null value gives a JsonNull here, and Gson's getAsString throws on JsonNull,
            // so the whole result becomes empty. Only a missing key becomes "".
            String status = statusElement != null ? statusElement.getAsString() : null;
            if (status == null) {
                status = "";
            }
            // Locale.ROOT keeps lower-casing the same on every device locale, so status
            // comparisons stay stable.
            String lowerCase = status.toLowerCase(Locale.ROOT);
            JsonElement expiresElement = json.get("expires_at");
            String expiresAt = expiresElement != null ? expiresElement.getAsString() : null;
            if (expiresAt == null) {
                expiresAt = "";
            }
            JsonElement packageElement = json.get("package_name");
            String packageName = packageElement != null ? packageElement.getAsString() : null;
            if (packageName == null) {
                packageName = "";
            }
            JsonElement playlistElement = json.get("playlist_url");
            String playlistUrl = null;
            if (playlistElement != null) {
                playlistUrl = playlistElement.getAsString();
            }
            if (playlistUrl == null) {
                playlistUrl = "";
            }
            result = new PaymentSnapshot(lowerCase, expiresAt, packageName, playlistUrl);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Callers cannot tell a failed request from a reply whose fields were all empty.
        return result instanceof Result.Failure ? new PaymentSnapshot("", "", "", "") : result;
    }
}
