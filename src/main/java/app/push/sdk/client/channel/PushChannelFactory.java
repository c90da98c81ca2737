/*
 * Picks the push channel: init registers UnPushChannel as the sole candidate, and createChannel
 * then returns the first available registered channel, or null if init never ran.
 */
package app.push.sdk.client.channel;

import android.content.Context;

import jack.push.ParserRegistry;
import jack.push.PushChannel;
import jack.push.UnPushChannel;

/**
 * The channels the library holds, searched in the order init adds them.
 */
public final class PushChannelFactory extends ParserRegistry {

    public final void init() {
        addParser("UnPushChannel", new UnPushChannel());
    }

    public final PushChannel createChannel(final Context cxt) {
        return findParser(cxt);
    }
}
