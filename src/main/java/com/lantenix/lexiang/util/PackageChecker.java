/*
 * Reports whether a package of the given name is installed, by asking PackageManager for its info
 * and returning false when that lookup throws NameNotFoundException.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageChecker {

    public static Boolean isInstalled(Context context, String packageName) {

        PackageInfo packageInfo;
        Boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            installed = true;
            String version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return installed;
    }
}
