/*
 * Hands out one random UUID per process, created on first request and replaced by a new one after
 * resetSessionId clears it.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import java.util.UUID;

public class SessionIdHolder {

    private static String sessionId;

    public static String getProcessId() {

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }

        return sessionId;
    }

    public static void resetSessionId() {
        sessionId = null;
    }
}
