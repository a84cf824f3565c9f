/*
 * Chooses the web-service server and passes that choice on to the API headers, the audit logging
 * environment and, if asked, the sync queue. Switching servers is allowed only when
 * AppConfig.runMode is Development. In that mode a URL stored under "test_server_url" is matched
 * against the base URLs of the known servers, and a URL that matches none of them becomes the
 * Custom server. Without a stored URL, or outside Development mode, the server in
 * AppConfig.webServiceMode is used. Every path ends in applyServerSettings, which reads
 * ApiClient.getServer(), so ApiClient.setServer must always be called before it.
 */
package com.selbetia.pos.receipt;

import com.crashlytics.android.Crashlytics;
import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditServerClient;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerConfig {
    public static boolean isServerSelectionEnabled() {
        return AppConfig.runMode == AppConstants.Environment.Development;
    }

    public static List<String> getServerNames() {
        // Collects the name of each Server constant in enum order. Both switch branches add the
        // name, so every listed constant is included. A constant missing from the switch would be
        // left out.
        List<String> serverTypes = new ArrayList<>();
        for (ApiClient.Server server : ApiClient.Server.values()) {
            switch (server) {
                case Dev:
                case Test:
                case Demo:
                case UAT:
                case Production: {
                    serverTypes.add(server.name());
                    break;
                }
                case Custom: {
                    serverTypes.add(server.name());
                    break;
                }
            }
        }
        return serverTypes;
    }

    public static void applyServerConfig(boolean useQueue) {
        if (isServerSelectionEnabled()) {
            // restoreCustomServer returns false only when no URL is stored. Only in that case does
            // the default server apply.
            if (!restoreCustomServer(useQueue)) {
                applyDefaultServer(useQueue);
            }
        } else {
            applyDefaultServer(useQueue);
        }

        // Records the base URL of whichever server was finally chosen under the Crashlytics key
        // "Server".
        Crashlytics.setString("Server", ApiClient.getServer().getBaseUrl());
    }

    public static void setServer(ApiClient.Server server, String url, boolean useQueue) {
        if (isServerSelectionEnabled()) {
            ApiClient.setServer(server);
            // A non-null url becomes the custom base URL and is saved.
            if (url != null) {
                ApiClient.Server.setCustomBaseUrl(url);
                PrefHelper.setString("test_server_url", url);
            } else {
                // With no url, the server's own base URL is saved so that restoreCustomServer maps
                // it back to the same constant. For example, setServer(Test, null, q) saves Test's
                // base URL, and the next applyServerConfig selects Test again.
                PrefHelper.setString("test_server_url", server.getBaseUrl());
            }

            applyServerSettings(useQueue);
        } else {
            // Outside Development mode, a request to switch throws an exception rather than being
            // ignored.
            throw new IllegalStateException("Server switching not permitted in this configuration");
        }
    }

    private static void applyDefaultServer(boolean useQueue) {
        ApiClient.setServer(AppConfig.webServiceMode);
        applyServerSettings(useQueue);
    }

    /**
     * Returns true whenever a URL is stored, even if that URL matches one of the built-in servers.
     */
    private static boolean restoreCustomServer(boolean useQueue) {
        boolean custom = false;
        String url = PrefHelper.getString("test_server_url", null);
        if (url != null) {
            // The URLs are compared in this order, so if two servers shared a base URL, the first
            // match would win.
            if (url.equals(ApiClient.Server.Dev.getBaseUrl())) {
                ApiClient.setServer(ApiClient.Server.Dev);
            } else if (url.equals(ApiClient.Server.Test.getBaseUrl())) {
                ApiClient.setServer(ApiClient.Server.Test);
            } else if (url.equals(ApiClient.Server.Demo.getBaseUrl())) {
                ApiClient.setServer(ApiClient.Server.Demo);
            } else if (url.equals(ApiClient.Server.UAT.getBaseUrl())) {
                ApiClient.setServer(ApiClient.Server.UAT);
            } else if (url.equals(ApiClient.Server.Production.getBaseUrl())) {
                ApiClient.setServer(ApiClient.Server.Production);
            } else {
                // A URL that matches no known server is kept as the Custom server's base URL.
                ApiClient.setServer(ApiClient.Server.Custom);
                ApiClient.Server.setCustomBaseUrl(url);
            }

            applyServerSettings(useQueue);
            custom = true;
        }
        return custom;
    }

    private static void applyServerSettings(boolean useQueue) {
        // Apply server-provided API headers
        ApiClient.setExtraHeaders(getApiHeaders());

        // Apply audit logging environment
        AuditServerClient.setServer(getAuditEnvironment());

        // Request a sync on the matching queue when asked to
        if (useQueue) {
            SyncServiceClient.requestSync(getSyncEnvironment());
        }
    }

    private static Map<String, String> getApiHeaders() {
        String headerJson = PrefHelper.getString("server_provided_api_headers", null);
        // The headers are stored as JSON. When none are stored, null is passed to
        // ApiClient.setExtraHeaders.
        return headerJson != null ? GsonHelper.fromJsonMap(headerJson) : null;
    }

    private static AuditServerClient.ServerEnvironment getAuditEnvironment() {
        switch (ApiClient.getServer()) {
            case Dev:
                return AuditServerClient.ServerEnvironment.Dev;
            case Test:
                return AuditServerClient.ServerEnvironment.Test;
            case Demo:
                return AuditServerClient.ServerEnvironment.Demo;
            case UAT:
                return AuditServerClient.ServerEnvironment.UAT;
            case Production:
                return AuditServerClient.ServerEnvironment.Production;
            default:
                // Custom, and any server not listed above, logs to the Dev audit environment.
                return AuditServerClient.ServerEnvironment.Dev;
        }
    }

    /**
     * Also used by SyncServiceClient.restartSync. Custom and any unlisted server map to the Dev
     * exchange.
     */
    public static RabbitMqHelper.ExchangeEnvironment getSyncEnvironment() {
        switch (ApiClient.getServer()) {
            case Dev:
                return RabbitMqHelper.ExchangeEnvironment.Dev;
            case Test:
                return RabbitMqHelper.ExchangeEnvironment.Test;
            case Demo:
                return RabbitMqHelper.ExchangeEnvironment.Demo;
            case UAT:
                return RabbitMqHelper.ExchangeEnvironment.UAT;
            case Production:
                return RabbitMqHelper.ExchangeEnvironment.Production;
            default:
                return RabbitMqHelper.ExchangeEnvironment.Dev;
        }
    }
}
