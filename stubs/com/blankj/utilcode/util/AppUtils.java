/*
 * Stand-in for blankj's utilcode AppUtils, which is not served under these names: the app's
 * package name and version name.
 */
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    /**
     * The app's version name, "" when it has none.
     */
    public static String c() {
        try {
            String versionName = Utils.getApp().getPackageManager()
                .getPackageInfo(getAppPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
