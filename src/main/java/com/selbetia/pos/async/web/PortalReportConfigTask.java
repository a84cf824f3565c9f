/*
 * Loads the list of portal report configurations for the current auth token in the background and
 * returns it wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.PortalReportConfigListDto;

public class PortalReportConfigTask extends WebServiceTask<Void, Void, Response<PortalReportConfigListDto>>
{
    private long reportId;

    public PortalReportConfigTask(FragmentActivity fragment, long reportId)
    {
        super(fragment);
        this.reportId = reportId;
    }

    @Override
    protected Response<PortalReportConfigListDto> doInBackground(Void... params)
    {
        sleep(reportId);
        // Only the auth token is sent to ApiClient. The list comes back through waitForDto and is
        // then wrapped.
        return new Response<PortalReportConfigListDto>(waitForDto(ApiClient.getPortalReportConfigs(getAuthToken())));
    }
}
