/*
 * Applies pushed time clock shift changes to the local shift store. handlePayload accepts and
 * ignores everything while the time clock feature is off, then runs the acceptAll gate. It sends
 * TimeClockShift bodies, parsed as ShiftDto, to a save path and TimeClockShiftNumber bodies, which
 * hold a bare shift number, to a status-based delete. The save path settles clashes between two
 * open shifts of one user by clock-in time and between copies of the same shift by revision time,
 * and may mark the local open shift Deleted. A timeclock-DB update is broadcast whenever local
 * shift data changed.
 */
package com.selbetia.pos.push.handlers;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.ShiftDto;

public class TimeClockPayloadHandler extends BasePayloadHandler
{

    private final static String TAG = TimeClockPayloadHandler.class.getName();

    public static boolean handlePayload(SyncPayload payload)
    {
        // suppress timeclock payloads when feature is disabled
        if (!AppSettings.isTimeClockEnabled()) {
            return true;
        }

        // acceptAll always returns true, so processing continues past this check.
        if (!acceptAll(TAG, payload, true)) {
            // return immediately if we want to reject for any bypass condition
            return false;
        }

        SyncEntityType objectType = payload.getObjectType();
        String payloadData = payload.getData();
        boolean confirmApply = true;
        // Other entity types leave confirmApply true and are accepted unchanged.
        switch (objectType) {
            case TimeClockShift: {
                ShiftDto incomingDto = parseDto(payloadData, ShiftDto.class);
                confirmApply = applyShiftSave(payload, incomingDto);
                break;
            }
            case TimeClockShiftNumber: {
                confirmApply = handleShiftDelete(payload);
                break;
            }
        }
        return confirmApply;
    }

    /**
     * Always returns true; the outcome shows only in the audit log and the broadcast.
     */
    private static boolean applyShiftSave(SyncPayload payload, ShiftDto incomingShiftDto)
    {

        if (incomingShiftDto == null) {
            // audit failed dto conversion
            auditLog(TAG, "Failed to convert payload to ShiftDto");
            return true;
        }

        ShiftDao shiftDao = new ShiftDao(MainApplication.getInstance());

        boolean shouldUpdate = false;
        SyncOperation actionType = payload.getActionType();
        switch (actionType) {
            // Client and API add or update actions all take the same path.
            case ClientAdd:
            case ClientUpdate:
            case ApiAdd:
            case ApiUpdate: {

                long incomingShiftNumber = incomingShiftDto.getShiftNumber();
                int incomingUserId = incomingShiftDto.getUserId();

                // Both ids must be positive; otherwise the payload is audited and nothing is
                // written.
                if (incomingShiftNumber > 0 && incomingUserId > 0) {

                    // The user's latest local shift is fetched once and reused for the open-shift
                    // conflict check and as the first candidate for the revision comparison.
                    Shift localOpenShift = shiftDao.getLatestShift(incomingUserId);
                    boolean localOpenShiftDeleted = false;

                    // check for a conflicting local open shift when the incoming shift is open
                    if (incomingShiftDto.getClockOutDateTime() == null &&
                            localOpenShift != null &&
                            localOpenShift.getShiftNumber() != incomingShiftNumber &&
                            localOpenShift.getClockOutDateTime() == null) {

                        // A conflict needs both shifts open with different numbers, and the
                        // earlier clock-in wins. If the local shift started first, the incoming
                        // one is ignored; if the incoming one started first, the local one is
                        // marked deleted and the save continues; equal clock-ins keep the local
                        // shift. Example: local clock-in at 08:00 and incoming at 07:55, so the
                        // local shift is deleted.
                        if (localOpenShift.getClockInDateTime().before(incomingShiftDto.getClockInDateTime())) {
                            // audit incoming shift skip
                            auditLog(TAG, "Incoming open shift " + incomingShiftNumber + " conflicts with local open shift " + localOpenShift.getShiftNumber() + " and local open shift ClockInDateTime before incoming local open shift, ignoring payload");
                            return true;
                        }
                        else if (localOpenShift.getClockInDateTime().after(incomingShiftDto.getClockInDateTime())) {
                            // delete the local open shift and allow overwrite
                            auditLog(TAG, "Incoming open shift " + incomingShiftNumber + " conflicts with local open shift " + localOpenShift.getShiftNumber() + " and incoming open shift ClockInDateTime before local open shift, deleting local and allowing overwrite");
                            localOpenShiftDeleted = true;
                        }
                        else if (localOpenShift.getClockInDateTime().equals(incomingShiftDto.getClockInDateTime())) {
                            // clock-in times equal, skip incoming shift
                            auditLog(TAG, "Incoming open shift " + incomingShiftNumber + " conflicts with local open shift " + localOpenShift.getShiftNumber() + " and local open shift ClockInDateTime identical to incoming local open shift, ignoring payload");
                            return true;
                        }
                    }

                    // The delete happens before the revision check, so it stands even if the
                    // incoming shift then loses that check or fails to save.
                    if (localOpenShiftDeleted) {
                        logConditionally(TAG, "Deleting local open shift " + localOpenShift.getShiftNumber(), true);
                        shiftDao.updateRecordStatus(localOpenShift.getShiftNumber(), ShiftRecordStatus.Deleted);
                    }

                    // Compares against the stored copy of the same shift number. The latest shift
                    // is reused when it already has that number; after a conflict delete its
                    // number differs, so the lookup runs.
                    Shift shiftTocompare = localOpenShift;
                    if (shiftTocompare == null || shiftTocompare.getShiftNumber() != incomingShiftNumber) {
                        shiftTocompare = shiftDao.getShift(incomingShiftNumber);
                    }
                    // A newer or equal revision time overwrites and an older one is skipped; with
                    // no local copy the shift is always saved. Example: incoming revised at 10:05
                    // against local 10:00, so it is saved.
                    if (shiftTocompare == null
                            || incomingShiftDto.getRevisionDateTime().after(shiftTocompare.getRevisionDateTime())) {

                        shouldUpdate = true;
                    }
                    else if (incomingShiftDto.getRevisionDateTime().before(shiftTocompare.getRevisionDateTime())) {
                        // audit incoming shift skip
                        auditLog(TAG, "Incoming shift " + incomingShiftNumber + " RevisionDateTime older than local copy, ignoring payload");
                    }
                    else if (incomingShiftDto.getRevisionDateTime().equals(shiftTocompare.getRevisionDateTime())) {
                        // revision times equal, still allow incoming shift
                        auditLog(TAG, "Incoming shift " + incomingShiftNumber + " RevisionDateTime identical to local copy, allowing overwrite");
                        shouldUpdate = true;
                    }

                    if (shouldUpdate) {
                        try {
                            // The incoming shift is saved with Available record status.
                            Shift shiftToApply = new Shift(incomingShiftDto,
                                    ShiftRecordStatus.Available,
                                    false,
                                    false);

                            logConditionally(TAG, "Saving shift " + incomingShiftNumber, true);
                            shiftDao.insertShift(shiftToApply);
                            shouldUpdate = true;
                        } catch (Exception e) {
                            PosLogger.logThrowableWithTag(TAG, e);
                            auditLog(TAG, "Failed to save shift: " + incomingShiftNumber + ": " + e.toString());
                            // After a failed save the broadcast still fires if the local open
                            // shift was already marked deleted, since that change was made.
                            shouldUpdate = localOpenShiftDeleted;
                        }
                    }
                    else {
                        // still notify if the local open shift was deleted
                        shouldUpdate = localOpenShiftDeleted;
                    }
                }
                else {
                    auditLog(TAG, "Failed to save shift: invalid incomingShiftNumber and/or incomingUserId: " + incomingShiftNumber + " / " + incomingUserId);
                    // skip
                    break;
                }
                break;
            }
            default: {
                auditLog(TAG, "Unhandled TimeClockShift PayloadActionType: " + actionType);
                break;
            }
        }
        if (shouldUpdate) {
            AppEventBroadcasts.notifyTimeclockDbUpdated();
        }

        return true;
    }

