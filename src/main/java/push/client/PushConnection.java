/*
 * Binds to the local push service and starts its connection once both a binder and the push
 * parameters are available, whichever arrives first. starPush and restartPush either call connect
 * right away or set pendingStart, and notifyConnected consumes that flag when the binder arrives.
 * init must run first because appContext feeds PushManager.resume and the meta-data lookup in
 * selectServer.
 */
package push.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.open.jack.jackpushlibrary.service.JackPushService;

import app.common.base.error.InitException;
import jack.push.MetaDataReader;
import jack.push.PushLog;

@SuppressLint({"StaticFieldLeak"})
public final class PushConnection {
    public static final PushConnection INSTANCE = new PushConnection();
    // Remembers a start requested while no binder was held; it is cleared whenever connect is
    // attempted or the socket is stopped.
    private static boolean pendingStart;
    // Set by starPush; restartPush does nothing until then.
    private static volatile boolean running;
    private static Context appContext;
    private static PushAidl pushService;
    private static String pushToken;
    private static String pushPath;
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            INSTANCE.notifyConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PushLog.logInfo("ServiceDisconnected--->推送服务退出");
            PushManager.INSTANCE.setPushAidl(null);
            pushService = null;
        }
    };

    private PushConnection() {}

    public final String getPushToken() {
        return PushManager.INSTANCE.getPushToken();
    }

    public final void init(Context context) throws InitException {
        appContext = context;
        PushManager.INSTANCE.init(context);
    }

    // Re-registers the channel with the context stored by init, then binds with the given context;
    // BIND_AUTO_CREATE creates the service if it is not already running.
    public final void resumePush(Context context) {
        PushManager.INSTANCE.resume(appContext);
        bindPushService(context);
    }

    private final void bindPushService(Context context) {
        Intent intent = new Intent(context, JackPushService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    // Synchronized with notifyConnected and restartPush, so the pendingStart check and the binder
    // assignment cannot interleave.
    public final synchronized void starPush(String pushPath, String token) {
        PushLog.logInfo("startPush--->" + token);
        running = true;
        setPushParams(pushPath, token);
        if (pushService != null) {
            pendingStart = false;
            connect();
        } else {
            pendingStart = true;
            PushLog.logInfo("startPush 但推送服务暂不存在");
        }
    }

    /**
     * 重启推送服务
     */
    public final synchronized void restartPush(String newPushToken) throws RemoteException {
        if (!running) {
            return;
        }
        // The old connection is stopped before the token changes; pushPath keeps the value from
        // the last starPush.
        stopSocket();
        setPushToken(newPushToken);
        if (pushService != null) {
            pendingStart = false;
            connect();
        } else {
            pendingStart = true;
            PushLog.logInfo("startPush 推送服务还未启动");
        }
    }

    private final void stopSocket() throws RemoteException {
        // Dropping a deferred start here means restartPush alone decides whether the new token is
        // started now or later.
        if (pendingStart) {
            pendingStart = false;
        }
        if (pushService != null) {
            pushService.stopPush();
        } else {
            PushLog.logInfo("stopSocket 但推送服务不存在");
        }
    }

    private final synchronized void notifyConnected(IBinder service) {
        PushLog.logInfo("ServiceConnected--->推送服务启动成功");
        pushService = PushAidl.Stub.asInterface(service);
        // Stored both here and in PushManager, which may immediately run its own token refresh
        // from setPushAidl.
        PushManager.INSTANCE.setPushAidl(pushService);
        if (pendingStart) {
            pendingStart = false;
            connect();
        } else
            PushLog.logInfo("checkConnect == false");
    }

    private final void connect() {
        try {
            PushLog.logInfo("connectPushServer");
            // All three values must be set, and callers only reach here with a non-null
            // pushService. registerToken, carrying the client id built in PushManager.init, is
            // sent before startPush.
            if (running && pushPath != null && pushToken != null) {
                PushManager.INSTANCE.resume(appContext);
                pushService.registerToken(PushManager.INSTANCE.getClientId());
                pushService.startPush(pushPath, pushToken);
                return;
            }
            PushLog.logInfo("connectPushServer fail:" + running + ' ' + pushPath + ' ' + pushToken);
        } catch (Throwable th) {
            // Remote failures escape as unchecked, unwrapped throwables to the caller of starPush,
            // restartPush or notifyConnected.
            throw sneakyThrow(th);
        }
    }

    // Chooses one of two endpoints: the app's meta-data JACK_PUSH_BAK_SERVER or JACK_PUSH_SERVER
    // when set, else its fixed address on port 8438. The token always comes from getPushToken,
    // so it is resolved before the start.
    public final void selectServer(boolean isBakServer) {
        if (isBakServer)
            setPushPath("http://203.0.113.1:8438");
        else
            setPushPath("http://203.0.113.2:8438");
        String server = MetaDataReader.INSTANCE.readMetaData(appContext, isBakServer ? "JACK_PUSH_BAK_SERVER" : "JACK_PUSH_SERVER");
        // Meta-data overrides the default: with isBakServer true and no JACK_PUSH_BAK_SERVER
        // entry, the backup default stays as the path.
        if (server != null)
            setPushPath(server);
        INSTANCE.starPush(pushPath, getPushToken());
    }

    private final void setPushToken(String token) {
        pushToken = token;
    }

    private final void setPushPath(String path) {
        pushPath = path;
    }

    private final void setPushParams(String path, String token) {
        setPushPath(path);
        setPushToken(token);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
