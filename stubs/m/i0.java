/*
 * Stand-in for OkHttp's WebSocketListener under the shrunk name the code uses; m.z hands each
 * OkHttp callback on to the matching method here, all empty until overridden.
 */
package m;

public abstract class i0 {

    /** Opened. */
    public void a(final h0 webSocket, final d0 response) {
    }

    /** A text message. */
    public void a(final h0 webSocket, final String text) {
    }

    /** A binary message. */
    public void a(final h0 webSocket, final n.h_2 bytes) {
    }

    /** The peer is closing. */
    public void b(final h0 webSocket, final int code, final String reason) {
    }

    /** Closed. */
    public void a(final h0 webSocket, final int code, final String reason) {
    }

    /** Failed. */
    public void a(final h0 webSocket, final Throwable t, final d0 response) {
    }
}
