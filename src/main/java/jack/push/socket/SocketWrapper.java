package jack.push.socket;

import okhttp3.WebSocket;

public final class SocketWrapper {

    private final WebSocket webSocket;

    public SocketWrapper(final String token, final WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    /**
     * Passes code and reason unchanged to the held socket's close method.
     */
    public final void close(final int code, final String reason) {
        webSocket.close(code, reason);
    }
}
