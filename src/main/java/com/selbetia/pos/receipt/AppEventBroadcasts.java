/*
 * Passes one-shot app events (lock screen, logout, user context update, database update,
 * transaction claim conflict, transaction quarantine, connection status) from the code that raises
 * them to the screens that handle them. A notify or request method first writes the event's
 * details and a "flag" key into preferences through PrefHelper, then sends a local broadcast whose
 * action names the event. A receiver, or any screen that checks later, calls the matching consume
 * method: it returns null unless the flag is set, and otherwise builds the broadcast object from
 * the stored keys and removes them all, so each event is handed out once. All public methods are
 * static synchronized on the class, so a write and a consume of the same event never interleave.
 */
package com.selbetia.pos.receipt;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.domainobjects.broadcasts.ConnectionStatusBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.DbUpdateBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.LockScreenBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.LogoutBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.TxClaimConflictBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.TxQuarantineBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.UserContextUpdatedBroadcast;

public class AppEventBroadcasts {
    // lock screen
    public synchronized static void lockScreen(String callingClass) {
        // Passing null for the message means the message key is left removed by the preclear, so
        // the consumer reads null.
        lockScreenWithMessage(callingClass, null);
    }

    /**
     * The preclear drops details from an earlier lock that was never consumed. For example,
     * lockScreenWithMessage("A", "msg") followed by lockScreen("B") before any consume yields
     * calling class "B" with a null message, not "msg".
     */
    public synchronized static void lockScreenWithMessage(String callingClass, String message) {
        // preclear
        clearLockScreenState();

        // set up state and broadcast
        PrefHelper.setBoolean("lock_screen", true);
        // A null calling class is not written, so after the preclear the key stays absent and the
        // consumer reads null.
        if (callingClass != null) {
            PrefHelper.setString("lock_screen_calling_class", callingClass);
        }
        if (message != null) {
            PrefHelper.setString("lock_screen_message", message);
        }
        setFlagAndBroadcast("lock_screen_broadcast_flag", "event_lock_screen");
    }

    /**
     * Only replaces the stored calling class: no flag is set and nothing is broadcast. A value
     * written before lockScreenWithMessage is wiped by that method's preclear, and the value is
     * only picked up by a consume made while the lock flag is set.
     */
    public synchronized static void setLockScreenCallingClass(String callingClass) {
        if (callingClass != null) {
            PrefHelper.setString("lock_screen_calling_class", callingClass);
        }
    }

    public synchronized static LockScreenBroadcast consumeLockScreenBroadcast() {
        // only return broadcast if there is one!
        LockScreenBroadcast result = null;
        // With no flag, null is returned and the stored keys are left alone. With a flag, all keys
        // are read before clearLockScreenState runs, so the returned object keeps the values.
        if (isFlagSet("lock_screen_broadcast_flag")) {
            result = new LockScreenBroadcast();
            result.setIsLockRequested(PrefHelper.getBoolean2("lock_screen", false));
            result.setMessage(PrefHelper.getString("lock_screen_message", null));
            result.setCallingClass(PrefHelper.getString("lock_screen_calling_class", null));

            // clear state
            clearLockScreenState();
        }
        return result;
    }

    /**
     * Called with no locking of its own. It is reached only from the synchronized methods above,
     * which already hold the class monitor.
     */
    private static void clearLockScreenState() {
        PrefHelper.remove("lock_screen_broadcast_flag");
        PrefHelper.remove("lock_screen");
        PrefHelper.remove("lock_screen_message");
        PrefHelper.remove("lock_screen_calling_class");
    }

    // logout
    public synchronized static void logout() {
        requestLogout(null, null, false);
    }

    public synchronized static void logoutWithMessage(String message) {
        requestLogout(null, message, false);
    }

    /**
     * The title and message are written even when null, unlike the lock screen's null checks. The
     * reset flag is stored as given and read back with a default of false.
     */
    public synchronized static void requestLogout(String title, String message, boolean reset) {
        // preclear
        clearLogoutState();

        // set up state and broadcast
        PrefHelper.setBoolean("logout", true);
        PrefHelper.setString("logout_title", title);
        PrefHelper.setString("logout_message", message);
        PrefHelper.setBoolean("logout_reset_app", reset);
        setFlagAndBroadcast("logout_broadcast_flag", "event_logout");
    }

