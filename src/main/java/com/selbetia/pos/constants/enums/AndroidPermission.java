/*
 * Links each Android manifest permission string the app handles to int title and description
 * resource values, and finds the constant for a permission string given at runtime.
 */
package com.selbetia.pos.constants.enums;

import com.tmobile.pospro.R;

public enum AndroidPermission {
    ReadPhoneState("android.permission.READ_PHONE_STATE", R.string.android_permission_required_read_phone_state_title, R.string.android_permission_required_read_phone_state_description),
    AccessNetworkState("android.permission.ACCESS_NETWORK_STATE", R.string.android_permission_required_access_network_state_title, R.string.android_permission_required_access_network_state_description),
    AccessWifiState("android.permission.ACCESS_WIFI_STATE", R.string.android_permission_required_access_wifi_state_title, R.string.android_permission_required_access_wifi_state_description),
    Internet("android.permission.INTERNET", R.string.android_permission_required_internet_title, R.string.android_permission_required_internet_description),
    Bluetooth("android.permission.BLUETOOTH", R.string.android_permission_required_bluetooth_title, R.string.android_permission_required_bluetooth_description),
    BluetoothAdmin("android.permission.BLUETOOTH_ADMIN", R.string.android_permission_required_bluetooth_admin_title, R.string.android_permission_required_bluetooth_admin_description),
    WakeLock("android.permission.WAKE_LOCK", R.string.android_permission_required_wake_lock_title, R.string.android_permission_required_wake_lock_description),
    ReceiveBootCompleted("android.permission.RECEIVE_BOOT_COMPLETED", R.string.android_permission_required_receive_boot_completed_title, R.string.android_permission_required_receive_boot_completed_description),
    Vibrate("android.permission.VIBRATE", R.string.android_permission_required_vibrate_title, R.string.android_permission_required_vibrate_description),
    AccessCoarseLocation("android.permission.ACCESS_COARSE_LOCATION", R.string.android_permission_required_access_coarse_location_title, R.string.android_permission_required_access_coarse_location_description),
    RecordAudio("android.permission.RECORD_AUDIO", R.string.android_permission_required_record_audio_title, R.string.android_permission_required_record_audio_description),
    WriteExternalStorage("android.permission.WRITE_EXTERNAL_STORAGE", R.string.android_permission_required_write_external_storage_title, R.string.android_permission_required_write_external_storage_description),
    ;

    /**
     * Exact platform permission name; fromStringPermission compares it with equals, so case and
     * spelling must match.
     */
    public final String manifestPermission;
    public final int titleResource;
    public final int descriptionResource;

    /**
     * Titles and descriptions are kept as plain int values; the enum itself never resolves them to
     * text.
     */
    AndroidPermission(String manifestPermission, int titleResource, int descriptionResource) {
        this.manifestPermission = manifestPermission;
        this.titleResource = titleResource;
        this.descriptionResource = descriptionResource;
    }

    /**
     * Scans the twelve constants in declaration order and returns the first whose
     * manifestPermission equals the argument; e.g. "android.permission.VIBRATE" gives Vibrate,
     * while "android.permission.CAMERA" or null gives null, since String.equals returns false for
     * both.
     */
    public static AndroidPermission fromStringPermission(String stringPermission) {
        // Null is the not-found result, so callers must check it before reading any field.
        AndroidPermission permission = null;
        for (AndroidPermission p : values()) {
            if (p.manifestPermission.equals(stringPermission)) {
                permission = p;
                // Every permission string is distinct, so stopping at the first hit skips no later
                // match.
                break;
            }
        }

        return permission;
    }
}
