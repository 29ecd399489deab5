/*
 * Answers whether a package is installed by trying getApplicationInfo and treating
 * NameNotFoundException as absence; other exceptions are not caught and reach the caller.
 */
package com.kuaishou.weapon.envprobe;

import android.content.Context;
import android.content.pm.PackageManager;

class PackageChecker {

    /**
     * True when the package is installed and visible to this app; getApplicationInfo throws
     * NameNotFoundException otherwise.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