    /**
     * The body is the shift number as text; only ClientDelete and ApiDelete act on it, and they
     * mark the record Deleted rather than removing it.
     */
    private static boolean handleShiftDelete(SyncPayload payload)
    {
        ShiftDao shiftDao = new ShiftDao(MainApplication.getInstance());
        boolean shouldUpdate = false;
        SyncOperation actionType = payload.getActionType();

        switch (actionType) {
            case ClientDelete:
            case ApiDelete: {
                long shiftNumber;

                // parse payload for shift number to delete
                try {
                    // A non-numeric or empty body throws; the failure is audited and the method
                    // still returns true.
                    shiftNumber = Long.parseLong(payload.getData());
                } catch (Exception e) {
                    auditLog(TAG, "Shift delete failed: unable to parse payload for shift number");
                    return true;
                }
                // perform delete
                if (!shiftDao.hasAvailableShift(shiftNumber)) {
                    if (actionType == SyncOperation.ApiDelete) {
                        auditLog(TAG, "Shift delete failed: shift not found: " + shiftNumber);
                    }
                    return true;
                }
                logConditionally(TAG, "Deleting shift " + shiftNumber, true);
                // The broadcast is set only when updateRecordStatus reports success; a false
                // result is audited for API deletes only.
                if (shiftDao.updateRecordStatus(shiftNumber, ShiftRecordStatus.Deleted)) {
                    shouldUpdate = true;
                    break;
                }
                if (actionType == SyncOperation.ApiDelete) {
                    auditLog(TAG, "Shift delete failed: invalid ShiftNumber or shift not found: " + shiftNumber);
                }
                break;
            }

            default: {
                auditLog(TAG, "Unhandled PayloadActionType: " + actionType);
                break;
            }
        }

        // notify timeclock db if a shift was deleted
        if (shouldUpdate) {
            AppEventBroadcasts.notifyTimeclockDbUpdated();
        }

        return true;
    }

}
