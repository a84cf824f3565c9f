/*
 * Base for fragments that load a shift's roles and a full Shift in the background through the
 * activity's support LoaderManager, with fixed loader id 121 for roles and 123 for the shift. A
 * subclass calls loadRoles or loadShift with a number, which is handed to LoadRolesTask or
 * LoadShiftTask. The matching callbacks report progress through onRolesLoading and onShiftLoading.
 * They deliver results through onRolesLoaded and onShiftLoaded, posted to the main looper by the
 * handler created in onCreate. Each kind of load has a single fixed id, so a new request restarts
 * and replaces the previous one of the same kind.
 */
package com.selbetia.pos.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.timeclock.LoadRolesTask;
import com.selbetia.pos.async.timeclock.LoadShiftTask;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.timeclock.domainobjects.Shift;

import java.util.List;

public abstract class ShiftListFragment extends ViewStubFragment
{
    private Handler mainHandler;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Built on the application's main looper so posted result callbacks run on the UI thread;
        // onCreate must run before any load can finish, since onLoadFinished posts through this
        // handler.
        mainHandler = new Handler(application.getMainLooper());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Tears down both fixed-id loaders so no role or shift load outlives the fragment.
        getActivity().getSupportLoaderManager().destroyLoader(121);
        getActivity().getSupportLoaderManager().destroyLoader(123);
    }

    protected void loadRoles(int LOADER)
    {
        getActivity().getSupportLoaderManager()
            .restartLoader(121, null, new RoleLoaderCallbacks(LOADER));

        // restartLoader can create and start the loader at once; when it is already running, the
        // subclass is told a role load is in progress.
        if(getActivity().getSupportLoaderManager().getLoader(121).isStarted())
        {
            onRolesLoading();
        }
    }

    protected void loadShift(int LOADER)
    {
        getActivity().getSupportLoaderManager()
            .restartLoader(123, null, new ShiftLoaderCallbacks(LOADER));

        if(getActivity().getSupportLoaderManager().getLoader(123).isStarted())
        {
            onShiftLoading();
        }
    }

    protected abstract void onShiftLoaded(Shift fullShift);

    protected abstract void onRolesLoaded(List<RoleResponseDto> roles);

    protected abstract void onShiftLoading();

    protected abstract void onRolesLoading();

    private class RoleLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<RoleResponseDto>>
    {
        private int LOADER;

        RoleLoaderCallbacks(int shiftNumber)
        {
            this.LOADER = shiftNumber;
        }

        @Override
        public Loader<List<RoleResponseDto>> onCreateLoader(int id, Bundle args)
        {
            ShiftListFragment.this.onRolesLoading();
            return new LoadRolesTask(getActivity(), LOADER);
        }

        @Override
        public void onLoadFinished(Loader<List<RoleResponseDto>> loader, List<RoleResponseDto> result)
        {
            // isBeingDestroyed is inherited; while it is set, results are dropped. The loader is
            // destroyed by its own id so the LoaderManager does not retain the finished load, and
            // the handoff is posted rather than called directly, so onRolesLoaded runs after this
            // callback returns.
            if(!isBeingDestroyed)
            {
                getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onRolesLoaded(result);
                    }
                });
            }
        }


        @Override
        public void onLoaderReset(Loader<List<RoleResponseDto>> loader)
        {
            // A reset puts the subclass back into its loading state unless the fragment is going
            // away.
            if(!isBeingDestroyed)
            {
                onRolesLoading();
            }
        }


    }

    private class ShiftLoaderCallbacks implements LoaderManager.LoaderCallbacks<Shift>
    {
        private int LOADER;

        ShiftLoaderCallbacks(int shiftNumber)
        {
            this.LOADER = shiftNumber;
        }

        @Override
        public Loader<Shift> onCreateLoader(int id, Bundle args)
        {
            ShiftListFragment.this.onShiftLoading();
            return new LoadShiftTask(getActivity(), LOADER);
        }

        @Override
        public void onLoadFinished(Loader<Shift> loader, Shift result)
        {
            // Same flow as the role callbacks: drop the loader by id, then post onShiftLoaded to
            // the main thread.
            if(!isBeingDestroyed)
            {
                getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onShiftLoaded(result);
                    }
                });
            }
        }


        @Override
        public void onLoaderReset(Loader<Shift> loader)
        {
            if(!isBeingDestroyed)
            {
                onShiftLoading();
            }
        }


    }
}
