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

/**
 * Sync run started by ClientBrandManager.fetchConfig. It loads the cached brand config once, then
 * fetches the server copy, validates it, saves it and applies it. Any failure is reported, and the
 * cached config stays in use.
 */
public final class ClientConfigSync extends F2.i implements L2.p_2 {
    public Object input;
    public final Context $context;

    public ClientConfigSync(Context context, D2.d_2 continuation) {
        super(continuation);
        this.$context = context;
    }

    @Override
    public final Object h(Object x0, Object obj) {
        // Runs the body on a fresh instance from i, so each run keeps its own input.
        R2.s_2 coroutineScope = (R2.s_2) x0;
        ClientConfigSync clientConfigSync = (ClientConfigSync) i((D2.d_2) obj, coroutineScope);
        A2.i unit = A2.i.a;
        clientConfigSync.j(unit);
        return unit;
    }

    @Override
    public final D2.d_2 i(D2.d_2 continuation, Object obj) {
        // Each call makes a new instance holding obj as input, so separate runs never share it.
        ClientConfigSync clientConfigSync = new ClientConfigSync(this.$context, continuation);
        clientConfigSync.input = obj;
        return clientConfigSync;
    }

    @Override
    public final Object j(Object obj) {
        Object configData;
        A2.i unit = A2.i.a;
        h3.d_2.Y(obj);
        R2.s_2 coroutineScope = (R2.s_2) this.input;
        AtomicFile atomicFile = new AtomicFile(new File(this.$context.getFilesDir(), "client-brand.json"));
        // Load the cached configuration from disk while nothing is loaded yet
        if (ClientBrandManager.config.length() == 0) {
            // A missing, oversized or unparsable cache file is caught here, so the network sync
            // below still runs.
            try {
                byte[] bytesReadLimited;
                try (FileInputStream inputOpenRead = atomicFile.openRead()) {
                    M2.g_2.b(inputOpenRead);
                    bytesReadLimited = ClientBrandManager.readLimited(inputOpenRead, 1500000);
                }
                if (bytesReadLimited.length <= 1500000) {
                    ClientBrandManager.applyConfig(new JSONObject(new String(bytesReadLimited, Q2.a_2.a)));
                }
            } catch (Throwable th) {
                h3.d_2.p(th);
            }
        }
        try {
            Z2.s_2 clientBuilder = x2.c_2.a.a("https://config.example").a();
            TimeUnit unit2 = TimeUnit.SECONDS;
            M2.g_2.e(unit2, "unit");
            clientBuilder.w = a3.b_2.b(15L, unit2);
            Z2.t_2 httpClient = new Z2.t_2(clientBuilder);
            Z2.v_2 requestBuilder = new Z2.v_2();
            requestBuilder.g("https://config.example".concat("/api/client/config"));
            requestBuilder.d("X-Client-Device", DeviceUtils.INSTANCE.getDeviceId(this.$context));
            requestBuilder.d("X-Client-Ad-Renderer", "surface-v1");
            // The ETag saved with the last applied config is sent back so the server can answer
            // 304. An empty value sends no If-None-Match header.
            String string = ClientBrandManager.config.optString("cached_etag");
            M2.g_2.d(string, "optString(...)");
            if (string.length() > 0) {
                String string2 = ClientBrandManager.config.getString("cached_etag");
                M2.g_2.d(string2, "getString(...)");
                requestBuilder.d("If-None-Match", string2);
            }
            Z2.w_2 request = requestBuilder.c();
            JSONObject configData2;
            try (Z2.A_2 httpResponseExecute = new d3.j_2(httpClient, request).e()) {
                // 304 leaves configData2 null, so nothing is saved or applied.
                if (httpResponseExecute.l == 304) {
                    EventReporter.report(this.$context, "client_config_unchanged", 0L, ClientBrandManager.config.optLong("version"), "配置无需更新");
                    configData2 = null;
                } else {
                    // Any other non-success status throws and ends in the failure report below.
                    if (!httpResponseExecute.d()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Z2.B_2 responseBody = httpResponseExecute.o;
                    if (responseBody == null) {
                        throw new IllegalStateException("empty config");
                    }
                    byte[] bytesReadLimited;
                    try (InputStream inputStream = responseBody.f().r()) {
                        // The config body may be at most 32768 bytes. readLimited throws on
                        // anything larger.
                        bytesReadLimited = ClientBrandManager.readLimited(inputStream, 32768);
                    }
                    configData2 = new JSONObject(new String(bytesReadLimited, Q2.a_2.a));
                    // A missing ETag is stored as "", so the next sync sends no If-None-Match
                    // header.
                    String etag = Z2.A_2.a(httpResponseExecute, "ETag");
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
            M2.g_2.b(url);
            // An empty logo_url saves the config without cached_logo, and applyConfig then clears
            // the logo.
            if (url.length() > 0) {
                // Only plain paths below /static/ are fetched
                if (!Q2.m_2.l0(url, "/static/", false) || Q2.e.n0(url, "..", false) || Q2.e.o0(url, '\\')) {
                    throw new IllegalStateException("Check failed.");
                }
                Z2.v_2 logoRequestBuilder = new Z2.v_2();
                logoRequestBuilder.g("https://config.example".concat(url));
                Z2.w_2 logoRequest = logoRequestBuilder.c();
                byte[] bytesReadLimited2;
                try (Z2.A_2 responseExecute = new d3.j_2(httpClient, logoRequest).e()) {
                    if (!responseExecute.d()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Z2.B_2 responseBody2 = responseExecute.o;
                    if (responseBody2 == null) {
                        throw new IllegalStateException("empty image");
                    }
                    try (InputStream inputStream2 = responseBody2.f().r()) {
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
                M2.g_2.d(storedString, "toString(...)");
                byte[] bytes = storedString.getBytes(Q2.a_2.a);
                M2.g_2.d(bytes, "getBytes(...)");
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
            configData = h3.d_2.p(th7);
        }
        // Only the exception class name is logged and reported, together with the version still in
        // use.
        Throwable thA = A2.e.a(configData);
        if (thA != null) {
            Log.w("ClientConfiguration", "配置同步失败，继续使用缓存: ".concat(thA.getClass().getSimpleName()));
            EventReporter.report(this.$context, "client_config_failed", 0L, ClientBrandManager.config.optLong("version"), thA.getClass().getSimpleName());
        }
        return unit;
    }
}
