/*
 * Keeps one point-of-sale transaction in memory and mirrors it to a local database. It holds a
 * header record, a list of items and discounts, and lists of taxes, tenders and fees. Nearly every
 * mutator follows the same order: change the in-memory objects, recompute totals (item totals
 * through CartCalculator, payment totals locally), stamp the revision time and user, then call
 * commitToDb. commitToDb deep-copies the state and hands a save either straight to the database
 * writer or to a queue that one background task drains, merging runs of superseded saves. Items,
 * discounts, taxes and tenders are linked by parallel lists of numbers and amounts, with the
 * numbers drawn from UniqueNumberGenerator. Most mutators synchronize on the cart instance, and
 * that same monitor guards the command queue.
 */
package com.selbetia.pos.library.domainobjects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.calculation.CalculatedCart;
import com.selbetia.pos.library.domainobjects.calculation.CartCalculator;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.utils.logging.Logger2;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.ItemAlertIndicatorDetail;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.NoteDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemTaxDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionTaxDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionTenderDiscountDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements CalculatedCart so that calculateItemTotals can pass this cart to CartCalculator,
 * which reaches the objects, fees, tenders and transaction through the overridden getters further
 * down.
 */
public class Cart implements CalculatedCart {

    /**
     * Used as the log tag for every message from this class and as the name given to the shared
     * background executor.
     */
    private static final String TAG = Cart.class.getName();

    /**
     * Holds the in-memory-only, async-database and refund-calculation flags. They are read on
     * every commit and every queued database operation, so this must be set before the first
     * commitToDb in each constructor.
     */
    private CartBehavior        mCartBehavior;
    /**
     * Marked transient, so Gson's default settings leave it out when toJson serializes the cart.
     */
    private transient CartDatabaseWriter mDao;

    /**
     * The transaction header. It stores the running totals, metadata and notes, and it is the
     * object that CartCalculator and calculatePaymentTotals write into.
     */
    private TxDbTransaction     mTransaction;
    /**
     * Can stay null until the first addTender or until a tender list is loaded. Every reader
     * checks for null or goes through getTenders, which treats null as an empty list.
     */
    private List<TxDbTender>    mTenders;
    /**
     * Items and discounts together, told apart by isItem and isDiscount. getCartObjects sorts this
     * list in place.
     */
    private List<CartObject>    mCartObjects;
    /**
     * Built lazily by hasGiftCardCartObjects and then reused as it stands. setGiftCardObjects can
     * replace it from outside.
     */
    private List<CartObject>    mGiftCardCartObjects;
    /**
     * Items removed after being printed at a station, kept so callers can still act on them after
     * they leave mCartObjects.
     */
    private List<CartObject>    mDeletedPrintedCartObjects;
    private List<CartTax>       mCartTaxes;
    /**
     * Only stored and returned here; nothing in this class computes it.
     */
    private BigDecimal mItemCountWithQty;
    private List<CartFee>       mCartFees;

    /**
     * The tender being prepared by initNewTender or restoreCurrentTender. It joins mTenders only
     * when passed to addTender.
     */
    private TxDbTender                              mTender;
    private TxDbTender                              mTenderBeingUnwound;

    /**
     * Pending database operations in the order they were queued. Both the add path and the take
     * path run under the cart monitor.
     */
    private final List<CartRunnable>                mDbCommandQueue = new ArrayList<>();
    /**
     * True while a drain task is running. compareAndSet in doDbOperation makes sure only one drain
     * task starts at a time.
     */
    private final AtomicBoolean                     mIsDbCommandQueueRunning = new AtomicBoolean(false);
    /**
     * Shared by every Cart in the process and created on first use by getThreadPoolExecutor, so
     * saves from all carts go through the same executor.
     */
    private static Executor                         sThreadPoolExecutor;

    /**
     * Every field starts null, including the lists that the other constructors create through
     * initObjects.
     */
    public Cart() {}

    /**
     * Starts a brand-new, empty transaction with zeroed totals and saves it at once, unless the
     * behavior marks the cart as in-memory only.
     */
    public Cart(Context context,
                CartBehavior cartBehavior,
                int registerId,
                String registerName,
                long batchNumber,
                String orderType,
                String orderName,
                String identifierName,
                int userId,
                String username,
                TransactionPrefs prefs) {

        // Creates the lists before anything reads them; tenders and fees are left null here.
        initObjects();
        mCartBehavior = cartBehavior;

        mDao = new CartDatabaseWriter(context);

        Date creationDate = new Date();

        mTransaction = new TxDbTransaction();
        // The transaction number is taken first because the receipt identifier is hashed from it
        // on the next line.
        mTransaction.setTransactionNumber(UniqueNumberGenerator.next());
        mTransaction.setReceiptIdentifier(UniqueNumberGenerator.toHashedString(mTransaction.getTransactionNumber()));
        mTransaction.setBatchNumber(batchNumber);
        // -1 until suspend, setBatchOrderNumber or completion gives the order a place in the
        // batch.
        mTransaction.setBatchOrderNumber(-1);
        mTransaction.setRecordStatus(TransactionRecordStatus.InProgress);
        mTransaction.setRegisterId(registerId);
        mTransaction.setRegisterName(registerName);
        mTransaction.setCreationDateTime(creationDate);
        mTransaction.setCreationUserId(userId);
        mTransaction.setRevisionDateTime(creationDate);
        mTransaction.setRevisionUserId(userId);
        mTransaction.setTransactionType(TransactionType.Normal);
        mTransaction.setTransactionStatusType(TransactionStatusType.Pending);
        mTransaction.setTransactionSourceType(TransactionSourceType.API);
        mTransaction.setOrderType(orderType);
        mTransaction.setOrderName(orderName);
        mTransaction.setIdentifierName(identifierName);
        mTransaction.setUserId(userId);
        mTransaction.setUsername(username);
        // Every money total starts at zero so getters and the first calculation never meet a null
        // BigDecimal.
        mTransaction.setDiscountAmount(BigDecimal.ZERO);
        mTransaction.setDiscountableSubtotal(BigDecimal.ZERO);
        mTransaction.setSubtotal(BigDecimal.ZERO);
        mTransaction.setTotalTax(BigDecimal.ZERO);
        mTransaction.setTotalDue(BigDecimal.ZERO);
        mTransaction.setTotalPaid(BigDecimal.ZERO);
        mTransaction.setTotalTips(BigDecimal.ZERO);
        mTransaction.setTotalFees(BigDecimal.ZERO);
        mTransaction.setTotalChange(BigDecimal.ZERO);
        mTransaction.setGrandTotal(BigDecimal.ZERO);
        mTransaction.setNotificationType(NotificationType.Ok);
        // Metadata is attached only when preferences are given, so getTransactionMetaData may
        // later have to create it on demand.
        if (prefs != null) {
            TransactionMetaDataDto transactionMetaDataDto = new TransactionMetaDataDto();
            transactionMetaDataDto.setTransactionPrefs(prefs);
            mTransaction.setMetaData(transactionMetaDataDto);
        }
        // With async mode on, this first save is queued and may not be written yet when the
        // constructor returns.
        commitToDb();
    }

    /**
     * Rebuilds a cart from a transaction already stored under transactionId. It does not commit
     * again, because the state came from the database.
     */
    public Cart(Context context, CartBehavior cartBehavior, long transactionId) {
        initObjects();

        mCartBehavior = cartBehavior;
        mDao = new CartDatabaseWriter(context);

        // A missing row produces the IllegalStateException below, so callers must only pass ids
        // they know were saved.
        CartValues cartValues = mDao.loadCartValues(transactionId);
        if (cartValues != null) {
            mTransaction = cartValues.getTransaction();
            mTenders = cartValues.getTenders();
            mCartObjects = cartValues.getCartObjects();
            mCartTaxes = cartValues.getCartTaxes();
            mCartFees = cartValues.getCartFees();

            // Null lists from storage are replaced with empty ones because containsItems, getItems
            // and the tax code iterate them without checking for null. mTenders is left as loaded.
            if (mCartObjects == null) {
                mCartObjects = new ArrayList<>();
            }
            if (mCartTaxes == null) {
                mCartTaxes = new ArrayList<>();
            }

            if (mCartFees == null) {
                mCartFees = new ArrayList<>();
            }

        } else {
            throw new IllegalStateException("transaction does not exist: " + transactionId);
        }
    }

    /**
     * Adopts the lists inside cartValues as they are, not copies, and saves them. A snapshot from
     * getCartValues is already a deep copy, so the two carts do not share objects in that case.
     */
    public Cart(Context context, CartValues cartValues) {
        initObjects();
        mCartBehavior = cartValues.getCartBehavior();
        mDao = new CartDatabaseWriter(context);
        mTransaction = cartValues.getTransaction();
        mTenders = cartValues.getTenders();
        mCartObjects = cartValues.getCartObjects();
        mCartTaxes = cartValues.getCartTaxes();
        mCartFees = cartValues.getCartFees();

        if (mCartObjects == null) {
            mCartObjects = new ArrayList<>();
        }
        if (mCartTaxes == null) {
            mCartTaxes = new ArrayList<>();
        }

        if (mCartFees == null) {
            mCartFees = new ArrayList<>();
        }

        commitToDb();
    }

    /**
     * Converts a server transaction into a cart marked Historical. Items must be built first
     * because the discount and tax passes link to item numbers taken from the same DTO.
     */
    public Cart(Context context, CartBehavior cartBehavior, TransactionDto transactionDto) throws Exception {
        initObjects();

        mCartBehavior = cartBehavior;
        mDao = new CartDatabaseWriter(context);

        // The header has to exist before getTransactionNumber is called in the item loop.
        mTransaction = new TxDbTransaction(transactionDto);
        mTransaction.setRecordStatus(TransactionRecordStatus.Historical);

        // notes
        if (transactionDto.getNotes() != null) {
            List<TxDbNote> notes = new ArrayList<>();
            for (NoteDto noteDto : transactionDto.getNotes()) {
                notes.add(new TxDbNote(noteDto));
            }
            mTransaction.setNotes(notes);
        }

        // cart objects
        CartDiscount cartDiscount;
        CartTax cartTax;
        CartObject cartObject;
        // Expects a non-null item list; unlike notes, discounts, taxes, tenders and fees, it is
        // not checked for null.
        for (TransactionItemDto itemDto : transactionDto.getItems()) {
            CartItem cartItem = new CartItem(itemDto);
            cartObject = new CartObject(cartItem);
            cartObject.setTransactionNumber(getTransactionNumber());
            mCartObjects.add(cartObject);
        }

        if (transactionDto.getDiscounts() != null) {
            // For each transaction-level discount, every item's discount rows are scanned, and the
            // rows whose discount number matches are gathered into the three parallel association
            // lists.
            for (TransactionDiscountDto discountDto : transactionDto.getDiscounts()) {
                cartDiscount = new CartDiscount(discountDto, mTransaction.getTransactionType());

                for (TransactionItemDto itemDto : transactionDto.getItems()) {

                    if (itemDto.getDiscounts() != null) {
                        for (TransactionItemDiscountDto itemDiscountDto : itemDto.getDiscounts()) {

                            // validate itemDiscountDto
                            StringBuilder error = new StringBuilder();
                            // Each missing field adds its name, so a row with no item number and
                            // no discount number throws with the message ending " ItemNumber
                            // DiscountNumber". These checks run inside the per-discount loop, so a
                            // bad row fails while the first discount is being processed.
                            if (itemDiscountDto.getItemDiscountNumber() <= 0) {
                                error.append(" ItemDiscountNumber");
                            }
                            if (itemDiscountDto.getItemNumber() <= 0) {
                                error.append(" ItemNumber");
                            }
                            if (itemDiscountDto.getDiscountNumber() <= 0) {
                                error.append(" DiscountNumber");
                            }
                            if (error.length() > 0) {
                                throw new IllegalArgumentException("TransactionItemDiscountDto missing required data:" + error.toString());
                            }

                            if (itemDiscountDto.getDiscountNumber() == cartDiscount.getDiscountNumber()) {

                                if (itemDiscountDto.getParentItemDiscountNumber() != null) {
                                    cartDiscount.addParentItemDiscountNumber(itemDiscountDto.getParentItemDiscountNumber());
                                }

                                cartDiscount.addAssociatedItemNumber(itemDto.getItemNumber());
                                cartDiscount.addAssociatedItemDiscountNumber(itemDiscountDto.getItemDiscountNumber());

                                BigDecimal itemDiscountAmount;
                                if (itemDiscountDto.getAmount() == null) {
                                    itemDiscountAmount = BigDecimal.ZERO;
                                } else {
                                    // The absolute value makes the stored sign depend only on the
                                    // transaction type: 2.50 or -2.50 in the DTO becomes -2.50 for
                                    // a normal sale and 2.50 for a refund.
                                    itemDiscountAmount = itemDiscountDto.getAmount().abs();
                                }

                                if (!mTransaction.getTransactionType().equals(TransactionType.Refund)) {
                                    itemDiscountAmount = itemDiscountAmount.negate();
                                }

                                cartDiscount.addAssociatedItemDiscountAmount(itemDiscountAmount);
                            }
                        }
                    }
                }

                // When no item row matched this discount, its association lists stay unset and the
                // load fails rather than keep a discount that applies to nothing.
                if (cartDiscount.getAssociatedItemNumbers() == null
                    || cartDiscount.getAssociatedItemDiscountNumbers() == null
                    || cartDiscount.getAssociatedItemDiscountAmounts() == null) {
                    throw new IllegalStateException("TransactionDiscount " + discountDto.getDiscountNumber() + " is missing corresponding TransactionItemDiscounts");
                }

                cartObject = new CartObject(cartDiscount);
                cartObject.setTransactionNumber(getTransactionNumber());
                mCartObjects.add(cartObject);
            }
        }

        if (transactionDto.getTaxes() != null) {
            // Taxes are linked the same way as discounts. Item tax amounts are copied without any
            // sign change, and no field validation is done.
            for (TransactionTaxDto taxDto : transactionDto.getTaxes()) {
                cartTax = new CartTax(taxDto);

                for (TransactionItemDto itemDto : transactionDto.getItems()) {

                    if (itemDto.getTaxes() != null) {
                        for (TransactionItemTaxDto itemTaxDto : itemDto.getTaxes()) {

                            if (itemTaxDto.getTaxNumber() == taxDto.getTaxNumber()) {

                                if (itemTaxDto.getParentItemTaxNumber() != null) {
                                    cartTax.addParentItemTaxNumber(itemTaxDto.getParentItemTaxNumber());
                                }

                                cartTax.addAssociatedItemNumber(itemDto.getItemNumber());
                                cartTax.addAssociatedItemTaxNumber(itemTaxDto.getItemTaxNumber());
                                cartTax.addAssociatedItemTaxAmount(itemTaxDto.getAmount());
                            }
                        }
                    }
                }

                if (cartTax.getAssociatedItemNumbers() == null
                    || cartTax.getAssociatedItemTaxNumbers() == null
                    || cartTax.getAssociatedItemTaxAmounts() == null) {
                    throw new IllegalStateException("TransactionTax " + taxDto.getTaxNumber() + " is missing corresponding TransactionItemTaxes");
                }

                mCartTaxes.add(cartTax);
            }
        }

        // tenders
        if (transactionDto.getTenders() != null) {
            // Any tender list already present is replaced. Each loaded tender is treated as
            // finalized.
            mTenders = new ArrayList<>();
            for (TenderDto tenderDto : transactionDto.getTenders()) {
                TxDbTender tender = new TxDbTender(tenderDto);
                tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
                // -1 is the "no group" value that getTenders and resetSplitBalanceGroups also use;
                // the DTO's group id replaces it only when present.
                tender.setGroupId(-1);

                if (tenderDto.getGroupId() != null) {
                    tender.setGroupId(tenderDto.getGroupId());
                }

                // tender discounts
                if (tenderDto.getDiscounts() != null) {
                    for (TransactionTenderDiscountDto discountDto : tenderDto.getDiscounts()) {
                        tender.addAssociatedDiscountNumber(discountDto.getDiscountNumber());
                        tender.addAssociatedDiscountAmount(discountDto.getAmount());
                    }
                }

                mTenders.add(tender);
            }
        }

        // fees
        if (transactionDto.getFees() != null) {
            // Fees are linked to tenders by fee number. This loop reads
            // transactionDto.getTenders() without a null check, so a DTO with fees must also carry
            // tenders.
            mCartFees = new ArrayList<>();
            for (TransactionFeeDto transactionFeeDto : transactionDto.getFees()) {
                CartFee cartFee = new CartFee(transactionFeeDto);

                for (TenderDto tenderDto : transactionDto.getTenders()) {

                    if (tenderDto.getFees() != null) {

                        for (TenderFeeDto feeDto : tenderDto.getFees()) {

                            if (feeDto.getFeeNumber() == cartFee.getFeeNumber()) {
                                cartFee.addAssociatedTenderNumber(tenderDto.getTenderNumber());
                            }
                        }
                    }
                }

                mCartFees.add(cartFee);
            }
        }

        commitToDb();
    }