    public synchronized static LogoutBroadcast consumeLogoutBroadcast() {
        // only return broadcast if there is one!
        LogoutBroadcast result = null;
        // Consuming removes every logout key, so a second consume call returns null until another
        // logout request is made.
        if (isFlagSet("logout_broadcast_flag")) {
            result = new LogoutBroadcast();
            result.setLogoutRequested(PrefHelper.getBoolean2("logout", false));
            result.setTitle(PrefHelper.getString("logout_title", null));
            result.setMessage(PrefHelper.getString("logout_message", null));
            result.setResetApp(PrefHelper.getBoolean2("logout_reset_app", false));

            // clear state
            clearLogoutState();
        }
        return result;
    }

    private static void clearLogoutState() {
        PrefHelper.remove("logout_broadcast_flag");
        PrefHelper.remove("logout");
        PrefHelper.remove("logout_title");
        PrefHelper.remove("logout_message");
        PrefHelper.remove("logout_reset_app");
    }

    // User Context Updated
    public synchronized static UserContextUpdatedBroadcast consumeUserContextUpdatedBroadcast() {
        // only return broadcast if there is one!
        UserContextUpdatedBroadcast result = null;
        // No payload is stored with this event, so a non-null result only means the flag was set
        // since the last consume.
        if (isFlagSet("user_context_updated_broadcast_flag")) {
            result = new UserContextUpdatedBroadcast();
            // clear state
            clearUserContextUpdatedState();
        }
        return result;
    }

    private static void clearUserContextUpdatedState() {
        PrefHelper.remove("user_context_updated_broadcast_flag");
    }

    // DB Update
    //
    public synchronized static void notifyConfigDbUpdated() {
        // Unlike the other events there is no preclear, so notifications add up until consumed.
        // For example, notifyConfigDbUpdated then notifyTransactionDbUpdated gives one pending
        // flag, and the consumer sees config DB and transaction true and config prefs and
        // timeclock false.
        PrefHelper.setBoolean("db_update_is_config_db", true);
        setFlagAndBroadcast("db_update_broadcast_flag", "event_db_update");
    }

    public synchronized static void notifyConfigPrefsUpdated() {
        PrefHelper.setBoolean("db_update_is_config_prefs", true);
        setFlagAndBroadcast("db_update_broadcast_flag", "event_db_update");
    }

    public synchronized static void notifyTransactionDbUpdated() {
        PrefHelper.setBoolean("db_update_is_transaction", true);
        setFlagAndBroadcast("db_update_broadcast_flag", "event_db_update");
    }

    public synchronized static void notifyTimeclockDbUpdated() {
        PrefHelper.setBoolean("db_update_is_timeclock", true);
        setFlagAndBroadcast("db_update_broadcast_flag", "event_db_update");
    }

    public synchronized static DbUpdateBroadcast consumeDbUpdateBroadcast() {
        // only return broadcast if there is one!
        DbUpdateBroadcast result = null;
        // Each category is read with a default of false, so any category not notified since the
        // last consume comes back false.
        if (isFlagSet("db_update_broadcast_flag")) {
            result = new DbUpdateBroadcast();
            result.setConfigDb(PrefHelper.getBoolean2("db_update_is_config_db", false));
            result.setConfigPrefs(PrefHelper.getBoolean2("db_update_is_config_prefs", false));
            result.setTransactionDb(PrefHelper.getBoolean2("db_update_is_transaction", false));
            result.setTimeclockDb(PrefHelper.getBoolean2("db_update_is_timeclock", false));

            // clear state
            clearDbUpdateState();
        }
        return result;
    }

    private static void clearDbUpdateState() {
        PrefHelper.remove("db_update_broadcast_flag");
        PrefHelper.remove("db_update_is_config_db");
        PrefHelper.remove("db_update_is_config_prefs");
        PrefHelper.remove("db_update_is_transaction");
        PrefHelper.remove("db_update_is_timeclock");
    }

