package com.selbetia.toolkit.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Helper class used to interact with the Android Fingerprint APIs.
 * <p/>
 * This class only checks to see if the fingerprint APIs are supported on the device.
 */
public class iM3FingerprintHelper {

    private static final String TAG = iM3FingerprintHelper.class.getSimpleName();

    private iM3FingerprintHelper() {}

    /**
     * Checks to see if fingerprint authentication is supported on this device.
     *
     * @param pContext application context.
     */
    public static boolean isFingerprintAuthSupported(Context pContext) {
        // Each failed check logs a warning and returns false at once, so the log names the first
        // check that failed.
        boolean result = false;

        // Check for permission before moving forward
        if (ActivityCompat.checkSelfPermission(pContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // The result is compared with PERMISSION_GRANTED for USE_FINGERPRINT; without the
            // permission nothing further is created or checked.
            iM3Logger.w(TAG,
                  "Fingerprint Permission has not been granted. Was the permission added to the application manifest?");
            return false;
        }

        // Create a reference to the fingerprint manager
        android.support.v4.hardware.fingerprint.FingerprintManagerCompat mFingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat
                .from(pContext);

        // Check to see if fingerprint hardware is detected
        if (!mFingerprintManager.isHardwareDetected()) {
            iM3Logger.w(TAG, "Fingerprint Sensor was not detected on the device.");
            return false;
        }

        // Check to see if there are enrolled fingerprints
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            iM3Logger.w(TAG, "No fingerprints enrolled. Add a trusted fingerprint from Android Settings.");
            return false;
        }

        // This point is reached only when all three checks passed, in order.
        result = true;
        return result;

    }
}
