/*
 * Holds a single static hook that a register screen calls when it resumes, to reset the
 * customer-facing display.
 */
package com.selbetia.pos.receipt.devices;

import android.app.Activity;

import com.selbetia.pos.devices.CfdManager;
import com.tmobile.pospro.R;

/**
 * Sets up the hardware a register screen talks to each time it resumes. Screens with their own
 * customer display message (such as the receipt screen) override this step.
 */
public class DeviceListeners {

    /**
     * Puts the customer-facing display back to its welcome message for the resumed screen.
     */
    public static void register(Activity activity) {
        // The text is read through the activity's resources, so it follows that activity's locale.
        CfdManager.displayMessage(activity, activity.getString(R.string.cfd_label_welcome));
    }
}
