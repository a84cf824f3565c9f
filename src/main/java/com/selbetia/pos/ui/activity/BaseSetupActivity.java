/*
 * Base for setup screens that pick an account, a device type and a register, then store that
 * choice. loadAccount and loadRegisters start loaders. Their callbacks show progress, hand the
 * response to the subclass through onAccountLoaded or onRegistersLoaded, and then destroy the
 * loader. Subclasses fill the protected fields from those responses, using mapAccountDeviceTypes2
 * to build the device names this hardware may use, and then call registerAuthenticated. The token
 * task it starts ends in handleUpdateAuthenticationResponse2, which writes the fields to settings
 * and calls onRegisterSaved.
 */
package com.selbetia.pos.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selbetia.pos.async.web.AccountLoader;
import com.selbetia.pos.async.web.AuthTokenTask;
import com.selbetia.pos.async.web.RegisterListLoader;
import com.selbetia.pos.library.constants.enums.DeviceFamily;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.expand.ExpandAccountDeviceParams;
import com.selbetia.pos.library.webservices.transferobjects.AccountDeviceDto;
import com.selbetia.pos.library.webservices.transferobjects.AccountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterListResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrefHelper;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

public abstract class BaseSetupActivity extends IdleTimeoutActivity {

    /**
     * Called whenever a loader is created or reset, or is found started right after a load call;
     * subclasses show their busy state here.
     */
    protected abstract void showLoadingProgress();

    /**
     * Hook run after a valid token response, once every register field has been written to
     * settings.
     */
    protected abstract void onRegisterSaved();

    protected abstract void onAccountLoaded(Response<AccountResponseDto> paramResponse);

    protected abstract void onRegistersLoaded(Response<RegisterListResponseDto> paramResponse);

    protected int orderNumberSeries;

    protected String storeName;

    /**
     * Maps a device type key to the account's name for that device; rebuilt by
     * mapAccountDeviceTypes2 only when it gets a non-empty list.
     */
    protected SparseArray<String> deviceNames;

    /**
     * A value of -1 means not chosen yet. registerAuthenticated sends accountId and userId, and
     * the register loader reads userId and deviceTypeKey.
     */
    protected int accountId = -1;

    protected int userId = -1;

    protected int deviceTypeKey = -1;

    protected int selectedRegisterId = -1;

    /**
     * initLoader reuses a loader with id 100 if one exists. Because onLoadFinished destroys it,
     * any call after a finished load builds a new request.
     */
    protected void loadAccount() {
        PosLogger.logInvoked(Level.FINE, logTag);
        getSupportLoaderManager().initLoader(100, null, accountLoaderCallbacks);
        // Checks the loader state right after the call to the manager and shows the loading
        // progress if that state is set.
        if (getSupportLoaderManager().getLoader(100).isStarted()) {
            showLoadingProgress();
        }
    }

    /**
     * restartLoader drops any loader with id 101 and builds a new one, so userId and deviceTypeKey
     * are read at this call and must be set first.
     */
    protected void loadRegisters() {
        PosLogger.logInvoked(Level.FINE, logTag);
        getSupportLoaderManager().restartLoader(101, null, registerLoaderCallbacks);
        if (getSupportLoaderManager().getLoader(101).isStarted()) {
            showLoadingProgress();
        }
    }

    /**
     * Reached from the token task's onPostExecute, with the progress dialog from
     * registerAuthenticated still showing.
     */
    protected void handleUpdateAuthenticationResponse2(Response<AuthTokenResponseDto> response) {
        PosLogger.logInvoked(Level.FINE, logTag);

        DialogHelper.dismissProgress2(this);
        // A response counts as valid only if it succeeded and its dto has a non-empty id, a user
        // and an agency. The checks run left to right, so the dto fields are read only for a
        // successful response.
        if (!response.isSuccessful() || TextUtils.isEmpty(response.getDto().getId()) ||
                response.getDto().getUser() == null || response.getDto().getAgency() == null) {
            PosLogger.logConfigWithTag(logTag, "handleUpdateAuthenticationResponse() invalid response");
            // With no dto, a generic communication error is shown; otherwise the response goes to
            // handleResponse.
            if (response.isDtoNull()) {
                DialogHelper.showCommunicationErrorDefault(this);
            } else {
                handleResponse(response);
            }
        } else {
            PosLogger.logConfigWithTag(logTag, "handleUpdateAuthenticationResponse() saving register properties to prefs");
            // Stores the values that subclasses set during setup; account_id goes to PrefHelper
            // rather than AppSettings.
            AppSettings.setAccountLocationId(userId);
            AppSettings.setDeviceTypeId(deviceTypeKey);
            AppSettings.setRegisterId(selectedRegisterId);
            AppSettings.setRegisterName(storeName);
            AppSettings.setRegisterOrderNumberSeries(orderNumberSeries);
            PrefHelper.setInt("account_id", accountId);

            // The callback runs only after every value above is stored, so it sees the new
            // register.
            onRegisterSaved();
        }
    }

