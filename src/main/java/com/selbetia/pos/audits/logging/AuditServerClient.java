/*
 * Holds one environment value for the whole process and posts each JSON batch to the audit batch
 * path of whichever server ApiClient reports at call time. setServer writes the shared environment
 * and postBatch reads it on every call, so a change applies from the next batch on.
 */
package com.selbetia.pos.audits.logging;

import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.webservices.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends batches of audit records to the audit endpoint of the active API server. The environment
 * set by ServerConfig travels with every batch, so the server files it under the right one.
 */
public class AuditServerClient {

    public enum ServerEnvironment {
        Dev,
        Test,
        Demo,
        UAT,
        Production
    }

    /**
     * Volatile because postBatch is called on AuditUploader's background thread; it sees the value
     * setServer last wrote, or Production before any call.
     */
    private static volatile ServerEnvironment environment = ServerEnvironment.Production;

    public static void setServer(ServerEnvironment serverEnvironment) {
        environment = serverEnvironment;
    }

    /**
     * Posts one batch message (see AuditBatch.getBatchMessage). True only for a 2xx reply; no
     * reply, no server chosen yet or any other status gives false, and the records stay queued.
     */
    static boolean postBatch(String authToken, String batchMessage) {
        ApiClient.Server server = ApiClient.getServer();
        if (server == null || batchMessage == null) {
            return false;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Api-Version", String.valueOf(6));
        headers.put("Audit-Environment", environment.name());
        // Without a token the header is left out, not sent empty.
        if (authToken != null) {
            headers.put("Authorization-Token", authToken);
        }

        HttpClientUtils.HttpResult result = HttpClientUtils.post(server.getUrl("v3") + "/audit/batch", headers, batchMessage, 30000, false);
        // Example: 200 or 204 gives true; 302, 500 or a null result gives false.
        return result != null && result.getStatusCode() >= 200 && result.getStatusCode() < 300;
    }
}
