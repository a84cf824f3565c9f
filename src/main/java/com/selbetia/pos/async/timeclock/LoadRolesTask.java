package com.selbetia.pos.async.timeclock;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.cache.store.UserRoleCache;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;

import java.util.List;

/**
 * LoadRolesTask is an Asynchronous Worker Task that returns a collection of {@link RoleResponseDto}
 */
public class LoadRolesTask extends ParamsLoader
{
    /*Member Variables*/
    private UserRoleCache roleDao;
    private int storeId;

    @Override
    public Object loadInBackground()
    {
        return loadRoles();
    }

    /**
     * Constructor for Asynchronous Worker Task to retrieve the collection of {@link RoleResponseDto}
     * @param context {@link android.content.Context Context} of the activity that started the Loader
     * @param storeId {@link java.lang.Integer Integer} store Id of the {@link RoleResponseDto} to retrieve
     */
    public LoadRolesTask(Context context, int storeId)
    {
        // The store id is also passed to the loader base as its parameter.
        super(context, storeId);
        this.storeId = storeId;
    }

    /**
     * loadRoles provides access to the {@link UserRoleCache#getRolesForUser} method
     * @return List<{@link RoleResponseDto}> - This is a collection of the Roles for the given store Id
     */
    public List<RoleResponseDto> loadRoles()
    {
        if (roleDao == null)
        {
            // The cache is created lazily on first load and reused afterwards.
            roleDao = new UserRoleCache(app);
        }

        // The store id is the argument to the role lookup.
        return roleDao.getRolesForUser(storeId);
    }
}
