/*
 * Checks how Cart totals items, an order-level percentage discount and tax, using a cart that is
 * marked in-memory only. The public static builders item, tax and orderDiscount are also used by
 * CartDatabaseWriterTest.
 */
package com.selbetia.pos.library.domainobjects;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartTotalsTest {

    private Cart cart;

    @Before
    public void setUp() {
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        UniqueNumberGenerator.initialize(new Date());
        // Unlike CartDatabaseWriterTest, the cart here is built with setInMemoryOnly(true), and
        // its order name is null.
        cart = new Cart(RuntimeEnvironment.getApplication(), new CartBehavior().setInMemoryOnly(true),
                1, "Register 1", 1, "Dine In", null, null, 7, "clerk", null);
    }

    /**
     * Items are marked discountable so that an order discount applies to them.
     */
    public static CartItem item(String title, String unitPrice, String quantity) {
        CartItem item = new CartItem();
        item.setTitle(title);
        item.setUnitPrice(new BigDecimal(unitPrice));
        item.setQuantity(new BigDecimal(quantity));
        item.setDiscountable(true);
        return item;
    }

    /**
     * Both items in the first test use inventory id 1. The rounding test passes the same CartTax
     * object to all three items.
     */
    public static CartTax tax(int inventoryId, String rate) {
        CartTax tax = new CartTax();
        tax.setInventoryId(inventoryId);
        tax.setName("Sales tax");
        tax.setRate(new BigDecimal(rate));
        return tax;
    }

    /**
     * The percentage is a fraction: "0.10" takes 2.50 off 25.00. The discount name stays the same
     * whatever the percentage.
     */
    public static CartDiscount orderDiscount(String percentage) {
        CartDiscount discount = new CartDiscount();
        discount.setName("Ten off");
        discount.setLevelType(DiscountLevelType.Order);
        discount.setType(DiscountType.Percentage);
        discount.setMode(DiscountMode.Manual);
        discount.setMethodType(DiscountMethodType.None);
        discount.setSetPercentage(new BigDecimal(percentage));
        return discount;
    }

    @Test
    public void cartWithItemsDiscountAndTaxIsTotalled() {
        cart.addItem(item("Burger", "10.00", "2"), Collections.singletonList(tax(1, "0.08")));
        cart.addItem(item("Fries", "5.00", "1"), Collections.singletonList(tax(1, "0.08")));
        cart.addDiscount(orderDiscount("0.10"));

        TxDbTransaction transaction = cart.getTransaction();
        // 2 x 10.00 + 1 x 5.00 = 25.00.
        assertEquals(0, new BigDecimal("25.00").compareTo(transaction.getSubtotal()));
        // 10% of 25.00 comes off, and the 8% tax is charged on what is left: 22.50 x 0.08 = 1.80.
        assertEquals(0, new BigDecimal("2.50").compareTo(transaction.getDiscountAmount().abs()));
        assertEquals(0, new BigDecimal("1.80").compareTo(transaction.getTotalTax()));
        // 22.50 after the discount plus 1.80 tax = 24.30.
        assertEquals(0, new BigDecimal("24.30").compareTo(transaction.getTotalDue()));
    }

    @Test
    public void taxRoundingRemainderIsBalancedOntoItemsSoTheyAddUpToTheOrderTax() {
        // Three items of 0.33 at 8.25%: the order tax is 0.99 x 0.0825 = 0.081675, i.e. 0.08, while
        // each item alone would round 0.027225 to 0.03 (0.09 in all); the pennies are balanced.
        CartTax salesTax = tax(2, "0.0825");
        for (int i = 0; i < 3; i++) {
            cart.addItem(item("Gum " + i, "0.33", "1"), Collections.singletonList(salesTax));
        }

        assertEquals(0, new BigDecimal("0.08").compareTo(cart.getTransaction().getTotalTax()));
        BigDecimal itemTaxes = BigDecimal.ZERO;
        for (CartObject object : cart.getCartObjects()) {
            // Adds up every tax amount stored on each item. The sum must equal the order tax of
            // 0.08, not 0.09.
            for (BigDecimal amount : object.getCartItem().getAssociatedItemTaxAmounts()) {
                itemTaxes = itemTaxes.add(amount);
            }
        }
        assertEquals(0, new BigDecimal("0.08").compareTo(itemTaxes));
    }
}
