package com.selbetia.pos.receipt;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.DateUtils;

import java.util.Date;

/**
 * Security audit entries for onboarding. Each one records the user, the device and a local
 * timestamp in the account's time zone.
 */
public class OnboardingAudit extends AuditBase {

    private static void logSecurityAudit(String category, String msg) {
        AuditLogger.logInfo(category, AuditEvent.SecurityAudit, msg);
    }

    /**
     * The timestamp uses the pattern "MM/dd/yy' @ 'h:mm a", e.g. "03/07/24 @ 2:05 PM", with " @ "
     * written literally.
     */
    public static void logPinCreated(String category) {
        logSecurityAudit(category, "PIN Created for User" + "\n" +
                getUserDetails() + "\n" +
                getDeviceDetails() + "\n" +
                "Method: App Onboarding" + "\n" +
                "Date: " + DateUtils.formatDate(new Date(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a"));
    }

    public static void logPackageConfigured(String category) {
        logSecurityAudit(category, "Package configured" + "\n" +
                getUserDetails() + "\n" +
                getDeviceDetails() + "\n" +
                "Name of System:" + AppSettings.getRegisterSetupProductPkgName() + "\n" +
                "Date: " + DateUtils.formatDate(new Date(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a"));
    }


    public static void logSetupFailure(String category) {
        logSecurityAudit(category, "Terminal Setup Failure" + "\n" +
                getUserDetails() + "\n" +
                getDeviceDetails() + "\n" +
                "Date: " + DateUtils.formatDate(new Date(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a"));
    }
}
