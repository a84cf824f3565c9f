/*
 * Describes one user as returned by a web service: identity and name fields, credential fields, an
 * approval flag, an accepted terms version, role assignments and permissions. Gson maps each field
 * to its @SerializedName key and fills the nested UserRoleAssnResponseDto list and the Permission
 * enum list. The getters return the stored lists themselves, so a caller that changes them changes
 * this object.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.Permission;

import java.util.List;

/**
 * Represents data to be sent to or received from a web service
 * API
 */
public class UserResponseDto extends BaseDto {
    /**
     * Primitive ints and the boolean default to 0 and false when their keys are absent, so a
     * missing IsApproved reads as not approved.
     */
    @SerializedName(value = "Id")
    private int mUserId;
    @SerializedName(value = "UserName")
    private String mUserName;
    @SerializedName(value = "FirstName")
    private String mFirstName;
    @SerializedName(value = "LastName")
    private String mLastName;
    @SerializedName(value = "Password")
    private String mPassword;
    /**
     * PasswordFormat is kept as a raw int, and this class gives its values no meaning.
     */
    @SerializedName(value = "PasswordFormat")
    private int mPasswordFormat;
    @SerializedName(value = "Email")
    private String mEmail;
    @SerializedName(value = "Pin")
    private String mPin;
    @SerializedName(value = "IsApproved")
    private boolean mIsApproved;
    /**
     * AcceptedTosVersion is also a plain int that is 0 when absent; no comparison logic lives
     * here.
     */
    @SerializedName(value = "AcceptedTosVersion")
    private int mAcceptedTosVersion;
    /**
     * The JSON key is RoleAssns while the field is mUserRoleAssns. Both this list and the
     * permissions list stay null when their keys are absent.
     */
    @SerializedName(value = "RoleAssns")
    private List<UserRoleAssnResponseDto> mUserRoleAssns;
    @SerializedName(value = "Permissions")
    private List<Permission> mPermissions;

    /* Getters & Setters */
    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getPasswordFormat() {
        return mPasswordFormat;
    }

    public void setPasswordFormat(int passwordFormat) {
        mPasswordFormat = passwordFormat;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String pin) {
        mPin = pin;
    }

    public boolean isApproved() {
        return mIsApproved;
    }

    public void setIsApproved(boolean isApproved) {
        mIsApproved = isApproved;
    }

    public int getAcceptedTosVersion() {
        return mAcceptedTosVersion;
    }

    public void setAcceptedTosVersion(int acceptedTosVersion) {
        mAcceptedTosVersion = acceptedTosVersion;
    }

    public List<Permission> getPermissions() {
        return mPermissions;
    }

    public void setPermissions(List<Permission> permissions) {
        mPermissions = permissions;
    }

    public List<UserRoleAssnResponseDto> getUserRoleAssns() {
        return mUserRoleAssns;
    }

    public void setUserRoleAssns(List<UserRoleAssnResponseDto> userRoleAssns) {
        mUserRoleAssns = userRoleAssns;
    }
}
