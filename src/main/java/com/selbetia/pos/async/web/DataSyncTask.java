/*
 * Downloads a register's settings and catalog from the web service into local preferences and
 * database tables, as a background task that reports progress strings to the UI. doInBackground
 * runs fixed steps in order: the account location call, which can end the run early when the
 * server's sync version matches the stored one; a one-time number generator seed; thirty runner
 * objects that each run on their own thread; and a final caching pass. The runners share the outer
 * task's ids, the getAuthToken() value and the receipt logo URL, and each records its own result,
 * error text, attempt counts and timings for a provisioning report. A static flag lets only one
 * sync run at a time, and onPostExecute stores the sync version only after a Complete result.
 */
package com.selbetia.pos.async.web;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.tasks.ShiftUploader;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.DataSyncResult;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.LegacyPrefsMigrator;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RegisterTemplateCache;
import com.selbetia.pos.receipt.SyncServiceClient;
import com.selbetia.pos.devices.AccessoryDisplayConfig;
import com.selbetia.pos.devices.CfdManager;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.devices.StationUtils;
import com.selbetia.pos.library.database.DbHelper;
import com.selbetia.pos.library.cache.store.CategoryDao;
import com.selbetia.pos.library.cache.store.CustomTenderDao;
import com.selbetia.pos.library.cache.store.DiscountDao;
import com.selbetia.pos.library.cache.store.IdentifierTable;
import com.selbetia.pos.library.cache.store.MessageTable;
import com.selbetia.pos.library.cache.store.ModifierSetModifierAssnTable;
import com.selbetia.pos.library.cache.store.ModifierSetProductAssnTable;
import com.selbetia.pos.library.cache.store.ModifierSetTable;
import com.selbetia.pos.library.cache.store.ModifierTable;
import com.selbetia.pos.library.cache.store.PrepaidCardRangeDao;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.cache.store.ProductModifierSetAssnDao;
import com.selbetia.pos.library.cache.store.ProductTaxDao;
import com.selbetia.pos.library.cache.store.PromotionDao;
import com.selbetia.pos.library.cache.store.RoleDao;
import com.selbetia.pos.library.cache.store.StationDao;
import com.selbetia.pos.library.cache.store.TagCache;
import com.selbetia.pos.library.cache.store.TagProductAssnCache;
import com.selbetia.pos.library.cache.store.UserDao;
import com.selbetia.pos.library.cache.store.UserRoleCache;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.GiftCardProviderType;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.expand.ExpandAccountParams;
import com.selbetia.pos.library.webservices.expand.ExpandAgencyTemplateParams;
import com.selbetia.pos.library.webservices.expand.ExpandRoleParams;
import com.selbetia.pos.library.webservices.expand.ExpandUsersParams;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.query.CursorPagination;
import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.AgencyRegisterTemplateDto;
import com.selbetia.pos.library.webservices.transferobjects.AliveDto;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.CategoryListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ConstantsDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTransactionFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.DiscountProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.DiscountResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.IdentifierListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.LegacyLoyaltyProgramResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyProgramDto;
import com.selbetia.pos.library.webservices.transferobjects.ManualItemTaxListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageListDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetAllAssnResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionProductAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RoleListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventPromotionAssnListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.library.webservices.transferobjects.StationListResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TimeClockConfigurationResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserListResponseDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.webservice.ShiftWebService;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.dto.ShiftPageDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The only switch in the class, in runAllRunners, names just three DataSyncResult values, and this
 * annotation keeps the missing cases from being flagged. The if that wraps the switch already
 * limits it to exactly those three values, so no other case can reach it.
 */
@SuppressWarnings("incomplete-switch")
public class DataSyncTask extends WebServiceTask<Void,String,DataSyncResult>
{
    /**
     * Tag for every PosLogger and AuditLogger call in this class, including the per-attempt log
     * line that each runner writes from its own thread.
     */
    private static final String logTag = DataSyncTask.class.getName();
    /**
     * Captured once when the class loads and shared by the task and every runner thread for
     * resources, dao construction and the files directory path.
     */
    private static final MainApplication appContext = MainApplication.getInstance();
    /**
     * Static, so the one-sync-at-a-time rule holds across every DataSyncTask instance, not just
     * within one. doInBackground claims it and onPostExecute releases it.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    /**
     * When true, syncLocation skips the stored-version comparison, ReceiptLogoRunner downloads the
     * logo even when its URL is unchanged, and TimeclockShiftsRunner reloads shifts even if they
     * were already acquired.
     */
    private boolean forceFullSync;

    /**
     * Server version taken from the location response. It stays in memory until onPostExecute
     * stores it as sync_version, and that happens only on Complete, so a failed run leaves the old
     * stored value and the next run syncs again.
     */
    private int syncVersion;
    /**
     * Set by syncLocation and read by ReceiptLogoRunner. The runners start only after syncLocation
     * has returned Complete, and that return comes after this field is assigned, so they always
     * see the value for this run. It is null when the server sends no logo.
     */
    private String receiptLogoUrl;
    /**
     * Captured once in the constructor. The account location, stations and identifiers requests
     * send both ids, and the roles and gateway provider config requests send registerId.
     * RegisterRunner and RegisterHardwareRunner read AppSettings.getRegisterId() instead.
     */
    private int locationId;
    private int registerId;

    /**
     * Built fresh in runAllRunners before any runner thread starts. updateProgressMessage walks
     * this list from the runner threads to sum their progress, so it must be filled before the
     * first thread calls addProgress.
     */
    private List<BaseRunner> runners;

    /**
     * Reports true from the moment doInBackground claims the flag until onPostExecute clears it.
     * Other code can use it to check for a running sync without starting a task.
     */
    public static boolean isSyncRunning() {
        return syncRunning.get();
    }

    /**
     * Both ids are read from AppSettings here, so settings that change after construction are not
     * seen by this task. locationId comes from getAccountId() and registerId from
     * getAccountLocationId().
     */
    protected DataSyncTask(android.support.v4.app.FragmentActivity fragment, boolean forceFullSync)
    {
        super(fragment);
        this.forceFullSync = forceFullSync;
        this.locationId = AppSettings.getAccountId();
        this.registerId = AppSettings.getAccountLocationId();
    }

    /**
     * Forwards to reportProgress, which shows only the first element. Every publishProgress2 call
     * in this class passes a single string.
     */
    @Override
    protected void onProgress(String[] progress)
    {
        reportProgress(progress);
    }

    /**
     * Only one sync may run at a time across all instances. The compareAndSet claims the flag
     * atomically, and a second task that loses the race returns Busy without touching any data.
     * The flag is cleared again in onPostExecute.
     */
    @Override
    protected DataSyncResult doInBackground(Void... params)
    {
        if (syncRunning.compareAndSet(false, true) == false) {
            return DataSyncResult.Busy;
        }

        // Runs only after the flag has been claimed. Every return below this point goes through
        // waitForInit first, while the Busy return above skips it.
        PosLogger.logConfigWithTag(logTag, "starting data sync task");

        DataSyncResult result;

        // syncLocation is the only step whose NotNeeded result ends the run. In that case nothing
        // else is downloaded, and onPostExecute logs it without touching any stored version.
        result = syncLocation();
        if (result == DataSyncResult.NotNeeded || result == DataSyncResult.Error || result == DataSyncResult.InvalidAuthToken || result == DataSyncResult.InvalidRegister) {
            waitForInit();
            return result;
        }

        // When a seed is already stored, syncNumberGeneratorSeed returns NotNeeded. That value is
        // not in this stop list, so the run goes on to the runners.
        result = syncNumberGeneratorSeed();
        if (result == DataSyncResult.Error || result == DataSyncResult.InvalidAuthToken || result == DataSyncResult.InvalidRegister) {
            waitForInit();
            return result;
        }

        // runAllRunners returns Complete or the highest-priority failure among the runners. A
        // failure here skips completeCaching entirely.
        result = runAllRunners();
        if (result == DataSyncResult.Error || result == DataSyncResult.InvalidAuthToken || result == DataSyncResult.InvalidRegister) {
            waitForInit();
            return result;
        }

        // one final update to show the message of finishing touches happening
        publishProgress2(appContext.getResources().getString(R.string.dialog_progress_finishing_sync));

        // The caching result becomes the final result. An Error here still keeps onPostExecute
        // from storing syncVersion, even though every runner succeeded.
        result = completeCaching();

        // Logs where the config database file lives. This runs on both outcomes of
        // completeCaching.
        FileHelper.logDatabaseLocation(DbHelper.getConfigFileName(appContext));

        waitForInit();

        return result;
    }

    /**
     * Only the first string is shown, because every progress publish in this class passes a single
     * string.
     */
    protected void reportProgress(String[] progress)
    {
        showMessage(progress[0]);
    }

    @Override
    protected void onPostExecute(DataSyncResult result)
    {
        // The superclass runs first, and this method then branches on the result. Complete is the
        // only branch that writes preferences.
        super.onPostExecute(result);

        // NotNeeded means the stored sync_version already matched the server, so nothing has to be
        // written.
        if (result == DataSyncResult.NotNeeded) {
            PosLogger.logConfigWithTag(logTag, "sync not needed");
        } else if (result == DataSyncResult.Complete) {
            // only mark sync db version as complete if the sync was completely successful
            PrefHelper.setInt("sync_db_version", 19);

            // mark the sync successful so it doesn't have to run again for nothing
            PrefHelper.setInt("sync_version", syncVersion);

            // The full-sync flag and date are set only on this branch. A run that ends in Error,
            // Busy or an invalid token or register leaves them untouched.
            AuthSettings.setFullSyncComplete(true);
            AuthSettings.updateFullSyncDate();

            PosLogger.logConfigWithTag(logTag, "sync complete");
        } else if (result == DataSyncResult.Error) {
            PosLogger.logConfigWithTag(logTag, "sync error");
        } else if (result == DataSyncResult.Busy) {
            PosLogger.logConfigWithTag(logTag, "sync busy");
        } else if (result == DataSyncResult.InvalidAuthToken) {
            PosLogger.logConfigWithTag(logTag, "sync invalid authtoken");
        } else if (result == DataSyncResult.InvalidRegister) {
            PosLogger.logConfigWithTag(logTag, "sync invalid register");
        } else {
            // Any value not handled above, such as a null result, reaches this throw.
            throw new IllegalStateException("SyncResult not set properly");
        }

        // The running flag is cleared after the result is handled, on every path except Busy,
        // which never claimed the flag, and the exception above.
        if (result != DataSyncResult.Busy) {
            syncRunning.set(false);
        }
    }

