package jack.push.socket;

import android.util.Log;

import com.blankj.utilcode.util.x;

import java.util.concurrent.ConcurrentHashMap;

import m.b0;
import m.d0;
import m.h0;
import m.i0;
import m.z;

/**
 * websocket长连接管理
 */
public final class SocketHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    private final z httpClient =
        new z.a()
            .a();

    /**
     * Both maps are keyed by token, so a second connect with the same token replaces the earlier
     * socket and listener.
     */
    private final ConcurrentHashMap<String, h0> webSockets = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, SocketListener> listeners = new ConcurrentHashMap<>();

    /**
     * Holds only the most recent connection, whatever its token; closeSocket acts on this one
     * alone.
     */
    public SocketWrapper socketWrapper;

    public final SocketWrapper getSocketWrapper() {
        return this.socketWrapper;
    }

    /**
     * Does nothing until an open callback has set connected; the close and failure callbacks also
     * clear it.
     */
    public final void closeSocket(final int code, final String reason) {
        if (connected) {
            getSocketWrapper().close(code, reason);
            connected = false;
        }
    }

    private volatile boolean connected;

    public final void setSocketWrapper(final SocketWrapper wrapper) {
        this.socketWrapper = wrapper;
    }

    private boolean mainThread;

    /**
     * When mainThread is true, every listener callback is routed through x.a rather than run
     * directly.
     */
    public SocketHelper(final boolean mainThread) {
        this.mainThread = mainThread;
    }

    public final void runOnMainThread(
        final Runnable runnable) {
        // Without the flag the runnable runs inline, on whichever thread delivered the callback.
        if (!mainThread) {
            runnable.run();
            return;
        }
        x.a(() -> runRunnable(runnable));
    }

    public final void connect(
        final String wsUrl,
        final String token,
        final String extraInfo,
        final SocketListener listener) {
        Log.i("SocketHelper", "SocketHelper---> connect: " + wsUrl);
        // Stored before the socket is created, so every callback for this token can find its
        // listener.
        listeners.put(token, listener);
        final b0.a builder = new b0.a();
        builder.b(wsUrl);
        builder.a("token", token);
        // The extra_info pair is added only when extraInfo is non-null; the token pair is always
        // added.
        if (extraInfo != null) {
            builder.a("extra_info", extraInfo);
        }
        final b0 request = builder.a();
        final h0 webSocket = httpClient.a(request, new SocketWebSocketListener(token));
        webSockets.put(token, webSocket);
        // Replaces any earlier wrapper, even one belonging to a different token.
        setSocketWrapper(new SocketWrapper(token, webSocket));
    }

    public final void setConnected(final boolean connected) {
        this.connected = connected;
    }

    public final ConcurrentHashMap<String, SocketListener> getListeners() {
        return listeners;
    }

    public interface SocketListener {
        void onOpen(final h0 webSocket, final d0 response);

        void onMessage(final h0 webSocket, final String text);

        void onMessageBytes(final h0 webSocket, final n.h_2 bytes);

        void onClosing(final h0 webSocket, final int code, final String reason);

        void onClosed(final h0 webSocket, final int code, final String reason);

        void onFailure(final h0 webSocket, final Throwable t, final d0 response);
    }

    /**
     * Bound to one token; the listener is looked up by that token only at dispatch, so a listener
     * that replaced it receives later events and a removed one gets none.
     */
    public final class SocketWebSocketListener extends i0 {
        private final String pushToken;

        public SocketWebSocketListener(final String pushToken) {
            this.pushToken = pushToken;
        }

        public final String getPushToken() {
            return pushToken;
        }

        // 连接已关闭
        @Override
        public void a(final h0 webSocket, final int code, final String reason) {
            // Cleared before dispatch, so a listener calling closeSocket finds nothing left to
            // close.
            setConnected(false);
            Log.i("SocketHelper", "SocketHelper---> onClosed: " + code + " " + reason);
            runOnMainThread(() -> dispatchClosed(webSocket, code, reason));
        }

        // 收到文本消息
        @Override
        public void a(final h0 webSocket, final String text) {
            Log.i("SocketHelper", "SocketHelper---> onMessageString: " + text);
            runOnMainThread(() -> dispatchMessage(webSocket, text));
        }

        // 连接失败
        @Override
        public void a(final h0 webSocket, final Throwable t, final d0 response) {
            super.a(webSocket, t, response);
            Log.i("SocketHelper", "SocketHelper---> onFailure: ");
            setConnected(false);
            runOnMainThread(() -> dispatchFailure(webSocket, t, response));
        }

        // 连接已打开
        @Override
        public void a(final h0 webSocket, final d0 response) {
            // Set before dispatch, so closeSocket already works from inside the listener's onOpen.
            setConnected(true);
            Log.i("SocketHelper", "SocketHelper---> onOpen:--->" + this.pushToken);
            runOnMainThread(() -> dispatchOpen(webSocket, response));
        }

        // 收到二进制消息
        @Override
        public void a(final h0 webSocket, final n.h_2 bytes) {
            Log.i("SocketHelper", "SocketHelper---> onMessageByteString: " + bytes);
            runOnMainThread(() -> dispatchBytes(webSocket, bytes));
        }

        // 连接正在关闭
        @Override
        public void b(h0 webSocket, int code, String reason) {
            // Unlike closed and failure, closing leaves the connected flag as it was.
            Log.i("SocketHelper", "SocketHelper---> onClosing: " + code + " " + reason);
            runOnMainThread(() -> dispatchClosing(webSocket, code, reason));
        }

        /**
         * Every dispatch drops the event silently when no listener is stored for the token.
         */
        private void dispatchBytes(
            final h0 webSocket,
            final n.h_2 bytes) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onMessageBytes(webSocket, bytes);
            }
        }

        private void dispatchClosing(final h0 webSocket, final int code, final String reason) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onClosing(webSocket, code, reason);
            }
        }

        private void dispatchClosed(final h0 webSocket, final int code, final String reason) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onClosed(webSocket, code, reason);
            }
        }

        private void dispatchFailure(final h0 webSocket, final Throwable t, final d0 response) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onFailure(webSocket, t, response);
            }
        }

        private void dispatchMessage(final h0 webSocket, final String text) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onMessage(webSocket, text);
            }
        }

        private void dispatchOpen(final h0 webSocket, final d0 response) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onOpen(webSocket, response);
            }
        }
    }

    private static void runRunnable(final Runnable runnable) {
        runnable.run();
    }
}
