package com.norvivan.payments.host.propay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.host.propay.enums.ProPayEncryptingDeviceType;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.enums.EncryptionType;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.gateway.request.GatewayRequest;
import com.norvivan.payments.library.gateway.type.TransactionType2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProPayOfflineStoreTest {

    @Test
    public void offlineTransactionIsKeptAndLoadedBackForUpload() {
        ProPayDatabaseManager.Configuration configuration = new ProPayDatabaseManager.Configuration();
        configuration.setSaveAllowed(true);
        ProPayDatabaseManager.init(RuntimeEnvironment.getApplication(), "store1", configuration);
        ProPayTransactionEvent sale = ProPayTransactionEvent.createTransactionEventSwipe(2500L, 300L, 200L,
                ProPayTransactionEvent.STATUS_PENDING, "INV-7", null, null, null, "TEST/CARD", "4761739001010010",
                null, EncryptionType.NONE, null, ProPayEncryptingDeviceType.Ingenico);
        sale.setRunOffline(1);

        final AtomicBoolean saved = new AtomicBoolean();
        ProPayDatabaseManager.getInstance().saveTransaction(sale, new ProPayDatabaseManager.DatabaseOperationListener() {
            @Override
            public void onComplete() {
                saved.set(true);
            }

            @Override
            public void onError() {
                throw new AssertionError("not saved");
            }
        });
        waitUntil(saved);

        final AtomicReference<List<ProPayTransactionEvent>> loaded = new AtomicReference<>();
        ProPayDatabaseManager.getInstance().loadOfflineTransactions(0L, new ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent>() {
            @Override
            public void onResult(ProPayTransactionEvent result) {
            }

            @Override
            public void onResults(List<ProPayTransactionEvent> results) {
                loaded.set(results);
            }

            @Override
            public void onError() {
                throw new AssertionError("not loaded");
            }
        });
        waitUntil(loaded);

        ProPayTransactionEvent kept = loaded.get().get(0);
        assertEquals(sale.getTransactionId(), kept.getTransactionId());
        assertEquals(2500L, kept.getAmount());
        assertEquals(300L, kept.getTip());
        assertEquals("INV-7", kept.getInvoice());
        assertEquals("************0010", kept.getCardNumber());
    }

    @Test
    public void gatewayDeclinesWhatItCannotTake() {
        assertEquals("Invalid card number.", ProPayGatewayController.check(sale("4761739001010011", EntryMode.MSR, "2512", 100L)));
        assertEquals("Card expired.", ProPayGatewayController.check(sale("4761739001010010", EntryMode.KEYED, "0120", 100L)));
        assertEquals("The amount must be greater than zero.", ProPayGatewayController.check(sale("4761739001010010", EntryMode.MSR, null, 0L)));
        assertEquals("No card data.", ProPayGatewayController.check(new GatewayRequest.GatewayRequestBuilder(TransactionType2.AUTH).setAmount(100L).build()));
        assertEquals("No original transaction to refund.", ProPayGatewayController.check(
                new GatewayRequest.GatewayRequestBuilder(TransactionType2.REFUND).setAmount(100L).build()));
        assertNull(ProPayGatewayController.check(sale("4761739001010010", EntryMode.KEYED, "1299", 100L)));
    }

    private static GatewayRequest sale(String pan, EntryMode entryMode, String expiry, long amount) {
        CardData card = new CardData();
        card.setPan(pan);
        card.setCardDataSource(entryMode);
        card.setExpirationDate(expiry);
        return new GatewayRequest.GatewayRequestBuilder(TransactionType2.SALE).setAmount(amount).setCardData(card).build();
    }

    private static void waitUntil(Object done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!isDone(done) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("timed out", isDone(done) ? done : null);
    }

    private static boolean isDone(Object done) {
        return done instanceof AtomicBoolean ? ((AtomicBoolean) done).get() : ((AtomicReference<?>) done).get() != null;
    }
}
