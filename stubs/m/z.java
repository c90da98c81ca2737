/*
 * Stand-in for OkHttp's OkHttpClient under the shrunk name the code uses; hands on to OkHttp.
 */
package m;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class z {

    private final OkHttpClient client;

    z(final OkHttpClient client) {
        this.client = client;
    }

    public static final class a {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public z a() {
            return new z(builder.build());
        }
    }

    /**
     * Opens a websocket for the request; every OkHttp callback reaches the listener's matching
     * method with the socket this returns.
     */
    public h0 a(final b0 request, final i0 listener) {
        final h0 socket = new h0();
        socket.webSocket = client.newWebSocket(request.request, new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, final Response response) {
                listener.a(socket, new d0(response));
            }

            @Override
            public void onMessage(final WebSocket webSocket, final String text) {
                listener.a(socket, text);
            }

            @Override
            public void onMessage(final WebSocket webSocket, final ByteString bytes) {
                listener.a(socket, new n.h_2(bytes));
            }

            @Override
            public void onClosing(final WebSocket webSocket, final int code, final String reason) {
                listener.b(socket, code, reason);
            }

            @Override
            public void onClosed(final WebSocket webSocket, final int code, final String reason) {
                listener.a(socket, code, reason);
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
                listener.a(socket, t, response == null ? null : new d0(response));
            }
        });
        return socket;
    }
}