    /**
     * Fetches the account location with its nested account, brand, payment and receipt types, time
     * clock and hardware ids, then copies almost every field into PrefHelper keys. Null enums get
     * fixed defaults, so old values do not linger. This is the only step that can return
     * NotNeeded. It returns Complete only when every write finishes. A thrown exception is logged
     * and mapped through resultFromResponse, and any preferences already written before the
     * exception stay written.
     */
    private DataSyncResult syncLocation()
    {
        // The nested parts read below (account, brand, payment, card and receipt types,
        // organization, time clock configuration and supported hardware ids) are the ones
        // requested by these expand flags.
        ExpandAccountParams expandParams = new ExpandAccountParams();
        expandParams.setAccount(true);
        expandParams.setBrand(true);
        expandParams.setPaymentTypes(true);
        expandParams.setOrganization(true);
        expandParams.setPaymentCardTypes(true);
        expandParams.setReceiptTypes(true);
        expandParams.setTimeClockConfiguration(true);
        expandParams.setSupportedHardwareIds(true);

        // The request is sent once, with no retry loop. The runners below retry, but this call
        // does not.
        Response<AccountLocationResponseDto> response = new Response<AccountLocationResponseDto>(ApiClient.getAccountLocation(getAuthToken(), this.locationId, this.registerId, expandParams));
        if (response.isSuccessful()) {
            try {
                // Save this info from here even if we're returning NotNeeded below.
                PrefHelper.setInt("current_tos_version", response.getDto().getCurrentTosVersion());

                // Assigned even when NotNeeded is returned below. onPostExecute stores it only for
                // a Complete result.
                syncVersion = response.getDto().getVersion();

                if (forceFullSync == false) {
                    // Worked case: if the stored value is 42 and the server reports 42, the method
                    // returns NotNeeded and skips every write below. A register that has never
                    // synced reads the default -1, so it always proceeds unless the server itself
                    // reports -1.
                    int lastSyncVer = PrefHelper.getInt("sync_version", -1);
                    if (lastSyncVer == syncVersion) {
                        return DataSyncResult.NotNeeded;
                    }
                }

                AccountLocationResponseDto dto = response.getDto();

                PrefHelper.setString("location_name", dto.getName());
                PrefHelper.setString("receipt_header", dto.getReceiptHeader());
                PrefHelper.setString("receipt_footer", dto.getReceiptFooter());
                PrefHelper.setString("receipt_contact_info", dto.getReceiptContactInfo());
                PrefHelper.setBoolean("receipt_show_user_name", dto.isShowUserNameOnReceipt());
                PrefHelper.setBoolean("allow_split_balance", dto.isAllowSplitBalance());
                PrefHelper.setBoolean("sign_on_screen_allow", dto.isAllowSignOnScreen());
                PrefHelper.setBoolean("is_enable_training_mode", dto.isEnableTrainingMode());
                PrefHelper.setBoolean("is_enable_cash_refund", dto.isEnableCashRefund());
                PrefHelper.setBoolean("is_enable_open_refund", dto.isEnableOpenRefund());

                // The threshold is stored as the BigDecimal's string form. A null threshold is
                // stored as "0" rather than removed.
                if (dto.getReceiptThreshold() != null) {
                    PrefHelper.setString("signature_threshold", dto.getReceiptThreshold().toString());
                } else {
                    PrefHelper.setString("signature_threshold", BigDecimal.ZERO.toString());
                }

                PrefHelper.setString("accessory_display_ad_url", dto.getAdUrl());
                PrefHelper.setString("accessory_display_splash_url", dto.getSplashUrl());

                // When the server sends no AVS type, None's key is stored, so a value from an
                // earlier sync cannot linger.
                if (dto.getAvsType() != null) {
                    PrefHelper.setInt("avs_type", dto.getAvsType().key);
                } else {
                    PrefHelper.setInt("avs_type", AvsType.None.key);
                }

                PrefHelper.setBoolean("track_inventory", dto.isTrackInventory());
                PrefHelper.setBoolean("allow_sales_with_no_qoh", dto.isAllowSalesWithNoQoH());

                // The key is removed when the threshold is null, so readers see no value rather
                // than the threshold from a previous sync.
                if (dto.getLowQuantityThreshold() != null) {
                    PrefHelper.setString("low_quantity_threshold", dto.getLowQuantityThreshold().toString());
                } else {
                    PrefHelper.remove("low_quantity_threshold");
                }

                // The three loyalty provider keys are written as one group under PrefHelper.lock.
                // Any code that reads them while holding the same lock never sees a mix of old and
                // new values.
                synchronized (PrefHelper.lock) {
                    if (dto.getLoyaltyProviderType() != null) {
                        PrefHelper.setInt("loyalty_provider_type", dto.getLoyaltyProviderType().key);
                    } else {
                        PrefHelper.setInt("loyalty_provider_type", LoyaltyProviderType.None.key);
                    }
                    PrefHelper.setString("external_loyalty_merchant_id", dto.getExternalLoyaltyMerchantId());
                    PrefHelper.setBoolean("show_loyalty_prompt_on_checkout", dto.isShowLoyaltyPromptOnCheckout());
                }

                PrefHelper.setBoolean("is_gateway_enabled", dto.isGatewayEnabled());

                TimeClockConfigurationResponseDto tcDto = dto.getTimeClockConfiguration();
                // A missing or inactive configuration turns the time clock off and clears the
                // initial-shifts flag. TimeclockShiftsRunner reads that flag later to decide
                // whether it must reload shifts.
                if (tcDto == null || tcDto.isActive() == false) {
                    PrefHelper.setBoolean("is_time_clock_enabled", false);
                    PrefHelper.setBoolean("is_time_clock_initial_shifts_acquired", false);
                } else {
                    PrefHelper.setBoolean("is_time_clock_enabled", tcDto.isActive());
                    PrefHelper.setBoolean("time_clock_prompt_for_cash_tips", tcDto.isPromptForCashTips());
                    PrefHelper.setBoolean("time_clock_all_breaks_paid", tcDto.isAllBreaksPaid());
                    PrefHelper.setBigDecimal("time_clock_paid_breaks_threshold", tcDto.getPaidBreakThreshold());
                    // Unlike the optional fields below, the pay period type is read without a null
                    // check.
                    PrefHelper.setInt("time_clock_paid_period_type", tcDto.getPayPeriodType().key);
                    PrefHelper.setBoolean("time_clock_enable_daily_overtime", tcDto.isEnableDailyOvertime());
                    PrefHelper.setBoolean("time_clock_enable_weekly_overtime", tcDto.isEnableWeeklyOvertime());

                    // only update the start date if we have one
                    if (tcDto.getPayPeriodStartDate() != null) {
                        PrefHelper.setLong("time_clock_pay_period_start_date", tcDto.getPayPeriodStartDate().getTime());
                    }

                    // The optional pay period and overtime fields are written only when present,
                    // so a null from the server keeps the value saved by an earlier sync.
                    if (tcDto.getDayOfMonthType() != null) {
                        PrefHelper.setInt("time_clock_pay_period_day_of_month", tcDto.getDayOfMonthType().key);
                    }

                    if (tcDto.getStartDayOfWeekType() != null) {
                        PrefHelper.setInt("time_clock_pay_period_start_day_of_week", tcDto.getStartDayOfWeekType().key);
                    }

                    if (tcDto.getDailyHoursBeforeOT() != null) {
                        PrefHelper.setInt("time_clock_daily_hours_before_ot", tcDto.getDailyHoursBeforeOT());
                    }

                    if (tcDto.getWeeklyHoursBeforeOT() != null) {
                        PrefHelper.setInt("time_clock_weekly_hours_before_ot", tcDto.getWeeklyHoursBeforeOT());
                    }
                }

                PrefHelper.setBoolean("is_allow_forced_auth", dto.isAllowForcedAuth());
                // A null tip method is stored as None's key.
                if (dto.getTipMethod() != null) {
                    PrefHelper.setInt("tip_method", dto.getTipMethod().key);
                } else {
                    PrefHelper.setInt("tip_method", TipMethod.None.key);
                }

                PrefHelper.setBoolean("allow_manual_card_entry", dto.isAllowManualCardEntry());

                // A missing time zone is stored as an empty string rather than being removed.
                if (dto.getTimeZone() != null) {
                    PrefHelper.setString("timezone_id", dto.getTimeZone().tzId);
                } else {
                    PrefHelper.setString("timezone_id", "");
                }

                PrefHelper.setBoolean("require_checkout_order_info", dto.isRequiresCheckoutOrderInfo());

                // When the account is missing or has no type, Restaurant's key is stored. pin_type
                // is left unchanged when the server sends none.
                if (dto.getAccount() != null) {
                    PrefHelper.setString("account_name", dto.getAccount().getName());
                    AccountType accountType = dto.getAccount().getAccountType();
                    if (accountType != null) {
                        PrefHelper.setInt("account_type", accountType.key);
                    } else {
                        PrefHelper.setInt("account_type", AccountType.Restaurant.key);
                    }
                    if (dto.getAccount().getPinTypeId() != null) {
                        PrefHelper.setInt("pin_type", dto.getAccount().getPinTypeId().key);
                    }
                    PrefHelper.setBoolean("is_transaction_fields_enabled", dto.getAccount().isTransactionFieldsEnabled());
                } else {
                    PrefHelper.setInt("account_type", AccountType.Restaurant.key);
                }

                PrefHelper.setBoolean("allow_screen_lock_pin", dto.isAllowScreenLockPin());

                // The allowed payment types are stored as a set of enum names, and null entries
                // are skipped. A null list stores an empty set, which replaces the set from the
                // last sync.
                Set<String> paymentTypes = new HashSet<String>();
                if (dto.getPaymentTypes() != null) {
                    for (PaymentType paymentType : dto.getPaymentTypes()) {
                        if (paymentType != null) {
                            paymentTypes.add(paymentType.name());
                        }
                    }
                }
                PrefHelper.setStringSet("payment_types", paymentTypes);

                // The card types follow the same rules as the payment types: enum names, null
                // entries skipped, and an empty set when the list is null.
                Set<String> paymentCardTypes = new HashSet<String>();
                if (dto.getPaymentCardTypes() != null) {
                    for (PaymentCardType paymentType : dto.getPaymentCardTypes()) {
                        if (paymentType != null) {
                            paymentCardTypes.add(paymentType.name());
                        }
                    }
                }
                PrefHelper.setStringSet("payment_card_types", paymentCardTypes);

                Set<String> receiptTypes = new HashSet<String>();
                if (dto.getReceiptTypes() != null) {
                    for (ReceiptType receiptType : dto.getReceiptTypes()) {
                        if (receiptType != null) {
                            receiptTypes.add(receiptType.name());
                        }
                    }
                }
                // The receipt option is written only when present. The receipt type set is always
                // written, even when it is empty.
                if (dto.getReceiptOption() != null) {
                    PrefHelper.setInt("receipt_option", dto.getReceiptOption().key);
                }
                PrefHelper.setStringSet("receipt_types", receiptTypes);

                PrefHelper.setBoolean("is_manual_tax_free_item_enabled", dto.isManualTaxFreeItemEnabled());
                PrefHelper.setBoolean("is_enable_order_tax_exempt", dto.isEnableOrderTaxExempt());
                PrefHelper.setBoolean("is_enable_pin_login", dto.isEnablePinLogin());
                PrefHelper.setBoolean("is_dismiss_receipt", dto.isDismissReceipt());

                // The brand values are read straight from getBrand(), with no null check, unlike
                // the account block above.
                PrefHelper.setString("brand_portal_url", dto.getBrand().getPortalUrl());
                PrefHelper.setInt("brand_support_type", dto.getBrand().getBrandSupportType().key);
                PrefHelper.setString("brand_support_url", dto.getBrand().getSupportUrl());
                PrefHelper.setString("brand_help_url", dto.getBrand().getHelpUrl());
                PrefHelper.setInt("organization_id", dto.getBrand().getOrganizationId());

                // The hardware id list is stored as JSON through GsonHelper. A null list keeps the
                // stored JSON rather than clearing it.
                if (dto.getSupportedHardwareIds() != null) {
                    PrefHelper.setString("location_supported_hardware_ids", GsonHelper.createGsonWithExclusion(false).toJson(dto.getSupportedHardwareIds()));
                } else {
                    PosLogger.logConfigWithTag(logTag, "getLocation: getSupportedHardwareIds is NULL - leaving pref as is");
                }

                // Store Register Templates
                if (dto.getAgencyRegisterTemplates() != null && !dto.getAgencyRegisterTemplates().isEmpty()) {
                    storeRegisterTemplates(dto.getAgencyRegisterTemplates());
                } else {
                    PosLogger.logConfigWithTag(logTag, "getLocation: getAgencyRegisterTemplates is NULL or empty");
                }

                // All five tender program keys are written together under PrefHelper.lock. A
                // missing program type falls back to None, and a missing value type falls back to
                // Percentage.
                synchronized (PrefHelper.lock)
                {
                    if (dto.getTenderProgramType() != null) {
                        PrefHelper.setInt("nca_cd_type", dto.getTenderProgramType().key);
                    } else {
                        PrefHelper.setInt("nca_cd_type", TenderProgramType.None.key);
                    }

                    PrefHelper.setString("nca_cd_name", dto.getTenderProgramName());

                    if (dto.getTenderProgramValueType() != null) {
                        PrefHelper.setInt("nca_cd_value_type", dto.getTenderProgramValueType().key);
                    } else {
                        PrefHelper.setInt("nca_cd_value_type", TenderProgramValueType.Percentage.key);
                    }

                    PrefHelper.setBigDecimal("nca_cd_value", dto.getTenderProgramValue());
                    PrefHelper.setBoolean("nca_cd_is_refundable", dto.isTenderProgramRefundable());
                }

                if (!TextUtils.isEmpty(dto.getCloudAmqpConnection())) {
                    // identify whether the amqp connection string has changed since last sync
                    boolean hasChanged = !dto.getCloudAmqpConnection().equals(PrefHelper.getStringMaybeDecrypted("cloud_amqp_connection", null, true));
                    // otherwise restart anyway when a restart is required
                    if (!hasChanged && FlavorUtils.requiresSyncRestart()) {
                        hasChanged = true;
                    }

                    // The old string is read for the comparison above before this write, and the
                    // restart comes after it. The restart therefore happens only once the new
                    // connection string is already stored.
                    PrefHelper.setStringMaybeEncrypted("cloud_amqp_connection", dto.getCloudAmqpConnection(), true);

                    if (hasChanged) {
                        SyncServiceClient.restartSync(false);
                    }
                }

                // Kept for ReceiptLogoRunner rather than stored here. The runner writes
                // receipt_logo_url itself, and only after a download succeeds.
                this.receiptLogoUrl = dto.getReceiptLogoUrl();

                // A null gift card provider is stored as None's key.
                if (dto.getGiftCardProviderType() != null) {
                    PrefHelper.setInt("location_gift_card_provider_type", dto.getGiftCardProviderType().key);
                } else {
                    PrefHelper.setInt("location_gift_card_provider_type", GiftCardProviderType.None.key);
                }

                PrefHelper.setBoolean("is_terminal_gift_card_processing", dto.isTerminalGiftCardProcessing());
                PrefHelper.setBoolean("is_gift_card_enabled", dto.isGiftCardEnabled());

                // Complete is reached only when no write above threw.
                return DataSyncResult.Complete;
            } catch (Exception ex2) {
                // Both the throwable and a line with the "getLocation()" context are logged before
                // execution falls through to the shared return below.
                PosLogger.logThrowableWithTag(logTag, ex2);
                PosLogger.logConfigWithTag(logTag, contextualExceptionMessage("getLocation()", ex2));
            }
        } else {
            PosLogger.logConfigWithTag(logTag, contextualResponseMessage("getLocation()", response));
        }

        // Reached after a failed response or a caught exception. For a successful response that
        // threw, this gives Error unless the response itself reports an invalid token or register.
        return resultFromResponse(response);
    }