    /**
     * Only the item, deleted-printed and tax lists are created here. Tenders, fees and the
     * gift-card cache keep whatever value they already have, which is null in a new instance.
     */
    private void initObjects() {
        mCartObjects = new ArrayList<>();
        mDeletedPrintedCartObjects = new ArrayList<>();
        mCartTaxes = new ArrayList<>();
    }

    public boolean isInMemoryOnly() {
        return mCartBehavior.isInMemoryOnly();
    }

    public void setInMemoryOnly(boolean inMemoryOnly) {
        // Delegates without force, so a call that would not change the state throws instead of
        // silently re-saving.
        setInMemoryOnly(inMemoryOnly, false);
    }

    /**
     * Going in-memory deletes the stored row; going back to the database saves the full current
     * state. force lets a cart that is already persisted be saved again without an exception.
     */
    public synchronized void setInMemoryOnly(boolean inMemoryOnly, boolean force) {
        if (inMemoryOnly) {
            if (mCartBehavior.isInMemoryOnly()) {
                throw new IllegalStateException("Cart is already in memory only");
            }
            // Captured into a final local so the queued runnable deletes this transaction even if
            // it runs later on the background thread.
            final long finalTransactionNumber = getTransactionNumber();
            CartRunnable cartRunnable = new CartRunnable(new Runnable() {
                @Override
                public void run() {
                    mDao.removeTransaction(finalTransactionNumber);
                }
            }, "deleteTransaction", false);

            // Non-reducible, so the queue never drops the delete in favour of a later save, and
            // force makes it run regardless of the in-memory flag. The flag is switched on only
            // after the delete has been queued or run.
            doDbOperation(cartRunnable, true);

            mCartBehavior.setInMemoryOnly(true);
            logEvent("Cart removed from DB and is now in memory only");
        } else {
            if (!force && !mCartBehavior.isInMemoryOnly()) {
                throw new IllegalStateException("Cart is already in database");
            }

            // The flag must be cleared before commitToDb, because commitToDb skips all work while
            // the cart is in-memory only.
            mCartBehavior.setInMemoryOnly(false);
            commitToDb();
            logEvent("Cart saved to DB and is no longer is memory only");
        }
    }

    public void setAsyncDb(final boolean asyncDb) {
        // When switching to synchronous mode, this spins until the drain task has emptied the
        // queue, so a direct save cannot run alongside or ahead of queued ones.
        if(!asyncDb) {
            while(mIsDbCommandQueueRunning.get());
        }
        mCartBehavior.setAsyncDb(asyncDb);
    }

    /**
     * Snapshots everything into copies on the calling thread, then saves the copies, so a queued
     * save writes the state as it was at the moment of this call even if the cart keeps changing.
     */
    private synchronized void commitToDb() {
        if (mCartBehavior.isInMemoryOnly()) {
            logEvent("Cart is inMemoryOnly, skipping commitToDb()");
        } else {
            long time = System.currentTimeMillis();
            final TxDbTransaction finalTransaction = cloneTransaction();
            final List<CartObject> finalCartObjects = cloneCartObjects();
            final List<CartTax> finalCartTaxes = cloneCartTaxes();
            final List<TxDbTender> finalTenders = cloneTenders();
            final List<CartFee> finalFees = cloneCartFees();
            logEvent("clone time in ms: " + (System.currentTimeMillis() - time));

            // Marked reducible, because only the newest full snapshot matters;
            // modifyDbCommandQueue may discard older queued saves in favour of a later one.
            CartRunnable cartRunnable = new CartRunnable(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    mDao.saveTransaction(finalTransaction, finalCartObjects, finalCartTaxes, finalTenders, finalFees);
                    logEvent("commit time in ms: " + (System.currentTimeMillis() - time));
                }
            }, "createTransaction", true);

