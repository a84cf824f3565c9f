/*
 * Round-trips carts and batches through CartDatabaseWriter on the Robolectric database. A Cart
 * built without in-memory-only behavior is already stored once items and a discount are added, and
 * a second Cart built from its transaction number reads it back. The tax test saves and reloads
 * through loadCartValues and saveTransaction directly. The batch test inserts an open batch and a
 * closed one and checks which one getOpenBatch returns. setUp sets the app context, then the retry
 * count, then the number generator, before the writer is created.
 */
package com.selbetia.pos.library.data.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.CartValues;
import com.selbetia.pos.library.domainobjects.CartTotalsTest;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.NotificationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartDatabaseWriterTest {

    private Application context;
    private CartDatabaseWriter writer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.setAppContext(context);
        // Numbers are seeded from the register id, which sign-in sets (and another test may have left).
        AppState.setRetryCount(1);
        // The generator is initialized before any Cart is built in the tests below.
        UniqueNumberGenerator.initialize(new Date());
        writer = new CartDatabaseWriter(context);
    }

    @Test
    public void transactionIsWrittenAndReadBackWithItsItemsTaxesAndDiscount() {
        CartBehavior behavior = new CartBehavior();
        // "Table 4" is the order name that the reloaded transaction must carry.
        Cart cart = new Cart(context, behavior, 1, "Register 1", 1, "Dine In", "Table 4", null, 7, "clerk", null);
        cart.addItem(CartTotalsTest.item("Burger", "10.00", "2"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        cart.addDiscount(CartTotalsTest.orderDiscount("0.10"));
        long number = cart.getTransaction().getTransactionNumber();

        // The constructor that takes a transaction number loads the stored cart instead of
        // starting a new one.
        Cart loaded = new Cart(context, behavior, number);

        TxDbTransaction transaction = loaded.getTransaction();
        assertEquals("Table 4", transaction.getOrderName());
        assertEquals(cart.getTransaction().getReceiptIdentifier(), transaction.getReceiptIdentifier());
        // Worked numbers: 2 x 10.00 = 20.00 subtotal. 10% off leaves 18.00, the 8% tax on that is
        // 1.44, and 18.00 + 1.44 = 19.44 due.
        assertEquals(0, new BigDecimal("20.00").compareTo(transaction.getSubtotal()));
        assertEquals(0, new BigDecimal("1.44").compareTo(transaction.getTotalTax()));
        assertEquals(0, new BigDecimal("19.44").compareTo(transaction.getTotalDue()));
        // The two cart objects are the item and the order discount; only one of them is an item.
        assertEquals(2, loaded.getCartObjects().size());
        int items = 0;
        for (CartObject object : loaded.getCartObjects()) {
            if (object.isItem()) {
                items++;
                assertEquals("Burger", object.getCartItem().getTitle());
                assertEquals(0, new BigDecimal("2").compareTo(object.getCartItem().getQuantity()));
            }
        }
        assertEquals(1, items);
        // The tax rate survives the round trip.
        assertEquals(0, new BigDecimal("0.08").compareTo(loaded.getTaxes().get(0).getRate()));

        // removeTransaction returns true, and the number then no longer exists.
        assertTrue(writer.removeTransaction(number));
        assertFalse(writer.exists(number));
    }

    @Test
    public void taxParentLinksAreKeptWhenALoadedCartIsSavedAgain() {
        CartBehavior behavior = new CartBehavior();
        Cart cart = new Cart(context, behavior, 1, "Register 1", 1, "Dine In", "Table 4", null, 7, "clerk", null);
        cart.addItem(CartTotalsTest.item("Burger", "10.00", "2"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        long number = cart.getTransaction().getTransactionNumber();

        // A sale's tax has no parent links, and loading it gives none.
        CartValues sale = writer.loadCartValues(number);
        assertNull(sale.getCartTaxes().get(0).getParentItemTaxNumbers());

        // A refund's tax links each item tax to its parent (as RefundProcessor sets them).
        CartTax tax = sale.getCartTaxes().get(0);
        // Copies the associated item tax numbers into a new list, so the parent list and the
        // associated list are separate objects.
        tax.setParentItemTaxNumbers(new ArrayList<>(tax.getAssociatedItemTaxNumbers()));
        writer.saveTransaction(sale.getTransaction(), sale.getCartObjects(), sale.getCartTaxes(), sale.getTenders(), sale.getCartFees());

        CartValues loaded = writer.loadCartValues(number);
        // Saves a reloaded cart again without changes; the parent links read from the database
        // must survive this second save.
        writer.saveTransaction(loaded.getTransaction(), loaded.getCartObjects(), loaded.getCartTaxes(), loaded.getTenders(), loaded.getCartFees());
        assertEquals(tax.getParentItemTaxNumbers(), writer.loadCartValues(number).getCartTaxes().get(0).getParentItemTaxNumbers());
    }

    @Test
    public void onlyABatchWithoutCloseTimeIsOpen() {
        Date now = new Date();
        TxDbBatch batch = new TxDbBatch();
        batch.setBatchNumber(41);
        batch.setCreationDateTime(now);
        batch.setCreationUserId(7);
        batch.setRevisionDateTime(now);
        batch.setRevisionUserId(7);
        batch.setLocalBatchNumber(1);
        batch.setStartingCash(new BigDecimal("150.25"));
        batch.setOpenDateTime(now);
        batch.setOpenUserId(7);
        batch.setNotificationType(NotificationType.Ok);
        // Batch 41 has no close time, so it counts as open.
        writer.insertBatch(batch);

        TxDbBatch open = writer.getOpenBatch();
        assertEquals(41, open.getBatchNumber());
        assertEquals(0, new BigDecimal("150.25").compareTo(open.getStartingCash()));
        assertNull(open.getCloseDateTime());

        // The same object is reused with number 42 and a close time. Because getBatchByNumber(42)
        // finds it, the insert adds a second row.
        batch.setBatchNumber(42);
        batch.setCloseDateTime(now);
        writer.insertBatch(batch);
        // Batch 42 is closed, so the open batch is still 41.
        assertEquals(41, writer.getOpenBatch().getBatchNumber());
        // Date equality compares milliseconds, so the close time must be stored and read back to
        // the millisecond.
        assertEquals(now, writer.getBatchByNumber(42).getCloseDateTime());
    }
}
