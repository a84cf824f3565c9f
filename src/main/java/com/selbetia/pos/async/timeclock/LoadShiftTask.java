package com.selbetia.pos.async.timeclock;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.shift.ShiftDao;

/**
 * LoadShiftTask is an Asynchronous Worker Task that returns the latest {@link Shift}
 */
public class LoadShiftTask extends ParamsLoader
{
    /*Member Variables*/
    private ShiftDao shiftDao;
    private int shiftId;

    @Override
    public Object loadInBackground()
    {
        return loadShift();
    }

    /**
     * Constructor for Asynchronous Worker Task to retrieve the latest {@link Shift}
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param shiftId {@link java.lang.Integer Integer} shift Id of the {@link Shift} to retrieve
     */
    public LoadShiftTask(Context context, int shiftId)
    {
        // The shift id is also passed to the loader base as its parameter.
        super(context, shiftId);
        this.shiftId = shiftId;
    }

    /**
     * loadShift provides access to the {@link ShiftDao#getLatestShift} method
     * @return {@link com.selbetia.pos.timeclock.domainobjects.Shift Shift} - either has a value or is {@code null}
     */
    public Shift loadShift()
    {
        // The DAO is created lazily on first load and reused on later loads of the same loader.
        if (shiftDao == null)
        {
            shiftDao = new ShiftDao(app);
        }
        // May return null when no shift is found.
        return shiftDao.getLatestShift(shiftId);
    }
}
