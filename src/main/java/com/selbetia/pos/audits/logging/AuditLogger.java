/*
 * Static context, set piecemeal by init, the setters and initialize, is stamped onto every record
 * that write builds. All setters and write lock the class, so a record never mixes old and new
 * values from one setter call. write always passes the message to PosLogger, then builds an
 * AuditDto, stores it as JSON through AuditDbHelper when init has supplied a context, and returns
 * it. Ids default to 0 and names to null until a setter runs.
 */
package com.selbetia.pos.audits.logging;

import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.constants.enums.AuditLevel;
import com.selbetia.pos.audits.constants.enums.AuditSource;
import com.selbetia.pos.audits.transferobjects.AuditDto;
import com.selbetia.pos.library.utils.PosLogger;

import java.util.Date;

/**
 * The app's audit log. Each record carries the current account, location, register, user and
 * batch, is written to logcat and kept in the audit database until AuditUploader sends it.
 * Records made before init only reach logcat.
 */
public class AuditLogger {

    private static final String TAG = AuditLogger.class.getName();

    /**
     * Null until init; while it is null, write skips the database.
     */
    private static Context context;
    /**
     * Null until init or setRuntimeInfo; write then falls back to AuditSource.AndroidPro.
     */
    private static AuditSource source;

    private static int agencyId;
    private static String agencyName;
    private static int organizationId;
    private static int accountId;
    private static String accountName;
    private static int locationId;
    private static String locationName;
    private static int registerId;
    private static String registerName;
    private static int userId;
    private static String userName;
    private static long batchNumber;
    private static int localBatchNumber;

    public static synchronized void init(Context appContext, AuditSource auditSource) {
        // When getApplicationContext returns null, the given context is kept instead.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        source = auditSource;
    }

    public static synchronized void setRuntimeInfo(int agency, int account, String accountNm, int organization,
                                                   int location, String locationNm, int register, AuditSource auditSource) {
        // Sets organization and source but no agency or register name; setSessionInfo sets those
        // names but not organization. Fields a setter does not take keep their earlier values.
        agencyId = agency;
        accountId = account;
        accountName = accountNm;
        organizationId = organization;
        locationId = location;
        locationName = locationNm;
        registerId = register;
        source = auditSource;
    }

    public static synchronized void setSessionInfo(int agency, int account, String accountNm, String agencyNm,
                                                   int location, String locationNm, int register, String registerNm) {
        agencyId = agency;
        accountId = account;
        accountName = accountNm;
        agencyName = agencyNm;
        locationId = location;
        locationName = locationNm;
        registerId = register;
        registerName = registerNm;
    }

    /**
     * Sets the account, location and register, and records the device and app version the log
     * runs on.
     */
    public static void initialize(int account, String accountNm, int location, String locationNm,
                                  int register, String registerNm, String deviceId, String appVersion) {
        // Only the fields are set under this lock. write takes the lock again itself, so another
        // setter may run in between.
        synchronized (AuditLogger.class) {
            accountId = account;
            accountName = accountNm;
            locationId = location;
            locationName = locationNm;
            registerId = register;
            registerName = registerNm;
        }
        // This record reaches the database only if init ran before. Its transaction and tender
        // numbers are 0.
        write(AuditLevel.Information, TAG, AuditEvent.Generic, 0, 0,
                "Audit log initialized for register " + register + " (" + registerNm + ") on device " + deviceId + ", version " + appVersion);
    }

    /**
     * True once the log can store records and knows its register.
     */
    public static synchronized boolean isInitialized() {
        // A register id of 0, the default, counts as not initialized, so one of the setters or
        // initialize must supply a positive id.
        return context != null && registerId > 0;
    }

    public static synchronized void setBatchInfo(long batch, int localBatch) {
        batchNumber = batch;
        localBatchNumber = localBatch;
    }

    public static synchronized boolean hasBatchContext() {
        // A batch number of 0 or below counts as no batch context.
        return batchNumber > 0;
    }

    public static synchronized void setUserInfo(int user, String name) {
        userId = user;
        userName = name;
    }

    public static void log(String category, AuditEvent event, String msg) {
        // Same as logDebug: both write at Debug level.
        write(AuditLevel.Debug, category, event, 0, 0, msg);
    }

    public static void logDebug(String category, AuditEvent event, String msg) {
        write(AuditLevel.Debug, category, event, 0, 0, msg);
    }

    public static void logInfo(String category, AuditEvent event, String msg) {
        write(AuditLevel.Information, category, event, 0, 0, msg);
    }

    public static void logInfo(String category, AuditEvent event, long transactionNumber, long tenderNumber, String msg) {
        write(AuditLevel.Information, category, event, transactionNumber, tenderNumber, msg);
    }

    /**
     * Builds the record from the current context and stores it; an empty message is only logged.
     */
    static synchronized AuditDto write(AuditLevel level, String category, AuditEvent event,
                                       long transactionNumber, long tenderNumber, String msg) {
        // Logged before the checks, so even an empty message or a null event reaches the log.
        PosLogger.logConfigWithTag(category, "[" + level + "/" + event + "] " + msg);
        if (TextUtils.isEmpty(msg) || event == null) {
            return null;
        }

        // The record's time is taken here, and its milliseconds become the CREATED column.
        AuditDto dto = new AuditDto(new Date(), source != null ? source : AuditSource.AndroidPro, event, level, msg);
        dto.setCategory(category);
        dto.setProcessId(String.valueOf(android.os.Process.myPid()));
        dto.setAgencyId(agencyId);
        dto.setOrganizationId(organizationId);
        dto.setAccountId(accountId);
        dto.setAccountName(accountName);
        dto.setLocationId(locationId);
        dto.setLocationName(locationName);
        dto.setRegisterId(registerId);
        dto.setUserId(userId);
        dto.setUserName(userName);
        dto.setBatchNumber(batchNumber);
        dto.setLocalBatchNumber(localBatchNumber);
        dto.setTransactionNumber(transactionNumber);
        dto.setTenderNumber(tenderNumber);

        // Without init nothing is stored. A database failure is logged and the record is still
        // returned, so the result does not show whether it was saved.
        if (context != null) {
            try {
                AuditDbHelper.getInstance(context).insert(dto.getDateTime().getTime(), dto.toJson());
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
        return dto;
    }
}
