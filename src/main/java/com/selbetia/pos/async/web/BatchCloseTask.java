package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchDto;

/**
 * The task used to close a batch.
 */
public class BatchCloseTask extends WebServiceTask<Void, Void, Response<BatchDto>> {
	private BatchCloseDto batchClose;
	private String businessDate;
	
	/**
	 * Creates a new BatchCloseTask instance.
	 * @param parent The object from which the task is being executed
	 * @param batchClose The BatchCloseDto object that describes the batch being closed
	 * @param businessDate The business date
	 */
	public BatchCloseTask(android.support.v4.app.FragmentActivity parent, BatchCloseDto batchClose, String businessDate) {
		super(parent);
		this.batchClose = batchClose;
		this.businessDate = businessDate;
	}

	@Override
	protected Response<BatchDto> doInBackground(Void... params) {
		// The business date is sent alongside the batch description so the server can close the
		// batch for that date.
		return new Response<>(waitForDto(ApiClient.closeBatch(getAuthToken(), batchClose, businessDate)));
	}
}
