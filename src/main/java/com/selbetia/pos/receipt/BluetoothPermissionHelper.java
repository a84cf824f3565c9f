package com.selbetia.pos.receipt;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.AndroidPermission;
import com.selbetia.pos.library.utils.PosLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Permission helper to request Permission at runtime for API version 23+
 */
public class BluetoothPermissionHelper {
    private static final String TAG = BluetoothPermissionHelper.class.getName();

    /**
     * Maps manifest names to enum values and drops names the enum doesn't know. A null array
     * returns null; an empty array returns an empty list.
     */
    public static List<AndroidPermission> getDeniedPermissions(String[] permissions) {
        List<AndroidPermission> deniedPermissionList = null;

        if (permissions != null) {
            deniedPermissionList = new ArrayList<>();
            for (String manifestName : permissions) {
                AndroidPermission androidPermission = AndroidPermission.fromStringPermission(manifestName);
                if (androidPermission != null) {
                    deniedPermissionList.add(androidPermission);
                }
            }
        }

        return deniedPermissionList;
    }

    /**
     * Check the permission result array from the ActivityCompat.OnRequestPermissionsResultCallback.onRequestPermissionsResult();
     * callback.
     * <p>
     * Logs all permissions that have been denied by the user.
     */
    public static boolean allGranted(String permissions[], int[] grantResults) {
        // The loop continues past the first denial so that every denied permission is logged. A
        // permission with no matching grant result is not counted as denied, but an empty
        // grantResults array means the request was cancelled and returns false.
        boolean granted = grantResults.length > 0;

        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (result != PackageManager.PERMISSION_GRANTED) {
                    PosLogger.log(Level.WARNING, TAG, "Permission not granted for: " + permission);
                    granted = false;
                }
            }
        }

        return granted;
    }

    /**
     * Check if all the required permissions are granted
     *
     * @return true if all permissions granted
     */
    public static boolean hasPermissions(Context context) {
        boolean hasAllPermissions = true;

        // Before API 23 permissions are granted at install time, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first required permission that is not granted. Permissions excluded by
            // isRequired are never checked.
            for (AndroidPermission permission : AndroidPermission.values()) {
                boolean needPermission = isRequired(permission);

                if (needPermission) {
                    int permissionState = ContextCompat.checkSelfPermission(context, permission.manifestPermission);
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermissions = false;
                        break;
                    }
                }
            }
        } else {
            PosLogger.log(Level.INFO, TAG, "hasAllPermissionsGranted: Skipping permission check");
        }

        return hasAllPermissions;
    }

    /**
     * Check if all the given permissions are granted
     *
     * @return true if all permissions granted
     */
    public static boolean hasPermissions(Context context, List<AndroidPermission> permissionList) {
        boolean hasAllPermissions = true;

        // On API 23+ permissionList must be non-null. An empty list returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AndroidPermission permission : permissionList) {
                int permissionState = ContextCompat.checkSelfPermission(context, permission.manifestPermission);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        } else {
            PosLogger.log(Level.INFO, TAG, "hasAllPermissionsGranted: Skipping permission check");
        }

        return hasAllPermissions;
    }

    /**
     * A permission counts as blocked when it is not granted and
     * shouldShowRequestPermissionRationale returns false. That is also true for a permission never
     * requested before. Unlike hasPermissions, there is no API level check.
     */
    public static boolean needsSettingsRedirect(Context context, Activity activity) {
        boolean blocked = false;

        for (AndroidPermission permission : AndroidPermission.values()) {
            boolean needPermission = isRequired(permission);

            if (needPermission) {
                int permissionState = ContextCompat.checkSelfPermission(context, permission.manifestPermission);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.manifestPermission)) {
                        blocked = true;
                        break;
                    }
                }
            }
        }
        return blocked;
    }

    /**
     * Same rule as needsSettingsRedirect, applied to the given list without the isRequired
     * filter.
     */
    public static boolean requestPermissions(Context context, Activity activity, List<AndroidPermission> requestedPermissions) {
        boolean blocked = false;

        for (AndroidPermission permission : requestedPermissions) {
            int permissionState = ContextCompat.checkSelfPermission(context, permission.manifestPermission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.manifestPermission)) {
                    blocked = true;
                    break;
                }
            }
        }

        return blocked;
    }

    /**
     * Interface class used as callbacks for permission requests by the calling client.
     */
    public interface PermissionCallback {
        /**
         * Perform an action where all permissions are granted for the client
         */
        void onAllGranted();

        /**
         * Called when the denied permissions should be explained to the user
         */
        void onRationaleNeeded(List<AndroidPermission> permissionList);
    }

    /**
     * Main entry request method from calling client
     * <p>
     * Collects the required permissions that are denied and calls ActivityCompat.requestPermissions() for them
     *
     * @param rationaleForced skip the rationale callback and request the denied permissions directly
     */
    public void checkPermissions(Context context, Activity activity, boolean rationaleForced, final PermissionCallback callback) {
        PosLogger.logNested(Level.FINE, TAG, "Context = " + context + " / Activity = " + activity);

        final AtomicBoolean permissionDenied = new AtomicBoolean(false);
        final List<AndroidPermission> deniedPermissions = new ArrayList<>();

        // Only permissions that isRequired accepts are checked and requested.
        for (AndroidPermission permission : AndroidPermission.values()) {
            if(isRequired(permission)) {
                collectDeniedPermission(context, permissionDenied, deniedPermissions, permission);
            }
        }

        //Should the Rationale be shown?
        if (permissionDenied.get() && !rationaleForced) {
            //Rationale should be shown
            PosLogger.log(Level.INFO, TAG, "Permission Rationale should be shown to the user");
            // No system request is made on this path. The caller explains the listed permissions,
            // then calls again with rationaleForced true to request them.
            callback.onRationaleNeeded(deniedPermissions);
        } else {
            // With rationaleForced false, this branch is reached only when nothing is denied.
            if (deniedPermissions.isEmpty()) {
                PosLogger.log(Level.CONFIG, TAG, "All required permissions granted");
                callback.onAllGranted();
            } else {
                PosLogger.log(Level.INFO, TAG, "Application requires more permissions: " + deniedPermissions + "; Invoking ActivityCompat.requestPermissions()");
                // Results arrive in the activity's onRequestPermissionsResult with this request
                // code. requestPermissionsFor uses the same code.
                ActivityCompat.requestPermissions(activity, toManifestNames(deniedPermissions).toArray(new String[0]), 50234);

            }
        }
    }

    /**
     * Has no rationale step: denied permissions are requested at once, and the given list is not
     * filtered by isRequired.
     */
    public void checkPermissions(Context context, Activity activity, List<AndroidPermission> permissions, final PermissionCallback callback) {
        final AtomicBoolean permissionDenied = new AtomicBoolean(false);
        final List<AndroidPermission> deniedPermissions = new ArrayList<>();

        for (AndroidPermission permission : permissions) {
            collectDeniedPermission(context, permissionDenied, deniedPermissions, permission);
        }

        if (deniedPermissions.isEmpty()) {
            PosLogger.log(Level.CONFIG, TAG, "All required permissions granted");
            callback.onAllGranted();
        } else {
            PosLogger.log(Level.INFO, TAG, "Application requires more permissions: " + deniedPermissions + "; Invoking ActivityCompat.requestPermissions()");
            ActivityCompat.requestPermissions(activity, toManifestNames(deniedPermissions).toArray(new String[0]), 50234);
        }
    }

    /**
     * Adds the permission to the list and sets the flag when it is not granted, so the flag is
     * true exactly when the list is non-empty.
     */
    private void collectDeniedPermission(Context context, AtomicBoolean permissionDenied, List<AndroidPermission> deniedPermissions, AndroidPermission permission) {
        String manifestPermission = permission.manifestPermission;
        int permissionState = ContextCompat.checkSelfPermission(context, manifestPermission);
        String logState = (permissionState == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED";

        PosLogger.log(Level.FINE, TAG, "Permission state for " + manifestPermission + ": " + logState);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
            permissionDenied.set(true);
        }
    }

    private List<String> toManifestNames(List<AndroidPermission> deniedPermissions) {
        List<String> manifestNames = new ArrayList<>();
        for (AndroidPermission permission : deniedPermissions) {
            manifestNames.add(permission.manifestPermission);
        }

        return manifestNames;
    }

    /**
     * Returns a new fixed list on each call, independent of isRequired and the flavor.
     */
    public static List<AndroidPermission> getRequiredPermissions() {
        List<AndroidPermission> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(AndroidPermission.Bluetooth);
        requiredPermissions.add(AndroidPermission.BluetoothAdmin);
        requiredPermissions.add(AndroidPermission.AccessCoarseLocation);
        return requiredPermissions;
    }

    /**
     * The permission a Bluetooth pairing needs.
     */
    public static String getRequiredPermission() {
        return AndroidPermission.Bluetooth.manifestPermission;
    }

    public static boolean hasPermission(Context context, String manifestPermission) {
        return ContextCompat.checkSelfPermission(context, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Coarse location and audio are required only in partner or reseller flavors. External storage
     * writing is not required in Production run mode. Every other permission is required.
     */
    private static boolean isRequired(AndroidPermission permission) {
        boolean required = true;
        if ((permission == AndroidPermission.AccessCoarseLocation) || (permission == AndroidPermission.RecordAudio)) {
            if (!FlavorUtils.isBookFairFlavor() && !FlavorUtils.isTmobileFlavor()) {
                required = false;
            }
        }
        else if ((permission == AndroidPermission.WriteExternalStorage) && (AppConfig.runMode == AppConstants.Environment.Production)) {
            required = false;
        }

        return required;
    }

}
