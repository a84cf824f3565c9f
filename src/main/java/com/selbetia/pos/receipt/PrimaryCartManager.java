package com.selbetia.pos.receipt;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.LoyaltyPrefs;
import com.selbetia.pos.library.domainobjects.TenderProgramPrefs;
import com.selbetia.pos.library.domainobjects.TransactionPrefs;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;

import java.math.BigDecimal;
import java.util.List;

/**
 * Holds the one primary cart in memory and keeps its transaction number in preferences so it can
 * be reloaded after a restart.
 */
public class PrimaryCartManager {

    private static Cart primaryCart;

	private static CartDatabaseWriter newDatabase() {
		return new CartDatabaseWriter(MainApplication.getInstance());
	}

	/**
	 * The transaction number associated with the primary cart.
	 *
	 * @return Transaction number or -1 if there isn't one.
	 */
	public static long getPrimaryTransactionNumber() {
		return getPrimaryTransactionNumberAllowingDemo(true);
	}

	/**
	 * The transaction number associated with the primary cart, allowing or disallowing demo mode.
	 *
	 * @return Transaction number or -1 if there isn't one.
	 */
	public static long getPrimaryTransactionNumberAllowingDemo(boolean allowDemo) {
		// In training mode the fixed number is returned without looking at preferences; pass false
		// to read the saved value anyway.
		if (allowDemo && AuthSettings.isTrainingMode()) {
			// transaction number is not saved in demo mode, return hard-coded number
			return 999999999;
		} else {
			Long value = PrefHelper.getLong("primary_cart_transaction_number", -1L);
			return value;
		}
	}

	/**
	 * Creates a primary cart and overwrites the saved primary cart.
	 *
	 * @return new cart
	 */
	public static Cart createPrimaryCart(long batchNumber, String orderTypeName, int userId) {
        // The default behavior writes to the database asynchronously; training mode swaps in an
        // in-memory-only behavior.
        CartBehavior cartBehavior = FlavorUtils.getCartBehavior().setAsyncDb(true);

        // assign prefixed demo transaction number for training mode
		long transactionNumber;
		if (AuthSettings.isTrainingMode()) {
			// Training carts get a fixed transaction number instead of the batch number.
			transactionNumber = 7777777; 
            cartBehavior = FlavorUtils.getCartBehavior().setInMemoryOnly(true);
        } else {
			transactionNumber = batchNumber;
		}
		primaryCart = new Cart(MainApplication.getInstance(), cartBehavior, AppSettings.getRegisterId(),
                AppSettings.getRegisterName(), transactionNumber, orderTypeName, null, null,
                userId, UserHelper.getDisplayNameFor(userId), buildTransactionPrefs());
        // The number is not saved in training mode, so a training cart is never reloaded as the
        // real primary cart.
        if (!AuthSettings.isTrainingMode()) {
            PrefHelper.setLong("primary_cart_transaction_number", primaryCart.getTransactionNumber());
        }
        return primaryCart;
	}

    /**
	 * Loads the primary cart from the database if not already loaded; in training mode an in-memory cart
	 * is created instead.
	 * 
	 * @return primary cart, or null if there is none
	 */
	public static Cart getPrimaryCart() {
        if (primaryCart == null) {
            if (AuthSettings.isTrainingMode()) {
                // training mode creates an in-memory-only cart automatically
                primaryCart = createPrimaryCart(7777777, AppSettings.getOrderTypeNames()[0], UserHelper.getUserId());
            } else {
                // if we have a transaction number save that maps to an existing transaction in the db,
                // then retrieve it; otherwise, just return nothing (primaryCart variable will remain null).
                long txnNumber = getPrimaryTransactionNumber();
                // Only positive saved numbers that still exist in the database are loaded;
                // otherwise the result stays null.
                if (txnNumber > 0 && newDatabase().exists(txnNumber)) {
                    primaryCart = loadCart(txnNumber);
                    // Set after loading so the initial read isn't affected by asynchronous writes.
                    primaryCart.setAsyncDb(true);
                }
            }
        }
        return primaryCart;
	}

