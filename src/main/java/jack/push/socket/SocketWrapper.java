package jack.push.socket;

import m.h0;

public final class SocketWrapper {

    private final h0 webSocket;

    public SocketWrapper(final String token, final h0 webSocket) {
        this.webSocket = webSocket;
    }

    /**
     * Passes code and reason unchanged to the held socket's a method.
     */
    public final void close(final int code, final String reason) {
        webSocket.a(code, reason);
    }
}
