/*
 * Stand-in for blankj's utilcode device utilities, which are not served under these names.
 */
package com.blankj.utilcode.util;

import android.os.Build;
import android.provider.Settings;

public final class f_2 {

    private f_2() {
    }

    public static String b() {
        return Build.BRAND;
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String d() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's ANDROID_ID, "" when it has none.
     */
    public static String e() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
