/*
 * Carries a username, account id, current password and new password for a password change request.
 * Gson's SerializedName binds each field to a capitalized JSON key, so the object converts to and
 * from that wire format. Fields stay null or zero until their setters are called.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class UserUpdatePasswordNotAuthedRequestDto extends BaseDto {

    public UserUpdatePasswordNotAuthedRequestDto() {
    }

    @SerializedName("Username")
    private String mUsername;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * An unset account id serializes as 0, because the primitive int cannot be null.
     */
    @SerializedName("AccountId")
    private int mAccountId;

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountId) {
        mAccountId = accountId;
    }

    @SerializedName("Password")
    private String mPassword;

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @SerializedName("NewPassword")
    private String mNewPassword;

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }
}
