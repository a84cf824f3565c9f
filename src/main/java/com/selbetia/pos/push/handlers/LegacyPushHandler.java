/*
 * Processes older-format push messages whose JSON body carries a numeric push type. After the
 * flavor check and the same sync gates the config handler uses, the body is parsed into the
 * private LegacyPushPayload. It is then routed by pushTypeId either to a quantity-on-hand update
 * for products or to a user delete or PIN change. Both handlers ignore messages whose origin
 * register is this register, write through ProductCache or UserHelper, and broadcast a config-DB
 * update only when something changed. Every path except the blocked gate returns true.
 */
package com.selbetia.pos.push.handlers;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.sync.model.SyncPayload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LegacyPushHandler
{
    private final static String TAG = LegacyPushHandler.class.getName();

    /**
     * Returns false only while a data sync is running or before a full sync has completed.
     */
    public static boolean handleLegacyPush(SyncPayload payload)
    {

        if (!FlavorUtils.isConfigPushEnabled()) {
            return true;
        }

        // only process payload if we pass safety checks
        if (!isSyncBlocked(payload)) {
            return false;
        }
        // pass if queued before the last full sync, to clear it from the queue
        else if (isQueuedBeforeFullSync(payload)) {
            return true;
        }

        // parse as LegacyPushPayload to get push type
        LegacyPushPayload legacyPush = GsonHelper.createGson().fromJson(payload.getData(), LegacyPushPayload.class);

        // route payload to handler for that eventType
        switch (legacyPush.pushTypeId) {
            case 900001: {
                return applyQohUpdate(legacyPush, payload.getData());
            }
            case 900002: {
                return applyUserPush(legacyPush, payload.getData());
            }
        }

        logAudit("Unsupported legacy push event: " + payload.getData());

        // unsupported events return true so they get dropped
        return true;
    }

    private static boolean applyQohUpdate(LegacyPushPayload legacyPush, String payloadData)
    {

        // return immediately if its our payload
        if (legacyPush.originRegisterId == AppSettings.getRegisterId()) {
            logDebug("Legacy push payload originated from this register, ignoring");
            return true;
        }

        // A new cache accessor is built for each message from the application instance.
        ProductCache productCache = new ProductCache(MainApplication.getInstance());
        BigDecimal toUpdateQty = legacyPush.currentQuantity;
        int[] objectIds = legacyPush.objectIds;

        boolean success = false;

        if (toUpdateQty != null && objectIds != null && objectIds.length > 0) {
            // A quantity counts as whole if it is zero, has no fractional scale, or has only
            // trailing zeros after the point. Example: 5.00 strips to 5 with scale 0, so it is
            // whole; 2.5 keeps scale 1, so it is not.
            boolean whole = (toUpdateQty.signum() == 0)
                    || (toUpdateQty.scale() <= 0)
                    || (toUpdateQty.stripTrailingZeros().scale() <= 0);
            final List<Integer> toUpdateIds = new ArrayList<>();

            for (int i = 0; i < objectIds.length; i++) {
                // Products missing from the cache are skipped; a fractional quantity is applied
                // only to products that allow partial quantities.
                ProductResponseDto productResponse = productCache.getProductById(objectIds[i]);
                if (productResponse == null) {
                    continue;
                }
                boolean isConditionSatisfied = whole || productResponse.isAllowPartial();
                if (isConditionSatisfied) {
                    toUpdateIds.add(objectIds[i]);
                }
            }

            // Every qualifying id gets the same quantity in one call; when none qualify, success
            // stays false and the case is only logged.
            if (!toUpdateIds.isEmpty()) {
                success = productCache.updateQuantitiesOnHand(toUpdateIds, toUpdateQty);
            }
        }

        if (success) {
            logDebug("Product QOH successfully updated: " + payloadData);
            AppEventBroadcasts.notifyConfigDbUpdated();
        } else {
            // log that no changes were made
            logDebug("No Product changes made: " + payloadData);
        }

        // Returns true even when nothing changed, so the message is still accepted.
        return true;
    }

    private static boolean applyUserPush(LegacyPushPayload legacyPush, String payloadData)
    {

        // return immediately if its our payload
        if (legacyPush.originRegisterId == AppSettings.getRegisterId()) {
            logDebug("Legacy push payload originated from this register, ignoring");
            return true;
        }

        // Absent JSON fields default to 0, false and null, so a message without UserId has id 0
        // and changes nothing.
        int id = legacyPush.userId;
        boolean deleted = legacyPush.deleted;
        String newPin = legacyPush.pin;
        boolean apply = false;

        if (id > 0) {
            // Deletion takes precedence over a PIN change in the same message.
            if (deleted) {
                // note:  if current user is deleted remotely, trigger logout
                if (id == UserHelper.getUserId()) {
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "Current logged-in user " + id
                            + " was deleted, forcing logout");
                    AppEventBroadcasts.logout();
                }
                UserHelper.deleteUser(id);
                logDebug("Successfully deleted user: " + payloadData);
                apply = true;
            }
            // not deleted, update with new pin if we have one
            else if (newPin != null) {
                UserHelper.updatePin(id, newPin);
                apply = true;
                logDebug("Successfully updated user pin: " + payloadData);
            }
        }

        if (apply) {
            AppEventBroadcasts.notifyConfigDbUpdated();
        }
        else {
            // log that no changes were made
            logDebug("No changes made: " + payloadData);
        }

        return true;
    }

    /*
     * Skip config payloads while a DataSyncTask is running or until a full sync has completed
     */
    private static boolean isSyncBlocked(SyncPayload payload)
    {

        // Same checks as checkFullSyncComplete in the base class, but messages go through the
        // local logDebug.
        if (DataSyncTask.isSyncRunning()) {
            logDebug("DataSyncTask running, skipping config DB payload");
            return false;
        }
        else if (!AuthSettings.isFullSyncComplete()) {
            logDebug("Full Sync not complete, skipping config DB payload");
            return false;
        }

        return true;
    }

    private static boolean isQueuedBeforeFullSync(SyncPayload payload)
    {

        // A payload without a queue time is never treated as stale.
        if (payload.getQueueDateTime() != null
                && payload.getQueueDateTime().before(AuthSettings.getFullSyncDate())) {
            logDebug("Queued before last full sync, ignoring config DB payload");
            return true;
        }
        return false;
    }

    private static void logDebug(String msg)
    {
        // intentionally a no-op
    }

    private static void logAudit(String msg)
    {
        AuditLogger.logDebug(TAG, AuditEvent.Generic, msg);
    }

    /**
     * Gson fills this from the SerializedName keys; one class covers both push types, and each
     * handler reads only its own fields.
     */
    private class LegacyPushPayload
    {
        @SerializedName("PushTypeId")
        int pushTypeId;
        @SerializedName("ObjectIds")
        int[] objectIds;
        @SerializedName("CurrentQuantity")
        BigDecimal currentQuantity;

        @SerializedName("UserId")
        int userId;
        @SerializedName("IsDeleted")
        boolean deleted;
        @SerializedName("Pin")
        String pin;

        @SerializedName("OriginRegisterId")
        int originRegisterId;

    }
}
