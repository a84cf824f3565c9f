/*
 * Stand-in for Fabric (io.fabric.sdk.android), the start-up of the Crashlytics/Fabric reporting
 * service, which can't be had here. The stand-in kits need no start-up, so with() has nothing to do.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Does nothing; real Fabric initializes each kit.
     */
    public static void with(Context context, Kit... kits) {
        // Nothing to start: the stand-in Crashlytics keeps its keys in memory from the first call.
    }
}
