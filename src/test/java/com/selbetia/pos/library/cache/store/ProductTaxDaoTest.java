/*
 * Checks that ProductTaxDao.replaceAll works all or nothing: after two taxes for product 7 are
 * stored, replacing them with a list holding a tax with a null name returns false and leaves the
 * two stored rows in place.
 */
package com.selbetia.pos.library.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxResponseDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductTaxDaoTest {

    /**
     * Every tax built here belongs to product 7, so getByProductId(7) counts all stored rows.
     */
    private static ProductTaxResponseDto tax(int taxId, String name) {
        ProductTaxResponseDto tax = new ProductTaxResponseDto();
        tax.setTaxId(taxId);
        tax.setProductId(7);
        tax.setName(name);
        tax.setRate(new BigDecimal("8.25"));
        return tax;
    }

    @Test
    public void failedReplaceKeepsTheStoredTaxes() {
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        ProductTaxDao dao = new ProductTaxDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.replaceAll(Arrays.asList(tax(1, "State"), tax(2, "City")), true));

        assertFalse(dao.replaceAll(Collections.singletonList(tax(3, null)), true));  // NAME is not null

        // Two rows, rather than none, shows the old rows were not removed ahead of the failing
        // insert.
        assertEquals(2, dao.getByProductId(7).size());
    }
}
