/*
 * Handles a pushed session-expiry command. On ApiExpireSession it audits the event, clears the
 * stored auth token and broadcasts a logout carrying the session-expired message from app
 * resources; any other action is only audited. No entity type or sync gate is checked, and the
 * result is always true.
 */
package com.selbetia.pos.push.handlers;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;
import com.tmobile.pospro.R;

public class SessionExpiryPayloadHandler extends BasePayloadHandler
{

    private final static String TAG = SessionExpiryPayloadHandler.class.getName();

    public static boolean handlePayload(SyncPayload payload)
    {

        SyncOperation actionType = payload.getActionType();
        switch (actionType) {
            case ApiExpireSession: {
                auditLog(TAG, "ExpireSession payload received, clearing stored authToken & forcing logout");
                // The token is cleared before the logout broadcast is sent.
                AuthSettings.clearAuthToken();
                AppEventBroadcasts.logoutWithMessage(MainApplication.getInstance()
                        .getResources()
                        .getString(R.string.dialog_sessionexpired_message));
                break;
            }

            default: {
                auditLog(TAG, "Unhandled PayloadActionType: " + actionType);
                break;
            }
        }

        return true;
    }

}
