/*
 * Redeclares the inherited permission callbacks as abstract, so every concrete subclass must
 * implement both the granted and the denied outcome.
 */
package com.selbetia.pos.ui.activity;

/**
 * Screen whose purpose is to get the Android permissions granted: requestAndroidPermissions
 * reports the outcome, which each such screen must handle.
 */
public abstract class PermissionActivity extends BaseSessionActivity {

    @Override
    protected abstract void onPermissionsGranted();

    @Override
    protected abstract void onPermissionsDenied();
}
