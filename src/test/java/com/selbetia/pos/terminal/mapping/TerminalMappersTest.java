package com.selbetia.pos.terminal.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.TransactionType2;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.tsys.TsysConnection;

import org.junit.Test;

public class TerminalMappersTest {

    @Test
    public void entryModeDecidesTenderMethodAndReceiptLabel() {
        assertEquals(TenderMethod.EMV, TerminalMappers.toTenderMethod(EntryMode.SCR));
        assertEquals(TenderMethod.NFC, TerminalMappers.toTenderMethod(EntryMode.CONTACTLESS_MSR));
        assertEquals(TenderMethod.Manual, TerminalMappers.toTenderMethod(EntryMode.PHONE));
        // A reader that reports no entry mode is taken as a swipe.
        assertEquals(TenderMethod.Swipe, TerminalMappers.toTenderMethod(null));
        assertEquals("CHIP", TerminalMappers.toCardDataSourceLabel(EntryMode.SCR));
        assertEquals("Keyed", TerminalMappers.toCardDataSourceLabel(EntryMode.KEYED));
    }

    @Test
    public void gatewayTransactionTypesMapBackToTerminalActions() {
        assertEquals(PaymentTerminalAction.Sale, TerminalMappers.toTerminalAction(TransactionType2.SALE));
        assertEquals(PaymentTerminalAction.CloseBatch, TerminalMappers.toTerminalAction(TransactionType2.BATCH_CLOSE));
        assertNull(TerminalMappers.toTerminalAction(TransactionType2.TIP_ADJUST));
    }

    @Test(expected = IllegalArgumentException.class)
    public void internalConnectionHasNoReaderConnectionType() {
        TerminalMappers.toConnectionType(TsysConnection.Internal);
    }

    @Test
    public void centsTextThatIsNotANumberGivesNull() {
        assertEquals(Long.valueOf(450), TerminalMappers.parseLongOrNull("450"));
        assertNull(TerminalMappers.parseLongOrNull("4.50"));
        assertNull(TerminalMappers.parseLongOrNull(""));
    }
}
