/*
 * Stand-in for OkHttp's WebSocket under the shrunk name the code uses; hands on to OkHttp.
 */
package m;

import okhttp3.WebSocket;

public final class h0 {

    volatile WebSocket webSocket;

    h0() {
    }

    /** Starts a graceful close with the code and reason. */
    public boolean a(final int code, final String reason) {
        return webSocket.close(code, reason);
    }
}
