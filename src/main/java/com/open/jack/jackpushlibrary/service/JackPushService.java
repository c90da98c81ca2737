/*
 * Runs the push websocket for bound clients: onBind hands out a PushAidl stub whose calls drive
 * one shared SocketHelper, and a single listener logs every socket event through PushLog. Clients
 * must call registerToken before startPush, because startPush sends whatever clientId is stored at
 * that moment.
 */
package com.open.jack.jackpushlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jack.push.PushLog;
import jack.push.socket.SocketHelper;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import push.client.PushAidl;

/**
 * The bound push service: answers PushAidl and keeps the websocket to the push server.
 */
public final class JackPushService extends Service {

    private final SocketHelper socketHelper = new SocketHelper(true);

    /**
     * Null until registerToken runs; a null clientId leaves the extra_info header out of the
     * connection request.
     */
    private String clientId;

    private final SocketHelper.SocketListener listener = new SocketHelper.SocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            PushLog.logInfo("onOpen");
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            PushLog.logInfo("onMessage:" + text);
        }

        @Override
        public void onMessageBytes(final WebSocket webSocket, final ByteString bytes) {
            PushLog.logInfo("onMessageBytes:" + bytes);
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            PushLog.logInfo("onClosing:" + code + ' ' + reason);
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            PushLog.logInfo("onClosed:" + code + ' ' + reason);
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            PushLog.logInfo("onFailure:" + t);
        }
    };

    private final PushAidl.Stub binder = new PushAidl.Stub() {
        @Override
        public void registerToken(final String clientId) {
            JackPushService.this.clientId = clientId;
        }

        @Override
        public void unregisterToken(final String oldPushToken) {
            // Drops the listener kept under that token, so its socket's events stop reaching
            // PushLog; the socket itself is not closed here.
            socketHelper.getListeners().remove(oldPushToken);
        }

        @Override
        public void startPush(final String pushPath, final String pushToken) {
            // Each call opens another socket with its own token's listener, and stopPush closes
            // only the latest one.
            socketHelper.connect(pushPath, pushToken, clientId, listener);
        }

        @Override
        public void stopPush() {
            // 1000 is the websocket normal-closure code.
            socketHelper.closeSocket(1000, "stopPush");
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }
}
