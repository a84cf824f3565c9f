package com.selbetia.pos.async.timeclock;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.receipt.TimeClockHelper;

/**
 * PunchStatusTask is an Asynchronous Worker Task that retrieves the time clock status for the passed in punch Id
 */
public class PunchStatusTask extends ParamsLoader
{
    // Member Variables
    private int punchId;

    @Override
    public Object loadInBackground()
    {
        // The loader result is a Boolean from the time clock access check.
        return isPunchedIn();
    }

    /**
     * Constructor for Asynchronous Worker Task to retrieve the time clock status
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param punchId {@link java.lang.Integer Integer} punch Id to look up
     */
    public PunchStatusTask(Context context, int punchId)
    {
        // The punch id is also handed to the loader base as its parameter.
        super(context, punchId);
        this.punchId = punchId;
    }

    /**
     * This method calls out to the {@link TimeClockHelper#hasTimeClockAccess(int)} method.
     *
     * @return {@link java.lang.Boolean Boolean} result of {@link TimeClockHelper#hasTimeClockAccess(int)}
     */
    public Boolean isPunchedIn()
    {
        // Reports time clock access for the punch id, which is what this task treats as
        // punched-in.
        return TimeClockHelper.hasTimeClockAccess(punchId);
    }
}
