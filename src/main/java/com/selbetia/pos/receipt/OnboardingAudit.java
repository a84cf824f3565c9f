/*
 * Writes onboarding security events to the audit log at info level under SecurityAudit. Each
 * message puts a title, the active user and device details from AuditBase, and a timestamp on
 * separate lines.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;

import java.util.Date;

public class OnboardingAudit extends AuditBase {

    private static void logSecurityAudit(String category, String msg) {
        AuditLogger.logInfo(category, AuditEvent.SecurityAudit, msg);
    }

    public static void logPinCreated(String category) {
        logSecurityAudit(category, "PIN Created for User" + "\n" +
                activeUserInfo() + "\n" +
                deviceInfo() + "\n" +
                "Method: App Onboarding" + "\n" +
                "Date: " + DateUtils.formatDateInZone("MM/dd/yy' @ 'h:mm a", new Date(), AppSettings.getTimeZone()));
    }

    public static void logPackageConfigured(String category) {
        logSecurityAudit(category, "Package configured" + "\n" +
                activeUserInfo() + "\n" +
                deviceInfo() + "\n" +
                "Name of System:" + AppSettings.getRegisterSetupProductPkgName() + "\n" +
                "Date: " + DateUtils.formatDateInZone("MM/dd/yy' @ 'h:mm a", new Date(), AppSettings.getTimeZone()));
    }


    public static void logSetupFailure(String category) {
        logSecurityAudit(category, "Terminal Setup Failure" + "\n" +
                activeUserInfo() + "\n" +
                deviceInfo() + "\n" +
                "Date: " + DateUtils.formatDateInZone("MM/dd/yy' @ 'h:mm a", new Date(), AppSettings.getTimeZone()));
    }
}
