/*
 * Checks that AuditServerClient.postBatch posts to the app's custom API server and reports whether
 * that server accepted the batch. A JDK HttpServer on a free localhost port records each request's
 * method, path, Audit-Environment and Authorization-Token headers and body, and replies with the
 * status the test has chosen. A 200 reply must give true together with the exact request recorded,
 * and a 500 reply must give false.
 */
package com.selbetia.pos.audits.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.webservices.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuditServerClientTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void postsBatchToActiveServerAndReportsRefusal() throws Exception {
        // What the platform and MainApplication set up before any request
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        final List<String> seen = new ArrayList<>();
        // A one-element array lets the handler lambda, which needs an effectively final reference,
        // read a status the test changes between calls.
        final int[] status = {200};
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("Audit-Environment") + " "
                        + exchange.getRequestHeaders().getFirst("Authorization-Token") + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        // The base URL ends in /api/ and the recorded path is /api/v3/audit/batch, so the client
        // adds v3/audit/batch to the custom base.
        ApiClient.Server.setCustomBaseUrl("http://localhost:" + server.getAddress().getPort() + "/api/");
        ApiClient.setServer(ApiClient.Server.Custom);
        // The UAT environment reaches the server as the Audit-Environment header.
        AuditServerClient.setServer(AuditServerClient.ServerEnvironment.UAT);

        assertTrue(AuditServerClient.postBatch("tok", "[{\"Body\":\"\",\"IsBodyBase64\":true}]"));
        assertEquals("POST /api/v3/audit/batch UAT tok [{\"Body\":\"\",\"IsBodyBase64\":true}]", seen.get(0));

        status[0] = 500;   // a refused batch stays queued
        assertFalse(AuditServerClient.postBatch("tok", "[]"));
    }
}
