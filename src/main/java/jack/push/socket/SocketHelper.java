/*
 * Opens OkHttp WebSockets identified by a token, which is sent with optional extra info as request
 * headers, and forwards each socket event to the SocketListener stored under that token. Every
 * connection gets its own SocketWebSocketListener. It logs the event, updates the shared connected
 * flag on open, closed and failure, and then dispatches through runOnMainThread. The listener is
 * looked up by token at dispatch time, not captured at connect time. closeSocket acts only on the
 * wrapper from the latest connect, and only after an onOpen has set the flag.
 */
package jack.push.socket;

import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * websocket长连接管理
 */
public final class SocketHelper {

    /**
     * Built with default builder settings and shared by every connect call, so all sockets use one
     * client.
     */
    private final OkHttpClient httpClient =
        new OkHttpClient.Builder()
            .build();

    /**
     * Maps token to socket; a second connect with the same token replaces the entry.
     */
    private final ConcurrentHashMap<String, WebSocket> webSockets = new ConcurrentHashMap<>();

    /**
     * Maps token to listener and is read on every event, so a later connect with the same token
     * also redirects events from the earlier socket, whose callbacks carry that same token.
     */
    private final ConcurrentHashMap<String, SocketListener> listeners = new ConcurrentHashMap<>();

    /**
     * Each connect sets this to its newest socket, whatever that socket's token.
     */
    public SocketWrapper socketWrapper;

    public final SocketWrapper getSocketWrapper() {
        return this.socketWrapper;
    }

    public final void closeSocket(final int code, final String reason) {
        // The flag is cleared at once, so a second call does nothing even before OkHttp reports
        // onClosed.
        if (connected) {
            getSocketWrapper().close(code, reason);
            connected = false;
        }
    }

    /**
     * Written from OkHttp callback threads and read on the caller's thread, hence volatile; all
     * sockets share it, so it reflects whichever socket reported last.
     */
    private volatile boolean connected;

    public final void setSocketWrapper(final SocketWrapper wrapper) {
        this.socketWrapper = wrapper;
    }

    private boolean mainThread;

    /**
     * When mainThread is true, every listener callback is routed through ThreadUtils.runOnUiThread
     * rather than run directly.
     */
    public SocketHelper(final boolean mainThread) {
        this.mainThread = mainThread;
    }

    public final void runOnMainThread(
        final Runnable runnable) {
        // When the flag is off, the runnable runs inline on the thread OkHttp invoked the callback
        // from.
        if (!mainThread) {
            runnable.run();
            return;
        }
        ThreadUtils.runOnUiThread(runnable);
    }

    public final void connect(
        final String wsUrl,
        final String token,
        final String extraInfo,
        final SocketListener listener) {
        Log.i("SocketHelper", "SocketHelper---> connect: " + wsUrl);
        // Stored before the socket is created so the listener is already in the map when the first
        // event arrives.
        listeners.put(token, listener);
        final Request.Builder builder = new Request.Builder();
        builder.url(wsUrl);
        builder.addHeader("token", token);
        // Added only when non-null, since OkHttp rejects a null header value.
        if (extraInfo != null) {
            builder.addHeader("extra_info", extraInfo);
        }
        final Request request = builder.build();
        // Returns at once while the connection proceeds in the background, and its events arrive
        // at a listener bound to this token.
        final WebSocket webSocket = httpClient.newWebSocket(request, new SocketWebSocketListener(token));
        webSockets.put(token, webSocket);
        setSocketWrapper(new SocketWrapper(token, webSocket));
    }

    public final void setConnected(final boolean connected) {
        this.connected = connected;
    }

    public final ConcurrentHashMap<String, SocketListener> getListeners() {
        return listeners;
    }

    public interface SocketListener {
        void onOpen(final WebSocket webSocket, final Response response);

        void onMessage(final WebSocket webSocket, final String text);

        void onMessageBytes(final WebSocket webSocket, final ByteString bytes);

        void onClosing(final WebSocket webSocket, final int code, final String reason);

        void onClosed(final WebSocket webSocket, final int code, final String reason);

        void onFailure(final WebSocket webSocket, final Throwable t, final Response response);
    }

    public final class SocketWebSocketListener extends WebSocketListener {
        private final String pushToken;

        public SocketWebSocketListener(final String pushToken) {
            this.pushToken = pushToken;
        }

        public final String getPushToken() {
            return pushToken;
        }

        // 连接已关闭
        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            // Cleared before dispatch, so when the listener runs, closeSocket is already a no-op.
            setConnected(false);
            Log.i("SocketHelper", "SocketHelper---> onClosed: " + code + " " + reason);
            runOnMainThread(() -> dispatchClosed(webSocket, code, reason));
        }

        // 收到文本消息
        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            Log.i("SocketHelper", "SocketHelper---> onMessageString: " + text);
            runOnMainThread(() -> dispatchMessage(webSocket, text));
        }

        // 连接失败
        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            super.onFailure(webSocket, t, response);
            Log.i("SocketHelper", "SocketHelper---> onFailure: ");
            setConnected(false);
            runOnMainThread(() -> dispatchFailure(webSocket, t, response));
        }

        // 连接已打开
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            // Set before dispatch, so a listener's onOpen can already call closeSocket with
            // effect.
            setConnected(true);
            Log.i("SocketHelper", "SocketHelper---> onOpen:--->" + this.pushToken);
            runOnMainThread(() -> dispatchOpen(webSocket, response));
        }

        // 收到二进制消息
        @Override
        public void onMessage(final WebSocket webSocket, final ByteString bytes) {
            Log.i("SocketHelper", "SocketHelper---> onMessageByteString: " + bytes);
            runOnMainThread(() -> dispatchBytes(webSocket, bytes));
        }

        // 连接正在关闭
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // The flag stays true while closing, so closeSocket can still send a close until
            // onClosed or onFailure arrives.
            Log.i("SocketHelper", "SocketHelper---> onClosing: " + code + " " + reason);
            runOnMainThread(() -> dispatchClosing(webSocket, code, reason));
        }

        private void dispatchBytes(
            final WebSocket webSocket,
            final ByteString bytes) {
            // The listener is looked up now rather than at connect time, and with no listener
            // under the token the event is dropped; the other dispatch methods follow the same
            // rule.
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onMessageBytes(webSocket, bytes);
            }
        }

        private void dispatchClosing(final WebSocket webSocket, final int code, final String reason) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onClosing(webSocket, code, reason);
            }
        }

        private void dispatchClosed(final WebSocket webSocket, final int code, final String reason) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onClosed(webSocket, code, reason);
            }
        }

        private void dispatchFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onFailure(webSocket, t, response);
            }
        }

        private void dispatchMessage(final WebSocket webSocket, final String text) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onMessage(webSocket, text);
            }
        }

        private void dispatchOpen(final WebSocket webSocket, final Response response) {
            final SocketListener socketListener = getListeners().get(pushToken);
            if (socketListener != null) {
                socketListener.onOpen(webSocket, response);
            }
        }
    }
}
