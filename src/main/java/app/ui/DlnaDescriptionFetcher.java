package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.net.HttpClientProvider;

import java.net.URL;

/* 读取 DLNA 设备描述，解析设备名称与 AVTransport 控制地址后登记设备 */
public final class DlnaDescriptionFetcher extends F2.i implements L2.p_2 {

    public final String url;

    public DlnaDescriptionFetcher(String str, D2.d_2 continuation) {
        super(continuation);
        this.url = str;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        return ((DlnaDescriptionFetcher) i((D2.d_2) obj2, (R2.s_2) obj)).j(A2.i.a);
    }

    @Override
    public final D2.d_2 i(D2.d_2 continuation, Object obj) {
        return new DlnaDescriptionFetcher(this.url, continuation);
    }

    @Override
    public final Object j(Object obj) {
        A2.i unit = A2.i.a;
        h3.d_2.Y(obj);
        try {
            Z2.v_2 builder = new Z2.v_2();
            builder.g(this.url);
            Z2.A_2 response = HttpClientProvider.INSTANCE.c(builder.c()).e();
            // The description URL is both the device key and its location, so a later fetch of the
            // same URL replaces the earlier entry.
            String location = this.url;
            Throwable failure = null;
            try {
                boolean successful = response.d();
                if (successful) {
                    Z2.B_2 body = response.o;
                    if (body != null) {
                        String xml = body.h();
                        String extractTag = CastManager.extractTag(xml, "friendlyName");
                        if (extractTag.length() == 0) {
                            extractTag = new URL(location).getHost();
                        }
                        // controlURL is searched only after the AVTransport service type. That way
                        // the first controlURL after that service is taken, not the first one in
                        // the document.
                        int subIndex = Q2.e.t0(xml, "urn:schemas-upnp-org:service:AVTransport:1", 0, false, 6);
                        String controlUrl = "";
                        if (subIndex >= 0) {
                            String substring = xml.substring(subIndex);
                            controlUrl = CastManager.extractTag(substring, "controlURL");
                        }
                        // An empty control URL is left empty, and the device is still registered
                        // with "".
                        if (controlUrl.length() > 0 && !Q2.m_2.l0(controlUrl, "http", false)) {
                            URL url = new URL(location);
                            // 地址未写端口时省略端口部分
                            String authority = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
                            if (Q2.m_2.l0(controlUrl, "/", false)) {
                                // Resolved against the host root, not the description's directory.
                                controlUrl = url.getProtocol() + "://" + authority + controlUrl;
                            } else {
                                controlUrl = url.getProtocol() + "://" + authority + "/" + controlUrl;
                            }
                        }
                        CastDevice newDevice = new CastDevice(location, extractTag, DeviceType.DLNA, location, controlUrl);
                        CastManager.devices.put(location, newDevice);
                        Looper mainLooper = Looper.getMainLooper();
                        Handler handler = new Handler(mainLooper);
                        // Posted to the main looper so the follow-up runs on the UI thread.
                        handler.post(new o1.E_2(1));
                    }
                }
            } catch (Throwable e) {
                // The failure is recorded before it is rethrown, so the finally call receives it.
                // The response is released on both paths.
                failure = e;
                throw e;
            } finally {
                // An unsuccessful response or a missing body registers nothing and logs nothing.
                com.bumptech.glide.c_2.d(response, failure);
            }
            return unit;
        } catch (Exception e) {
            // Only Exceptions are logged here. A rethrown Error escapes this catch.
            Log.w("CastManager", "fetchDeviceDescription error: " + e.getMessage());
            return unit;
        }
    }
}
