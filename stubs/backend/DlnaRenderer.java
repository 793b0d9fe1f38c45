/*
 * Imitates a DLNA media renderer on loopback: an SSDP reply points at an HTTP device description,
 * and the AVTransport control URL records each accepted action and the URI last set.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of a DLNA TV (a media renderer; a device, not rebuilt). It answers SSDP M-SEARCH on a UDP
 * address of this machine (the app's setting {@code mytv.ssdp} is pointed at {@link #ssdpAddress()}),
 * serves its device description with an AVTransport service, and records the AVTransport actions
 * (SetAVTransportURI, Play) sent to its control URL, with the URI it was told to play.
 * Run by hand: {@code java -cp target/test-classes backend.DlnaRenderer}.
 */
public final class DlnaRenderer implements AutoCloseable {
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final Pattern CURRENT_URI = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>", Pattern.DOTALL);
    public final String name;
    /** The actions received, in order ("SetAVTransportURI", "Play"). */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public volatile String currentUri;
    private final HttpServer http;
    private final DatagramSocket ssdp;

    public DlnaRenderer(String name) throws IOException {
        this.name = name;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/description.xml", exchange -> answer(exchange, 200, description()));
        http.createContext("/AVTransport/control", this::control);
        http.start();
        ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread listener = new Thread(this::listen, "dlna-renderer-ssdp");
        listener.setDaemon(true);
        listener.start();
    }

    /** "host:port" of the SSDP socket: the value for the app's setting {@code mytv.ssdp}. */
    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    private void listen() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (request.startsWith("M-SEARCH")) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + SERVICE
                            + "\r\nUSN: uuid:stand-in-renderer::" + SERVICE + "\r\nLOCATION: " + location() + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                System.err.println("dlna renderer: " + e);
            }
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + name
                + "</friendlyName><serviceList><service><serviceType>" + SERVICE + "</serviceType>"
                + "<controlURL>/AVTransport/control</controlURL></service></serviceList></device></root>";
    }

    private void control(HttpExchange exchange) throws IOException {
        String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (action.equals("SetAVTransportURI")) {
            Matcher m = CURRENT_URI.matcher(body);
            if (!m.find()) {
                answer(exchange, 500, "no CurrentURI");
                return;
            }
            currentUri = unescape(m.group(1));
        } else if (!action.equals("Play")) {
            // An unknown action gets HTTP 401 with plain text, whereas UPnP devices answer control
            // errors with HTTP 500 and a SOAP fault carrying UPnP error code 401.
            answer(exchange, 401, "invalid action");
            return;
        }
        actions.add(action);
        answer(exchange, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:"
                + action + "Response xmlns:u=\"" + SERVICE + "\"/></s:Body></s:Envelope>");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DlnaRenderer renderer = new DlnaRenderer("Stand-in TV");
        System.out.println("DLNA renderer stand-in: set mytv.ssdp to " + renderer.ssdpAddress());
    }
}
