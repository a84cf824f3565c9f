package com.selbetia.pos.async.timeclock;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;

/**
 * LoadShiftSummaryTask is an Asynchronous Worker Task that returns the {@link ShiftListSummary}
 * for a {@link ShiftQuery}
 */
public class LoadShiftSummaryTask extends ParamsLoader
{
    /*Member Variables*/
    private ShiftDao shiftDao;
    private ShiftQuery shiftQuery;

    @Override
    public Object loadInBackground()
    {
        return loadShiftSummary();
    }

    /**
     * Constructor for Asynchronous Worker Task to retrieve the {@link ShiftListSummary}
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param shiftQuery {@link ShiftQuery} shift query object to filter the shifts that are summarized
     */
    public LoadShiftSummaryTask(Context context, ShiftQuery shiftQuery)
    {
        // Unlike the id-based loaders, no parameter goes to the base; the query is kept in a
        // field.
        super(context);
        this.shiftQuery = shiftQuery;
    }

    /**
     * loadShiftSummary provides access to the {@link ShiftDao#getShiftSummary(ShiftQuery)}
     * @return ShiftListSummary object - Contains summary hours totals for all shifts contained in
     * the shiftQuery objects result set.
     */
    public ShiftListSummary loadShiftSummary()
    {
        // The DAO is created lazily on first load and reused afterwards.
        if (shiftDao == null)
        {
            shiftDao = new ShiftDao(app);
        }

        // Totals cover every shift the query matches, so the query's filters decide the summary.
        return shiftDao.getShiftSummary(shiftQuery);
    }
}
