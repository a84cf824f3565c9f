/*
 * Answers questions about the device's form and orientation, shows toasts and shows or hides the
 * soft keyboard, all through the application instance from MainApplication. The phone, tablet and
 * long-screen answers come from bool resources, so Android picks each value from the resource set
 * that matches the device configuration. Both toast methods write the shown text to the audit log
 * under the tag "ActivityHelper". On long screens they also enlarge the toast text. The keyboard
 * methods log a debug line and do nothing else when given a null activity. They also skip the call
 * when the input method service is not returned.
 */
package com.selbetia.pos.receipt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.tmobile.pospro.R;

public final class DeviceHelper {

    /**
     * True on every phone in either orientation and on any other device while it is in portrait,
     * so a tablet held upright also counts.
     */
    public static boolean isPhoneOrPortrait() {
        return isPhone() || isPortrait();
    }

    public static boolean isPhone() {
        return MainApplication.getInstance().getResources().getBoolean(R.bool.is_phone);
    }

    public static boolean isTablet() {
        return MainApplication.getInstance().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isLongScreen() {
        return MainApplication.getInstance().getResources().getBoolean(R.bool.is_long);
    }

    public static void showToast(int stringId, int length) {
        // Other screens get a plain toast. Only long screens take the branch that changes the text
        // size.
        if (!DeviceHelper.isLongScreen()) {
            Toast.makeText(MainApplication.getInstance(), stringId, length).show();
        } else {
            Toast toast = Toast.makeText(MainApplication.getInstance(), stringId, length);
            // Finds the toast's own message TextView by the platform id so its size can be changed
            // before the toast is shown.
            TextView toast_text = (TextView)toast.getView().findViewById(android.R.id.message);
            // The size comes from the text_large dimension resource and is applied in sp units.
            toast_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainApplication.getInstance().getResources().getDimension(R.dimen.text_large));
            toast.show();
        }

        // Resolves stringId back to its text so the audit line holds the message rather than the
        // numeric id.
        AuditLogger.logDebug("ActivityHelper", AuditEvent.Generic, "showToast: " + MainApplication.getInstance().getResources().getString(stringId));
    }

    public static void showToast(String string, int length) {
        if (!DeviceHelper.isLongScreen()) {
            Toast.makeText(MainApplication.getInstance(), string, length).show();
        } else {
            Toast toast = Toast.makeText(MainApplication.getInstance(), string, length);
            TextView toast_text = (TextView)toast.getView().findViewById(android.R.id.message);
            toast_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainApplication.getInstance().getResources().getDimension(R.dimen.text_large));
            toast.show();
        }

        // Logs the string exactly as it was passed in.
        AuditLogger.logDebug("ActivityHelper", AuditEvent.Generic, "showToast: " + string);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            AuditLogger.logDebug("ActivityHelper", AuditEvent.Generic, "hideSoftKeyboard: activity is null");
        } else {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the decor view's window token, so the keyboard is hidden whichever view in
                // the window has focus.
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            AuditLogger.logDebug("ActivityHelper", AuditEvent.Generic, "showSoftKeyboard: activity is null");
        } else {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the keyboard's state, so calling this while the keyboard
                // is already open hides it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void showSoftKeyboardFor(Activity activity, EditText editText) {
        if (activity == null) {
            // The log text reuses the showSoftKeyboard wording, so audit lines from the two
            // methods look the same.
            AuditLogger.logDebug("ActivityHelper", AuditEvent.Generic, "showSoftKeyboard: activity is null");
        } else {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Requests the keyboard for editText itself with SHOW_IMPLICIT, rather than
                // toggling it for the whole window.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static boolean isPortrait() {
        // Any orientation other than ORIENTATION_PORTRAIT, including undefined, counts as not
        // portrait.
        return MainApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Tablets run the register in landscape; a tablet set up as a payment terminal is told apart
     * from the other tablets by its device type.
     */
    public static boolean isLandscapeDevice() {
        // A device that is not a tablet always gives false, whatever its terminal setting.
        return isTablet() && !AppSettings.isTerminalDevice();
    }

    public static boolean isLandscapeTerminal() {
        // On a tablet exactly one of this method and isLandscapeDevice is true. On a device that
        // is not a tablet both are false.
        return isTablet() && AppSettings.isTerminalDevice();
    }

    /**
     * True when the user has turned the system's auto-rotate off.
     */
    public static boolean isOrientationLocked() {
        // The default of 1 means a device with no stored value reads as auto-rotate on, so it is
        // treated as not locked.
        return Settings.System.getInt(MainApplication.getInstance().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }
}
