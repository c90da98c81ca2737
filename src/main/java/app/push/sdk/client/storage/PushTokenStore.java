/*
 * Persists one push token in the app's private SharedPreferences file jack_push, which is fetched
 * anew on each call, so the singleton keeps no state of its own.
 */
package app.push.sdk.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Keeps the push token in the application's SharedPreferences, so it outlives the process.
 */
public final class PushTokenStore {
    public static final PushTokenStore INSTANCE = new PushTokenStore();

    private PushTokenStore() {
    }

    private SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences("jack_push", Context.MODE_PRIVATE);
    }

    public final void saveToken(final String token) {
        // apply updates the in-memory map at once and writes to disk later, so a getToken right
        // after this already sees the token.
        preferences().edit().putString("push_token", token).apply();
    }

    /**
     * Returns null when nothing is stored.
     */
    public final String getToken() {
        return preferences().getString("push_token", null);
    }
}
