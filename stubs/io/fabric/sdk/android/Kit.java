/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), part of the Crashlytics/Fabric reporting
 * service, which can't be had here. Only what Fabric.with needs to type its arguments.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
