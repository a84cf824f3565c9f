/*
 * Sends a time card period summary through ShiftWebService after replacing its shifts with the
 * versions returned by the weekly overtime calculation. The calculation starts from the first
 * shift and returns replacements keyed by shift number. Shifts without a replacement are kept, so
 * the list keeps its order and length.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.webservice.ShiftWebService;
import com.selbetia.pos.timeclock.dto.EmailPeriodSummaryDto;
import com.selbetia.pos.timeclock.dto.ShiftDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task that submits the time card period summary to the web service. The weekly overtime of the
 * summary's shifts is calculated and stored in the summary before it is sent.
 */
public class PaidOvertimeShiftsTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private static final String logTag = PaidOvertimeShiftsTask.class.getName();
	private EmailPeriodSummaryDto shiftSource;

	public PaidOvertimeShiftsTask(android.support.v4.app.FragmentActivity parent, EmailPeriodSummaryDto shiftSource) {
		super(parent);

		this.shiftSource = shiftSource;
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... voids) {
		// An empty or null shift list skips the calculation, and the summary is sent as received.
		if(shiftSource.getShifts() != null && shiftSource.getShifts().size() > 0) {
			Map<Long, ShiftDto> overtimeFixedShifts = null;
			try {
				overtimeFixedShifts = TimeClockHelper.calculateWeeklyOvertime(
						new Shift(shiftSource.getShifts().get(0), ShiftRecordStatus.Available, false, false));
			} catch (Exception ex) {
				AuditLogger.logDebug(logTag, AuditEvent.Generic, "Error generating PaidWeeklyOvertimeShifts: " + ex.toString());
			}

			if (overtimeFixedShifts != null && overtimeFixedShifts.size() > 0) {
				List<ShiftDto> overtimeFixedShiftList = new ArrayList<>();

				// Each shift is swapped for its entry by shift number. For shifts 1, 2 and 3 with
				// a map holding only key 2, the list becomes [1, replacement for 2, 3].
				for (ShiftDto shift : shiftSource.getShifts()) {
					if (overtimeFixedShifts.get(shift.getShiftNumber()) != null) {
						overtimeFixedShiftList.add(overtimeFixedShifts.get(shift.getShiftNumber()));
					} else {
						overtimeFixedShiftList.add(shift);
					}
				}

				shiftSource.setShifts(overtimeFixedShiftList);
			}
		}

		// send the summary to the web service
		return new Response<>(waitForDto(ShiftWebService.emailPeriodSummary(getAuthToken(), shiftSource)));

	}
}
