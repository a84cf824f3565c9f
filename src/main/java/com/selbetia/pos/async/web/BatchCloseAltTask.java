package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

/**
 * The task used to request the Z-Report for a batch close.
 */
public class BatchCloseAltTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private BatchCloseDto batchClose;
	
	/**
	 * Creates a new BatchCloseAltTask instance.
	 * @param parent The object from which the task is being executed
	 * @param batchClose The BatchCloseDto object that describes the batch being closed
	 */
	public BatchCloseAltTask(android.support.v4.app.FragmentActivity parent, BatchCloseDto batchClose) {
		super(parent);
		this.batchClose = batchClose;
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... params) {
		// Requests the Z-Report mail for the batch; a null reply is broadcast as a lost
		// connection.
		return new Response<>(waitForDto(ApiClient.mailZReport(getAuthToken(), batchClose)));
	}
}
