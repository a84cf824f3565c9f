package com.norvivan.payments.library.utils;

import static org.junit.Assert.assertEquals;

import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.Receipt;
import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.gateway.type.TransactionType2;

import org.junit.Test;

public class ReceiptFactoryTest {

    @Test
    public void chipReceiptTakesTheEmvLinesFromCardAndHostTags() {
        CardData card = new CardData();
        card.setCardDataSource(EntryMode.SCR);
        // A record template (70) holding the AID, the label and the cryptogram, then the TVR.
        card.setEmvData("701A" + "4F07A0000000031010" + "500456495341" + "9F2608A1B2C3D4E5F60718" + "95050000008000");
        GatewayResponse host = new GatewayResponse(TransactionType2.SALE);
        host.setResponseCode("123456");
        host.setEmvData("9F100706010A03A0A000");

        Receipt receipt = ReceiptFactory.fromResponse(host, card);

        assertEquals("A0000000031010", receipt.getAid());
        assertEquals("VISA", receipt.getApplicationLabel());
        assertEquals("A1B2C3D4E5F60718", receipt.getCryptogram());
        assertEquals("0000008000", receipt.getTerminalVerificationResult());
        assertEquals("06010A03A0A000", receipt.getIssuerApplicationData());
        assertEquals("123456", receipt.getAuthorizationCode());
        assertEquals(EntryMode.SCR, receipt.getPosEntryMode());
    }

    @Test
    public void brandAndMaskComeFromThePan() {
        assertEquals(CardBrand.VISA, CardDataHelper.getCardType(card("4761739001010010")));
        assertEquals(CardBrand.MASTERCARD, CardDataHelper.getCardType(card("2221000000000009")));
        assertEquals(CardBrand.AMERICAN_EXPRESS, CardDataHelper.getCardType(card("371449635398431")));
        assertEquals(CardBrand.DISCOVER, CardDataHelper.getCardType(card("6011000990139424")));
        assertEquals(CardBrand.UNKNOWN, CardDataHelper.getCardType(card(null)));
        assertEquals("***********8431", CardDataHelper.getMaskedPan(card("371449635398431")));
    }

    private static CardData card(String pan) {
        CardData card = new CardData();
        card.setPan(pan);
        return card;
    }
}
