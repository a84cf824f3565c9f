/*
 * Requests a transaction's receipt after a fixed delay, sending the request body, transaction id
 * and expansion format with the stored auth token. The delay and the request run on the background
 * thread in that order.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.expand.ExpandTransactionParams;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionReceiptRequestDto;

public class TransactionReceiptTask extends WebServiceTask<Void, Void, Response<TransactionDto>> {
	private TransactionReceiptRequestDto request;
	private long transactionId;
	private ExpandTransactionParams format;
	private long delay;
	
	public TransactionReceiptTask(android.support.v4.app.FragmentActivity parent, TransactionReceiptRequestDto request,
								  long transactionId, ExpandTransactionParams format, long delay) {
		super(parent);
		
		this.request = request;
		this.transactionId = transactionId;
		this.format = format;
		this.delay = delay;
	}

	@Override
	protected Response<TransactionDto> doInBackground(Void... params) {
		// The delay is applied before the receipt is requested, so a delay of 0 requests it at
		// once.
		sleep(delay);
		return new Response<>(waitForDto(ApiClient.getTransactionReceipt(getAuthToken(), request, transactionId, format)));
	}		
}
