/*
 * Collects answers for a set of requested permissions and reports the outcome on the main thread.
 * Each answer removes its permission from the pending set; any denial posts onPermissionDenied,
 * and the grant that empties the set posts onAllPermissionsGranted. Permissions unknown to the
 * platform go through onPermissionNotFound, which by default counts them as granted. A true return
 * from the result methods means a final callback was posted.
 */
package com.torvato.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCallback {

    private static final String TAG = "PermissionCallback";

    /**
     * Permissions still awaiting an answer; being a set, duplicate requests collapse into one
     * entry.
     */
    private final Set<String> pendingPermissions;
    private Looper mainLooper;

    public PermissionCallback() {
        pendingPermissions = new HashSet<>(1);
        mainLooper = Looper.getMainLooper();
    }

    public abstract void onAllPermissionsGranted();

    public abstract void onPermissionDenied(String permission);

    /**
     * Returning false instead reports the unknown permission through onPermissionDenied.
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

    @CallSuper
    protected final synchronized void addPermissions(@NonNull String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }

    @CallSuper
    protected final synchronized boolean handleResult(@NonNull String permission, int result) {
        // Any result other than PERMISSION_GRANTED counts as a denial.
        if (result == PackageManager.PERMISSION_GRANTED) {
            return handlePermissionState(permission, PermissionState.GRANTED);
        } else {
            return handlePermissionState(permission, PermissionState.DENIED);
        }
    }

    @CallSuper
    protected final synchronized boolean handlePermissionState(@NonNull final String permission, PermissionState permissionStatus) {
        // Removed before the state is examined, so the emptiness checks see only the remaining
        // permissions. Example: pending {A, B}; granting A returns false, then granting B posts
        // onAllPermissionsGranted and returns true.
        pendingPermissions.remove(permission);
        if (permissionStatus == PermissionState.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        } else if (permissionStatus == PermissionState.DENIED) {
            // A denial ends the callback even while other permissions are still pending.
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });
            return true;
        } else if (permissionStatus == PermissionState.NOT_FOUND) {
            if (!onPermissionNotFound(permission)) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            } else if (pendingPermissions.isEmpty()) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        }
        return false;
    }

}
