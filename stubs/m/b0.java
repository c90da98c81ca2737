/*
 * Stand-in for OkHttp's Request under the shrunk name the code uses; hands on to OkHttp.
 */
package m;

import okhttp3.Request;

public final class b0 {

    final Request request;

    b0(final Request request) {
        this.request = request;
    }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        /** Sets the url. */
        public a b(final String url) {
            builder.url(url);
            return this;
        }

        /** Adds a header. */
        public a a(final String name, final String value) {
            builder.addHeader(name, value);
            return this;
        }

        public b0 a() {
            return new b0(builder.build());
        }
    }
}
