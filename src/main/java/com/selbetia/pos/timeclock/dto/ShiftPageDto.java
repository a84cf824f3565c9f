/*
 * One page of shifts parsed from a ShiftWebService.getShifts reply: the Data list plus
 * PreviousCursor and NextCursor integers, the same type that ShiftQuery.setCursor takes. There are
 * no setters, so only deserialization fills the fields.
 */
package com.selbetia.pos.timeclock.dto;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.util.List;

public class ShiftPageDto extends BaseDto {

    @SerializedName("PreviousCursor")
    private int previousCursor;
    @SerializedName("NextCursor")
    private int nextCursor;
    @SerializedName("Data")
    private List<ShiftDto> data;

    public int getPreviousCursor() {
        return previousCursor;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public List<ShiftDto> getData() {
        return data;
    }

}
