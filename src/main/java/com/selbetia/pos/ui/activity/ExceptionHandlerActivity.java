/*
 * Shows a recovery screen after an application error, from which the user continues to
 * AppDesignationActivity or checks for, downloads and installs an app update. The nested view
 * model survives activity recreation and records how far the version check and download have gone.
 * onCreate reads those fields in a fixed priority order to rebuild the right screen. The flow runs
 * from showErrorDialog to checkForUpdates (DeviceVersionTask), handleVersionResponse,
 * showUpdateDialog, downloadUpdate (BinaryDownloadTask), handleDownloadResult and finally
 * UpdateInstaller.installUpdate. Every prompt reuses one header, one message and two buttons
 * through showDialog, and showProgress and hideProgress swap them for the progress wheel.
 */
package com.selbetia.pos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.web.BinaryDownloadTask;
import com.selbetia.pos.async.web.DeviceVersionTask;
import com.selbetia.pos.constants.enums.AppDesignation;
import com.selbetia.pos.constants.enums.BinaryDownloadStatus;
import com.selbetia.pos.domainobjects.BinaryDownloadResult;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.VersionResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.UpdateInstaller;
import com.tmobile.pospro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExceptionHandlerActivity extends AppCompatActivity {
    
    /**
     * Outlives the activity across recreation, so the async task callbacks can store their results
     * here and a new activity instance can restore the stage the previous one had reached.
     */
    public static class ExceptionHandlerViewModel extends AndroidViewModel {
        
        /**
         * Copied from the "application_error" intent extra in initViewModel. It stays false for a
         * new model unless the launching intent carried that extra, and neither reset method
         * clears it.
         */
        private boolean applicationError;
        
        /**
         * Set to true by showProgress and false by hideProgress. onCreate uses it to show the
         * wheel again when it is recreated during a version check.
         */
        private boolean loading;
        private Response<VersionResponseDto> versionResponse;
        
        /**
         * Set by downloadUpdate as soon as any download starts, not only on a retry, so for
         * onCreate it means a download is under way.
         */
        private boolean retryRequested;
        private int progress;
        private String downloadUrl;
        private String fileHash;
        /**
         * Stored together with downloadUrl and fileHash only when a download task finishes. When
         * all three are non-null, onCreate replays handleDownloadResult.
         */
        private BinaryDownloadResult downloadResult;
        /**
         * Keeps installUpdate from running a second time when a recreated activity replays a
         * successful result.
         */
        private boolean fileHandled;
        
        public ExceptionHandlerViewModel(Application application) {
            super(application);
        }
        
        /**
         * Used before a fresh version check. Clearing versionResponse stops onCreate from
         * replaying a stale response, and applicationError is kept.
         */
        void resetAll() {
            this.versionResponse = null;
            resetDownloadState();
        }
        
        /**
         * Used before retrying a download. It keeps versionResponse, so the update dialog data
         * survives, and it sets progress back to 0.
         */
        void resetDownloadState() {
            this.loading = false;
            this.retryRequested = false;
            this.progress = 0;
            this.downloadUrl = null;
            this.fileHash = null;
            this.downloadResult = null;
            this.fileHandled = false;
        }
        
        boolean isApplicationError() {
            return applicationError;
        }
        
        void setApplicationError(boolean applicationError) {
            this.applicationError = applicationError;
        }
        
        boolean isLoading() {
            return loading;
        }
        
        void setLoading(boolean loading) {
            this.loading = loading;
        }
        
        Response<VersionResponseDto> getVersionResponse() {
            return versionResponse;
        }
        
        public void setVersionResponse(Response<VersionResponseDto> response) {
            this.versionResponse = response;
        }
        
        public boolean isRetryRequested() {
            return retryRequested;
        }
        
        public void requestRetry() {
            this.retryRequested = true;
        }
        
        int getProgress() {
            return progress;
        }
        
        public void setProgress(int progress) {
            this.progress = progress;
        }
        
        String getDownloadUrl2() {
            return downloadUrl;
        }
        
        void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }
        
        String getFileHash2() {
            return fileHash;
        }
        
        void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }
        
        BinaryDownloadResult getDownloadResult() {
            return downloadResult;
        }
        
        public void setDownloadResult(BinaryDownloadResult downloadResult) {
            this.downloadResult = downloadResult;
        }
        
        boolean isFileHandled() {
            return fileHandled;
        }
        
        void markFileHandled() {
            this.fileHandled = true;
        }
    }
    
    
    private ExceptionHandlerViewModel viewModel;
    private TextView summaryHeader;
    private TextView summaryMessage;
    private Button positiveButton;
    private Button negativeButton;
    private ProgressBar progressWheel;
    private TextView progressText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.exception_handler_activity);
        super.onCreate(savedInstanceState);
        
        this.viewModel = initViewModel();
        
        // Keeps the display on while this screen is up, which also covers long downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        TextView buildInfoTextView = findViewById(R.id.build_info);
        buildInfoTextView.setText(String.format(getString(R.string.build_info_version), "6.23.9 (400) / ee39bddb5"));
        
        this.summaryHeader = findViewById(R.id.summary_header);
        this.summaryMessage = findViewById(R.id.summary_message);
        this.positiveButton = findViewById(R.id.btn_positive);
        this.negativeButton = findViewById(R.id.btn_negative);
        this.progressWheel = findViewById(R.id.progress_wheel);
        this.progressText = findViewById(R.id.progress_text);
        
        // Leaves at once when the device has the accessory display designation or when no
        // application error was flagged, so the recovery screen appears only for a flagged error
        // on other designations.
        if (isAccessoryDisplay() || !viewModel.isApplicationError()) {
            goToDesignation();
        } else {
            // The order matters. A finished download is checked first because retryRequested stays
            // true after it completes. retryRequested comes before versionResponse because the
            // response stays set during a download, and checking it second would bring back the
            // update dialog in the middle of a download.
            if (this.viewModel.getDownloadUrl2() != null &&
                    this.viewModel.getFileHash2() != null &&
                    this.viewModel.getDownloadResult() != null) {
                handleDownloadResult(this.viewModel.getDownloadUrl2(), this.viewModel.getFileHash2(), this.viewModel.getDownloadResult());
            } else if (this.viewModel.isRetryRequested()) {
                showProgress();
                // Restores the last percentage the download task reported before recreation.
                showProgressPercent(this.viewModel.getProgress());
            } else if (this.viewModel.getVersionResponse() != null) {
                handleVersionResponse(this.viewModel.getVersionResponse());
            } else if (this.viewModel.isLoading()) {
                showProgress();
            } else {
                showErrorDialog();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Enabled only while this activity is in the foreground. onPause turns it back off.
        MainApplication.getInstance().setEnabled(true);
    }
    
    private ExceptionHandlerViewModel initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(ExceptionHandlerViewModel.class);
        
        // If the extra is missing, the view model keeps its earlier value, so a recreated activity
        // still knows an application error occurred.
        if (getIntent().hasExtra("application_error")) {
            viewModel.setApplicationError(getIntent().getBooleanExtra("application_error", false));
            getIntent().removeExtra("application_error");
        }
        
        return viewModel;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getInstance().setEnabled(false);
    }
    
    private boolean isAccessoryDisplay() {
        String accessoryDesignation = AppDesignation.RegisterAccessoryDisplay.name();
        // A missing preference gives null, which counts as not being an accessory display.
        String currentDesignation = PrefHelper.getString("app_designation", (String) null);
        return currentDesignation != null && currentDesignation.equals(accessoryDesignation);
    }
    
    private void showErrorDialog() {
        showDialog(
                getString(R.string.exception_handler_header),
                getString(R.string.exception_handler_message),
                true,
                getString(R.string.label_continue),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                },
                false,
                getString(R.string.exception_handler_btn_check_updates),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkForUpdates();
                    }
                });
    }
    
    /**
     * Clears the task and marks application_error true for the next screen. finish removes this
     * screen from the back stack.
     */
    private void goToDesignation() {
        // Go to the AppDesignationActivity
        Intent intent = new Intent(ExceptionHandlerActivity.this, AppDesignationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("application_error", true);
        startActivity(intent);
        finish();
    }
    
    protected void checkForUpdates() {
        // Setting loading first lets onCreate show the wheel again if the activity is recreated
        // before the request returns.
        showProgress();
        
        @SuppressLint("StaticFieldLeak")
        DeviceVersionTask task = new DeviceVersionTask(this, AppSettings.getAgencyId(), AppSettings.getDeviceType()) {
            @Override
            protected void onPostExecute(Response<VersionResponseDto> response) {
                super.onPostExecute(response);
                // The response is stored before it is handled, so a recreated activity can replay
                // it through onCreate.
                ExceptionHandlerActivity.this.viewModel.setVersionResponse(response);
                ((ExceptionHandlerActivity) getActivity()).handleVersionResponse(response);
            }
        };
        // THREAD_POOL_EXECUTOR runs the request in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    private void handleVersionResponse(Response<VersionResponseDto> response) {
        hideProgress();
        if (response.isSuccessful()) {
            String url = response.getDto().getDownloadUrl();
            Date releaseDate = response.getDto().getReleaseDateTime();
            String versionLabel = response.getDto().getDisplayVersion();
            String fileHash = response.getDto().getFileHash();
            boolean requiresUpdate = response.getDto().isRequired();
            // All four fields are required. For example, an empty download URL or a null release
            // date leads to the check-error dialog even when the response succeeded.
            if (TextUtils.isEmpty(url) || releaseDate == null || TextUtils.isEmpty(versionLabel) || TextUtils.isEmpty(fileHash)) {
                showCheckError();
            } else if (UpdateInstaller.isUpdateAvailable(response.getDto())) {
                showUpdateDialog(url, releaseDate, versionLabel, fileHash, requiresUpdate);
            } else {
                showUpdateNotAvailable();
            }
        } else {
            showCheckError();
        }
    }
    
    private void showUpdateDialog(final String url, Date releaseDate, String versionLabel, final String fileHash, boolean requiresUpdate) {
        // Locale.US keeps the day and month names in English whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy @ h:mm a (zzz)", Locale.US);
        
        final StringBuilder message = new StringBuilder();
        final boolean showNegative;
        
        message.append(getString(R.string.app_update_dialog_message_intro)).append("\n\n");
        message.append(String.format(getString(R.string.app_update_dialog_message_version), versionLabel)).append("\n");
        message.append(String.format(getString(R.string.app_update_dialog_message_releasedate), dateFormat.format(releaseDate)));
        // A required update hides the negative button, so the only way out is to download.
        if (requiresUpdate) {
            message.append("\n\n").append(getString(R.string.app_update_dialog_message_required));
            showNegative = false;
        } else {
            showNegative = true;
        }
        
        // Left-aligns the multi-line message. Nothing here resets the gravity, so later dialogs
        // keep this alignment.
        summaryMessage.setGravity(Gravity.LEFT | Gravity.START);
        showDialog(getString(R.string.app_update_dialog_title),
                message.toString(),
                true,
                getString(R.string.app_update_dialog_button_positive),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadUpdate(url, fileHash);
                    }
                },
                showNegative,
                getString(R.string.app_update_dialog_button_negative),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                });
    }
    
    private void downloadUpdate(final String url, final String expectedFileHash) {
        showProgress();
        // Marks a download as in progress for onCreate, since the view model has no separate
        // download flag.
        viewModel.requestRetry();
        final int bufferSize = UpdateInstaller.getBufferSize();
        final File file = UpdateInstaller.getUpdateFile();
        
        @SuppressLint("StaticFieldLeak")
        BinaryDownloadTask task = new BinaryDownloadTask(this, url, bufferSize, file, expectedFileHash) {
            @Override
            protected void onProgress(Integer... values) {
                onDownloadProgress(values);
            }
            
            @Override
            protected void onPostExecute(BinaryDownloadResult result) {
                super.onPostExecute(result);
                // Saves the inputs along with the result so that onCreate can call
                // handleDownloadResult again after recreation, and a retry still knows the URL and
                // hash.
                ExceptionHandlerActivity.this.viewModel.setDownloadUrl(url);
                ExceptionHandlerActivity.this.viewModel.setFileHash(expectedFileHash);
                ExceptionHandlerActivity.this.viewModel.setDownloadResult(result);
                ((ExceptionHandlerActivity) getActivity()).handleDownloadResult(url, expectedFileHash, result);
            }
            
            protected void onDownloadProgress(Integer... values) {
                // Only the first progress value is used. It is saved so a recreated activity can
                // show it again.
                ExceptionHandlerActivity.this.viewModel.setProgress(values[0]);
                ((ExceptionHandlerActivity) getActivity()).showProgressPercent(values[0]);
            }
        };
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    private void showProgressPercent(int percent) {
        this.progressText.setText(String.format(getString(R.string.percentage), percent));
    }
    
    /**
     * Connection and download errors share one retry dialog, a validation error gets its own, and
     * success with a destination file switches to an indeterminate "..." progress display while
     * the installer runs.
     */
    private void handleDownloadResult(final String url, final String fileHash, BinaryDownloadResult result) {
        hideProgress();
        if (result.getStatus() == BinaryDownloadStatus.ConnectionError
                || result.getStatus() == BinaryDownloadStatus.DownloadError) {
            showDownloadError(url, fileHash);
        } else if (result.getStatus() == BinaryDownloadStatus.ValidationError) {
            showValidationError(url, fileHash);
        } else if (result.getStatus() == BinaryDownloadStatus.Success
                && result.getDestinationFile() != null) {
            showProgress();
            this.progressText.setText("...");
            // The flag is set before installUpdate is called, so a replay through onCreate finds
            // it already set and skips the install.
            if (!viewModel.isFileHandled()) {
                viewModel.markFileHandled();
                UpdateInstaller.installUpdate(result.getDestinationFile());
            }
        }
    }
    
    private void showUpdateNotAvailable() {
        showDialog(getString(R.string.app_update_dialog_title_not_available),
                getString(R.string.app_update_dialog_message_not_available),
                true,
                getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                },
                false,
                null,
                null);
    }
    
    private void showCheckError() {
        showDialog(getString(R.string.app_update_dialog_title_check_error),
                getString(R.string.app_update_dialog_message_check_error),
                true,
                getString(R.string.app_update_dialog_check_error_button_positive),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing everything first keeps a failed response from being replayed by
                        // onCreate while the new check is running.
                        viewModel.resetAll();
                        checkForUpdates();
                    }
                },
                true,
                getString(R.string.app_update_dialog_check_error_button_negative),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                });
    }
    
    private void showDownloadError(final String url, final String fileHash) {
        showDialog(getString(R.string.app_update_dialog_title_error_download),
                getString(R.string.app_update_dialog_message_error_download),
                true,
                getString(R.string.app_update_dialog_button_positive),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the failed result and sets progress to 0. Without this, onCreate
                        // would replay the old error once downloadUpdate set retryRequested again.
                        viewModel.resetDownloadState();
                        downloadUpdate(url, fileHash);
                    }
                },
                true,
                getString(R.string.app_update_dialog_button_negative),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                });
    }
    
    private void showValidationError(final String url, final String fileHash) {
        showDialog(getString(R.string.app_update_dialog_title_error_validation),
                getString(R.string.app_update_dialog_message_error_validation),
                true,
                getString(R.string.app_update_dialog_button_positive),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same reset as the download-error retry, so the rejected result is not
                        // replayed.
                        viewModel.resetDownloadState();
                        downloadUpdate(url, fileHash);
                    }
                },
                true,
                getString(R.string.app_update_dialog_button_negative),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDesignation();
                    }
                });
    }
    
    /**
     * An empty header or message hides that view, and each button is shown only when its flag is
     * true, with its text and listener replaced. The progress views are not hidden here, so
     * callers that showed progress call hideProgress first.
     */
    private void showDialog(String headerText, String messageText,
                            boolean showPositiveButton, String positiveText, View.OnClickListener onPositiveClick,
                            boolean showNegativeButton, String negativeText, View.OnClickListener onNegativeClick) {
        if (!TextUtils.isEmpty(headerText)) {
            summaryHeader.setText(headerText);
            summaryHeader.setVisibility(View.VISIBLE);
        } else {
            summaryHeader.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(messageText)) {
            summaryMessage.setText(messageText);
            summaryMessage.setVisibility(View.VISIBLE);
        } else {
            summaryMessage.setVisibility(View.GONE);
        }
        if (showPositiveButton) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(onPositiveClick);
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (showNegativeButton) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(onNegativeClick);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides every dialog view and records loading, so this screen and showDialog never appear
     * together.
     */
    private void showProgress() {
        viewModel.setLoading(true);
        summaryHeader.setVisibility(View.GONE);
        summaryMessage.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }
    
    private void hideProgress() {
        viewModel.setLoading(false);
        progressWheel.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // Clearing the text keeps a stale percentage or "..." from showing the next time progress
        // appears. The dialog views stay hidden until showDialog runs.
        progressText.setText(null);
    }
    
}
