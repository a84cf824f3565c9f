/*
 * Request body for ShiftWebService.emailShiftSummary: one shift plus an email string, serialized
 * under the keys Shift and Email.
 */
package com.selbetia.pos.timeclock.dto;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class EmailShiftSummaryDto extends BaseDto {

    @SerializedName("Shift")
    private ShiftDto shift;
    @SerializedName("Email")
    private String email;

    public ShiftDto getShift() {
        return shift;
    }

    public void setShift(ShiftDto shift) {
        this.shift = shift;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
