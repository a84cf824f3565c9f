/*
 * Holds filter and paging settings for a shift search and turns them into the query string that
 * ShiftWebService.getShifts appends to its URL. toQueryString adds a parameter only for set
 * values: positive numbers, a non-empty status list and non-null dates. The first parameter gets
 * '?' and each later one '&', so the result is either empty or a complete query string.
 */
package com.selbetia.pos.timeclock.query;

import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ShiftQuery {
    /**
     * Zero, the default, leaves the cursor out of the query.
     */
    private int cursor;
    private int pageSize;
    private int userId;
    private List<ShiftStatusType> statusTypes;
    private Date startDateTime;
    private Date endDateTime;
    private ShiftSortType sortType;
    
    /**
     * Example: pageSize 50, userId 7, one status and nothing else set gives
     * ?pageSize=50&userId=7&ShiftStatusTypes[]= followed by that status's key.
     */
    public String toQueryString(){

        // Dates are sent as UTC timestamps with milliseconds
        SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        // The text carries no zone suffix. For example, epoch millis 0 becomes
        // 1970-01-01T00:00:00.000.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));

        StringBuilder params = new StringBuilder();

        if(cursor > 0){
            params.append(separator(params)).append("cursor=").append(String.valueOf(cursor));
        }

        if(pageSize > 0){
            params.append(separator(params)).append("pageSize=").append(String.valueOf(pageSize));
        }

        if(userId > 0){
            params.append(separator(params)).append("userId=").append(String.valueOf(userId));
        }

        // Each status adds its own ShiftStatusTypes[] parameter, so two statuses give two repeated
        // keys.
        if(statusTypes != null && statusTypes.size() > 0){
            for (ShiftStatusType shiftStatusType: statusTypes) {
                params.append(separator(params)).append("ShiftStatusTypes[]=").append(shiftStatusType.key);
            }
        }

        if (startDateTime != null) {
            params.append(separator(params)).append("startDateTime=").append(String.valueOf(dateFormat.format(startDateTime)));
        }

        if (endDateTime != null) {
            params.append(separator(params)).append("endDateTime=").append(String.valueOf(dateFormat.format(endDateTime)));
        }

        String queryString = params.toString();

        return queryString;

    }

    /**
     * Returns '?' while the builder is still empty and '&' afterwards, so every parameter must be
     * appended through it in order.
     */
    private String separator(StringBuilder params){
        return params.length() > 0 ? "&" : "?";
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<ShiftStatusType> getStatusTypes() {
        return statusTypes;
    }

    public void setStatusTypes(List<ShiftStatusType> statusTypes) {
        this.statusTypes = statusTypes;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public ShiftSortType getSortType() {
        return sortType;
    }

    public void setSortType(ShiftSortType sortType) {
        this.sortType = sortType;
    }


}
