/*
 * Static helpers build and show the app's dialogs from a FragmentActivity. Progress dialogs go
 * through ProgressDialogFragment, permission prompts through PermissionOverrideDialogFragment, and
 * every other alert through a DialogBuilder chain shown on the activity's support FragmentManager.
 * Most alerts use the shared tag "general_alert", and isDialogShowing and dismissDialog look
 * dialogs up by tag, so they cannot tell which helper opened a "general_alert" dialog. Server
 * failures pass from showResponseErrorWithListener through getErrorTitle and getResponseMessage,
 * which turn a Response into a title and a composite message. No state is kept between calls; each
 * helper works on the activity it is given.
 */
package com.selbetia.pos.receipt;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.ui.dialog.PermissionOverrideDialogFragment;
import com.selbetia.pos.ui.dialog.ProgressDialogFragment;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.selbetia.pos.ui.views.DialogBuilder;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility class for convenience display of dialogs.
 */
public class DialogHelper
{
    /**
     * Log tag for the PosLogger and AuditLogger calls in this class; it holds the fully qualified
     * class name.
     */
    private static final String TAG = DialogHelper.class.getName();

    public static void showProgress(FragmentActivity activity)
    {
        // The text comes from the generic progress resource; callers that want their own text use
        // showProgressMessage instead.
        ProgressDialogFragment.show(activity, activity.getResources().getString(R.string.dialog_progress_generic));
    }

    public static void showRetryProgressDialog(FragmentActivity activity, int pos, int totalNum)
    {
        // The resource format string receives pos and then totalNum, so a caller on step 3 of 5
        // passes 3 and 5.
        ProgressDialogFragment.show(activity, String.format(activity.getResources().getString(R.string.dialog_progress_generic_attempt), pos, totalNum));
    }

    public static void showProgressMessage(FragmentActivity activity, CharSequence message)
    {
        // Passes caller-supplied text straight through, unlike the resource-based progress helpers
        // around it.
        ProgressDialogFragment.show(activity, message);
    }

    public static void showProgressMessageWithFlag(FragmentActivity activity, CharSequence message, boolean indeterminate)
    {
        // Calls showOrUpdate rather than show, so the indeterminate flag is passed along with the
        // message.
        ProgressDialogFragment.showOrUpdate(activity, message, indeterminate);
    }

    public static void showUploadCountProgress(FragmentActivity activity, int pos, int totalNum)
    {
        // Uses the same argument order as the retry variant: pos and then totalNum fill the upload
        // count format string.
        ProgressDialogFragment.show(activity, String.format(activity.getResources().getString(R.string.dialog_progress_transaction_upload_count), pos, totalNum));
    }

    public static void showUploadAttemptProgress(FragmentActivity activity, int retry, int pos, int totalNum)
    {
        // Three format arguments go in the order retry, pos, totalNum, and the format string must
        // consume them in that order. For example, retry 2 on item 4 of 10 passes 2, 4, 10.
        ProgressDialogFragment.show(activity, String.format(activity.getResources().getString(R.string.dialog_progress_transaction_upload_attempt_count_format), retry, pos, totalNum));
    }

    public static void dismissProgress2(FragmentActivity activity)
    {
        // The activity reference is logged before delegating, so the log shows which activity the
        // dismissal was attempted on.
        PosLogger.logConfigWithTag(TAG, "dismissProgress() Invoked. Attempting to dismiss progress dialog using activity: " + activity);
        ProgressDialogFragment.dismiss2(activity);
    }

    public static boolean isProgressDialogShowing(FragmentActivity activity)
    {
        // True when ProgressDialogFragment.findProgressDialog returns a fragment for this
        // activity, and false when it returns null.
        return ProgressDialogFragment.findProgressDialog(activity) != null;
    }

    public static boolean isDialogShowing(FragmentActivity activity, String dialogTag)
    {
        // Stays false when activity is null, so a null activity reports no dialog instead of
        // throwing.
        boolean returnValue = false;

        if(activity != null)
        {
            PosLogger.logConfigWithTag(TAG, "Returning if dialog is showing for: " + activity);

            // Only checks that some fragment is registered under this tag in the support
            // FragmentManager. Many alerts share "general_alert", so a true result for that tag
            // does not say which alert is open.
            returnValue = activity.getSupportFragmentManager().findFragmentByTag(dialogTag) != null;
        }
        else
            PosLogger.logConfigWithTag(TAG, "Alert Dialog not showing.");

        return returnValue;
    }

