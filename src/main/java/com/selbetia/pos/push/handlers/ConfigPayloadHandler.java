/*
 * Applies pushed configuration payloads to shared preferences. handleConfigPayload stops at once
 * when the flavor has config push disabled. It then holds payloads back until no data sync is
 * running and a full sync has completed, discards those queued before that sync, and dispatches by
 * entity type to one of three apply methods. Each apply method writes its keys under
 * PrefHelper.lock and broadcasts a prefs-updated event after the lock is released. Only ApiUpdate
 * actions change anything; other actions and unparseable bodies are audited and still return true.
 */
package com.selbetia.pos.push.handlers;

import android.text.TextUtils;

import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.library.domainobjects.LoyaltyPrefs;
import com.selbetia.pos.library.domainobjects.TenderProgramPrefs;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;

import java.util.HashSet;
import java.util.Set;

public class ConfigPayloadHandler extends BasePayloadHandler
{

    private final static String TAG = ConfigPayloadHandler.class.getName();

    /**
     * Returns false only when the full sync gate fails, so the payload is not consumed yet; every
     * other path returns true, including disabled push, stale payloads and entity types outside
     * the switch.
     */
    public static boolean handleConfigPayload(SyncPayload payload)
    {
        if (!FlavorUtils.isConfigPushEnabled()) {
            return true;
        }

        // skip these if config db is still initializing
        if (!checkFullSyncComplete(TAG, payload, false)) {
            return false;
        }

        // Runs only after the full sync gate has passed, so the comparison is made against the
        // date of a completed full sync; both gates run with logging off.
        if (isStaleBeforeFullSync(TAG, payload, false)) {
            return true;
        }

        SyncEntityType objectType = payload.getObjectType();
        String payloadData = payload.getData();
        boolean confirmApply = true;
        // Entity types other than these three leave confirmApply true and are accepted without any
        // change.
        switch (objectType) {
            case NonCashAdjustmentCashDiscount: {
                // parseDto yields null on bad JSON; the apply method audits that case.
                TenderProgramPrefs incomingPrefs = parseDto(payloadData, TenderProgramPrefs.class);
                confirmApply = applyTenderProgramPrefs(payload, incomingPrefs);
                break;
            }
            // The TosVersion body is a bare integer string, not JSON, so it is passed on without
            // parsing.
            case TosVersion: {
                confirmApply = applyTosVersion(payload);
                break;
            }
            case LoyaltyConfig: {
                LoyaltyPrefs incomingPrefs = parseDto(payloadData, LoyaltyPrefs.class);
                confirmApply = applyLoyaltyPrefs(payload, incomingPrefs);
                break;
            }
        }
        return confirmApply;
    }

    /**
     * Writes the five nca_cd_* prefs as one unit. A null program type falls back to None and a
     * null value type to Percentage, while name, value and refundable flag are stored as received.
     */
    private static boolean applyTenderProgramPrefs(SyncPayload payload,
            TenderProgramPrefs prefs)
    {

        if (prefs == null) {
            auditLog(TAG, "Failed to convert payload to TenderProgramPrefs");
            return true;
        }

        // Set only inside the ApiUpdate branch, so the broadcast fires only when prefs were
        // written.
        boolean shouldNotify = false;
        SyncOperation actionType = payload.getActionType();
        switch (actionType) {
            case ApiUpdate: {
                // Holding PrefHelper.lock keeps other holders of the lock from seeing a mix of old
                // and new values.
                synchronized (PrefHelper.lock) {
                    if (prefs.getTenderProgramType() != null) {
                        PrefHelper.setInt("nca_cd_type", prefs.getTenderProgramType().key);
                    } else {
                        PrefHelper.setInt("nca_cd_type", TenderProgramType.None.key);
                    }

                    PrefHelper.setString("nca_cd_name",
                            prefs.getTenderProgramName());

                    if (prefs.getTenderProgramValueType() != null) {
                        PrefHelper.setInt("nca_cd_value_type", prefs.getTenderProgramValueType().key);
                    } else {
                        // default to percentage
                        PrefHelper.setInt("nca_cd_value_type", TenderProgramValueType.Percentage.key);
                    }

                    PrefHelper.setBigDecimal("nca_cd_value",
                            prefs.getTenderProgramValue());
                    PrefHelper.setBoolean("nca_cd_is_refundable",
                            prefs.isTenderProgramRefundable());
                    shouldNotify = true;
                }
                break;
            }

            default: {
                auditLog(TAG, "Unhandled NonCashAdjustmentCashDiscount PayloadActionType: "
                        + actionType);
                break;
            }
        }

        if (shouldNotify) {
            AppEventBroadcasts.notifyConfigPrefsUpdated();
        }
        return true;
    }

