/*
 * Carries a user id and the terms-of-service version that user accepted, read and written by Gson
 * under the JSON keys UserId and AcceptedTosVersion.
 */
package com.selbetia.pos.terms;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class UserTosAcceptanceDto extends BaseDto {
    /**
     * Both fields are primitive ints, so a missing key leaves 0 rather than null.
     */
    @SerializedName("UserId")
    private int userId;
    @SerializedName("AcceptedTosVersion")
    private int acceptedTosVersion;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAcceptedTosVersion() {
        return acceptedTosVersion;
    }

    public void setAcceptedTosVersion(int acceptedTosVersion) {
        this.acceptedTosVersion = acceptedTosVersion;
    }
}