    // TX Claim Conflict
    //
    public synchronized static void notifyTxClaimConflict(String registerName) {
        // preclear
        clearTxClaimConflictState();

        // set up state and broadcast
        PrefHelper.setString("tx_claim_conflict_register_name", registerName);
        // The register name is stored as given; if the key is absent, the consumer reads null.
        setFlagAndBroadcast("tx_claim_conflict_broadcast_flag", "event_tx_claim_conflict");
    }

    public synchronized static TxClaimConflictBroadcast consumeTxClaimConflictBroadcast() {
        // only return broadcast if there is one!
        TxClaimConflictBroadcast result = null;
        if (isFlagSet("tx_claim_conflict_broadcast_flag")) {
            result = new TxClaimConflictBroadcast();
            result.setClaimRegisterName(PrefHelper.getString("tx_claim_conflict_register_name", null));

            // clear state
            clearTxClaimConflictState();
        }
        return result;
    }

    private static void clearTxClaimConflictState() {
        PrefHelper.remove("tx_claim_conflict_broadcast_flag");
        PrefHelper.remove("tx_claim_conflict_register_name");
    }

    // TX Quarantine
    //
    public synchronized static void notifyTxQuarantine() {
        // preclear
        clearTxQuarantineState();

        // set up state and broadcast
        PrefHelper.setBoolean("tx_quarantine_attention", true);
        // The attention value is always written as true here, so a consumed quarantine broadcast
        // reports attention required unless the key is missing.
        setFlagAndBroadcast("tx_quarantine_broadcast_flag", "event_tx_quarantine");
    }

    public synchronized static TxQuarantineBroadcast consumeTxQuarantineBroadcast() {
        // only return broadcast if there is one!
        TxQuarantineBroadcast result = null;
        if (isFlagSet("tx_quarantine_broadcast_flag")) {
            result = new TxQuarantineBroadcast();
            result.setIsAttentionRequired(PrefHelper.getBoolean2("tx_quarantine_attention", false));

            // clear state
            clearTxQuarantineState();
        }
        return result;
    }

    private static void clearTxQuarantineState() {
        PrefHelper.remove("tx_quarantine_broadcast_flag");
        PrefHelper.remove("tx_quarantine_attention");
    }

    // Connection Status
    //
    public synchronized static void notifyConnectionStatus(boolean isConnected) {
        // preclear
        clearConnectionStatusState();

        // set up state and broadcast
        PrefHelper.setBoolean("connection_status_is_connected", isConnected);
        // Only the latest status survives: the preclear replaces an unconsumed earlier status, so
        // a consumer sees the most recent connected state and not a history.
        setFlagAndBroadcast("connection_status_broadcast_flag", "event_connection_status");
    }

    public synchronized static ConnectionStatusBroadcast consumeConnectionStatusBroadcast() {
        // only return broadcast if there is one!
        ConnectionStatusBroadcast result = null;
        if (isFlagSet("connection_status_broadcast_flag")) {
            result = new ConnectionStatusBroadcast();
            // A missing status key reads as false (not connected).
            result.setConnected(PrefHelper.getBoolean2("connection_status_is_connected", false));

            // clear state
            clearConnectionStatusState();
        }
        return result;
    }

    private static void clearConnectionStatusState() {
        PrefHelper.remove("connection_status_broadcast_flag");
        PrefHelper.remove("connection_status_is_connected");
    }

    /*****************************************************************************
     - flags are stored as preferences
     - local broadcast allows listeners to be notified immediately
     *****************************************************************************/
    private static void setFlagAndBroadcast(String flag, String event) {
        // set flag in preferences
        PrefHelper.setBoolean(flag, true);
        // send local broadcast which will be received if anyone is listening!
        final Intent intent = new Intent(event);
        // The flag is written before sending, so a receiver that calls consume as soon as the
        // intent arrives finds the flag set. Because the flag lives in preferences, a screen that
        // was not registered when the intent was sent can still consume the event later.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * An absent key counts as not set, so an event that was never raised, or was already consumed,
     * reads as false.
     */
    private static boolean isFlagSet(String flag) {
        return PrefHelper.getBoolean2(flag, false);
    }
}
