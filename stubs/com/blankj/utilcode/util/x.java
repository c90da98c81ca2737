/*
 * Stand-in for blankj's utilcode thread utilities, which are not served under these names.
 */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;

public final class x {

    private x() {
    }

    /**
     * Runs the runnable on the main thread: at once when already there, else posted to it.
     */
    public static void a(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
