/*
 * Sends a password reset request in the background and returns the server's status wrapped in a
 * Response. The request DTO is supplied by the caller and forwarded unchanged.
 */
package com.selbetia.pos.async.web;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.ForgotPasswordRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;

public class ForgotPasswordTask extends WebServiceTask<Void, Void, Response<StatusResponseDto>>
{
    private ForgotPasswordRequestDto request;

    public ForgotPasswordTask(FragmentActivity fragment, ForgotPasswordRequestDto request)
    {
        super(fragment);
        this.request = request;
    }

    @Override
    protected Response<StatusResponseDto> doInBackground(Void... params)
    {
        // Unlike the other ApiClient tasks here, no auth token is passed, only the request. The
        // ApiClient result goes through the base class waitForDto before being wrapped.
        return new Response<StatusResponseDto>(waitForDto(ApiClient.resetPassword(request)));
    }
}
