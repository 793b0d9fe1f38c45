/*
 * Fetches one DLNA device description over HTTP, reads the friendly name and the AVTransport
 * control URL from the XML, and stores a CastDevice in CastManager.devices keyed by the
 * description URL. execute() blocks the thread running invokeSuspend. After a device is stored, a
 * MainThreadUpdate(1) is posted to the main looper. A failed status or a missing body stores
 * nothing, and exceptions are logged, not rethrown.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.net.HttpClientProvider;

import java.net.URL;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/* 读取 DLNA 设备描述，解析设备名称与 AVTransport 控制地址后登记设备 */
public final class DlnaDescriptionFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String url;

    public DlnaDescriptionFetcher(String url, Continuation completion) {
        super(2, completion);
        this.url = url;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DlnaDescriptionFetcher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets a fresh instance carrying the same url.
        return new DlnaDescriptionFetcher(this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(this.url);
            Response response = HttpClientProvider.INSTANCE.newCall(builder.build()).execute();
            // The description URL is the device id, the map key and the base for resolving a
            // relative control URL; storing the same URL again replaces the earlier entry.
            String location = this.url;
            Throwable failure = null;
            try {
                boolean successful = response.isSuccessful();
                if (successful) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String xml = body.string();
                        String friendlyName = CastManager.extractTag(xml, "friendlyName");
                        // An empty name falls back to the host of the description URL.
                        if (friendlyName.length() == 0) {
                            friendlyName = new URL(location).getHost();
                        }
                        // The search for controlURL starts at the AVTransport service type,
                        // skipping any controlURL of an earlier service.
                        int serviceIndex = xml.indexOf("urn:schemas-upnp-org:service:AVTransport:1");
                        String controlUrl = "";
                        if (serviceIndex >= 0) {
                            String serviceXml = xml.substring(serviceIndex);
                            controlUrl = CastManager.extractTag(serviceXml, "controlURL");
                        }
                        if (controlUrl.length() > 0 && !StringsKt.startsWith(controlUrl, "http", false)) {
                            URL locationUrl = new URL(location);
                            // 地址未写端口时省略端口部分
                            String authority = locationUrl.getPort() == -1 ? locationUrl.getHost() : locationUrl.getHost() + ":" + locationUrl.getPort();
                            if (StringsKt.startsWith(controlUrl, "/", false)) {
                                controlUrl = locationUrl.getProtocol() + "://" + authority + controlUrl;
                            } else {
                                controlUrl = locationUrl.getProtocol() + "://" + authority + "/" + controlUrl;
                            }
                        }
                        CastDevice newDevice = new CastDevice(location, friendlyName, CastProtocol.DLNA, location, controlUrl);
                        CastManager.devices.put(location, newDevice);
                        Looper mainLooper = Looper.getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        handler.post(new MainThreadUpdate(1));
                    }
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the response on every path, adding any failure as a suppressed exception.
                CloseableKt.closeFinally(response, failure);
            }
            return unit;
        } catch (Exception e) {
            Log.w("CastManager", "fetchDeviceDescription error: " + e.getMessage());
            return unit;
        }
    }
}
