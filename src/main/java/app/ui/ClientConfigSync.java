/*
 * Coroutine body that syncs the client config. When nothing is loaded yet, it first applies the
 * AtomicFile cache. It then requests the server config with the device id, a renderer header and
 * the cached ETag, checks the result, downloads and checks any logo, saves everything with the
 * logo as Base64 to the cache file, and applies it. A 304 keeps the current config, and any
 * failure is logged and reported while the cached config stays in use.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.net.HttpClientProvider;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * invokeSuspend never suspends: the file and network calls block the IO thread that
 * ClientBrandManager's scope runs it on.
 */
public final class ClientConfigSync extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * The receiver scope, stored by create.
     */
    public Object input;
    public final Context context;

    public ClientConfigSync(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // Runs the body on a fresh instance from create, so each run keeps its own input.
        ClientConfigSync clientConfigSync = (ClientConfigSync) create(scope, completion);
        Unit unit = Unit.INSTANCE;
        clientConfigSync.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each call makes a new instance holding value as input, so separate runs never share it.
        ClientConfigSync clientConfigSync = new ClientConfigSync(this.context, completion);
        clientConfigSync.input = value;
        return clientConfigSync;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.input;
        // The cache lives in the app's files directory; AtomicFile replaces it through a backup,
        // so a crash mid-write leaves the old copy readable.
        AtomicFile atomicFile = new AtomicFile(new File(this.context.getFilesDir(), "client-brand.json"));
        // Load the cached configuration from disk while nothing is loaded yet
        if (ClientBrandManager.config.length() == 0) {
            try {
                byte[] cachedBytes;
                try (FileInputStream cacheInput = atomicFile.openRead()) {
                    Intrinsics.checkNotNull(cacheInput);
                    // The cache is capped at 1,500,000 bytes; a larger file throws and falls into
                    // the catch below.
                    cachedBytes = ClientBrandManager.readLimited(cacheInput, 1500000);
                }
                if (cachedBytes.length <= 1500000) {
                    ClientBrandManager.applyConfig(new JSONObject(new String(cachedBytes, Charsets.UTF_8)));
                }
            } catch (Throwable error) {
                // A missing, oversized or corrupt cache is skipped, and the network fetch still
                // runs.
                ResultKt.createFailure(error);
            }
        }
        try {
            // A copy of the shared client with a 15-second timeout per call, used for both the
            // config request and the logo request.
            OkHttpClient.Builder clientBuilder = HttpClientProvider.INSTANCE.getClient("https://config.example").newBuilder();
            TimeUnit seconds = TimeUnit.SECONDS;
            Intrinsics.checkNotNullParameter(seconds, "unit");
            clientBuilder.callTimeout(15L, seconds);
            OkHttpClient httpClient = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://config.example".concat("/api/client/config"));
            requestBuilder.header("X-Client-Device", DeviceUtils.getDeviceId(this.context));
            requestBuilder.header("X-Client-Ad-Renderer", "surface-v1");
            // The ETag comes from whichever config was applied last, fetched or cached; getString
            // is reached only when the value is non-empty.
            String cachedEtag = ClientBrandManager.config.optString("cached_etag");
            Intrinsics.checkNotNullExpressionValue(cachedEtag, "optString(...)");
            if (cachedEtag.length() > 0) {
                String storedEtag = ClientBrandManager.config.getString("cached_etag");
                Intrinsics.checkNotNullExpressionValue(storedEtag, "getString(...)");
                requestBuilder.header("If-None-Match", storedEtag);
            }
            Request request = requestBuilder.build();
            JSONObject fetchedConfig;
            try (Response response = httpClient.newCall(request).execute()) {
                // 304 leaves fetchedConfig null, so nothing is saved or applied.
                if (response.code() == 304) {
                    EventReporter.report(this.context, "client_config_unchanged", 0L, ClientBrandManager.config.optLong("version"), "配置无需更新");
                    fetchedConfig = null;
                } else {
                    // Any status other than 304 and 2xx fails the sync.
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        throw new IllegalStateException("empty config");
                    }
                    byte[] bodyBytes;
                    try (InputStream inputStream = responseBody.byteStream()) {
                        // The config body is capped at 32 KiB.
                        bodyBytes = ClientBrandManager.readLimited(inputStream, 32768);
                    }
                    fetchedConfig = new JSONObject(new String(bodyBytes, Charsets.UTF_8));
                    String etag = response.header("ETag");
                    // The ETag, or "" when absent, is kept inside the saved config, so the next
                    // run, even after a restart, can send If-None-Match.
                    fetchedConfig.put("cached_etag", etag == null ? "" : etag);
                }
            }
            // Not modified: the cached configuration stays in use
            if (fetchedConfig == null) {
                return unit;
            }
            // Checks: "version" is required and the name must be 1 to 48 characters, so an empty
            // or 49-character name fails.
            if (!fetchedConfig.has("version")) {
                throw new IllegalStateException("Check failed.");
            }
            int nameLength = fetchedConfig.optString("name").length();
            if (1 > nameLength || nameLength >= 49) {
                throw new IllegalStateException("Check failed.");
            }
            // With an empty logo_url, no logo is downloaded and no cached_logo is added here.
            String url = fetchedConfig.optString("logo_url");
            Intrinsics.checkNotNull(url);
            if (url.length() > 0) {
                // Only plain paths below /static/ are fetched
                if (!StringsKt.startsWith(url, "/static/", false) || StringsKt.contains(url, "..", false) || StringsKt.contains(url, '\\', false)) {
                    throw new IllegalStateException("Check failed.");
                }
                Request.Builder logoRequestBuilder = new Request.Builder();
                // The logo is fetched from the same host as the config.
                logoRequestBuilder.url("https://config.example".concat(url));
                Request logoRequest = logoRequestBuilder.build();
                byte[] logoBytes;
                try (Response logoResponse = httpClient.newCall(logoRequest).execute()) {
                    if (!logoResponse.isSuccessful()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ResponseBody logoBody = logoResponse.body();
                    if (logoBody == null) {
                        throw new IllegalStateException("empty image");
                    }
                    try (InputStream logoStream = logoBody.byteStream()) {
                        // The logo is capped at 1 MiB.
                        logoBytes = ClientBrandManager.readLimited(logoStream, 1048576);
                    }
                }
                // These are the same 1 to 1024 bounds that applyConfig enforces, so a saved logo
                // passes there later.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length, options);
                int width = options.outWidth;
                if (1 > width || width >= 1025) {
                    throw new IllegalStateException("Check failed.");
                }
                int height = options.outHeight;
                if (1 > height || height >= 1025) {
                    throw new IllegalStateException("Check failed.");
                }
                if (BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length) == null) {
                    throw new IllegalStateException("Check failed.");
                }
                // NO_WRAP, the same flag applyConfig decodes with.
                fetchedConfig.put("cached_logo", Base64.encodeToString(logoBytes, Base64.NO_WRAP));
            }
            // finishWrite commits the new file, while failWrite discards partial data and keeps
            // the previous cache.
            FileOutputStream output = atomicFile.startWrite();
            try {
                String storedString = fetchedConfig.toString();
                Intrinsics.checkNotNullExpressionValue(storedString, "toString(...)");
                byte[] bytes = storedString.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                output.write(bytes);
                atomicFile.finishWrite(output);
            } catch (Exception e) {
                atomicFile.failWrite(output);
                throw e;
            }
            // Applied only after the save succeeds, so the disk cache and memory hold the same
            // config.
            ClientBrandManager.applyConfig(fetchedConfig);
            EventReporter.report(this.context, "client_config_applied", 0L, fetchedConfig.optLong("version"), "客户端配置同步完成");
            outcome = unit;
        } catch (Throwable error) {
            // Every failure, including failed checks, ends here; nothing is rethrown, so the job
            // always completes normally.
            outcome = error;
        }
        Throwable failure = outcome instanceof Throwable ? (Throwable) outcome : null;
        if (failure != null) {
            Log.w("ClientConfiguration", "配置同步失败，继续使用缓存: ".concat(failure.getClass().getSimpleName()));
            EventReporter.report(this.context, "client_config_failed", 0L, ClientBrandManager.config.optLong("version"), failure.getClass().getSimpleName());
        }
        return unit;
    }
}
