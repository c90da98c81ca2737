/*
 * Stand-in for OkHttp's Response under the shrunk name the code uses; hands on to OkHttp.
 */
package m;

import okhttp3.Response;

public final class d0 {

    final Response response;

    d0(final Response response) {
        this.response = response;
    }
}
