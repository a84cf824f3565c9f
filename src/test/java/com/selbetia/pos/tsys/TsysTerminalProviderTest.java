package com.selbetia.pos.tsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sales through the app's TSYS provider, keyed on the virtual terminal and by chip on the simulated
 * Moby 3000 reader: the controller sets up the payments SDK and its offline store for ProPay and
 * answers with the gateway's (offline) approval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsysTerminalProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PaymentTerminalResponse> responses = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private final PaymentTerminalCallback callback = new PaymentTerminalCallback() {
        @Override
        public void onAction(PaymentTerminalAction actionType) {
            errors.add("cancelled " + actionType);
        }

        @Override
        public void onInteraction(PaymentTerminalInteraction interaction) {
            errors.add("interaction " + interaction.getInteractionType());
        }

        @Override
        public void onResponse(PaymentTerminalResponse response) {
            responses.add(response);
        }

        @Override
        public void onMessage(String type, String message) {
            errors.add(type);
        }
    };

    private PaymentTerminalListener session(Map<String, String> credentials) {
        return session(credentials, new PaymentTerminalAttributes()
                .setDeviceId(SupportedHardware.VirtualTerminal.id)
                .setConnectionTypeId(ConnectionType.Internal.id));
    }

    private PaymentTerminalListener session(Map<String, String> credentials, PaymentTerminalAttributes reader) {
        ProviderConfigDto provider = new ProviderConfigDto();
        provider.setProviderType(ProviderType.Gateway);
        provider.setData(credentials);
        return new TsysTerminalProvider().createSession(context, reader, null, provider, callback);
    }

    private static Map<String, String> credentials(String pin) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("Username", "merchant1");
        credentials.put("Password", "secret");
        credentials.put("PIN", pin);
        return credentials;
    }

    private static PaymentTerminalRequest sale() {
        return new PaymentTerminalRequest(PaymentTerminalAction.Sale)
                .setAmount("12.50")
                .setTransactionNumber(1001)
                .setPaymentType(PaymentType.CreditCard)
                .setTenderMethod(TenderMethod.Manual)
                .setCardPresent(true)
                .setKeyedCardNumber("4111111111111111")
                .setCardExpMonth("12")
                .setCardExpYear("30");
    }

    /** The answer to the request itself, skipping the progress messages sent on the way. */
    private PaymentTerminalResponse awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 1500 && errors.isEmpty(); i++) {
            for (PaymentTerminalResponse response : responses) {
                if (response.getAction() != PaymentTerminalAction.SendMessage) {
                    return response;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void keyedSaleIsApprovedByTheGateway() throws Exception {
        session(credentials("1234")).sendRequest(sale());

        PaymentTerminalResponse answer = awaitAnswer();
        assertTrue(errors.toString(), errors.isEmpty());
        assertNotNull("no answer", answer);
        assertEquals(PaymentTerminalAction.Sale, answer.getAction());
        assertFalse(answer.isTenderDeclined());
        assertEquals("12.50", answer.getApprovedAmount());
        assertEquals(PaymentType.CreditCard, answer.getPaymentType());
        assertEquals(TenderMethod.Manual, answer.getTenderMethod());
        assertTrue(answer.getRedactedInfo(), answer.getRedactedInfo().endsWith("1111"));
        assertNotNull(answer.getGatewayIdentifier());
    }

    @Test
    public void chipSaleOnTheSetUpReaderIsApproved() throws Exception {
        PaymentTerminalListener reader = session(credentials("1234"), new PaymentTerminalAttributes()
                .setDeviceId(SupportedHardware.RoamMoby3000ProPay.id)
                .setConnectionTypeId(ConnectionType.Bluetooth.id)
                .setHost("00:11:22:33:44:55"));
        reader.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Setup));
        assertEquals("SIM0000000000000001", awaitAnswer().getTerminalSerialNumber());
        assertTrue("set up", reader.isBusy());

        responses.clear();
        reader.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Sale).setAmount("12.50")
                .setTransactionNumber(1002).setPaymentType(PaymentType.CreditCard).setTenderMethod(TenderMethod.EMV));
        PaymentTerminalResponse answer = awaitAnswer();
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(PaymentTerminalAction.Sale, answer.getAction());
        assertFalse(answer.isTenderDeclined());
        assertEquals("12.50", answer.getApprovedAmount());
        assertEquals(TenderMethod.EMV, answer.getTenderMethod());
    }

    @Test
    public void saleWithoutTheGatewayPinIsRefused() throws Exception {
        session(credentials("")).sendRequest(sale());

        awaitAnswer();
        assertEquals("[Pin required.]", errors.toString());
    }
}
