/*
 * Downloads the text at url once and hands it back through two holders created by the caller: on a
 * successful reply sourceHolder receives the body and flagHolder is set to true. On any other
 * status, or on any Exception, both holders keep their previous values and only a log line is
 * written. The caller reads the holders after this task has finished.
 */
package app.ui;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import app.net.HttpClientProvider;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FetchSourcesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final Ref.ObjectRef sourceHolder;
    public final Ref.BooleanRef flagHolder;

    public FetchSourcesTask(String url, Ref.ObjectRef sourceHolder, Ref.BooleanRef flagHolder, Continuation completion) {
        super(2, completion);
        this.url = url;
        this.sourceHolder = sourceHolder;
        this.flagHolder = flagHolder;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchSourcesTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchSourcesTask(this.url, this.sourceHolder, this.flagHolder, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String url = this.url;
        ResultKt.throwOnFailure(result);

        Object outcome;
        try {
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(url);
            Request request = reqBuilder.build();
            HttpClientProvider provider = HttpClientProvider.INSTANCE;
            // newBuilder derives a client from the one the provider picks for this url, sharing
            // its connection pool and dispatcher, and overrides only the three timeouts, each set
            // to 6 seconds.
            OkHttpClient.Builder builder = provider.getClient(url).newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(6L, unit);
            builder.readTimeout(6L, unit);
            builder.writeTimeout(6L, unit);
            OkHttpClient client = builder.build();
            Response response = client.newCall(request).execute();
            Throwable failure = null;

            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // A successful reply with no body stores an empty string and still sets the
                    // flag, so the flag marks a successful status, not non-empty text.
                    this.sourceHolder.element = body != null ? body.string() : "";
                    this.flagHolder.element = true;
                    outcome = Unit.INSTANCE;
                } else {
                    // Log.e returns an int, so outcome holds either Unit or that number.
                    outcome = Log.e("SimpleServer", "Request status " + response.code());
                }
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(response, failure);
            }
        } catch (Exception e) {
            // Timeouts and connection errors throw IOException and end here.
            outcome = Log.e("SimpleServer", "fetchSources", e);
        }

        return outcome;
    }
}
