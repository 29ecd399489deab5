/*
 * Checks permissions one by one for this process's own pid and uid, and returns false at the first
 * one not granted; an empty array gives true.
 */
package com.kuaishou.weapon.envprobe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

class PermissionUtil {

    /**
     * True only when every one of the permissions is granted to this app.
     */
    static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
