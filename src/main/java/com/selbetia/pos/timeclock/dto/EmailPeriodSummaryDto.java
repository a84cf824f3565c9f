/*
 * Request body for ShiftWebService.emailPeriodSummary: a list of shifts plus an email string,
 * serialized under the keys Shifts and Email.
 */
package com.selbetia.pos.timeclock.dto;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.util.List;

public class EmailPeriodSummaryDto extends BaseDto {

    @SerializedName("Shifts")
    private List<ShiftDto> shifts;
    @SerializedName("Email")
    private String email;

    public List<ShiftDto> getShifts() {
        return shifts;
    }

    public void setShifts(List<ShiftDto> shifts) {
        this.shifts = shifts;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
