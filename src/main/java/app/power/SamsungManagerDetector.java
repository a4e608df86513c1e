package app.power;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the vendor's battery manager, which may stop background work, is installed.
 */
public final class SamsungManagerDetector {

    /**
     * Package names of the manager: older and newer versions.
     */
    private static final String[] PACKAGES = {
            "com.samsung.android.sm",
            "com.samsung.android.lool"
    };

    private SamsungManagerDetector() {
    }

    public static boolean isInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return false;
    }

}
