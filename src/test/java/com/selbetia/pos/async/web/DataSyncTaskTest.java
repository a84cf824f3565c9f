/*
 * Runs DataSyncTask against a local backend, on the test thread. Setup points ApiClient's custom
 * server at the backend and gets an auth token from it. It stores the account, location and
 * register ids, and binds SyncService to a service it builds itself. sync() builds a fresh
 * FragmentActivity and an anonymous task that turns its app on. It then calls doInBackground and
 * onPostExecute on the result, in that order, so the work after the sync also runs. The tests
 * check the returned DataSyncResult and what reached ProductCache, AppSettings and PrefHelper.
 */
package com.selbetia.pos.async.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.support.v4.app.FragmentActivity;

import backend.PosBackendStandIn;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.constants.enums.DataSyncResult;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.services.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/** A data sync against the back-end stand-in, reached through the app's custom-server setting. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTaskTest {

    /**
     * Started before each test and stopped after it.
     */
    private PosBackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        // Android sets http.agent, which HttpClientUtils reads for its User-Agent; the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        // Port 0 lets the backend choose a free port, which getBaseUrl reports.
        backend = new PosBackendStandIn(0, Paths.get("stubs/backend/data.json"));
        backend.start();
        ApiClient.Server.setCustomBaseUrl(backend.getBaseUrl());
        ApiClient.setServer(ApiClient.Server.Custom);
        AuthTokenRequestDto request = new AuthTokenRequestDto();
        request.setUsername("manager");
        request.setPassword("register1");
        request.setDeviceIdentifier("register-1");
        AuthSettings.setAuthToken(ApiClient.createAuthToken(request, null, false).getId());
        PrefHelper.setInt("account_id", 1);
        AppSettings.setAccountLocationId(10);
        AppSettings.setRegisterId(100);
        // A new broker URI restarts the push service; the host runs it for those that bind it, as Android does.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), service.new LocalBinder());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static DataSyncResult sync(boolean force) {
        // Each sync gets its own new activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DataSyncTask task = new DataSyncTask(activity, force) {
            { app.setEnabled(true); }   // the application the task waits for, as BaseSessionActivity enables it
        };
        // Calling doInBackground directly keeps the sync on the test thread, so the result is
        // ready on the next line.
        DataSyncResult result = task.doInBackground();
        task.onPostExecute(result);
        return result;
    }

    @Test
    public void syncPullsTheCatalogueIntoTheLocalDatabaseOnceAVersion() {
        // The first sync runs in full: product 2001 is cached locally and the location name is
        // stored.
        assertEquals(DataSyncResult.Complete, sync(false));
        ProductCache products = new ProductCache(MainApplication.getInstance());
        assertEquals("Muffin", products.getProductByCode("2001").getProductName());
        assertEquals("Main Street", AppSettings.getLocationName());
        // The server's location version is now the stored one: the next sync stops early unless forced.
        assertEquals(DataSyncResult.NotNeeded, sync(false));
        // A forced sync runs again even though the version has not changed, and product 1001 is
        // then found.
        assertEquals(DataSyncResult.Complete, sync(true));
        assertNotNull(products.getProductByCode("1001"));
    }

    @Test
    public void aRefusedTokenEndsTheSyncAsInvalidAuthTokenAndKeepsTheVersion() {
        // The backend refuses this token, so the sync ends with InvalidAuthToken.
        AuthSettings.setAuthToken("expired-token");
        assertEquals(DataSyncResult.InvalidAuthToken, sync(false));
        // getInt returns its default of -1, so a refused sync stores no sync_version.
        assertEquals(-1, PrefHelper.getInt("sync_version", -1));
    }
}
