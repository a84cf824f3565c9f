package com.selbetia.pos.async.timeclock;

import android.content.Context;
import android.database.Cursor;

import com.selbetia.pos.async.CursorAsyncLoader;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;

/**
 * LoadShiftCursorTask is an Asynchronous Cursor Loader Task that returns a collection
 * of {@link com.selbetia.pos.timeclock.domainobjects.Shift} matching a {@link ShiftQuery}
 */
public class LoadShiftCursorTask extends CursorAsyncLoader
{
    /*Member Variables*/
    private ShiftQuery shiftQuery;
    private ShiftDao shiftDao;

    @Override
    public Object loadInBackground()
    {
        return loadData();
    }

    /**
     * Constructor for Asynchronous CursorLoader to retrieve the {@link Cursor} of shifts
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param shiftQuery {@link ShiftQuery} - This holds the parameters used to populate
     *                                       an Asynchronous call of the {@link ShiftDao#queryShifts(ShiftQuery)} method
     */
    public LoadShiftCursorTask(Context context, ShiftQuery shiftQuery){
        // Only the context goes to the base loader; the query is held here.
        super(context);
        this.shiftQuery = shiftQuery;
    }

    /**
     * loadData provides access to the {@link ShiftDao#queryShifts(ShiftQuery)} method
     * @return {@link android.database.Cursor Cursor} of shifts
     */
    @Override
    public Cursor loadData(){
        // The DAO is created lazily on first load and reused on later loads.
        if(shiftDao == null){
            shiftDao = new ShiftDao(app);
        }
        // The cursor returned here belongs to the loader framework, which must close it; this code
        // does not.
        return shiftDao.queryShifts(shiftQuery);
    }
}
