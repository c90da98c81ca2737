/*
 * Owns the vendor push channel chosen at init, the client id describing this app and device, and
 * the push token in three forms: the latest value from the channel callback, the value in use, and
 * the stored copy. When the channel reports a token and a service binder is known,
 * refreshRegistration saves it, notifies the service and asks PushConnection to restart. When the
 * binder arrives later, setPushAidl runs the same refresh. getPushToken supplies the token for the
 * first start.
 */
package push.client;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;

import java.util.Objects;

import app.common.base.error.InitException;
import app.push.sdk.client.channel.PushChannelFactory;
import app.push.sdk.client.storage.PushTokenStore;
import jack.push.PushChannel;
import jack.push.PushLog;
import jack.push.UnPushChannel;
import jack.push.callback.TokenCallback;

public final class PushManager {
    public static final PushManager INSTANCE = new PushManager();
    private static String clientId;
    /**
     * refreshedToken is the prefixed token last delivered by the channel; cachedToken is the one
     * currently in use and persisted.
     */
    private static String refreshedToken;
    private static String cachedToken;
    private static PushAidl pushAidl;
    private static PushChannel channel;
    private static final TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onTokenReceived(String token) {
            PushLog.logInfo("onTokenChanged to " + token);
            PushChannel chnl = getProvider();
            if (chnl != null) {
                INSTANCE.setRefreshedToken(chnl.addPrefix(token));
                PushAidl aidl = getPushAidl();
                // Without a binder the token is only stored; setPushAidl applies it once the
                // service connects.
                if (aidl != null) {
                    refresh(INSTANCE);
                }
            }
        }
    };

    private PushManager() {}

    public final void init(Context context) throws InitException {
        PushLog.logInfo("JackPush init");
        PushChannelFactory factory = new PushChannelFactory();
        factory.init();
        // The factory may return null or an UnPushChannel; only a non-null channel gets the
        // callback, but an UnPushChannel is still kept as the channel.
        PushChannel createdChannel = factory.createChannel(context);
        if (createdChannel != null) {
            createdChannel.register(context, tokenCallback);
        }
        channel = createdChannel;
        if (channel == null || channel instanceof UnPushChannel) {
            PushLog.logInfo("暂不支持该厂商推送，敬请期待....");
        }
        String phoneManufacturer = DeviceUtils.getManufacturer();
        String phoneModel = DeviceUtils.getModel();
        String appPackageName = AppUtils.getAppPackageName();
        // Example:
        // "app:<package>--appVersion:<version>--manufacture:<manufacturer>--phoneModel:<model>--systemVersion:<os>".
        setClientId("app:" + appPackageName + "--appVersion:" + AppUtils.getAppVersionName() + "--manufacture:" + phoneManufacturer + "--phoneModel:" + phoneModel + "--systemVersion:" + DeviceUtils.getSDKVersionName());
        PushLog.logInfo(clientId);
    }

    public final void resume(Context context) {
        PushLog.logInfo("JackPush resumePush");
        if (channel != null) {
            try {
                channel.register(context, tokenCallback);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }
    }

    private final void refreshRegistration() {
        try {
            PushLog.logInfo("onRefreshRegID");
            String oldToken = cachedToken;
            cachedToken = refreshedToken;
            // An unchanged token, including both being null, returns without touching storage or
            // the connection; for example cachedToken "a" and refreshedToken "a" stop here.
            if (Objects.equals(cachedToken, oldToken)) {
                PushLog.logInfo("oldPushToken == refreshPushToken:" + cachedToken);
                return;
            }
            PushLog.logInfo("更新pushToken缓存:" + cachedToken);
            // Persisting lets getPushToken find the token in its second step after the process
            // restarts.
            PushTokenStore.INSTANCE.saveToken(cachedToken);
            PushAidl pushAidl2 = this.pushAidl;
            if (pushAidl2 != null) {
                pushAidl2.unregisterToken(cachedToken);
            }
            // restartPush does nothing until PushConnection.starPush has run.
            PushConnection.INSTANCE.restartPush(cachedToken);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final String getClientId() {
        return clientId;
    }

    public static final PushAidl getPushAidl() {
        return pushAidl;
    }

    public static final PushChannel getProvider() {
        return channel;
    }

    public static final void refresh(PushManager manager) {
        manager.refreshRegistration();
    }

    public final void setClientId(String str) {
        clientId = str;
    }

    public final void setRefreshedToken(String str) {
        refreshedToken = str;
    }

    /**
     * Also called with null on disconnect; the refresh then usually returns early because the
     * token is unchanged.
     */
    public final void setPushAidl(PushAidl pushAidl2) {
        pushAidl = pushAidl2;
        if (refreshedToken != null) {
            refreshRegistration();
        }
    }

    /**
     * Resolution order is memory, then a non-empty stored value, then the channel's name, then
     * UnPushChannel's prefix. An empty stored string counts as absent, and a name from an
     * UnPushChannel is kept in memory but not saved.
     */
    public final String getPushToken() {
        String tag = cachedToken;
        if (tag != null) {
            PushLog.logInfo("从内存缓存获取到pushToken-->" + tag);
            return tag;
        }
        String localToken = PushTokenStore.INSTANCE.getToken();
        if (localToken != null && localToken.length() > 0) {
            PushLog.logInfo("从本地存储获取到pushToken-->" + localToken);
            cachedToken = localToken;
            return localToken;
        }
        PushChannel pushChannel = channel;
        if (pushChannel != null) {
            cachedToken = pushChannel.getName();
            if (cachedToken != null && !(pushChannel instanceof UnPushChannel)) {
                PushTokenStore.INSTANCE.saveToken(cachedToken);
            }
        }
        if (cachedToken == null) {
            cachedToken = UnPushChannel.companion.buildPrefix();
        }
        PushLog.logInfo("第一次生成pushToken-->" + cachedToken);
        return cachedToken;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op, so the original throwable propagates unchecked.
        throw (T) thrown;
    }
}
