/*
 * Runs the register-side accessory display screen, driven by commands that arrive over a
 * background service. onCreate starts the service so it keeps running, and onResume binds to it.
 * On connect, startServer receives an AccessoryCommandListener, whose onCommandReceived sends each
 * command type to a handler. Handlers show or dismiss a shared alert dialog, cache splash or ad
 * images, reply with a version, run a self-update, or switch to another screen activity, finishing
 * the current one. The application's enabled flag is set while resumed and gates every dialog.
 * Image changes are stored in preferences and announced through local broadcasts.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.web.BinaryDownloadTask;
import com.selbetia.pos.async.web.DeviceVersionTask;
import com.selbetia.pos.async.web.KeyValueStatusTask;
import com.selbetia.pos.constants.enums.BinaryDownloadStatus;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.UpdateInstaller;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.BinaryDownloadResult;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.VersionResponseDto;
import com.selbetia.pos.services.AccessoryDisplayService;
import com.tmobile.pospro.R;

import java.io.File;
import java.util.Date;

@SuppressLint("Registered")
public class RegisterAccessoryDisplayActivity extends AppCompatActivity {
    /**
     * Runtime class name, so log lines show which concrete screen activity logged them.
     */
    protected final String logTag = getClass().getName();
    /**
     * Shared application object, read once when the class loads; its enabled flag is what
     * showAlert and dismissAlert check.
     */
    protected static final MainApplication application = MainApplication.getInstance();

    /**
     * Set only in onServiceConnected, from the binder's startServer call; sendCommand uses it with
     * no null check, so commands can only be sent after the first connection.
     */
    private AccessoryDisplayService accessoryDisplayService;
    
    /**
     * Registered in onResume and unregistered in onPause, so onSplashImageUpdated only runs while
     * this screen is in the foreground.
     */
    private BroadcastReceiver splashImageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onSplashImageUpdated();
        }
    };
    
    /**
     * Same lifecycle as splashImageReceiver, but triggers onAdImageUpdated on the
     * "ad_image_updated" action.
     */
    private BroadcastReceiver adImageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onAdImageUpdated();
        }
    };

    /**
     * Each bind in onResume leads back here, so startServer is called again on every resume with a
     * fresh listener, and the stored service reference is replaced.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            AccessoryDisplayService.ServiceBinder serviceBinder = (AccessoryDisplayService.ServiceBinder)service;
            accessoryDisplayService = serviceBinder.startServer(new AccessoryCommandListener());
            PosLogger.logConfigWithTag(logTag, "Connected to AccessoryDisplayService");
        }
        // Only logs; accessoryDisplayService keeps its last value after a disconnect.
        @Override public void onServiceDisconnected(ComponentName name) {
            PosLogger.logConfigWithTag(logTag, "Disconnected from AccessoryDisplayService");
        }
    };

    /**
     * Callbacks from the service; an inner class so it can call this activity's protected handlers
     * directly.
     */
    private class AccessoryCommandListener implements AccessoryDisplayService.CommandListener {
        @Override public void onConnected() {
            PosLogger.logConfigWithTag(logTag, "On Device Connect");
        }
        @Override public void onCommandSent(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(logTag, "Send Command Complete: " + command.getCommandType().name());
        }
        @Override public void onCommandSendFailed(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(logTag, "Send Command Error: " + command.getCommandType().name());
        }
        /**
         * The command type is compared against each known value in turn, and the first match runs
         * its handler. A type with no matching branch is logged above and otherwise ignored.
         */
        @Override public void onCommandReceived(final AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(logTag, "On Receive Command: " + command.getCommandType().name());
            
            if(command.getCommandType() == RegisterAccessoryDisplayCommand.GetVersion) {
                sendVersion();
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.SelfUpdate) {
                selfUpdate();
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.ShowAlert) {
                // The alert fields come from the command unchanged, so the remote side controls
                // the message, the spinner and the auto-dismiss delay.
                showAlert(command.getAlertMessage(),
                          command.isAlertShowProgress(),
                          command.getAlertSelfDismissSeconds());
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.DismissAlert) {
                dismissAlert();
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.UpdateSplashImage) {
                updateSplashImage(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.UpdateAdImage) {
                updateAdImage(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoSplash) {
                gotoSplash();
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoCart) {
                gotoCart(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoPayment) {
                gotoPayment(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoTip) {
                gotoTip(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoSignature) {
                gotoSignature(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoReceipt) {
                gotoReceipt(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoEmail) {
                gotoEmail(command);
            }
            else if(command.getCommandType() == RegisterAccessoryDisplayCommand.GotoFinished) {
                gotoFinished();
            }
        }
        /**
         * When the device goes away, the display falls back to the splash screen; gotoSplash does
         * nothing if that screen is already showing.
         */
        @Override public void onDisconnected() {
            PosLogger.logConfigWithTag(logTag, "On Device Disconnect");
            gotoSplash();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the accessory screen awake and hides the status bar for as long as this window is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Low-profile mode dims the system bar icons instead of hiding them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Starting the service, as well as binding it, keeps it alive across the unbind and rebind
        // that happen when one screen activity finishes and the next resumes.
        startDisplayService();
    }

    @Override protected void onResume() {
        super.onResume();
        // Marks the activity as able to host dialogs; onPause clears this again.
        application.setEnabled(true);
        bindDisplayService();
        LocalBroadcastManager.getInstance(this).registerReceiver(splashImageReceiver, new IntentFilter("splash_image_updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(adImageReceiver, new IntentFilter("ad_image_updated"));
    }

    /**
     * Teardown reverses onResume. dismissAlert must run before setEnabled(false), because
     * dismissAlert does nothing once the flag is cleared, and an open alert would then stay
     * attached.
     */
    @Override protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashImageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adImageReceiver);
        unbindDisplayService();
        dismissAlert();
        application.setEnabled(false);
    }

    /**
     * Empty hook run on the "splash_image_updated" broadcast. Screens that show the splash image
     * override it to reload the file.
     */
    protected void onSplashImageUpdated() {}
    
    /**
     * Empty hook run on the "ad_image_updated" broadcast, for screens that show the ad image.
     */
    protected void onAdImageUpdated() {}

    /**
     * Forwards to the bound service. This throws if no service connection has completed yet,
     * because the field is still null.
     */
    protected void sendCommand(AccessoryDisplayCommand command) {
        accessoryDisplayService.sendCommand(command);
    }
    
    /**
     * The fade transitions are set only on Lollipop and later, since Window transitions don't
     * exist before that.
     */
    protected void launchActivity(Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
        ActivityCompat.startActivity(this, intent, null);
        // Finishing after the launch leaves only one accessory screen activity alive at a time;
        // each goto method replaces the current screen instead of stacking on top of it.
        finish();
    }

    /**
     * The back key is ignored, so someone at the accessory screen cannot leave it; screen changes
     * come only from commands.
     */
    @Override public void onBackPressed() {}

    /**
     * A single dialog is kept under the tag "general_alert". If one is already showing, its
     * content is updated in place. Repeated calls, such as download progress from 10 to 20 to 30,
     * change one dialog instead of opening new ones. While the activity is paused the alert is
     * dropped and only logged.
     */
    protected void showAlert(String alertMessage, boolean showProgress, int selfDismissDelay) {
        if(application.isEnabled()) {
            DialogFragment alertFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("general_alert");
            if(alertFragment != null)
                ((AccessoryDisplayAlertDialogFragment)alertFragment).updateContent(alertMessage, showProgress, selfDismissDelay);
            else
                AccessoryDisplayAlertDialogFragment.newInstance(alertMessage, showProgress, selfDismissDelay).show(getSupportFragmentManager(), "general_alert");
        }
        else
            PosLogger.logConfigWithTag(logTag, "Activity not available - skipping alert dialog");
    }

    /**
     * Does nothing while paused or when no alert with the shared tag exists.
     */
    protected void dismissAlert() {
        if(application.isEnabled()) {
            DialogFragment alertFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("general_alert");
            if(alertFragment != null)
                alertFragment.dismiss();
        }
    }

    /**
     * Serializes the whole command to JSON under a fixed extra key; getCommandExtra reads the same
     * key back on the launched screen.
     */
    protected void putCommandExtra(Intent intent, AccessoryDisplayCommand command) {
        intent.putExtra("accessory_display_command", command.toJson());
    }

    /**
     * Reads from this activity's own launch intent and returns null when it was started without a
     * command, for example by gotoSplash or gotoFinished.
     */
    protected AccessoryDisplayCommand getCommandExtra() {
        String commandJson = getIntent().getStringExtra("accessory_display_command");
        return commandJson != null ? ((AccessoryDisplayCommand)new AccessoryDisplayCommand().fromJson(commandJson)) : null;
    }

    private void startDisplayService() {
        Intent intent = new Intent(this, AccessoryDisplayService.class);
        startService(intent);
    }
    
    /**
     * BIND_AUTO_CREATE creates the service if it isn't running. onServiceConnected later fills in
     * accessoryDisplayService.
     */
    private void bindDisplayService() {
        Intent intent = new Intent(this, AccessoryDisplayService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDisplayService() {
        unbindService(serviceConnection);
    }
    
    /**
     * Replies to GetVersion with the fixed value 400, not a value read from the installed package.
     */
    protected void sendVersion() {
        AccessoryDisplayCommand command = new AccessoryDisplayCommand();
        command.setCommandType(RegisterAccessoryDisplayCommand.SendVersion);
        command.setVersion(400);
        sendCommand(command);
    }
    
    /**
     * The SelfUpdate command has no parameters; the whole check, download and install flow starts
     * from checkForUpdate.
     */
    protected void selfUpdate() {
        checkForUpdate();
    }

    /**
     * An empty or null URL clears the cached splash image. Otherwise the image at the URL is
     * fetched into the app's files directory under "image_splash", and the URL is remembered in
     * preferences on success.
     */
    protected void updateSplashImage(AccessoryDisplayCommand command) {
        final String url = command.getSplashImageUrl();
        String savedUrl = PrefHelper.getString("accessory_display_splash_url", null);
        String filePath = FileHelper.getFilesDirPath(this) + "image_splash"; 
        if(TextUtils.isEmpty(url)) {
            clearSplashImage();
        }
        else {
            // The last argument is true when the URL differs from the stored one, which includes
            // when no URL is stored yet. Requesting the same URL twice passes false.
            new KeyValueStatusTask(this, url, filePath, !url.equals(savedUrl)) {
                @Override protected void onPostExecute(Response<StatusResponseDto> response) {
                    // A not-modified reply counts as success: the cached file is kept, the URL is
                    // stored again, and listeners are notified.
                    if(!response.isSuccessful() && !response.isNotModified()) {
                        clearSplashImage();
                        // On failure the cached image is always cleared, but a not-found reply
                        // raises no alert. Any other failure sends a ShowAlert command back to the
                        // device, not a local dialog.
                        if(response.getHttpStatusCode() != HttpStatusCode.NotFound) {
                            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
                            command.setCommandType(RegisterAccessoryDisplayCommand.ShowAlert);
                            // When the response carries a body, the message includes the status
                            // code's key; without one it is treated as a connection problem, and
                            // the connection text fills the same format slot.
                            if(!response.isDtoNull())
                                command.setAlertMessage(String.format(getString(R.string.accessory_dialog_registeraccessory_saveimage_error), String.valueOf(response.getHttpStatusCode().key)));
                            else
                                command.setAlertMessage(String.format(getString(R.string.accessory_dialog_registeraccessory_saveimage_error), getString(R.string.accessory_dialog_registeraccessory_saveimage_error_connection)));
                            sendCommand(command);
                        }
                    }
                    else {
                        // The URL is stored only after the image was fetched or confirmed
                        // unchanged, so a failed download never leaves a stale URL paired with a
                        // missing file.
                        PrefHelper.setString("accessory_display_splash_url", url);
                        broadcastUpdate("splash_image_updated");
                    }
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Same flow as updateSplashImage, using the ad URL, the "image_ad" file, the
     * "accessory_display_ad_url" preference and the "ad_image_updated" broadcast.
     */
    protected void updateAdImage(AccessoryDisplayCommand command) {
        final String url = command.getAdImageUrl();
        String savedUrl = PrefHelper.getString("accessory_display_ad_url", null);
        String filePath = FileHelper.getFilesDirPath(this) + "image_ad";
        if(TextUtils.isEmpty(url)) {
            clearAdImage();
        }
        else {
            new KeyValueStatusTask(this, url, filePath, !url.equals(savedUrl)) {
                @Override protected void onPostExecute(Response<StatusResponseDto> response) {
                    if(!response.isSuccessful() && !response.isNotModified()) {
                        clearAdImage();
                        if(response.getHttpStatusCode() != HttpStatusCode.NotFound) {
                            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
                            command.setCommandType(RegisterAccessoryDisplayCommand.ShowAlert);
                            if(!response.isDtoNull())
                                command.setAlertMessage(String.format(getString(R.string.accessory_dialog_registeraccessory_saveimage_error), String.valueOf(response.getHttpStatusCode().key)));
                            else
                                command.setAlertMessage(String.format(getString(R.string.accessory_dialog_registeraccessory_saveimage_error), getString(R.string.accessory_dialog_registeraccessory_saveimage_error_connection)));
                            sendCommand(command);
                        }
                    }
                    else {
                        PrefHelper.setString("accessory_display_ad_url", url);
                        broadcastUpdate("ad_image_updated");
                    }
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Deletes the file and its stored URL together, then broadcasts, so screens reload and find no
     * splash image. The next update with any URL then sees a changed URL.
     */
    private void clearSplashImage() {
        FileHelper.deleteFile(FileHelper.getFilesDirPath(this) + "image_splash");
        PrefHelper.remove("accessory_display_splash_url");
        broadcastUpdate("splash_image_updated");
    }

    /**
     * Ad counterpart of clearSplashImage, with the same file, preference and broadcast pairing.
     */
    private void clearAdImage() {
        FileHelper.deleteFile(FileHelper.getFilesDirPath(this) + "image_ad");
        PrefHelper.remove("accessory_display_ad_url");
        broadcastUpdate("ad_image_updated");
    }

    /**
     * The action string doubles as the broadcast type; the receivers registered in onResume filter
     * on exactly these action names.
     */
    private void broadcastUpdate(final String type) {
        Intent intent = new Intent(type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Checks the exact runtime class, so the splash screen doesn't relaunch itself. Launching
     * replaces the current screen through launchActivity.
     */
    protected void gotoSplash() {
        if(getClass() != RegisterAccSplashActivity.class) {
            Intent intent = new Intent(this, RegisterAccSplashActivity.class);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccSplashActivity already showing - skipping");
    }

    /**
     * The command is attached only when it carries a cart, so the cart screen may start with a
     * null getCommandExtra. If the cart screen is already showing, the new cart goes to updateCart
     * without a relaunch.
     */
    protected void gotoCart(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccCartActivity.class) {
            Intent intent = new Intent(this, RegisterAccCartActivity.class);
            if(command.getCart() != null)
                putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else if(command.getCart() != null) {
            PosLogger.logConfigWithTag(logTag, "RegisterAccCartActivity already showing - updating cart");
            updateCart(command.getCart());
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccCartActivity already showing - skipping");
    }
    
    /**
     * In this class the method only logs when called from a screen other than the cart one; the
     * cart screen overrides it to redraw the cart.
     */
    protected void updateCart(Cart cart) {
        if(getClass() != RegisterAccCartActivity.class)
            PosLogger.logConfigWithTag(logTag, "RegisterAccCartActivity not showing - skipping");
    }

    /**
     * Payment, tip, signature, receipt and email screens all follow this pattern: launch with the
     * command attached, or log and skip if already showing, without updating the visible screen.
     */
    protected void gotoPayment(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccPaymentActivity.class) {
            Intent intent = new Intent(this, RegisterAccPaymentActivity.class);
            putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccPaymentActivity already showing - skipping");
    }

    protected void gotoTip(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccTipActivity.class) {
            Intent intent = new Intent(this, RegisterAccTipActivity.class);
            putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccTipActivity already showing - skipping");
    }

    protected void gotoSignature(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccSignatureActivity.class) {
            Intent intent = new Intent(this, RegisterAccSignatureActivity.class);
            putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccSignatureActivity already showing - skipping");
    }

    protected void gotoReceipt(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccReceiptActivity.class) {
            Intent intent = new Intent(this, RegisterAccReceiptActivity.class);
            putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccReceiptActivity already showing - skipping");
    }

    protected void gotoEmail(AccessoryDisplayCommand command) {
        if(getClass() != RegisterAccEmailActivity.class) {
            Intent intent = new Intent(this, RegisterAccEmailActivity.class);
            putCommandExtra(intent, command);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccEmailActivity already showing - skipping");
    }

    /**
     * The finished screen is launched without a command extra, like the splash screen.
     */
    protected void gotoFinished() {
        if(getClass() != RegisterAccFinishedActivity.class) {
            Intent intent = new Intent(this, RegisterAccFinishedActivity.class);
            launchActivity(intent);
        }
        else
            PosLogger.logConfigWithTag(logTag, "RegisterAccFinishedActivity already showing - skipping");
    }

    /**
     * The "checking" alert uses a delay of 0, so it stays up until a later result replaces or
     * dismisses it. The version lookup runs on the thread pool, so it doesn't wait behind other
     * AsyncTasks.
     */
    protected void checkForUpdate() {
        showAlert(getString(R.string.accessory_updater_checking), false, 0);
        new DeviceVersionTask(this, AppSettings.getAgencyId(), AppSettings.getDeviceType()) {
            @Override protected void onPostExecute(Response<VersionResponseDto> response) {
                // The response is handed to handleVersionResponse on the activity from the task's
                // getActivity(), cast back to this class.
                super.onPostExecute(response);
                ((RegisterAccessoryDisplayActivity)getActivity()).handleVersionResponse(response);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A successful response must carry all four of download URL, release time, display version and
     * file hash. If any is missing, or the request failed, the error is only logged and the
     * "checking" alert is left as it was.
     */
    private void handleVersionResponse(Response<VersionResponseDto> response) {
        if(response.isSuccessful()) {
            String downloadUrl = response.getDto().getDownloadUrl();
            Date releaseDatetime = response.getDto().getReleaseDateTime();
            String displayVersion = response.getDto().getDisplayVersion();
            String fileHash = response.getDto().getFileHash();
            boolean isRequired = response.getDto().isRequired();
            
            if(TextUtils.isEmpty(downloadUrl) || releaseDatetime == null || TextUtils.isEmpty(displayVersion) || TextUtils.isEmpty(fileHash)) {
                PosLogger.logConfigWithTag(logTag, "onUpdateCheckError");
            }
            else if(UpdateInstaller.isUpdateAvailable(response.getDto()))
                downloadUpdate(downloadUrl, fileHash);
            else {
                // No newer version: the "not available" text replaces the "checking" message and
                // dismisses itself after 10 seconds.
                showAlert(getString(R.string.accessory_updater_notavailable), false, 10);
            }
        }
        else {
            PosLogger.logConfigWithTag(logTag, "onUpdateCheckError");
        }
    }
    
    /**
     * The progress alert starts at 0 percent with no auto-dismiss, and the task gets the expected
     * file hash so it can reject a file that doesn't match.
     */
    private void downloadUpdate(final String downloadUrl, final String fileHash) {
        showAlert(String.format(getString(R.string.accessory_updater_downloading), 0), false, 0);
        // The value from getBufferSize is passed to the task in the position named readTimeout.
        int readTimeout = UpdateInstaller.getBufferSize();
        File destinationFile = UpdateInstaller.getUpdateFile();
        new BinaryDownloadTask(this, downloadUrl, readTimeout, destinationFile, fileHash) {
            // Progress updates are routed through reportProgress, which uses only the first value
            // in the array.
            @Override protected void onProgress(Integer... progress) {
                reportProgress(progress);
            }
            @Override protected void onPostExecute(BinaryDownloadResult result) {
                super.onPostExecute(result);
                ((RegisterAccessoryDisplayActivity)getActivity()).handleDownloadResult(downloadUrl, fileHash, result);
            }
            protected void reportProgress(Integer... progress) {
                ((RegisterAccessoryDisplayActivity)getActivity()).showDownloadProgress(progress[0]);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A progress of 0 or less is ignored, so the initial 0 percent message set by downloadUpdate
     * stays until real progress arrives.
     */
    private void showDownloadProgress(int progress) {
        if(progress > 0)
            showAlert(String.format(getString(R.string.accessory_updater_downloading), progress), false, 0);
    }
    
    /**
     * Connection and download errors share one message, while a hash or validation failure has its
     * own; both auto-dismiss after 10 seconds.
     */
    private void handleDownloadResult(String downloadUrl, String fileHash, BinaryDownloadResult result) {
        if(result.getStatus() == BinaryDownloadStatus.ConnectionError || result.getStatus() == BinaryDownloadStatus.DownloadError) {
            showAlert(getString(R.string.accessory_updater_downloaderrer), false, 10);
        }
        else if(result.getStatus() == BinaryDownloadStatus.ValidationError) {
            showAlert(getString(R.string.accessory_updater_validationerror), false, 10);
        }
        else if(result.getStatus() == BinaryDownloadStatus.Success && result.getDestinationFile() != null) {
            dismissAlert();
            UpdateInstaller.installUpdate(result.getDestinationFile());
        }
    }
    
    /**
     * Puts a vector icon at the left of the text, created through the compat loader using the
     * TextView's own theme, with no top, right or bottom drawable.
     */
    protected void setCompoundDrawableIcon(TextView textView, int drawableResId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), drawableResId, textView.getContext().getTheme()),
                                                         null,
                                                         null,
                                                         null);
    }
}
