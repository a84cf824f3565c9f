package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

/**
 * The task used to request the X-Report for a batch close.
 */
public class BatchCloseStatusTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>> {
	private BatchCloseDto batchClose;
	
	/**
	 * Creates a new BatchCloseStatusTask instance.
	 * @param parent The object from which the task is being executed
	 * @param batchClose The BatchCloseDto object that describes the batch being closed
	 */
	public BatchCloseStatusTask(android.support.v4.app.FragmentActivity parent, BatchCloseDto batchClose) {
		super(parent);
		this.batchClose = batchClose;
	}

	@Override
	protected Response<StatusResponseDto> doInBackground(Void... params) {
		// Requests the X-Report mail for the batch; the status response is wrapped after
		// waitForDto.
		return new Response<>(waitForDto(ApiClient.mailXReport(getAuthToken(), batchClose)));
	}
}
