/*
 * Loader that reads custom tenders from CustomTenderDao on a worker thread, returning only active
 * ones when activeOnly is true. The list is cached and re-delivered by ParamsLoader.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.CustomTenderDao;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;

import java.util.List;

public class CustomTenderLoader extends ParamsLoader {

    private CustomTenderDao customTenderDao;
    /**
     * Passed unchanged to findAll on every load.
     */
    private boolean activeOnly;

    @Override
    public Object loadInBackground() {
        return loadCustomTenders();
    }

    public CustomTenderLoader(Context context, boolean activeOnly) {
        super(context, activeOnly);
        this.activeOnly = activeOnly;
    }

    public List<CustomTenderResponseDto> loadCustomTenders() {
        // The DAO is created on first load and reused by later loads of this loader.
        if (customTenderDao == null) {
            customTenderDao = new CustomTenderDao(app);
        }
        return customTenderDao.findAll(activeOnly);
    }
}
