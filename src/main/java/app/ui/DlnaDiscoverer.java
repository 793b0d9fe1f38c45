/*
 * Runs one SSDP search for AVTransport renderers as a coroutine body: sends a single M-SEARCH
 * datagram, then passes each reply text to CastManager.onSsdpResponse until replies stop, time
 * runs out or the scope is cancelled. The socket is blocking and is closed in the finally block
 * once it was opened.
 */
package app.ui;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/* DLNA 发现：发送 SSDP M-SEARCH，在时限内接收响应并交给 CastManager 处理，接收超时或出错即结束 */
public final class DlnaDiscoverer extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;

    public DlnaDiscoverer(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DlnaDiscoverer) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        DlnaDiscoverer task = new DlnaDiscoverer(completion);
        // The scope passed to invoke is stored so invokeSuspend can poll it for cancellation.
        task.scope = value;
        return task;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Each receive waits at most 4 s; a timeout throws and ends the loop below.
            socket.setSoTimeout(4000);
            String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: urn:schemas-upnp-org:service:AVTransport:1\r\n\r\n";
            Charset charset = Charsets.UTF_8;
            byte[] data = msg.getBytes(charset);

            InetAddress address = InetAddress.getByName("239.255.255.250");
            // 128 is the exact byte length of the all-ASCII message (21 + 28 + 22 + 7 + 48 + 2),
            // so the whole request is sent.
            DatagramPacket packet = new DatagramPacket(data, 128, address, 1900);
            // The setting mytv.ssdp ("host:port") sends the search elsewhere instead, e.g. to a
            // renderer on this machine.
            String target = System.getProperty("mytv.ssdp");
            if (target != null) {
                int colon = target.lastIndexOf(':');
                packet.setSocketAddress(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))));
            }
            socket.send(packet);

            byte[] buffer = new byte[4096];
            long deadline = 6000;
            long start = System.currentTimeMillis();
            // The 6 s deadline and cancellation are checked only between datagrams, so a receive
            // started near the deadline can block up to 4 s more, about 10 s in total.
            while (CoroutineScopeKt.isActive(scope) && System.currentTimeMillis() - start < deadline) {
                try {
                    final DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    // The shared buffer is decoded into a new String before the next receive
                    // overwrites it.
                    String response = new String(reply.getData(), 0, reply.getLength(), charset);
                    CastManager.onSsdpResponse(response);
                } catch (Exception ignored) {
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Exception e) {
            // Setup or send failures are logged and the task ends without rethrowing.
            return Log.w("CastManager", "discoverDlnaDevices error: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
