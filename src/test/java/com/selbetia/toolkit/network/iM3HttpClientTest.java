/*
 * Checks that iM3HttpClient gives the same results through each network adapter, against a com.sun
 * HttpServer on a loopback port the system picks. Before each test, startServer registers three
 * contexts: /items lists on GET and echoes on POST, /missing answers 404, and /slow answers late.
 * Each test picks an adapter with iM3HttpClient.init, sends through the client's static methods,
 * and calls destroy before the next adapter. The tests treat the adapter as static client state
 * that init sets and destroy clears, and stopServer clears it again after every test.
 */
package com.selbetia.toolkit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Requests through iM3HttpClient and each of its adapters against an HttpServer on localhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class iM3HttpClientTest {

    /**
     * The adapters that really send over the network; NO_CONNECTION sends nothing, so it is
     * checked on its own in failedConnectionsAreReportedNotThrown.
     */
    private static final iM3HttpClient.Adapter[] NETWORK_ADAPTERS = {
            iM3HttpClient.Adapter.HTTP_URL_CONNECTION, iM3HttpClient.Adapter.HTTPS_TLS,
            iM3HttpClient.Adapter.APACHE, iM3HttpClient.Adapter.IM3_HTTP_COMPONENTS};

    /**
     * Made afresh for each test in startServer and stopped in stopServer, so no test sees another
     * test's server.
     */
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, so a busy fixed port can't break the run; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/items", exchange -> {
            // GET answers with a fixed list, POST echoes what it was sent.
            if ("POST".equals(exchange.getRequestMethod())) {
                // Echoing the request's Content-Type in a response header lets the POST check see
                // what Content-Type the adapter actually sent.
                exchange.getResponseHeaders().add("X-Sent-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                // Status 201 and a "got " prefix let the test tell an echo from the GET answer: a
                // body of {"id":3} comes back as got {"id":3}.
                reply(exchange, 201, "got " + read(exchange.getRequestBody()));
            } else {
                // A custom header whose name each adapter may spell in a different case; the test
                // finds it through firstKey.
                exchange.getResponseHeaders().add("X-Count", "2");
                reply(exchange, 200, "[1,2]");
            }
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such item"));
        server.createContext("/slow", exchange -> {
            try {
                // 1500 ms is far beyond the 200 ms read timeout set in
                // failedConnectionsAreReportedNotThrown, so the client gives up before this reply;
                // an interrupt is swallowed and the handler still replies.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        server.start();
        // The port is read only after start, from the address the server actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // The client is destroyed first so the next test starts with no adapter, which
        // requestsNeedAnAdapter depends on.
        iM3HttpClient.destroy();
        server.stop(0);
    }

    @Test
    public void everyAdapterGetsAndPostsWithStatusHeadersAndBody() {
        // Every assertion passes adapter.name() as its message, so a failure says which adapter
        // broke.
        for (iM3HttpClient.Adapter adapter : NETWORK_ADAPTERS) {
            iM3HttpClient.init(adapter);

            iM3HttpResponse get = iM3HttpClient.get(base + "/items");
            assertEquals(adapter.name(), 200, get.getStatusCode());
            // Header values come back as lists, so a single X-Count header is expected as a
            // one-element list.
            assertEquals(adapter.name(), Collections.singletonList("2"), get.getHeaderFields().get(firstKey(get, "x-count")));
            assertEquals(adapter.name(), "[1,2]", get.getBody());
            // A request the server answered carries no connection error, whatever its status.
            assertNull(adapter.name(), get.getConnectionError());

            iM3HttpResponse post = iM3HttpClient.post(base + "/items", "{\"id\":3}", ContentType.JSON);
            assertEquals(adapter.name(), 201, post.getStatusCode());
            assertEquals(adapter.name(), "got {\"id\":3}", post.getBody());
            // ContentType.JSON is expected to reach the server as exactly "application/json", with
            // no charset appended.
            assertEquals(adapter.name(), Collections.singletonList("application/json"), post.getHeaderFields().get(firstKey(post, "x-sent-type")));

            // Destroyed inside the loop so each init starts from no adapter.
            iM3HttpClient.destroy();
        }
    }

    @Test
    public void errorStatusKeepsTheServersBody() {
        for (iM3HttpClient.Adapter adapter : NETWORK_ADAPTERS) {
            iM3HttpClient.init(adapter);
            // A 404 is an HTTP answer, not a connection failure, so the status and the server's
            // body are both expected back.
            iM3HttpResponse response = iM3HttpClient.get(base + "/missing");
            assertEquals(adapter.name(), 404, response.getStatusCode());
            assertEquals(adapter.name(), "no such item", response.getBody());
            iM3HttpClient.destroy();
        }
    }

    @Test
    public void failedConnectionsAreReportedNotThrown() throws IOException {
        int closedPort;
        // A socket is bound to a free port and closed straight away, which leaves a port where
        // almost surely nothing listens, so connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (iM3HttpClient.Adapter adapter : NETWORK_ADAPTERS) {
            iM3HttpClient.init(adapter);
            iM3HttpResponse response = iM3HttpClient.get("http://127.0.0.1:" + closedPort + "/items");
            // A refused connection is expected as UNKNOWN, not TIMEOUT or NO_NETWORK, with no
            // body.
            assertEquals(adapter.name(), iM3HttpResponse.ConnectionError.UNKNOWN, response.getConnectionError());
            assertNull(adapter.name(), response.getBody());
            iM3HttpClient.destroy();
        }

        // A read timeout is told apart from other failures.
        iM3HttpClient.init(iM3HttpClient.Adapter.HTTP_URL_CONNECTION);
        // 200 ms is against /slow's 1500 ms sleep; only the HTTP_URL_CONNECTION adapter is checked
        // for TIMEOUT.
        iM3HttpClient.setReadTimeout(200);
        assertEquals(iM3HttpResponse.ConnectionError.TIMEOUT, iM3HttpClient.get(base + "/slow").getConnectionError());
        iM3HttpClient.destroy();

        // Without a network nothing is sent.
        iM3HttpClient.init(iM3HttpClient.Adapter.NO_CONNECTION);
        // The two-argument post sends no content type; the NO_CONNECTION adapter must report
        // NO_NETWORK rather than reach the server.
        assertEquals(iM3HttpResponse.ConnectionError.NO_NETWORK, iM3HttpClient.post(base + "/items", "x").getConnectionError());
    }

    @Test
    public void streamedResponseLeavesTheBodyUnread() throws IOException {
        // This passes an adapter instance to init rather than an enum constant.
        iM3HttpsTlsConnectionAdapter adapter = new iM3HttpsTlsConnectionAdapter();
        iM3HttpClient.init(adapter);
        // The third argument asks for a streamed response: getBody stays null and the body is read
        // only from the stream.
        iM3HttpResponse response = iM3HttpClient.get(base + "/items", null, true);
        assertNull(response.getBody());
        assertEquals("[1,2]", read(response.getInputStream()));

        iM3HttpResponse buffered = iM3HttpClient.get(base + "/items");
        try {
            // A buffered response has already used its stream, so getInputStream is expected to
            // throw UnsupportedOperationException.
            buffered.getInputStream();
            fail("a body read into memory has no stream left");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test(expected = IllegalStateException.class)
    public void requestsNeedAnAdapter() {
        // No init was called, so the client must refuse with IllegalStateException; the @After
        // destroy still runs after the throw.
        iM3HttpClient.get(base + "/items");
    }

    /**
     * HttpURLConnection keeps the server's spelling of a header name, HttpClient and the server
     * may not; this finds the key whatever its case.
     */
    private static String firstKey(iM3HttpResponse response, String name) {
        for (String key : response.getHeaderFields().keySet()) {
            if (name.equalsIgnoreCase(key)) return key;
        }
        // Falling back to the name makes a missing header give null from the map rather than
        // failing here.
        return name;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact UTF-8 byte count is sent as the length, so clients read the body to its end
        // and no further.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1 at end of stream, then closes the stream, which also ends a
        // streamed response.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
