/*
 * Starts PosBackendStandIn on a free port with data from stubs/backend/data.json and points
 * ApiClient's custom server at its base URL. The tests then drive real ApiClient calls against it.
 * The expected counts (one register, three products, two categories) come from that data file. The
 * backend is stopped after each test, so every test starts from the file again.
 */
package com.selbetia.pos.library.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.PosBackendStandIn;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionGroupDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.Collections;

/**
 * Signs in, syncs and uploads a transaction through the app's own ApiClient against the back-end stand-in
 * (stubs/backend), reached through the app's custom-server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendStandInTest {

    private PosBackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Android sets http.agent, which HttpClientUtils reads for its User-Agent; the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port. The data path is resolved against the directory the tests run
        // in.
        backend = new PosBackendStandIn(0, Paths.get("stubs/backend/data.json"));
        backend.start();
        // The base URL comes from the backend once it has started, which is when the chosen port
        // is known.
        ApiClient.Server.setCustomBaseUrl(backend.getBaseUrl());
        ApiClient.setServer(ApiClient.Server.Custom);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Every request signs in as the same user and device, and only the password changes.
     */
    private static AuthTokenRequestDto credentials(String password) {
        AuthTokenRequestDto request = new AuthTokenRequestDto();
        request.setUsername("manager");
        request.setPassword(password);
        request.setDeviceIdentifier("register-1");
        return request;
    }

    @Test
    public void signInSyncAndUploadATransaction() {
        // The password passed here is accepted by the data. With no expand parameters the reply
        // still carries the user and its permissions.
        AuthTokenResponseDto token = ApiClient.createAuthToken(credentials("register1"), null, false);
        assertNotNull(token.getId());
        assertTrue(token.getUser().getPermissions().contains(Permission.AccessApp));

        // Exactly one register matches the device identifier sent at sign-in.
        assertEquals(1, ApiClient.getRegisters(token.getId(), 10, "register-1", 100001, null).getRegisters().size());
        assertEquals(3, ApiClient.getProducts(token.getId(), null).getData().size());
        assertEquals(2, ApiClient.getCategories(token.getId()).getCategories().size());

        TransactionDto sale = new TransactionDto();
        sale.setTransactionNumber(1042);
        TransactionGroupDto group = new TransactionGroupDto();
        group.setTransactions(Collections.singletonList(sale));
        TransactionGroupDto uploaded = ApiClient.uploadTransactionGroup(token.getId(), "p-1", group, 0, true);
        // The upload reports success for transaction 1042 and echoes its number back.
        assertEquals(1042, uploaded.getSuccesses().get(0).getTransactionNumber());

        TransactionDto fetched = ApiClient.getTransaction(token.getId(), 1042, true);
        assertEquals(1042, fetched.getTransactionNumber());
        // The server transaction id was never set on the uploaded object, so its presence shows
        // the backend assigned one.
        assertNotNull(fetched.getServerTransactionId());
    }

    @Test
    public void aWrongPasswordOrAMissingTokenIsRefused() {
        // A wrong password is refused with 401 rather than returning a token.
        assertEquals(HttpStatusCode.Unauthorized, ApiClient.createAuthToken(credentials("wrong"), null, false).getHttpStatusCode());
        // A data call with a token the backend never issued is also refused with 401.
        assertEquals(HttpStatusCode.Unauthorized, ApiClient.getProducts("no-such-token", null).getHttpStatusCode());
    }
}
