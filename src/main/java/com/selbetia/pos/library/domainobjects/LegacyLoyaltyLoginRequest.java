/*
 * Holds the email address, password and manager code for a loyalty login, with setters that return
 * this for chaining. createInitialized fills all three in one call.
 */
package com.selbetia.pos.library.domainobjects;

public final class LegacyLoyaltyLoginRequest {
    private String mEmailAddress;
    private String mPassword;
    private String mManagerCode;

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public LegacyLoyaltyLoginRequest setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public LegacyLoyaltyLoginRequest setPassword(String password) {
        mPassword = password;
        return this;
    }

    public String getManagerCode() {
        return mManagerCode;
    }

    public LegacyLoyaltyLoginRequest setManagerCode(String managerCode) {
        mManagerCode = managerCode;
        return this;
    }

    /**
     * Stores the three values as given, with no checks; null arguments stay null in the request.
     */
    public static LegacyLoyaltyLoginRequest createInitialized(String emailAddress,
                                                               String password,
                                                               String managerCode) {
        LegacyLoyaltyLoginRequest request = new LegacyLoyaltyLoginRequest();
        request.setEmailAddress(emailAddress);
        request.setPassword(password);
        request.setManagerCode(managerCode);
        return request;
    }
}
