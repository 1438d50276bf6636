/*
 * Checks runtime permissions against one activity. forActivity is the only way to get an instance,
 * since the constructor is private.
 */
package io.nn.lpop;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper forActivity(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * True only when granted; a denied or never-requested permission gives false.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
