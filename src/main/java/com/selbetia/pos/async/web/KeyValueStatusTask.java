/*
 * Calls ApiClient.downloadFile in the background with a caller-supplied key, value and flag, and
 * returns the server's status wrapped in a Response.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

public class KeyValueStatusTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>>
{
    private String key;
    private String value;
    private boolean flag;

    public KeyValueStatusTask(FragmentActivity fragment, String key, String value, boolean flag)
    {
        super(fragment);
        this.key = key;
        this.value = value;
        this.flag = flag;
    }

    @Override
    protected Response<StatusResponseDto> doInBackground(Void... params)
    {
        // No auth token is sent; only the three constructor values reach ApiClient. The result
        // passes through waitForDto before being wrapped.
        return new Response<StatusResponseDto>(waitForDto(ApiClient.downloadFile(key, value, flag)));
    }
}
