/*
 * Runs PushConnection and PushManager end to end. init picks the channel, and resumePush binds
 * JackPushService from the manifest and fills PushManager.getPushAidl. Starts, restarts, refreshed
 * tokens and selectServer then open websockets to a Loopback server, whose requests show the token
 * and client id used. A start made before the service is bound is held until the bind. Both
 * classes keep static state, so each test first clears it by reflection.
 */
package push.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.push.sdk.client.storage.PushTokenStore;
import jack.push.MetaDataReader;
import jack.push.PushChannel;
import jack.push.UnPushChannel;
import jack.push.callback.TokenCallback;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The library's jobs as an app calls them, with the real service bound from the manifest and a
 * websocket server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Loopback loopback = new Loopback();
    private final PushConnection push = PushConnection.INSTANCE;

    @Before
    public void setUp() throws Exception {
        // Static state lasts across tests in one sandbox.
        for (String name : new String[] {"running", "pendingStart", "pushService", "pushToken", "pushPath"}) {
            // These names must match the private static fields exactly; a rename makes
            // getDeclaredField throw and every test fail here.
            reset(PushConnection.class, name);
        }
        for (String name : new String[] {"cachedToken", "refreshedToken", "pushAidl"}) {
            reset(PushManager.class, name);
        }
        // init runs after the reset, so each test starts from a freshly chosen channel.
        push.init(app);
    }

    @After
    public void tearDown() throws Exception {
        loopback.server.shutdown();
    }

    /**
     * Booleans go back to false and all other fields to null; a primitive field of another type
     * would make Field.set throw.
     */
    private static void reset(final Class<?> type, final String name) throws Exception {
        set(type, name, type.getDeclaredField(name).getType() == boolean.class ? (Object) false : null);
    }

    private static void set(final Class<?> type, final String name, final Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void bind() throws Exception {
        push.resumePush(app);
        // The binding's onServiceConnected arrives through the main looper, so await idles it
        // until the proxy is set.
        Loopback.await(() -> PushManager.getPushAidl() != null);
    }

    private String token() throws Exception {
        RecordedRequest request = loopback.server.takeRequest(5, TimeUnit.SECONDS);
        // Null when no connection arrives within 5 s.
        return request == null ? null : request.getHeader("token");
    }

    private static boolean logged(final String message) {
        // Uses endsWith because PushLog puts its tag prefix and --> before each message.
        return ShadowLog.getLogsForTag("dn_push_log").stream().anyMatch(log -> log.msg.endsWith(message));
    }

    @Test
    public void initPicksUnPushChannelAndBuildsTheClientId() {
        // UnPushChannel is the only channel PushChannelFactory.init registers.
        assertTrue(PushManager.getProvider() instanceof UnPushChannel);
        // The client id is a set of name:value pairs joined by --, taking the package and version
        // name and then the device values from Build.
        assertEquals("app:com.open.jack.jackpushlibrary--appVersion:1.0--manufacture:" + Build.MANUFACTURER
            + "--phoneModel:" + Build.MODEL + "--systemVersion:" + Build.VERSION.RELEASE,
            PushManager.INSTANCE.getClientId());
    }

    @Test
    public void resumeKeepsAVendorChannelRegistered() throws Exception {
        List<String> calls = new ArrayList<>();
        set(PushManager.class, "channel", new PushChannel() {
            @Override protected String getPrefix() { return "vendor-"; }
            @Override public void register(final Context cxt, final TokenCallback listener) { calls.add("register"); }
            @Override public boolean isAvailable(final Context cxt) { return true; }
            @Override public String getName() { return null; }
            @Override public void unregister(final Context context) { calls.add("unregister"); }
        });
        push.resumePush(app);
        // Resuming registers the current channel again and never unregisters it.
        assertEquals(List.of("register"), calls);
    }

    @Test
    public void startWaitsForTheServiceThenConnectsWithTokenAndClientId() throws Exception {
        loopback.upgrade("hello").upgrade("again");
        push.starPush(loopback.url("/"), "first");
        // The service is not bound yet, so the start is held and no request arrives.
        assertNull(loopback.server.takeRequest(300, TimeUnit.MILLISECONDS));
        bind();
        // The bind runs the held start with its token and with the client id as extra_info.
        RecordedRequest request = loopback.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("first", request.getHeader("token"));
        assertEquals(PushManager.INSTANCE.getClientId(), request.getHeader("extra_info"));
        Loopback.await(() -> logged("onMessage:hello") && logged("onMessageBytes:[hex=010203]"));

        push.starPush(loopback.url("/"), "second");
        // With the service bound, a later start connects at once.
        assertEquals("second", token());
    }

    @Test
    public void pushTokenComesFromMemoryThenStoreThenChannelThenPrefix() throws Exception {
        String fromChannel = push.getPushToken();
        // With no token in memory or in the store, the channel supplies one; assertSame shows it
        // is kept in memory, and it is not written to the store.
        assertTrue(fromChannel.startsWith("un-"));
        assertNull(PushTokenStore.INSTANCE.getToken());
        assertSame(fromChannel, push.getPushToken());

        reset(PushManager.class, "cachedToken");
        PushTokenStore.INSTANCE.saveToken("stored");
        // With memory cleared, the stored token comes before the channel's.
        assertEquals("stored", push.getPushToken());

        reset(PushManager.class, "cachedToken");
        PushTokenStore.INSTANCE.saveToken("");
        reset(PushManager.class, "channel");
        // A stored empty token is passed over, and with no channel the result still starts with
        // un-.
        assertTrue(push.getPushToken().startsWith("un-"));
    }

    @Test
    public void restartDoesNothingBeforeAStartAndAfterOneSwapsTheSocket() throws Exception {
        bind();
        push.restartPush("early");
        // A restart before any start connects nowhere.
        assertNull(loopback.server.takeRequest(300, TimeUnit.MILLISECONDS));

        loopback.upgrade("hello").upgrade("hello");
        push.starPush(loopback.url("/"), "old");
        assertEquals("old", token());
        Loopback.await(() -> logged("onOpen"));
        push.restartPush("new");
        // A restart closes the current socket through stopPush and reconnects with the new token.
        assertEquals("1000 stopPush", loopback.closes.poll(5, TimeUnit.SECONDS));
        assertEquals("new", token());
    }

    @Test
    public void refreshedTokenIsStoredAndRestartsPushOnce() throws Exception {
        loopback.upgrade("hello").upgrade("hello");
        bind();
        push.starPush(loopback.url("/"), "old");
        assertEquals("old", token());

        PushManager.INSTANCE.setRefreshedToken("fresh");
        // Setting the proxy stores the refreshed token and restarts push with it.
        PushManager.INSTANCE.setPushAidl(PushManager.getPushAidl());
        assertEquals("fresh", PushTokenStore.INSTANCE.getToken());
        assertEquals("fresh", token());
        PushManager.INSTANCE.setPushAidl(PushManager.getPushAidl());
        // The refreshed token is used up, so setting the proxy again opens nothing.
        assertNull(loopback.server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void serviceDropsTheEventsOfAnUnregisteredToken() throws Exception {
        loopback.upgrade("hello");
        bind();
        push.starPush(loopback.url("/"), "gone");
        PushManager.getPushAidl().unregisterToken("gone");
        // SocketHelper still logs the message under its own tag, so the socket kept running.
        Loopback.await(() -> ShadowLog.getLogsForTag("SocketHelper").stream().anyMatch(log -> log.msg.endsWith("hello")));
        // One more idle lets anything queued on the main looper run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!logged("onOpen") && !logged("onMessage:hello"));
    }

    @Test
    public void afterDisconnectAStartWaitsForTheNextBind() throws Exception {
        loopback.upgrade("hello");
        bind();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Disconnecting clears the proxy, so the next start waits for a new bind.
        connection.onServiceDisconnected(null);
        assertNull(PushManager.getPushAidl());
        push.starPush(loopback.url("/"), "later");
        assertNull(loopback.server.takeRequest(300, TimeUnit.MILLISECONDS));
        bind();
        assertEquals("later", token());
    }

    @Test
    public void selectServerStartsAtEachKeysServerWithThePushToken() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("JACK_PUSH_SERVER", loopback.url("/main"));
        metaData.putString("JACK_PUSH_BAK_SERVER", loopback.url("/bak"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // A key missing from the meta-data gives null.
        assertNull(MetaDataReader.INSTANCE.readMetaData(app, "ABSENT"));
        loopback.upgrade("hello").upgrade("hello");
        bind();

        // true takes JACK_PUSH_BAK_SERVER and false takes JACK_PUSH_SERVER, and each connects with
        // the token from getPushToken.
        push.selectServer(true);
        RecordedRequest request = loopback.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/bak", request.getPath());
        assertEquals(push.getPushToken(), request.getHeader("token"));
        push.selectServer(false);
        assertEquals("/main", loopback.server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }
}
