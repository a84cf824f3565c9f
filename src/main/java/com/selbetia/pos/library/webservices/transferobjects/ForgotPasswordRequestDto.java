/*
 * Holds the fields of a forgotten-password request; Gson writes them under the SerializedName
 * keys. It has setters and no getters, so it is filled in and then serialized.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for resetting a forgotten password; no auth session is needed.
 */
public class ForgotPasswordRequestDto extends BaseDto {

    public ForgotPasswordRequestDto() {
    }

    /**
     * A primitive int, so an account that was never set is still written, as 0, rather than left
     * out.
     */
    @SerializedName("AccountId")
    private int mAccountId;

    public void setAccountId(int accountId) {
        mAccountId = accountId;
    }

    @SerializedName("Username")
    private String mUsername;

    public void setUsername(String username) {
        mUsername = username;
    }

    @SerializedName("Email")
    private String mEmail;

    public void setEmail(String email) {
        mEmail = email;
    }
}
