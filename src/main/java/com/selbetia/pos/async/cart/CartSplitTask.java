/*
 * Finishes a cart split by first suspending each non-empty cart with a new batch order number. The
 * primary cart is then refilled from the split carts. When none remain, it is instead replaced by
 * the given primary cart, which is suspended in place before a fresh primary cart is created. A
 * static flag lets only one split run at a time; a task started meanwhile returns without doing
 * anything.
 */
package com.selbetia.pos.async.cart;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.UserHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CartSplitTask extends PosAsyncTask<Void, Void, Void> {

	private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

	private List<Cart> carts;
	private List<Cart> splitCarts;

	private Cart primaryCart;

	public CartSplitTask(FragmentActivity activity, List<Cart> carts, List<Cart> splitCarts, Cart primary) {
		super(activity);
		this.carts = carts;
		this.splitCarts = splitCarts;
		primaryCart = primary;
	}

	public static boolean isRunning() {
		return RUNNING.get();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (!RUNNING.compareAndSet(false, true)) {
			return null;
		}

		try {
		for (Cart cart : carts) {
			if (cart.getObjectCount() != 0) {
				// With split carts left, every non-empty cart is suspended. With none left, the
				// cart matching the replacement primary's transaction number is skipped, because
				// the else branch below suspends it through the primary cart.
				if (splitCarts.size() != 0 || primaryCart == null || cart.getTransactionNumber() != primaryCart.getTransactionNumber()) {
					markSuspended(cart);
				}
			}
		}

		if (splitCarts.size() > 0) {
			PrimaryCartManager.getPrimaryCart().clear(false);
			for (Cart cart : splitCarts) {
				PrimaryCartManager.getPrimaryCart().addCart(cart, false);
			}
		}
		else {
			// With no split carts left, a replacement primary cart is required; its absence
			// throws, and RUNNING is still reset in the finally block.
			if (primaryCart == null) {
				throw new IllegalStateException("No split carts remaining but no primary replacement cart declared");
			}
			else {
				PrimaryCartManager.getPrimaryCart().setAsyncDb(false);
				PrimaryCartManager.getPrimaryCart().clear(true);
				PrimaryCartManager.getPrimaryCart().addCart(primaryCart, false);
				PrimaryCartManager.getPrimaryCart().setBatchOrderNumber(PrimaryCartManager.getPrimaryBatchOrderNumber());
				PrimaryCartManager.getPrimaryCart().setTransactionStatusType(TransactionStatusType.Suspended);
				PrimaryCartManager.getPrimaryCart().setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);
				// The new primary cart uses the first configured order type name and the current
				// user.
				PrimaryCartManager.createPrimaryCart(BatchManager.getCurrentBatchNumber(), AppSettings.getOrderTypeNames()[0], UserHelper.getUserId());
			}
		}

		waitForInit();
		}
		finally {
			RUNNING.set(false);
		}

		return null;
	}

	/**
	 * Gives the cart the order number BatchManager hands out next, marks it Suspended and
	 * ReadyToUpload, and takes it out of in-memory-only mode.
	 */
	private void markSuspended(Cart cart) {

		int orderNumber = BatchManager.nextOrderNumber(true);

		cart.setBatchOrderNumber(orderNumber);
		cart.setTransactionStatusType(TransactionStatusType.Suspended);
		cart.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);
		cart.setInMemoryOnly(false);
	}
}
