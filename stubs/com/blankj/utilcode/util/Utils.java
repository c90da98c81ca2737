/*
 * Stand-in for blankj's utilcode, which is not served under these names: finds the application,
 * as the other stand-ins in this package need it.
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private Utils() {
    }

    /**
     * The application of this process, from ActivityThread.currentApplication().
     */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
