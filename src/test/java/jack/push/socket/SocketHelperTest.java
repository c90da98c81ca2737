/*
 * Drives SocketHelper against a Loopback server. connect must send the token as a header, and the
 * client id too when one is given. Each socket must report its own events to the listener passed
 * with its token. closeSocket must do nothing before a connection and close the newest socket
 * after one.
 */
package jack.push.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import push.client.Loopback;

@RunWith(RobolectricTestRunner.class)
public class SocketHelperTest {
    private final Loopback loopback = new Loopback();
    private final SocketHelper helper = new SocketHelper(true);

    /** Records the events that reach it. */
    static final class Recorder implements SocketHelper.SocketListener {
        /**
         * A thread-safe list, because socket events are added off the test thread while the test
         * reads the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onOpen(final WebSocket webSocket, final Response response) { events.add("open"); }
        public void onMessage(final WebSocket webSocket, final String text) { events.add(text); }
        /**
         * okio prints the bytes 1 2 3 as [hex=010203].
         */
        public void onMessageBytes(final WebSocket webSocket, final ByteString bytes) { events.add(bytes.toString()); }
        public void onClosing(final WebSocket webSocket, final int code, final String reason) { events.add("closing"); }
        public void onClosed(final WebSocket webSocket, final int code, final String reason) { events.add("closed " + code); }
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) { events.add("failure"); }
    }

    @After
    public void tearDown() throws Exception {
        loopback.server.shutdown();
    }

    @Test
    public void connectSendsHeadersAndDispatchesEachSocketsEventsToItsTokensListener() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Responses are used in enqueue order, so the first socket gets "to a" and the second gets
        // "to b".
        loopback.upgrade("to a").upgrade("to b");
        helper.connect(loopback.url("/"), "a", null, first);
        RecordedRequest request = loopback.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("a", request.getHeader("token"));
        // A null client id sends no extra_info header at all.
        assertNull(request.getHeader("extra_info"));
        helper.connect(loopback.url("/"), "b", "client", second);
        request = loopback.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("b", request.getHeader("token"));
        assertEquals("client", request.getHeader("extra_info"));

        // Each listener sees open, then the text, then the bytes; both sockets stay live, so the
        // second connect does not take the first socket's events.
        Loopback.await(() -> first.events.size() == 3 && second.events.size() == 3);
        assertEquals(List.of("open", "to a", "[hex=010203]"), first.events);
        assertEquals(List.of("open", "to b", "[hex=010203]"), second.events);
    }

    @Test
    public void closeSocketDoesNothingBeforeOpenAndClosesTheLatestSocketAfter() throws Exception {
        // Before any connect this must neither throw nor reach the server; the final poll confirms
        // that no close beyond "bye" ever arrives.
        helper.closeSocket(1000, "early");
        Recorder recorder = new Recorder();
        loopback.upgrade("hi");
        helper.connect(loopback.url("/"), "a", null, recorder);
        Loopback.await(() -> recorder.events.contains("open"));
        helper.closeSocket(1000, "bye");
        assertEquals("1000 bye", loopback.closes.poll(5, TimeUnit.SECONDS));
        // The server echoes the close, so the helper's listener ends with closed 1000.
        Loopback.await(() -> recorder.events.contains("closed 1000"));
        assertNull(loopback.closes.poll());
    }
}
