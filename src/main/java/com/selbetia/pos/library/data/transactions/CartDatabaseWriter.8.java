package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import java.util.ArrayList;
import java.util.List;

/**
 * This class reads and writes the cart's fees, items, discounts and their link tables through the
 * inherited database handle. Every lookup binds its key as a query argument instead of
 * concatenating it into the where clause.
 */
public class CartDatabaseWriter extends TransactionsDao {

    private static final String TAG = CartDatabaseWriter.class.getName();

    /**
     * Save the given fee to the database
     *
     * @param trNum the transaction number to which the fee applies
     * @param fee   the fee to be saved
     * @throws SQLException if the operation fails
     */
    private void saveFee(long trNum, CartFee fee) throws SQLException {
        // Transaction numbers must be positive. Zero or a negative value is rejected before
        // anything is written.
        if (trNum <= 0 || fee == null) {
            throw new IllegalArgumentException("Invalid transactionNumber and/or CartFee can't be null");
        }

        ContentValues values = feeToValues(trNum, fee);
        database.insertOrThrow("FEES", null, values);
        // The links are written after the FEES row and keyed by the fee number alone, not the
        // transaction number. If the insert above throws, no links are touched.
        saveFeeTenderAssociations(fee.getFeeNumber(), fee.getAssociatedTenderNumbers());
    }

    /**
     * Save fee tender associations to the database
     *
     * @param feeNum        the fee number that is associated with the tenders
     * @param tenderNumbers the list of tender numbers that are associated with the fee
     * @throws SQLException if the operation fails
     */
    private void saveFeeTenderAssociations(long feeNum, List<Long> tenderNumbers) throws SQLException {
        // Fee numbers must be positive, because the delete below would otherwise match rows for an
        // invalid key.
        if (feeNum <= 0) {
            throw new IllegalArgumentException("Invalid feeNumber");
        }

        // need to make sure we wipe out the old ones
        String where = "FEENUMBER = ?";
        String[] args = {String.valueOf(feeNum)};
        // Existing rows for this fee are deleted before the inserts, so saving replaces its tender
        // links rather than adding to them. Saving a fee twice with tenders 5 and 7 leaves exactly
        // two rows, not four.
        database.delete("FEETENDERASSNS", where, args);

        // A null list still clears the old links and leaves the fee with no tenders. An empty list
        // has the same effect.
        if (tenderNumbers != null) {
            for (Long tn : tenderNumbers) {
                ContentValues values = new ContentValues();
                values.put("FEENUMBER", feeNum);
                values.put("TENDERNUMBER", tn);
                database.insertOrThrow("FEETENDERASSNS", null, values);
            }
        }
    }

    /**
     * Load all of the fees associated with a specific transaction
     *
     * @param trNum the transaction number to load fees for
     * @return the list of CartFee objects associated with the transaction, or null if there are none
     */
    private List<CartFee> loadFees(long trNum) {
        List<CartFee> list = null;
        String[] columns = getFeeColumns();
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        Cursor cursor = database.query("FEES", columns, where, args, null, null, null);

        // With no rows this returns null rather than an empty list, so callers must check for
        // null. The item and discount loaders return an empty list instead.
        if (cursor.getCount() == 0) {
            cursor.close();
            onReset();
        } else {
            list = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartFee fee = cursorToFee(cursor);
                        loadFeeTenders(fee);
                        list.add(fee);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            // The cursor is closed after the catch, so it is released even when a row fails to
            // convert.
            cursor.close();
        }

        return list;
    }

    /**
     * Load all of the items associated with a specific transaction, and reconstruct the CartObjects
     * that wrap them.
     *
     * @param trNum the transaction number to load items for
     * @return the list of CartObject representing the items, modifiers, discounts, and taxes
     */
    private List<CartObject> loadItems(long trNum) {
        // Also need to load the modifiers and the discount and tax associations for the item
        String[] columns = getItemColumns();
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        // Rows are ordered by creation time so items come back in the order they were added to the
        // cart.
        Cursor cursor = database.query("ITEMS", columns, where, args, null, null,
                "CREATIONDATETIME");
        List<CartObject> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // The item's modifiers, discount links and tax links are each loaded by
                        // item number with a separate query. A cart with N items costs 3N extra
                        // queries.
                        CartObject obj = cursorToCartItem(cursor);
                        loadItemModifiers(obj.getCartItem());
                        loadItemDiscounts(obj.getCartItem());
                        loadItemTaxes(obj.getCartItem());
                        list.add(obj);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }

