/*
 * Test helper around MockWebServer. Each upgrade call enqueues one websocket answer, and
 * connections use these answers in call order. The closes queue collects the closes the server
 * saw. await pumps the Robolectric main looper so that events posted there run while the test
 * waits.
 */
package push.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

/**
 * A websocket server on 127.0.0.1 for the tests: each upgrade sends a text and bytes on open and
 * records the closes it sees.
 */
public final class Loopback {
    public final MockWebServer server = new MockWebServer();
    /**
     * Filled from the server's threads as "code reason"; tests poll it with a timeout.
     */
    public final BlockingQueue<String> closes = new LinkedBlockingQueue<>();

    /** Answers the next connection, sending text and then the bytes 1 2 3 once it opens. */
    public Loopback upgrade(final String text) {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, final Response response) {
                webSocket.send(text);
                webSocket.send(ByteString.of((byte) 1, (byte) 2, (byte) 3));
            }

            @Override
            public void onClosing(final WebSocket webSocket, final int code, final String reason) {
                closes.add(code + " " + reason);
                // Echoing the close completes the handshake, so the client gets onClosed.
                webSocket.close(code, reason);
            }
        }));
        return this;
    }

    public String url(final String path) {
        return server.url(path).toString();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(final BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s in all; idling runs the tasks
        // queued on the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
