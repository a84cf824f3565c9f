/*
 * Thirteen codes with consecutive keys from 100000 to 100012 in declaration order; fromKey finds a
 * code's constant by comparing the received key with each constant's key in turn.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Error codes the web service sends in a reply's ExceptionCode field.
 */
public enum ExceptionCode
{
    AuthenticationFailed(100000),
    AuthenticationTokenFailed(100001),
    NotAuthorized(100002),
    AlreadyExists(100003),
    AccountLockedOut(100004),
    UserPasswordExpired(100005),
    PasswordRepeated(100006),
    PasswordChangeLimitExceeded(100007),
    InvalidPin(100008),
    RegisterNotFound(100009),
    RegisterUnassigned(100010),
    TransactionLocked(100011),
    ProviderTimeout(100012);

    /**
     * Compared whole with ==; no offset is subtracted, so 100004 gives AccountLockedOut and 4
     * gives null.
     */
    public int key;

    private ExceptionCode(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ExceptionCode fromKey(int key)
    {
        for (ExceptionCode val : ExceptionCode.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
