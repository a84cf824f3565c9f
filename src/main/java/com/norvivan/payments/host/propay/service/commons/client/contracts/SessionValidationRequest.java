/*
 * Request body that carries only the session GUID string, through a plain getter and setter.
 */
package com.norvivan.payments.host.propay.service.commons.client.contracts;

public class SessionValidationRequest {
    private String SessionGuid;

    public String getSessionGuid() {
        return SessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        SessionGuid = sessionGuid;
    }
}