        // There is a single close on both paths, because the empty case skips the loop rather than
        // returning early.
        cursor.close();

        return list;
    }

    /**
     * Load the modifiers for the given cart item
     *
     * @param item the CartItem getting the modifiers
     */
    private void loadItemModifiers(CartItem item) {
        String[] columns = getModifierColumns();
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        Cursor cursor = database.query("MODIFIERS", columns, where, args,
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    item.addModifier(cursorToModifier(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            PosLogger.logThrowableWithTag(TAG, ex);
        }

        // This method has no count check; a cursor with no rows fails moveToFirst and adds no
        // modifiers.
        cursor.close();

    }

    /**
     * Load the discounts for the given item.
     *
     * @param item the CartItem getting the discounts and amounts
     */
    private void loadItemDiscounts(CartItem item) {
        // Load the discounts associated with the item
        String[] columns = new String[]{
                "DISCOUNTNUMBER",
                "AMOUNT"
        };
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        // The same association table is read from the item side here and from the discount side in
        // loadDiscountItems.
        Cursor cursor = database.query("DISCOUNTITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // The discount number and amount are added as a pair for each row, keeping
                        // the two lists the same length and in row order.
                        long discNum = cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        item.addAssociatedDiscountNumber(discNum);
                        // Amounts are stored as text and parsed back to decimals, so a bad value
                        // fails here and ends the loop.
                        item.addAssociatedDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * load the taxes for the given item.
     *
     * @param item the CartItem getting the taxes and amounts
     */
    private void loadItemTaxes(CartItem item) {
        String[] columns = new String[]{
                "ITEMTAXNUMBER",
                "PARENTITEMTAXNUMBER",
                "AMOUNT"
        };
        String where = "ITEMNUMBER = ?";
        String[] args = {String.valueOf(item.getItemNumber())};
        Cursor cursor = database.query("TAXITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long itemTaxNum = cursor.getLong(cursor.getColumnIndex("ITEMTAXNUMBER"));
                        long parentTaxNum = cursor.getLong(cursor.getColumnIndex("PARENTITEMTAXNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        item.addAssociatedItemTaxNumber(itemTaxNum);
                        // A parent tax number of zero or less is treated as having no parent and
                        // is not added. This means the parent list can be shorter than the tax
                        // number and amount lists, which always get one entry per row.
                        if (parentTaxNum > 0) {
                            item.addParentItemTaxNumber(parentTaxNum);
                        }
                        item.addAssociatedItemTaxAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load all of the discounts associated with the transaction
     *
     * @param trNum the transaction number to load discounts for
     * @return the list of CartObjects representing the discounts
     */
    private List<CartObject> loadDiscounts(long trNum) {
        String[] columns = getDiscountColumns();
        String where = "TRANSACTIONNUMBER = ?";
        String[] args = {String.valueOf(trNum)};
        // Discounts are ordered by creation time, matching the item order above.
        Cursor cursor = database.query("DISCOUNTS", columns, where, args, null, null,
                "CREATIONDATETIME");
        List<CartObject> list = new ArrayList<>();

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        CartObject obj = cursorToDiscount(cursor);
                        loadDiscountItems(obj.getCartDiscount());
                        // Tender links are read only for payment-type discounts. Other modes never
                        // get tender associations filled in here, even if rows exist.
                        if (obj.getCartDiscount().getMode() == DiscountMode.PaymentTypeDiscount) {
                            loadDiscountTenders(obj.getCartDiscount());
                        }
                        list.add(obj);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Load the item discount associations for a given discount
     *
     * @param discount the CartDiscount for which to load discount item associations
     */
    private void loadDiscountItems(CartDiscount discount) {
        String[] columns = new String[]{
                "ITEMDISCOUNTNUMBER",
                "PARENTITEMDISCOUNTNUMBER",
                "ITEMNUMBER",
                "AMOUNT"
        };
        String where = "DISCOUNTNUMBER = ?";
        String[] args = {String.valueOf(discount.getDiscountNumber())};
        Cursor cursor = database.query("DISCOUNTITEMASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long itemDiscNum = cursor.getLong(cursor.getColumnIndex("ITEMDISCOUNTNUMBER"));
                        long parentItemDiscNum = cursor.getLong(cursor.getColumnIndex("PARENTITEMDISCOUNTNUMBER"));
                        long itemNum = cursor.getLong(cursor.getColumnIndex("ITEMNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        discount.addAssociatedItemDiscountNumber(itemDiscNum);
                        // A value of zero or less means no parent, so the parent list is not
                        // index-aligned with the item number and amount lists.
                        if (parentItemDiscNum > 0) {
                            discount.addParentItemDiscountNumber(parentItemDiscNum);
                        }
                        discount.addAssociatedItemNumber(itemNum);
                        discount.addAssociatedItemDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the tender discount associations for a given discount
     *
     * @param discount the CartDiscount for which to load discount tender associations
     */
    private void loadDiscountTenders(CartDiscount discount) {
        String[] columns = new String[]{
                "TENDERDISCOUNTNUMBER",
                "PARENTTENDERDISCOUNTNUMBER",
                "TENDERNUMBER",
                "AMOUNT"
        };
        String where = "DISCOUNTNUMBER = ?";
        String[] args = {String.valueOf(discount.getDiscountNumber())};
        Cursor cursor = database.query("DISCOUNTTENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long tenderDiscNum = cursor.getLong(cursor.getColumnIndex("TENDERDISCOUNTNUMBER"));
                        long parentTenderDiscNum = cursor.getLong(cursor.getColumnIndex("PARENTTENDERDISCOUNTNUMBER"));
                        long tenderNum = cursor.getLong(cursor.getColumnIndex("TENDERNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        discount.addAssociatedTenderDiscountNumber(tenderDiscNum);
                        // The same rule applies here: only positive parent numbers are recorded,
                        // so the parent list may be shorter than the other per-row lists.
                        if (parentTenderDiscNum > 0) {
                            discount.addParentTenderDiscountNumber(parentTenderDiscNum);
                        }
                        discount.addAssociatedTenderNumbers(tenderNum);
                        discount.addAssociatedTenderDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the discounts associated with the given tender
     *
     * @param tender the TxDbTender for which to cache the discount numbers.
     */
    private void loadTenderDiscounts(TxDbTender tender) {
        String[] columns = new String[]{
                "DISCOUNTNUMBER",
                "AMOUNT"
        };
        String where = "TENDERNUMBER = ?";
        String[] args = {String.valueOf(tender.getTenderNumber())};
        // This reads the same table as loadDiscountTenders, but keyed by tender number, so each
        // discount is seen from the tender's side.
        Cursor cursor = database.query("DISCOUNTTENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long discNum = cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER"));
                        String amt = cursor.getString(cursor.getColumnIndex("AMOUNT"));
                        tender.addAssociatedDiscountNumber(discNum);
                        tender.addAssociatedDiscountAmount(parseDecimal(amt));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the fee tender associations for a given fee
     *
     * @param fee the CartFee for which to load fee tender associations
     */
    private void loadFeeTenders(CartFee fee) {
        String[] columns = new String[]{
                "FEENUMBER",
                "TENDERNUMBER"
        };
        String where = "FEENUMBER = ?";
        String[] args = {String.valueOf(fee.getFeeNumber())};
        // Only tender numbers are copied into the fee. The FEENUMBER column is already known from
        // the fee itself.
        Cursor cursor = database.query("FEETENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long tenderNumber = cursor.getLong(cursor.getColumnIndex("TENDERNUMBER"));
                        fee.addAssociatedTenderNumber(tenderNumber);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }

    /**
     * Load the fees associated with the given tender
     *
     * @param tender the TxDbTender for which to cache the fee numbers.
     */
    private void loadTenderFees(TxDbTender tender) {
        String[] columns = new String[]{
                "FEENUMBER",
                "TENDERNUMBER"
        };
        String where = "TENDERNUMBER = ?";
        String[] args = {String.valueOf(tender.getTenderNumber())};
        // This is the reverse lookup of loadFeeTenders. It collects every fee linked to this
        // tender, across all fees.
        Cursor cursor = database.query("FEETENDERASSNS", columns, where, args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long feeNum = cursor.getLong(cursor.getColumnIndex("FEENUMBER"));
                        tender.addAssociatedFeeNumber(feeNum);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            cursor.close();
        }
    }
}
