/*
 * A push channel that reports itself available for any context, does nothing on register or
 * unregister, and puts un- in front of tokens.
 */
package jack.push;

import android.content.Context;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.TimeUtils;

import jack.push.callback.TokenCallback;

public final class UnPushChannel extends PushChannel {

    public static final Companion companion = new Companion();
    public static final class Companion {
        private Companion() {
        }

        public final String buildPrefix() {
            // Joins the Android ID and the current time in milliseconds, so getName returns a
            // different string for calls made at different times.
            return "un-" + DeviceUtils.getAndroidID() + TimeUtils.getNowMills();
        }
    }

    private final String prefix = "un-";

    @Override
    protected String getPrefix() {
        return this.prefix;
    }

    @Override
    public void register(final Context cxt, final TokenCallback listener) {
    }

    @Override
    public boolean isAvailable(final Context cxt) {
        return true;
    }

    @Override
    public String getName() {
        return companion.buildPrefix();
    }

    @Override
    public void unregister(Context cxt) {
    }
}
