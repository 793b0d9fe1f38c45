package app.ui;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/* DLNA 发现：发送 SSDP M-SEARCH，在时限内接收响应并交给 CastManager 处理，接收超时或出错即结束 */
public final class DlnaDiscoverer extends F2.i implements L2.p_2 {

    public Object scope;

    public DlnaDiscoverer(D2.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object h(Object p0, Object p1) {
        return ((DlnaDiscoverer) i((D2.d_2) p1, (R2.s_2) p0)).j(A2.i.a);
    }

    @Override
    public final D2.d_2 i(D2.d_2 p0, Object p1) {
        DlnaDiscoverer mainHeavy = new DlnaDiscoverer(p0);
        mainHeavy.scope = p1;
        return mainHeavy;
    }

    @Override
    public final Object j(Object obj) {
        h3.d_2.Y(obj);
        R2.s_2 scope = (R2.s_2) this.scope;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Every receive waits at most 4 s. The first silent 4 s throws, and the loop breaks
            // early.
            socket.setSoTimeout(4000);
            String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: urn:schemas-upnp-org:service:AVTransport:1\r\n\r\n";
            Charset charset = Q2.a_2.a;
            byte[] data = msg.getBytes(charset);

            InetAddress addr = InetAddress.getByName("239.255.255.250");
            // 128 is exactly the request's length. Changing the text needs this number changed
            // too: a larger length throws, a smaller one cuts the request.
            DatagramPacket packet = new DatagramPacket(data, 128, addr, 1900);
            socket.send(packet);

            byte[] buf = new byte[4096];
            // The deadline is checked only between receives. A receive that starts just before 6 s
            // can block 4 s more, about 10 s in total.
            long deadline = 6000;
            long t0 = System.currentTimeMillis();
            while (R2.v_2.j(scope) && System.currentTimeMillis() - t0 < deadline) {
                try {
                    final DatagramPacket rp = new DatagramPacket(buf, buf.length);
                    socket.receive(rp);
                    // Only getLength() bytes are decoded, so leftovers from a longer earlier reply
                    // in the shared buffer are ignored.
                    String response = new String(rp.getData(), 0, rp.getLength(), charset);
                    CastManager.onSsdpResponse(response);
                } catch (Exception ignored) {
                    break;
                }
            }
            return A2.i.a;
        } catch (Exception e) {
            return Log.w("CastManager", "discoverDlnaDevices error: " + e.getMessage());
        } finally {
            // Closed on every path, including errors and the early break.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
