/*
 * Turns a sale's cart values into a refund in place: it renumbers the transaction, items,
 * discounts, taxes, notes and tenders, flips the sign of their money and quantity fields, and
 * links each record back to its source. convertToRefund does the record-level conversion and
 * buildRefundTender does the tender-level one. The public entry points either build a Cart in
 * memory or write the refund through CartDatabaseWriter. The tender refund methods save one refund
 * tender, sometimes a refund fee, and then update the sale tender's status and refunded amount.
 * refundCartItems ends the flow: it adds refunded quantities to the sale's items, picks the sale's
 * Refunded or PartiallyRefunded status and recomputes the refund's totals from its saved tenders.
 */
package com.selbetia.pos.receipt;

import android.annotation.SuppressLint;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.CartValues;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundProcessor {

    /**
     * Shared writer behind every database call in this class. It is created on the first
     * getDatabase call, with the application instance as its context, and reused after that.
     */
    @SuppressLint("StaticFieldLeak") private static CartDatabaseWriter database = null;

    /**
     * Every method here reaches the database through this accessor rather than the field, so the
     * writer is always built before first use.
     */
    private static CartDatabaseWriter getDatabase() {
        if (database == null) {
            database = new CartDatabaseWriter(MainApplication.getInstance());
        }
        return database;
    }

    /**
     * Loads the sale's cart values by number and rewrites them in place as a plain Refund, with
     * new numbers, the current user and the sale linked as parent. It then saves them as a new
     * transaction and returns the refund's new transaction number.
     */
    public static long createRefundTransaction(long parentTransactionNumber) {
        CartValues values = getDatabase().loadCartValues(parentTransactionNumber);
        // Both flags are false. Non-open mode sets the parent links and TransactionType.Refund,
        // and non-sync mode draws fresh numbers from UniqueNumberGenerator for the transaction and
        // its child records.
        convertToRefund(values, false, false);
        TxDbTransaction transaction = values.getTransaction();
        List<CartObject> cartObjects = values.getCartObjects();
        List<CartTax> cartTaxes = values.getCartTaxes();
        getDatabase().saveTransaction(transaction, cartObjects, cartTaxes, null, null);
        return transaction.getTransactionNumber();
    }

    /**
     * Builds an in-memory-only refund cart in sync mode, so records keep their current numbers.
     * There are no comments or status overrides, and -1 fails the batchOrderNumber > 0 test, so no
     * batch order number is set.
     */
    public static Cart createOpenRefundCart(Cart parentCart) {
        return buildRefundCart(parentCart, true, -1, null, null, null);
    }

    /**
     * Fills the parent cart's auxiliary number map with a refund number for each tender and each
     * positive parent tender number, without building any tenders. A later copyTenders on the same
     * cart reads these entries back, so the numbers stay the same across calls.
     */
    public static void assignAuxiliaryNumbers(Cart parentCart) {
        copyTenders(parentCart, null);
    }

    /**
     * Builds a refund cart that also uses asynchronous database writes. The optional arguments
     * replace converted values only when batchOrderNumber is positive or the argument is non-null.
     */
    public static Cart createRefundCart(Cart parentCart, int batchOrderNumber, String comments, TransactionStatusType statusType, TransactionRecordStatus recordStatus) {
        return buildRefundCart(parentCart, false, batchOrderNumber, comments, statusType, recordStatus);
    }

    /**
     * convertToRefund is always called with isOpenRefundMode true here, so every cart built by
     * this method gets TransactionType.OpenRefund and keeps the transaction's own user id.
     * isOpenRefund only chooses between sync mode, where numbers are kept, and numbers taken from
     * the auxiliary number map.
     */
    @SuppressLint("UseSparseArrays")
    private static Cart buildRefundCart(Cart parentCart, boolean isOpenRefund, int batchOrderNumber, String comments, TransactionStatusType statusType, TransactionRecordStatus recordStatus) {
        CartValues refundValues = parentCart.getCartValues();
        // The values come from the parent cart and are changed in place. Tenders are cleared first
        // so the refund starts with none, and copyTenders adds the converted tenders at the end.
        refundValues.setTenders(null);
        convertToRefund(refundValues, true, isOpenRefund);
        // Only the open refund is kept in memory; both kinds use asynchronous database writes.
        refundValues.getCartBehavior()
                .setInMemoryOnly(isOpenRefund)
                .setAsyncDb(true);
        // These overrides run after convertToRefund, so they replace the Pending status,
        // InProgress record status and batch order number it set instead of being overwritten by
        // it.
        if (batchOrderNumber > 0) {
            refundValues.getTransaction().setBatchOrderNumber(batchOrderNumber);
        }
        if (comments != null) {
            refundValues.getTransaction().setComments(comments);
        }
        if (statusType != null) {
            refundValues.getTransaction().setTransactionStatusType(statusType);
        }
        if (recordStatus != null) {
            refundValues.getTransaction().setRecordStatus(recordStatus);
        }
        Cart refundCart = new Cart(MainApplication.getInstance(), refundValues);
        refundCart.setItemCountWithQty(parentCart.getItemCountWithQty());

        // Tenders are copied only after the Cart exists, because each refund tender takes the
        // refund cart's transaction number, which convertToRefund has already replaced.
        copyTenders(parentCart, refundCart);

        return refundCart;
    }

    /**
     * For each parent tender, takes its refund tender number from the parent cart's auxiliary
     * number map. When the lookup returns -1 it creates a new number and stores it, and it does
     * the same for the tender's parent tender number when that is above zero. With refundCart null
     * only the map is filled. Example: tender 100 with parent 90 and an empty map stores 100→A and
     * 90→B; the refund tender becomes A with parent B, and a second call reuses A and B.
     */
    private static void copyTenders(Cart parentCart, Cart refundCart) {
        for (TxDbTender parentTender : parentCart.getAllTenders()) {
            TxDbTender refundTender = null;
            if (refundCart != null) {
                // Built in sync mode, so the tender first keeps the parent tender's own number and
                // parent link. The number is replaced below, and the parent link too when it is
                // above zero.
                refundTender = buildRefundTender(refundCart.getTransactionNumber(), parentTender, true);
            }

            long refundTenderNumber = parentCart.getFromAuxiliaryNumberMap(parentTender.getTenderNumber());
            if (refundTenderNumber == -1) {
                refundTenderNumber = UniqueNumberGenerator.next();
                parentCart.putInAuxiliaryNumberMap(parentTender.getTenderNumber(), refundTenderNumber);
            }
            if (refundTender != null) {
                refundTender.setTenderNumber(refundTenderNumber);
            }

            // A tender whose parent number is zero or below keeps the copied parent number as it
            // is.
            if (parentTender.getParentTenderNumber() > 0) {
                long refundParentTenderNumber = parentCart.getFromAuxiliaryNumberMap(parentTender.getParentTenderNumber());
                if (refundParentTenderNumber == -1) {
                    refundParentTenderNumber = UniqueNumberGenerator.next();
                    parentCart.putInAuxiliaryNumberMap(parentTender.getParentTenderNumber(), refundParentTenderNumber);
                }
                if (refundTender != null) {
                    refundTender.setParentTenderNumber(refundParentTenderNumber);
                }
            }

            if (refundCart != null && refundTender != null) {
                refundCart.addTender(refundTender, -1);
            }
        }
    }

    /**
     * Rewrites a cart's transaction and child records in place as a refund. isOpenRefundMode keeps
     * the existing user, sets no parent links and uses TransactionType.OpenRefund; otherwise the
     * current user is used, parent links point at the old numbers and the type is Refund.
     * isSyncMode keeps the numbers of the transaction, cart objects, taxes, notes and modifiers,
     * skips the batch order number and receipt identifier, and uses zero for per-item discount and
     * tax numbers.
     */
    private static void convertToRefund(CartValues refundValues, boolean isOpenRefundMode, boolean isSyncMode) {
        int userId = isOpenRefundMode ? refundValues.getTransaction().getUserId() : UserHelper.getUserId();

        TxDbTransaction refundTransaction = refundValues.getTransaction();
        List<CartObject> refundCartObjects = refundValues.getCartObjects();
        List<CartTax> refundCartTaxes = refundValues.getCartTaxes();
        List<TxDbNote> refundNotes = refundTransaction.getNotes();

        // Read before renumbering, so it still holds the sale's number and can be stored as the
        // refund's parent further down.
        long parentTransactionNumber = refundTransaction.getTransactionNumber();

        // Keys are the numbers the records carry now and values are the numbers they will carry on
        // the refund. Every later renumbering step looks up here, so item numbers listed on
        // discounts and taxes resolve to the same new numbers as the items themselves.
        Map<Long, Long> transactionNumberRefundToParentMap = new HashMap<>();
        // Sync mode maps the transaction number to itself.
        if (isSyncMode) {
            transactionNumberRefundToParentMap.put(refundTransaction.getTransactionNumber(), refundTransaction.getTransactionNumber());
        } else {
            if (isOpenRefundMode) {
                // In open-refund mode without sync, the new transaction number is read from the
                // auxiliary number map under the current number. A null map stops the conversion
                // with IllegalStateException before any field is changed.
                Map<Long, Long> auxiliaryNumberMap = refundValues.getTransaction().getCartMetaData().getAuxiliaryNumberMap();
                if (auxiliaryNumberMap == null) {
                    throw new IllegalStateException("Open refund cart must have AuxiliaryNumberMap defined in CartMetaData");
                }
                transactionNumberRefundToParentMap.put(refundTransaction.getTransactionNumber(), auxiliaryNumberMap.get(refundTransaction.getTransactionNumber()));
            } else {
                // A plain refund takes a fresh transaction number.
                transactionNumberRefundToParentMap.put(refundTransaction.getTransactionNumber(), UniqueNumberGenerator.next());
            }
        }

        // Map numbers for cart objects, taxes, and notes
        List<CartItem> refundCartItems = new ArrayList<>();
        List<CartDiscount> refundCartDiscounts = new ArrayList<>();
        for (CartObject refundCartObject : refundCartObjects) {
            // Every cart object gets a map entry, but only items and discounts are collected for
            // the field rewrites below. Other object kinds are not changed by this method.
            transactionNumberRefundToParentMap.put(refundCartObject.getObjectNumber(), isSyncMode ? refundCartObject.getObjectNumber() : UniqueNumberGenerator.next());
            if (refundCartObject.isItem()) {
                refundCartItems.add(refundCartObject.getCartItem());
            } else if (refundCartObject.isDiscount()) {
                refundCartDiscounts.add(refundCartObject.getCartDiscount());
            }
        }
        // Tax and note numbers go into the same map. Notes are optional and are skipped when the
        // list is null.
        for (CartTax refundCartTax : refundCartTaxes) {
            transactionNumberRefundToParentMap.put(refundCartTax.getTaxNumber(), isSyncMode ? refundCartTax.getTaxNumber() : UniqueNumberGenerator.next());
        }
        if (refundNotes != null) {
            for (TxDbNote note : refundNotes) {
                transactionNumberRefundToParentMap.put(note.getNoteNumber(), isSyncMode ? note.getNoteNumber() : UniqueNumberGenerator.next());
            }
        }

        // Transaction fields
        long refundTransactionNumber = transactionNumberRefundToParentMap.get(refundTransaction.getTransactionNumber());
        refundTransaction.setTransactionNumber(refundTransactionNumber);
        // Only a plain refund links to the sale; an open refund gets no parent transaction number.
        if (!isOpenRefundMode) {
            refundTransaction.setParentTransactionNumber(parentTransactionNumber);
        }
        // The batch number always comes from the current batch. The batch order number and receipt
        // identifier are set only outside sync mode, and the identifier is derived from the new
        // transaction number by UniqueNumberGenerator.toHashedString.
        refundTransaction.setBatchNumber(BatchManager.getCurrentBatchNumber());
        if (!isSyncMode) {
            refundTransaction.setBatchOrderNumber(BatchManager.nextOrderNumber(true));
            String refundReceiptId = UniqueNumberGenerator.toHashedString(refundTransactionNumber);
            refundTransaction.setReceiptIdentifier(refundReceiptId);
        }
        // Register, server and date fields are reset in every mode, so a refund never carries the
        // sale's server id or timestamps.
        refundTransaction.setRecordStatus(TransactionRecordStatus.InProgress);
        refundTransaction.setRegisterId(AppSettings.getRegisterId());
        refundTransaction.setRegisterName(AppSettings.getRegisterName());
        refundTransaction.setTransactionOnServer(false);
        refundTransaction.setServerTransactionId(-1);
        refundTransaction.setCreationDateTime(new Date());
        refundTransaction.setRevisionDateTime(new Date());
        refundTransaction.setCompletionDateTime(new Date());
        if (isOpenRefundMode) {
            refundTransaction.setTransactionType(TransactionType.OpenRefund);
        } else {
            refundTransaction.setTransactionType(TransactionType.Refund);
        }
        // Pending status and API source are set in every mode; buildRefundCart may replace the
        // status afterwards.
        refundTransaction.setTransactionStatusType(TransactionStatusType.Pending);
        refundTransaction.setTransactionSourceType(TransactionSourceType.API);
        refundTransaction.setUserId(userId);
        // The display name is looked up for the chosen user id. An open refund therefore shows its
        // original user's name and a plain refund shows the current user's.
        refundTransaction.setUsername(UserHelper.getDisplayNameFor(userId));

        // All nine amounts are negated and must be non-null, since negate is called on them
        // directly. Example: a sale with grand total 25.00 becomes a refund with -25.00.
        refundTransaction.setDiscountAmount(refundTransaction.getDiscountAmount().negate());
        refundTransaction.setDiscountableSubtotal(refundTransaction.getDiscountableSubtotal().negate());
        refundTransaction.setSubtotal(refundTransaction.getSubtotal().negate());
        refundTransaction.setTotalTax(refundTransaction.getTotalTax().negate());
        refundTransaction.setTotalDue(refundTransaction.getTotalDue().negate());
        refundTransaction.setTotalPaid(refundTransaction.getTotalPaid().negate());
        refundTransaction.setTotalTips(refundTransaction.getTotalTips().negate());
        refundTransaction.setTotalChange(refundTransaction.getTotalChange().negate());
        refundTransaction.setGrandTotal(refundTransaction.getGrandTotal().negate());

        // Note fields
        if (refundNotes != null) {
            for (TxDbNote note : refundNotes) {
                // The old number is kept so that a plain refund's note can name its source note as
                // parent.
                long refundNoteNumber = note.getNoteNumber();
                note.setNoteNumber(transactionNumberRefundToParentMap.get(refundNoteNumber));
                if (!isOpenRefundMode) {
                    note.setParentNoteNumber(refundNoteNumber);
                }
                note.setTransactionNumber(refundTransactionNumber);
            }
            refundTransaction.setNotes(refundNotes);
        }

        // Transaction custom fields
        if (refundTransaction.getTransactionCustomFields() != null) {
            for (TransactionCustomFieldDto customField : refundTransaction.getTransactionCustomFields()) {
                customField.setTransactionCustomFieldNumber(UniqueNumberGenerator.next());
            }
        }

        // CartItem fields
        for (CartItem refundCartItem : refundCartItems) {
            // The old item number is held for the parent link before the mapped number replaces
            // it.
            long refundCartItemNumber = refundCartItem.getItemNumber();
            refundCartItem.setItemNumber(transactionNumberRefundToParentMap.get(refundCartItemNumber));
            if (!isOpenRefundMode) {
                refundCartItem.setParentItemNumber(refundCartItemNumber);
            }
            // The refund item starts with nothing refunded and a negated quantity, so a sale of 3
            // units becomes -3. refundCartItems later reads this negative quantity to raise the
            // sale item's refunded quantity.
            refundCartItem.setRefundedQuantity(BigDecimal.ZERO);
            refundCartItem.setQuantity(refundCartItem.getQuantity().negate());
            // Cost is optional and is negated only when present.
            if (refundCartItem.getCost() != null) {
                refundCartItem.setCost(refundCartItem.getCost().negate());
            }
            if (refundCartItem.getModifiers() != null) {
                for (CartItemModifier modifier : refundCartItem.getModifiers()) {
                    // Modifier numbers are not in the shared map. Outside sync mode each modifier
                    // gets a fresh number directly, and a plain refund keeps the old number as its
                    // parent.
                    long refundCartItemModifierNumber = modifier.getModifierNumber();
                    if (!isSyncMode) {
                        modifier.setModifierNumber(UniqueNumberGenerator.next());
                    }
                    if (!isOpenRefundMode) {
                        modifier.setParentModifierNumber(refundCartItemModifierNumber);
                    }
                }
            }
            CartObject cartObject = new CartObject(refundCartItem);
            cartObject.setTransactionNumber(refundTransactionNumber);
            cartObject.setCreationDateTime(new Date().getTime());
        }

        // CartDiscount fields
        for (CartDiscount refundCartDiscount : refundCartDiscounts) {
            // The discount takes its mapped number, a plain refund links the old number as parent,
            // and the amount is negated.
            long refundCartDiscountNumber = refundCartDiscount.getDiscountNumber();
            refundCartDiscount.setDiscountNumber(transactionNumberRefundToParentMap.get(refundCartDiscountNumber));
            if (!isOpenRefundMode) {
                refundCartDiscount.setParentDiscountNumber(refundCartDiscountNumber);
            }
            refundCartDiscount.setAmount(refundCartDiscount.getAmount().negate());
            // For each associated item, a new per-item discount number (0 in sync mode) is added
            // and the item number is translated through the map, so the discount points at the
            // refund's items. Example: items [11, 12] mapped to [51, 52] give associated item
            // numbers [51, 52]. Both lists keep the order of the original list.
            if (refundCartDiscount.getAssociatedItemNumbers() != null) {
                List<Long> associatedItemDiscountNumbers = new ArrayList<>();
                List<Long> associatedItemNumbers = new ArrayList<>();
                for (long parentAssociatedItemNumber : refundCartDiscount.getAssociatedItemNumbers()) {
                    associatedItemDiscountNumbers.add(isSyncMode ? 0 : UniqueNumberGenerator.next());
                    associatedItemNumbers.add(transactionNumberRefundToParentMap.get(parentAssociatedItemNumber));
                }
                refundCartDiscount.setAssociatedItemDiscountNumbers(associatedItemDiscountNumbers);
                refundCartDiscount.setAssociatedItemNumbers(associatedItemNumbers);
                // A plain refund copies the per-item discount numbers just assigned into
                // parentItemDiscountNumbers. With no associated items the list stays null rather
                // than empty.
                if (!isOpenRefundMode) {
                    List<Long> refundParentItemDiscountNumbers = null;
                    for (long refundAssociatedItemDiscountNumber : refundCartDiscount.getAssociatedItemDiscountNumbers()) {
                        if (refundParentItemDiscountNumbers == null) {
                            refundParentItemDiscountNumbers = new ArrayList<>();
                        }
                        refundParentItemDiscountNumbers.add(refundAssociatedItemDiscountNumber);
                    }
                    refundCartDiscount.setParentItemDiscountNumbers(refundParentItemDiscountNumbers);
                }
            }
            // Per-item discount amounts are negated one by one, keeping their positions aligned
            // with the item lists.
            if (refundCartDiscount.getAssociatedItemDiscountAmounts() != null) {
                List<BigDecimal> negatedAssociatedItemDiscountAmounts = new ArrayList<>();
                for (BigDecimal associatedItemDiscountAmount : refundCartDiscount.getAssociatedItemDiscountAmounts()) {
                    negatedAssociatedItemDiscountAmounts.add(associatedItemDiscountAmount.negate());
                }
                refundCartDiscount.setAssociatedItemDiscountAmounts(negatedAssociatedItemDiscountAmounts);
            }
            // Tender associations are cleared here; transferPaymentTypeDiscounts is what later
            // writes refund-tender associations for payment-type discounts.
            refundCartDiscount.setAssociatedTenderNumbers(null);
            refundCartDiscount.setAssociatedTenderDiscountNumbers(null);
            if (!isOpenRefundMode) {
                refundCartDiscount.setParentTenderDiscountNumbers(null);
            }

            CartObject cartObject = new CartObject(refundCartDiscount);
            cartObject.setTransactionNumber(refundTransactionNumber);
            cartObject.setCreationDateTime(new Date().getTime());
        }

        // CartTax fields
        for (CartTax refundCartTax : refundCartTaxes) {
            // Taxes follow the same steps as discounts: mapped number, parent link in a plain
            // refund, negated amount, per-item tax numbers (0 in sync mode), translated item
            // numbers and negated per-item amounts.
            long refundCartTaxNumber = refundCartTax.getTaxNumber();
            refundCartTax.setTaxNumber(transactionNumberRefundToParentMap.get(refundCartTaxNumber));
            if (!isOpenRefundMode) {
                refundCartTax.setParentTaxNumber(refundCartTaxNumber);
            }
            refundCartTax.setAmount(refundCartTax.getAmount().negate());
            if (refundCartTax.getAssociatedItemNumbers() != null) {
                List<Long> associatedItemTaxNumbers = new ArrayList<>();
                List<Long> associatedItemNumbers = new ArrayList<>();
                for (long parentAssociatedItemNumber : refundCartTax.getAssociatedItemNumbers()) {
                    associatedItemTaxNumbers.add(isSyncMode ? 0 : UniqueNumberGenerator.next());
                    associatedItemNumbers.add(transactionNumberRefundToParentMap.get(parentAssociatedItemNumber));
                }
                refundCartTax.setAssociatedItemTaxNumbers(associatedItemTaxNumbers);
                refundCartTax.setAssociatedItemNumbers(associatedItemNumbers);
                // A plain refund copies the just-assigned per-item tax numbers into
                // parentItemTaxNumbers; an empty list leaves it null.
                if (!isOpenRefundMode) {
                    List<Long> refundParentItemTaxNumbers = null;
                    for (long refundAssociatedItemTaxNumber : refundCartTax.getAssociatedItemTaxNumbers()) {
                        if (refundParentItemTaxNumbers == null) {
                            refundParentItemTaxNumbers = new ArrayList<>();
                        }
                        refundParentItemTaxNumbers.add(refundAssociatedItemTaxNumber);
                    }
                    refundCartTax.setParentItemTaxNumbers(refundParentItemTaxNumbers);
                }
            }
            if (refundCartTax.getAssociatedItemTaxAmounts() != null) {
                List<BigDecimal> negatedAssociatedItemTaxAmounts = new ArrayList<>();
                for (BigDecimal associatedItemTaxAmount : refundCartTax.getAssociatedItemTaxAmounts()) {
                    negatedAssociatedItemTaxAmounts.add(associatedItemTaxAmount.negate());
                }
                refundCartTax.setAssociatedItemTaxAmounts(negatedAssociatedItemTaxAmounts);
            }
        }
    }

    /* NON-AUTH TENDERS REFUND METHODS BEGIN */
    public static void refundCompletedTenders(long refundTransactionNumber, List<TxDbTender> parentCompletedTenders, Date currentDateTime, int currentVersion) {
        // Refunds in full each tender that is not authorized and has Completed status, using its
        // total amount as the refunded amount. All other tenders are skipped without error.
        for (TxDbTender parentTender : parentCompletedTenders) {
            if (!TenderUtils.isAuthorized2(parentTender) && parentTender.getTenderStatusType() == TenderStatusType.Completed) {
                createRefundNonAuthTender(refundTransactionNumber, parentTender, TenderStatusType.Refunded, parentTender.getTotalAmount(), currentDateTime, currentVersion);
            }
        }
    }

    /**
     * Writes the caller's totals to the refund transaction as given.
     */
    public static void updateRefundTotals(long refundTransactionNumber, BigDecimal orderTotal, BigDecimal tipTotal, BigDecimal changeTotal, BigDecimal totalDue, Date currentDateTime, int currentVersion) {
        getDatabase().updatePaymentTotals(refundTransactionNumber, orderTotal, tipTotal, changeTotal, totalDue, currentDateTime, currentVersion);
    }

    /**
     * Returns Refunded when refundAmount equals what is still unrefunded on the tender, and
     * PartiallyRefunded otherwise. compareTo ignores scale, so 30 and 30.00 match. Example: a
     * total of 50 with 20 already refunded gives Refunded for 30 and PartiallyRefunded for 10.
     * With no refunded amount recorded, the whole total is the target, and an amount above the
     * remainder also gives PartiallyRefunded.
     */
    public static TenderStatusType getRefundStatus(BigDecimal refundAmount, TxDbTender authTender) {
        TenderStatusType updatedStatus = TenderStatusType.PartiallyRefunded;
        if (authTender.getRefundedAmount() != null) {
            if (refundAmount.compareTo(authTender.getTotalAmount().subtract(authTender.getRefundedAmount())) == 0) {
                updatedStatus = TenderStatusType.Refunded;
            }
        } else if (refundAmount.compareTo(authTender.getTotalAmount()) == 0) {
            updatedStatus = TenderStatusType.Refunded;
        }
        return updatedStatus;
    }

    /**
     * Adds amount to the tender's recorded refunded amount, treating null as zero; for example, 20
     * already refunded plus 15 returns 35. The tender itself is not changed.
     */
    public static BigDecimal addRefundedAmount(BigDecimal amount, TxDbTender tender) {
        BigDecimal existingTenderRefundedAmount = tender.getRefundedAmount();
        if (existingTenderRefundedAmount == null) {
            existingTenderRefundedAmount = BigDecimal.ZERO;
        }
        return existingTenderRefundedAmount.add(amount);
    }

    /**
     * Rejects authorized tenders. It then saves a refund copy of the parent tender under the
     * refund transaction and records parentTenderNewStatus and refundAmount on the parent tender,
     * returning the new refund tender's number.
     */
    public static long createRefundNonAuthTender(long refundTransactionNumber, TxDbTender parentTender, TenderStatusType parentTenderNewStatus, BigDecimal refundAmount, Date currentDateTime, int currentVersion) {
        if (TenderUtils.isAuthorized2(parentTender)) {
            throw new IllegalArgumentException("cannot use createRefundNonAuthTender with auth tender");
        }

        // Outside sync mode the copy gets a fresh tender number and links the parent tender.
        TxDbTender refundTender = buildRefundTender(refundTransactionNumber, parentTender, false);
        getDatabase().saveTender(refundTender);

        updateTenderStatus(parentTender, parentTenderNewStatus, refundAmount, currentDateTime, currentVersion);

        return refundTender.getTenderNumber();
    }
    /* NON-AUTH TENDERS REFUND METHODS END */

    /* AUTH TENDERS REFUND METHODS BEGIN */
    public static long createRefundAuthorizedTender(long refundTransactionNumber, TxDbTender parentTender, PaymentTerminalResponse refundTenderPaymentTerminalResponse, TenderStatusType parentTenderNewStatus, BigDecimal refundAmount, boolean tipRefunded, Date currentDateTime, int currentVersion, CartFee appliedFee, boolean isForceRefundFee) {
        // Accepts authorized tenders and wallet tenders; anything else throws before any write.
        if (!TenderUtils.isAuthorized2(parentTender) && !TenderUtils.isWalletTender(parentTender)) {
            throw new IllegalArgumentException("cannot use createRefundAuthorizedTender with non-auth tender");
        }

        TxDbTender refundTender = buildRefundTender(refundTransactionNumber, parentTender, false);
        // When the terminal responded, its batch, tender and gateway details and its auth code
        // replace the copied ones, and the credit status becomes Completed. Without a response,
        // the refund tender keeps the additional info and auth code copied from the parent.
        if (refundTenderPaymentTerminalResponse != null) {
            TenderAdditionalInfo refundTenderAdditionalInfo = refundTender.getAdditionalInfo();
            refundTenderAdditionalInfo.setTerminalBatchId(refundTenderPaymentTerminalResponse.getTerminalBatchId());
            refundTenderAdditionalInfo.setTerminalTenderId(refundTenderPaymentTerminalResponse.getTerminalTenderId());
            refundTenderAdditionalInfo.setTerminalTenderSafId(refundTenderPaymentTerminalResponse.getTerminalTenderSafId());
            refundTenderAdditionalInfo.setGatewayIdentifier(refundTenderPaymentTerminalResponse.getGatewayIdentifier());
            refundTenderAdditionalInfo.setGatewayGroupIdentifier(refundTenderPaymentTerminalResponse.getGatewayGroupIdentifier());
            refundTenderAdditionalInfo.setGatewayAuthDateTime(refundTenderPaymentTerminalResponse.getGatewayAuthDateTime());
            refundTenderAdditionalInfo.setGatewayAuthResponse(refundTenderPaymentTerminalResponse.getGatewayAuthResponse());
            refundTenderAdditionalInfo.setSwiperType(refundTenderPaymentTerminalResponse.getSwiperType());
            refundTenderAdditionalInfo.setTerminalTenderData(refundTenderPaymentTerminalResponse.getTerminalTenderData());
            refundTender.setAuthCode(refundTenderPaymentTerminalResponse.getGatewayAuthCode());
            refundTender.setTenderCreditStatusType(TenderCreditStatusType.Completed);
        }

        // A fee is refundable when present and either forced or marked refundable. For a
        // non-refundable fee, the positive fee is added to the negative refund amounts, which
        // shrinks the refund. Example: a parent total of 105 with a 5 fee gives a refund tender
        // total of -105 + 5 = -100, and a refundAmount of 105 drops to 100 before it is recorded
        // on the parent. A null totalFees stays null.
        boolean isFeeRefundable = appliedFee != null && (isForceRefundFee || appliedFee.isRefundable());
        if (appliedFee != null && !isFeeRefundable) {
            // modify refund amount for non-refundable fee
            refundTender.setOrderAmount(refundTender.getOrderAmount().add(appliedFee.getAmount()));
            refundTender.setTotalAmount(refundTender.getTotalAmount().add(appliedFee.getAmount()));
            refundTender.setAmountReceived(refundTender.getAmountReceived().add(appliedFee.getAmount()));
            refundTender.setTotalFees((refundTender.getTotalFees() != null) ? refundTender.getTotalFees().add(appliedFee.getAmount()) : null);
            refundAmount = refundAmount.subtract(appliedFee.getAmount());
        }

        // The refund tender is saved before the fee that createRefundFee links to its number.
        getDatabase().saveTender(refundTender);

        if (appliedFee != null) {
            createRefundFee(appliedFee, refundTransactionNumber, refundTender.getTenderNumber(), isFeeRefundable);
        }

        // Set before updateTenderStatus, because that method persists the parent tender's
        // isTipRefunded value.
        parentTender.setTipRefunded(tipRefunded);
        updateTenderStatus(parentTender, parentTenderNewStatus, refundAmount, currentDateTime, currentVersion);

        return refundTender.getTenderNumber();
    }

    /**
     * For a refundable fee, first marks the parent fee Refunded in memory and in the database. In
     * both cases it saves a new fee under the refund transaction, with a fresh number, Applied
     * status and the parent fee as parent. Its amount is the negated fee when refundable and zero
     * otherwise; for example, a refundable 5 fee gives -5. Its only tender association is the
     * refund tender, with that same amount.
     */
    private static void createRefundFee(CartFee parentCartFee, long refundTransactionNumber, long refundTenderNumber, boolean isParentCartFeeRefundable) {

        if (isParentCartFeeRefundable) {
            parentCartFee.setFeeStatus(FeeStatusType.Refunded);
            getDatabase().updateFeeStatus(parentCartFee.getTransactionNumber(), parentCartFee.getFeeNumber(), parentCartFee.getFeeStatus());
        }

        CartFee refundCartFee = new CartFee(parentCartFee);
        refundCartFee.setFeeNumber(UniqueNumberGenerator.next());
        refundCartFee.setFeeStatus(FeeStatusType.Applied);
        refundCartFee.setParentFeeNumber(parentCartFee.getFeeNumber());
        refundCartFee.setAmount(isParentCartFeeRefundable ? refundCartFee.getAmount().negate() : BigDecimal.ZERO);
        // Inherited tender associations are emptied so that the refund tender is the only one
        // listed.
        if (refundCartFee.getAssociatedTenderNumbers() != null) {
            refundCartFee.getAssociatedTenderNumbers().clear();
        }
        if (refundCartFee.getAssociatedTenderFeeAmounts() != null) {
            refundCartFee.getAssociatedTenderFeeAmounts().clear();
        }
        refundCartFee.addAssociatedTenderNumber(refundTenderNumber);  // only the refund tender
        refundCartFee.addAssociatedTenderFeeAmount(refundCartFee.getAmount());
        getDatabase().saveFees(refundTransactionNumber, refundCartFee);
    }
    /* AUTH TENDERS REFUND METHODS END */

    /* CASH TENDERS REFUND METHODS BEGIN */
    public static HashMap<Integer, String> refundCompletedTendersWithTotals(long refundTransactionNumber, List<TxDbTender> parentCompletedTenders, Date currentDateTime, int currentVersion) {
        // Refunds every non-authorized Completed tender in full and returns a summary. Key 0
        // holds, as a string, the total refunded through createRefundCashTender, and key 1 the
        // count of those tenders. Tenders for which isNonCashTender is true take that path and are
        // counted; the others go through createRefundNonAuthTender and are left out of both
        // figures. Example: two such tenders of 10 and 15 give the string of 25 under key 0 and
        // "2" under key 1.
        HashMap<Integer, String> totals = new HashMap<>();
        BigDecimal totalCashRefundValue = BigDecimal.ZERO;
        int totalCashRefundQty = 0;
        for (TxDbTender tender : parentCompletedTenders) {
            if (!TenderUtils.isAuthorized2(tender) && tender.getTenderStatusType() == TenderStatusType.Completed) {
                if (TenderUtils.isNonCashTender(tender)) {
                    totalCashRefundValue = totalCashRefundValue.add(tender.getTotalAmount());
                    totalCashRefundQty++;
                    createRefundCashTender(refundTransactionNumber, tender, TenderStatusType.Refunded, tender.getTotalAmount(), false, currentDateTime, currentVersion);
                } else {
                    createRefundNonAuthTender(refundTransactionNumber, tender, TenderStatusType.Refunded, tender.getTotalAmount(), currentDateTime, currentVersion);
                }
            }
        }
        totals.put(0, totalCashRefundValue.toString());
        totals.put(1, Integer.toString(totalCashRefundQty));
        return totals;
    }

    public static void refundNonAuthTenderWithFee(long refundTransactionNumber, TxDbTender nonCashParentTender, Date currentDateTime, int currentVersion, CartFee fee, boolean isFeeRefundable) {
        // Rejects authorized tenders, then refunds the whole tender total as cash with the given
        // fee. isFeeRefundable is passed as the force flag, so true makes the fee refundable
        // whatever the fee itself says.
        if (TenderUtils.isAuthorized2(nonCashParentTender)) {
            throw new IllegalArgumentException("cannot use createRefundWithCashForNonAuthTender with auth tender");
        }

        createRefundCashTender(refundTransactionNumber, nonCashParentTender, TenderStatusType.Refunded, nonCashParentTender.getTotalAmount(), false, currentDateTime, currentVersion, fee, isFeeRefundable);
    }

    public static long createRefundCashTender(long refundTransactionNumber, TxDbTender nonCashParentTender, TenderStatusType parentTenderNewStatus, BigDecimal refundAmount, boolean tipRefunded, Date currentDateTime, int currentVersion) {
        // The same cash refund with no fee.
        return createRefundCashTender(refundTransactionNumber, nonCashParentTender, parentTenderNewStatus, refundAmount, tipRefunded, currentDateTime, currentVersion, null, false);
    }

    public static long createRefundCashTender(long refundTransactionNumber, TxDbTender nonCashParentTender, TenderStatusType parentTenderNewStatus, BigDecimal refundAmount, boolean tipRefunded, Date currentDateTime, int currentVersion, CartFee appliedFee, boolean isForceRefundFee) {
        // Only tenders for which isNonCashTender is true are accepted.
        if (!TenderUtils.isNonCashTender(nonCashParentTender)) {
            throw new IllegalArgumentException("cannot use createRefundCashTender with non-auth tender");
        }

        // The refund tender takes a display name derived from the parent tender and is paid as
        // Cash. It drops the parent's auth code, card type, additional info and redacted info.
        String cashRefundTenderName = TxRequestHelper.getTenderDisplayName(nonCashParentTender);

        TxDbTender refundTender = buildRefundTender(refundTransactionNumber, nonCashParentTender, false);
        refundTender.setTenderName(cashRefundTenderName);
        refundTender.setPaymentType(PaymentType.Cash);
        refundTender.setAuthCode(null);
        refundTender.setPaymentCardType(null);
        refundTender.setAdditionalInfo(null);
        refundTender.setRedactedInfo(null);

        // With no fee, isFeeRefundable is true, but createRefundFee only runs when a fee exists.
        // The non-refundable branch works as on the authorized path: for a 5 fee, a tender total
        // of -105 becomes -100 and refundAmount is lowered by 5.
        boolean isFeeRefundable = appliedFee == null || isForceRefundFee || appliedFee.isRefundable();
        if (appliedFee != null && !isForceRefundFee && !appliedFee.isRefundable()) {
            // modify refund amount for non-refundable fee
            refundTender.setOrderAmount(refundTender.getOrderAmount().add(appliedFee.getAmount()));
            refundTender.setTotalAmount(refundTender.getTotalAmount().add(appliedFee.getAmount()));
            refundTender.setAmountReceived(refundTender.getAmountReceived().add(appliedFee.getAmount()));
            refundTender.setTotalFees((refundTender.getTotalFees() != null) ? refundTender.getTotalFees().add(appliedFee.getAmount()) : null);
            refundAmount = refundAmount.subtract(appliedFee.getAmount());
        }

        // As on the authorized path, the tender is saved before its fee, and the tip flag is set
        // on the parent before updateTenderStatus persists it.
        getDatabase().saveTender(refundTender);

        if (appliedFee != null) {
            createRefundFee(appliedFee, refundTransactionNumber, refundTender.getTenderNumber(), isFeeRefundable);
        }

        nonCashParentTender.setTipRefunded(tipRefunded);
        updateTenderStatus(nonCashParentTender, parentTenderNewStatus, refundAmount, currentDateTime, currentVersion);

        return refundTender.getTenderNumber();
    }
    /* CASH TENDERS REFUND METHODS END */

    /* FEE PAYMENT DISCOUNT REFUND METHODS BEGIN */
    public static void transferPaymentTypeDiscounts(long parentTransactionNumber, long refundTransactionNumber) {
        // For each payment-type discount on the sale that has tender discount numbers, writes
        // tender associations onto the matching payment-type discount of the refund. Each of the
        // sale discount's tenders yields a fresh association number, the refund tender whose
        // parent is that tender, and the negated full discount amount. Example: a discount of 4 on
        // tenders T1 and T2 gives two entries of -4, pointing at the refunds of T1 and T2. Both
        // carts are reloaded from the database, so the refund tenders must already be saved.
        CartValues parentValues = getDatabase().loadCartValues(parentTransactionNumber);
        CartValues refundValues = getDatabase().loadCartValues(refundTransactionNumber);

        List<CartObject> parentCartObjects = parentValues.getCartObjects();
        List<TxDbTender> refundTenders = refundValues.getTenders();
        List<CartObject> refundCartObjects = refundValues.getCartObjects();

        List<CartDiscount> parentDiscounts = new ArrayList<>();
        List<CartDiscount> refundDiscounts = new ArrayList<>();

        for (CartObject cartObject : parentCartObjects) {
            if (cartObject.isDiscount() && cartObject.getCartDiscount().getMode() == DiscountMode.PaymentTypeDiscount) {
                parentDiscounts.add(cartObject.getCartDiscount());
            }
        }

        // Refund discounts are gathered only when the sale has at least one payment-type discount.
        if (parentDiscounts.size() > 0) {
            for (CartObject refundCartObject : refundCartObjects) {
                if (refundCartObject.isDiscount() && refundCartObject.getCartDiscount().getMode() == DiscountMode.PaymentTypeDiscount) {
                    refundDiscounts.add(refundCartObject.getCartDiscount());
                }
            }
            for (CartDiscount parentDiscount : parentDiscounts) {
                if (parentDiscount.getAssociatedTenderDiscountNumbers() != null) {
                    List<Long> discountNums = new ArrayList<>();
                    List<Long> tenderNums = new ArrayList<>();
                    List<BigDecimal> feeAmounts = new ArrayList<>();
                    List<Long> parentFeeNums = new ArrayList<>();
                    // The sale discount's own tender discount numbers are passed along as the
                    // parent numbers of the new associations.
                    parentFeeNums.addAll(parentDiscount.getAssociatedTenderDiscountNumbers());
                    for (Long tenderNumber : parentDiscount.getAssociatedTenderNumbers()) {
                        discountNums.add(UniqueNumberGenerator.next());
                        // A sale tender with no refund tender yet adds null to tenderNums.
                        tenderNums.add(findChildTenderNumber(tenderNumber, refundTenders));
                        feeAmounts.add(parentDiscount.getAmount().negate());
                    }
                    // The refund discount is found through its parent discount number; when none
                    // matches, null is passed as the discount number.
                    getDatabase().saveTenderAssociations(refundTransactionNumber, findChildDiscountNumber(parentDiscount.getDiscountNumber(), refundDiscounts), parentFeeNums, discountNums, tenderNums, feeAmounts);
                }
            }
        }
    }

    /**
     * Returns the number of the first tender in the list whose parent tender number equals the
     * given number, or null when none matches.
     */
    private static Long findChildTenderNumber(long refundTenderNumber, List<TxDbTender> parentTenders) {
        Long childNumber = null;
        for (TxDbTender tender : parentTenders) {
            if (refundTenderNumber == tender.getParentTenderNumber()) {
                childNumber = tender.getTenderNumber();
                break;
            }
        }
        return childNumber;
    }

    /**
     * Returns the number of the first refund discount whose parent discount number equals the
     * given number, or null when none matches.
     */
    private static Long findChildDiscountNumber(long parentDiscountNumber, List<CartDiscount> refundDiscounts) {
        Long childNumber = null;
        for (CartDiscount cartDiscount : refundDiscounts) {
            if (parentDiscountNumber == cartDiscount.getParentDiscountNumber()) {
                childNumber = cartDiscount.getDiscountNumber();
                break;
            }
        }
        return childNumber;
    }
    /* FEE PAYMENT DISCOUNT REFUND METHODS END */

    /* GENERAL METHODS BEGIN */
    public static void refundCartItems(long refundTransactionNumber, long parentTransactionNumber, Date currentDateTime, int currentVersion) {
        // Loads the sale and the refund as carts, the refund with a behaviour set for refund
        // calculation. Each refund item finds its sale item through its parent item number, and
        // its negative quantity is added as a positive amount to that sale item's refunded
        // quantity. Example: a sale item of 3 with 1 already refunded and a refund item of -2 ends
        // with 3 refunded.
        Cart parentCart = PrimaryCartManager.loadCart(parentTransactionNumber);
        Cart refundCart = PrimaryCartManager.loadCartWithBehavior(refundTransactionNumber, FlavorUtils.getCartBehavior().setCalculatingRefund(true));
        for (CartObject refundCartObject : refundCart.getItems()) {
            CartObject parentCartObject = parentCart.getItemByCartObjectNumber(refundCartObject.getCartItem().getParentItemNumber());
            BigDecimal refundQty = refundCartObject.getCartItem().getQuantity(); // refund cart item has neg qty
            BigDecimal existingRefundedQty = parentCartObject.getCartItem().getRefundedQuantity();
            if (existingRefundedQty == null) {
                existingRefundedQty = BigDecimal.ZERO;
            }
            BigDecimal newParentRefundedQty = existingRefundedQty.add(refundQty.negate());
            parentCart.setItemRefundedQuantity(parentCartObject, newParentRefundedQty);
        }

        // The sale is Refunded only when every item's quantity equals its refunded quantity, with
        // null counted as zero. The first mismatch makes it PartiallyRefunded, and a sale with no
        // items stays Refunded.
        TransactionStatusType updatedTransactionRefundStatus = TransactionStatusType.Refunded;
        for (CartObject cartObject : parentCart.getItems()) {
            BigDecimal refundedQty = (cartObject.getCartItem().getRefundedQuantity() != null) ? cartObject.getCartItem().getRefundedQuantity() : BigDecimal.ZERO;
            if (cartObject.getCartItem().getQuantity().compareTo(refundedQty) != 0) {
                updatedTransactionRefundStatus = TransactionStatusType.PartiallyRefunded;
                break;
            }
        }

        // The refund cart's fee amounts are summed and stored along with its totals.
        BigDecimal totalFees = BigDecimal.ZERO;
        for (CartFee fee : refundCart.getFees()) {
            totalFees = totalFees.add(fee.getAmount());
        }

        // This writes the sale's final refund status. A later updateTenderStatus call on one of
        // the sale's tenders would write PartiallyRefunded over it. The refund is then marked
        // Completed and its totals are recomputed from its saved tenders.
        getDatabase().updateTransactionStatusAndRecord(parentTransactionNumber, updatedTransactionRefundStatus, TransactionRecordStatus.ReadyToUpload, currentDateTime, currentVersion);
        updateTransactionTotals(refundTransactionNumber, TransactionStatusType.Completed, TransactionRecordStatus.ReadyToUpload, totalFees, currentDateTime, currentVersion);
    }

    /**
     * Copies the parent tender into a refund tender for the given refund transaction. Wallet
     * tenders get a queued Void action and ActionRequired record status; all others are Finalized.
     * In sync mode the parent tender's number is kept; otherwise the copy gets a fresh number and
     * links the parent.
     */
    private static TxDbTender buildRefundTender(long refundTransactionNumber, TxDbTender parentTender, boolean isSyncMode) {
        TxDbTender refundTender = new TxDbTender(parentTender);
        if (TenderUtils.isWalletTender(parentTender)) {
            refundTender.setQueuedTenderAction(TenderAction.Void);
            refundTender.setTenderRecordStatus(TenderRecordStatus.ActionRequired);
        } else {
            refundTender.setTenderRecordStatus(TenderRecordStatus.Finalized);
        }
        if (isSyncMode) {
            refundTender.setTenderNumber(parentTender.getTenderNumber());
        } else {
            refundTender.setTenderNumber(UniqueNumberGenerator.next());
            refundTender.setParentTenderNumber(parentTender.getTenderNumber());
        }
        refundTender.setTransactionNumber(refundTransactionNumber);
        refundTender.setBatchNumber(BatchManager.getCurrentBatchNumber());
        refundTender.setCreationDateTime(new Date());
        // The revision and completion times reuse the creation Date object, so all three are
        // equal.
        refundTender.setRevisionDateTime(refundTender.getCreationDateTime());
        refundTender.setCompletionDateTime(refundTender.getCreationDateTime());

        refundTender.setTenderType(TenderType.Refund);
        refundTender.setTenderStatusType(TenderStatusType.Completed);
        // In sync mode a Voided credit status turns the Completed status into Cancelled, and a
        // positive copied parent tender number makes the type Normal instead of Refund.
        if (isSyncMode) {
            if (refundTender.getTenderCreditStatusType() != null && refundTender.getTenderCreditStatusType() == TenderCreditStatusType.Voided) {
                refundTender.setTenderStatusType(TenderStatusType.Cancelled);
            }
            if (refundTender.getParentTenderNumber() > 0) {
                refundTender.setTenderType(TenderType.Normal);
            }
        }

        // Amounts are negated and change is dropped. The received amount becomes the negated net
        // of change: 50 received with 7.50 change gives -42.50. Tip and fees are negated only when
        // present, and any refunded amount is cleared.
        refundTender.setOrderAmount(refundTender.getOrderAmount().negate());
        refundTender.setChangeAmount(null);
        refundTender.setTipAmount(refundTender.getTipAmount() != null ? refundTender.getTipAmount().negate() : null);
        refundTender.setTotalAmount(refundTender.getTotalAmount().negate());
        if (parentTender.getChangeAmount() != null) {
            refundTender.setAmountReceived(refundTender.getAmountReceived().subtract(parentTender.getChangeAmount()).negate());
        } else {
            refundTender.setAmountReceived(refundTender.getAmountReceived().negate());
        }

        refundTender.setTipRefunded(refundTender.isTipRefunded());
        refundTender.setRefundedAmount(null);
        refundTender.setTotalFees(parentTender.getTotalFees() != null ? parentTender.getTotalFees().negate() : null);

        return refundTender;
    }

    /**
     * Sums the order amounts and, where present, the tip amounts of the refund's saved tenders. It
     * writes them with zero change, total due equal to the order total and grand total equal to
     * order plus tip. Example: tenders with order -40 and tip -5, and order -60 with no tip, give
     * order -100, tip -5, due -100 and grand -105. A null tender list gives all zeros.
     */
    private static void updateTransactionTotals(long refundTransactionNumber, TransactionStatusType updatedStatus, TransactionRecordStatus updatedRecordStatus, BigDecimal totalFees, Date currentDateTime, int currentVersion) {
        List<TxDbTender> tenders = getDatabase().getTenders(refundTransactionNumber);
        BigDecimal orderTotal = BigDecimal.ZERO;
        BigDecimal tipTotal = BigDecimal.ZERO;
        if (tenders != null) {
            for (TxDbTender tender : tenders) {
                orderTotal = orderTotal.add(tender.getOrderAmount());
                tipTotal = (tender.getTipAmount() != null) ? tipTotal.add(tender.getTipAmount()) : tipTotal;
            }
        }

        BigDecimal totalDueTotal = BigDecimal.ZERO.add(orderTotal);
        BigDecimal grandTotal = totalDueTotal.add(tipTotal);

        getDatabase().updateTotals(refundTransactionNumber, orderTotal, tipTotal, BigDecimal.ZERO, grandTotal, totalDueTotal, updatedStatus, updatedRecordStatus, totalFees, currentDateTime, currentVersion);
    }

    /**
     * Sets the new status on the tender object and persists it with the refunded amount and tip
     * flag. It then marks the tender's transaction PartiallyRefunded whatever status was passed;
     * refundCartItems is what later settles the sale transaction's final status.
     */
    private static void updateTenderStatus(TxDbTender refundedTender, TenderStatusType updatedTenderStatus, BigDecimal updatedTenderRefundedAmount, Date currentDateTime, int currentVersion) {
        refundedTender.setTenderStatusType(updatedTenderStatus);
        getDatabase().updateTenderRefund(refundedTender.getTransactionNumber(), refundedTender.getTenderNumber(), updatedTenderStatus, updatedTenderRefundedAmount, refundedTender.isTipRefunded(), currentDateTime, currentVersion);
        getDatabase().updateTransactionStatusType(refundedTender.getTransactionNumber(), TransactionStatusType.PartiallyRefunded, currentDateTime, currentVersion);
    }
    /* GENERAL METHODS END */
}
