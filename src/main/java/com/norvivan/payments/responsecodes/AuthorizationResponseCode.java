/*
 * Pairs each authorization outcome with the fixed string code that represents it. Callers read
 * that string through the public code field.
 */
package com.norvivan.payments.responsecodes;

public enum AuthorizationResponseCode {
    
    AUTHORIZATION_RESPONSE_CODE_APPROVED("3030"),
    AUTHORIZATION_RESPONSE_CODE_DECLINED("3035"),
    AUTHORIZATION_RESPONSE_CODE_UNABLE_TO_GO_ONLINE("5A33"),
    AUTHORIZATION_RESPONSE_CODE_HOST_PROCESSING_ERROR_RP350( "303030303030" ),
    AUTHORIZATION_RESPONSE_CODE_LIST_CONTACTLESS("59315A3159325A3259335A333030303530313034");

    public final String code;

    private AuthorizationResponseCode(String code) {
        this.code = code;
    }
}
