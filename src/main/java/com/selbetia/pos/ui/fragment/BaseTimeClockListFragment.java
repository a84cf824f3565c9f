/*
 * Base class for time clock list fragments. In onCreate it obtains a TimeClockListViewModel scoped
 * to the fragment, which keeps payroll period settings, the current shift and the selected shift
 * number across lifecycle changes. In onAttach it casts the host activity to
 * TimeClockListCallbacks, so subclasses can report shift selection, adding and removal to it.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;

import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.ui.activity.TimeClockMainActivity;

import java.util.logging.Level;

public abstract class BaseTimeClockListFragment extends ShiftFragment {

    protected TimeClockListViewModel viewModel;

    protected TimeClockListCallbacks callbacks;

    /**
     * @return the time clock mode reported by the hosting activity
     */
    protected int getTimeClockMode() {
        // Assumes the host is a TimeClockMainActivity; any other host throws ClassCastException
        // here.
        TimeClockMainActivity activity = (TimeClockMainActivity) getActivity();
        return activity.getUserId();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = initViewModel();
        viewModel.timeClockSettings = new TimeClockPayrollPeriods();
    }

    /** Simple container for view model variables, survives lifecycle */
    public static class TimeClockListViewModel extends ViewModel {

        protected TimeClockPayrollPeriods timeClockSettings;
        protected Shift currentShift;
        protected long selectedShiftNumber = -1L;

        public TimeClockListViewModel(){
            super();
            PosLogger.logNested(Level.FINE, "TimeClockViewModel", "New ViewModel instance constructed = " + this);
        }
    }

    private TimeClockListViewModel initViewModel() {
        // ViewModelProviders returns the existing instance for this fragment when one exists, so
        // the view model's fields outlive configuration changes.
        viewModel = ViewModelProviders.of(this).get(TimeClockListViewModel.class);
        return viewModel;
    }

    /* Activity callback interface */
    public interface TimeClockListCallbacks {

        void onShiftSelected(final Shift shift, final boolean isEditable);
        void onAddShiftClicked(int userId);
        void onShiftRemoved(int removalTokens);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // On a failed cast the error is only logged and callbacks stays null, so callers must
            // check it before use.
            callbacks = (TimeClockListCallbacks) activity;
        }
        catch (final ClassCastException e) {
            PosLogger.logConfigWithTag(tag, activity.toString() + " doesn't implement TimeClockShiftsFragmentCallbacks");
        }
    }


}
