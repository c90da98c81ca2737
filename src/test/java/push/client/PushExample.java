package push.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, outside the default test run: an app's part, with Robolectric as the
 * host. Its manifest meta-data points selectServer at the push-server stand-in on this machine;
 * the library's log goes to standard output until the server closes the connection or 60 s pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        // Every logged line, not only the library's, goes to standard output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("JACK_PUSH_SERVER", "http://127.0.0.1:8438");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        PushConnection.INSTANCE.init(app);
        PushConnection.INSTANCE.resumePush(app);
        // Called before the bind completes, so the connection is held until the loop below idles
        // the main looper and the service connects.
        PushConnection.INSTANCE.selectServer(false);

        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag("dn_push_log").stream()
            .noneMatch(log -> log.msg.contains("onClosing") || log.msg.contains("onFailure"))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
