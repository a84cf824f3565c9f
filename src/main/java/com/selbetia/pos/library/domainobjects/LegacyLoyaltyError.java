package com.selbetia.pos.library.domainobjects;

/**
 * The error a legacy loyalty web service response reports through
 * LegacyLoyaltyBaseWebServicesResponse.getError(); responses that carry no error details give
 * null instead.
 */
public class LegacyLoyaltyError {
}