    /**
     * A body such as "abc", or a number beyond int range, makes parseInt throw. The failure is
     * audited and the stored version is left unchanged, but the method still returns true.
     */
    private static boolean applyTosVersion(SyncPayload payload)
    {
        SyncOperation actionType = payload.getActionType();
        switch (actionType) {
            case ApiUpdate: {
                try {
                    PrefHelper.setInt("current_tos_version",
                            Integer.parseInt(payload.getData()));
                } catch (Exception ex) {
                    auditLog(TAG, "Failed to parse TosVersion int: " + payload.getData());
                }
                break;
            }

            default: {
                auditLog(TAG, "Unhandled TosVersion PayloadActionType: " + actionType);
                break;
            }
        }
        return true;
    }

    /**
     * Provider type, merchant id, checkout prompt, lookup types and the active flag are always
     * written; the program details are written or removed depending on isActive.
     */
    private static boolean applyLoyaltyPrefs(SyncPayload payload, LoyaltyPrefs prefs)
    {

        if (prefs == null) {
            // audit failed dto conversion
            auditLog(TAG, "Failed to convert payload to LoyaltyPrefs");
            return true;
        }

        boolean shouldNotify = false;
        SyncOperation actionType = payload.getActionType();
        switch (actionType) {
            case ApiUpdate: {
                synchronized (PrefHelper.lock) {
                    if (prefs.getLoyaltyProviderType() != null) {
                        PrefHelper.setInt("loyalty_provider_type", prefs.getLoyaltyProviderType().key);
                    } else {
                        PrefHelper.setInt("loyalty_provider_type", LoyaltyProviderType.None.key);
                    }

                    PrefHelper.setString("external_loyalty_merchant_id", prefs.getExternalLoyaltyMerchantId());
                    PrefHelper.setBoolean("show_loyalty_prompt_on_checkout", prefs.isShowLoyaltyPromptOnCheckout());

                    // Lookup types are stored by enum name, skipping a null list or null entries,
                    // so an absent list stores an empty set rather than keeping the old one.
                    // Example: a list of two types with one null stores a single name.
                    Set<String> lookupValueSet = new HashSet<>();
                    if (prefs.getLoyaltyLookUpTypes() != null) {
                        for (LoyaltyLookUpType lookUpType : prefs.getLoyaltyLookUpTypes()) {
                            if (lookUpType != null) {
                                lookupValueSet.add(lookUpType.name());
                            }
                        }
                    }
                    PrefHelper.setStringSet("loyalty_lookup_types", lookupValueSet);
                    PrefHelper.setBoolean("loyalty_is_active", prefs.isActive());

                    // If active, update other prefs
                    if (prefs.isActive()) {
                        // When active, each detail is written only if present, so a missing field,
                        // or an empty program name, keeps its previously stored value instead of
                        // being cleared.
                        if (!TextUtils.isEmpty(prefs.getProgramName())) {
                            PrefHelper.setString("loyalty_program_name", prefs.getProgramName());
                        }
                        if (prefs.getRedemptionThreshold() != null) {
                            PrefHelper.setInt("loyalty_redemption_threshold", prefs.getRedemptionThreshold());
                        }
                        if (prefs.getPointValue() != null) {
                            PrefHelper.setBigDecimal("loyalty_point_value", prefs.getPointValue());
                        }
                        if (prefs.getVipMinTransactions() != null) {
                            PrefHelper.setInt("loyalty_vip_min_transactions", prefs.getVipMinTransactions());
                        }
                        if (prefs.getVipMinSpent() != null) {
                            PrefHelper.setBigDecimal("loyalty_vip_min_spent", prefs.getVipMinSpent());
                        }
                        PrefHelper.setBoolean("loyalty_print_message_on_receipt", prefs.isPrintMessageOnReceipt());
                    } else {
                        // Clear other prefs if loyalty is inactive
                        PrefHelper.remove("loyalty_program_name");
                        // Together with the line above, this removes the same six keys the active
                        // branch can write, so an inactive program leaves none of its details
                        // stored.
                        PrefHelper.remove("loyalty_redemption_threshold");
                        PrefHelper.remove("loyalty_point_value");
                        PrefHelper.remove("loyalty_vip_min_transactions");
                        PrefHelper.remove("loyalty_vip_min_spent");
                        PrefHelper.remove("loyalty_print_message_on_receipt");
                    }
                    // Set in both branches, since either one changes stored prefs.
                    shouldNotify = true;
                }
                break;
            }

            default: {
                auditLog(TAG, "Unhandled LoyaltyConfig PayloadActionType: " + actionType);
                break;
            }
        }

        if (shouldNotify) {
            AppEventBroadcasts.notifyConfigPrefsUpdated();
        }
        return true;
    }

}
