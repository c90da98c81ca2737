/*
 * Reads a string from the application's manifest meta-data through one shared instance, and
 * returns null when the package lookup fails or the bundle or key is absent.
 */
package jack.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataReader {
    public static final MetaDataReader INSTANCE = new MetaDataReader();

    private MetaDataReader() {
    }

    public final String readMetaData(final Context cxt, final String tag) {
        String value = null;
        try {
            ApplicationInfo applicationInfo = cxt.getPackageManager()
                .getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also yields null when the key holds a non-string value, such as a
            // number.
            value = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(tag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