    /**
     * Loads a cart from the database using the default cart behavior.
     *
     * @return the loaded cart
     */
    public static Cart loadCart(long transactionNumber) {
        return loadCartWithBehavior(transactionNumber, FlavorUtils.getCartBehavior());
    }

    /**
     * Loads a cart from the database using the given cart behavior.
     *
     * @return the loaded cart
     */
    public static Cart loadCartWithBehavior(long transactionNumber, CartBehavior cartBehavior) {
        Cart cart = new Cart(MainApplication.getInstance(), cartBehavior, transactionNumber);
        // Carts stored without transaction prefs get the current defaults.
        if (cart.getTransactionPrefs() == null) {
            cart.setTransactionPrefs(buildTransactionPrefs());
        }
        return cart;
    }

    public static Cart cartFromTransactionDto(TransactionDto tx, CartBehavior cartBehavior) throws Exception {
        Cart cart = new Cart(MainApplication.getInstance(), cartBehavior, tx);
        if (cart.getTransactionPrefs() == null) {
            cart.setTransactionPrefs(buildTransactionPrefs());
        }
        return cart;
    }

	/**
	 * Returns the sum of the absolute value of all cart items.
	 * 
	 * @return the sum, or null if cartObjects is null
	 */
	public static BigDecimal sumAbsoluteItemTotals(List<CartObject> cartObjects) {
        if (cartObjects == null) {
            return null;
        }

		BigDecimal result = BigDecimal.ZERO;
		for (CartObject cartObject : cartObjects) {
			if (cartObject.isItem()) {
				BigDecimal itemQty = FlavorUtils.getCartItemQuantity(cartObject);
				// Absolute values are added so returned items with negative quantity count too,
				// e.g. 2 and -1 give 3.
				result = result.add(itemQty.abs());
			}
		}
		return result;
	}

    //
    // helpful methods for primary cart status
    //

    public static boolean isCartEmpty() {
        // Each check calls getPrimaryCart, which may load from the database or create a training
        // cart.
        return (getPrimaryCart() == null || getPrimaryCart().getObjectCount() == 0);
    }

    public static boolean isPrimaryCartReadyForDiscounts() {
        return (getPrimaryCart() != null ? getPrimaryCart().isReadyForDiscounts() : false);
    }

    public static boolean isPrimaryCartReadyForCheckout() {
        return (getPrimaryCart() != null ? getPrimaryCart().isReadyForCheckout() : false);
    }

    public static boolean isPrimaryCartReadyForCheckoutWithDiscounts() {
        return (getPrimaryCart() != null ? getPrimaryCart().isReadyForCheckoutWithDiscounts() : false);
    }

    /**
     * Overwrites the saved primary cart with a new one for the current batch.
     */
	public static void recreatePrimaryCart() {
        createPrimaryCart(BatchManager.getCurrentBatchNumber(), AppSettings.getOrderTypeNames()[0], UserHelper.getUserId());
    }

	public static Cart createInMemoryCart(long transactionNumber, String orderTypeName, String orderNumberReferenceId, String nameTyped,
			int userId, List<TxDbNote> notes, TransactionPrefs transactionPrefs) {
		Cart inMemoryCart = new Cart(MainApplication.getInstance(),
                FlavorUtils.getCartBehavior().setInMemoryOnly(true), AppSettings.getRegisterId(),
                AppSettings.getRegisterName(), transactionNumber, orderTypeName, orderNumberReferenceId,
                nameTyped, userId, UserHelper.getDisplayNameFor(userId), transactionPrefs);
		// if there are notes, add them to in-memory cart
		if (notes != null) {
			for (TxDbNote note : notes) {
				inMemoryCart.addNote(new TxDbNote(note));
			}
		}
		return inMemoryCart;
	}

