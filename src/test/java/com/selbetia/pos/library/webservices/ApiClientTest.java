/*
 * Each ApiClient test queues one reply per expected request, then makes the call. The server
 * handler takes the replies in arrival order and keeps the method and URI, headers and body of the
 * latest request, which the test checks after the call returns. The last two tests check Gson date
 * and enum encoding directly, without the server.
 */
package com.selbetia.pos.library.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;
import com.selbetia.pos.gson.GsonFactory;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.expand.ExpandUserParams;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.sync.types.SyncPriority;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs ApiClient against a small HTTP server on localhost, which stands in for the back-end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {

    private HttpServer server;
    /**
     * Each entry holds an Integer status and a String body; remove() throws if a request arrives
     * when no reply is queued.
     */
    private final Queue<Object[]> replies = new LinkedList<>();
    /**
     * These three fields are overwritten on every request, so they always describe the most recent
     * one.
     */
    private String requestLine;
    private String requestBody;
    private com.sun.net.httpserver.Headers requestHeaders;

    @Before
    public void startServer() throws Exception {
        // http.agent is set before the first request, as in BackendStandInTest.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; the actual port is read back when the base URL
        // is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requestLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requestHeaders = exchange.getRequestHeaders();
            requestBody = read(exchange.getRequestBody());
            Object[] reply = replies.remove();
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // For this server a length of 0 means a chunked body, so an empty reply is sent with
            // -1, which means no body at all.
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL ends in /api/, so client paths show up as /api/v1/... in requestLine.
        ApiClient.Server.setCustomBaseUrl("http://localhost:" + server.getAddress().getPort() + "/api/");
        ApiClient.setServer(ApiClient.Server.Custom);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signInPostsTheRequestAndReadsTheReplyIntoTheAppsObjects() {
        // Permissions, payment types and the loyalty provider are sent as the numeric keys of
        // their enums, so the reply follows those values.
        replies.add(new Object[] {200, "{\"Id\":\"tok-1\",\"ExpirationDateTime\":\"2026-12-14T05:30:00.000\","
                + "\"User\":{\"Id\":7,\"UserName\":\"ann\",\"Permissions\":[" + Permission.AccessApp.key + "," + Permission.RegisterPaidTips.key + "]},"
                + "\"AccountLocation\":{\"Id\":3,\"PaymentTypes\":[" + PaymentType.CreditCard.key + "," + PaymentType.Cash.key + "],"
                + "\"LoyaltyProviderTypeId\":" + LoyaltyProviderType.SpotOn.key + "}}"});
        AuthTokenRequestDto request = new AuthTokenRequestDto();
        request.setUsername("ann");
        request.setPassword("secret");
        ExpandUserParams expand = new ExpandUserParams();
        expand.setUser(true);

        AuthTokenResponseDto reply = ApiClient.createAuthToken(request, expand, false);

        // setUser(true) adds the expand[]=User query, and the URI is kept as received.
        assertEquals("POST /api/v1/authtokens?expand[]=User", requestLine);
        assertEquals("6", requestHeaders.getFirst("Api-Version"));
        assertTrue(requestHeaders.getFirst("Content-Type").startsWith("application/json"));
        // Creating a token sends no token header.
        assertNull(requestHeaders.getFirst("Authorization-Token"));
        assertTrue(requestBody.contains("\"Username\":\"ann\""));

        assertEquals(HttpStatusCode.OK, reply.getHttpStatusCode());
        assertEquals("tok-1", reply.getId());
        // The expiration string carries no zone and is read as UTC, which gives this millisecond
        // count.
        assertEquals(new Date(1797226200000L), reply.getExpirationDateTime());
        // The numeric keys map back to enum constants, and their order is kept.
        assertEquals(Arrays.asList(Permission.AccessApp, Permission.RegisterPaidTips), reply.getUser().getPermissions());
        assertEquals(Arrays.asList(PaymentType.CreditCard, PaymentType.Cash), reply.getAccountLocation().getPaymentTypes());
        assertEquals(LoyaltyProviderType.SpotOn, reply.getAccountLocation().getLoyaltyProviderType());
    }

    @Test
    public void conflictRepliesAreUnwrappedUnlessTheTransactionIsLockedAndEmptyRepliesKeepTheStatus() {
        // A 409 whose body wraps a StatusCode and a Response is unwrapped: the caller gets the
        // inner object and the inner status 200.
        replies.add(new Object[] {409, "{\"StatusCode\":200,\"Response\":{\"Id\":\"tok-2\"}}"});
        // A 409 carrying the TransactionLocked code is not unwrapped; the Conflict status, the
        // code and the message are all kept.
        replies.add(new Object[] {409, "{\"ExceptionCode\":" + ExceptionCode.TransactionLocked.key + ",\"Message\":\"locked\"}"});
        // A 404 with an empty body still gives a response object that carries the NotFound status.
        replies.add(new Object[] {404, ""});

        AuthTokenResponseDto unwrapped = ApiClient.updateAuthToken("tok-1", new AuthTokenRequestDto(), null);
        // The token passed to updateAuthToken travels in the Authorization-Token header.
        assertEquals("tok-1", requestHeaders.getFirst("Authorization-Token"));
        assertEquals("tok-2", unwrapped.getId());
        assertEquals(HttpStatusCode.OK, unwrapped.getHttpStatusCode());

        AuthTokenResponseDto locked = ApiClient.updateAuthToken("tok-1", new AuthTokenRequestDto(), null);
        assertEquals(HttpStatusCode.Conflict, locked.getHttpStatusCode());
        assertEquals(ExceptionCode.TransactionLocked, locked.getExceptionCode());
        assertEquals("locked", locked.getMessage());

        RegisterResponseDto empty = ApiClient.getRegister("tok-1", 12, null);
        // The register id 12 becomes the last segment of the path.
        assertEquals("GET /api/v1/registers/12", requestLine);
        assertEquals(HttpStatusCode.NotFound, empty.getHttpStatusCode());
    }

    @Test
    public void datesTravelAsUtcWithoutAZoneAndBadDatesReadAsNull() {
        Date date = new Date(1797226200123L);
        // Dates are written in UTC with milliseconds and no zone suffix, so the .123 of the input
        // shows up in the string.
        String json = GsonHelper.createGsonWithExclusion(false).toJson(date);
        assertEquals("\"2026-12-14T05:30:00.123\"", json);
        // Reading the string back gives the same millisecond value.
        assertEquals(date, GsonHelper.createGson().fromJson(json, Date.class));
        // A string that is not a date reads as null instead of throwing.
        assertNull(new GsonHelper.DateDeserializer().fromJsonElement(new JsonPrimitive("yesterday"), Date.class, null));
    }

    @Test
    public void syncPayloadsTravelWithNumericCodes() {
        SyncPayloadDto payload = new SyncPayloadDto().setGuid("g-1").setPriorityType(SyncPriority.High);
        String json = GsonFactory.forSerialization().toJson(payload);
        // The priority is written as the number SyncPriority.High.priority, and the constant's
        // name never appears in the JSON.
        assertTrue(json.contains("\"PriorityType\":" + SyncPriority.High.priority));
        assertFalse(json.contains("High"));
        assertEquals(SyncPriority.High, GsonFactory.forDeserialization().fromJson(json, SyncPayloadDto.class).getPriorityType());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
