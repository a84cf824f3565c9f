/*
 * Keeps sign-in, sync and device settings as static accessors. Most values live under fixed
 * SharedPreferences keys through PrefHelper, the server URL comes from AppConfig's run mode, and
 * training mode is held only in memory. The token checks build on stored values:
 * isAuthTokenInvalid compares the stored token with a separately stored invalid copy, and
 * isAuthTokenExpired parses a stored expiration string. The terminal checks combine AppSettings
 * device data with the hardware name from DeviceUtils. Because the values sit in preferences or
 * static fields, a value set here is seen by the next read from any caller.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.library.constants.enums.DeviceFamily;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;

import java.security.PublicKey;
import java.util.Date;

import org.joda.time.format.ISODateTimeFormat;

public class AuthSettings {

    public static boolean hasAuthToken() {
        return !TextUtils.isEmpty(getServerUrl());
    }

    public static String getServerUrl() {
        String serverUrl;
        // The run mode picks one of four configured URLs. Any other run mode yields null, and
        // hasAuthToken, isExternalAuthEnabled and the default of getSsoLoginUrl all inherit that
        // null.
        switch (AppConfig.runMode) {
            case Test:
                serverUrl = AppConfig.testServerUrl;
                break;
            case UAT:
                serverUrl = AppConfig.uatServerUrl;
                break;
            case Demo:
                serverUrl = AppConfig.demoServerUrl;
                break;
            case Production:
                serverUrl = AppConfig.productionServerUrl;
                break;
            default:
                serverUrl = null;
                break;
        }
        return serverUrl;
    }

    public static boolean isConfigMissing() {
        // -1 marks an unset id, so only that value counts as missing. RabbitMqHelper.isConfigured
        // is stricter and also rejects 0.
        return AppSettings.getAccountId() == -1 || AppSettings.getAccountLocationId() == -1 || AppSettings.getRegisterId() == -1;
    }

    /**
     * Requests read the token from the preference; it is also mirrored into the AppState slot that
     * MainApplication fills with the stored token at start (setServerUrl).
     */
    public static void setAuthToken(String authToken) {
        PrefHelper.setString("auth_token", authToken);
        AppState.setServerUrl(authToken);
    }

    public static String getAuthToken() {
        return PrefHelper.getString("auth_token", null);
    }

    public static void clearAuthToken() {
        PrefHelper.remove("auth_token");
        AppState.setServerUrl(null);
    }

    public static void setAuthTokenExpiration(String expirationStr) {
        PrefHelper.setString("auth_token_expiration", expirationStr);
    }

    public static boolean isAuthTokenExpired() {

        // Defaults to not expired. The book fair flavor skips the check, and a missing, empty or
        // unparseable expiration also leaves this false.
        boolean expired = false;

        if (!FlavorUtils.isBookFairFlavor()) {
            String authTokenExpiration = PrefHelper.getString("auth_token_expiration", null);
            if (!TextUtils.isEmpty(authTokenExpiration)) {
                try {
                    // Surrounding double quotes would make the ISO parser throw, and the catch
                    // below would then leave the token counted as not expired.
                    authTokenExpiration = authTokenExpiration.replace("\"", ""); //strip quotes
                    // withOffsetParsed keeps the string's own offset, and isBeforeNow compares
                    // instants, so the same moment written with different offsets gives the same
                    // answer.
                    expired = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(authTokenExpiration).isBeforeNow();
                }
                catch (Exception e) {
                    // A parse failure is only logged, and the method still returns false.
                    PosLogger.logException(e);
                }
            }
        }

        return expired;
    }

    public static void setInvalidAuthToken(String authToken) {
        PrefHelper.setString("invalid_auth_tokenn", authToken);
    }

    public static String getInvalidAuthToken() {
        return PrefHelper.getString("invalid_auth_tokenn", null);
    }

    public static void clearInvalidAuthToken() {
        PrefHelper.remove("invalid_auth_tokenn");
    }

    public static boolean isAuthTokenInvalid() {

        String authToken = getAuthToken();
        String invalidToken = getInvalidAuthToken();

        // Both values must be non-empty and equal. With no stored token nothing is invalid.
        // Storing a new token that differs from the recorded invalid one ends the invalid state
        // without any call to clearInvalidAuthToken.
        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(invalidToken) && authToken.equals(invalidToken);
    }

    public static boolean hasRegisterKeys() {
        // Both RSA parts must be stored. getPublicKey reads the same two keys without this check,
        // so this is the guard to call first.
        return (PrefHelper.getString("public_key_modulus_615", null) != null &&
                PrefHelper.getString("public_key_exponent_615", null) != null);
    }

    public static PublicKey getPublicKey() {
        return CryptoUtils.buildRsaPublicKey(PrefHelper.getString("public_key_modulus_615", null),
                PrefHelper.getString("public_key_exponent_615", null));
    }

    public static boolean isFullSyncComplete() {
        return PrefHelper.getBoolean2("full_sync_complete", false);
    }

    public static void setFullSyncComplete(boolean fullSyncComplete) {
        PrefHelper.setBoolean("full_sync_complete", fullSyncComplete);
    }

    public static Date getFullSyncDate() {
        long fullSyncMillis = PrefHelper.getLong("full_sync_datetime", 0);
        // 0 is the default for a missing key and means no full sync has been recorded, so it gives
        // null.
        return (fullSyncMillis != 0) ? new Date(fullSyncMillis) : null;
    }

    public static void updateFullSyncDate() {
        PrefHelper.setLong("full_sync_datetime", new Date().getTime());
    }

    public static Date getLastAppUpdate() {
        long lastUpdateMillis = PrefHelper.getLong("last_app_update", 0L);
        // Unlike getFullSyncDate, a missing value is not mapped to null; it gives the Date at
        // epoch millisecond 0.
        return new Date(lastUpdateMillis);
    }

    public static boolean isConnected() {
        return PrefHelper.getBoolean2("connection_status_is_connected", false);
    }

    /**
     * Not persisted: a new process always starts outside training mode, unlike the
     * preference-backed settings around it.
     */
    private static boolean trainingMode = false;
    public static boolean isTrainingMode() {
        return trainingMode;
    }

    public static void setTrainingMode(boolean newTrainingMode) {
        // Only a real change clears the primary cart and writes an audit entry; setting the
        // current value again does neither. clearPrimaryCartState runs before the new value is
        // stored.
        if (newTrainingMode != trainingMode) {
            PrimaryCartManager.clearPrimaryCartState(false);
            AuditMessages.logTrainingMode("Training Mode", newTrainingMode);
        }
        trainingMode = newTrainingMode;
    }

    public static boolean hasOrderAheadAlert() {
        return PrefHelper.getBoolean2("has_order_ahead_alert", false);
    }

    public static void setOrderAheadAlert(boolean hasAlert) {
        PrefHelper.setBoolean("has_order_ahead_alert", hasAlert);
    }

    public static boolean hasQuarantineAlert() {
        return PrefHelper.getBoolean2("has_quarantine_alert", false);
    }

    public static void setQuarantineAlert(boolean hasAlert) {
        PrefHelper.setBoolean("has_quarantine_alert", hasAlert);
    }

    public static int getNumberOfReceipts() {
        // Defaults to one receipt when the key was never written.
        return PrefHelper.getInt("number_of_receipts", 1);
    }

    public static boolean isOnboardingFlow() {
        return PrefHelper.getBoolean2("is_onboarding_flow", false);
    }

    public static void setOnboardingFlow(boolean isOnboardingFlow) {
        PrefHelper.setBoolean("is_onboarding_flow", isOnboardingFlow);
    }

    public static boolean isAndroidTerminal() {
        DeviceType deviceType = AppSettings.getDeviceType();
        // Only the AndroidPro and AndroidRegister types count. Any other device type, or null,
        // gives false.
        return DeviceType.AndroidPro == deviceType || DeviceType.AndroidRegister == deviceType;
    }

    public static boolean isPaxA80Terminal() {
        DeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(DeviceUtils.getHardwareName());
        // An unrecognised hardware name gives a null family and so false. A PaxA80 device must
        // also be flagged as a terminal device in AppSettings.
        boolean hasDeviceTypePaxA80 = (deviceFamily != null) && (deviceFamily == DeviceFamily.PaxA80);
        return hasDeviceTypePaxA80 && AppSettings.isTerminalDevice();
    }

    /**
     * The sign-in switches below are kept in preferences like the other settings here. Unset, each
     * gives the ordinary sign-in: account id, username and password (a new device has no stored
     * account id that LoginActivity.getAccountId could fall back on).
     */
    public static boolean isSsoEnabled() {
        return PrefHelper.getBoolean2("is_sso_enabled", false);
    }

    public static boolean isAccountIdEnabled() {
        // Defaults to true, unlike the other sign-in switches, so an unset preference counts as
        // enabled.
        return PrefHelper.getBoolean2("is_account_id_enabled", true);
    }

    /**
     * External auth (SSO, and the PIN sign-in that reuses its token) needs the auth server's URL for
     * the run mode, which AppConfig leaves unconfigured.
     */
    public static boolean isExternalAuthEnabled() {
        return hasAuthToken();
    }

    public static boolean isPinLoginDisabled() {
        return PrefHelper.getBoolean2("is_pin_login_disabled", false);
    }

    /**
     * The SSO page opens on the auth server, whose /login-sso-app redirect WebViewActivity reads
     * the token from; without a stored page the server's own URL is used.
     */
    public static String getSsoLoginUrl() {
        // A stored page wins when present. Otherwise this returns the run-mode server URL, which
        // is itself null for an unknown run mode.
        return PrefHelper.getString("sso_login_url", getServerUrl());
    }
}
