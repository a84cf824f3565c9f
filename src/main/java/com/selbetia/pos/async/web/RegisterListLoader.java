package com.selbetia.pos.async.web;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.transferobjects.RegisterListResponseDto;

/**
 * This loader asynchronously loads a list of registers returned from the server for a given location and deviceType
 */
public class RegisterListLoader extends AsyncTaskLoader
{
    /**
     * Holds the last delivered result so a restart can deliver it again without another request;
     * cleared on reset.
     */
    private Response<RegisterListResponseDto> cachedResult;

    private int locationId;
    private String deviceNumber;
    private DeviceType deviceType;

    @Override
    public void deliverResult(Object result)
    {
        // Every finished load goes through cacheAndDeliver so a result arriving after reset is
        // dropped.
        cacheAndDeliver((Response) result);
    }

    @Override
    public Object loadInBackground()
    {
        // Runs on the loader's background thread.
        return fetchRegisterList();
    }

    public RegisterListLoader(Context context, int locationId, String deviceNumber, DeviceType deviceType)
    {
        super(context);
        this.locationId = locationId;
        this.deviceNumber = deviceNumber;
        this.deviceType = deviceType;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading()
    {
        // A cached result is delivered first so the caller gets data at once, even if a reload
        // follows.
        if (cachedResult != null)
        {
            // If we currently have a result available, deliver it immediately.
            cacheAndDeliver(cachedResult);
        }

        // A reload starts when content has changed or nothing is cached, so a cached result may be
        // followed by a fresh one.
        if (takeContentChanged() || cachedResult == null)
        {
            // If the data has changed since the last time it was loaded or is not currently available, start a load
            forceLoad();
        }
    }

    public Response<RegisterListResponseDto> fetchRegisterList()
    {
        // Uses the global auth token from AuthSettings rather than a task token; deviceType must
        // be non-null for its key.
        return new Response<RegisterListResponseDto>(ApiClient.getRegisters(AuthSettings.getAuthToken(), locationId, deviceNumber, deviceType.key, null));
    }

    /**
     * Caches the result and delivers it if the loader is started.
     */
    public void cacheAndDeliver(Response<RegisterListResponseDto> result)
    {
        // After reset the result is neither cached nor delivered.
        if (isReset())
        {
            // The loader was reset, so the result is dropped
        }
        else
        {
            // We have new data now and should cache it and deliver the results
            cachedResult = result;
            // When the loader is stopped the result stays cached and is delivered on the next
            // start.
            if (isStarted())
            {
                // If the Loader is currently started, you can immediately deliver its results.
                super.deliverResult(cachedResult);
            }
        }
    }

    /**
     * Handles a request to reset the Loader.
     */
    @Override
    protected void onReset()
    {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the Loader's data as we are not going to be using them.
        if (cachedResult != null)
        {
            // Clearing the cache forces a new request on the next start.
            cachedResult = null;
        }
    }
}
