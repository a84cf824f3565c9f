/*
 * Plain JUnit checks, run without Robolectric, of web-service value types. They cover the expand
 * query built by ExpandAccountParams, the PaymentType rules for authorization, void history and
 * menu order, Gson reading of fee DTOs that have no parent fee, the numeric JSON form of
 * permissions, and key lookups on enums. Each test builds its Gson through GsonHelper, so these
 * tests pin that helper's settings.
 */
package com.selbetia.pos.library.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.expand.ExpandAccountParams;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.FeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class WebserviceTypesTest {

    @Test
    public void expandQueryListsOnlyTheEnabledKeys() {
        ExpandAccountParams params = new ExpandAccountParams();
        // With no key enabled the query is an empty string, not a lone question mark.
        assertEquals("", params.toQueryString());

        params.setBrand(true);
        params.setOrganization(true);
        String query = params.toQueryString();
        assertTrue(query.startsWith("?"));
        // Compared as sets, since this test does not fix the order of the expand[] pairs after the
        // question mark.
        assertEquals(new HashSet<>(Arrays.asList("expand[]=brand", "expand[]=organization")),
                new HashSet<>(Arrays.asList(query.substring(1).split("&"))));
    }

    @Test
    public void paymentTypeRulesForAuthorizationHistoryAndMenuOrder() {
        assertTrue(PaymentType.CreditCard.isAuthorized());
        assertFalse(PaymentType.GiftCard.isAuthorized());
        assertTrue(PaymentType.GiftCard.showHistoricalVoids());
        assertFalse(PaymentType.Cash.showHistoricalVoids());

        // The list starts in exactly the reverse of the expected order, so the sort has to move
        // every element.
        List<PaymentType> menu = new ArrayList<>(Arrays.asList(PaymentType.Check, PaymentType.Cash, PaymentType.DebitCard, PaymentType.CreditCard));
        Collections.sort(menu, PaymentType.getUiComparator());
        assertEquals(Arrays.asList(PaymentType.CreditCard, PaymentType.DebitCard, PaymentType.Cash, PaymentType.Check), menu);
    }

    @Test
    public void aServerFeeWithoutAParentFeeReadsAsParentZero() {
        // The JSON has no ParentFeeNumber; it must read as 0, and CartFee must carry that 0 over.
        TransactionFeeDto fee = GsonHelper.createGson().fromJson("{\"FeeNumber\": 7, \"TransactionNumber\": 42, \"Amount\": 1.25}", TransactionFeeDto.class);
        assertEquals(0L, new CartFee(fee).getParentFeeNumber());
        assertEquals(0L, GsonHelper.createGson().fromJson("{\"FeeNumber\": 7}", FeeDto.class).getParentFeeNumber());
        assertEquals(0L, GsonHelper.createGson().fromJson("{\"FeeNumber\": 7}", TenderFeeDto.class).getParentFeeNumber());
    }

    @Test
    public void permissionsWrittenByTheAppReadBackAsTheServerSendsThem() {
        UserResponseDto user = new UserResponseDto();
        user.setPermissions(Arrays.asList(Permission.AccessApp, Permission.RegisterCashIn));
        // The writer with exclusion off must put the permissions out as a JSON array of numbers,
        // not constant names.
        String json = GsonHelper.createGsonWithExclusion(false).toJson(user);
        assertTrue(json.contains("[100000,100009]"));
        // Reading back with plain createGson shows the two helpers agree on that numeric form.
        assertEquals(user.getPermissions(), GsonHelper.createGson().fromJson(json, UserResponseDto.class).getPermissions());
    }

    @Test
    public void keysMapBackToTheirConstantsAndUnknownKeysToNull() {
        assertEquals(PaymentType.EbtCard, PaymentType.fromKey(PaymentType.EbtCard.key));
        // -1 matches no DeviceType key, so the lookup returns null rather than throwing.
        assertNull(DeviceType.fromKey(-1));
    }
}
