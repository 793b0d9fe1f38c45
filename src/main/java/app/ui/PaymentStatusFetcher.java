package app.ui;

import java.util.Locale;

import app.net.HttpClientProvider;

/**
 * Fetches the payment status of one order and builds a PaymentSnapshot from the JSON reply.
 */
public final class PaymentStatusFetcher extends F2.i implements L2.p_2 {
    public Object scope;
    public final String orderId;

    public PaymentStatusFetcher(String orderId, D2.d_2 continuation) {
        super(continuation);
        this.orderId = orderId;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        // h builds a fresh instance through i and runs j on it at once.
        return ((PaymentStatusFetcher) i((D2.d_2) obj2, obj)).j(A2.i.a);
    }

    @Override
    public final D2.d_2 i(D2.d_2 continuation, Object obj) {
        // Each run gets its own instance, so scope and continuation are never shared between runs.
        PaymentStatusFetcher paymentStatusFetcher = new PaymentStatusFetcher(this.orderId, continuation);
        paymentStatusFetcher.scope = obj;
        return paymentStatusFetcher;
    }

    @Override
    public final Object j(Object obj) {
        h3.d_2.Y(obj);
        String orderId = this.orderId;
        Object result;
        try {
            HttpClientProvider httpClient = HttpClientProvider.INSTANCE;
            Z2.v_2 requestBuilder = new Z2.v_2();
            // The timestamp parameter and the no-cache header make each poll a distinct request,
            // so no cached reply is returned.
            requestBuilder.g("https://api.example/payment/status/" + orderId + "?t=" + System.currentTimeMillis());
            requestBuilder.e("GET", null);
            requestBuilder.d("Accept", "application/json");
            requestBuilder.d("Cache-Control", "no-cache");
            Z2.A_2 response = httpClient.newCall(requestBuilder.c()).e();
            f2.r_2 json;
            try {
                // This exception passes through the inner catch, which closes the response, and
                // then the outer catch.
                if (!response.d()) {
                    throw new IllegalStateException(("订单同步失败（" + response.l + "）").toString());
                }
                Z2.B_2 responseBody = response.o;
                String body = responseBody != null ? responseBody.h() : null;
                // A missing body is parsed as an empty string.
                json = com.bumptech.glide.d_2.K(body == null ? "" : body).d();
            } catch (Throwable th) {
                // Close the response, keeping the original failure
                com.bumptech.glide.c_2.d(response, th);
                throw th;
            }
            // The response is closed on the success path too.
            com.bumptech.glide.c_2.d(response, null);
            f2.o_2 statusElement = json.k("status");
            String status = statusElement != null ? statusElement.f() : null;
            // Missing fields become empty strings, so the snapshot never holds null.
            if (status == null) {
                status = "";
            }
            // Locale.ROOT keeps case mapping independent of the device locale.
            String lowerCase = status.toLowerCase(Locale.ROOT);
            f2.o_2 expiresElement = json.k("expires_at");
            String expiresAt = expiresElement != null ? expiresElement.f() : null;
            if (expiresAt == null) {
                expiresAt = "";
            }
            f2.o_2 packageElement = json.k("package_name");
            String packageName = packageElement != null ? packageElement.f() : null;
            if (packageName == null) {
                packageName = "";
            }
            f2.o_2 playlistElement = json.k("playlist_url");
            String playlistUrl = null;
            if (playlistElement != null) {
                playlistUrl = playlistElement.f();
            }
            if (playlistUrl == null) {
                playlistUrl = "";
            }
            result = new PaymentSnapshot(lowerCase, expiresAt, packageName, playlistUrl);
        } catch (Throwable th) {
            result = h3.d_2.p(th);
        }
        // The result is either the parsed snapshot or a snapshot of four empty strings.
        return A2.e.a(result) != null ? new PaymentSnapshot("", "", "", "") : result;
    }
}
