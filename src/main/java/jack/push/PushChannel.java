/*
 * Base for a push provider: subclasses supply an availability check, registration that reports
 * through a token callback, unregistration and a name, while addPrefix puts the subclass prefix in
 * front of a token.
 */
package jack.push;

import android.content.Context;

import jack.push.callback.TokenCallback;
import app.vendor.common.error.RegisterException;

public abstract class PushChannel {

    protected abstract String getPrefix();

    public final String addPrefix(final String token) {
        return getPrefix() + token;
    }

    public abstract void register(final Context cxt, final TokenCallback listener) throws RegisterException;

    public abstract boolean isAvailable(final Context cxt);

    public abstract String getName();

    public abstract void unregister(final Context context);
}
