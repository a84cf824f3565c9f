package com.selbetia.pos.async.timeclock;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.shift.ShiftDao;

/**
 * LoadShiftByIdTask is an Asynchronous Worker Task that returns a {@link Shift} by its shiftId
 */
public class LoadShiftByIdTask extends ParamsLoader
{

    /*Member Variables*/
    private ShiftDao shiftDao;
    private long shiftId;

    @Override
    public Object loadInBackground()
    {
        return loadShiftById();
    }

    /**
     * Constructor for Asynchronous Worker Task to retrieve a specific {@link Shift} by its shiftId
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param shiftId {@link java.lang.Long Long} shiftId of the {@link Shift} to retrieve
     */
    public LoadShiftByIdTask(Context context, long shiftId)
    {
        // The id is a long here, unlike the int ids of the other shift loaders.
        super(context, shiftId);
        this.shiftId = shiftId;
    }

    /**
     * loadShiftById provides access to the {@link ShiftDao#getShift(long)} method
     * @return {@link Shift} specific shift result based on the shiftId
     */
    public Shift loadShiftById()
    {
        if (shiftDao == null)
        {
            // The DAO is created lazily on first load and reused afterwards.
            shiftDao = new ShiftDao(app);
        }
        return shiftDao.getShift(shiftId);

    }
}