    public static void showMessageAlert(final FragmentActivity activity, String message)
    {
        // The message is logged at CONFIG level before the dialog is built, so it is recorded even
        // if building or showing throws.
        PosLogger.logNested(Level.CONFIG, TAG, "Message = " + message);

        // The title and button text come from resources; only the message comes from the caller.
        String title = activity.getResources().getString(R.string.alert);
        String okBtnLabel = activity.getResources().getString(R.string.ok);

        // Has a single OK button with no listener attached. Outside touches are set not to cancel,
        // and back-button cancelling follows AppSettings.isTerminalDevice().
        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showTitledAlert(final FragmentActivity activity, String title, String message)
    {
        // Works like showMessageAlert, except the caller supplies the title; both title and
        // message are logged.
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title + "; Message = " + message);

        String okBtnLabel = activity.getResources().getString(R.string.ok);

        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Told at sign-in when DeviceInfo2.isSupported() turns the device down; OK only closes it.
     */
    public static void showDeviceNotSupported(FragmentActivity activity)
    {
        // Reuses showTitledAlert with resource strings, so this alert also uses the
        // "general_alert" tag and has no OK listener.
        showTitledAlert(activity, activity.getString(R.string.device_not_supported_title),
                activity.getString(R.string.device_not_supported_message));
    }

    public static void showTitledAlertWithListener(FragmentActivity activity, String title, String message,
                                                   OnClickListener listener)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title + "; Message = " + message);

        String okBtnLabel = activity.getResources().getString(R.string.ok);

