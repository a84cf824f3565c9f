/*
 * Handles pushed file requests: for the TerminalLog entity an ApiUpload action starts an upload of
 * the payment terminal log using the application instance, and other actions are only audited.
 * Every payload, including other entity types, returns true.
 */
package com.selbetia.pos.push.handlers;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;

public class FilePayloadHandler extends BasePayloadHandler
{

    private static final String TAG = FilePayloadHandler.class.getName();

    /**
     * Unlike the config handlers, no sync gate runs here, so the request is acted on as soon as it
     * arrives.
     */
    public static boolean handlePayload(SyncPayload payload)
    {
        SyncEntityType objectType = payload.getObjectType();
        boolean confirmApply = true;
        switch (objectType) {
            case TerminalLog: {
                // handle this entity type only
                confirmApply = applyFileAction(payload);
                break;
            }
        }
        return confirmApply;
    }

    private static boolean applyFileAction(SyncPayload payload)
    {

        SyncOperation actionType = payload.getActionType();
        switch (actionType) {

            case ApiUpload: {
                // upload log to server
                PaymentTerminalHelper.uploadTerminalLog(MainApplication.getInstance());
                break;
            }

            default: {
                auditLog(TAG, "Unhandled File PayloadActionType: " + actionType);
                break;
            }
        }

        // Always true, so an unhandled action is reported only through the audit log.
        return true;
    }
}
