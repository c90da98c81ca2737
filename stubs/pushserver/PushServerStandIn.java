/*
 * Stand-in for the push server, which can't be had here: a websocket server on 127.0.0.1 (port
 * 8438 unless the first argument gives another). It prints each connection's token and
 * extra_info headers and each close, and sends each line typed on standard input to every open
 * connection; the end of input stops it, closing every connection.
 */
package pushserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class PushServerStandIn extends WebSocketServer {

    public PushServerStandIn(final int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onOpen(final WebSocket conn, final ClientHandshake handshake) {
        System.out.println("open: token=" + handshake.getFieldValue("token")
            + " extra_info=" + handshake.getFieldValue("extra_info"));
    }

    @Override
    public void onClose(final WebSocket conn, final int code, final String reason, final boolean remote) {
        System.out.println("close: " + code + " " + reason);
    }

    @Override
    public void onMessage(final WebSocket conn, final String message) {
        System.out.println("message: " + message);
    }

    @Override
    public void onError(final WebSocket conn, final Exception ex) {
        System.out.println("error: " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("listening on " + getAddress());
    }

    public static void main(final String[] args) throws Exception {
        PushServerStandIn server = new PushServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8438);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.broadcast(line);
        }
        server.stop(1000);
    }
}