	/**
	 * Replaces the primary cart - intended to be called when a primary cart reference already exists,
	 * i.e. after loading from Carts DB, and/or to provide a reference to an in-memory cart's data.
	 */
	public static void setPrimaryCart(Cart cart) {
		// In-memory carts are rejected because the saved transaction number has to refer to a
		// stored transaction.
		if (cart.isInMemoryOnly()) {
			throw new IllegalArgumentException("Cannot set in-memory cart as primary");
		}
        cart.setTransactionRecordStatus(TransactionRecordStatus.InProgress);
        cart.setTransactionStatusType(TransactionStatusType.Pending);
        // The number is saved before the field is set, so a later load finds the same cart.
        PrefHelper.setLong("primary_cart_transaction_number", cart.getTransactionNumber());
        primaryCart = cart;
        primaryCart.setAsyncDb(true);
	}

	public static boolean isPrimaryCartOpenRefundPending() {
		return getPrimaryCart() != null
				&& getPrimaryCart().getTransactionType() == TransactionType.OpenRefund
				&& getPrimaryCart().getTransactionStatusType() == TransactionStatusType.Pending;
	}

	public static boolean isPrimaryCartOpenRefundCompleted() {
		return getPrimaryCart() != null
				&& getPrimaryCart().getTransactionType() == TransactionType.OpenRefund
				&& getPrimaryCart().getTransactionStatusType() == TransactionStatusType.Completed;
	}

	/**
	 * Removes the "Pending" cart from DB and replaces that cart in the DB with a new cart associated with a new transaction number
	 */
	public static void replacePrimaryCart(TransactionStatusType transactionStatusType, TransactionRecordStatus recordStatus, String refundReason) {
		long pendingCartTxNumber = getPrimaryTransactionNumber();
		// Asynchronous writes are switched off while the refund cart is built from this cart.
		getPrimaryCart().setAsyncDb(false);
		Cart completedCart = RefundProcessor.createRefundCart
				(getPrimaryCart(),
						getPrimaryBatchOrderNumber(),
						refundReason,
						transactionStatusType,
						recordStatus );

		// The new cart is made primary before the pending one is deleted, so the saved number
		// never refers to a deleted transaction.
		PrefHelper.setLong("primary_cart_transaction_number", completedCart.getTransactionNumber());
		primaryCart = completedCart;
        primaryCart.setAsyncDb(true);
		// delete pending transaction
		newDatabase().removeTransaction(pendingCartTxNumber);
	}

    /**
     * Clears the saved primary cart transaction number and sets primaryCart to null
     */
	public static void clearPrimaryCart() {
		clearPrimaryCartState(true);
	}

	/**
	 * Clears the state of the primary cart.
	 */
	public static void clearPrimaryCartState(boolean clearPrefs) {
		// Passing false drops only the in-memory reference, so getPrimaryCart can reload the saved
		// transaction.
		if (clearPrefs) {
			PrefHelper.remove("primary_cart_transaction_number");
		}
		primaryCart = null;
	}

	/**
	 * Deletes the specified cart when it contains no cart objects, payments, or batch order number.
	 */
	public static void deleteCart(long transactionNumber) {
		Cart cart = loadCart(transactionNumber);
		// Carts with items, tenders or an assigned order number are refused.
		if (cart.getObjectCount() > 0 || cart.getAllTenders().size() > 0 || cart.getBatchOrderNumber() > 0) {
			throw new IllegalStateException("Cart in this state cannot be deleted");
		}
		if(primaryCart != null && primaryCart.getTransactionNumber()== transactionNumber) {
            // The saved number is removed only if it belongs to this cart.
            clearPrimaryCartState(primaryCart.getTransactionNumber() == getPrimaryTransactionNumber());
		}
        newDatabase().removeTransaction(transactionNumber);
    }

    public static int getPrimaryBatchOrderNumber() {
        if (AuthSettings.isTrainingMode()) {
            // Training mode always reports the fixed order number and never advances the batch
            // counter.
            return 333;
        } else {
            long transactionNumber = getPrimaryTransactionNumber();
            return getBatchOrderNumber2(transactionNumber);
        }
    }