    /**
     * Keeps each account device only if its type suits this hardware. The device family comes from
     * the hardware name, and a null family falls back to phone or non-phone rules. A later entry
     * with the same type key overwrites the earlier name. Example: on a PaxA80 with
     * [AndroidRegister "Front", AndroidTerminal "Till"], deviceNames ends up holding only
     * AndroidTerminal's key mapped to "Till".
     */
    protected void mapAccountDeviceTypes2(List<AccountDeviceDto> deviceList) {
        if (deviceList != null && deviceList.size() > 0) {
            deviceNames = new SparseArray<>();
            for (AccountDeviceDto accountDeviceDto : deviceList) {
                PosLogger.log(Level.FINE, logTag, "mapAccountDeviceTypes() DeviceType = " + accountDeviceDto.getDeviceType());
                String deviceName = accountDeviceDto.getName();
                DeviceType deviceType = accountDeviceDto.getDeviceType();
                DeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(DeviceUtils.getHardwareName());
                // Only keep the device types that the current hardware can run as
                if (deviceFamily != null) {
                    switch (deviceFamily) {
                        case PaxA80:
                            if (deviceType == DeviceType.AndroidTerminal) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case PaxA920:
                            if (deviceType == DeviceType.AndroidLite || deviceType == DeviceType.AndroidPayAtTable ||
                                    deviceType == DeviceType.AndroidRegister || deviceType == DeviceType.AndroidTerminal) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case PaxE500:
                            if (deviceType == DeviceType.AndroidRegister ||
                                    deviceType == DeviceType.AndroidPro) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case VerifoneCarbon:
                            if (deviceType == DeviceType.AndroidRegister || deviceType == DeviceType.AndroidPro) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case EloPaypoint:
                            if (deviceType == DeviceType.AndroidRegister ||
                                    deviceType == DeviceType.AndroidPro) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case EloISeries:
                            if (deviceType == DeviceType.AndroidRegister ||
                                    deviceType == DeviceType.AndroidPro) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        case StandardTablet:
                            if (deviceType == DeviceType.AndroidRegister ||
                                    deviceType == DeviceType.AndroidPro) {
                                deviceNames.put(deviceType.key, deviceName);
                            }
                            break;
                        // A known family that is not listed above keeps no device types.
                        default:
                            break;
                    }
                } else if (DeviceHelper.isPhone()) {
                    if (deviceType == DeviceType.AndroidLite || deviceType == DeviceType.AndroidPayAtTable ||
                            deviceType == DeviceType.AndroidTerminal || deviceType == DeviceType.AndroidRegister) {
                        deviceNames.put(deviceType.key, deviceName);
                    }
                } else {
                    // Other hardware with no known family accepts only Register and Pro.
                    if (deviceType == DeviceType.AndroidRegister ||
                            deviceType == DeviceType.AndroidPro) {
                        deviceNames.put(deviceType.key, deviceName);
                    }
                }
            }
        } else {
            // In the null or empty case deviceNames keeps its previous value, which may still be
            // null.
            PosLogger.logNested(Level.WARNING, logTag, "Account Devices List is NULL or empty");
        }
    }

    /**
     * Sends the stored auth token with accountId and userId on the thread pool executor, so the
     * task does not queue behind other AsyncTasks on the default serial executor. The progress
     * dialog shown here is dismissed in handleUpdateAuthenticationResponse2.
     */
    protected void registerAuthenticated() {
        PosLogger.logInvoked(Level.FINE, logTag);
        DialogHelper.showProgressMessage(this, getString(R.string.dialog_progress_saving_initialsetup));
        new AuthTokenTask(this, AuthSettings.getAuthToken(), accountId, userId) {
            @Override
            protected void onPostExecute(Response<AuthTokenResponseDto> response) {
                // The activity is fetched from the task and cast back to reach the response
                // handler.
                super.onPostExecute(response);
                ((BaseSetupActivity) getActivity()).handleUpdateAuthenticationResponse2(response);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Callbacks for loader 100; the account request asks for account locations and account devices
     * to be expanded in the response.
     */
    private LoaderManager.LoaderCallbacks<Response<AccountResponseDto>> accountLoaderCallbacks = new LoaderManager.LoaderCallbacks<Response<AccountResponseDto>>() {
        @Override
        public Loader<Response<AccountResponseDto>> onCreateLoader(int id, Bundle args) {
            // Each time a loader is created, the loading progress is shown.
            showLoadingProgress();
            ExpandAccountDeviceParams params = new ExpandAccountDeviceParams();
            params.setAccountLocations(true);
            params.setAccountDevices(true);
            return new AccountLoader(BaseSetupActivity.this, params);
        }

        @Override
        public void onLoadFinished(Loader<Response<AccountResponseDto>> loader, Response<AccountResponseDto> response) {
            // The result goes to the subclass before the loader is destroyed, so a later
            // loadAccount starts a fresh request instead of delivering this one again.
            onAccountLoaded(response);
            PosLogger.logConfigWithTag(logTag, "onLoadFinished() destroy account loader");
            getSupportLoaderManager().destroyLoader(100);
        }

        @Override
        public void onLoaderReset(Loader<Response<AccountResponseDto>> loader) {
            showLoadingProgress();
        }
    };

    /**
     * Callbacks for loader 101. The loader gets userId, the app's device info and the DeviceType
     * for deviceTypeKey, all read when the loader is created.
     */
    private LoaderManager.LoaderCallbacks<Response<RegisterListResponseDto>> registerLoaderCallbacks = new LoaderManager.LoaderCallbacks<Response<RegisterListResponseDto>>() {
        @Override
        public Loader<Response<RegisterListResponseDto>> onCreateLoader(int id, Bundle args) {
            showLoadingProgress();
            return new RegisterListLoader(BaseSetupActivity.this, userId, app.getDeviceInfo(), DeviceType.fromKey(deviceTypeKey));
        }

        @Override
        public void onLoadFinished(Loader<Response<RegisterListResponseDto>> loader, Response<RegisterListResponseDto> response) {
            onRegistersLoaded(response);
            PosLogger.logConfigWithTag(logTag, "onLoadFinished() destroy registers loader");
            getSupportLoaderManager().destroyLoader(101);
        }

        @Override
        public void onLoaderReset(Loader<Response<RegisterListResponseDto>> loader) {
            showLoadingProgress();
        }
    };
}
