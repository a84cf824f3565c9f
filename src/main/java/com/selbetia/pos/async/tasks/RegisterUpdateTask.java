/*
 * Sends this register's details and its hardware settings to the server in one background run
 * started by the constructor. On a pool thread, the register update goes first and the hardware
 * update second. Each is tried whatever the other's result, and the overall result is success only
 * if both succeed. onPostExecute then shows a long toast on the main thread when either failed.
 */
package com.selbetia.pos.async.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterUpdateRequestDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.PasswordUtils;
import com.selbetia.pos.receipt.PrefHelper;

public class RegisterUpdateTask extends BaseWebServiceTask
{
    // Logging
    private static final String logTag = RegisterUpdateTask.class.getName();

    // Info
    private int registerId;
    /**
     * Sent as is to the hardware update call; this class never changes it.
     */
    private RegisterHardwareListDto hardwareSettings;
    
    /**
     * Building the object is enough to start the upload. Both fields are assigned before the task
     * is executed because the inner task reads them on a pool thread.
     */
    public RegisterUpdateTask(int registerId, RegisterHardwareListDto hardwareSettings)
    {
        this.registerId = registerId;
        this.hardwareSettings = hardwareSettings;

        // Uses the shared thread pool executor, so this run can overlap other AsyncTasks instead
        // of waiting behind them.
        new UpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private class UpdateTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... nothing)
        {
            return updateRegisterOnServer();
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            showFailureIfNeeded(success);
        }

        /**
         * success starts true and either failed call sets it false, so the result is the AND of
         * the two calls: register ok and hardware failed gives false.
         */
        protected Boolean updateRegisterOnServer(Void... voids)
        {
            boolean success = true;

            RegisterUpdateRequestDto registerRequest = new RegisterUpdateRequestDto();
            registerRequest.setDeviceType(AppSettings.getDeviceType());
            registerRequest.setDisplayVersion("6.23.9");
            registerRequest.setBuildVersion(400);
            registerRequest.setDownloadDateTime(AuthSettings.getLastAppUpdate());
            registerRequest.setRooted(PasswordUtils.isRooted());
            registerRequest.setDeveloperMode(PasswordUtils.isDeveloperMode());

            // The order number series is sent only when it is positive; a value of 0 or below
            // leaves it unset in the request.
            if (AppSettings.getRegisterOrderNumberSeries() > 0)
            {
                registerRequest.setOrderNumberSeries(AppSettings.getRegisterOrderNumberSeries());
            }
            
            // Update register
            Response<?> registerResponse = new Response<>(ApiClient.updateRegister(AuthSettings.getAuthToken(), registerId, registerRequest));
            if (registerResponse.isSuccessful())
            {
                PosLogger.logConfigWithTag(logTag, "Successfully updated register on server");
            }
            else
            {
                PosLogger.logConfigWithTag(logTag, "Failed to update register on server");
                success = false;
            }
            
            // Update hardware
            Response<?> hardwareResponse = new Response<>(ApiClient.updateRegisterHardware(AuthSettings.getAuthToken(), registerId, hardwareSettings));
            if (hardwareResponse.isSuccessful())
            {
                PosLogger.logConfigWithTag(logTag, "Successfully updated hardware settings on server");
                // The synced flag is set only after a successful hardware update; a failure leaves
                // the stored value as it was.
                PrefHelper.setBoolean("hardware_settings_synced", true);
            }
            else
            {
                PosLogger.logConfigWithTag(logTag, "Failed to update hardware settings on server");
                success = false;
            }
            
            return success;
        }
        
        /**
         * success is never null here because updateRegisterOnServer always returns a boxed
         * boolean, so the unboxing in the test is safe.
         */
        protected void showFailureIfNeeded(Boolean success)
        {
            if (!success)
            {
                DeviceHelper.showToast("Failed to update settings on server", Toast.LENGTH_LONG);
            }
        }
    }
}