    /**
     * Keys each template by its register template id and stores the whole map as one preference.
     * If two templates share an id, the later one in the list wins. A null or empty list leaves
     * the stored map untouched, which the caller also checks.
     */
    private void storeRegisterTemplates(List<AgencyRegisterTemplateDto> agencyRegisterTemplateDtoList){
        if (agencyRegisterTemplateDtoList != null && agencyRegisterTemplateDtoList.size() > 0) {
            Map<Integer, AgencyRegisterTemplateDto> agencyRegisterTemplateDtoMap = new HashMap<Integer, AgencyRegisterTemplateDto>();

            for (AgencyRegisterTemplateDto template : agencyRegisterTemplateDtoList) {
                agencyRegisterTemplateDtoMap.put(template.getRegisterTemplateId(), template);
            }

            PrefHelper.setMap("location_supported_templates_map", agencyRegisterTemplateDtoMap);
        }
    }

    /**
     * A single template comes from RegisterRunner. A null template only logs and keeps whatever
     * RegisterTemplateCache already holds.
     */
    private void storeRegisterTemplate(AgencyRegisterTemplateDto template){
        if (template == null) {

            PosLogger.logConfigWithTag(logTag, "RegisterRunner: AgencyRegisterTemplates is NULL , leaving prefs as is");

        } else {
            // only update if we actually have a template, do not clear out the existing one

            RegisterTemplateCache.saveTemplate(template);
        }
    }

