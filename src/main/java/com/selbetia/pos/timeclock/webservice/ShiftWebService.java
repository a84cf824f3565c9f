/*
 * Static calls to the v3 shifts endpoints: fetch a page of shifts, update or delete one shift, and
 * request an emailed shift or period summary. Each call builds its URL from the server base, sends
 * the DTO as JSON when there is a body, and parses the reply into the expected type with
 * parseResponse. Any exception from building, sending or parsing is logged and swallowed, so a
 * null return is the caller's only sign of failure. Update and delete send both the security token
 * and the register token; fetch and the email calls send only the security token.
 */
package com.selbetia.pos.timeclock.webservice;

import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.timeclock.dto.EmailPeriodSummaryDto;
import com.selbetia.pos.timeclock.dto.EmailShiftSummaryDto;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.dto.ShiftPageDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;

public class ShiftWebService extends ApiClient {
    private static final String TAG = ShiftWebService.class.getName();

    /**
     * Example: a query with only pageSize 20 requests <v3 base>/shifts?pageSize=20, and a null
     * query requests <v3 base>/shifts with no parameters.
     */
    public static ShiftPageDto getShifts(String securityToken, ShiftQuery shiftQuery, boolean logApiRequest) {
        ShiftPageDto pageDto = null;
        try {
            StringBuilder shiftUrl = new StringBuilder();
            shiftUrl.append(currentServer.getUrl("v3")).append("/shifts");

            if (shiftQuery != null) {
                shiftUrl.append(shiftQuery.toQueryString());
            }

            HttpClientUtils.HttpResult response = HttpClientUtils.get(
                    shiftUrl.toString(), buildHeadersWithOverride(securityToken, true), 0, logApiRequest);
            pageDto = parseResponse(response, ShiftPageDto.class);
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
        return pageDto;
    }

    /**
     * Sends the whole shift as JSON in a PUT to /shifts/shift, so the shift number travels in the
     * body, not the URL. A null shift throws inside the try block and also comes back as null.
     */
    public static ShiftDto updateShift(String securityToken, String registerToken, ShiftDto shift, int timeoutMs, boolean logApiRequest) {
        ShiftDto updatedShift = null;
        try {
            String url = getServer().getUrl("v3") + "/shifts/shift";
            String shiftJson = shift.toJson();
            HttpClientUtils.HttpResult response = HttpClientUtils.put(url, buildHeadersFull(securityToken, registerToken, true), shiftJson, timeoutMs, logApiRequest);
            updatedShift = parseResponse(response, ShiftDto.class);

        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
        return updatedShift;
    }

    /**
     * Sends an HTTP DELETE for the given shift number.
     */
    public static ShiftDto deleteShift(String securityToken, String registerToken, long shiftNumber, int timeoutMs, boolean logApiRequest) {
        ShiftDto deletedShift = null;
        try {
            // Example: shift 42 gives <v3 base>/shifts/42/shift, and the reply body is parsed as a
            // ShiftDto.
            String url = getServer().getUrl("v3") + "/shifts/" + shiftNumber + "/shift";

            HttpClientUtils.HttpResult response = HttpClientUtils.delete(url, buildHeadersFull(securityToken, registerToken, true), timeoutMs, logApiRequest);

            deletedShift = parseResponse(response, ShiftDto.class);

        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
        return deletedShift;
    }

    public static StatusResponseDto emailShiftSummary(String securityToken, EmailShiftSummaryDto shiftSummary) {

        StatusResponseDto statusResponse = null;

        try {
            String url = getServer().getUrl("v3") + "/shifts/emailshiftsummary";

            String postsJson = shiftSummary.toJson();

            // Unlike update and delete, this call passes no timeout or logging flag; it uses the
            // three-argument post.
            HttpClientUtils.HttpResult response = HttpClientUtils.post(url, buildHeadersWithOverride(securityToken, true), postsJson);

            statusResponse = parseResponse(response, StatusResponseDto.class);

        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }

        return statusResponse;

    }

    /**
     * Same flow as emailShiftSummary, but the body carries a list of shifts and the path is
     * /emailperiodsummary.
     */
    public static StatusResponseDto emailPeriodSummary(String securityToken, EmailPeriodSummaryDto periodSummary) {

        StatusResponseDto statusResponse = null;

        try {
            String url = getServer().getUrl("v3") + "/shifts/emailperiodsummary";

            String postsJson = periodSummary.toJson();

            HttpClientUtils.HttpResult response = HttpClientUtils.post(url, buildHeadersWithOverride(securityToken, true), postsJson);

            statusResponse = parseResponse(response, StatusResponseDto.class);

        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
        }

        return statusResponse;

    }
}
