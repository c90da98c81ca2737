/*
 * Stand-in for blankj's utilcode time utilities, which are not served under these names.
 */
package com.blankj.utilcode.util;

public final class z {

    private z() {
    }

    /**
     * The current time in milliseconds.
     */
    public static long a() {
        return System.currentTimeMillis();
    }
}
