package com.norvivan.payments.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.host.propay.domain.ProPayTransactionEvent;
import com.norvivan.payments.library.callback.TerminalCallback;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.CardholderInteractionRequest;
import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.domain.TransactionConfiguration;
import com.norvivan.payments.library.domain.TransactionRequest;
import com.norvivan.payments.library.domain.TransactionResponse;
import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.Country;
import com.norvivan.payments.library.enums.Currency;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.enums.TransactionResult;
import com.norvivan.payments.library.enums.TransactionStatus;
import com.norvivan.payments.library.enums.TransactionType2;
import com.norvivan.payments.library.error.ErrorDetails;
import com.norvivan.payments.library.gateway.type.GatewayType;
import com.norvivan.payments.library.transaction.TransactionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sales and refunds through the TransactionManager: the card is swiped on the device SDK's
 * simulated reader and the ProPay gateway keeps each transaction in its offline store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransactionManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TransactionManager manager = TransactionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        ProPayDatabaseManager.Configuration storeConfig = new ProPayDatabaseManager.Configuration();
        storeConfig.setSaveAllowed(true);
        ProPayDatabaseManager.init(context, "merchant1", storeConfig);

        initialize(terminal(TerminalModel.ROAM_G5X_TSYS_DECRYPTION, ConnectionType2.AUDIO_JACK, null));
    }

    private void initialize(TerminalConfiguration terminal) throws Exception {
        TransactionConfiguration transactionConfig = new TransactionConfiguration();
        transactionConfig.setCurrencyCode(Currency.USD);
        transactionConfig.setCountryCode(Country.US);
        GatewayConfiguration gateway = new GatewayConfiguration();
        gateway.setGatewayType(GatewayType.PROPAY);
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "merchant1");
        credentials.put("password", "secret");
        credentials.put("pin", "1234");
        gateway.setCredentials(credentials);
        manager.initialize(context, terminal, transactionConfig, gateway);
    }

    private static TerminalConfiguration terminal(TerminalModel model, ConnectionType2 connection, String host) {
        TerminalConfiguration terminal = new TerminalConfiguration();
        terminal.setTerminalType(model);
        terminal.setConnectionType(connection);
        terminal.setHost(host);
        return terminal;
    }

    @Test
    public void swipedSaleAndItsRefundAreApprovedAndKeptForUpload() {
        connect();
        assertTrue(manager.isTerminalConnected());

        Recorder sale = new Recorder();
        manager.startTransaction(request(TransactionType2.SALE, null), sale);
        TransactionResponse saleResponse = waitFor(sale.response);
        assertEquals(TransactionResult.APPROVED, saleResponse.getTransactionResult());
        assertEquals(1250L, saleResponse.getApprovedAmount());
        assertEquals(EntryMode.MSR, saleResponse.getCardDataSourceType());
        assertEquals(CardBrand.VISA, saleResponse.getCardType());
        assertTrue(saleResponse.getMaskedPan().endsWith("0010"));
        assertTrue(sale.statuses.contains(TransactionStatus.WAITING_FOR_CARD));

        Recorder refund = new Recorder();
        manager.startTransaction(request(TransactionType2.REFUND, saleResponse.getGatewayTransactionId()), refund);
        assertEquals(TransactionResult.APPROVED, waitFor(refund.response).getTransactionResult());

        final AtomicReference<List<ProPayTransactionEvent>> kept = new AtomicReference<>();
        ProPayDatabaseManager.getInstance().loadTransactionHistoryFromCache(10, new HistoryListener(kept));
        List<Long> amounts = new ArrayList<>();
        for (ProPayTransactionEvent event : waitFor(kept)) {
            amounts.add(event.getAmount());
        }
        assertTrue(amounts.toString(), amounts.contains(1250L) && amounts.contains(-1250L));
    }

    @Test
    public void chipTerminalIsSetUpWithTheAidTablesWhenItConnects() throws Exception {
        TerminalConfiguration terminal = terminal(TerminalModel.INGENICO_RP45BT, ConnectionType2.BLUETOOTH, "00:11:22:33:44:55");
        initialize(terminal);

        assertEquals(TerminalModel.INGENICO_RP45BT, connect().getTerminalType());
        assertEquals(8, terminal.getContactAids().size());
        assertTrue("ProPay takes no contactless cards", terminal.getContactlessAids().isEmpty());
        assertEquals("DC4004F800", terminal.getTacMap().get("A0000000031010").getOnline());
    }

    @Test
    public void keyedSaleWithABadCardNumberIsDeclined() {
        CardData keyed = new CardData();
        keyed.setPan("4111111111111112");
        keyed.setExpirationDate("1299");
        keyed.setCardDataSource(EntryMode.KEYED);
        TransactionRequest request = request(TransactionType2.SALE, null);
        request.setKeyedCardData(keyed);

        Recorder sale = new Recorder();
        manager.startTransaction(request, sale);

        TransactionResponse response = waitFor(sale.response);
        assertEquals(TransactionResult.DECLINED_ONLINE, response.getTransactionResult());
        assertEquals("Invalid card number.", response.getResponseMessages().get(TransactionType2.SALE));
    }

    private TerminalInfo connect() {
        final AtomicReference<TerminalInfo> connected = new AtomicReference<>();
        manager.connect(new TerminalCallback() {
            @Override
            public void setTerminalInfo(TerminalInfo info) {
                connected.set(info);
            }

            @Override
            public void onError(ErrorDetails errorDetails) {
                throw new AssertionError(errorDetails.getMessage());
            }
        });
        return waitFor(connected);
    }

    private static TransactionRequest request(TransactionType2 type, String gatewayTransactionId) {
        TransactionRequest request = new TransactionRequest();
        request.setTransactionType(type);
        request.setTotal(1250L);
        request.setTip(0L);
        request.setTenderType(CardType.CREDIT);
        request.setInvoiceNumber("INV-1");
        request.setGatewayTransactionId(gatewayTransactionId);
        return request;
    }

    /**
     * Runs the main looper until the reference is set; the reader, the SDK and the store work on
     * their own threads and hand back through it.
     */
    private static <T> T waitFor(AtomicReference<T> reference) {
        long deadline = System.currentTimeMillis() + 15000;
        while (reference.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("timed out", reference.get());
        return reference.get();
    }

    private static class Recorder implements TransactionCallback {
        final AtomicReference<TransactionResponse> response = new AtomicReference<>();
        final List<TransactionStatus> statuses = new ArrayList<>();

        @Override
        public void onStatusUpdate(TransactionStatus status) {
            statuses.add(status);
        }

        @Override
        public void onCardholderInteraction(CardholderInteractionRequest request) {
            throw new AssertionError("unexpected interaction " + request);
        }

        @Override
        public void onTransactionResponse(TransactionResponse transactionResponse) {
            response.set(transactionResponse);
        }

        @Override
        public void onError(ErrorDetails errorDetails) {
            throw new AssertionError(errorDetails.getMessage());
        }
    }

    private static class HistoryListener implements ProPayDatabaseManager.DatabaseResultsListener<ProPayTransactionEvent> {
        private final AtomicReference<List<ProPayTransactionEvent>> results;

        HistoryListener(AtomicReference<List<ProPayTransactionEvent>> results) {
            this.results = results;
        }

        @Override
        public void onResult(ProPayTransactionEvent result) {
        }

        @Override
        public void onResults(List<ProPayTransactionEvent> list) {
            results.set(list);
        }

        @Override
        public void onError() {
            throw new AssertionError("history could not be loaded");
        }
    }
}
