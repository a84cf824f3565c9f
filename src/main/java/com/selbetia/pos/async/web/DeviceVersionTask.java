/*
 * Fetches the latest version information for an account and device type. Unlike most tasks here,
 * it sends no auth token, so it can run before sign-in; the DTO still passes through waitForDto.
 */
package com.selbetia.pos.async.web;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.transferobjects.VersionResponseDto;

public class DeviceVersionTask extends WebServiceTask<Void, Void, Response<VersionResponseDto>> {
	private int accountId;
	private DeviceType deviceType;
	
	public DeviceVersionTask(android.support.v4.app.FragmentActivity parent, int accountId, DeviceType deviceType) {
		super(parent);
		this.accountId = accountId;
		this.deviceType = deviceType;
	}
	
	@Override
	protected Response<VersionResponseDto> doInBackground(Void... params) {
		// A null DTO from getLatestVersion is wrapped as it is, after waitForDto has broadcast a
		// lost connection.
		return new Response<>(waitForDto(ApiClient.getLatestVersion(accountId, deviceType)));
	}
}
