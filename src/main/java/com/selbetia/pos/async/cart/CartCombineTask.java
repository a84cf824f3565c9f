/*
 * Merges several open carts into one and returns the transaction number of the cart that received
 * them. It is set up either with a list whose first number is the receiving cart, or with a source
 * and target pair. The receiving cart is loaded in memory only, claimed for the current batch and
 * register, and stripped of discounts before merging. Each merged cart is claimed, added, then
 * completed as Cancelled with a note naming the receiver. Last, the receiver is marked
 * ReadyToUpload and taken out of in-memory-only mode.
 */
package com.selbetia.pos.async.cart;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CartCombineTask extends PosAsyncTask<Void, Void, Long> {

	/**
	 * Shared by every instance: a task that starts while another is combining returns null at once
	 * and merges nothing.
	 */
	private static final AtomicBoolean RUNNING = new AtomicBoolean(false);

	private Long sourceNumber;
	private Long targetNumber;

	private List<Long> transactionNumbers;

	public CartCombineTask(FragmentActivity activity, List<Long> numbers) {
		super(activity);
		transactionNumbers = numbers;
	}

	public CartCombineTask(FragmentActivity activity, Long source, Long target) {
		super(activity);
		sourceNumber = source;
		targetNumber = target;
	}

	public static boolean isRunning() {
		return RUNNING.get();
	}

	@Override
	protected Long doInBackground(Void... params) {
		if (!RUNNING.compareAndSet(false, true)) {
			return null;
		}

		long transactionNumber;

		try {
		if (transactionNumbers != null) {

			// The first cart receives the contents of all the others
			Cart primaryCombined = PrimaryCartManager.loadCartWithBehavior(transactionNumbers.get(0),
					FlavorUtils.getCartBehavior().setInMemoryOnly(true));
			// The field holds the caller's own list, so this removes the receiving cart's number
			// from it and the loop below sees only carts to merge. An empty list already throws at
			// get(0) above, and the finally block still resets the flag.
			transactionNumbers.remove(0);

			primaryCombined.claim(BatchManager.getCurrentBatchNumber(), AppSettings.getRegisterId(),
					AppSettings.getRegisterName(), false);
			primaryCombined.removeDiscounts();

			// Built once before the loop, since every merged cart gets the same note naming the
			// receiving cart.
			String cancelledMessage = app.getString(R.string.order_combined_into,
					app.getString(AppSettings.getSaleLabelRes(false)), String.valueOf(primaryCombined.getTransactionNumber()));

			for (Long number : transactionNumbers) {
				Cart source = PrimaryCartManager.loadCart(number);
				source.claim(BatchManager.getCurrentBatchNumber(), AppSettings.getRegisterId(), AppSettings.getRegisterName(), false);
				primaryCombined.addCart(source, false);
				source.setTransactionComments(cancelledMessage);
				source.completeTransaction(PrimaryCartManager.getBatchOrderNumber2(source.getTransactionNumber()),
						TransactionStatusType.Cancelled, TransactionRecordStatus.ReadyToUpload);
			}

			primaryCombined.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);

			primaryCombined.setInMemoryOnly(false, true);

			transactionNumber = primaryCombined.getTransactionNumber();

		}
		else if (sourceNumber != null && targetNumber != null) {
			Cart source = PrimaryCartManager.loadCart(sourceNumber);

			Cart target = PrimaryCartManager.loadCartWithBehavior(targetNumber,
					FlavorUtils.getCartBehavior().setInMemoryOnly(true));

			target.claim(BatchManager.getCurrentBatchNumber(), AppSettings.getRegisterId(), AppSettings.getRegisterName(), false);
			target.removeDiscounts();

			source.claim(BatchManager.getCurrentBatchNumber(), AppSettings.getRegisterId(), AppSettings.getRegisterName(), false);
			target.addCart(source, false);
			// The merged source is closed as Cancelled with a note naming the cart it went into,
			// so it is not counted as its own sale.
			source.setTransactionComments(app.getString(R.string.order_combined_into,
					app.getString(AppSettings.getSaleLabelRes(false)), String.valueOf(target.getTransactionNumber())));
			source.completeTransaction(PrimaryCartManager.getBatchOrderNumber2(source.getTransactionNumber()),
					TransactionStatusType.Cancelled, TransactionRecordStatus.ReadyToUpload);
			target.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);

			target.setInMemoryOnly(false, true);

			transactionNumber = targetNumber;

		}
		else {
			// Reached when neither a list nor both pair numbers were given; the finally block
			// still clears the running flag.
			throw new IllegalStateException("Invalid task configuration");
		}

		// RUNNING is reset in the finally block, so an exception above does not block later
		// combines.
		waitForInit();

		return transactionNumber;
		}
		finally {
			RUNNING.set(false);
		}
	}

}
