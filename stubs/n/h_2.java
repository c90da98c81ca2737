/*
 * Stand-in for Okio's ByteString under the shrunk name the code uses; hands on to Okio.
 */
package n;

import okio.ByteString;

public final class h_2 {

    private final ByteString bytes;

    public h_2(final ByteString bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return bytes.toString();
    }
}
