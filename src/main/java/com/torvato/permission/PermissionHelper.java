/*
 * Singleton that requests runtime permissions and routes the answers to PermissionCallback
 * instances. Each permission is first checked against the String constants of
 * android.Manifest.permission: unknown ones are reported as NOT_FOUND, and known ones from their
 * current grant state. Below Android M all answers are given at once. From M on, granted and
 * unknown permissions are answered immediately and the rest are requested through ActivityCompat
 * with request code 1; the activity must pass the system's answer to onRequestPermissionsResult.
 * Callbacks are held through weak references and dropped once they report a final outcome.
 */
package com.torvato.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private static PermissionHelper instance;

    /**
     * Permissions with a system request in flight; a later request for one of them is not sent
     * again until its answer arrives.
     */
    private final Set<String> pendingPermissions;
    /**
     * Holds the permission names declared as String constants in android.Manifest.permission, not
     * the app's own manifest entries; a permission outside this set counts as NOT_FOUND.
     */
    private final Set<String> manifestPermissions;
    /**
     * Weak references, so a callback the caller does not keep reachable elsewhere can be collected
     * and silently skipped before its answer arrives.
     */
    private final List<WeakReference<PermissionCallback>> callbacks;

    private PermissionHelper() {
        pendingPermissions = new HashSet<>(1);
        manifestPermissions = new HashSet<>(1);
        callbacks = new ArrayList<>(1);
        loadManifestPermissions();
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Drops entries for the given callback and any whose referent has been collected.
     */
    private synchronized void removeCallback(@Nullable PermissionCallback callback) {
        Iterator<WeakReference<PermissionCallback>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<PermissionCallback> ref = iterator.next();
            if (ref.get() == callback || ref.get() == null) {
                iterator.remove();
            }
        }
    }

    private synchronized void addCallback(@NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        // The callback's pending set is filled before it is stored, so the immediate answers sent
        // during classification find their permissions there.
        callback.addPermissions(permissions);
        callbacks.add(new WeakReference<>(callback));
    }

    @NonNull
    private synchronized String[] getManifestPermissions(@NonNull Activity activity) {
        List<String> manifestPermissions = new ArrayList<>(1);
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String requestedPermission : requestedPermissions) {
                    Log.d(TAG, "Manifest contained permission: " + requestedPermission);
                    manifestPermissions.add(requestedPermission);
                }
            }
        }
        return manifestPermissions.toArray(new String[manifestPermissions.size()]);
    }

    private synchronized void loadManifestPermissions() {
        // Public fields of the platform class are read by reflection; for a static field the
        // argument passed to get is ignored.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            // Only the static String constants are permission names; an instrumented class may
            // carry other public fields.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            String name = null;
            try {
                name = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not access field", e);
            }
            manifestPermissions.add(name);
        }
    }

    /**
     * Before M, permissions are decided at install time, so each one is answered from its current
     * state without any request; nothing is done without a callback.
     */
    private void notifyPermissionsPreM(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        PermissionState permissionState;
        for (String permission : permissions) {
            if (callback != null) {
                if (!manifestPermissions.contains(permission)) {
                    permissionState = PermissionState.NOT_FOUND;
                } else {
                    int permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
                    permissionState = permissionCheck != PackageManager.PERMISSION_GRANTED ?
                            PermissionState.DENIED : PermissionState.GRANTED;
                }
                callback.handlePermissionState(permission, permissionState);
            }
        }
    }

    @NonNull
    private List<String> collectPermissionsToRequest(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        List<String> unresolvedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            PermissionState permissionState;
            if (!manifestPermissions.contains(permission)) {
                if (callback == null) {
                    continue;
                }
                permissionState = PermissionState.NOT_FOUND;
            } else {
                int permissionCheck = ActivityCompat.checkSelfPermission(activity, permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // An already pending permission is not requested again; the callback, already
                    // registered, gets its answer when the earlier request returns, because every
                    // registered callback sees each result.
                    if (!pendingPermissions.contains(permission)) {
                        unresolvedPermissions.add(permission);
                    }
                    continue;
                }
                if (callback == null) {
                    continue;
                }
                permissionState = PermissionState.GRANTED;
            }
            callback.handlePermissionState(permission, permissionState);
        }
        return unresolvedPermissions;
    }

    /**
     * Requests every permission the app declares in its manifest.
     */
    public synchronized void requestManifestPermissions(@Nullable Activity activity, @Nullable PermissionCallback callback) {
        if (activity == null) {
            return;
        }
        requestPermissions(activity, getManifestPermissions(activity), callback);
    }

    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (activity == null) {
            return;
        }
        // Registered before any answer is sent, so the callback's pending set is complete when
        // answers start arriving.
        addCallback(permissions, callback);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifyPermissionsPreM(activity, permissions, callback);
        } else {
            List<String> remainingPermissions = collectPermissionsToRequest(activity, permissions, callback);
            // Everything was answered immediately, so the callback needs no further results.
            if (remainingPermissions.isEmpty()) {
                removeCallback(callback);
            } else {
                permissions = remainingPermissions.toArray(new String[remainingPermissions.size()]);
                // Marked pending before the system request, so a later call made before the answer
                // arrives does not request them again.
                pendingPermissions.addAll(remainingPermissions);
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
        }
    }

    /**
     * Feeds each permission and result pair to every registered callback in order. A callback that
     * reports a final outcome, or whose referent was collected, is removed on that pair and gets
     * no further pairs. Only as many pairs as the shorter array holds are used, so an empty result
     * array, as for a cancelled request, delivers nothing.
     */
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionsSize = permissions.length;
        int resultSize = grantResults.length;
        if (resultSize < permissionsSize) {
            permissionsSize = resultSize;
        }
        for (Iterator<WeakReference<PermissionCallback>> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            WeakReference<PermissionCallback> callbackRef = iterator.next();
            PermissionCallback callback = callbackRef.get();
            for (int i = 0; i < permissionsSize; i++) {
                if (callback == null || callback.handleResult(permissions[i], grantResults[i])) {
                    iterator.remove();
                    break;
                }
            }
        }
        // The answered permissions stop being pending, so they can be requested again.
        for (int i = 0; i < permissionsSize; i++) {
            pendingPermissions.remove(permissions[i]);
        }
    }

    /**
     * True when the permission is granted or is not one of the platform constants, so unknown
     * names always pass; false for a null context.
     */
    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        if (context == null) {
            return false;
        }
        return ActivityCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED || !manifestPermissions.contains(permission);
    }

    /**
     * Checks every permission without stopping early; an empty array yields true.
     */
    public synchronized boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions) {
        if (context == null) {
            return false;
        }
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            hasAllPermissions &= hasPermission(context, permission);
        }
        return hasAllPermissions;
    }

}
