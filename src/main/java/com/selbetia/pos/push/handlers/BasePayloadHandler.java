/*
 * Shared static gate checks and helpers for the push payload handlers. The three check methods
 * share one signature (log tag, payload, log flag) and return a boolean, so a handler can run them
 * before parsing anything. parseDto turns a JSON body into a DTO. The two logging helpers send
 * messages either to the tagged config log, only when enabled, or to the audit log.
 */
package com.selbetia.pos.push.handlers;

import com.google.gson.Gson;
import com.selbetia.pos.async.cart.CartCombineTask;
import com.selbetia.pos.async.cart.CartSplitTask;
import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.sync.model.SyncPayload;

public class BasePayloadHandler
{

    /*
     * Skip config payloads while a DataSyncTask is running or until a full sync has completed
     */
    static boolean checkFullSyncComplete(String logTag, SyncPayload payload, boolean logConfigEnabled)
    {
        // Checked in this order, so a running sync is reported ahead of an incomplete full sync,
        // and either one yields false.
        if (DataSyncTask.isSyncRunning()) {
            logConditionally(logTag, "DataSyncTask running, skipping config DB payload", logConfigEnabled);
            return false;
        }
        else if (!AuthSettings.isFullSyncComplete()) {
            logConditionally(logTag, "Full Sync not complete, skipping config DB payload", logConfigEnabled);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the payload has a queue time strictly earlier than the stored full
     * sync date; a payload without a queue time is never stale. Example: queued at T1, last full
     * sync at T2 later than T1, so true.
     */
    static boolean isStaleBeforeFullSync(String logTag, SyncPayload payload, boolean logConfigEnabled)
    {

        if (payload.getQueueDateTime() != null
                && payload.getQueueDateTime().before(AuthSettings.getFullSyncDate())) {
            logConditionally(logTag, "Queued before last full sync, ignoring config DB payload", logConfigEnabled);
            return true;
        }
        return false;
    }

    /**
     * Transaction payloads wait while either the cart combine or the cart split task runs; combine
     * is checked first, so only its message is logged when both run.
     */
    static boolean checkNoTransactionTasksRunning(String logTag, SyncPayload payload, boolean logConfigEnabled)
    {
        if (CartCombineTask.isRunning()) {
            logConditionally(logTag, "CombineCartsTask running, skipping transaction DB payload", logConfigEnabled);
            return false;
        }
        else if (CartSplitTask.isRunning()) {
            logConditionally(logTag, "SaveSplitCartsTask running, skipping transaction DB payload", logConfigEnabled);
            return false;
        }
        return true;
    }

    /**
     * Gate with the same signature as the checks above for handlers that need no precondition; it
     * always returns true.
     */
    static boolean acceptAll(String logTag, SyncPayload payload, boolean logConfigEnabled)
    {
        return true;
    }

    /**
     * A fresh Gson from GsonHelper is built per call; any parse exception is logged and swallowed,
     * so callers get null on malformed JSON and must null-check.
     */
    static <T extends BaseDto> T parseDto(String payloadData, Class<T> dtoType)
    {
        T result = null;
        try {
            Gson gson = GsonHelper.createGson();
            result = gson.fromJson(payloadData, dtoType);
        } catch (Exception ex) {
            PosLogger.logException(ex);
        }
        return result;
    }

    /**
     * Config-log output is opt-in per call; a handler passes false to keep gate messages quiet.
     */
    protected static void logConditionally(String logTag, String msg, boolean isEnabled)
    {
        if (isEnabled) {
            PosLogger.logConfigWithTag(logTag, msg);
        }
    }

    /**
     * Audit entries always use the Generic event type and are tagged with the caller's tag.
     */
    protected static void auditLog(final String logTag, final String message)
    {
        AuditLogger.logDebug(logTag, AuditEvent.Generic, message);
    }
}