        // Matches showTitledAlert, except the OK button gets the caller's listener.
        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel)
            .setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * The tag comes from the caller rather than being "general_alert", so the caller can later
     * find or close this dialog under its own tag with isDialogShowing or dismissDialog.
     */
    public static void showViewDialog(String tag, FragmentActivity activity, String title, View view, String positiveText,
                                     OnClickListener listener)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title);

        // The custom view takes the place of message text, which is why only the title was logged
        // above.
        new DialogBuilder()
            .setTitle(title)
            .setCustomView(view)
            .setPositiveText(positiveText).setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Lets the caller choose the single button's label, unlike showTitledAlertWithListener, which
     * uses the OK resource.
     */
    public static void showTitledAlertWithButton(FragmentActivity activity, String title, String message,
                                                 String buttonLabel, OnClickListener listener)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title + "; Message = " + message);

        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(buttonLabel).setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Button 1 maps to the positive button and button 2 to the negative one, and both are enabled.
     * The fragment is shown under the caller's tag.
     */
    public static void showViewAlertTwoButtons(String tag, FragmentActivity activity, String title, View view,
                                               String button1Text, OnClickListener listener1,
                                               String button2Text, OnClickListener listener2)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title);

        new DialogBuilder()
            .setTitle(title)
            .setCustomView(view)
            .setPositiveText(button1Text).setPositiveListener(listener1)
            .setPositiveEnabled(true)
            .setNegativeText(button2Text).setNegativeListener(listener2)
            .setNegativeEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Uses the same positive/negative mapping as showViewAlertTwoButtons, but shows message text
     * under the shared "general_alert" tag. showTrainingModePrompt is built on this method.
     */
    public static void showTwoButtonAlert(FragmentActivity activity, String title, String message,
                                          String button1Text, OnClickListener listener1,
                                          String button2Text, OnClickListener listener2)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title + "; Message = " + message);

        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(button1Text).setPositiveListener(listener1)
            .setPositiveEnabled(true)
            .setNegativeText(button2Text).setNegativeListener(listener2)
            .setNegativeEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Button 3 becomes the neutral button, alongside the positive and negative pair used by the
     * two-button variant.
     */
    public static void showThreeButtonAlert(FragmentActivity activity, String title, String message,
                                            String button1Text, OnClickListener listener1,
                                            String button2Text, OnClickListener listener2,
                                            String button3Text, OnClickListener listener3)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title + "; Message = " + message);

        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(button1Text).setPositiveListener(listener1)
            .setPositiveEnabled(true)
            .setNegativeText(button2Text).setNegativeListener(listener2)
            .setNegativeEnabled(true)
            .setNeutralText(button3Text).setNeutralListener(listener3)
            .setNeutralEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Displays a list of selectable text items.
     *
     * @param activity parent for the dialog
     * @param items string items to display
     * @param listener notified when item is selected
     */
    public static void showListDialog(FragmentActivity activity, String title, List<String> items, OnClickListener listener)
    {
        // Unlike the alerts, this uses build() instead of buildCustom, sets keep-open and
        // outside-touch cancelling to true, and never sets back-button cancelling.
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title);

        new DialogBuilder()
            .setTitle(title)
            .setItems(items)
                .setItemsListener(listener)
            .setKeepOpen(true)
            .setCancelableOnTouchOutside(true)
            .build()
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Same as showViewAlertTwoButtons, except the tag is fixed to "general_alert" rather than
     * supplied by the caller.
     */
    public static void showViewTwoButtonAlert(FragmentActivity activity, String title, View view,
                                              String positiveText, OnClickListener listener,
                                              String cancelText, OnClickListener cancelListener)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title);

        new DialogBuilder()
            .setTitle(title)
            .setCustomView(view)
            .setPositiveText(positiveText).setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setNegativeText(cancelText).setNegativeListener(cancelListener)
            .setNegativeEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * View-based counterpart of showThreeButtonAlert, also shown under "general_alert".
     */
    public static void showViewThreeButtonAlert(FragmentActivity activity, String title, View view,
                                                String positiveText, OnClickListener listener,
                                                String negativeText, OnClickListener negativeListener,
                                                String neutralText, OnClickListener neutralListener)
    {
        PosLogger.logNested(Level.CONFIG, TAG, "Title = " + title);

        new DialogBuilder()
            .setTitle(title)
            .setCustomView(view)
            .setPositiveText(positiveText).setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setNegativeText(negativeText).setNegativeListener(negativeListener)
            .setNegativeEnabled(true)
            .setNeutralText(neutralText).setNeutralListener(neutralListener)
            .setNeutralEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * Closes open dialog
     *
     * @param activity The dialog's activity
     * @param dialogTag The dialog's tag
     */
    public static void dismissDialog(FragmentActivity activity, String dialogTag)
    {
        // The cast requires any fragment under this tag to be a DialogFragment; a non-dialog
        // fragment under the same tag would throw ClassCastException. Unlike isDialogShowing, this
        // method requires a non-null activity.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);

        // An unknown tag is a no-op: nothing is logged and nothing is dismissed.
        if(dialog != null)
        {
            // The audit entry is written only when a dialog was actually found under the tag.
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "Dismissing Dialog: " + dialogTag);

            dialog.dismiss();
        }
    }

    /**
     * Shows the permission override prompt for a single permission.
     */
    public static void showPermissionPrompt(FragmentActivity activity, final Permission permission){
        // The anonymous ArrayList subclass uses an instance initializer to build a one-element
        // list holding the permission. Both listeners are passed as null.
        showPermissionDialog(activity, new ArrayList<Permission>() {
            {
                add(permission);
            }
        }, null, null);

    }

    public static void showPermissionPromptWithCallback(FragmentActivity activity, final Permission permission, PermissionOverrideDialogFragment.OverrideListener listener){
        // Builds the same one-element list as showPermissionPrompt, but passes on the caller's
        // OverrideListener; the neutral listener stays null.
        showPermissionDialog(activity, new ArrayList<Permission>() {
            {
                add(permission);
            }
        }, null, listener);

    }

    public static void showPermissionDialog(FragmentActivity activity, List<Permission> permissions, OnClickListener neutralListener,
                                            PermissionOverrideDialogFragment.OverrideListener listener)
    {
        // A new fragment is created on each call and configured before show. The parameter named
        // neutralListener is passed to setPositiveButtonListener.
        PermissionOverrideDialogFragment pinDialog = PermissionOverrideDialogFragment.newInstance();
        pinDialog.setPermissions(permissions);
        pinDialog.setPositiveButtonListener(neutralListener);
        pinDialog.setListener(listener);

        // Shown under PermissionOverrideDialogFragment.TAG, so isDialogShowing and dismissDialog
        // can find it with that tag.
        pinDialog.show(activity.getSupportFragmentManager(), PermissionOverrideDialogFragment.TAG);
    }

    public static void showPermissionFragment(FragmentActivity activity, DiscountWrapper discount, PermissionOverrideDialogFragment.OverrideListener listener)
    {
        // Configures the override fragment with a DiscountWrapper instead of a permission list,
        // and sets no button listener, only the OverrideListener.
        PermissionOverrideDialogFragment pinDialog = PermissionOverrideDialogFragment.newInstance();
        pinDialog.setDiscount(discount);
        pinDialog.setListener(listener);

        pinDialog.show(activity.getSupportFragmentManager(), PermissionOverrideDialogFragment.TAG);
    }

    public static void showCommunicationErrorDefault(FragmentActivity activity)
    {
        // The cast gives the null argument the OnClickListener type of showConnectionError's
        // second parameter.
        showConnectionError(activity, (OnClickListener) null);
    }

    public static void showConnectionError(FragmentActivity activity, OnClickListener okBtnListener)
    {
        String title = activity.getResources().getString(R.string.error);
        String msg = activity.getResources().getString(R.string.communicationerror_message);
        String okBtnLabel = activity.getResources().getString(R.string.ok);

        // Unlike most alerts here, this one sets keep-open and outside-touch cancelling to true.
        // The OK listener may be null, as showCommunicationErrorDefault passes.
        new DialogBuilder()
            .setTitle(title)
            .setMessage(msg)
            .setPositiveText(okBtnLabel).setPositiveListener(okBtnListener)
            .setPositiveEnabled(true)
            .setKeepOpen(true)
            .setCancelableOnTouchOutside(true)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showInvalidCredentialsDefault(FragmentActivity activity)
    {
        // Passes a null close listener, in the same way as showCommunicationErrorDefault.
        showInvalidCredentials(activity, null);
    }

    public static void showInvalidCredentials(FragmentActivity activity, OnClickListener closeBtnListener)
    {
        String title = activity.getResources().getString(R.string.alert);
        String msg = activity.getResources().getString(R.string.invalidcreds_message);
        String closeBtnLabel = activity.getResources().getString(R.string.ok);

        // Uses the same builder settings as showConnectionError (keep-open and cancel on outside
        // touch), with the invalid-credentials message under the alert title.
        new DialogBuilder()
            .setTitle(title)
            .setMessage(msg)
            .setPositiveText(closeBtnLabel).setPositiveListener(closeBtnListener)
            .setPositiveEnabled(true)
            .setKeepOpen(true)
            .setCancelableOnTouchOutside(true)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showLowQuantityAlert(FragmentActivity activity, BigDecimal quantity,
                                            OnClickListener listener)
    {
        String title = activity.getResources().getString(R.string.quantity_tracking_low_quantity_title);
        // TextFormatUtils.toPlainDecimal renders the quantity before it is inserted into the
        // resource format string.
        String message = String.format(activity.getResources().getString(R.string.quantity_tracking_low_quantity_message),
                                       TextFormatUtils.toPlainDecimal(quantity));
        String okBtnLabel = activity.getResources().getString(R.string.ok);

        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel).setPositiveListener(listener)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showZeroQuantityAlert(FragmentActivity activity, boolean showCancelButton, BigDecimal quantity,
                                             OnClickListener confirmListener, OnClickListener cancelListener)
    {
        String title = activity.getResources().getString(R.string.quantity_tracking_zero_quantity_title);
        // This text is built on every call, but it becomes the message only when showCancelButton
        // is false.
        String noSaleMessage = String.format(activity.getResources().getString(R.string.quantity_tracking_zero_quantity_no_sale_message),
                                             TextFormatUtils.toPlainDecimal(quantity));
        // showCancelButton picks the text: true gives the confirmation message and false the
        // no-sale message. Both embed the same plain-decimal quantity.
        String message = showCancelButton ? String.format(activity.getResources().getString(R.string.quantity_tracking_zero_quantity_confirmation_message),
                                                          TextFormatUtils.toPlainDecimal(quantity)) :
                                            noSaleMessage;
        String okBtnLabel = activity.getResources().getString(R.string.ok);
        String cancelBtnLabel = activity.getResources().getString(R.string.cancel);

        // When showCancelButton is false, the negative text is null and the button is disabled,
        // though cancelListener is still attached. When it is true, Cancel is labelled and enabled
        // next to OK.
        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel).setPositiveListener(confirmListener)
            .setPositiveEnabled(true)
            .setNegativeText(showCancelButton ? cancelBtnLabel : null).setNegativeListener(cancelListener)
            .setNegativeEnabled(showCancelButton)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showResponseError(FragmentActivity activity, Response response)
    {
        // Delegates with no OK listener.
        showResponseErrorWithListener(activity, response, null);
    }

    public static void showResponseErrorWithListener(FragmentActivity activity, Response response, OnClickListener listener)
    {
        // A null response opens no dialog and writes no audit entry.
        if(response != null)
        {
            // getErrorTitle and getResponseMessage supply the title and message, falling back to
            // resource strings when the response lacks text.
            String title = getErrorTitle(activity, response);
            String message = getResponseMessage(activity, response);
            String okBtnLabel = activity.getResources().getString(R.string.ok);

            new DialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(okBtnLabel).setPositiveListener(listener)
                .setPositiveEnabled(true)
                .setKeepOpen(false)
                .setCancelableOnTouchOutside(false)
                .setCancelableOnBack(AppSettings.isTerminalDevice())
                .buildCustom(R.layout.custom_alert_dialog)
                .show(activity.getSupportFragmentManager(), "general_alert");

            // The audit entry is logged under the calling activity's class name after the dialog
            // is shown. It records the response DTO as JSON, or the literal "null responseDto"
            // when there is none.
            AuditLogger.logDebug(activity.getClass().getName(), AuditEvent.Generic, "showResponseError using: " +
                                                                                    (response.getDto() != null ? response.getDto().toJson() : "null responseDto"));
        }
    }

    public static void showSessionTimeoutWarning(FragmentActivity activity, OnClickListener confirmListener)
    {
        String title = activity.getResources().getString(R.string.alert);
        // AppSettings.isAllowScreenLockPin() chooses between the screen-locked warning text and
        // the logout warning text.
        String message = AppSettings.isAllowScreenLockPin() ?
                            activity.getResources().getString(R.string.dialog_inactivity_timeout_locked_warning) :
                            activity.getResources().getString(R.string.dialog_inactivity_timeout_logout_warning);
        String yesBtnLabel = activity.getResources().getString(R.string.yes);

        // Shown under its own "session_timeout_warning" tag, so callers can check or close it with
        // isDialogShowing or dismissDialog without matching a "general_alert" dialog. Yes is the
        // only button.
        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(yesBtnLabel).setPositiveListener(confirmListener)
            .setPositiveEnabled(true)
            .setKeepOpen(false)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog)
            .show(activity.getSupportFragmentManager(), "session_timeout_warning");
    }

    /**
     * activity is final so that the anonymous click listener below can capture it.
     */
    public static void showClockSyncAlert(final FragmentActivity activity)
    {
        String title = activity.getResources().getString(R.string.alert);
        String message = activity.getResources().getString(R.string.clock_sync_required);
        // The positive button is labelled with the clock sync settings string rather than OK,
        // matching its action of opening system settings.
        String posBtnLabel = activity.getResources().getString(R.string.clock_sync_settings);

        new DialogBuilder()
        .setTitle(title)
        .setMessage(message)
        .setPositiveText(posBtnLabel)
        .setPositiveListener(new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Starts the system date and time settings screen via
                // Settings.ACTION_DATE_SETTINGS, using the captured activity.
                activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        })
        .setPositiveEnabled(true)
        .setKeepOpen(false)
        .setCancelableOnTouchOutside(false)
        .setCancelableOnBack(AppSettings.isTerminalDevice())
        .buildCustom(R.layout.custom_alert_dialog)
        .show(activity.getSupportFragmentManager(), "general_alert");
    }

    /**
     * This is to display confirmation dialog before issuing a logout command
     * @param activity the current activity
     * @param listener the listener which will be leveraged on button click of the show dialog
     */
    public static void showLogoutConfirmation(FragmentActivity activity, OnClickListener listener){
        String title = activity.getResources().getString(R.string.please_confirm);
        String message = activity.getResources().getString(R.string.dialog_logout_message);
        String logoutLabel = activity.getResources().getString(R.string.log_out);
        String cancelLabel = activity.getResources().getString(R.string.cancel);

        // Only the logout button carries the caller's listener; the Cancel button has text but no
        // listener.
        new DialogBuilder()
        .setTitle(title)
        .setMessage(message)
        .setPositiveText(logoutLabel)
        .setPositiveListener(listener)
        .setPositiveEnabled(true)
        .setNegativeText(cancelLabel)
        .setNegativeEnabled(true)
        .setKeepOpen(false)
        .setCancelableOnTouchOutside(false)
        .setCancelableOnBack(AppSettings.isTerminalDevice())
        .buildCustom(R.layout.custom_alert_dialog)
        .show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static String getErrorTitle(FragmentActivity activity, Response response)
    {
        // Uses the response's exception title only when the response is non-null and the title is
        // non-empty; otherwise it falls back to the generic error string. For example, a title of
        // "" gives the error resource.
        return response != null && !TextUtils.isEmpty(response.getExceptionTitle()) ? response.getExceptionTitle() :
                                                                                      activity.getResources().getString(R.string.error);
    }

    public static String getResponseMessage(FragmentActivity activity, Response response)
    {
        // The text is built from up to three parts: the response message, a bracketed exception
        // code when a message exists, and any getResponseDetails text.
        String responseMessage = null;
        if(response != null)
        {
            String message = response.getMessage();
            ExceptionCode exceptionCode = response.getExceptionCode();
            // When isInternalError() is true, the exception code is left out even if one is set.
            boolean noExceptionCode = response.isInternalError();

            /* Construct the message */
            StringBuilder details = new StringBuilder();
            // The exception code is appended only inside this check, so a response with a code but
            // an empty message shows no code at all.
            if(!TextUtils.isEmpty(message))
            {
                details.append(message);

                /* Append exception code if it exists and this is not an internal error */
                if(!noExceptionCode && exceptionCode != null)
                {
                    // For example, message "Declined" with a code whose key is 51 yields "Declined
                    // (", then the exceptioncode_label text, then " 51)".
                    details.append(" (");
                    details.append(activity.getResources().getString(R.string.exceptioncode_label));
                    details.append(" ");
                    details.append(String.valueOf(exceptionCode.key));
                    details.append(")");
                }
            }

            /* Add optional response details */
            String responseDetails = getResponseDetails(response);
            // getResponseDetails returns null, and TextUtils.isEmpty treats null as empty, so this
            // branch adds nothing.
            if(!TextUtils.isEmpty(responseDetails))
                details.append(responseDetails);

            /* Assign final composite message */
            responseMessage = details.length() > 0 ? details.toString() :
                                                     activity.getResources().getString(R.string.error_noinfo_message);
        }
        else
            responseMessage = activity.getResources().getString(R.string.error_noinfo_message);

        // A null response, and a response whose message and details are both empty, both end at
        // the error_noinfo_message resource, so the result is never null.
        return responseMessage;
    }

    public static String getResponseDetails(Response response)
    {
        // Returns null for every response; getResponseMessage treats that as having no details.
        return null;
    }

    public static void showPinAttemptsExceeded(FragmentActivity activity, OnClickListener onClickListener)
    {
        String title = activity.getResources().getString(R.string.alert);
        String message = activity.getResources().getString(R.string.login_max_attempts);
        String okBtnLabel = activity.getResources().getString(R.string.ok);

        // The built dialog is kept in a variable so setCancelable can be called on the fragment
        // before it is shown.
        DialogFragment dialog = new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(okBtnLabel).setPositiveListener(onClickListener)
            .setPositiveEnabled(true)
            .setKeepOpen(true)
            .setCancelableOnTouchOutside(true)
            .setCancelableOnBack(AppSettings.isTerminalDevice())
            .buildCustom(R.layout.custom_alert_dialog);
        // setCancelable(false) is applied after the builder's outside-touch and back settings and
        // before show, so the DialogFragment's own cancelable flag is false when the dialog
        // appears.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "general_alert");
    }

    public static void showTrainingModePrompt(FragmentActivity activity, String message,
                                              OnClickListener cancelListener, OnClickListener exitListener)
    {
        // The stay button is the positive button wired to cancelListener; the exit button is the
        // negative button wired to exitListener.
        showTwoButtonAlert(activity, activity.getString(R.string.training_mode_prompt_header), message,
                           activity.getString(R.string.training_mode_stay), cancelListener,
                           activity.getString(R.string.training_mode_exit), exitListener);
    }

    /**
     * Returns the shown fragment so the caller can dismiss it directly. It also uses the
     * "general_alert" tag, so a tag lookup may match a different alert.
     */
    public static DialogFragment showSetupProgress(FragmentActivity activity, String message, OnClickListener cancelListener)
    {
        String title = activity.getResources().getString(R.string.setup);
        String cancelBtnLabel = activity.getResources().getString(R.string.cancel);

        // No positive button is configured, so Cancel is the only action. The dialog uses the
        // terminal setup progress layout instead of custom_alert_dialog.
        DialogFragment dialog = new DialogBuilder()
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setNegativeText(cancelBtnLabel).setNegativeListener(cancelListener)
                                    .setNegativeEnabled(true)
                                    .setKeepOpen(false)
                                    .setCancelableOnTouchOutside(false)
                                    .setCancelableOnBack(AppSettings.isTerminalDevice())
                                    .buildCustom(R.layout.terminal_setup_progress_dialog_layout);
        // As in showPinAttemptsExceeded, the fragment is made non-cancelable before show.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "general_alert");

        return dialog;
    }
}
