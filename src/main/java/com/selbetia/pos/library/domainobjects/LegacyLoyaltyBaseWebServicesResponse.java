/*
 * Contract for loyalty web-service responses: a success flag plus an error object.
 */
package com.selbetia.pos.library.domainobjects;

public interface LegacyLoyaltyBaseWebServicesResponse {

    public boolean isSuccessful();

    public LegacyLoyaltyError getError();
}
