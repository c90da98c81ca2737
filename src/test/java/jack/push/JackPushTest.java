/*
 * Checks two parts of the library: ParserRegistry.findParser, using a Channel whose availability
 * is fixed at construction and a Registry filled in argument order, and the tag prefix PushLog
 * puts on logged messages.
 */
package jack.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jack.push.callback.TokenCallback;

@RunWith(RobolectricTestRunner.class)
public class JackPushTest {

    static final class Channel extends PushChannel {
        private final boolean available;

        Channel(final boolean available) {
            this.available = available;
        }

        protected String getPrefix() { return ""; }
        public void register(final Context cxt, final TokenCallback listener) { }
        public boolean isAvailable(final Context cxt) { return available; }
        public String getName() { return null; }
        public void unregister(final Context context) { }
    }

    static final class Registry extends ParserRegistry {
        Registry(final PushChannel... channels) {
            for (PushChannel channel : channels) {
                // All channels share one name, yet the test expects each of them to be searched,
                // so an equal name does not replace an earlier entry.
                addParser("test", channel);
            }
        }
    }

    @Test
    public void findParserTakesTheFirstAvailableInInsertionOrderOrNull() {
        Channel first = new Channel(true);
        // The unavailable channel is skipped and the first available one wins over the later one;
        // the null context is fine because Channel ignores it.
        assertSame(first, new Registry(new Channel(false), first, new Channel(true)).findParser(null));
        assertNull(new Registry(new Channel(false)).findParser(null));
        assertNull(new Registry().findParser(null));
    }

    @Test
    public void pushLogPutsTheTagPrefixBeforeEachMessage() {
        PushLog.setTagPrefix("App");
        PushLog.logInfo("started");
        // PushLog keeps the prefix between tests, so it is set back before the assertion could
        // fail.
        PushLog.setTagPrefix("DemoNotify");
        assertEquals("App-->started", ShadowLog.getLogsForTag("dn_push_log").get(0).msg);
    }
}
