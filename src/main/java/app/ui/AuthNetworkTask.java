/*
 * Runs one of two blocking HTTP requests as the body of a coroutine: a POST of an empty JSON
 * object whose reply becomes a ticket and scan-URL pair, or a plain GET whose body is read as a
 * long. invoke and create pass only the kind on to a fresh task, and invokeSuspend does the whole
 * request in a single step without suspending. Each branch closes its response before returning,
 * and turns any Exception into a logged fallback value, null or 0L.
 */
package app.ui;

import android.util.Log;

import org.json.JSONObject;

import app.net.HttpClientProvider;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Kind 0 creates a WeChat QR login ticket, any other kind reads the server timestamp.
public final class AuthNetworkTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch; only 0 is tested, so any other value behaves like 1.
     */
    public final int kind;

    public AuthNetworkTask(Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
      // Each call builds a new task bound to the given continuation, ignoring the scope argument,
      // and any non-zero kind becomes 1 in the copy.
      switch (this.kind) {
         case 0:
            return new AuthNetworkTask((Continuation) completion, 0).invokeSuspend(Unit.INSTANCE);
         default:
            return new AuthNetworkTask((Continuation) completion, 1).invokeSuspend(Unit.INSTANCE);
      }
   }

    @Override
    public final Continuation create(Object value, Continuation completion) {
      switch (this.kind) {
         case 0:
            return new AuthNetworkTask(completion, 0);
         default:
            return new AuthNetworkTask(completion, 1);
      }
   }

    @Override
    public final Object invokeSuspend(Object result) {
      switch (this.kind) {
         case 0:
            ResultKt.throwOnFailure(result);

            try {
               Request.Builder reqBuilder = new Request.Builder();
               String url = "https://auth.example/api/auth/wechat-login/create-ticket";
               reqBuilder.url(url);
               RequestBody requestBody = RequestBody.create("{}", MediaType.get("application/json; charset=utf-8"));
               reqBuilder.method("POST", requestBody);
               Request request = reqBuilder.build();
               HttpClientProvider client = HttpClientProvider.INSTANCE;
               Call call = client.newCall(request);
               // execute() blocks the calling thread until the response headers arrive; network
               // failures throw IOException, which the outer catch turns into null.
               Response response = call.execute();
               Throwable failure = null;

               Pair<String, String> ticket;
               try {
                  ResponseBody body = response.body();
                  // A missing body becomes an empty string, which JSONObject rejects with a
                  // JSONException, so the method ends in the outer catch and returns null.
                  String bodyStr = body != null ? body.string() : "";
                  JSONObject json = new JSONObject(bodyStr);
                  // optBoolean gives false for an absent key and optString gives an empty string,
                  // so a reply of {"success":true} yields a pair of two empty strings.
                  if (json.optBoolean("success")) {
                     ticket = new Pair<>(json.optString("ticket"), json.optString("scan_url"));
                  } else {
                     ticket = null;
                  }
               } catch (Throwable t) {
                  failure = t;
                  throw t;
               } finally {
                  CloseableKt.closeFinally(response, failure);
               }

               return ticket;
            } catch (Exception e) {
               Log.e("AuthManager", "createWechatQrTicket error", e);
               return null;
            }
         default:
            ResultKt.throwOnFailure(result);

            try {
               Request.Builder reqBuilder = new Request.Builder();
               String url = "https://time.example/timestamp";
               reqBuilder.url(url);
               Request request = reqBuilder.build();
               HttpClientProvider client = HttpClientProvider.INSTANCE;
               Call call = client.newCall(request);
               Response response = call.execute();
               Throwable failure = null;

               long timestamp;
               try {
                  // A status outside 200 to 299 returns 0L from inside the try, so the finally
                  // block still closes the response.
                  if (!response.isSuccessful()) {
                     return 0L;
                  }

                  ResponseBody body = response.body();
                  // parseLong needs the whole body to be a decimal long; any extra text or
                  // whitespace throws NumberFormatException, which is logged below and mapped to
                  // 0L.
                  timestamp = body != null ? Long.parseLong(body.string()) : 0L;
               } catch (Throwable t) {
                  failure = t;
                  throw t;
               } finally {
                  CloseableKt.closeFinally(response, failure);
               }

               return timestamp;
            } catch (Exception e) {
               Log.e("Utils", "getTimestampFromServer", e);
               return 0L;
            }
      }
   }
}
