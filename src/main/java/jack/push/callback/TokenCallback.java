/*
 * Receives a token string, and PushChannel.register takes one as its listener.
 */
package jack.push.callback;

public interface TokenCallback {
    void onTokenReceived(String token);
}
