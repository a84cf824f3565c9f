/*
 * Drives card readers made by ReaderFactory through search, opening and commands, and records
 * every callback into lists that the tests then inspect. search collects the scanned devices and
 * adds a null entry for completion. open activates the chosen device, opens the reader and pumps
 * the main looper until the status handler reports something. All commands report through one
 * shared CommandCallback, so responses and progress fill in call order and each test reads them by
 * index. JUnit builds a new instance for every test, so these lists start empty each time.
 */
package com.pos.device.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gardatia.config.ScannedDevice;
import com.gardatia.config.TerminalInfo2;
import com.gardatia.data.CommandType;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.DataElement;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.DolType;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.ReaderModel;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.CardReader;
import com.zalratec.core.ReaderFactory;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.StatusHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader job: find a reader, open it, send it a command and parse its answer, against the
 * simulated reader of the Landi communication stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LandiReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every onCommandResponse map, in arrival order; tests index it, so responses.get(1) is the
     * second answer within that test.
     */
    private final List<Map<DataElement, Object>> responses = new ArrayList<>();
    private final List<DisplayMessage> progress = new ArrayList<>();
    /**
     * Progress messages such as CommandSent and WaitingforCardSwipe arrive through onCommandError.
     * Only their DisplayMessage is kept, and the error text is dropped.
     */
    private final CommandCallback callback = new CommandCallback() {
        @Override
        public void onCommandResponse(Map<DataElement, Object> data) {
            responses.add(data);
        }

        @Override
        public void onCommandError(DisplayMessage displayMessage, String error) {
            progress.add(displayMessage);
        }
    };
    /**
     * Lifecycle events from openDevice: status texts as given, plus the markers "ready" and "done"
     * for onReady and onDone, so a test can check status.get(0) for "ready".
     */
    private final List<String> status = new ArrayList<>();
    private final StatusHandler statusHandler = new StatusHandler() {
        @Override
        public void onStatus(String message) {
            status.add(message);
        }

        @Override
        public void onReady() {
            status.add("ready");
        }

        @Override
        public void onDone() {
            status.add("done");
        }
    };

    /**
     * Runs a search and returns what the ResultCallback recorded: each found device, then a null
     * when onSuccess signals the end. The list is read right after connect returns, so the tests
     * depend on those callbacks having run by then. For the Bluetooth model this gives [bluetooth
     * device, usb device, null], three entries.
     */
    private List<ScannedDevice> search(CardReader reader) {
        final List<ScannedDevice> found = new ArrayList<>();
        reader.connect(context, false, 1000L, new ResultCallback() {
            @Override
            public void onResult(ScannedDevice device) {
                found.add(device);
            }

            @Override
            public void onSuccess() {
                found.add(null);
            }
        });
        return found;
    }

    /**
     * Activates the scanned device, opens the reader, then waits up to 500 rounds of 10 ms (about
     * five seconds) for the first status event. Each round idles the main looper so that callbacks
     * posted there reach statusHandler. It does not fail on timeout; the caller's status.get(0)
     * does, by throwing IndexOutOfBoundsException if nothing came.
     */
    private void open(CardReader reader, ScannedDevice device) throws InterruptedException {
        reader.getReaderOperations().activateReader(device);
        reader.openDevice(context, statusHandler);
        for (int i = 0; i < 500 && status.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void findsOpensAndReadsCapabilitiesOverBluetooth() throws Exception {
        CardReader reader = ReaderFactory.createReader(ReaderModel.RP45BT);
        List<ScannedDevice> found = search(reader);
        // a Bluetooth and USB reader searches both channels; the search then completes once
        assertEquals(3, found.size());
        // Index 0 is the Bluetooth device and index 1 the USB one, the order in which the search
        // reports the two channels.
        ScannedDevice bluetooth = found.get(0);
        assertEquals(ConnectionType2.Bluetooth, bluetooth.getConnectionType());
        assertEquals(-60, bluetooth.getProperties().get(DataElement.BluetoothDeviceRssi));
        assertEquals(ConnectionType2.Usb, found.get(1).getConnectionType());

        open(reader, bluetooth);
        assertEquals("ready", status.get(0));

        // The first read goes to the reader: it reports CommandSent once through progress, then
        // answers with the success code and the serial number.
        reader.getReaderOperations().readCapabilities(callback);
        assertEquals(DisplayMessage.CommandSent, progress.get(0));
        Map<DataElement, Object> answer = responses.get(0);
        assertEquals(ResultStatus.Success, answer.get(DataElement.ResponseCode));
        assertEquals("SIM0000000000000001", answer.get(DataElement.InterfaceDeviceSerialNumber));
        // the answer is cached: a second read is served without the reader
        reader.getReaderOperations().readCapabilities(callback);
        // The cached answer matches the first, and progress still holds one entry, so no second
        // CommandSent went out.
        assertEquals(answer.get(DataElement.TerminalCapabilities), responses.get(1).get(DataElement.TerminalCapabilities));
        assertEquals(1, progress.size());
    }

    @Test
    public void readsVersionThroughUsbTlvFrames() throws Exception {
        CardReader reader = ReaderFactory.createReader(ReaderModel.RP45USB);
        ScannedDevice usb = search(reader).get(0);
        assertEquals(ConnectionType2.Usb, usb.getConnectionType());
        open(reader, usb);
        assertEquals("ready", status.get(0));

        // readVersion is called on the reader itself, not on getReaderOperations. Its answer
        // carries the command type plus a TerminalInfo2 under ReaderVersionInfo.
        reader.readVersion(callback);
        Map<DataElement, Object> answer = responses.get(0);
        assertEquals(CommandType.ReadVersion, answer.get(DataElement.Command));
        TerminalInfo2 info = (TerminalInfo2) answer.get(DataElement.ReaderVersionInfo);
        assertNotNull(info);
        assertEquals("RP450c", info.getHardwareType());
    }

    @Test
    public void swipeGivesCardFieldsAndKsn() throws Exception {
        CardReader reader = ReaderFactory.createReader(ReaderModel.RP45BT);
        open(reader, search(reader).get(0));

        // A swipe reports both waiting and detection through progress before the card answer. The
        // answer carries the full PAN plus derived fields: the last four digits, the number masked
        // after its first six digits, the expiry, the cardholder name and the KSN.
        reader.getTransactionListener().startMagStripeTransaction(callback);
        assertTrue(progress.contains(DisplayMessage.WaitingforCardSwipe));
        assertTrue(progress.contains(DisplayMessage.SwipeDetected));
        Map<DataElement, Object> card = responses.get(0);
        assertEquals(CommandType.WaitForMagneticCardSwipe, card.get(DataElement.Command));
        assertEquals("4761739001010010", card.get(DataElement.PAN));
        assertEquals("0010", card.get(DataElement.Last4PANDigits));
        assertEquals("476173******0010", card.get(DataElement.RedactedCardNumber));
        assertEquals("2512", card.get(DataElement.CardExpDate));
        assertEquals("TEST/CARD", card.get(DataElement.CardHolderName));
        assertEquals("FFFF9876543210E00001", card.get(DataElement.KSN));
    }

    @Test
    public void amountDolAnswerIsParsedIntoTlvData() throws Exception {
        CardReader reader = ReaderFactory.createReader(ReaderModel.RP45BT);
        open(reader, search(reader).get(0));
        // Sets which data elements the amount DOL asks for; responses.get(0) is the reply to this
        // configuration.
        reader.getReaderOperations().configureAmountDolData(new ArrayList<>(Arrays.asList(DataElement.AmountAuthorizedNumeric,
                DataElement.TransactionCurrencyCode, DataElement.PANSequenceNumber, DataElement.KSN)), callback);
        assertEquals(ResultStatus.Success, responses.get(0).get(DataElement.ResponseCode));

        // This first start lacks TransactionDate and AmountAuthorizedNumeric and is refused with
        // MISSING_MANDATORY_PARAMETERS, which lands at index 1, after the configuration reply.
        Map<DataElement, Object> start = new HashMap<>();
        start.put(DataElement.Command, CommandType.EMVStartTransaction);
        start.put(DataElement.TransactionCurrencyCode, "0840");
        start.put(DataElement.TransactionType, "00");
        reader.getTransactionListener().sendCommand(start, callback);
        assertEquals(ErrorCode.MISSING_MANDATORY_PARAMETERS, responses.get(1).get(DataElement.ErrorCode));

        // With both added, the same map is sent again. Its answer at index 2 is the reader's
        // amount DOL response, whose AmountAuthorizedNumeric is the value the reader returned, not
        // the 000000000100 that was sent.
        start.put(DataElement.TransactionDate, "251214");
        start.put(DataElement.AmountAuthorizedNumeric, "000000000100");
        reader.getTransactionListener().sendCommand(start, callback);
        Map<DataElement, Object> answer = responses.get(2);
        assertEquals(DolType.CONTACT_AMOUNT_DOL, answer.get(DataElement.ResponseType));
        // values come back in the configured order, without tags; KSN is never part of the DOL
        assertEquals("010203040506", answer.get(DataElement.AmountAuthorizedNumeric));
        assertEquals("9F02060102030405065F2A0201025F340101", answer.get(DataElement.EMVTLVData));
    }

    @Test
    public void commandsFailWhileTheChannelIsClosed() {
        // a model no other test opens: the readers are shared, and the TSYS test leaves a Moby 3000 open
        CardReader reader = ReaderFactory.createReader(ReaderModel.MOBY8500);
        // The open starts but the channel stays closed. The beep therefore fails at once with
        // CardReaderNotConnected and an Error result, and nothing arrives through progress.
        reader.openDevice(context, statusHandler);
        // the audio jack channel opens only once a headset is plugged in
        reader.getReaderOperations().generateBeep(callback);
        assertEquals(ErrorCode.CardReaderNotConnected, responses.get(0).get(DataElement.ErrorCode));
        assertEquals(ResultStatus.Error, responses.get(0).get(DataElement.ResponseCode));
        assertTrue(progress.isEmpty());
    }
}
