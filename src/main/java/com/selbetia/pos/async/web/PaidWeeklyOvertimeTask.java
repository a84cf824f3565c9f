/*
 * Recomputes weekly overtime for one shift and then emails its shift summary in the background.
 * The shift is wrapped as an available Shift and run through the overtime calculation. If that
 * yields an entry for the same shift number, the holder's shift is replaced before the holder is
 * sent to the email call.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.EmailShiftSummaryDto;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.webservice.ShiftWebService;

import java.util.Map;

public class PaidWeeklyOvertimeTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>>
{
    /**
     * The fully qualified class name is used as the audit log tag.
     */
    private static final String TAG = PaidWeeklyOvertimeTask.class.getName();
    /**
     * This is changed in place when a recalculated shift is found, so the caller's object ends up
     * holding the sent shift.
     */
    private EmailShiftSummaryDto shiftHolder;

    public PaidWeeklyOvertimeTask(FragmentActivity fragment, EmailShiftSummaryDto shiftHolder)
    {
        super(fragment);
        this.shiftHolder = shiftHolder;
    }

    @Override
    protected Response<StatusResponseDto> doInBackground(Void... args)
    {
        Map<Long, ShiftDto> map = null;
        try
        {
            // The two false flags and the Available status are fixed for every call. The resulting
            // map is keyed by shift number.
            map = TimeClockHelper.calculateWeeklyOvertime(new Shift(shiftHolder.getShift(), ShiftRecordStatus.Available, false, false));
        }
        catch (Exception ex)
        {
            // Any failure is only logged at debug level. The map stays null and the original shift
            // is emailed unchanged.
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "Error generating PaidWeeklyOvertimeShifts: " + ex.toString());
        }

        if (map != null)
        {
            // For example, if the map holds entries for shifts 41 and 42 and this shift is 42, the
            // entry for 42 replaces the holder's shift. If this shift were 43, get returns null
            // and nothing changes.
            ShiftDto shift = map.get(shiftHolder.getShift().getShiftNumber());
            if (shift != null)
            {
                shiftHolder.setShift(shift);
            }
        }

        // The email is sent on every path, whether or not the overtime step succeeded.
        return new Response<StatusResponseDto>(waitForDto(ShiftWebService.emailShiftSummary(getAuthToken(), shiftHolder)));
    }
}
