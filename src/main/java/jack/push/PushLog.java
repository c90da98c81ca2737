/*
 * Writes info-level logcat lines made of a shared prefix, an arrow separator and the message;
 * logInfo uses a fixed tag and logInfoWithTag uses the caller's tag.
 */
package jack.push;

import android.util.Log;

public class PushLog {

    private static String tagPrefix = "DemoNotify";
    private static boolean logEnabled = true;
    private static String separator = "-->";

    private static boolean verbose = true;

    public static void logInfo(final String message) {
        if (logEnabled && verbose) {
            Log.i("dn_push_log", tagPrefix + separator + message);
        }
    }

    public static void logInfoWithTag(final String tag, final String message) {
        if (logEnabled && verbose) {
            Log.i(tag, tagPrefix + separator + message);
        }
    }

    /**
     * The field is static, so the new prefix applies to every later line from both methods.
     */
    public static void setTagPrefix(final String prefix) {
        tagPrefix = prefix;
    }
}
