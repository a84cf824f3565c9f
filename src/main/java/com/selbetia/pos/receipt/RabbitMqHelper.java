/*
 * Holds one process-wide AMQP connection, built from a connection string kept encrypted in
 * preferences, and names exchanges and queues per environment. setExchangeEnv must run before
 * openConnection or declareExchanges, because the connection name and the exchange names take the
 * environment prefix. openConnection hands back the existing connection while one is held, and
 * closeConnection drops it so the next open builds a fresh one. The remaining helpers turn
 * SyncPayloadDto messages into JSON and optionally into gzip bytes, and back.
 */
package com.selbetia.pos.receipt;

import android.os.Build;
import android.text.TextUtils;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.gson.GsonFactory;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class RabbitMqHelper {

    /**
     * Environment prefix used when building exchange and queue names,
     * e.g. DEV.AE.accountId, DEV.ALE.locationId and DEV.RQ.registerId.
     */
    public enum ExchangeEnvironment {
        Production(""),
        UAT("UAT."),
        Demo("DEMO."),
        Test("TEST."),
        Dev("DEV.");

        private String prefix;

        ExchangeEnvironment(final String prefix) {
            this.prefix = prefix;
        }

        public String auditExchangeName(final int accountId) {
            // For example, Test with account 42 gives TEST.AE.42, and Production, with its empty
            // prefix, gives AE.42.
            return prefix + "AE." + accountId;
        }

        public String alertExchangeName(final int accountLocationId) {
            return prefix + "ALE." + accountLocationId;
        }

        public String requestQueueName(final int registerId) {
            return prefix + "RQ." + registerId;
        }
    }


    /**
     * Null until setExchangeEnv is called. Until then openConnection returns the held connection,
     * null at first, without connecting, and declareExchanges throws NullPointerException.
     */
    private static ExchangeEnvironment exchangeEnv;

    public static ExchangeEnvironment getExchangeEnv() {
        return exchangeEnv;
    }

    public static void setExchangeEnv(ExchangeEnvironment env) {
        exchangeEnv = env;
    }

    public static boolean isConfigured() {
        // Every id must be positive. The connection-string check decrypts the stored value and
        // writes an audit error when it is absent, so each call made with no string logs again.
        return AppSettings.getAccountId() > 0
               && AppSettings.getAccountLocationId() > 0
               && AppSettings.getRegisterId() > 0
               && !TextUtils.isEmpty(getConnectionString());
    }

    private static Connection connection = null;
    public static Connection getConnection() {
        return connection;
    }

    public static Connection openConnection(final RecoveryListener recoveryListener, final ExceptionHandler exceptionHandler) throws Exception {

        // When a connection is already held it is returned unchanged, even if the configuration
        // has changed since. When any check fails and none is held, null is returned.
        if (connection == null && isConfigured() && getExchangeEnv() != null && getConnectionString() != null) {
            ConnectionFactory factory = new ConnectionFactory();
            // With both recoveries on, the client reconnects after a network failure and
            // re-declares the exchanges, queues, bindings and consumers created on this
            // connection.
            factory.setAutomaticRecoveryEnabled(true); //automatically recover connection and channels
            factory.setTopologyRecoveryEnabled(true);  //automatically recover listeners for those connections and channels

            factory.setUri(getConnectionString());

            if (exceptionHandler != null) {
                factory.setExceptionHandler(exceptionHandler);
            }

            // For example, Test with location 7 and register 3 on SDK 30 yields TEST.7.3.A.30.400.
            String connectionName = getExchangeEnv().prefix + AppSettings.getAccountLocationId() + "." + AppSettings.getRegisterId() + ".A." + Build.VERSION.SDK_INT + ".400";
            connection = factory.newConnection(connectionName);

            if (recoveryListener != null) {
                ((Recoverable) connection).addRecoveryListener(recoveryListener);
            }
        }

        return connection;
    }

    public static String declareExchanges(final Channel channel) throws Exception {

        String auditExchangeName = getExchangeEnv().auditExchangeName(AppSettings.getAccountId());
        String alertExchangeName = getExchangeEnv().alertExchangeName(AppSettings.getAccountLocationId());

        //This should be a no-op if the exchanges already exist
        channel.exchangeDeclare(auditExchangeName, BuiltinExchangeType.FANOUT, true, false, null);
        channel.exchangeDeclare(alertExchangeName, BuiltinExchangeType.FANOUT, true, false, null);

        //Route messages from the audit exchange to the alert exchange
        channel.exchangeBind(alertExchangeName, auditExchangeName, alertExchangeName, null);

        return alertExchangeName;
    }

    public static void closeConnection() {

        if (connection != null) {
            try {
                connection.close();
                logInfo("Connection closed successfully");
            }
            catch (Exception e) {
                logInfo("Unable to close connection: " + ((e.getCause() != null) ? e.getCause() : e.toString()));
            }
            // Cleared even when close fails, so a later openConnection builds a new connection
            // instead of returning the old one.
            connection = null;
        }
    }

    public static String gunzipToString(byte[] bytes) throws IOException {

        String result;

        // Non-gzip input is decoded as UTF-8 unchanged. An array shorter than two bytes makes
        // isGzipped throw ArrayIndexOutOfBoundsException.
        if (isGzipped(bytes)) {
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            GZIPInputStream gzipIn = new GZIPInputStream(bin);
            result = new String(IOUtils.toByteArray(gzipIn), StandardCharsets.UTF_8);
            gzipIn.close();
        }
        else {
            result = new String(bytes, StandardCharsets.UTF_8);
        }

        return result;
    }

    public static byte[] gzipToBytes(String str) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
        gzipOut.write(str.getBytes(StandardCharsets.UTF_8));
        // Closing finishes compression and writes the gzip trailer into baos; reading the bytes
        // before this would give truncated output.
        gzipOut.close();

        return baos.toByteArray();
    }

    public static SyncPayloadDto deserializeMessage(String serializedMsg) {

        SyncPayloadDto msg = null;

        try {
            // Any parse failure is logged and null is returned, so callers must handle null.
            msg = GsonFactory.forDeserialization().fromJson(serializedMsg, SyncPayloadDto.class);

        }
        catch (Exception e) {
            logError(e);
        }

        return msg;
    }

    public static String serializeMessage(SyncPayloadDto msgObj) {

        String serializedMsg = null;

        try {
            serializedMsg = GsonFactory.forSerialization().toJson(msgObj);
        }
        catch (Exception e) {
            logError(e);
        }

        return serializedMsg;
    }

    private static String getConnectionString() {

        String connectionString = null;

        // Presence is checked on the raw stored text. A value that fails to decrypt comes back as
        // null, the default, and isConfigured then reports not configured.
        if (PrefHelper.getString("cloud_amqp_connection", null) != null) {
            try {
                connectionString = PrefHelper.getStringMaybeDecrypted("cloud_amqp_connection", null, true);
            }
            catch (Exception e) {
                auditError("Unable to retrieve CloudAMQP connection string: " + e.toString());
            }
        }
        else {
            auditError("Unable to connect to CloudAMQP without connection string");
        }

        return connectionString;
    }

    private static boolean isGzipped(byte[] bytes) {
        // Bytes are signed, so the masks drop sign extension. The first two bytes, read as a
        // little-endian number, must equal GZIP_MAGIC: for example 0x1f then 0x8b give 0x8b1f.
        return (GZIPInputStream.GZIP_MAGIC == ((bytes[0] & 0xFF) | ((bytes[1] << 8) & 0xFF00)));
    }

    private static void logInfo(String msg) {
        PosLogger.logConfigWithTag("RabbitMqHelper", msg);
    }

    private static void logError(Throwable e) {
        PosLogger.logThrowableWithTag("RabbitMqHelper", e);
    }

    private static void auditError(String msg) {
        // Each message is prefixed with the register id, so entries from different registers can
        // be told apart.
        AuditLogger.logDebug("RabbitMqHelper", AuditEvent.Generic, "Register " + AppSettings.getRegisterId() + ": " + msg);
    }
}