    /**
     * Seeds UniqueNumberGenerator with the server's current time, fetched from checkAlive. It runs
     * only while the stored seed is 0, its unset default, and returns NotNeeded once a seed is
     * stored. It returns Complete only when the server time is present and initialize returns
     * true. Every other outcome is mapped through resultFromResponse.
     */
    private DataSyncResult syncNumberGeneratorSeed()
    {
        DataSyncResult retval = DataSyncResult.NotNeeded;

        long ngSeed = PrefHelper.getLong("number_generation_seed", 0L);
        if (ngSeed == 0) {
            Response<AliveDto> response = new Response<AliveDto>(ApiClient.checkAlive());
            if (response.isSuccessful()) {
                try {
                    Date cur = response.getDto().getServerCurrentDateTime();
                    if (cur != null) {
                        // The seed preference is written before initialize is called.
                        PrefHelper.setLong("number_generation_seed", cur.getTime());
                        if (UniqueNumberGenerator.initialize(cur)) {
                            return DataSyncResult.Complete;
                        }
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    PosLogger.logConfigWithTag(logTag, contextualExceptionMessage("seedNumberGenerator()", ex2));
                }
            }

            retval = resultFromResponse(response);
        }

        return retval;
    }

    /**
     * Downloads the message list and replaces the stored messages with it. The same structure
     * repeats in every simple runner below: result starts at Error, the request is retried, and on
     * success the dao replace result decides between Complete and a fixed errorText. A failed
     * response sets errorText from the response and maps the result through resultFromResponse.
     */
    private class MessagesRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            // Starting at Error means any path that never sets result is reported as a failure in
            // the provisioning report.
            result = DataSyncResult.Error;

            MessageTable dao = new MessageTable(appContext);

            Response<MessageListDto> response = null;

            this.resetAttemptCount();
            // The count is reset to 0 and checked before it is incremented, so the loop sends at
            // most six requests. It runs attempts 1 through 6, and then 6 <= 5 ends it.
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<MessageListDto>(ApiClient.getMessages(getAuthToken()));
                this.markEndTime();

                // The loop stops on the first success, or on any failure that the response marks
                // as not retryable. Other failures are retried right away, with no delay.
                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    // replaceAll gets the full list. A false return leaves result at Error and
                    // records a fixed errorText, while an exception records its text.
                    if (dao.replaceAll(response.getDto().getMessages())) {
                        addProgress(response.getDto().getMessages());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "MessagesDao.setMessages() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                // At least one request always runs, so response is set here. Both its error text
                // and its mapped result come from that last attempt.
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Stores the current loyalty program under PrefHelper.lock. An active program writes each
     * optional field only when it is present. An inactive program removes all six program keys, so
     * none of them survive from an earlier active program.
     */
    private class LoyaltyProgramRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            Response<LoyaltyProgramDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<LoyaltyProgramDto>(ApiClient.getLoyaltyProgram(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    LoyaltyProgramDto dto = response.getDto();

                    synchronized (PrefHelper.lock) {
                        // The active flag is always written, whatever the program state. The other
                        // keys depend on it.
                        PrefHelper.setBoolean("loyalty_is_active", dto.isActive());

                        if (dto.isActive()) {
                            if (!TextUtils.isEmpty(dto.getProgramName())) {
                                PrefHelper.setString("loyalty_program_name", dto.getProgramName());
                            }
                            if (dto.getRedemptionThreshold() != null) {
                                PrefHelper.setInt("loyalty_redemption_threshold", dto.getRedemptionThreshold());
                            }
                            if (dto.getPointValue() != null) {
                                PrefHelper.setBigDecimal("loyalty_point_value", dto.getPointValue());
                            }
                            if (dto.getVipMinTransactions() != null) {
                                PrefHelper.setInt("loyalty_vip_min_transactions", dto.getVipMinTransactions());
                            }
                            if (dto.getVipMinSpent() != null) {
                                PrefHelper.setBigDecimal("loyalty_vip_min_spent", dto.getVipMinSpent());
                            }
                            // The print-message flag is written on every active response, even
                            // though the other active fields are optional.
                            PrefHelper.setBoolean("loyalty_print_message_on_receipt", dto.isPrintMessageOnReceipt());
                        } else {
                            PrefHelper.remove("loyalty_program_name");
                            PrefHelper.remove("loyalty_redemption_threshold");
                            PrefHelper.remove("loyalty_point_value");
                            PrefHelper.remove("loyalty_vip_min_transactions");
                            PrefHelper.remove("loyalty_vip_min_spent");
                            PrefHelper.remove("loyalty_print_message_on_receipt");
                        }
                    }

                    addProgress(1);
                    result = DataSyncResult.Complete;
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the legacy loyalty program settings. Unlike the other runners, every failure here
     * still reports Complete: a failed response or a thrown exception is audit-logged and
     * loyalty_program_type is removed. A problem with this program therefore never fails the sync.
     */
    private class LegacyLoyaltyProgramRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            Response<LegacyLoyaltyProgramResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<LegacyLoyaltyProgramResponseDto>(ApiClient.getLegacyLoyaltyProgram(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    LegacyLoyaltyProgramResponseDto dto = response.getDto();

                    // A null program type removes the key rather than storing a default.
                    if (dto.getProgramType() != null) {
                        PrefHelper.setInt("loyalty_program_type", dto.getProgramType().key);
                    } else {
                        PrefHelper.remove("loyalty_program_type");
                    }

                    PrefHelper.setBoolean("is_loyalty_ordering_enabled", dto.isOrderingEnabled());
                    PrefHelper.setBoolean("is_loyalty_menu_enabled", dto.isMenuEnabled());
                    PrefHelper.setBoolean("is_loyalty_open_hours_enabled", dto.isOpenHoursEnabled());

                    // The reward amounts and expirations are written without null checks.
                    PrefHelper.setBigDecimal("loyalty_join_reward_amount", dto.getJoinRewardAmount());
                    PrefHelper.setInt("loyalty_join_reward_expiration", dto.getJoinRewardExpiration());

                    PrefHelper.setBigDecimal("loyalty_threshold_reward_amount", dto.getThresholdRewardAmount());
                    PrefHelper.setInt("loyalty_threshold_reward_threshold", dto.getThresholdRewardThreshold());
                    PrefHelper.setInt("loyalty_threshold_reward_expiration", dto.getThresholdRewardExpiration());

                    PrefHelper.setBigDecimal("loyalty_birthday_reward_amount", dto.getBirthdayRewardAmount());
                    PrefHelper.setInt("loyalty_birthday_reward_expiration", dto.getBirthdayRewardExpiration());

                    PrefHelper.setBigDecimal("loyalty_anniversary_reward_amount", dto.getAnniversaryRewardAmount());
                    PrefHelper.setInt("loyalty_anniversary_reward_expiration", dto.getAnniversaryRewardExpiration());

                    addProgress(1);
                    result = DataSyncResult.Complete;
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                    AuditLogger.logDebug(logTag, AuditEvent.Generic, "Legacy Loyalty Error: " + errorText);
                    // Clearing the program type is the only cleanup on failure. The other legacy
                    // loyalty keys keep whatever values were written before the exception, or from
                    // an earlier sync.
                    PrefHelper.remove("loyalty_program_type");
                    result = DataSyncResult.Complete;
                }
            }
            else
            {
                errorText = responseMessage(response);
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Legacy Loyalty Error: " + errorText);
                PrefHelper.remove("loyalty_program_type");
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Downloads the receipt logo image into the app files directory, or deletes it when no URL is
     * configured. It always reports Complete, makes no retries and never increments the attempt
     * count, so its report line shows only a time.
     */
    private class ReceiptLogoRunner extends BaseRunner
    {
        /**
         * This is the value passed at construction, which runAllRunners takes from the same
         * receiptLogoUrl field that the checks below read.
         */
        private String mReceiptLogoUrl;

        ReceiptLogoRunner(String url)
        {
            super();
            mReceiptLogoUrl = url;
        }

        @Override
        public void run()
        {
            // Preset to Complete, so a null download response also ends as Complete, with no
            // progress added.
            result = DataSyncResult.Complete;

            // The URL saved after the last good download. It defaults to an empty string, so a
            // logo URL that was never saved always counts as changed.
            String oldUrl = PrefHelper.getString("receipt_logo_url", "");

            String path = FileHelper.getFilesDirPath(appContext) + "image_receipt";

            // An empty or null URL deletes the local file and leaves receipt_logo_url as it was.
            if (TextUtils.isEmpty(receiptLogoUrl)) {
                FileHelper.deleteFile(path);
                result = DataSyncResult.Complete;
            } else {
                // Example: if the stored URL is a.png and the new one is b.png, forceDownload is
                // true. If both are a.png and the sync is not forced, it is false, and
                // downloadFile receives that flag.
                boolean forceDownload = forceFullSync || !receiptLogoUrl.equals(oldUrl);

                this.markStartTime();
                StatusResponseDto response = ApiClient.downloadFile(mReceiptLogoUrl, path, forceDownload);
                this.markEndTime();

                if (response != null)
                {
                    HttpStatusCode statusCode = response.getHttpStatusCode();
                    // Only OK and NotModified record the URL. Any other status deletes the file
                    // and keeps the old URL, so the next sync sees a changed URL and forces the
                    // download again.
                    if (statusCode == HttpStatusCode.OK || statusCode == HttpStatusCode.NotModified) {
                        PrefHelper.setString("receipt_logo_url", receiptLogoUrl);
                    } else {
                        FileHelper.deleteFile(path);
                    }

                    addProgress(1);
                    result = DataSyncResult.Complete;
                }
            }
        }
    }

    /**
     * Downloads the printing stations. Before replacing the table, it removes the printer
     * preferences of stations that are no longer on the server and migrates legacy printer
     * preferences.
     */
    private class StationsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            StationDao dao = new StationDao(appContext);

            Response<StationListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<StationListResponseDto>(ApiClient.getStations(getAuthToken(), locationId, registerId));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                // clean up stations that no longer exist
                List<StationDto> existingStations = StationUtils.getStations();
                // When no stations are stored locally, there is nothing to clean up.
                if (existingStations != null) {
                    List<StationDto> webStations = response.getDto().getStationList();

                    for (StationDto existingStation : existingStations) {
                        int id = existingStation.getId();
                        boolean exists = false;

                        // A null server list leaves exists false for every local station, so every
                        // station's printer preferences are removed.
                        if (webStations != null) {
                            for (StationDto webStation : webStations) {
                                if (existingStation.getId() == webStation.getId()) {
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        if (exists == false) {
                            // The three keys built from the station id are cleared together, so no
                            // partial printer setup is left behind for a removed station.
                            PrefHelper.remove(PrinterManager.printerDeviceIdKey(id));
                            PrefHelper.remove(PrinterManager.printerConnectionTypeIdKey(id));
                            PrefHelper.remove(PrinterManager.printerAddressKey(id));
                        }
                    }
                }

                // migrate before the stations are replaced
                LegacyPrefsMigrator.migratePrinters();

                try {
                    // replaceStations is called with the server list even when that list is null,
                    // after the cleanup above.
                    if (dao.replaceStations(response.getDto().getStationList())) {
                        addProgress(response.getDto().getStationList());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "StationsDao.setStations() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the identifiers for this location and register, and replaces the stored list with
     * them.
     */
    private class IdentifiersRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            IdentifierTable dao = new IdentifierTable(appContext);

            Response<IdentifierListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<IdentifierListResponseDto>(ApiClient.getIdentifiers(getAuthToken(), locationId, registerId));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getIdentifierList())) {
                        addProgress(response.getDto().getIdentifierList());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "IdentifiersDao.setIdentifiers() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Chooses a direction for hardware settings. A register that has synced hardware before, or
     * that has no local hardware at all, downloads the server's settings and overwrites the local
     * ones. A register with local hardware that has never synced uploads its settings to the
     * server. Both paths set hardware_settings_synced on success, so every later sync downloads.
     */
    private class RegisterHardwareRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            boolean doClientProv = false;

            result = DataSyncResult.Error;

            // The flag is set only after a successful save or upload below.
            if (PrefHelper.getBoolean2("hardware_settings_synced", false)) {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Existing provisioned installation - overwriting local hardware settings");
                doClientProv = true;
            } else {
                // attempt to determine if this is a new installation or an existing installation

                boolean hasHardware = false;

                // check to see if this device has a configured printer

                if (PrinterManager.getPrinterHardware(-1) != null) {
                    hasHardware = true;
                }

                if (hasHardware == false) {
                    // This thread runs in parallel with StationsRunner, so the station list read
                    // here may be the one from before or after that runner replaces it.
                    List<StationDto> stations = StationUtils.getStations();
                    for (StationDto station : stations) {
                        if (PrinterManager.getPrinterHardware(station.getId()) != null) {
                            hasHardware = true;
                        }
                    }
                }

                // Local hardware counts only if none of these five sources has saved anything: the
                // accessory display, the customer display, the scanner, the payment terminal and
                // any printer.
                if (AccessoryDisplayConfig.getSavedHardware() == null && CfdManager.getCfdHardware() == null
                        && ScannerManager.getSavedRegisterHardware() == null && PaymentTerminalHelper.getTerminalRegisterHardware() == null
                        && hasHardware == false) {
                    // no saved hardware found, so treat it like a new installation
                    AuditLogger.logDebug(logTag, AuditEvent.Generic, "New installation - overwriting local hardware settings");
                    doClientProv = true;
                } else {
                    AuditLogger.logDebug(logTag, AuditEvent.Generic, "Existing unprovisioned installation - overwriting server hardware settings");
                }
            }

            if (doClientProv) {
                Response<RegisterHardwareListDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<RegisterHardwareListDto>(ApiClient.getRegisterHardware(getAuthToken(), AppSettings.getRegisterId()));
                    this.markEndTime();

                    if (response.isSuccessful() || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful())
                {
                    // saveAllHardware receives the whole server list. A false return leaves result
                    // at Error and keeps the synced flag unset, so the next sync makes the same
                    // choice again.
                    if (HardwareRegistry.saveAllHardware(response.getDto().getRegisterHardwareList())) {
                        PrefHelper.setBoolean("hardware_settings_synced", true);
                        addProgress(response.getDto().getRegisterHardwareList());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "Error saving local hardware settings";
                    }
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                }
            } else {
                // existing installation - upload the local hardware settings to the server

                RegisterHardwareListDto updateDto = new RegisterHardwareListDto();
                // The upload body is the full local hardware list from HardwareRegistry.
                updateDto.setRegisterHardwareList(HardwareRegistry.getAllHardware());

                Response<StatusResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<StatusResponseDto>(ApiClient.updateRegisterHardware(getAuthToken(), AppSettings.getRegisterId(), updateDto));
                    this.markEndTime();

                    if (response.isSuccessful() || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful())
                {
                    // A successful upload also counts as synced, so the next run downloads rather
                    // than uploads.
                    PrefHelper.setBoolean("hardware_settings_synced", true);
                    addProgress(updateDto.getRegisterHardwareList());
                    result = DataSyncResult.Complete;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                }
            }
        }
    }

    /**
     * Downloads the service constants. It stores the loyalty lookup types and the gateway gift
     * card capabilities as sets of enum names, and passes the whole response to the prepaid card
     * range dao.
     */
    private class ConstantsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            PrepaidCardRangeDao dao = new PrepaidCardRangeDao(appContext);

            Response<ConstantsDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ConstantsDto>(ApiClient.getConstants(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    Set<String> loyListSet = new HashSet<String>();
                    if (response.getDto().getLoyaltyLookUpTypeList() != null) {
                        for (LoyaltyLookUpType item : response.getDto().getLoyaltyLookUpTypeList()) {
                            if (item != null) {
                                loyListSet.add(item.name());
                            }
                        }
                    }
                    // Only the lookup type set is written under PrefHelper.lock. The capability
                    // set below is written without it.
                    synchronized (PrefHelper.lock) {
                        PrefHelper.setStringSet("loyalty_lookup_types", loyListSet);
                    }

                    Set<String> gLoyListSet = new HashSet<String>();
                    if (response.getDto().getGatewayGiftCardCapabilities() != null) {
                        for (GatewayGiftCardCapabilities item : response.getDto().getGatewayGiftCardCapabilities()) {
                            if (item != null) {
                                gLoyListSet.add(item.name());
                            }
                        }
                    }
                    PrefHelper.setStringSet("gateway_gift_card_capabilities", gLoyListSet);

                    // saveFromConstants receives the whole response, but progress counts only the
                    // prepaid card ranges.
                    if (dao.saveFromConstants(response.getDto())) {
                        addProgress(response.getDto().getPrepaidCardRangeList());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "ConstantsDao.setConstants() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the roles for registerId and replaces the stored roles with them.
     */
    private class RolesRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            RoleDao dao = new RoleDao(appContext);

            Response<RoleListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<RoleListResponseDto>(ApiClient.getRoles(getAuthToken(), registerId));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceRoles(response.getDto().getRoles())) {
                        addProgress(response.getDto().getRoles());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "RolesDao.setRoles() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Fetches this register's record with its agency register template expanded. It stores the
     * register name, order number series and template.
     */
    private class RegisterRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            Response<RegisterResponseDto> response = null;

            ExpandAgencyTemplateParams expandAgencyTemplate = new ExpandAgencyTemplateParams();
            expandAgencyTemplate.setAgencyRegisterTemplates(true);

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5) {
                this.incrementAttemptCount();

                this.markStartTime();
                // The register id here comes from AppSettings.getRegisterId(), not from the
                // registerId field.
                response = new Response<RegisterResponseDto>(ApiClient.getRegister(getAuthToken(), AppSettings.getRegisterId(), expandAgencyTemplate));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful()) {
                try {

                    // A null body is still reported as Complete, and in that case nothing is
                    // written.
                    if (response.getDto() != null) {
                        AppSettings.setRegisterName(response.getDto().getName());
                        AppSettings.setRegisterOrderNumberSeries(response.getDto().getOrderNumberSeries());
                        // then update template if we have one
                        storeRegisterTemplate(response.getDto().getAgencyRegisterTemplate());
                    }

                    addProgress(1);
                    result = DataSyncResult.Complete;
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            } else {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Fetches the gateway provider configuration. It stores the provider type and the whole data
     * map as JSON under PrefHelper.lock. The TransactionKey entry is also stored in its own key
     * through setStringMaybeEncrypted.
     */
    private class GatewayProviderConfigRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            Response<ProviderConfigDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ProviderConfigDto>(ApiClient.getProviderConfig(getAuthToken(), registerId, ProviderType.Gateway));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    // The prefs are written only when the body, the provider type and the data are
                    // all present. Otherwise they keep their earlier values, and the runner still
                    // reports Complete.
                    if (response.getDto() != null && response.getDto().getProviderType() != null && response.getDto().getData() != null) {
                        ProviderConfigDto dto = response.getDto();

                        synchronized (PrefHelper.lock) {
                            PrefHelper.setInt("location_gateway_provider_type", dto.getProviderType().key);

                            String jsonData = GsonHelper.toJsonMap(dto.getData());
                            PrefHelper.setString("location_gateway_provider_data", jsonData);

                            Map<String, String> d = dto.getData();
                            // An empty or missing TransactionKey removes the separate key, so a
                            // key from an earlier provider does not remain.
                            if (d != null && !TextUtils.isEmpty(d.get("TransactionKey"))) {
                                PrefHelper.setStringMaybeEncrypted("location_gateway_provider_transaction_key", d.get("TransactionKey"), true);
                            } else {
                                PrefHelper.remove("location_gateway_provider_transaction_key");
                            }
                        }
                    }

                    addProgress(1);
                    result = DataSyncResult.Complete;
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the custom tenders and replaces the stored list with them.
     */
    private class CustomTendersRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            CustomTenderDao dao = new CustomTenderDao(appContext);

            Response<CustomTenderListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<CustomTenderListResponseDto>(ApiClient.getCustomTenders(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getCustomTenders())) {
                        addProgress(response.getDto().getCustomTenders());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "CustomTendersDao.setCustomTenders() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the custom transaction field definitions and stores the whole response as one JSON
     * string preference.
     */
    private class CustomTransactionFieldsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            Response<CustomTransactionFieldsDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<CustomTransactionFieldsDto>(ApiClient.getCustomTransactionFields(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    // A null or empty list keeps the JSON stored before and still reports
                    // Complete, so this path never clears the stored fields.
                    if (response.getDto().getCustomTransactionFields() != null && response.getDto().getCustomTransactionFields().size() > 0) {
                        addProgress(response.getDto().getCustomTransactionFields());
                        PrefHelper.setString("custom_transaction_fields_list", GsonHelper.createGsonWithExclusion(false).toJson(response.getDto()));
                    }
                    result = DataSyncResult.Complete;
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the users with their role permissions and assignments expanded. It saves the users
     * first and then their user/role links from the same list.
     */
    private class UsersRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            UserDao dao = new UserDao(appContext);
            // the user/role assns of the fetched users are saved as well
            UserRoleCache userRoleCache = new UserRoleCache(appContext);

            Response<UserListResponseDto> response = null;

            ExpandRoleParams expandRoleParams = new ExpandRoleParams();
            expandRoleParams.setPermissions(true);
            expandRoleParams.setRoleAssignments(true);

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<UserListResponseDto>(ApiClient.getUsers(getAuthToken(), expandRoleParams));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    // The two writes are not one unit. If the role links fail after the users are
                    // saved, the new users stay stored and the runner reports Error.
                    if (dao.replaceAll(response.getDto().getUsers()))
                    {
                        if (userRoleCache.replaceAll(response.getDto().getUsers()))
                        {
                            addProgress(response.getDto().getUsers());
                            result = DataSyncResult.Complete;
                        }
                        else
                        {
                            errorText = "UserRoleAssnsDao.setUserRoleAssns() failed";
                        }

                    } else {
                        errorText = "UsersDao.setUsers() failed";
                    }
                }
                catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the categories and replaces the stored list with them.
     */
    private class CategoriesRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            CategoryDao dao = new CategoryDao(appContext);

            Response<CategoryListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<CategoryListResponseDto>(ApiClient.getCategories(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getCategories())) {
                        addProgress(response.getDto().getCategories());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "CategoriesDao.setCategories() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads products page by page, with the page size from the constructor. The dao learns
     * through its flag which page is the first of the run. Any failure stops paging with errorText
     * set, so the pages already saved stay saved and the runner reports a failure.
     */
    private class ProductsRunner extends PagedBaseRunner
    {
        ProductsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ProductCache dao = new ProductCache(appContext);

            this.resetPagingFilter();
            // Paging stops when a page returns equal previous and next cursors. Example: a single
            // page returning 0 and 0 ends after one request. If the first page returns 0 and 57,
            // the next request uses cursor 57.
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<ProductListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<ProductListResponseDto>(ApiClient.getProducts(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    // Unlike the unpaged runners, a successful response with null data is retried
                    // too, up to the same six attempts.
                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        // The flag is true only for the first page saved in this run, and it
                        // becomes false once that page is saved.
                        if (dao.saveProducts(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "ProductsDao.setProducts() failed";
                            break;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        break;
                    }

                    // A next cursor of 0 is stored for the loop test but does not overwrite the
                    // filter's cursor.
                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    break;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    break;
                }
            }

            // A break from the loop always sets errorText first. A null errorText therefore means
            // every page was saved, and only then does the result become Complete.
            if (errorText == null) {
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Downloads the order-entry tags and adds two built-in tags, "manual entry" and "search
     * items", before replacing the stored tags. The built-in tags get negative ids and ordinals,
     * zero prices and an all-day time window.
     */
    private class TagsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            TagCache dao = new TagCache(appContext);

            Response<OrderEntryTagListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<OrderEntryTagListResponseDto>(ApiClient.getOrderEntryTags(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                // hard code in the "manual entry" and "search items" tags
                BigDecimal tagPrice = BigDecimal.ZERO;
                // Both built-in tags share this glyph type and the zero price above.
                GlyphType glyphType = GlyphType.Restaurant;
                // Manual Entry
                {
                    OrderEntryTagResponseDto tag = new OrderEntryTagResponseDto();
                    tag.setId(-4);
                    tag.setRevisionDateTime(new Date());
                    tag.setName(appContext.getResources().getString(R.string.current_order_tag_name_manual_entry));
                    tag.setOrdinal(-10);
                    tag.setColor(ContextCompat.getColor(appContext, R.color.color_purple));
                    tag.setStartTime("00:00:00");
                    tag.setEndTime("23:59:59");
                    tag.setGlyph("0");
                    tag.setGlyphType(glyphType);
                    tag.setPrice(tagPrice);
                    // Each built-in tag is inserted at index 0, so the final order is search
                    // (-21), then manual entry (-4), then the server's tags.
                    response.getDto().getTags().add(0, tag);
                }
                // search items
                {
                    OrderEntryTagResponseDto tag = new OrderEntryTagResponseDto();
                    tag.setId(-21);
                    tag.setRevisionDateTime(new Date());
                    tag.setName(appContext.getResources().getString(R.string.current_order_tag_name_search));
                    tag.setOrdinal(-20);
                    tag.setColor(ContextCompat.getColor(appContext, R.color.color_amber));
                    tag.setStartTime("00:00:00");
                    tag.setEndTime("23:59:59");
                    tag.setGlyph("0");
                    tag.setGlyphType(glyphType);
                    tag.setPrice(tagPrice);
                    response.getDto().getTags().add(0, tag);
                }

                try {
                    if (dao.replaceAll(response.getDto().getTags())) {
                        addProgress(response.getDto().getTags());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "TagsDao.setTags() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the tag/product links page by page, with the same cursor loop, retry and
     * first-page flag as ProductsRunner.
     */
    private class TagProductAssnsRunner extends PagedBaseRunner
    {
        TagProductAssnsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            TagProductAssnCache dao = new TagProductAssnCache(appContext);

            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<OrderEntryTagProductAssnListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<OrderEntryTagProductAssnListResponseDto>(ApiClient.getOrderEntryTagProductAssns(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replaceAll(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "TagProductAssnsDao.setTagProductAssns() failed";
                            break;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        break;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    break;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    break;
                }
            }

            if (errorText == null) {
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Downloads the modifiers and replaces the stored list with them.
     */
    private class ModifiersRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ModifierTable dao = new ModifierTable(appContext);

            Response<ModifierListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ModifierListResponseDto>(ApiClient.getModifiers(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getModifiers())) {
                        addProgress(response.getDto().getModifiers());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "ModifiersDao.setModifiers() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the modifier sets and replaces the stored list with them.
     */
    private class ModifierSetsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ModifierSetTable dao = new ModifierSetTable(appContext);

            Response<ModifierSetListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ModifierSetListResponseDto>(ApiClient.getModifierSets(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getModifierSets())) {
                        addProgress(response.getDto().getModifierSets());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "ModifierSetsDao.setModifierSets() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * A single response carries two lists, the set-to-modifier links and the set-to-product links,
     * and each is saved through its own table.
     */
    private class ModifierSetAssnsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ModifierSetModifierAssnTable msmDao = new ModifierSetModifierAssnTable(appContext);
            ModifierSetProductAssnTable mspDao = new ModifierSetProductAssnTable(appContext);

            Response<ModifierSetAllAssnResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ModifierSetAllAssnResponseDto>(ApiClient.getModifierSetAllAssns(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            boolean m_ok = false;
            boolean p_ok = false;

            if (response != null && response.isSuccessful())
            {
                try {

                    // Both saves run even if the first one fails, and progress is added for each
                    // list whether or not its save succeeded.
                    m_ok = msmDao.replaceAll(response.getDto().getModifierAssns());
                    addProgress(response.getDto().getModifierAssns());

                    p_ok = mspDao.replaceAll(response.getDto().getProductAssns());
                    addProgress(response.getDto().getProductAssns());

                    if (m_ok && p_ok) {
                        result = DataSyncResult.Complete;
                    } else {
                        // When both saves fail, the message names only the modifier links.
                        if (m_ok == false) {
                            errorText = "ModifierSetModifierAssnsDao.setModifierSetModifierAssns() failed";
                        } else {
                            errorText = "ModifierSetProductAssnsDao.setModifierSetProductAssns() failed";
                        }
                    }

                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Loads the product/modifier-set links in two paged passes: a main pass, then a merge pass
     * that runs only if the main one succeeded. The result is set only on success, so any failure
     * in either pass, including an invalid token or register response, is reported as Error.
     */
    private class ProductModifierSetAssnsRunner extends PagedBaseRunner
    {
        ProductModifierSetAssnsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ProductModifierSetAssnDao dao = new ProductModifierSetAssnDao(appContext);

            boolean mainOk = getProductModifierSetAssns(dao, false);
            // Short-circuit: if the main pass fails, the merge request is never sent.
            boolean mergeOk = mainOk && getProductModifierSetAssns(dao, true);

            if (mainOk && mergeOk) {
                result = DataSyncResult.Complete;
            }
        }

        /**
         * Pages through one kind of link list and returns false on the first failure, with
         * errorText set. The merge pass sends isMerge to the service and never passes a true
         * first-page flag to the dao.
         */
        private boolean getProductModifierSetAssns(ProductModifierSetAssnDao dao, boolean isMerge)
        {
            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                // This is set after the loop test has been passed. The merge pass's first page
                // still enters the loop, but the dao receives false for every merge page.
                if (isMerge) {
                    this.isFirstPage = false;
                }

                Response<ProductModifierSetAssnListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<ProductModifierSetAssnListResponseDto>(ApiClient.getProductModifierSetAssns(getAuthToken(), this.pagingFilter, isMerge));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replaceAll(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "ProductModifierSetAssnsDao.setProductModifierSetAssns() failed";
                            return false;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        return false;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    return false;
                }
                else
                {
                    // The failing response only supplies the text. Its invalid token or register
                    // status is not carried into result.
                    errorText = responseMessage(response);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Loads the product taxes page by page, and then loads the manual item taxes with a single
     * request into the same dao. Any failure returns at once, so result is Complete only after
     * both parts succeed.
     */
    private class ProductTaxesRunner extends PagedBaseRunner
    {
        ProductTaxesRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            ProductTaxDao dao = new ProductTaxDao(appContext);

            // handle inventory taxes

            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<ProductTaxListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<ProductTaxListResponseDto>(ApiClient.getProductTaxes(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replaceAll(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            // Returning here leaves result at Error. Only the failed-response
                            // branch below maps the result through the response.
                            errorText = "ProductTaxesDao.setProductTaxes() (inventory) failed";
                            return;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        return;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    return;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    return;
                }
            }

            // handle adhoc (manual item adjustment) taxes

            this.resetPagingFilter();
            // The manual tax request counts as one more page in the report. The first-page flag is
            // false because these taxes are added to the inventory taxes just saved.
            this.incrementPageCount();
            this.isFirstPage = false;

            Response<ManualItemTaxListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<ManualItemTaxListResponseDto>(ApiClient.getManualItemTaxes(getAuthToken()));
                this.markEndTime();

                // Like the paged requests, this retry also repeats a successful response whose tax
                // list is null.
                if ((response.isSuccessful() && response.getDto().getManualItemTaxes() != null) || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful() && response.getDto().getManualItemTaxes() != null)
            {
                try {
                    // False is passed for the first-page flag, matching the field set above.
                    if (dao.replaceAll(response.getDto().getManualItemTaxes(), false)) {
                        addProgress(response.getDto().getManualItemTaxes());
                    } else {
                        errorText = "ProductTaxesDao.setProductTaxes() (adhoc) failed";
                        return;
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                    return;
                }
            }
            else if (response != null && response.isSuccessful() && response.getDto().getManualItemTaxes() == null) {
                errorText = "Response successful but no data returned";
                return;
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
                return;
            }

            result = DataSyncResult.Complete;
        }
    }

    /**
     * Downloads the discounts with their users expanded. It saves the discounts and then the
     * discount/user links, which go through UserDao. UsersRunner uses its own UserDao on another
     * thread during the same sync.
     */
    private class DiscountsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            DiscountDao dao = new DiscountDao(appContext);
            // discount/user assns are saved through the users dao
            UserDao userDao = new UserDao(appContext);


            Response<DiscountResponseDto> response = null;
            ExpandUsersParams expandUsersParams = new ExpandUsersParams();
            expandUsersParams.setUsers(true);
            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<DiscountResponseDto>(ApiClient.getDiscounts(getAuthToken(), true, expandUsersParams));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceAll(response.getDto().getDiscounts()))
                    {
                        addProgress(response.getDto().getDiscounts());
                        // The links are written only after the discounts are saved. A failure here
                        // leaves the new discounts stored and reports Error.
                        if (userDao.replaceDiscountUsers(response.getDto().getDiscountUsers() ))
                        {
                            addProgress(response.getDto().getDiscountUsers());
                            result = DataSyncResult.Complete;
                        }
                        else
                        {
                             errorText = "UsersDao.setDiscountUserAssns() failed";
                        }
                    } else {
                        errorText = "DiscountsDao.setDiscounts() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the discount/product links page by page into DiscountDao, with the same cursor
     * loop as ProductsRunner.
     */
    private class DiscountProductAssnsRunner extends PagedBaseRunner
    {
        DiscountProductAssnsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            DiscountDao dao = new DiscountDao(appContext);

            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<DiscountProductAssnListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<DiscountProductAssnListResponseDto>(ApiClient.getDiscountProductAssns(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replaceProductAssns(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "DiscountsDao.setDiscountProductAssns() failed";
                            break;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        break;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    break;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    break;
                }
            }

            if (errorText == null) {
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Downloads the promotions and replaces them through PromotionDao.
     */
    private class PromotionsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            PromotionDao dao = new PromotionDao(appContext);

            Response<PromotionListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<PromotionListResponseDto>(ApiClient.getPromotions(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replacePromotions(response.getDto().getPromotions())) {
                        addProgress(response.getDto().getPromotions());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "PromotionsDao.setPromotions() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the promotion/product links page by page into PromotionDao, with the same cursor
     * loop as ProductsRunner.
     */
    private class PromotionProductAssnsRunner extends PagedBaseRunner
    {
        PromotionProductAssnsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            PromotionDao dao = new PromotionDao(appContext);

            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<PromotionProductAssnListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<PromotionProductAssnListResponseDto>(ApiClient.getPromotionProductAssns(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replacePromotionProductAssns(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "PromotionsDao.setPromotionProductAssns() failed";
                            break;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        break;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    break;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    break;
                }
            }

            if (errorText == null) {
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Downloads the sales events into PromotionDao.
     */
    private class SalesEventsRunner extends BaseRunner
    {
        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            PromotionDao dao = new PromotionDao(appContext);

            Response<SalesEventListResponseDto> response = null;

            this.resetAttemptCount();
            while (this.getAttemptCount() <= 5)
            {
                this.incrementAttemptCount();

                this.markStartTime();
                response = new Response<SalesEventListResponseDto>(ApiClient.getSalesEvents(getAuthToken()));
                this.markEndTime();

                if (response.isSuccessful() || !response.isRetryable()) {
                    break;
                }
            }

            if (response != null && response.isSuccessful())
            {
                try {
                    if (dao.replaceSalesEvents(response.getDto().getSalesEvents())) {
                        addProgress(response.getDto().getSalesEvents());
                        result = DataSyncResult.Complete;
                    } else {
                        errorText = "PromotionsDao.setSalesEvents() failed";
                    }
                } catch (Exception ex2) {
                    PosLogger.logThrowableWithTag(logTag, ex2);
                    errorText = exceptionMessage(ex2);
                }
            }
            else
            {
                errorText = responseMessage(response);
                result = resultFromResponse(response);
            }
        }
    }

    /**
     * Downloads the sales event/promotion links page by page into PromotionDao, with the same
     * cursor loop as ProductsRunner.
     */
    private class SalesEventPromotionAssnsRunner extends PagedBaseRunner
    {
        SalesEventPromotionAssnsRunner(int defaultPageSize)
        {
            super(defaultPageSize);
        }

        @Override
        public void run()
        {
            result = DataSyncResult.Error;

            PromotionDao dao = new PromotionDao(appContext);

            this.resetPagingFilter();
            while (this.previousCursor != this.nextCursor || this.isFirstPage) {
                this.incrementPageCount();

                Response<SalesEventPromotionAssnListResponseDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<SalesEventPromotionAssnListResponseDto>(ApiClient.getSalesEventPromotionAssns(getAuthToken(), this.pagingFilter));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    try {
                        if (dao.replaceSalesEventPromotionAssns(response.getDto().getData(), this.isFirstPage)) {
                            addProgress(response.getDto().getData());
                            this.isFirstPage = false;
                        } else {
                            errorText = "PromotionsDao.setSalesEventPromotionAssns() failed";
                            break;
                        }
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        break;
                    }

                    this.previousCursor = response.getDto().getPreviousCursor();
                    this.nextCursor = response.getDto().getNextCursor();
                    if (this.nextCursor != 0) {
                        this.pagingFilter.setCursor(this.nextCursor);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    break;
                }
                else
                {
                    errorText = responseMessage(response);
                    result = resultFromResponse(response);
                    break;
                }
            }

            if (errorText == null) {
                result = DataSyncResult.Complete;
            }
        }
    }

    /**
     * Loads the clocked-in, clocked-out and on-break shifts for the time clock, page by page. It
     * stops at the first page whose first shift is older than 200 days. The result is preset to
     * Complete, so a shift failure records errorText but never fails the sync. The database
     * version and the acquired flag are written only when every page loads, so otherwise the next
     * sync loads the shifts again.
     */
    private class TimeclockShiftsRunner extends BaseRunner
    {
        private int mPageSize;

        TimeclockShiftsRunner(int pageSize)
        {
            super();
            mPageSize = pageSize;
        }

        @Override
        public void run()
        {
            // The runner is skipped when the time clock is off, or when shifts were already
            // acquired and the sync is not forced.
            if (AppSettings.isTimeClockEnabled() == false || (!forceFullSync && PrefHelper.getBoolean2("is_time_clock_initial_shifts_acquired", false) == true)) {
                this.result = DataSyncResult.Complete;
                return;
            }

            // The shift uploader is asked to stop before the local shifts are replaced. The
            // version key is then removed, so a run that stops partway leaves no version marker
            // behind.
            ShiftUploader.requestStop();

            // the time clock data is reloaded from the service
            PrefHelper.remove("timeclock_db_version");

            // Preset before any request, so every early return below still reports Complete.
            this.result = DataSyncResult.Complete;

            ShiftDao dao = new ShiftDao(appContext);

            List<ShiftStatusType> statusTypes = new ArrayList<ShiftStatusType>();
            statusTypes.add(ShiftStatusType.ClockedIn);
            statusTypes.add(ShiftStatusType.ClockedOut);
            statusTypes.add(ShiftStatusType.OnBreak);

            ShiftQuery query = new ShiftQuery();
            query.setStatusTypes(statusTypes);
            // The page size comes from the constructor. The cursor starts at 0, as in
            // resetPagingFilter for the paged runners.
            query.setPageSize(mPageSize);
            query.setCursor(0);

            // only load shifts that are not older than 200 days
            org.joda.time.DateTime maxDate = new org.joda.time.DateTime().minusDays(200);

            // prev, current and first play the same roles as the cursor fields and isFirstPage in
            // PagedBaseRunner. The loop ends when a page returns equal cursors.
            int prev = 0;
            int current = prev;
            boolean first = true;

            while (prev != current || first == true) {
                this.incrementPageCount();

                Response<ShiftPageDto> response = null;

                this.resetAttemptCount();
                while (this.getAttemptCount() <= 5)
                {
                    this.incrementAttemptCount();

                    this.markStartTime();
                    response = new Response<ShiftPageDto>(ShiftWebService.getShifts(getAuthToken(), query, true));
                    this.markEndTime();

                    if ((response.isSuccessful() && response.getDto().getData() != null) || !response.isRetryable()) {
                        break;
                    }
                }

                if (response != null && response.isSuccessful() && response.getDto().getData() != null)
                {
                    // Only the first shift of each page is checked. Example: if the threshold is
                    // 200 days ago and a page's first shift is 201 days old, paging stops before
                    // that page is saved.
                    if (response.getDto().getData().size() > 0 && response.getDto().getData().get(0).getRevisionDateTime().before(maxDate.toDate())) {
                        // stop once the first shift of a page is older than the threshold
                        PosLogger.logConfigWithTag(logTag, "Shift older than 200 day threshold (" + maxDate.toDate().toString() + "), stopping");
                        // Returning here skips the version and acquired-flag writes at the end.
                        return;
                    }

                    try {
                        List<Shift> shifts = new ArrayList<Shift>();
                        for (ShiftDto shiftDto : response.getDto().getData()) {
                            // A shift that fails to convert is audit-logged and skipped, and the
                            // rest of the page is still saved.
                            try {
                                shifts.add(new Shift(shiftDto, ShiftRecordStatus.Available, true, false));
                            } catch (Exception ex) {
                                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Shift " + shiftDto.getShiftNumber() + " save failed: " + exceptionMessage(ex));
                            }
                        }

                        // first is true only for the first saved page, matching the first-page
                        // flag passed to the other daos.
                        dao.replaceShifts(shifts, first);

                        addProgress(response.getDto().getData());
                    } catch (Exception ex2) {
                        PosLogger.logThrowableWithTag(logTag, ex2);
                        errorText = exceptionMessage(ex2);
                        return;
                    }

                    first = false;

                    prev = response.getDto().getPreviousCursor();
                    current = response.getDto().getNextCursor();
                    if (current != 0) {
                        query.setCursor(current);
                    }
                }
                else if (response != null && response.isSuccessful() && response.getDto().getData() == null) {
                    errorText = "Response successful but no data returned";
                    return;
                }
                else
                {
                    errorText = responseMessage(response);
                    return;
                }
            }

            // These markers are written only after the loop ends through equal cursors. The
            // acquired flag lets a later unforced sync skip this runner.
            PrefHelper.setInt("timeclock_db_version", 3);
            PrefHelper.setBoolean("is_time_clock_initial_shifts_acquired", true);
            this.result = DataSyncResult.Complete;
        }
    }

    /**
     * Flips the database flag, runs all thirty runners at once on one thread each, waits for them
     * all, and then builds a provisioning report. The report also picks the overall result. On any
     * failure the flag is flipped back and the report goes to the audit log. On success the flag
     * stays flipped and the report goes to the config log.
     */
    private DataSyncResult runAllRunners()
    {
        // Flipped before any runner thread starts writing. The failure path below flips it back
        // once every thread has finished.
        toggleProvisioningFlag();

        long started = System.currentTimeMillis();

        runners = new ArrayList<BaseRunner>();
        runners.add(new RegisterRunner());
        runners.add(new GatewayProviderConfigRunner());
        runners.add(new CategoriesRunner());
        // Every paged runner, and TimeclockShiftsRunner, uses a page size of 1111.
        runners.add(new ProductsRunner(1111));
        runners.add(new TagsRunner());
        runners.add(new TagProductAssnsRunner(1111));
        runners.add(new ModifiersRunner());
        runners.add(new ModifierSetsRunner());
        runners.add(new ModifierSetAssnsRunner());
        runners.add(new ProductModifierSetAssnsRunner(1111));
        runners.add(new ProductTaxesRunner(1111));
        runners.add(new DiscountsRunner());
        runners.add(new DiscountProductAssnsRunner(1111));
        runners.add(new PromotionsRunner());
        runners.add(new PromotionProductAssnsRunner(1111));
        runners.add(new SalesEventsRunner());
        runners.add(new SalesEventPromotionAssnsRunner(1111));
        runners.add(new IdentifiersRunner());
        runners.add(new StationsRunner());
        runners.add(new MessagesRunner());
        runners.add(new UsersRunner());
        runners.add(new RolesRunner());
        runners.add(new CustomTendersRunner());
        runners.add(new CustomTransactionFieldsRunner());
        runners.add(new ReceiptLogoRunner(receiptLogoUrl));
        runners.add(new LegacyLoyaltyProgramRunner());
        runners.add(new LoyaltyProgramRunner());
        runners.add(new RegisterHardwareRunner());
        runners.add(new ConstantsRunner());
        runners.add(new TimeclockShiftsRunner(1111));

        // every runner gets its own thread
        List<Thread> list = new ArrayList<Thread>();
        // Creating all the threads before starting any of them means the runners list is complete
        // before the first progress update reads it.
        for (BaseRunner task : runners) {
            list.add(new Thread(task));
        }

        for (Thread t : list) {
            t.start();
        }

        // An interrupted join is logged, and the loop moves on to the next thread without waiting
        // again for the interrupted one.
        for (Thread t : list) {
            try {
                t.join();
            } catch (InterruptedException e) {
                PosLogger.logThrowableWithTag(logTag, e);
            }
        }

        long finished = System.currentTimeMillis();

        // Wall-clock seconds from before the threads start until the last join returns. For
        // example, a start and finish 12500 ms apart give 12.5.
        double overallTime = (finished - started) / 1000d;

        DataSyncResult retval = DataSyncResult.Complete;

        StringBuilder report = new StringBuilder();
        report.append("PROVISIONING REPORT:");
        report.append(" Overall Time: ").append(overallTime).append("s").append("\n");
        for (BaseRunner runner : runners) {
            String name = runner.getClass().getSimpleName();
            DataSyncResult result = runner.getResult();
            int pages = runner.getTotalPages();
            int attempts = runner.getTotalAttempts();
            double shortest = (double)runner.getShortestTime() / 1000d;
            double longest = (double)runner.getLongestTime() / 1000d;
            String error = runner.errorText;

            report.append(name).append(": ").append(result);
            if (pages > 0) {
                report.append(" / ").append("Total Pages: ").append(pages);
            }
            // Repeat requests are the attempts beyond one per page, or beyond one for an unpaged
            // runner. Example: a paged runner with 3 pages and 5 attempts shows 2, and an unpaged
            // runner with 3 attempts shows 2.
            if (attempts > 1) {
                int requests;

                if (pages > 0) {
                    requests = attempts - pages;
                } else {
                    requests = attempts - 1;
                }

                if (requests > 0) {
                    report.append(" / ").append("REPEAT REQUESTS: ").append(requests);
                }
            }
            // A runner whose timed requests all took the same time, or that made only one, shows a
            // single time. A runner that was never timed shows 0.0s.
            if (shortest != longest) {
                report.append(" / ").append("Shortest Time: ").append(shortest).append("s");
                report.append(" / ").append("Longest Time: ").append(longest).append("s");
            } else {
                report.append(" / ").append("Time: ").append(shortest).append("s");
            }

            // The overall result is the worst one, in this order: InvalidRegister, then
            // InvalidAuthToken, then Error, then Complete. Example: runner results Error,
            // InvalidAuthToken, Error give InvalidAuthToken. Error-text details are added only for
            // these three results.
            if (result == DataSyncResult.Error || result == DataSyncResult.InvalidAuthToken || result == DataSyncResult.InvalidRegister) {
                switch (result) {
                    case Error:
                        if (retval != DataSyncResult.InvalidAuthToken && retval != DataSyncResult.InvalidRegister) {
                            retval = result;
                        }
                        break;
                    case InvalidAuthToken:
                        if (retval != DataSyncResult.InvalidRegister) {
                            retval = result;
                        }
                        break;
                    case InvalidRegister:
                        retval = result;
                        break;
                }
                report.append(" / ").append("ERROR INFO: ").append(error);
            }

            report.append("\n");
        }
        String s = report.toString();

        // The flag is flipped back only after every runner has finished.
        if (retval != DataSyncResult.Complete) {
            toggleProvisioningFlag();
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "Provisioning Error: " + s);
        } else {
            PosLogger.logConfigWithTag(logTag, s);
        }

        return retval;
    }

    /**
     * Inverts DbHelper's primary-database flag. Calling it twice restores the starting state,
     * which runAllRunners relies on when it undoes the flip after a failure.
     */
    private void toggleProvisioningFlag()
    {
        // switch the database flag to the other state
        if (DbHelper.isPrimaryDb(appContext)) {
            DbHelper.setPrimaryDb(appContext, false);
        } else {
            DbHelper.setPrimaryDb(appContext, true);
        }
    }

    /**
     * Holds the cursor paging state for the runners that load lists page by page.
     * resetPagingFilter must run before each paging loop, so every pass starts at cursor 0 with
     * the first-page flag set.
     */
    private abstract class PagedBaseRunner extends BaseRunner
    {
        public int pageSize;

        public CursorPagination pagingFilter;

        /**
         * These hold the cursors from the last saved page. Both start at 0, so before the first
         * page the loop relies on isFirstPage to enter.
         */
        public int previousCursor;

        public int nextCursor;

        /**
         * Passed to the daos so they can tell the first saved page of a pass from the later ones,
         * and also read by the loop test.
         */
        boolean isFirstPage;

        public PagedBaseRunner(int defaultPageSize)
        {
            super();

            this.pageSize = defaultPageSize;
            this.pagingFilter = new CursorPagination();
            this.resetPagingFilter();
        }

        /**
         * Restores the page size and cursor 0 on the shared filter object.
         * ProductModifierSetAssnsRunner calls this between its two passes.
         */
        public void resetPagingFilter()
        {
            this.pagingFilter.setPageSize(this.pageSize);
            this.pagingFilter.setCursor(0);
            this.previousCursor = 0;
            this.nextCursor = 0;
            this.isFirstPage = true;
        }
    }

    /**
     * Holds the state that each runner reports back to runAllRunners: items downloaded, result,
     * error text, attempt and page counts, and the shortest and longest request times. Each field
     * is written by the runner's own thread and read after the join, except progress, which
     * updateProgressMessage reads while the threads are still running.
     */
    private abstract class BaseRunner implements Runnable
    {
        /**
         * A running count of items saved by this runner, summed across all runners for the
         * progress message.
         */
        public int progress;

        /**
         * Read by runAllRunners after every thread has joined, to build the report and the overall
         * result.
         */
        public DataSyncResult result;

        /**
         * Null until a failure, and the paged runners treat null as success. Each sync creates new
         * runners, so it never carries over from an earlier run.
         */
        public String errorText;

        /**
         * Counts the items in the list. A null list adds nothing and publishes no progress
         * message.
         */
        public void addProgress(List<? extends BaseDto> dtoList) {
            if (dtoList != null) {
                addProgress(dtoList.size());
            }
        }

        /**
         * Every call republishes the combined progress message for all runners, from this runner's
         * thread.
         */
        public void addProgress(int amount)
        {
            this.progress += amount;

            updateProgressMessage();
        }

        public int getProgress()
        {
            return this.progress;
        }

        public DataSyncResult getResult()
        {
            return this.result;
        }

        /**
         * mAttempt is the attempt number within one retry loop. mTotalAttempts and mTotalPages add
         * up over the whole run for the report.
         */
        private int mAttempt;
        private int mTotalAttempts;
        private int mTotalPages;

        private long mStartTime;
        private long mShortestTime;
        private long mLongestTime;

        /**
         * Only the per-loop counter is reset, so the run totals keep growing across pages and
         * passes.
         */
        public void resetAttemptCount() {
            mAttempt = 0;
        }

        /**
         * Increments both the per-loop count and the run total, and logs the attempt number for
         * this runner.
         */
        public void incrementAttemptCount() {
            ++mAttempt;
            ++mTotalAttempts;
            PosLogger.logConfigWithTag(logTag, this.getClass().getSimpleName() + " Attempt #: " + mAttempt);
        }

        public void incrementPageCount() {
            mTotalPages++;
        }

        public int getAttemptCount() {
            return mAttempt;
        }

        public int getTotalAttempts() {
            return mTotalAttempts;
        }

        public int getTotalPages() {
            return mTotalPages;
        }

        /**
         * Must be called before markEndTime, because the elapsed time is measured from the most
         * recent start.
         */
        public void markStartTime() {
            mStartTime = System.currentTimeMillis();
        }

        public void markEndTime() {
            calculateTimes();
        }

        public long getShortestTime() {
            return mShortestTime;
        }

        public long getLongestTime() {
            return mLongestTime;
        }

        /**
         * A value of 0 means that no time has been recorded yet. Example: requests of 800 ms and
         * then 1200 ms leave shortest at 800 and longest at 1200. A request measured at 0 ms is
         * replaced by the next measured one, because 0 reads as unset.
         */
        private void calculateTimes() {
            final long now = System.currentTimeMillis();
            final long elapsed = now - mStartTime;
            boolean shortest = false;
            boolean longest = false;

            if (mShortestTime == 0) {
                shortest = true;
            } else if (elapsed < mShortestTime) {
                shortest = true;
            }

            if (mLongestTime == 0) {
                longest = true;
            } else if (elapsed > mLongestTime) {
                longest = true;
            }

            if (shortest) {
                mShortestTime = elapsed;
            }

            if (longest) {
                mLongestTime = elapsed;
            }
        }
    }

    /**
     * Builds the shared progress line: the base sync text, plus the total item count across all
     * runners when it is above zero. It is called from whichever runner thread just added
     * progress.
     */
    private void updateProgressMessage()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(appContext.getResources().getString(R.string.dialog_progress_sync));

        int total = 0;
        for (BaseRunner runner : runners) {
            total += runner.getProgress();
        }

        if (total > 0) {
            builder.append(" ").append(total).append(" ").append(appContext.getResources().getString(R.string.dialog_progress_sync_label_downloaded));
        }

        publishProgress2(builder.toString());
    }

    /**
     * Gives the exception's toString with no context prefix.
     */
    private String exceptionMessage(Exception ex)
    {
        return contextualExceptionMessage(null, ex);
    }

    /**
     * Example: context "getLocation()" and an exception whose toString is "E: x" give
     * "getLocation() :: E: x". A null context gives only "E: x".
     */
    private String contextualExceptionMessage(String str, Exception ex)
    {
        String e = (str != null) ? (str + " :: " + ex.toString()) : ex.toString();
        return e;
    }

    /**
     * Gives the response summary with no context prefix.
     */
    private String responseMessage(Response response)
    {
        return contextualResponseMessage(null, response);
    }

    /**
     * Joins the context, the HTTP status code key, the service message and a null-body note with "
     * :: ", skipping the missing parts. Example: context "getLocation()", status 500 and message
     * "down" give "getLocation() :: 500 :: down". A missing status code adds nothing.
     */
    private String contextualResponseMessage(String str, Response response)
    {
        StringBuilder sb = new StringBuilder();

        if (str != null)
        {
            sb.append(str);
        }

        int statusCode = -1;

        if (response.getHttpStatusCode() != null) {
            statusCode = response.getHttpStatusCode().key;
        }

        if (statusCode != -1) {
            if (sb.length() > 0) {
                sb.append(" :: ");
            }
            sb.append(statusCode);
        }

        if (!TextUtils.isEmpty(response.getMessage())) {
            if (sb.length() > 0) {
                sb.append(" :: ");
            }
            sb.append(response.getMessage());
        }

        // The note is appended whenever the body is null, alongside any status code or message
        // already added.
        if (response.isDtoNull() == true) {
            if (sb.length() > 0) {
                sb.append(" :: ");
            }
            sb.append("Response object null, most likely due to timeout");
        }

        String e = sb.toString();
        return e;
    }

    /**
     * An invalid token is checked before an invalid register, so a response flagged as both maps
     * to InvalidAuthToken. A null response, and every other failure, maps to Error.
     */
    private DataSyncResult resultFromResponse(Response response)
    {
        // invalid auth token and invalid register responses get their own result codes

        if (response != null) {
            if (response.isInvalidAuthToken()) {
                return DataSyncResult.InvalidAuthToken;
            } else if (response.isInvalidRegister()) {
                return DataSyncResult.InvalidRegister;
            }
        }

        return DataSyncResult.Error;
    }

    /**
     * Runs three caching steps in order and stops at the first failure: the product category
     * cache, the tag/product price sync and the flavor-specific caching. It returns Error on any
     * failure and Complete only when all three succeed.
     */
    private DataSyncResult completeCaching()
    {
        if (!cacheProductCategories()) {
            return DataSyncResult.Error;
        }

        if (!cacheTagProductAssns()) {
            return DataSyncResult.Error;
        }

        if (!FlavorUtils.completeFlavorCaching()) {
            return DataSyncResult.Error;
        }

        return DataSyncResult.Complete;
    }

    /**
     * Rebuilds the product category cache from the data the runners just stored. Any exception is
     * logged and turned into false.
     */
    private boolean cacheProductCategories()
    {
        try {
            ProductCache cache = new ProductCache(appContext);
            cache.updateCategoryCache();
            return true;
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(logTag, e);
            PosLogger.logConfigWithTag(logTag, contextualExceptionMessage("cacheProductCategoryExtras", e));
            return false;
        }
    }

    /**
     * Syncs the tag/product link prices from the stored tags. Any exception is logged and turned
     * into false.
     */
    private boolean cacheTagProductAssns()
    {
        try {
            TagProductAssnCache cache = new TagProductAssnCache(appContext);
            cache.syncPricesFromTags();
            return true;
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(logTag, e);
            PosLogger.logConfigWithTag(logTag, contextualExceptionMessage("cacheTagProductAssnTimes", e));
            return false;
        }
    }
}
