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
 * Sync run started by ClientBrandManager.fetchConfig. It loads the cached brand config once, then
 * fetches the server copy, validates it, saves it and applies it. Any failure is reported, and the
 * cached config stays in use.
 */
public final class ClientConfigSync extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public Object input;
    public final Context $context;

    public ClientConfigSync(Context context, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
    }

    @Override
    public final Object invoke(CoroutineScope x0, Continuation<? super Unit> obj) {
        // Runs the body on a fresh instance from create, so each run keeps its own input.
        CoroutineScope coroutineScope = (CoroutineScope) x0;
        ClientConfigSync clientConfigSync = (ClientConfigSync) create(coroutineScope, (Continuation) obj);
        Unit unit = Unit.INSTANCE;
        clientConfigSync.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call makes a new instance holding obj as input, so separate runs never share it.
        ClientConfigSync clientConfigSync = new ClientConfigSync(this.$context, continuation);
        clientConfigSync.input = obj;
        return clientConfigSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object configData;
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.input;
        AtomicFile atomicFile = new AtomicFile(new File(this.$context.getFilesDir(), "client-brand.json"));
        // Load the cached configuration from disk while nothing is loaded yet
        if (ClientBrandManager.config.length() == 0) {
            // A missing, oversized or unparsable cache file is caught here, so the network sync
            // below still runs.
            try {
                byte[] bytesReadLimited;
                try (FileInputStream inputOpenRead = atomicFile.openRead()) {
                    Intrinsics.checkNotNull(inputOpenRead);
                    bytesReadLimited = ClientBrandManager.readLimited(inputOpenRead, 1500000);
                }
                if (bytesReadLimited.length <= 1500000) {
                    ClientBrandManager.applyConfig(new JSONObject(new String(bytesReadLimited, Charsets.UTF_8)));
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        try {
            OkHttpClient.Builder clientBuilder = HttpClientProvider.INSTANCE.getClient("https://config.example").newBuilder();
            TimeUnit unit2 = TimeUnit.SECONDS;
            Intrinsics.checkNotNullParameter(unit2, "unit");
            clientBuilder.callTimeout(15L, unit2);
            OkHttpClient httpClient = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://config.example".concat("/api/client/config"));
            requestBuilder.header("X-Client-Device", DeviceUtils.getDeviceId(this.$context));
            requestBuilder.header("X-Client-Ad-Renderer", "surface-v1");
            // The ETag saved with the last applied config is sent back so the server can answer
            // 304. An empty value sends no If-None-Match header.
            String string = ClientBrandManager.config.optString("cached_etag");
            Intrinsics.checkNotNullExpressionValue(string, "optString(...)");
            if (string.length() > 0) {
                String string2 = ClientBrandManager.config.getString("cached_etag");
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                requestBuilder.header("If-None-Match", string2);
            }
            Request request = requestBuilder.build();
            JSONObject configData2;
            try (Response httpResponseExecute = httpClient.newCall(request).execute()) {
                // 304 leaves configData2 null, so nothing is saved or applied.
                if (httpResponseExecute.code() == 304) {
                    EventReporter.report(this.$context, "client_config_unchanged", 0L, ClientBrandManager.config.optLong("version"), "配置无需更新");
                    configData2 = null;
                } else {
                    // Any other non-success status throws and ends in the failure report below.
                    if (!httpResponseExecute.isSuccessful()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ResponseBody responseBody = httpResponseExecute.body();
                    if (responseBody == null) {
                        throw new IllegalStateException("empty config");
                    }
                    byte[] bytesReadLimited;
                    try (InputStream inputStream = responseBody.byteStream()) {
                        // The config body may be at most 32768 bytes. readLimited throws on
                        // anything larger.
                        bytesReadLimited = ClientBrandManager.readLimited(inputStream, 32768);
                    }
                    configData2 = new JSONObject(new String(bytesReadLimited, Charsets.UTF_8));
                    // A missing ETag is stored as "", so the next sync sends no If-None-Match
                    // header.
                    String etag = httpResponseExecute.header("ETag");
                    configData2.put("cached_etag", etag == null ? "" : etag);
                }
            }
            // Not modified: the cached configuration stays in use
            if (configData2 == null) {
                return unit;
            }
            // A config is accepted only with a version key and a name of 1 to 48 characters. For
            // example, a 49-character name is rejected.
            if (!configData2.has("version")) {
                throw new IllegalStateException("Check failed.");
            }
            int iLength = configData2.optString("name").length();
            if (1 > iLength || iLength >= 49) {
                throw new IllegalStateException("Check failed.");
            }
            String url = configData2.optString("logo_url");
            Intrinsics.checkNotNull(url);
            // An empty logo_url saves the config without cached_logo, and applyConfig then clears
            // the logo.
            if (url.length() > 0) {
                // Only plain paths below /static/ are fetched
                if (!StringsKt.startsWith(url, "/static/", false) || StringsKt.contains(url, "..", false) || StringsKt.contains(url, '\\', false)) {
                    throw new IllegalStateException("Check failed.");
                }
                Request.Builder logoRequestBuilder = new Request.Builder();
                logoRequestBuilder.url("https://config.example".concat(url));
                Request logoRequest = logoRequestBuilder.build();
                byte[] bytesReadLimited2;
                try (Response responseExecute = httpClient.newCall(logoRequest).execute()) {
                    if (!responseExecute.isSuccessful()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ResponseBody responseBody2 = responseExecute.body();
                    if (responseBody2 == null) {
                        throw new IllegalStateException("empty image");
                    }
                    try (InputStream inputStream2 = responseBody2.byteStream()) {
                        // The logo may be at most 1048576 bytes.
                        bytesReadLimited2 = ClientBrandManager.readLimited(inputStream2, 1048576);
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only decode reads the size without allocating pixels. Undecodable
                // data leaves outWidth at -1, which the range check rejects. Each side must be 1
                // to 1024.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytesReadLimited2, 0, bytesReadLimited2.length, options);
                int i = options.outWidth;
                if (1 > i || i >= 1025) {
                    throw new IllegalStateException("Check failed.");
                }
                int i2 = options.outHeight;
                if (1 > i2 || i2 >= 1025) {
                    throw new IllegalStateException("Check failed.");
                }
                // The full decode must also succeed, so only an image that applyConfig can decode
                // gets cached.
                if (BitmapFactory.decodeByteArray(bytesReadLimited2, 0, bytesReadLimited2.length) == null) {
                    throw new IllegalStateException("Check failed.");
                }
                // Flag 2 is Base64.NO_WRAP, the same flag applyConfig decodes with.
                configData2.put("cached_logo", Base64.encodeToString(bytesReadLimited2, 2));
            }
            // AtomicFile replaces client-brand.json only in finishWrite. failWrite drops the
            // partial file, so the previous cache survives a failed write. The config is saved
            // before it is applied.
            FileOutputStream fileOutputStreamStartWrite = atomicFile.startWrite();
            try {
                String storedString = configData2.toString();
                Intrinsics.checkNotNullExpressionValue(storedString, "toString(...)");
                byte[] bytes = storedString.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                fileOutputStreamStartWrite.write(bytes);
                atomicFile.finishWrite(fileOutputStreamStartWrite);
            } catch (Exception e) {
                atomicFile.failWrite(fileOutputStreamStartWrite);
                // The error is rethrown so it reaches the outer catch and gets reported.
                throw e;
            }
            ClientBrandManager.applyConfig(configData2);
            EventReporter.report(this.$context, "client_config_applied", 0L, configData2.optLong("version"), "客户端配置同步完成");
            configData = unit;
        } catch (Throwable th7) {
            configData = th7;
        }
        // Only the exception class name is logged and reported, together with the version still in
        // use.
        Throwable thA = configData instanceof Throwable ? (Throwable) configData : null;
        if (thA != null) {
            Log.w("ClientConfiguration", "配置同步失败，继续使用缓存: ".concat(thA.getClass().getSimpleName()));
            EventReporter.report(this.$context, "client_config_failed", 0L, ClientBrandManager.config.optLong("version"), thA.getClass().getSimpleName());
        }
        return unit;
    }
}
