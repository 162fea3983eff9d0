/*
 * Reads package information from PackageManager: the app's own version name, and whether a given
 * package is installed.
 */
package com.obrabex.apps.xinyu.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package lookup fails.
        return versionName;
    }

    public static boolean isAppInstall(Context context, String appPackgeName) {
        try {
            // Installation is decided only by whether this lookup throws NameNotFoundException;
            // the returned info is not used.
            context.getPackageManager().getPackageInfo(appPackgeName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
