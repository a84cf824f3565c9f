/*
 * Runs the transaction and shift uploaders and the reset task under Robolectric against a local
 * HTTP back end loaded from stubs/backend/data.json. It then checks what that back end kept for
 * each endpoint and what the local databases still mark for upload. Before each test, signIn
 * points ApiClient at that back end and stores an auth token, a register id and a seeded
 * UniqueNumberGenerator in process-wide settings; stopBackend shuts the server down after each
 * test. The uploaders work on their own threads and post to the paused main looper, so each test
 * runs both through await before it asserts.
 */
package com.selbetia.pos.async.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import backend.PosBackendStandIn;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.AuthTokenRequestDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.services.SyncService;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.shift.ShiftDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The periodic uploads of the local transaction and time-clock databases to the back-end stand-in, and the prune after them. */
@RunWith(RobolectricTestRunner.class)
public class UploadersTest {

    private PosBackendStandIn backend;
    private final MainApplication app = MainApplication.getInstance();

    @Before
    public void signIn() throws Exception {
        // Android sets http.agent, which HttpClientUtils reads for its User-Agent; the JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        // Port 0 lets the server take any free port, so the URL given to ApiClient.Server is read
        // back from the started server.
        backend = new PosBackendStandIn(0, Paths.get("stubs/backend/data.json"));
        backend.start();
        // Both calls come before createAuthToken so that the token request goes to the local back
        // end.
        ApiClient.Server.setCustomBaseUrl(backend.getBaseUrl());
        ApiClient.setServer(ApiClient.Server.Custom);
        AuthTokenRequestDto request = new AuthTokenRequestDto();
        request.setUsername("manager");
        request.setPassword("register1");
        request.setDeviceIdentifier("register-1");
        // The token id is kept in AuthSettings for the requests that follow; register 100 is the
        // same id the test cart is created with.
        AuthSettings.setAuthToken(ApiClient.createAuthToken(request, null, false).getId());
        AppSettings.setRegisterId(100);
        UniqueNumberGenerator.initialize(new Date());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the uploader's thread and the main looper run until it is done. */
    private static void await(BooleanSupplier running) throws InterruptedException {
        // The deadline is wall-clock time: each pass advances the paused main looper 50 ms so
        // posted callbacks run, then sleeps 50 ms of real time for the worker thread, giving
        // roughly 600 passes in 30 seconds.
        long end = System.currentTimeMillis() + 30_000;
        while (running.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked again after the loop so a timeout fails here and does not run on into the test's
        // assertions.
        assertFalse("still uploading", running.getAsBoolean());
    }

    @Test
    public void aFinishedTransactionIsUploadedOnceInItsBatch() throws Exception {
        // The cart is created under this batch's number, and the upload is expected to go out in
        // that batch's group.
        long batch = BatchManager.openBatch("manager", 1, BigDecimal.ZERO, false).getBatchNumber();
        Cart cart = new Cart(app, FlavorUtils.getCartBehavior(), 100, "Register 1", batch, "Dine In", null, null, 1, "manager", null);
        CartDatabaseWriter store = new CartDatabaseWriter(app);
        // Marks the cart finished so the uploader has something to send; queryAllToUpload below
        // must be empty once the upload succeeds.
        store.markTransactionReadyToUpload(cart.getTransactionNumber());

        // Constructing the uploader is enough to start it; its static isRunning flag is what await
        // polls.
        new TransactionUploader(false);
        await(TransactionUploader::isRunning);

        // A single request at the group endpoint shows the cart was not sent twice in this run.
        assertEquals(1, backend.getKept("v3/transactiongroup/upload").size());
        // Other tests in this JVM may have left finished carts of their own in the group.
        assertTrue(backend.getKept("v3/transactiongroup/upload").get(0).getAsJsonObject().getAsJsonArray("Transactions")
                .toString().contains("\"TransactionNumber\":" + cart.getTransactionNumber()));
        try (Cursor left = store.queryAllToUpload()) {
            assertEquals("nothing left to upload", 0, left.getCount());
        }
    }

    @Test
    public void aChangedShiftIsUploadedAndADeletedOneDeleted() throws Exception {
        ShiftDao dao = new ShiftDao(app);
        // Both shifts need a server update: Available 501 is expected at v3/shifts/shift and
        // Deleted 502 at its own path v3/shifts/502/shift.
        dao.insertShift(shift(501, ShiftRecordStatus.Available));
        dao.insertShift(shift(502, ShiftRecordStatus.Deleted));

        new ShiftUploader(false);
        await(ShiftUploader::isRunning);

        // Only the first kept body is read, so shift 501 must be the first one posted there.
        assertEquals(501, backend.getKept("v3/shifts/shift").get(0).getAsJsonObject().get("ShiftNumber").getAsLong());
        assertEquals(1, backend.getKept("v3/shifts/502/shift").size());
        try (Cursor left = dao.queryShiftsNeedingServerUpdate()) {
            assertEquals("nothing left to upload", 0, left.getCount());
        }
    }

    @Test
    public void aResetWaitsForARunningPrune() throws Exception {
        app.setEnabled(true);   // the application the reset waits for at its end
        // The host runs the SyncService the reset shuts down, as Android does.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                Robolectric.buildService(SyncService.class).create().get().new LocalBinder());
        ResetAppTask reset = new ResetAppTask(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        PruneScheduler.requestPrune();   // it counts as running until its end has run on the main looper
        // doInBackground is called directly on a plain thread so the test can ask whether the
        // reset is still blocked.
        Thread resetting = new Thread(() -> reset.doInBackground());
        resetting.start();
        // join does not run the paused main looper, so the prune cannot end during these 1.5
        // seconds and the reset should still be waiting.
        resetting.join(1500);

        assertTrue("the reset wiped the databases under a running prune", resetting.isAlive());
        // await idles the main looper now, which lets the prune end and the reset finish.
        await(resetting::isAlive);
    }

    /**
     * A clocked-out shift from one hour ago (3,600,000 ms) to now, flagged for server update; only
     * its number and record status vary between callers.
     */
    private static Shift shift(long number, ShiftRecordStatus status) {
        Date in = new Date(System.currentTimeMillis() - 3_600_000L);
        Shift shift = new Shift();
        shift.setShiftNumber(number);
        shift.setRecordStatus(status);
        shift.setServerUpdateNeeded(true);
        shift.setCreationDateTime(in);
        shift.setRevisionDateTime(in);
        shift.setShiftStatusType(ShiftStatusType.ClockedOut);
        shift.setUserId(1);
        shift.setUserName("manager");
        shift.setRoleName("Manager");
        shift.setClockInDateTime(in);
        shift.setClockOutDateTime(new Date());
        return shift;
    }
}
