/*
 * Runs as a Kotlin suspend lambda: invoke builds a fresh copy through create and runs its body,
 * which makes up to two blocking OkHttp calls, so the dispatcher it is launched on must allow
 * network I/O. Play is sent only after SetAVTransportURI succeeds, and any failure or exception
 * becomes a false result for the main-thread toast.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import app.net.HttpClientProvider;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Casts url to a DLNA renderer: AVTransport SetAVTransportURI, then Play, as SOAP requests to the
 * device's control URL. The result toast is posted to the main thread.
 */
public final class DlnaCastTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The same service type names the body's u: namespace and goes into the SOAPACTION header as
     * type#action.
     */
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    public final CastDevice device;
    public final String url;
    public final String title;
    public final Context context;

    public DlnaCastTask(CastDevice device, String url, String title, Context context, Continuation completion) {
        super(2, completion);
        this.device = device;
        this.url = url;
        this.title = title;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DlnaCastTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DlnaCastTask(device, url, title, context, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure handed in on resume; the body has no suspension points, so it runs
        // straight through.
        ResultKt.throwOnFailure(result);
        boolean ok;
        try {
            // Title and url are escaped inside the DIDL-Lite, and the whole document is escaped
            // again when it is nested as text in CurrentURIMetaData.
            String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                    + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>"
                    + TextUtils.htmlEncode(title) + "</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/*:*\">"
                    + TextUtils.htmlEncode(url) + "</res></item></DIDL-Lite>";
            // The && short-circuits: a rejected SetAVTransportURI means Play is never sent and ok
            // is false.
            ok = send("SetAVTransportURI", "<CurrentURI>" + TextUtils.htmlEncode(url) + "</CurrentURI><CurrentURIMetaData>"
                    + TextUtils.htmlEncode(metadata) + "</CurrentURIMetaData>")
                    && send("Play", "<Speed>1</Speed>");
        } catch (Exception e) {
            Log.w("CastManager", "cast to " + device.address + " error: " + e.getMessage());
            ok = false;
        }
        // The result runnable is posted on every path, success or failure.
        new Handler(Looper.getMainLooper()).post(new CastResultToastRunnable(ok, context, device));
        return Unit.INSTANCE;
    }

    /**
     * Puts the arguments after InstanceID 0 and posts them to device.address as the control URL;
     * true means a 2xx status, and an I/O error reaches invokeSuspend's catch.
     */
    private boolean send(String action, String arguments) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + SERVICE
                + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        Request request = new Request.Builder()
                .url(device.address)
                .header("SOAPACTION", "\"" + SERVICE + "#" + action + "\"")
                .post(RequestBody.create(envelope, MediaType.get("text/xml; charset=utf-8")))
                .build();
        // The response is closed here because its body is never read.
        try (Response response = HttpClientProvider.INSTANCE.newCall(request).execute()) {
            return response.isSuccessful();
        }
    }
}
