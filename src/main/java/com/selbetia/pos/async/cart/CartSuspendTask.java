/*
 * Suspends one cart in the background under a static flag that lets only one suspend run at a
 * time; a second task started meanwhile returns null and leaves its cart untouched. On success it
 * returns the same cart after broadcasting that the transaction database changed.
 */
package com.selbetia.pos.async.cart;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CartSuspendTask extends PosAsyncTask<Void, Void, Cart> {

	private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
	private Cart cart;

	public CartSuspendTask(FragmentActivity activity, Cart cart) {
		super(activity);
		this.cart = cart;
	}

	public static boolean isRunning() {
		return RUNNING.get();
	}

	@Override
	protected Cart doInBackground(Void... params) {

		if (!RUNNING.compareAndSet(false, true)) {
			return null;
		}

		try {
			cart.setAsyncDb(false);
			cart.setTransactionItemAlertIndicatorDetailList(FlavorUtils.getCartObjects(cart));
			// Keeps an order number the cart already has; a number of 0 or below takes the next
			// one from BatchManager.
			cart.suspend(cart.getBatchOrderNumber() > 0 ? cart.getBatchOrderNumber() : BatchManager.nextOrderNumber(true));
			cart.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);
			AppEventBroadcasts.notifyTransactionDbUpdated();
			waitForInit();
		} finally {
			RUNNING.set(false);
		}

		return cart;
	}

}