            // force is true, but the in-memory check above already decides whether this code runs
            // at all.
            doDbOperation(cartRunnable, true);
        }
    }

    private CartBehavior cloneCartBehavior() {
        return new CartBehavior(mCartBehavior);
    }

    /**
     * Each clone helper builds new objects through copy constructors. The list helpers return null
     * when their source list is null, so a null list stays null in the copy.
     */
    private TxDbTransaction cloneTransaction() {
        return new TxDbTransaction(mTransaction);
    }

    private List<CartObject> cloneCartObjects() {
        List<CartObject> cartObjects = null;
        if (mCartObjects != null) {
            cartObjects = new ArrayList<>(mCartObjects.size());
            for (CartObject cartObject : mCartObjects) {
                cartObjects.add(new CartObject(cartObject));
            }
        }
        return cartObjects;
    }

    private List<CartTax> cloneCartTaxes() {
        List<CartTax> cartTaxes = null;
        if (mCartTaxes != null) {
            cartTaxes = new ArrayList<>(mCartTaxes.size());
            for (CartTax cartTax : mCartTaxes) {
                cartTaxes.add(new CartTax(cartTax));
            }
        }
        return cartTaxes;
    }

    private List<TxDbTender> cloneTenders() {
        List<TxDbTender> tenders = null;
        if (mTenders != null) {
            tenders = new ArrayList<>(mTenders.size());
            for (TxDbTender tender : mTenders) {
                tenders.add(new TxDbTender(tender));
            }
        }
        return tenders;
    }

    private List<CartFee> cloneCartFees() {
        List<CartFee> cartFees = null;
        if (mCartFees != null) {
            cartFees = new ArrayList<>(mCartFees.size());
            for (CartFee cartFee : mCartFees) {
                cartFees.add(new CartFee(cartFee));
            }
        }
        return cartFees;
    }

    /**
     * Returns fully independent copies of behavior, header, objects, taxes, tenders and fees,
     * suitable for the CartValues constructor or for handing to another thread.
     */
    public CartValues getCartValues() {
        CartBehavior cartBehavior = cloneCartBehavior();
        TxDbTransaction transaction = cloneTransaction();
        List<CartObject> objects = cloneCartObjects();
        List<CartTax> taxes = cloneCartTaxes();
        List<TxDbTender> tenders = cloneTenders();
        List<CartFee> fees = cloneCartFees();

        CartValues cartValues = new CartValues();
        cartValues.setCartBehavior(cartBehavior);
        cartValues.setTransaction(transaction);
        cartValues.setCartObjects(objects);
        cartValues.setCartTaxes(taxes);
        cartValues.setTenders(tenders);
        cartValues.setCartFees(fees);
        return cartValues;
    }

    public CartMetaData getCartMetaData() {
        // May return null, since nothing here creates cart metadata until a setter needs it.
        return mTransaction.getCartMetaData();
    }

    public synchronized void setCartMetaData(CartMetaData cartMetaData) {
        setCartMetaData(cartMetaData, true);
    }

    /**
     * The commit flag lets callers change metadata and then decide for themselves when to save.
     */
    private synchronized void setCartMetaData(CartMetaData cartMetaData, boolean commit) {
        mTransaction.setCartMetaData(cartMetaData);
        if (commit) {
            commitToDb();
        }
    }

    public CheckoutState getCheckoutState() {
        // Returns null either when there is no cart metadata or when no checkout state was ever
        // stored.
        CheckoutState checkoutState = null;
        if (mTransaction.getCartMetaData() != null) {
            checkoutState = mTransaction.getCartMetaData().getCheckoutState();
        }
        return checkoutState;
    }

    public void setCheckoutState(CheckoutState checkoutState) {
        // Reuses the existing metadata object so the auxiliary number map and other fields
        // survive; a new object is created only when none exists yet.
        CartMetaData cartMetaData = getCartMetaData();
        if (cartMetaData == null) {
            cartMetaData = new CartMetaData();
        }
        cartMetaData.setCheckoutState(checkoutState);
        // Stored without saving, then saved by the explicit commitToDb that follows, so there is
        // exactly one save.
        setCartMetaData(cartMetaData, false);
        commitToDb();
    }

    /**
     * Stops at the first item found; an empty cart gives false.
     */
    public boolean containsItems() {
        boolean containsItem = false;

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isItem()) {
                containsItem = true;
                break;
            }
        }

        return containsItem;
    }

    public boolean containsDiscounts() {
        boolean containsDiscount = false;

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()) {
                containsDiscount = true;
                break;
            }
        }

        return containsDiscount;
    }

    /**
     * A discount whose level type is null never counts as order-level.
     */
    public boolean containsOrderLevelDiscounts() {
        boolean containsOrderLevelDiscount = false;

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()
                    && cartObject.getCartDiscount().getLevelType() != null
                    && cartObject.getCartDiscount().getLevelType() == DiscountLevelType.Order) {
                containsOrderLevelDiscount = true;
                break;
            }
        }

        return containsOrderLevelDiscount;
    }

    public boolean containsManualDiscounts() {
        // The decision is left to CartCalculator, so it matches what the calculator treats as
        // manual.
        return CartCalculator.containsManualDiscounts(mCartObjects);
    }

    /**
     * Collects discounts whose mode is Manual, in list order without sorting, unlike getDiscounts.
     */
    public List<CartObject> getManualDiscounts() {
        List<CartObject> manualCartObjects = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()
                    && cartObject.getCartDiscount().getMode() != null
                    && cartObject.getCartDiscount().getMode() == DiscountMode.Manual) {
                manualCartObjects.add(cartObject);
            }
        }

        return manualCartObjects;
    }

    public boolean containsPromotions() {
        boolean containsPromotion = false;

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()
                    && cartObject.getCartDiscount().getMode() != null
                    && cartObject.getCartDiscount().getMode() == DiscountMode.Promotion) {
                containsPromotion = true;
                break;
            }
        }

        return containsPromotion;
    }

    public List<CartObject> getPromotions() {
        List<CartObject> promotionCartObjects = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()
                    && cartObject.getCartDiscount().getMode() != null
                    && cartObject.getCartDiscount().getMode() == DiscountMode.Promotion) {
                promotionCartObjects.add(cartObject);
            }
        }

        return promotionCartObjects;
    }

    /**
     * Returns a new list sorted by CartObject's natural order. Callers may reorder or trim it, but
     * the CartObjects inside are the live ones.
     */
    public List<CartObject> getItems() {
        List<CartObject> cartItems = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isItem()) {
                cartItems.add(cartObject);
            }
        }

        Collections.sort(cartItems);
        return cartItems;
    }

    public List<CartObject> getGiftCardCartObjects() {
        return mGiftCardCartObjects;
    }

    /**
     * The gift-card list is built only when the field is null. Later calls reuse it, so items
     * added afterwards are picked up only after setGiftCardObjects resets it.
     */
    public boolean hasGiftCardCartObjects() {
        boolean hasGiftCardObjects = false;
        if (mGiftCardCartObjects == null) {
            mGiftCardCartObjects = new ArrayList<>();
            if (mCartObjects != null) {
                for (CartObject cartObject : mCartObjects) {
                    if (cartObject.isItem()
                        && cartObject.getCartItem().isGiftCard()) {
                        mGiftCardCartObjects.add(cartObject);
                    }
                }
            }
        }
        if (mGiftCardCartObjects != null && mGiftCardCartObjects.size() > 0) {
            hasGiftCardObjects = true;
        }
        return hasGiftCardObjects;
    }


    /**
     * Sorted new list, like getItems. Because it is a copy, removeDiscounts and
     * removeLoyaltyDiscounts can loop over it while removeObject shrinks the real list.
     */
    public List<CartObject> getDiscounts() {
        List<CartObject> cartDiscounts = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()) {
                cartDiscounts.add(cartObject);
            }
        }

        Collections.sort(cartDiscounts);
        return cartDiscounts;
    }

    /**
     * Filters by the exact level type; passing null matches nothing, because null level types are
     * skipped first.
     */
    public List<CartObject> getDiscounts(DiscountLevelType discountLevelType) {
        List<CartObject> cartDiscounts = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isDiscount()
                    && cartObject.getCartDiscount().getLevelType() != null
                    && cartObject.getCartDiscount().getLevelType() == discountLevelType) {
                cartDiscounts.add(cartObject);
            }
        }

        Collections.sort(cartDiscounts);
        return cartDiscounts;
    }

    public List<CartTax> getTaxes() {
        return mCartTaxes;
    }

    public boolean hasLoyaltyReward() {
        boolean hasLoyaltyReward = false;

        // Uses the sorted discount list and returns as soon as one loyalty reward is found.
        for (CartObject discount : getDiscounts()) {
            if (discount.getCartDiscount().isLoyaltyReward()) {
                hasLoyaltyReward = true;
                break;
            }
        }

        return hasLoyaltyReward;
    }

    public List<CartDiscount> getLoyaltyRewards() {
        List<CartDiscount> loyaltyRewards = new ArrayList<>();

        for (CartObject discount : getDiscounts()) {
            if (discount.getCartDiscount().isLoyaltyReward()) {
                loyaltyRewards.add(discount.getCartDiscount());
            }
        }

        return loyaltyRewards;
    }

    /**
     * Each setter below commits by itself, so this method queues several saves in a row. In async
     * mode the reducible ones collapse in the queue.
     */
    public void purgeLoyaltyData() {
        removeLoyaltyDiscounts();
        setTransactionCustomerId(null);
        setTransactionCustomerLoyaltyId(null);
        // getTransactionMetaData creates metadata if it is missing, so these calls never see null.
        // The final setTransactionMetaData stamps the revision and saves the cleared fields.
        getTransactionMetaData().setLoyaltyMetaData(null);
        getTransactionMetaData().setPassThruLoyaltyMetaData(null);
        setTransactionMetaData(getTransactionMetaData());
    }

    public boolean hasLoyaltyRewardApplied() {
        if (getDiscounts() != null) {
            for (CartObject cartObject : getDiscounts()) {
                if (cartObject.getCartDiscount().isLoyaltyReward()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDeletedPrintedCartObjects() {
        // Safe to call on a cart built through the constructors, because initObjects creates the
        // list and the setter below never stores null.
        return getDeletedPrintedCartObjects().size() > 0;
    }

    public List<CartObject> getDeletedPrintedCartObjects() {
        return mDeletedPrintedCartObjects;
    }

    /**
     * A null argument empties the current list instead of storing null, which keeps
     * hasDeletedPrintedCartObjects from failing.
     */
    public void setDeletedPrintedCartObjects(List<CartObject> deletedPrintedObjects) {
        if (deletedPrintedObjects != null) {
            mDeletedPrintedCartObjects = deletedPrintedObjects;
        } else {
            mDeletedPrintedCartObjects.clear();
        }
    }

    public int getObjectCount() {
        // Counts items and discounts together; getItemCount counts items only.
        return mCartObjects.size();
    }

    public int getItemCount() {
        return getItems().size();
    }
    public void setItemCountWithQty(BigDecimal itemCount){
        mItemCountWithQty = itemCount;
    }

    public BigDecimal getItemCountWithQty(){
        return mItemCountWithQty;
    }

    public List<TxDbNote> getTransactionNotes() {
        return mTransaction.getNotes();
    }

    /**
     * A station item is one whose print station id is greater than zero. That rule is shared by
     * the printable-item methods below.
     */
    public boolean hasStationItems() {
        boolean hasStationItems = false;
        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isItem()
                    && cartObject.getCartItem().getPrintStationId() > 0) {
                hasStationItems = true;
                break;
            }
        }
        return hasStationItems;
    }

    public boolean hasUnprintedItems() {
        return getUnprintedItemCount() > 0;
    }

    public int getUnprintedItemCount() {
        // Unprinted means a station item with no print time yet.
        return getPrintableItems(true).size();
    }

    public boolean hasPrintedItems() {
        return getPrintedItemCount() > 0;
    }

    public int getPrintedItemCount() {
        // All station items minus the unprinted ones. For 5 station items of which 2 have no print
        // time, this gives 5 - 2 = 3 printed.
        return getPrintableItems(false).size() - getPrintableItems(true).size();
    }

    public boolean hasPrintableItems() {
        return getPrintableItemCount() > 0;
    }

    public int getPrintableItemCount() {
        return getPrintableItems(false).size();
    }

    /**
     * Returns the latest print time among station items, or null when none has been printed.
     */
    public Date getMostRecentStationPrintDateTime() {
        Date maxPrintDateTime = null;
        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isItem()) {
                CartItem cartItem = cartObject.getCartItem();

                if (cartItem.getPrintStationId() > 0
                    && cartItem.getPrintDateTime() != null) {

                    if (maxPrintDateTime != null) {
                        if (cartItem.getPrintDateTime().after(maxPrintDateTime)) {
                            maxPrintDateTime = cartItem.getPrintDateTime();
                        }
                    } else {
                        maxPrintDateTime = cartItem.getPrintDateTime();
                    }
                }
            }
        }

        return maxPrintDateTime;
    }

    /**
     * true keeps only station items with no print time; false keeps every station item, printed or
     * not.
     */
    public List<CartObject> getPrintableItems(boolean onlyIncludeUnprintedItems) {
        List<CartObject> items = new ArrayList<>();

        for (CartObject cartObject : mCartObjects) {
            if (cartObject.isItem()
                    && cartObject.getCartItem().getPrintStationId() > 0) {
                if (onlyIncludeUnprintedItems) {
                    if (cartObject.getCartItem().getPrintDateTime() == null) {
                        items.add(cartObject);
                    }
                } else {
                    items.add(cartObject);
                }
            }
        }

        return items;
    }

    /**
     * Clears items, discounts, taxes and notes, but leaves tenders and fees in place. Totals are
     * recomputed so the header does not keep amounts for objects that are gone.
     */
    public synchronized void clear(boolean alsoClearContact) {

        mCartObjects.clear();
        mDeletedPrintedCartObjects.clear();
        mCartTaxes.clear();
        mTransaction.setNotes(null);
        // Clears the customer link only on request: the loyalty id, the customer id and the
        // loyalty metadata.
        if (alsoClearContact) {
            mTransaction.setCustomerLoyaltyId(null);
            mTransaction.setCustomerId(null);
            getTransactionMetaData().setLoyaltyMetaData(null);
            mTransaction.setMetaData(getTransactionMetaData());
        }

        calculateItemTotals();
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Checks if the cart contains the given message
     */
    public boolean hasMessage(int messageId) {
        // Each note's metadata is parsed as a MessageDto JSON string. This relies on every note
        // carrying metadata that parses to a non-null message.
        boolean hasMessage = false;
        if (getTransactionNotes() != null) {
            for (TxDbNote note : getTransactionNotes()) {
                MessageDto messageDto = GsonHelper.createGson()
                                            .fromJson(note.getMetaData(),
                                                      MessageDto.class);
                if (messageDto.getId() == messageId) {
                    hasMessage = true;
                    break;
                }
            }
        }
        return hasMessage;
    }

    /**
     * Gives the note a fresh number and stamps creation and revision with the transaction user
     * before appending it.
     */
    public synchronized void addNote(TxDbNote transactionNote) {

        transactionNote.setNoteNumber(getNewNumber());
        transactionNote.setTransactionNumber(getTransactionNumber());
        transactionNote.setCreationDateTime(new Date());
        transactionNote.setCreationUserId(getTransactionUserId());
        transactionNote.setRevisionDateTime(new Date());
        transactionNote.setRevisionUserId(getTransactionUserId());

        List<TxDbNote> transactionNotes = getTransactionNotes();
        // The transaction may have no notes list yet; a new one is created and stored back through
        // setNotes.
        if (transactionNotes == null) {
            transactionNotes = new ArrayList<>();
        }
        transactionNotes.add(transactionNote);
        mTransaction.setNotes(transactionNotes);

        updateTransactionRevision();
        commitToDb();
    }

    public boolean isEmpty() {
        // A cart counts as empty only when it has no objects and no tenders at all.
        // resyncTransactionStartDateTimesIfNeeded relies on this.
        return mCartObjects.isEmpty()
               && getAllTenders().size() == 0;
    }

    /**
     * Stores a key/value number in the auxiliary number map and commits the cart.
     * @param auxNumberKey The number to replace
     * @param auxNumberValue The replacement number
     */
    @SuppressLint("UseSparseArrays")
    public void putInAuxiliaryNumberMap(long auxNumberKey, long auxNumberValue) {
        // Works on the metadata under the cart lock so two callers cannot lose each other's
        // entries; the map is created on first use. setCartMetaData then saves the change.
        synchronized (this) {
            CartMetaData cartMetaData = getCartMetaData();
            if (cartMetaData == null) {
                cartMetaData = new CartMetaData();
            }
            Map<Long, Long> auxNumberMap = cartMetaData.getAuxiliaryNumberMap();
            if (auxNumberMap == null) {
                auxNumberMap = new HashMap<>();
            }
            auxNumberMap.put(auxNumberKey, auxNumberValue);
            cartMetaData.setAuxiliaryNumberMap(auxNumberMap);
            setCartMetaData(cartMetaData);
        }
    }

    /**
     * Gets the value mapped to the key in the auxiliary number map.
     * @param auxNumberKey The key
     * @return The mapped value (or -1)
     */
    public long getFromAuxiliaryNumberMap(long auxNumberKey) {
        // Returns -1 when there is no metadata, no map or no entry, so a stored value of -1 cannot
        // be told apart from a missing key.
        CartMetaData cartMetaData = getCartMetaData();
        if (cartMetaData != null
            && cartMetaData.getAuxiliaryNumberMap() != null
            && cartMetaData.getAuxiliaryNumberMap().get(auxNumberKey) != null) {
            return cartMetaData.getAuxiliaryNumberMap().get(auxNumberKey);
        }
        return -1;
    }

    /**
     * Removes the key from the auxiliary number map and commits the cart.
     * @param auxNumberKey The key in the map to remove
     */
    public void removeFromAuxiliaryNumberMap(long auxNumberKey) {
        // Saves only when the key was actually present; removing an absent key does nothing and
        // queues no save.
        synchronized (this) {
            CartMetaData cartMetaData = getCartMetaData();
            if (cartMetaData != null
                    && cartMetaData.getAuxiliaryNumberMap() != null
                    && cartMetaData.getAuxiliaryNumberMap().get(auxNumberKey) != null) {
                cartMetaData.getAuxiliaryNumberMap().remove(auxNumberKey);
                setCartMetaData(cartMetaData);
            }
        }
    }

    /**
     * While the cart is still empty, adding something moves the creation and revision times to
     * now, so the transaction appears to start at its first addition rather than when the cart was
     * built.
     */
    private void resyncTransactionStartDateTimesIfNeeded() {
        if (isEmpty()) {
            Date creationDateTime = new Date();
            mTransaction.setCreationDateTime(creationDateTime);
            mTransaction.setRevisionDateTime(creationDateTime);
        }
    }

    /**
     * Adds a CartObject to the Cart.
     *
     * @deprecated
     * Use the {@link #addItem(CartItem)} or {@link #addDiscount(CartDiscount)}.
     */
    @Deprecated
    public synchronized void addObject(CartObject cartObject) {
        // Unlike addItem, the addObject family changes the caller's CartObject in place and stores
        // that same instance.
        addObject(cartObject, null, null);
    }

    /**
     * Passes no modifiers, so only the given taxes are attached.
     */
    @Deprecated
    public synchronized void addObject(CartObject cartObject, List<CartTax> cartTaxes) {
        addObject(cartObject, null, cartTaxes);
    }

    /**
     * Adds a CartObject to the Cart.
     *
     * @deprecated
     * Use the {@link #addItem(CartItem, List, List)} or {@link #addDiscount(CartDiscount)}.
     */
    @Deprecated
    public synchronized void addObject(CartObject cartObject, List<CartItemModifier> cartItemModifiers, List<CartTax> cartTaxes) {

        // Must come before the object is added, because isEmpty stops being true afterwards.
        resyncTransactionStartDateTimesIfNeeded();

        //populate metadata for the cart
        long transactionNumber = getTransactionNumber();
        cartObject.setTransactionNumber(transactionNumber);

        if (cartObject.isItem()) {

            CartItem cartItem = cartObject.getCartItem();
            // The item is numbered first and its modifiers afterwards, so the item always receives
            // the earlier number.
            cartItem.setItemNumber(getNewNumber());

            // Add associated cartItemModifiers if we have any
            if (cartItemModifiers != null) {
                for (CartItemModifier cartItemModifier : cartItemModifiers) {
                    cartObject.getCartItem().addModifier(cartItemModifier);
                }
            }

            // assign modifier numbers
            if (cartItem.getModifiers() != null
                && cartItem.getModifiers().size() > 0) {
                for (CartItemModifier cartItemModifier : cartItem.getModifiers()) {
                    cartItemModifier.setModifierNumber(getNewNumber());
                }
            }

            // if this is a discountable cart item, then add order-level discount references, if any
            updateOrderLevelDiscountsAssociatedItemValues(cartObject);

            // Links taxes after the item number is set, because tax associations are keyed by that
            // number.
            addTaxes(cartTaxes, cartItem);

        } else if (cartObject.isDiscount()) {
            CartDiscount cartDiscount = cartObject.getCartDiscount();
            // The discount number must exist before tender links are built, because those links
            // record it on each tender.
            cartDiscount.setDiscountNumber(getNewNumber());

            // add order-level discount associated item/cash-tender references, if any
            setOrderLevelDiscountAssociatedItemValues(cartObject, false);
            setOrderLevelDiscountAssociatedCashTenderValues(cartObject, false);
        }

        mCartObjects.add(cartObject);

        // The unprinted count is refreshed before the totals, then the header is stamped and saved
        // once.
        updateUnprintedItemCount();
        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized CartObject addItem(CartItem cartItem) {
        return addItem(cartItem, null, null);
    }

    public synchronized CartObject addItem(CartItem cartItem, List<CartTax> cartTaxes) {
        return addItem(cartItem, null, cartTaxes);
    }

    /**
     * Adds a copy of the {@link CartItem} to the Cart.
     *
     * @return The {@link CartObject} containing the given item.
     */
    public synchronized CartObject addItem(CartItem cartItem, List<CartItemModifier> cartItemModifiers, List<CartTax> cartTaxes) {

        // Same flow as addObject, except the caller's item and modifiers are copied, so later
        // changes to the arguments do not reach the cart.
        resyncTransactionStartDateTimesIfNeeded();

        CartItem newCartItem = new CartItem(cartItem);
        newCartItem.setItemNumber(getNewNumber());

        // Add associated cartItemModifiers if we have any
        if (cartItemModifiers != null) {
            for (CartItemModifier cartItemModifier : cartItemModifiers) {
                newCartItem.addModifier(new CartItemModifier(cartItemModifier));
            }
        }

        // assign modifier numbers
        if (newCartItem.getModifiers() != null
            && newCartItem.getModifiers().size() > 0) {
            for (CartItemModifier cartItemModifier : newCartItem.getModifiers()) {
                // Every modifier on the copy is renumbered, including ones that were copied in
                // with the item itself, so none keeps a number from another cart or item.
                cartItemModifier.setModifierNumber(getNewNumber());
            }
        }

        CartObject cartObject = new CartObject(newCartItem);
        cartObject.setTransactionNumber(getTransactionNumber());

        // if this is a discountable cart item, then add order-level discount references, if any
        updateOrderLevelDiscountsAssociatedItemValues(cartObject);

        // Taxes are keyed by the copy's new number, not the caller's item number.
        addTaxes(cartTaxes, newCartItem);

        mCartObjects.add(cartObject);

        updateUnprintedItemCount();
        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();

        // Returns the cart's own CartObject; later updates should be made through the setters here
        // so that totals and persistence stay in step.
        return cartObject;
    }

    /**
     * Copies the discount and numbers it. It does not reset the transaction start time the way
     * item additions do.
     */
    public synchronized CartObject addDiscount(CartDiscount cartDiscount) {
        CartDiscount newCartDiscount = new CartDiscount(cartDiscount);
        newCartDiscount.setDiscountNumber(getNewNumber());

        CartObject cartObject = new CartObject(newCartDiscount);
        cartObject.setTransactionNumber(getTransactionNumber());

        // add order-level discount associated item/cash-tender references, if any
        setOrderLevelDiscountAssociatedItemValues(cartObject, false);
        setOrderLevelDiscountAssociatedCashTenderValues(cartObject, false);

        mCartObjects.add(cartObject);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();

        return cartObject;
    }

    /**
     * Copies another cart's objects in through addItem and addDiscount, so every copy receives new
     * numbers and each addition saves separately. Taxes come from the source cart's tax list for
     * each item.
     */
    public synchronized void addCart(Cart cart, boolean includeDiscounts) {
        for (CartObject cartObject : cart.getCartObjects()) {
            if (includeDiscounts || !cartObject.isDiscount()) {
                if (cartObject.isDiscount()) {
                    addDiscount(cartObject.getCartDiscount());
                } else {
                    // Without discounts, the copied item's discount links are cleared, because
                    // they point to discount numbers from the source cart that will not exist
                    // here.
                    if (!includeDiscounts) {
                        CartItem cartItem = new CartItem(cartObject.getCartItem());
                        cartItem.setAssociatedDiscountNumbers(null);
                        cartItem.setAssociatedDiscountAmounts(null);
                        addItem(cartItem, cart.getAssociatedTaxesForItem(cartObject));
                    } else {
                        addItem(cartObject.getCartItem(), cart.getAssociatedTaxesForItem(cartObject));
                    }
                }
            }
        }
    }

    /**
     * Links an item to its taxes. Taxes are merged by inventory id, so one CartTax per inventory
     * id covers every item it applies to. Each link gets a new item-tax number and a zero amount
     * for the calculator to fill. Example: the cart has tax inventory 7 on item 100; adding item
     * 200 with taxes 7 and 9 links 7 to items 100 and 200 and creates a new tax 9 linked to 200.
     */
    private void addTaxes(List<CartTax> cartTaxes, CartItem newCartItem) {
        if (cartTaxes != null) {
            // remove duplicate taxes, such as multiple taxes of the same inventory ID associated with an item
            cartTaxes = removeDuplicateTaxesIfNeeded(cartTaxes);

            if (mCartTaxes == null) {
                mCartTaxes = new ArrayList<>();
            }
            long cartItemNumber = newCartItem.getItemNumber();
            // With existing taxes, each incoming tax first looks for a match to join; the
            // empty-cart branch below creates every tax new.
            if (mCartTaxes.size() > 0) {
                for (CartTax newCartTax : cartTaxes) {
                    boolean newTax = true;
                    for (CartTax existingCartTax : mCartTaxes) {
                        if (existingCartTax.getInventoryId() == newCartTax.getInventoryId()) {
                            newTax = false;
                            existingCartTax.addAssociatedItemNumber(cartItemNumber);
                            existingCartTax.addAssociatedItemTaxAmount(BigDecimal.ZERO);
                            existingCartTax.addAssociatedItemTaxNumber(getNewNumber());
                            break;
                        }
                    }
                    if (newTax) {
                        // A copy made through the two-argument constructor gets its own tax number
                        // before this item is linked to it.
                        CartTax cartTax = new CartTax(newCartTax, false);
                        cartTax.setTaxNumber(getNewNumber());
                        cartTax.addAssociatedItemNumber(cartItemNumber);
                        cartTax.addAssociatedItemTaxAmount(BigDecimal.ZERO);
                        cartTax.addAssociatedItemTaxNumber(getNewNumber());

                        mCartTaxes.add(cartTax);
                    }
                }
            } else {
                for (CartTax newCartTax : cartTaxes) {
                    CartTax cartTax = new CartTax(newCartTax, false);
                    cartTax.setTaxNumber(getNewNumber());
                    cartTax.addAssociatedItemNumber(cartItemNumber);
                    cartTax.addAssociatedItemTaxAmount(BigDecimal.ZERO);
                    cartTax.addAssociatedItemTaxNumber(getNewNumber());
                    mCartTaxes.add(cartTax);
                }
            }
        }
    }

    /**
     * Keeps the first tax for each inventory id and drops later ones; order is preserved. For
     * inventory ids 3, 5, 3 the result is 3, 5.
     */
    private List<CartTax> removeDuplicateTaxesIfNeeded(List<CartTax> cartTaxes) {
        List<CartTax> dedupedCartTaxes = new ArrayList<>();
        for (CartTax cartTax : cartTaxes) {
            boolean containsInventoryId = false;
            for (CartTax dedupedCartTax : dedupedCartTaxes) {
                if (cartTax.getInventoryId() == dedupedCartTax.getInventoryId()) {
                    containsInventoryId = true;
                    break;
                }
            }
            if (!containsInventoryId) {
                dedupedCartTaxes.add(cartTax);
            }
        }
        return dedupedCartTaxes;
    }

    /**
     * Mirrors the unprinted station item count into the header, so the count is saved with the
     * transaction.
     */
    private void updateUnprintedItemCount() {
        mTransaction.setItemsNotPrinted(getUnprintedItemCount());
    }

    /**
     * Appends the new item to every order-level discount. Each discount gets one new item-discount
     * number, the item's object number and a zero amount, always added to all three lists together
     * so they stay the same length.
     */
    private void updateOrderLevelDiscountsAssociatedItemValues(CartObject cartObject) {
        // if this is a discountable cart item, then add order-level discount references, if any
        if (cartObject.getCartItem().isDiscountable()
            && containsOrderLevelDiscounts()) {

            for (CartObject cartDiscountObject : getDiscounts(DiscountLevelType.Order)) {
                CartDiscount cartDiscount = cartDiscountObject.getCartDiscount();
                List<Long> associatedItemDiscountNumbers;
                if (cartDiscount.getAssociatedItemDiscountNumbers() == null) {
                    associatedItemDiscountNumbers = new ArrayList<>();
                } else {
                    associatedItemDiscountNumbers = cartDiscount.getAssociatedItemDiscountNumbers();
                }
                List<Long> associatedItemNumbers;
                if (cartDiscount.getAssociatedItemNumbers() == null) {
                    associatedItemNumbers = new ArrayList<>();
                } else {
                    associatedItemNumbers = cartDiscount.getAssociatedItemNumbers();
                }
                List<BigDecimal> associatedItemDiscountAmounts;
                if (cartDiscount.getAssociatedItemDiscountAmounts() == null) {
                    associatedItemDiscountAmounts = new ArrayList<>();
                } else {
                    associatedItemDiscountAmounts = cartDiscount.getAssociatedItemDiscountAmounts();
                }
                associatedItemDiscountNumbers.add(getNewNumber());
                associatedItemNumbers.add(cartObject.getObjectNumber());
                associatedItemDiscountAmounts.add(BigDecimal.ZERO);
                // Passes commit false: the revision is stamped but no recalculation runs, because
                // the caller recalculates after the item is in the list.
                setDiscountItemAssns(cartDiscountObject, associatedItemDiscountNumbers, associatedItemNumbers, associatedItemDiscountAmounts, false);
            }
        }
    }

    /**
     * Rebuilds an order-level, non-promotion discount's item links from scratch: every item is
     * linked when the discount ignores the discountable policy, otherwise only discountable items.
     * Promotions and other levels are left alone.
     */
    private void setOrderLevelDiscountAssociatedItemValues(CartObject cartObject, boolean commitToDb) {
        CartDiscount cartDiscount = cartObject.getCartDiscount();

        if (cartDiscount.getLevelType() != null
            && cartDiscount.getLevelType() == DiscountLevelType.Order
            && cartDiscount.getMode() != DiscountMode.Promotion) {

            List<Long> associatedItemDiscountNumbers = new ArrayList<>();
            List<Long> associatedItemNumbers = new ArrayList<>();
            List<BigDecimal> associatedItemDiscountAmounts = new ArrayList<>();

            for (CartObject itemCartObject : getItems()) {
                CartItem itemCartItem = itemCartObject.getCartItem();

                // if the item is discountable or the discount ignores discountable policy
                if (itemCartItem.isDiscountable() || cartDiscount.ignoresDiscountablePolicy()) {
                    associatedItemDiscountNumbers.add(getNewNumber());
                    associatedItemNumbers.add(itemCartItem.getItemNumber());
                    associatedItemDiscountAmounts.add(BigDecimal.ZERO);
                }
            }

            // true routes through setDiscountItemAssns, which also stamps the revision; false sets
            // the lists directly on the discount. Both callers here pass false.
            if (commitToDb) {
                setDiscountItemAssns(cartObject, associatedItemDiscountNumbers, associatedItemNumbers, associatedItemDiscountAmounts, false);

            } else {
                CartDiscount newCartDiscount = cartObject.getCartDiscount();
                newCartDiscount.setAssociatedItemDiscountNumbers(associatedItemDiscountNumbers);
                newCartDiscount.setAssociatedItemNumbers(associatedItemNumbers);
                newCartDiscount.setAssociatedItemDiscountAmounts(associatedItemDiscountAmounts);
            }
        }
    }

    /**
     * For an order-level, non-promotion discount that already lists tender numbers, keeps only
     * those tenders that are still paid and gives each a new tender-discount number and a zero
     * amount. Tender numbers with no paid tender are dropped. Each kept tender also records the
     * discount's number with a zero amount, so the link exists on both sides.
     */
    private void setOrderLevelDiscountAssociatedCashTenderValues(CartObject cartDiscountObject, boolean commitToDb) {
        // add order-level discount associated paid cash-tender references, if any
        if (cartDiscountObject.getCartDiscount().getLevelType() != null
            && cartDiscountObject.getCartDiscount().getLevelType() == DiscountLevelType.Order
            && cartDiscountObject.getCartDiscount().getMode() != DiscountMode.Promotion
            && cartDiscountObject.getCartDiscount().getAssociatedTenderNumbers() != null) {

            List<Long> associatedTenderDiscountNumbers = new ArrayList<>();
            List<Long> associatedTenderNumbers = new ArrayList<>();
            List<BigDecimal> associatedTenderDiscountAmounts = new ArrayList<>();

            for (Long cartDiscountAssociatedTenderNumber : cartDiscountObject.getCartDiscount().getAssociatedTenderNumbers()) {

                for (TxDbTender paidHistoryTxDbTender : getPaidTenders()) {
                    // The boxed Long is unboxed for this comparison, so matching is by value.
                    if (cartDiscountAssociatedTenderNumber == paidHistoryTxDbTender.getTenderNumber()) {
                        // assign a new number to the tender discount and link the tender
                        associatedTenderDiscountNumbers.add(getNewNumber());
                        associatedTenderNumbers.add(paidHistoryTxDbTender.getTenderNumber());
                        associatedTenderDiscountAmounts.add(BigDecimal.ZERO); // always zero initially
                        paidHistoryTxDbTender.addAssociatedDiscountNumber(cartDiscountObject.getCartDiscount().getDiscountNumber());
                        paidHistoryTxDbTender.addAssociatedDiscountAmount(BigDecimal.ZERO); // always zero initially
                        break;
                    }
                }
            }

            if (commitToDb) {
                setDiscountTenderAssns(cartDiscountObject, associatedTenderDiscountNumbers, associatedTenderNumbers, associatedTenderDiscountAmounts, false);

            } else {
                CartDiscount cartDiscount = cartDiscountObject.getCartDiscount();
                cartDiscount.setAssociatedTenderDiscountNumbers(associatedTenderDiscountNumbers);
                cartDiscount.setAssociatedTenderNumbers(associatedTenderNumbers);
                cartDiscount.setAssociatedTenderDiscountAmounts(associatedTenderDiscountAmounts);
            }
        }
    }

    /**
     * Setters from here to setDiscountSetValues share one pattern: change one field, recalculate
     * when the field affects money, stamp the revision and save.
     */
    public synchronized void setItemUnitPrice(CartObject cartItemObject, BigDecimal value) {
        cartItemObject.getCartItem().setUnitPrice(value);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Metadata does not affect totals, so no recalculation runs before the save.
     */
    public synchronized void setItemMetaData(CartObject cartItemObject, CartItemMetaData value) {
        cartItemObject.getCartItem().setMetaData(value);

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setItemAdditionalInfo(CartObject cartItemObject, CartItemAdditionalInfo value) {
        cartItemObject.getCartItem().setAdditionalInfo(value);

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * The old quantity has to be read before the new one is written, because the refund rescaling
     * divides by it.
     */
    public synchronized void setItemQuantity(CartObject cartItemObject, BigDecimal value) {
        // save existing quantity for refund purposes
        BigDecimal oldQuantity = cartItemObject.getCartItem().getQuantity();

        cartItemObject.getCartItem().setQuantity(value);

        // Only in refund-calculation mode are the item's discount and tax amounts rescaled to the
        // new quantity before the calculator runs.
        if (mCartBehavior.isCalculatingRefund()) {
            prepareItemQuantitiyForRefundCalculation(cartItemObject, oldQuantity.negate());
        }

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setItemRefundedQuantity(CartObject cartObject, BigDecimal value) {
        cartObject.getCartItem().setRefundedQuantity(value);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Modifiers that already have a positive number keep it; zero or negative ones get a new
     * number. The list passed in becomes the item's modifier list.
     */
    public synchronized void setItemModifiers(CartObject cartObject, List<CartItemModifier> cartItemModifiers) {
        // assign numbers to modifiers that don't have one
        for (CartItemModifier cartItemModifier : cartItemModifiers) {
            if (cartItemModifier.getModifierNumber() <= 0) {
                cartItemModifier.setModifierNumber(getNewNumber());
            }
        }

        cartObject.getCartItem().setModifiers(cartItemModifiers);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Printing changes the unprinted count, so the header copy of that count is refreshed before
     * saving.
     */
    public synchronized void setItemPrintDateTime(CartObject cartItemObject, Date printDateTime) {
        cartItemObject.getCartItem().setPrintDateTime(printDateTime);
        updateUnprintedItemCount();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * A discount has no title, so the value is written to both its name and its description.
     * Objects that are neither item nor discount are still stamped and saved.
     */
    public synchronized void setItemTitle(CartObject cartItemObject, String value) {
        // the object can be either an Item or a Discount
        if (cartItemObject.isItem()) {
            cartItemObject.getCartItem().setTitle(value);

        } else if (cartItemObject.isDiscount()) {
            cartItemObject.getCartDiscount().setName(value);
            cartItemObject.getCartDiscount().setDescription(value);
        }

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setItemComments(CartObject cartObject, String value) {
        cartObject.getCartItem().setComments(value);

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setDiscountType(CartObject cartObjectDiscount, DiscountType value) {
        cartObjectDiscount.getCartDiscount().setType(value);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setDiscountLevelType(CartObject cartObjectDiscount, DiscountLevelType value) {
        cartObjectDiscount.getCartDiscount().setLevelType(value);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setDiscountAmount(CartObject cartObjectDiscount, BigDecimal value) {
        cartObjectDiscount.getCartDiscount().setAmount(value);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setDiscountSetValues(CartObject cartObjectDiscount, BigDecimal setAmount, BigDecimal setPercentage) {
        cartObjectDiscount.getCartDiscount().setSetAmount(setAmount);
        cartObjectDiscount.getCartDiscount().setSetPercentage(setPercentage);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Removing an item first records it if it was printed at a station, then strips its discount
     * and tax links, then drops taxes left with no item. Removing a discount only takes it out of
     * the list; the items keep their links to it.
     */
    public synchronized void removeObject(CartObject cartObjectToRemove) {

        if (cartObjectToRemove.isItem()) {
            if (cartObjectToRemove.getCartItem().getPrintStationId() > 0
                && cartObjectToRemove.getCartItem().getPrintDateTime() != null) {
                mDeletedPrintedCartObjects.add(cartObjectToRemove);
            }

            updateAssociatedItemDiscountNumbersIfNecessary(cartObjectToRemove);
            updateAssociatedItemTaxNumbersIfNecessary(cartObjectToRemove);
            // Orphan taxes are found through their links, not by item presence. The removed item
            // is still in the list at this point, but its tax links were just stripped, so a tax
            // that covered only this item counts as orphaned.
            updateTaxesIfNecessary();
        }

        mCartObjects.remove(cartObjectToRemove);

        // After an item with a message id leaves the cart, the message's note is deleted, but only
        // when no remaining item refers to the same message id.
        if ((cartObjectToRemove.isItem())
                && (cartObjectToRemove.getCartItem().getAdditionalInfo() != null) 
                && (cartObjectToRemove.getCartItem().getAdditionalInfo().getMessageId() > 0)) {
            
            boolean hasMessageStillAttachedToAnItem = false;
            
            for (CartObject cartObject : mCartObjects) {
                if (cartObject.isItem()
                        && cartObject.getCartItem().getAdditionalInfo() != null
                        && cartObject.getCartItem().getAdditionalInfo().getMessageId() ==
                                cartObjectToRemove.getCartItem().getAdditionalInfo().getMessageId()) {
                    hasMessageStillAttachedToAnItem = true;
                    break;
                }            
            }
            
            if (!hasMessageStillAttachedToAnItem) {
                
                // Look for the note
                TxDbNote note = getTxDbNoteFromMessageId(cartObjectToRemove.getCartItem().getAdditionalInfo().getMessageId());
                
                // Remove the note
                if (note != null && getTransactionNotes() != null) {
                    // Removes the note from the header's live list, so it leaves the transaction
                    // with the save below.
                    getTransactionNotes().remove(note);
                }
            }
                    
        }

        updateUnprintedItemCount();
        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }
    
    /**
     * Returns the first note whose parsed metadata carries this message id, or null. Each note is
     * parsed the same way as in hasMessage.
     */
    public TxDbNote getTxDbNoteFromMessageId(int messageId) {
        TxDbNote returnNote = null;
        
        if (getTransactionNotes() != null) {
            for (TxDbNote note : getTransactionNotes()) {
                MessageDto messageDto = GsonHelper.createGson()
                        .fromJson(note.getMetaData(),
                                MessageDto.class);
                
                if (messageDto.getId() == messageId) {
                    returnNote = note;
                    break;
                }
            }
        }
        
        return returnNote;
    }

    /**
     * For each discount the item refers to, rebuilds that discount's three parallel lists without
     * the entries for this item, comparing against the item's object number. Discount numbers that
     * match no discount in the cart are skipped.
     */
    private void updateAssociatedItemDiscountNumbersIfNecessary(CartObject cartItemObjectToRemove) {
        if (cartItemObjectToRemove.getCartItem().getAssociatedDiscountNumbers() != null
            && cartItemObjectToRemove.getCartItem().getAssociatedDiscountNumbers().size() > 0) {
            for (Long itemDiscountNumber : cartItemObjectToRemove.getCartItem().getAssociatedDiscountNumbers()) {
                CartObject cartDiscountObject = getDiscountByCartObjectNumber(itemDiscountNumber);
                if (cartDiscountObject != null) {
                    List<Long> associatedItemDiscountNumbers = new ArrayList<>();
                    List<Long> associatedItemNumbers = new ArrayList<>();
                    List<BigDecimal> associatedItemDiscountAmounts = new ArrayList<>();
                    CartDiscount cartDiscount = cartDiscountObject.getCartDiscount();
                    for (int i = 0; i < cartDiscount.getAssociatedItemNumbers().size(); i++) {
                        long associatedItemDiscountNumber = cartDiscount.getAssociatedItemDiscountNumbers().get(i);
                        long associatedItemNumber = cartDiscount.getAssociatedItemNumbers().get(i);
                        BigDecimal associatedItemDiscountAmount = cartDiscount.getAssociatedItemDiscountAmounts().get(i);
                        if (associatedItemNumber != cartItemObjectToRemove.getObjectNumber()) {
                            associatedItemDiscountNumbers.add(associatedItemDiscountNumber);
                            associatedItemNumbers.add(associatedItemNumber);
                            associatedItemDiscountAmounts.add(associatedItemDiscountAmount);
                        }
                    }
                    // commit false: the revision is stamped but totals wait for removeObject's own
                    // recalculation.
                    setDiscountItemAssns(cartDiscountObject, associatedItemDiscountNumbers, associatedItemNumbers, associatedItemDiscountAmounts, false);
                }
            }
        }
    }

    // <editor-fold desc="Cart Tax Stuff">

    public List<CartTax> getAssociatedTaxesForItems() {
        // Collects the taxes used by every item in the cart, one per inventory id.
        return getAssociatedTaxesForItems(mCartObjects);
    }

    /**
     * Wraps a single object so the multi-object lookup below can be reused; a discount object
     * returns an empty list.
     */
    public List<CartTax> getAssociatedTaxesForItem(CartObject cartObjectToRemove) {
        List<CartObject> cartObjectsToRemove = new ArrayList<>();
        cartObjectsToRemove.add(cartObjectToRemove);
        return getAssociatedTaxesForItems(cartObjectsToRemove);
    }

    /**
     * Returns the cart's own tax objects, not copies, linked to any of the given items. The first
     * tax per inventory id wins, even when another tax with the same inventory id is also linked.
     * Non-item objects are skipped.
     */
    public List<CartTax> getAssociatedTaxesForItems(List<CartObject> cartObjectsToRemove) {
        List<CartTax> associatedTaxes = new ArrayList<>();
        for (CartObject cartObjectToRemove : cartObjectsToRemove) {
            if (cartObjectToRemove.isItem()) {
                for (CartTax cartTax : mCartTaxes) {
                    boolean isTaxInList = false;
                    for (CartTax associatedTax : associatedTaxes) {
                        if (cartTax.getInventoryId() == associatedTax.getInventoryId()) {
                            isTaxInList = true;
                        }
                    }
                    if (!isTaxInList && cartTax.isAssociatedWithItemNumber(cartObjectToRemove.getCartItem().getItemNumber())) {
                        associatedTaxes.add(cartTax);
                    }
                }
            }
        }
        return associatedTaxes;
    }

    /**
     * Public variant: replaces the lists, recalculates totals and saves. The private overload's
     * flag controls only the recalculation; the revision is stamped either way.
     */
    public void setDiscountItemAssns(CartObject cartObjectDiscount, List<Long> associatedItemDiscountNumbers, List<Long> associatedItemNumbers, List<BigDecimal> associatedItemDiscountAmounts) {

        setDiscountItemAssns(cartObjectDiscount, associatedItemDiscountNumbers, associatedItemNumbers, associatedItemDiscountAmounts, true);

        commitToDb();
    }

    private void setDiscountItemAssns(CartObject cartObjectDiscount, List<Long> associatedItemDiscountNumbers, List<Long> associatedItemNumbers, List<BigDecimal> associatedItemDiscountAmounts, boolean commit) {

        cartObjectDiscount.getCartDiscount().setAssociatedItemDiscountNumbers(associatedItemDiscountNumbers);
        cartObjectDiscount.getCartDiscount().setAssociatedItemNumbers(associatedItemNumbers);
        cartObjectDiscount.getCartDiscount().setAssociatedItemDiscountAmounts(associatedItemDiscountAmounts);

        if (commit) {
            calculateItemTotals();
        }

        updateTransactionRevision();
    }

    /**
     * Same shape as setDiscountItemAssns, applied to a discount's tender-side lists.
     */
    public void setDiscountTenderAssns(CartObject cartObjectDiscount, List<Long> associatedTenderDiscountNumbers, List<Long> associatedTenderNumbers, List<BigDecimal> associatedTenderDiscountAmounts) {

        setDiscountTenderAssns(cartObjectDiscount, associatedTenderDiscountNumbers, associatedTenderNumbers, associatedTenderDiscountAmounts, true);

        commitToDb();
    }

    private void setDiscountTenderAssns(CartObject cartObjectDiscount, List<Long> associatedTenderDiscountNumbers, List<Long> associatedTenderNumbers, List<BigDecimal> associatedTenderDiscountAmounts, boolean commit) {

        cartObjectDiscount.getCartDiscount().setAssociatedTenderDiscountNumbers(associatedTenderDiscountNumbers);
        cartObjectDiscount.getCartDiscount().setAssociatedTenderNumbers(associatedTenderNumbers);
        cartObjectDiscount.getCartDiscount().setAssociatedTenderDiscountAmounts(associatedTenderDiscountAmounts);

        if (commit) {
            calculateItemTotals();
        }

        updateTransactionRevision();
    }

    /**
     * For each item-tax number on the removed item, finds the owning tax and rebuilds its three
     * parallel lists without this item, comparing by item number. The index loop assumes the three
     * lists have the same length.
     */
    private void updateAssociatedItemTaxNumbersIfNecessary(CartObject cartItemObjectToRemove) {
        if (cartItemObjectToRemove.getCartItem().getAssociatedItemTaxNumbers() != null
            && cartItemObjectToRemove.getCartItem().getAssociatedItemTaxNumbers().size() > 0) {
            for (Long itemTaxNumber : cartItemObjectToRemove.getCartItem().getAssociatedItemTaxNumbers()) {
                CartTax cartTax = getCartTaxByItemTaxNumber(itemTaxNumber);
                if (cartTax != null) {
                    List<Long> associatedItemTaxNumbers = new ArrayList<>();
                    List<Long> associatedItemNumbers = new ArrayList<>();
                    List<BigDecimal> associatedItemTaxAmounts = new ArrayList<>();
                    for (int i = 0; i < cartTax.getAssociatedItemNumbers().size(); i++) {
                        long associatedItemTaxNumber = cartTax.getAssociatedItemTaxNumbers().get(i);
                        long associatedItemNumber = cartTax.getAssociatedItemNumbers().get(i);
                        BigDecimal associatedItemTaxRate = cartTax.getAssociatedItemTaxAmounts().get(i);
                        if (associatedItemNumber != cartItemObjectToRemove.getCartItem().getItemNumber()) {
                            associatedItemTaxNumbers.add(associatedItemTaxNumber);
                            associatedItemNumbers.add(associatedItemNumber);
                            associatedItemTaxAmounts.add(associatedItemTaxRate);
                        }
                    }
                    cartTax.setAssociatedItemTaxNumbers(associatedItemTaxNumbers);
                    cartTax.setAssociatedItemNumbers(associatedItemNumbers);
                    cartTax.setAssociatedItemTaxAmounts(associatedItemTaxAmounts);
                    // It's not necessary to update permanent storage as it will be updated automatically
                }
            }
        }
    }

    /**
     * Orphans are collected first and removed afterwards, because removing from mCartTaxes while
     * iterating it would throw ConcurrentModificationException.
     */
    private void updateTaxesIfNecessary() {
        List<CartTax> orphanTaxes = new ArrayList<>();
        for (CartTax cartTax : mCartTaxes) {
            boolean hasItem = false;
            for (CartObject itemCartObject : getItems()) {
                if (cartTax.isAssociatedWithItemNumber(itemCartObject.getCartItem().getItemNumber())) {
                    hasItem = true;
                    break;
                }
            }
            if (!hasItem) {
                orphanTaxes.add(cartTax);
            }
        }
        if (orphanTaxes.size() > 0) {
            for (CartTax orphanTax : orphanTaxes) {
                mCartTaxes.remove(orphanTax);
            }
        }
    }

    // </editor-fold>

    public void removeDiscounts() {
        // Loops over the sorted copy from getDiscounts, so removeObject can shrink mCartObjects
        // safely. Each removal recalculates and saves on its own.
        for (CartObject cartObject : getDiscounts()) {
            removeObject(cartObject);
        }
    }

    /**
     * Removes only discounts flagged as loyalty rewards, one save each.
     */
    public void removeLoyaltyDiscounts() {
        for (CartObject cartObject : getDiscounts()) {
            if (cartObject.getCartDiscount().isLoyaltyReward()) {
                removeObject(cartObject);
            }
        }
    }

    /**
     * Linear search over the sorted live list; returns the first object with the number, or null.
     */
    public CartObject getItemByCartObjectNumber(long cartObjectNumber) {
        CartObject cartObjectItem = null;
        for (CartObject cartObject : getCartObjects()) {
            if (cartObject.getObjectNumber() == cartObjectNumber) {
                cartObjectItem = cartObject;
                break;
            }
        }
        return cartObjectItem;
    }

    /**
     * Returns the first item for the inventory id, or null; duplicate items for one inventory id
     * are not distinguished.
     */
    public CartObject getItemByInventoryId(int inventoryId) {
        CartObject cartObjectItem = null;
        for (CartObject cartObject : getItems()) {
            if (cartObject.getCartItem().getInventoryId() == inventoryId) {
                cartObjectItem = cartObject;
                break;
            }
        }
        return cartObjectItem;
    }

    public CartObject getDiscountByInventoryId(int inventoryId) {
        CartObject cartObjectDiscount = null;
        for (CartObject cartObject : getDiscounts()) {
            if (cartObject.getCartDiscount().getInventoryId() == inventoryId) {
                cartObjectDiscount = cartObject;
                break;
            }
        }
        return cartObjectDiscount;
    }

    public CartObject getDiscountByDiscountNumber(long discountNumber) {
        CartObject cartObjectDiscount = null;
        for (CartObject cartObject : getDiscounts()) {
            if (cartObject.getCartDiscount().getDiscountNumber() == discountNumber) {
                cartObjectDiscount = cartObject;
                break;
            }
        }
        return cartObjectDiscount;
    }

    public CartObject getDiscountByCartObjectNumber(long cartObjectDiscountNumber) {
        CartObject cartObjectDiscount = null;
        for (CartObject cartObject : getDiscounts()) {
            if (cartObject.getObjectNumber() == cartObjectDiscountNumber) {
                cartObjectDiscount = cartObject;
                break;
            }
        }
        return cartObjectDiscount;
    }

    /**
     * Returns the first tax whose item-tax numbers contain the number, or null. Each tax's
     * item-tax number list is iterated without a null check.
     */
    public CartTax getCartTaxByItemTaxNumber(long itemTaxNumber) {
        CartTax cartTax = null;
        for (Iterator<CartTax> iTax = getTaxes().iterator(); iTax.hasNext(); ) {
            CartTax tax = iTax.next();
            for (Iterator<Long> iItemTax = tax.getAssociatedItemTaxNumbers().iterator(); iItemTax.hasNext(); ) {
                Long itemTaxNo = iItemTax.next();
                if (itemTaxNo == itemTaxNumber) {
                    cartTax = tax;
                    break;
                }
            }
            if (cartTax != null) {
                break;
            }
        }
        return cartTax;
    }

    /**
     * An inventory id of -1 or lower is left out; duplicates are kept, one entry per item line.
     */
    public List<Integer> getItemInventoryIds() {
        List<Integer> inventoryIds = new ArrayList<>();
        for (CartObject cartObject : getItems()) {
            if (cartObject.getCartItem().getInventoryId() > -1) {
                inventoryIds.add(cartObject.getCartItem().getInventoryId());
            }
        }
        return inventoryIds;
    }

    /**
     * Decides which discounts must go when an item is removed. Each discount number on the item
     * must match a discount in the cart, because the lookup result is used without a null check.
     * Item-level discounts always go, bundle discounts are checked against their quantity limits,
     * and other levels stay.
     */
    public List<CartObject> getDiscountsToRemoveFromItemRemoval(CartObject cartItemObjectToRemove) {
        List<CartObject> discountsToRemove = new ArrayList<>();
        if (cartItemObjectToRemove.getCartItem().getAssociatedDiscountNumbers() != null
            && cartItemObjectToRemove.getCartItem().getAssociatedDiscountAmounts() != null) {
            for (Long associatedDiscountNumber : cartItemObjectToRemove.getCartItem().getAssociatedDiscountNumbers()) {
                CartObject cartDiscountObject = null;
                for (CartObject discountObject : getDiscounts()) {
                    if (discountObject.getObjectNumber() == associatedDiscountNumber) {
                        cartDiscountObject = discountObject;
                        break;
                    }
                }
                CartDiscount discount = cartDiscountObject.getCartDiscount();
                switch (discount.getLevelType()) {
                    case Item:
                        discountsToRemove.add(cartDiscountObject);

                        break;
                    case Bundle:
                        boolean removeDiscount = false;

                        // Sums the whole-number quantities of all linked items and then subtracts
                        // the item being removed. Linked items with 1, 1 and 1 leave 2 after one
                        // is removed; intValue drops any fraction, so 1.5 counts as 1.
                        int totalAssociatedItemQuantity = 0;
                        for (Long associatedItemNumber : discount.getAssociatedItemNumbers()) {
                            totalAssociatedItemQuantity += getItemByCartObjectNumber(associatedItemNumber).getCartItem().getQuantity().intValue();
                        }
                        totalAssociatedItemQuantity -= cartItemObjectToRemove.getCartItem().getQuantity().intValue();

                        Integer minQuantity = discount.getMinItems() == null ? -1 : discount.getMinItems();
                        Integer maxQuantity = discount.getMaxItems() == null ? -1 : discount.getMaxItems();

                        // With both limits set, min 3 and max 3 and 2 remaining, the remaining
                        // count is not 3, so the discount is removed. With min 2, max 5 and 2
                        // remaining, the discount is removed only if the remaining count is below
                        // min, so it stays.
                        if (minQuantity > 0 && maxQuantity > 0) {
                            if (minQuantity == maxQuantity) {
                                if (totalAssociatedItemQuantity != minQuantity) {
                                    removeDiscount = true;
                                }
                            } else if ((totalAssociatedItemQuantity >= minQuantity
                                        || totalAssociatedItemQuantity < minQuantity)) {
                                removeDiscount = totalAssociatedItemQuantity < minQuantity;
                            }
                        } else if (minQuantity > 0) {
                            // Only a minimum set: min 2 with 1 remaining removes the discount. A
                            // bundle with no positive minimum is always removed.
                            if (totalAssociatedItemQuantity < minQuantity) {
                                removeDiscount = true;
                            }
                        } else {
                            // no min quantity is set for the bundle
                            removeDiscount = true;
                        }

                        // if the discount should be removed for any reason
                        if (removeDiscount) {
                            discountsToRemove.add(cartDiscountObject);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return discountsToRemove;
    }

    /**
     * Returns the discounts whose discount number appears in the tender's linked discount numbers;
     * each discount is added at most once.
     */
    public List<CartObject> getDiscountsToRemoveFromTenderRemoval(TxDbTender tenderToRemove) {
        List<CartObject> discountsToRemove = new ArrayList<>();
        if (tenderToRemove.getAssociatedDiscountNumber() != null) {
            for (CartObject discount : getDiscounts()) {
                for (Long tenderDiscountNumber : tenderToRemove.getAssociatedDiscountNumber()) {
                    if (discount.getCartDiscount().getDiscountNumber() == tenderDiscountNumber) {
                        discountsToRemove.add(discount);
                        break;
                    }
                }
            }
        }
        return discountsToRemove;
    }

    /**
     * With discounts, checkout needs at least one discountable item whose adjusted total with
     * modifiers is above zero; without discounts, any object at all is enough.
     */
    public boolean isReadyForCheckout() {
        if (containsDiscounts()) {
            return isReadyForCheckoutWithDiscounts();
        } else {
            return isReadyForCheckoutWithoutDiscounts();
        }
    }

    public boolean isReadyForCheckoutWithDiscounts() {
        if (!containsDiscounts()) {
            return true;
        } else {
            for(CartObject cartObject : getItems()) {
                if(cartObject.getCartItem().getAdjustedTotalWithModifiers().compareTo(BigDecimal.ZERO) > 0 && cartObject.getCartItem().isDiscountable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts discounts as well as items.
     */
    public boolean isReadyForCheckoutWithoutDiscounts() {
        return getObjectCount() > 0;
    }

    /**
     * Adds the discount total to the discountable subtotal and requires a positive result: a
     * subtotal of 10.00 and a discount total of -4.00 give 6.00, so discounts may be added.
     */
    public boolean isReadyForDiscounts() {
        boolean totalAfterRemovingDiscountsIsGreaterThanZero = getDiscountableSubtotal().add(getDiscountTotal()).compareTo(BigDecimal.ZERO) > 0;
        return totalAfterRemovingDiscountsIsGreaterThanZero;
    }

    /**
     * Rescales an item's discount and tax amounts from the old quantity to the new one, called
     * with the old quantity negated. Example: old quantity -3 with a discount of 1.00 gives
     * negativeOldQty 3 and a unit amount of 0.33 (two places, HALF_UP). A new quantity of -2 gives
     * newQty 2 and 0.66, before any change by the CurrencyFormatter steps. An old quantity of zero
     * makes divide throw ArithmeticException.
     */
    private void prepareItemQuantitiyForRefundCalculation(CartObject cartItemObject, BigDecimal negativeOldQty) {

        List<BigDecimal> discountAmounts = new ArrayList<>();
        List<BigDecimal> taxAmounts = new ArrayList<>();

        List<BigDecimal> currentTaxAmounts = cartItemObject.getCartItem().getAssociatedItemTaxAmounts();
        List<BigDecimal> currentDiscountAmounts = cartItemObject.getCartItem().getAssociatedDiscountAmounts();

        BigDecimal newQty = cartItemObject.getCartItem().getQuantity().negate();

        boolean isFullRefund = false;

        // Full refund when the old amount equals what was already refunded plus the new quantity.
        // With negativeOldQty 3, refunded quantity 1 and newQty 2 it is full, and the rounding
        // remainder 1.00 - 3 x 0.33 = 0.01 is added, turning 0.66 into 0.67.
        if (negativeOldQty.compareTo(cartItemObject.getCartItem().getRefundedQuantity().add(newQty)) == 0) {
            isFullRefund = true;
        }

        // calculate new discount amount based on new qty
        if (currentDiscountAmounts != null) {
            for (BigDecimal currentDiscount : currentDiscountAmounts) {
                BigDecimal unitDiscountAmount = currentDiscount.divide(negativeOldQty, 2, RoundingMode.HALF_UP);
                BigDecimal newDiscountAmount = CurrencyFormatter.normalize(unitDiscountAmount.multiply(newQty));
                newDiscountAmount = CurrencyFormatter.roundMoney(newDiscountAmount);
                if (isFullRefund) {
                    newDiscountAmount = newDiscountAmount.add(currentDiscount.subtract(negativeOldQty.multiply(unitDiscountAmount)));
                }
                discountAmounts.add(newDiscountAmount);
            }

            cartItemObject.getCartItem().setAssociatedDiscountAmounts(discountAmounts);
        }

        // calculate new tax amount based on new qty
        if (currentTaxAmounts != null) {
            for (BigDecimal currentTax : currentTaxAmounts) {
                // Tax is flipped positive for the same unit math and flipped back at the end, so
                // the stored tax keeps the sign it had before.
                BigDecimal positiveOldTax = currentTax.negate();
                BigDecimal unitTaxAmount = positiveOldTax.divide(negativeOldQty, 2, RoundingMode.HALF_UP);
                BigDecimal newTaxAmount = CurrencyFormatter.normalize(unitTaxAmount.multiply(newQty));
                newTaxAmount = CurrencyFormatter.roundMoney(newTaxAmount);
                if (isFullRefund) {
                    newTaxAmount = newTaxAmount.add(positiveOldTax.subtract(negativeOldQty.multiply(unitTaxAmount)));
                }

                newTaxAmount = newTaxAmount.negate();
                taxAmounts.add(newTaxAmount);
            }

            cartItemObject.getCartItem().setAssociatedItemTaxAmounts(taxAmounts);
        }
    }

    // <editor-fold desc="Math Stuff">

    @Override
    public List<CartObject> getCartObjects() {
        // Sorts the live list in place and returns it, so callers see, and can change, the cart's
        // own list.
        Collections.sort(mCartObjects);
        return mCartObjects;
    }

    /**
     * The interface getters below return the live fields, not copies.
     */
    @Override
    public List<CartFee> getCartFees() {
        return mCartFees;
    }

    @Override
    public List<CartObject> getGiftCardObjects() {
        return mGiftCardCartObjects;
    }

    @Override
    public void setGiftCardObjects(List<CartObject> giftCardCartObjects) {
        mGiftCardCartObjects = giftCardCartObjects;
    }

    @Override
    public List<TxDbTender> getTenders() {
        return mTenders;
    }

    @Override
    public TxDbTransaction getTransaction() {
        return mTransaction;
    }

    /**
     * A fresh calculator is built on every call around the current header, taxes and behavior. It
     * receives this cart to reach the objects and fees, and writes the results into those shared
     * objects.
     */
    private synchronized void calculateItemTotals() {
        CartCalculator cartCalculator = new CartCalculator(mTransaction, mCartTaxes, mCartBehavior);
        cartCalculator.calculateItemTotals(this);
    }

    /**
     * Sums order amount, tip and change over paid tenders only. Cancelled tenders and Refund-type
     * tenders are left out, because isTenderPaid accepts only Normal and Split types. Example:
     * total due 20.00 and paid tenders of 12.00 with a 1.00 tip and 8.00 with no tip give paid
     * 20.00, tips 1.00 and grand total 21.00.
     */
    private synchronized void calculatePaymentTotals() {
        BigDecimal totalPaid = BigDecimal.ZERO;
        BigDecimal totalTips = BigDecimal.ZERO;
        BigDecimal totalChange = BigDecimal.ZERO;
        for (TxDbTender tender : getPaidTenders()) {
            totalPaid = totalPaid.add(tender.getOrderAmount());
            if (tender.getTipAmount() != null) {
                totalTips = totalTips.add(tender.getTipAmount());
            }
            if (tender.getChangeAmount() != null) {
                totalChange = totalChange.add(tender.getChangeAmount());
            }
        }
        BigDecimal grandTotal = getTotalDue().add(totalTips);

        mTransaction.setTotalPaid(totalPaid);
        mTransaction.setTotalTips(totalTips);
        mTransaction.setTotalChange(totalChange);
        mTransaction.setGrandTotal(grandTotal);
    }

    /**
     * Clamps a negative line total to zero, so -1.50 becomes 0 while 4.00 stays 4.00.
     */
    private BigDecimal getExpectedTotalForSetPriceTypes(BigDecimal cartObjectLineItemTotalDueWithModifiers) {
        if (cartObjectLineItemTotalDueWithModifiers.compareTo(BigDecimal.ZERO) < 0) {
            return BigDecimal.ZERO;
        }

        return cartObjectLineItemTotalDueWithModifiers;
    }

    // </editor-fold>

    // <editor-fold desc="Transaction Stuff">

    public long getTransactionNumber() {
        return mTransaction.getTransactionNumber();
    }

    public TransactionRecordStatus getTransactionRecordStatus() {
        return mTransaction.getRecordStatus();
    }

    /**
     * Record status, process id and error message are saved without stamping a new revision time.
     */
    public synchronized void setTransactionRecordStatus(TransactionRecordStatus transactionRecordStatus) {
        mTransaction.setRecordStatus(transactionRecordStatus);
        commitToDb();
    }

    public String getTransactionProcessId() {
        return mTransaction.getProcessId();
    }

    public synchronized void setTransactionProcessId(String value) {
        mTransaction.setProcessId(value);
        commitToDb();
    }

    /**
     * True only for the Refund type; this also decides the item discount sign when loading from a
     * DTO.
     */
    public boolean isRefundTransaction() {
        return getTransactionType() == TransactionType.Refund;
    }

    public TransactionType getTransactionType() {
        return mTransaction.getTransactionType();
    }

    public Date getTransactionCreationDateTime() {
        return mTransaction.getCreationDateTime();
    }

    public int getTransactionCreationUserId() {
        return mTransaction.getCreationUserId();
    }

    public Date getTransactionRevisionDateTime() {
        return mTransaction.getRevisionDateTime();
    }

    public int getTransactionRevisionUserId() {
        return mTransaction.getRevisionUserId();
    }

    public Date getTransactionCompletionDateTime() {
        return mTransaction.getCompletionDateTime();
    }

    public Date getTransactionClaimDateTime() {
        return mTransaction.getClaimDateTime();
    }

    public Date getTransactionAcknowledgmentDateTime() {
        return mTransaction.getAcknowledgmentDateTime();
    }

    public Date getTransactionReadyDateTime() {
        return mTransaction.getReadyDateTime();
    }

    public Date getTransactionPickupDateTime() {
        return mTransaction.getPickupDateTime();
    }

    public long getBatchNumber() {
        return mTransaction.getBatchNumber();
    }

    /**
     * Batch number setters stamp and save. A positive batch number is what validateSafeForCheckout
     * later requires.
     */
    public synchronized void setBatchNumber(long batchNumber) {
        mTransaction.setBatchNumber(batchNumber);
        updateTransactionRevision();
        commitToDb();
    }

    public int getBatchOrderNumber() {
        return mTransaction.getBatchOrderNumber();
    }

    public synchronized void setBatchOrderNumber(int batchOrderNumber) {
        mTransaction.setBatchOrderNumber(batchOrderNumber);
        updateTransactionRevision();
        commitToDb();
    }

    public int getTransactionRegisterId() {
        return mTransaction.getRegisterId();
    }

    public String getTransactionRegisterName() {
        return mTransaction.getRegisterName();
    }

    public long getParentTransactionNumber() {
        // Returned from the header as stored; nothing in this class sets it.
        return mTransaction.getParentTransactionNumber();
    }

    public synchronized void setTransactionOrderType(String orderType) {
        mTransaction.setOrderType(orderType);
        updateTransactionRevision();
        commitToDb();
    }

    public String getTransactionOrderType() {
        return mTransaction.getOrderType();
    }

    public synchronized void setTransactionOrderName(String value) {
        mTransaction.setOrderName(value);
        updateTransactionRevision();
        commitToDb();
    }

    public String getTransactionOrderName() {
        return mTransaction.getOrderName();
    }

    public synchronized void setTransactionIdentifierName(String value) {
        mTransaction.setIdentifierName(value);
        updateTransactionRevision();
        commitToDb();
    }

    public String getTransactionIdentifierName() {
        return mTransaction.getIdentifierName();
    }

    public BigDecimal getSubtotal() {
        return mTransaction.getSubtotal();
    }

    public BigDecimal getDiscountableSubtotal() {
        return mTransaction.getDiscountableSubtotal();
    }

    public BigDecimal getDiscountTotal() {
        return mTransaction.getDiscountAmount();
    }

    public BigDecimal getTaxAmount() {
        return mTransaction.getTotalTax();
    }

    public BigDecimal getTotalDue() {
        return mTransaction.getTotalDue();
    }

    /**
     * Tax exempt means a non-empty exemption number; null and "" both count as not exempt.
     */
    public boolean isTaxExempt() {
        return !TextUtils.isEmpty(getTransactionTaxExemptNumber());
    }

    public String getTransactionTaxExemptNumber() {
        return mTransaction.getTaxExemptNumber();
    }

    /**
     * The exemption number affects tax, so totals are recalculated before the save.
     */
    public synchronized void setTransactionTaxExemptNumber(String taxExemptNumber) {
        mTransaction.setTaxExemptNumber(taxExemptNumber);
        calculateItemTotals();
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Not synchronized, unlike the other header setters, but it follows the same stamp-and-save
     * order. The new user id also becomes the revision user.
     */
    public void setTransactionUser(String username, int userId) {
        mTransaction.setUsername(username);
        mTransaction.setUserId(userId);
        updateTransactionRevision();
        commitToDb();
    }

    public int getTransactionUserId() {
        return mTransaction.getUserId();
    }

    public synchronized void setTransactionReceiptEmail(final String value, final boolean sendReceiptEmail) {
        mTransaction.setReceiptEmail(value);
        mTransaction.setSendReceiptEmail(sendReceiptEmail);
        updateTransactionRevision();
        commitToDb();
    }

    public String getTransactionCustomerLoyaltyId() {
        return mTransaction.getCustomerLoyaltyId();
    }

    public synchronized void setTransactionCustomerLoyaltyId(String value) {
        mTransaction.setCustomerLoyaltyId(value);
        updateTransactionRevision();
        commitToDb();
    }

    public String getTransactionCustomerId() {
        return mTransaction.getCustomerId();
    }

    public synchronized void setTransactionCustomerId(String value) {
        mTransaction.setCustomerId(value);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * The first three provider types count as logged in when either the customer id or the loyalty
     * id is set. The fourth requires a loyalty customer inside the loyalty state metadata. Any
     * other type logs a message and returns false.
     */
    public boolean hasLoyaltyCustomerLoggedIn(LoyaltyProviderType type) {
        boolean hasLoyaltyCustomerLoggedIn = false;

        switch (type) {
            case PassMarket:
            case Loyalty:
            case LoyaltySwitch:
                if (mTransaction.getCustomerId() != null || mTransaction.getCustomerLoyaltyId() != null) {
                    hasLoyaltyCustomerLoggedIn = true;
                }
                break;
            case SpotOn:
                if (mTransaction.getMetaData() != null
                        && mTransaction.getMetaData().getLoyaltyStateMetaData() != null
                        && mTransaction.getMetaData().getLoyaltyStateMetaData().getLoyaltyCustomer() != null) {
                    hasLoyaltyCustomerLoggedIn = true;
                }
                break;
            default:
                PosLogger.logConfigWithTag(TAG, "isLoyaltyCustomerLoggedIn : unhandled Provider Type, returning false - HELP!");
                break;
        }

        return hasLoyaltyCustomerLoggedIn;
    }

    /**
     * Any non-null selected rewards list counts as redeemed, including an empty one.
     */
    public boolean hasLoyaltyRewardRedeemed() {
        boolean hasRewardRedeemed = false;
        if (mTransaction.getMetaData() != null
                && mTransaction.getMetaData().getLoyaltyStateMetaData() != null
                && mTransaction.getMetaData().getLoyaltyStateMetaData().getSelectedRewards() != null) {
            hasRewardRedeemed = true;
        }

        return hasRewardRedeemed;
    }

    /**
     * False when there is no metadata or no loyalty metadata.
     */
    public boolean isLoyaltyCustomerVip() {
        if (mTransaction.getMetaData() != null
                && mTransaction.getMetaData().getLoyaltyMetaData() != null) {
            return mTransaction.getMetaData().getLoyaltyMetaData().isVip();
        }
        return false;
    }

    public String getTransactionUsername() {
        return mTransaction.getUsername();
    }

    public String getTransactionComments() {
        return mTransaction.getComments();
    }

    public synchronized void setTransactionComments(String value) {
        mTransaction.setComments(value);
        updateTransactionRevision();
        commitToDb();
    }

    public String getReceiptIdentifier() {
        return mTransaction.getReceiptIdentifier();
    }

    public String getTransactionReceiptEmail() {
        return mTransaction.getReceiptEmail();
    }

    public boolean isTransactionSendReceiptEmail() {
        return mTransaction.isSendReceiptEmail();
    }

    public Date getTransactionReceiptEmailSentDateTime() {
        return mTransaction.getReceiptEmailSentDateTime();
    }

    public boolean isTransactionOnServer() {
        return mTransaction.isTransactionOnServer();
    }

    public long getServerTransactionId() {
        return mTransaction.getServerTransactionId();
    }

    public boolean isTransactionOrderAhead() {
        return mTransaction.isOrderAhead();
    }

    public boolean isTransactionPrePaid() {
        return mTransaction.isPrePaid();
    }

    public int getTransactionItemsNotPrinted() {
        return mTransaction.getItemsNotPrinted();
    }

    public String getTransactionErrorMessage() {
        return mTransaction.getErrorMessage();
    }

    public synchronized void setTransactionErrorMessage(String value) {
        mTransaction.setErrorMessage(value);
        commitToDb();
    }

    public NotificationType getTransactionNotificationType() {
        return mTransaction.getNotificationType();
    }

    public synchronized void setTransactionNotificationType(NotificationType value) {
        mTransaction.setNotificationType(value);
        updateTransactionRevision();
        commitToDb();
    }

    public TransactionPrefs getTransactionPrefs() {
        // Unlike getTransactionMetaData, this never creates metadata; it returns null when either
        // level is missing.
        TransactionPrefs prefs = null;
        if (mTransaction.getMetaData() != null
                && mTransaction.getMetaData().getTransactionPrefs() != null) {
            prefs = mTransaction.getMetaData().getTransactionPrefs();
        }
        return prefs;
    }

    public void setTransactionPrefs(TransactionPrefs prefs) {
        // getTransactionMetaData creates metadata if needed, so the preferences can always be
        // stored, then the setter stamps and saves.
        TransactionMetaDataDto metaDataDto = getTransactionMetaData();
        metaDataDto.setTransactionPrefs(prefs);
        setTransactionMetaData(metaDataDto);
    }

    public List<TransactionCustomFieldDto> getTransactionCustomFields() {
        return mTransaction.getTransactionCustomFields();
    }

    public synchronized void setTransactionCustomFields(List<TransactionCustomFieldDto> customFields) {
        mTransaction.setTransactionCustomFields(customFields);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Creates and attaches empty metadata on first access, so callers never get null. Changes made
     * to the returned object are saved only by a later commit, such as setTransactionMetaData.
     */
    public TransactionMetaDataDto getTransactionMetaData() {
        if (mTransaction.getMetaData() == null) {
            mTransaction.setMetaData(new TransactionMetaDataDto());
        }
        return mTransaction.getMetaData();
    }

    public synchronized void setTransactionMetaData(TransactionMetaDataDto transactionMetaData) {
        mTransaction.setMetaData(transactionMetaData);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Suspending clears the claim time; claim sets it again along with the register and batch that
     * took the order.
     */
    public synchronized void suspend(int batchOrderNumber) {
        mTransaction.setBatchOrderNumber(batchOrderNumber);
        mTransaction.setTransactionStatusType(TransactionStatusType.Suspended);
        mTransaction.setClaimDateTime(null);
        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void claim(long batchNumber, int registerId, String registerName, boolean isServerUpdateNeeded) {
        Date now = new Date();
        mTransaction.setBatchNumber(batchNumber);
        mTransaction.setRegisterId(registerId);
        mTransaction.setRegisterName(registerName);
        mTransaction.setClaimDateTime(now);
        // Stores the flag supplied by the caller; nothing in this class reads it.
        mTransaction.setServerUpdateNeeded(isServerUpdateNeeded);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Checkout, tender and fee-refund methods call this first, so a cart with batch number zero or
     * below cannot take payments.
     */
    private void validateSafeForCheckout() {
        if (getBatchNumber() <= 0) {
            throw new IllegalStateException("Checkout functions cannot be used with this cart");
        }
    }

    public synchronized void setTransactionType(TransactionType transactionType) {
        validateSafeForCheckout();
        mTransaction.setTransactionType(transactionType);
        updateTransactionRevision();
        commitToDb();
    }

    public TransactionStatusType getTransactionStatusType() {
        return mTransaction.getTransactionStatusType();
    }

    public synchronized void setTransactionStatusType(TransactionStatusType value) {
        mTransaction.setTransactionStatusType(value);
        updateTransactionRevision();
        commitToDb();
    }

    public TransactionSourceType getTransactionSourceType() {
        return mTransaction.getTransactionSourceType();
    }

    /**
     * Finishing sets completion time, batch position, status and record status together and saves
     * once.
     */
    public synchronized void completeTransaction(int batchOrderNumber, TransactionStatusType statusType, TransactionRecordStatus recordStatus) {
        validateSafeForCheckout();
        Date completionDateTime = new Date();
        mTransaction.setCompletionDateTime(completionDateTime);
        mTransaction.setBatchOrderNumber(batchOrderNumber);
        mTransaction.setTransactionStatusType(statusType);
        mTransaction.setRecordStatus(recordStatus);
        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void cancelTransaction(String comments, int batchOrderNumber, List<CartObject> cartObjects, TransactionRecordStatus recordStatus) {
        validateSafeForCheckout();

        // Alert indicator details are built from the given objects before the status changes. That
        // call saves separately, so cancelling produces two saves.
        setTransactionItemAlertIndicatorDetailList(cartObjects);

        Date completionDateTime = new Date();
        mTransaction.setCompletionDateTime(completionDateTime);
        mTransaction.setComments(comments);
        mTransaction.setBatchOrderNumber(batchOrderNumber);
        mTransaction.setTransactionStatusType(TransactionStatusType.Cancelled);
        mTransaction.setRecordStatus(recordStatus);
        updateTransactionRevision();
        commitToDb();
    }

    // </editor-fold>

    // <editor-fold desc="Tender Stuff">

    /**
     * Prepares a new current tender for the {@link #addTender(TxDbTender, int) Add Tender} method,
     * replacing any current tender that may exist.
     */
    public void initNewTender() {
        // The new tender is only held as the current tender; it joins the tender list only through
        // addTender. Creation, revision and completion times start out equal.
        validateSafeForCheckout();
        mTender = new TxDbTender();
        mTender.setTenderNumber(getNewNumber());
        mTender.setTransactionNumber(getTransactionNumber());
        mTender.setBatchNumber(getBatchNumber());
        mTender.setCreationDateTime(new Date());
        mTender.setCreationUserId(getTransactionUserId());
        mTender.setRevisionDateTime(mTender.getCreationDateTime());
        mTender.setRevisionUserId(getTransactionUserId());
        mTender.setCompletionDateTime(mTender.getRevisionDateTime());
        mTender.setTotalFees(BigDecimal.ZERO);
    }

    /**
     * Prefers the cart's own tender with the same number, so later changes affect the instance
     * inside mTenders; the given object is kept only when no tender matches.
     */
    public void restoreCurrentTender(TxDbTender currentTender) {
        // If we can find the current tender from those already added in the cart, restore it.
        List<TxDbTender> paidHistoryTxDbTMeders = getAllTenders();
        for (TxDbTender paidHistoryTender : paidHistoryTxDbTMeders) {
            if (paidHistoryTender.getTenderNumber() == currentTender.getTenderNumber()) {
                mTender = paidHistoryTender;
                return;
            }
        }

        // Otherwise restore the given tender.
        mTender = currentTender;
    }

    /**
     * Gets the current tender as it exists on the {@link Cart}.
     * Use {@link #addTender(TxDbTender, int)} to add the tender to the cart.
     * Use {@link #resetSplitBalanceGroups()} to reset the group Ids of the tenders.
     */
    public TxDbTender getTender() {
        return mTender;
    }

    /**
     * Adds a tender to the cart with the given group Id and updates the payment totals.
     */
    public synchronized void addTender(TxDbTender tender, int groupId) {
        // The group id is written onto the tender before it joins the list, so group-filtered
        // totals include it at once.
        validateSafeForCheckout();

        if (mTenders == null) {
            mTenders = new ArrayList<>();
        }
        tender.setGroupId(groupId);
        mTenders.add(tender);

        // Payment totals are recomputed before the revision stamp and the save, so the saved
        // header carries the new totals.
        calculatePaymentTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Sets the signature of an existing tender.
     */
    public synchronized void setTenderSignature(TxDbTender tender, String signature) {
        validateSafeForCheckout();

        tender.setSignature(signature);

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Sets the amounts of an existing tender and updates the payment totals.
     */
    public synchronized void setTenderAmounts(TxDbTender tender, BigDecimal orderAmount, BigDecimal changeAmount, BigDecimal tipAmount, BigDecimal tenderAmount, BigDecimal amountReceived, SignatureMethod signatureMethod) {
        // Sets every amount together and recomputes the payment totals, because the paid, tip and
        // change sums are rebuilt from these fields.
        validateSafeForCheckout();

        tender.setOrderAmount(orderAmount);
        tender.setChangeAmount(changeAmount);
        tender.setTipAmount(tipAmount);
        tender.setTotalAmount(tenderAmount);
        tender.setAmountReceived(amountReceived);

        tender.setSignatureMethod(signatureMethod);

        calculatePaymentTotals();

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Marks the passed tender as finalized with a completed credit status.
     */
    public synchronized void captureTender(TxDbTender tender, SignatureMethod signatureMethod) {
        // Finalizing marks the credit status Completed but does not touch the tender status, which
        // decides whether the tender counts as paid.
        validateSafeForCheckout();

        tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
        tender.setSignatureMethod(signatureMethod);
        tender.setTenderCreditStatusType(TenderCreditStatusType.Completed);

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Stores the credit status and authorization code of a tender response to the tender.
     */
    public synchronized void updateTenderForTenderResponse(TxDbTender tender, TenderCreditStatusType creditStatusType, String authorizationCode) {
        validateSafeForCheckout();

        tender.setTenderCreditStatusType(creditStatusType);
        tender.setAuthCode(authorizationCode);

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Changes the {@link TenderRecordStatus tender record status} of the passed in tender and saves it to the database.
     */
    public synchronized void setTenderRecordStatus(TxDbTender tender, TenderRecordStatus recordStatus, String auxiliaryNumberMapKey) {
        // Saves without a revision stamp; the map key argument is not used in the body.
        validateSafeForCheckout();

        tender.setTenderRecordStatus(recordStatus);

        commitToDb();
    }

    /**
     * Sets the tender status type.
     */
    public synchronized void setTenderStatusType(TxDbTender tender, TenderStatusType tenderStatusType) {
        validateSafeForCheckout();

        tender.setTenderStatusType(tenderStatusType);

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setTenderCompletionDateTime(TxDbTender tender, Date completionDateTime) {
        validateSafeForCheckout();

        tender.setCompletionDateTime(completionDateTime);

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    public synchronized void setTenderProcessId(TxDbTender tender, String processId) {
        validateSafeForCheckout();

        tender.setProcessId(processId);

        commitToDb();
    }

    public synchronized void setTenderCustomFields(TxDbTender tender, CustomTenderFieldsDto customFields) {
        validateSafeForCheckout();

        tender.setCustomFields(customFields);

        updateTenderRevision(tender);
        updateTransactionRevision();
        commitToDb();
    }

    public void setTenderBeingUnwound(TxDbTender tender) {
        mTenderBeingUnwound = tender;
    }

    public TxDbTender getTenderBeingUnwound() {
        return mTenderBeingUnwound;
    }

    /**
     * @deprecated Use {@link #removeTender(TxDbTender, boolean, String)} instead.
     */
    @Deprecated
    public synchronized void removeTender(final TxDbTender tender, final boolean failedToVoid) {
        // Delegates with no message, so a failed-void refund tender gets a null error message.
        removeTender(tender, failedToVoid, null);
    }

    /**
     * Cancels the passed in tender and adds a refund tender for it where applicable.
     * @param message The message to be saved to the refund tender's additional info error message.
     */
    public synchronized void removeTender(final TxDbTender tender, final boolean failedToVoid, final String message) {
        // Does nothing when the cart has no tender list. Otherwise it either flags the tender as
        // failed to void, or cancels it, voiding authorized payments and refunding the full total.
        // It then adds a reversing Refund tender for authorized, e-wallet and gift-card payments.
        validateSafeForCheckout();

        if (mTenders != null) {

            if (failedToVoid) {
                // Assumes additional info exists on the tender. A flagged tender stops counting as
                // paid in isTenderPaid.
                tender.getAdditionalInfo().setFailedToVoid(true);

            } else {
                tender.setTenderStatusType(TenderStatusType.Cancelled);
                if (isTenderAuthorized(tender)) {
                    tender.setTenderCreditStatusType(TenderCreditStatusType.Voided);
                }
                // The whole total is recorded as refunded, and a positive tip is also marked
                // refunded.
                tender.setRefundedAmount(tender.getTotalAmount());
                if (tender.getTipAmount() != null
                    && tender.getTipAmount().compareTo(BigDecimal.ZERO) > 0) {
                    tender.setTipRefunded(true);
                }
                tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
            }

            if (isTenderAuthorized(tender) || isTenderEWallet(tender) || tender.getPaymentType().equals(PaymentType.GiftCard)) {
                // The reversing tender copies the original, gets a new number and points back
                // through the parent tender number. removeFee later uses that link to find it.
                TxDbTender refundedTender = new TxDbTender(tender);
                refundedTender.setTenderNumber(getNewNumber());
                refundedTender.setParentTenderNumber(tender.getTenderNumber());
                refundedTender.setCreationDateTime(new Date());
                refundedTender.setRevisionDateTime(refundedTender.getCreationDateTime());
                refundedTender.setCompletionDateTime(refundedTender.getCreationDateTime());
                refundedTender.setTenderType(TenderType.Refund);

                if (failedToVoid) {
                    refundedTender.setTenderStatusType(TenderStatusType.Failed);
                    refundedTender.setTenderCreditStatusType(null);
                    refundedTender.getAdditionalInfo().setFailedToVoid(false);
                    refundedTender.getAdditionalInfo().setErrorMessage(message);

                } else {
                    refundedTender.setTenderStatusType(TenderStatusType.Completed);
                    refundedTender.setTenderCreditStatusType(TenderCreditStatusType.Completed);
                }

                // Amounts are negated and change is dropped: an order amount of 25.00 with a 3.00
                // tip becomes -25.00 and -3.00. Order amount, total amount and amount received
                // must be non-null here, while null tip and fees stay null.
                BigDecimal negativeOne = new BigDecimal(-1);
                refundedTender.setOrderAmount(refundedTender.getOrderAmount().multiply(negativeOne));
                refundedTender.setChangeAmount(null);
                refundedTender.setTipAmount(refundedTender.getTipAmount() != null ? (refundedTender.getTipAmount().multiply(negativeOne)) : null);
                refundedTender.setTotalFees(refundedTender.getTotalFees() != null ? (refundedTender.getTotalFees().multiply(negativeOne)) : null);
                refundedTender.setTotalAmount(refundedTender.getTotalAmount().multiply(negativeOne));
                refundedTender.setAmountReceived(refundedTender.getAmountReceived().multiply(negativeOne));
                refundedTender.setRefundedAmount(null);
                refundedTender.setTipRefunded(false);
                refundedTender.setSignature(null);

                // E-wallet refunds are queued as a Void action and marked ActionRequired instead
                // of being treated as finished.
                if (isTenderEWallet(tender)) {
                    refundedTender.setQueuedTenderAction(TenderAction.Void);
                    refundedTender.setTenderRecordStatus(TenderRecordStatus.ActionRequired);
                }

                // addTender already recomputes and saves; the calculation and save below run again
                // so that the original tender's changes are saved too.
                addTender(refundedTender, tender.getGroupId());
            }

            calculatePaymentTotals();

            updateTenderRevision(tender);
            updateTransactionRevision();
            commitToDb();
        }
    }

    /**
     * Puts the current tender and every listed tender back to -1, the "no group" value. It saves
     * only when a tender list exists.
     */
    public synchronized void resetSplitBalanceGroups() {
        validateSafeForCheckout();

        if (mTender != null) {
            mTender.setGroupId(-1);
        }
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                tender.setGroupId(-1);
            }
            updateTransactionRevision();
            commitToDb();
        }
    }

    public List<TxDbTender> getAllTenders() {
        return getAllTenders(-1);
    }

    public List<TxDbTender> getAllTenders(int groupId) {
        // getTenders applies every flag with AND; -1 as the group means any group, and null status
        // means any status.
        return getTenders(false, false, false, false, false, groupId, null);
    }

    public List<TxDbTender> getValidHistoricalTenders() {
        return getValidHistoricalTenders(-1);
    }

    public List<TxDbTender> getValidHistoricalTenders(int groupId) {
        // Valid historical tenders are those not voided, plus voided e-wallet tenders and voided
        // tenders whose payment type shows historical voids.
        return getTenders(false, true, false, false, false, groupId, null);
    }

    public List<TxDbTender> getPaidTenders() {
        return getPaidTenders(-1);
    }

    public List<TxDbTender> getPaidTenders(int groupId) {
        return getTenders(true, false, false, false, false, groupId, null);
    }

    public List<TxDbTender> getPaidAuthTenders() {
        return getPaidAuthTenders(-1);
    }

    public List<TxDbTender> getPaidAuthTenders(int groupId) {
        return getTenders(true, false, true, false, false, groupId, null);
    }

    public List<TxDbTender> getPaidTerminalCaptureTenders() {
        return getPaidTerminalCaptureTenders(-1);
    }

    public List<TxDbTender> getPaidTerminalCaptureTenders(int groupId) {
        return getTenders(true, false, false, true, false, groupId, null);
    }

    public List<TxDbTender> getPaidTerminalCaptureTenders(TenderRecordStatus tenderRecordStatus) {
        return getTenders(true, false, false, true, false, -1, tenderRecordStatus);
    }

    public List<TxDbTender> getAllTerminalCaptureTenders() {
        return getTenders(false, false, false, true, false, -1, null);
    }

    public List<TxDbTender> getAllTerminalCaptureTenders(TenderRecordStatus tenderRecordStatus) {
        return getTenders(false, false, false, true, false, -1, tenderRecordStatus);
    }

    public List<TxDbTender> getAllStoreAndForwardTenders() {
        return getTenders(false, false, false, false, true, -1, null);
    }

    public List<TxDbTender> getPaidStoreAndForwardTenders() {
        return getTenders(true, false, false, false, true, -1, null);
    }

    /**
     * Finalized, paid, terminal-capture tenders, in a fresh list the caller may change.
     */
    public List<TxDbTender> getReversibleTerminalCaptureTenders() {
        List<TxDbTender> reversibleTxDbTenderList = new ArrayList<>();
        reversibleTxDbTenderList.addAll(getPaidTerminalCaptureTenders(TenderRecordStatus.Finalized));
        return reversibleTxDbTenderList;
    }

    public BigDecimal getTotalPaid() {
        return mTransaction.getTotalPaid();
    }

    /**
     * Unlike getTotalPaid(), this adds only tenders whose group equals groupId. Passing -1
     * therefore sums ungrouped tenders only: tenders of 5.00 in group -1 and 7.00 in group 2 give
     * 5.00 for -1 and 7.00 for 2.
     */
    public BigDecimal getTotalPaid(int groupId) {
        BigDecimal totalPaid = BigDecimal.ZERO;

        for (TxDbTender tender : getPaidTenders(groupId)) {
            if (groupId == tender.getGroupId()) {
                totalPaid = totalPaid.add(tender.getOrderAmount());
            }
        }

        return totalPaid;
    }

    public BigDecimal getTotalTips() {
        return mTransaction.getTotalTips();
    }

    /**
     * Only authorized paid tenders contribute tips here, while calculatePaymentTotals adds tips
     * from every paid tender.
     */
    public BigDecimal getTotalTips(int groupId) {
        BigDecimal totalTips = BigDecimal.ZERO;

        for (TxDbTender tender : getPaidAuthTenders(groupId)) {
            if (groupId == tender.getGroupId() && tender.getTipAmount() != null) {
                totalTips = totalTips.add(tender.getTipAmount());
            }
        }

        return totalTips;
    }

    public BigDecimal getTotalChange() {
        return mTransaction.getTotalChange();
    }

    public BigDecimal getTotalChange(int groupId) {
        BigDecimal totalChange = BigDecimal.ZERO;

        for (TxDbTender tender : getPaidTenders(groupId)) {
            if (tender.getChangeAmount() != null
                && groupId == tender.getGroupId()) {
                totalChange = totalChange.add(tender.getChangeAmount());
            }
        }

        return totalChange;
    }

    public BigDecimal getGrandTotal() {
        return mTransaction.getGrandTotal();
    }

    /**
     * Group grand total is that group's paid amount plus tips; change is not subtracted.
     */
    public BigDecimal getGrandTotal(int groupId) {
        return BigDecimal.ZERO
            .add(getTotalPaid(groupId))
            .add(getTotalTips(groupId));
    }

    public BigDecimal getTotalFees() {
        return mTransaction.getTotalFees();
    }

    /**
     * The revision user is always the transaction user, not whoever triggered the change.
     */
    private void updateTransactionRevision() {
        mTransaction.setRevisionDateTime(new Date());
        mTransaction.setRevisionUserId(getTransactionUserId());
    }

    private void updateTenderRevision(TxDbTender tender) {
        tender.setRevisionDateTime(new Date());
        tender.setRevisionUserId(getTransactionUserId());
    }

    /**
     * Filters the live tender list into a new list; every flag set to true must pass for a tender
     * to be kept. A null tender list yields an empty result.
     */
    private List<TxDbTender> getTenders(boolean paidOnly, boolean validHistoricalOnly, boolean authorizedOnly, boolean terminalCaptureOnly, boolean isStoreAndForwardOnly, int groupId, TenderRecordStatus tenderRecordStatus) {
        List<TxDbTender> tenderList = new ArrayList<>();

        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                boolean includeTender = true;

                if (paidOnly && !isTenderPaid(tender)) {
                    includeTender = false;
                }
                if (validHistoricalOnly && !isTenderHistoricallyValid(tender)) {
                    includeTender = false;
                }
                if (authorizedOnly && !isTenderAuthorized(tender)) {
                    includeTender = false;
                }
                if (terminalCaptureOnly && !tender.isTerminalCapture()) {
                    includeTender = false;
                }
                if (isStoreAndForwardOnly && !tender.isStoreAndForward()) {
                    includeTender = false;
                }
                if (groupId != -1 && tender.getGroupId() != groupId) {
                    includeTender = false;
                }
                if (tenderRecordStatus != null && tender.getTenderRecordStatus() != tenderRecordStatus) {
                    includeTender = false;
                }
                if (includeTender) {
                    tenderList.add(tender);
                }
            }
        }

        return tenderList;
    }

    /**
     * Paid means a Normal or Split tender in Completed, PartiallyRefunded or Resolved status that
     * is not flagged as failed to void. Cancelled originals and Refund-type reversals are
     * therefore never paid.
     */
    private boolean isTenderPaid(TxDbTender tender) {
        return (tender.getTenderType() == TenderType.Normal || tender.getTenderType() == TenderType.Split)
                && (tender.getTenderStatusType() == TenderStatusType.Completed || tender.getTenderStatusType() == TenderStatusType.PartiallyRefunded || tender.getTenderStatusType() == TenderStatusType.Resolved)
                && !tender.getAdditionalInfo().isFailedToVoid();
    }

    private boolean isTenderHistoricallyValid(TxDbTender tender) {
        // A null credit status counts as valid, because Voided.equals(null) is false.
        return !TenderCreditStatusType.Voided.equals(tender.getTenderCreditStatusType()) || isTenderEWallet(tender) || tender.getPaymentType().showHistoricalVoids();
    }

    private boolean isTenderAuthorized(TxDbTender tender) {
        return tender.getPaymentType().isAuthorized();
    }

    /**
     * A tender with no custom fields is never an e-wallet tender.
     */
    private boolean isTenderEWallet(TxDbTender tender) {
        return tender.getCustomFields() != null && tender.getCustomFields().isWallet();
    }

    // </editor-fold>

    // <editor-fold desc="Utility Stuff">

    private long getNewNumber() {
        // Item, modifier, discount, tax, link, note, tender and fee numbers all come from this one
        // generator, the same source as the transaction number.
        return UniqueNumberGenerator.next();
    }

    private void doDbOperation(CartRunnable cartRunnable) {
        // Without force, the operation is skipped while the cart is in-memory only; queueAction
        // depends on this.
        doDbOperation(cartRunnable, false);
    }

    /**
     * In sync mode the runnable runs at once on the caller's thread while the cart lock is held.
     * In async mode it is queued, and a drain task starts only if the flag moves from false to
     * true.
     */
    private synchronized void doDbOperation(CartRunnable cartRunnable, boolean force) {
        if (force || !mCartBehavior.isInMemoryOnly()) {

            if (!mCartBehavior.isAsyncDb()) {
                cartRunnable.getRunnable().run();

            } else {
                logEvent("Queueing DB Operation: " + cartRunnable.getDescription());
                modifyDbCommandQueue(cartRunnable);
                if (mIsDbCommandQueueRunning.compareAndSet(false, true)) {
                    flushAsyncQueue();
                }
            }
        }
    }

    /**
     * With a runnable, appends it and returns null. With null, takes the next entry after
     * collapsing leading reducible saves. Example: queue [save, save, save, delete, save] has 3
     * leading reducible entries, so indices 0 and 1 are cleared and [save, delete, save] remains;
     * the first save is returned.
     */
    private synchronized CartRunnable modifyDbCommandQueue(CartRunnable cartRunnable) {
        CartRunnable nextRunnable;

        if (cartRunnable != null) {
            mDbCommandQueue.add(cartRunnable);
            nextRunnable = null;

        } else {
            if (mDbCommandQueue.size() > 1) {
                int totalReducible = 0;
                boolean allReducible = true;

                for (CartRunnable cr : mDbCommandQueue) {
                    if (cr.isReducible()) {
                        totalReducible++;
                    } else {
                        allReducible = false;
                        break;
                    }
                }

                // A queue of only reducible saves keeps just its last one, the newest snapshot. A
                // queue that starts with a non-reducible entry drops nothing.
                if (allReducible) {
                    mDbCommandQueue.subList(0, mDbCommandQueue.size() - 1).clear();

                } else if (totalReducible > 0) {
                    mDbCommandQueue.subList(0, totalReducible - 1).clear();
                }
            }

            // The caller must only take when the queue is non-empty; flushAsyncQueue checks the
            // size first under the same lock.
            nextRunnable = mDbCommandQueue.get(0);
            mDbCommandQueue.remove(0);
        }

        return nextRunnable;
    }

    /**
     * Drains the queue on the shared executor. Each entry is taken under the cart lock but run
     * outside it, so other threads can keep changing the cart and queuing saves while the database
     * write happens.
     */
    private void flushAsyncQueue() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while(true) {
                    CartRunnable nextRunnable;
                    synchronized (Cart.this) {
                        if (mDbCommandQueue.size() == 0) {
                            // Clearing the flag under the cart lock lets the next doDbOperation
                            // start a fresh drain task without missing a queued entry.
                            mIsDbCommandQueueRunning.set(false);
                            break;
                        }
                        nextRunnable = modifyDbCommandQueue(null);
                    }
                    if (nextRunnable != null) {
                        nextRunnable.getRunnable().run();
                    } else {
                        // Guards the take step; with the size checked above, modifyDbCommandQueue
                        // returns an entry here.
                        throw new IllegalStateException("nextRunnable is null");
                    }
                }
                return null;
            }
        }.executeOnExecutor(getThreadPoolExecutor());
    }

    private Executor getThreadPoolExecutor() {
        // The executor is created once on first use and then shared by every cart.
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = ExecutorFactory.createExecutor(TAG);
        }
        return sThreadPoolExecutor;
    }

    /**
     * Queue an action to be performed after all pending
     * local database commit operations are finished.
     */
    public void queueAction(Runnable runnable, String description) {
        // Non-reducible, so the action is never merged away and runs after every save queued
        // before it. In sync mode it runs at once, and for an in-memory-only cart it is skipped
        // entirely.
        doDbOperation(new CartRunnable(runnable, description, false));
    }

    public String toJson() {
        // Default Gson output covers every non-static, non-transient field, so the database writer
        // is left out.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * Returns a new Cart parsed from the JSON. On a parse failure the error is logged and the
     * current cart is returned unchanged.
     */
    public Cart fromJson(String cartJson) {
        GsonBuilder builder = new GsonBuilder();
        try {
            Gson gson = builder.create();
            return gson.fromJson(cartJson, this.getClass());
        } catch (Exception e) {
            PosLogger.logThrowableWithTag(TAG, e);
            return this;
        }
    }

    private void logEvent(String value) {
        // Messages are written only when verbose logging is on.
        if (Logger2.getInstance().isVerbose()) {
            PosLogger.logConfigWithTag(TAG, value);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Alert and Parked Facades">

    public void setTransactionItemAlertIndicatorDetailList(List<CartObject> cartObjects) {
    
    // Runs only when the transaction has notes. Items that print their message on the receipt are
    // grouped by message id, each group gets an alert indicator, and the result is saved in the
    // transaction metadata.
    if (getTransactionNotes() != null) {

        // SparseArray keeps keys in ascending order, so the final list is ordered by message id,
        // while indicators follow the order in which message ids first appear.
        SparseArray<ItemAlertIndicatorDetail> itemAlertIndicatorDetailMap = new SparseArray<>();

        for (CartObject cartObject : cartObjects) {
            if (cartObject.isItem()) {

                CartItemAdditionalInfo cartItemAdditionalInfo =
                        cartObject.getCartItem().getAdditionalInfo();
            
                if (cartItemAdditionalInfo != null
                        && cartItemAdditionalInfo.getMessageId() > 0
                        && cartItemAdditionalInfo.isPrintMessageOnReceipt()) {

                    ItemAlertIndicatorDetail itemAlertIndicatorDetail =
                            itemAlertIndicatorDetailMap.get(cartItemAdditionalInfo.getMessageId());
                
                    if (itemAlertIndicatorDetail == null) {
                        ItemAlertIndicatorDetail newItemAlertIndicatorDetail = new ItemAlertIndicatorDetail();
                        newItemAlertIndicatorDetail.setMessageId(cartItemAdditionalInfo.getMessageId());
                        newItemAlertIndicatorDetail.getTransactionItemNumbers().add(cartObject.getCartItem().getItemNumber());
                        // The map size before insertion is the number of distinct messages seen so
                        // far, so the first new message gets count 0, the second count 1, and so
                        // on.
                        newItemAlertIndicatorDetail.setIndicator(getAlertMessageIdentifier(itemAlertIndicatorDetailMap.size()));
                        itemAlertIndicatorDetailMap.put(cartItemAdditionalInfo.getMessageId(), newItemAlertIndicatorDetail);
                    } else {
                        itemAlertIndicatorDetail.getTransactionItemNumbers().add(cartObject.getCartItem().getItemNumber());
                    }
                }
            }
        }

        List<ItemAlertIndicatorDetail> itemAlertIndicatorDetailList = new ArrayList<>();

        for (int i=0; i < itemAlertIndicatorDetailMap.size(); i++) {
            itemAlertIndicatorDetailList.add(itemAlertIndicatorDetailMap.valueAt(i));
        }

        TransactionMetaDataDto metaDataDto = getTransactionMetaData();
        // getTransactionMetaData always creates metadata when it is missing. The details are saved
        // through setTransactionMetaData, which stamps the revision.
        if (metaDataDto == null) {
            metaDataDto = new TransactionMetaDataDto();
        }
        metaDataDto.setItemAlertIndicatorDetails(itemAlertIndicatorDetailList);
        setTransactionMetaData(metaDataDto);
    }
    
    }
    
    /**
     * Maps a running count to a symbol repeated one to three times. Counts 0 to 2 use the first
     * array entry 1, 2 and 3 times, counts 3 to 5 the second, and so on up to count 17. From count
     * 18 on, the first entry repeats count - 14 times: 18 gives 4 copies.
     */
    private String getAlertMessageIdentifier(int count) {
    char[] chars = { '*', '\u2020', '\u2021', '\u00A7', '\u0394', '\u00B6' };

    int repeat = count % 3 + 1;
    String identifier;

    if (count >= 0 && count < 3) {
        identifier = Character.toString(chars[0]);
    } else if (count >= 3 && count < 6) {
        identifier = Character.toString(chars[1]);        
    } else if (count >= 6 && count < 9) {
        identifier = Character.toString(chars[2]);
    } else if (count >= 9 && count < 12) {
        identifier = Character.toString(chars[3]);
    } else if (count >= 12 && count < 15) {
        identifier = Character.toString(chars[4]);
    } else if (count >= 15 && count < 18) {
        identifier = Character.toString(chars[5]);
    } else {
        identifier = Character.toString(chars[0]);
        repeat = count - 14;
    }

    StringBuilder returnString = new StringBuilder();

    for (int i=0; i < repeat; i++) {
        returnString.append(identifier);
    }

    return returnString.toString();
}

    // </editor-fold>

    // <editor-fold desc="Surcharge Stuff">
    public CartFee getNewSurchargeFee(String name,
                                      TenderProgramValueType valueType,
                                      BigDecimal value,
                                      FeeStatusType status) {

        // Builds a surcharge fee without adding it; addFee must be called to attach it. A
        // percentage fee leaves the amount for the calculator, a flat fee sets its amount at once,
        // and any other value type sets neither.
        CartFee newCartFee = new CartFee();
        newCartFee.setFeeNumber(getNewNumber());
        newCartFee.setName(name);
        newCartFee.setType(TenderProgramType.Surcharge);
        newCartFee.setValueType(valueType);

        if (newCartFee.getValueType() == TenderProgramValueType.Percentage) {
            newCartFee.setSetAmount(null);
            newCartFee.setSetPercentage(value);

        } else if (newCartFee.getValueType() == TenderProgramValueType.FlatAmount) {
            newCartFee.setSetAmount(value);
            newCartFee.setSetPercentage(null);
            newCartFee.setAmount(newCartFee.getSetAmount());
        }

        newCartFee.setFeeStatus(status);
        return newCartFee;
    }

    public synchronized void addFee(CartFee cartFee) {
        // Stamps the transaction number, creates the fee list if needed, then recalculates because
        // fees enter the totals.
        cartFee.setTransactionNumber(getTransactionNumber());

        if (mCartFees == null) {
            mCartFees = new ArrayList<>();
        }
        mCartFees.add(cartFee);

        calculateItemTotals();

        updateTransactionRevision();
        commitToDb();
    }

    /**
     * Marks the fee Refunded and adds a negated copy in Applied status: a 1.50 fee gains a -1.50
     * counterpart linked through the parent fee number. The copy is linked to the first tender
     * whose parent is tenderNumber, normally the reversing tender that removeTender adds. mTenders
     * must be non-null here.
     */
    public synchronized void removeFee(CartFee fee,
                                       long tenderNumber) {
        validateSafeForCheckout();

        if (mCartFees != null) {
            fee.setFeeStatus(FeeStatusType.Refunded);
            CartFee negativeFee = new CartFee(fee);
            negativeFee.setFeeNumber(getNewNumber());
            negativeFee.setFeeStatus(FeeStatusType.Applied);
            negativeFee.setParentFeeNumber(fee.getFeeNumber());
            negativeFee.setAmount(negativeFee.getAmount().negate());

            if (negativeFee.getAssociatedTenderNumbers() != null) {
                // The copied tender links are cleared so the negative fee points only at the
                // refund tender found below.
                negativeFee.getAssociatedTenderNumbers().clear();
            }
            if (negativeFee.getAssociatedTenderFeeAmounts() != null) {
                negativeFee.getAssociatedTenderFeeAmounts().clear();
            }

            for (TxDbTender tender : mTenders) {
                if (tender.getParentTenderNumber() == tenderNumber) {
                    negativeFee.addAssociatedTenderNumber(tender.getTenderNumber());
                    negativeFee.addAssociatedTenderFeeAmount(negativeFee.getAmount());
                    break;
                }
            }

            // addFee recalculates, stamps and saves; the lock is reentrant, so calling it from
            // this synchronized method is allowed.
            addFee(negativeFee);
        }
    }

    /**
     * Returns the first Applied fee whose number appears in the tender's fee numbers. It returns
     * null when the tender has no fee total, no fee numbers, or only matching fees that are no
     * longer Applied.
     */
    public CartFee getTenderFee(TxDbTender tender) {
        if (getFees()!= null
                && getFees().size() != 0
                && tender.getTotalFees() != null
                && tender.getAssociatedFeeNumbers() != null
                && tender.getAssociatedFeeNumbers().size() != 0) {

            for (CartFee fee : getFees()) {
                for (long feeNumber : tender.getAssociatedFeeNumbers()) {
                    if (fee.getFeeNumber() == feeNumber && fee.getFeeStatus() == FeeStatusType.Applied) {
                        return fee;
                    }
                }
            }
        }
        return null;
    }

    public List<CartFee> getFees() {
        return mCartFees;
    }

    /**
     * Sums the amounts of fees marked non-refundable, but only when the header's fee total is
     * positive; otherwise the result is zero.
     */
    public BigDecimal getNonRefundableFeeAmount() {
        BigDecimal nonRefundableFeeAmount = BigDecimal.ZERO;

        if (getTotalFees() != null
            && getTotalFees().compareTo(BigDecimal.ZERO) > 0
            && getFees() != null
            && getFees().size() > 0) {

            for (CartFee fee : getFees()) {
                if (!fee.isRefundable()) {
                    nonRefundableFeeAmount = nonRefundableFeeAmount.add(fee.getAmount());
                }
            }
        }

        return nonRefundableFeeAmount;
    }

    // </editor-fold>

    private class CartRunnable {

        /**
         * The work to run on the caller's thread or the drain thread, with a description used only
         * in the queue log message.
         */
        private Runnable mRunnable;
        private String mDescription;
        private boolean mIsReducible; // true if only the last called instance of the method is necessary, false if every call is required

        /**
         * Reducible entries may be discarded by modifyDbCommandQueue when a later reducible entry
         * follows them.
         */
        CartRunnable(Runnable runnable, String description, boolean isReducible) {
            mRunnable = runnable;
            mDescription = description;
            mIsReducible = isReducible;
        }

        Runnable getRunnable() {
            return mRunnable;
        }

        String getDescription() {
            return mDescription;
        }

        boolean isReducible() {
            return mIsReducible;
        }
    }
}