    public static int getBatchOrderNumber2(long primaryTranNum) {
        int result;
        // Uses the cart already in memory when it matches, which avoids loading it again.
        if (primaryCart != null && primaryCart.getTransactionNumber() == primaryTranNum) {
            result = primaryCart.getBatchOrderNumber();
        } else {
            result = loadCart(primaryTranNum).getBatchOrderNumber();
        }
        if(result <= 0){
            // A cart with no order number takes the next one from the batch counter; this advances
            // the counter but is not written back to the cart here.
            result = BatchManager.nextOrderNumber(true);
        }
        return result;
    }


    // Construct TransactionPrefs from default prefs

    public static TransactionPrefs buildTransactionPrefs() {
        // Holding the preference lock gives one consistent set of defaults even if settings change
        // in the middle.
        synchronized (PrefHelper.lock) {

            TransactionPrefs transactionPrefs = new TransactionPrefs();

            // tender program prefs
            TenderProgramPrefs tenderProgramPrefs = new TenderProgramPrefs();
            tenderProgramPrefs.setTenderProgramType(AppSettings.getDefaultTenderProgramType());
            tenderProgramPrefs.setTenderProgramName(AppSettings.getDefaultTenderProgramName());
            tenderProgramPrefs.setTenderProgramValueType(AppSettings.getDefaultTenderProgramValueType());
            tenderProgramPrefs.setTenderProgramValue(AppSettings.getDefaultTenderProgramValue());
            tenderProgramPrefs.setTenderProgramRefundable(AppSettings.isTenderProgramRefundable());

            transactionPrefs.setTenderProgramPrefs(tenderProgramPrefs);

            // loyalty prefs
            LoyaltyPrefs loyaltyPrefs = new LoyaltyPrefs();
            loyaltyPrefs.setLoyaltyProviderType(LoyaltyHelper.getDefaultProviderType());
            loyaltyPrefs.setShowLoyaltyPromptOnCheckout(AppSettings.shouldShowLoyaltyPromptOnCheckout());
            loyaltyPrefs.setLoyaltyLookUpTypes(LoyaltyHelper.getDefaultLookUpTypes());
            loyaltyPrefs.setProgramName(LoyaltyHelper.getDefaultProgramName());
            loyaltyPrefs.setRedemptionThreshold(LoyaltyHelper.getDefaultRedemptionThreshold());
            loyaltyPrefs.setPointValue(LoyaltyHelper.getDefaultPointValue());
            loyaltyPrefs.setVipMinTransactions(LoyaltyHelper.getVipMinTransactions());
            loyaltyPrefs.setVipMinSpent(LoyaltyHelper.getVipMinSpent());
            loyaltyPrefs.setPrintMessageOnReceipt(LoyaltyHelper.isDefaultPrintMessageOnReceipt());
            // Loyalty is inactive unless the preference is set.
            loyaltyPrefs.setActive(PrefHelper.getBoolean2("loyalty_is_active", false));

            transactionPrefs.setLoyaltyPrefs(loyaltyPrefs);

            return transactionPrefs;
        }
    }

	//
	// helper methods to work with over-writing the user on the cart
	//

	/**
	 * If the current cart is:
	 * - non-null
	 * - the logged-in user is different than the listed user
	 * - the sale is still pending
	 * Then replace the current user with the current logged-in user
	 */
	public static void assignPrimaryCartUser() {
		Cart cart = getPrimaryCart();
		if (cart != null &&
				cart.getTransactionUserId() != UserHelper.getUserId() &&
				cart.getTransactionStatusType() == TransactionStatusType.Pending) {
			// Applies only to pending sales, so completed transactions keep their original user.
			getPrimaryCart().setTransactionUser(UserHelper.getDisplayName(), UserHelper.getUserId());
		}
	}
}
