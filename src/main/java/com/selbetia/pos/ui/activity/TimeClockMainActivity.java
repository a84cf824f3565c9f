/*
 * Runs the time clock screen, which has a pager with a clock page, a my-shifts page and an
 * all-shifts page, a shift summary panel above it, and an edit-shift panel that takes the pager's
 * place while a shift is being added or edited. State that must outlive recreation, such as the
 * user id, role, back-button flag, auto-start flag and the refresh-pending flags, lives in a
 * ViewModel. The intent is read once in onCreate, and onResume checks permission before calling
 * checkUser. The loaded punch status and roles then set up the back button and pager. Fragment and
 * dialog callbacks drive the summary panel, confirm dialogs, edit mode, saving, deleting and
 * emailing summaries.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selbetia.pos.async.timeclock.CloseOpenShiftsTask;
import com.selbetia.pos.async.tasks.ShiftDownloader;
import com.selbetia.pos.async.web.PaidOvertimeShiftsTask;
import com.selbetia.pos.async.web.PaidWeeklyOvertimeTask;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriodSummary;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.EmailPeriodSummaryDto;
import com.selbetia.pos.timeclock.dto.EmailShiftSummaryDto;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.ui.adapters.TimeClockPagerAdapter;
import com.selbetia.pos.ui.dialog.CashTipsDialogFragment;
import com.selbetia.pos.ui.dialog.TimeClockConfirmCloseDialogFragment;
import com.selbetia.pos.ui.dialog.TimeClockPayrollPeriodSummaryDialogFragment;
import com.selbetia.pos.ui.fragment.BaseTimeClockListFragment;
import com.selbetia.pos.ui.fragment.TimeClockFragment;
import com.selbetia.pos.ui.fragment.TimeClockShiftSummaryFragment;
import com.selbetia.pos.ui.fragment.TimeClockAllShiftsFragment;
import com.selbetia.pos.ui.fragment.TimeClockEditShiftFragment;
import com.selbetia.pos.ui.fragment.MyShiftsFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SwipelessViewPager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Implements the callback interfaces of the tip dialog, the close-shift confirm dialog, the list,
 * clock, summary and edit fragments, so each of them reports back through this activity instead of
 * talking to the others.
 */
public class TimeClockMainActivity extends UserRoleActivity implements
        CashTipsDialogFragment.TipAmountListener,
        TimeClockConfirmCloseDialogFragment.TimeClockConfirmCloseCallbacks,
        BaseTimeClockListFragment.TimeClockListCallbacks,
        TimeClockFragment.Callbacks,
        TimeClockShiftSummaryFragment.ShiftSummaryCallbacks,
        TimeClockEditShiftFragment.Callbacks {

    public static final String TAG = TimeClockMainActivity.class.getName();

    /**
     * Fragment that fills the summary container; it is found by tag or created in
     * setupSummaryFragment, and most callbacks skip their summary work while it is null.
     */
    private TimeClockShiftSummaryFragment shiftSummaryFragment;
    /**
     * Only set once showEditFragment has run, so bindShiftEditor skips the editor calls before
     * then.
     */
    private TimeClockEditShiftFragment shiftEditFragment;
    private SwipelessViewPager viewPager;
    private TimeClockPagerAdapter pagerAdapter;
    /**
     * Main-thread handler used to defer edit-mode cancelling during a session timeout.
     */
    private Handler handler;
    /**
     * Holds all per-screen state so it survives configuration changes; the accessors below read
     * and write through it rather than through fields on the activity.
     */
    private TimeClockMainViewModel viewModel;

    public int getUserId() {
        return viewModel.userId;
    }

    public RoleResponseDto getRole() {
        return viewModel.role;
    }

    public void setRole(RoleResponseDto role) {
        viewModel.role = role;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_clock_main_activity);

        viewModel = initViewModel();
        handler = new Handler();

        // The extras are read only once per ViewModel. After a rotation the stored user id and
        // auto-start flag are kept, and the removed extras are not read again to overwrite them. A
        // missing user id extra falls back to the logged-in user.
        if (!viewModel.intentRead) {
            viewModel.userId = getIntent().getIntExtra("time_clock_user_id", UserHelper.getUserId());
            getIntent().removeExtra("time_clock_user_id");

            viewModel.autoStart = getIntent().getBooleanExtra("time_clock_auto_start_main_module", false);
            getIntent().removeExtra("time_clock_auto_start_main_module");
            viewModel.intentRead = true;
        }

        // The summary fragment and navigation must exist before the pager is set up, because
        // setupViewPager binds the tab indicator held by mainNavigation.
        setupSummaryFragment();
        setupNavigation();
        setupViewPager();

        AnalyticsTracker.sendScreenView("Timeclock");
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the time clock permission the screen closes with RESULT_CANCELED. Otherwise
        // checkUser starts the load that later arrives in onPunchStatusLoaded.
        if (UserHelper.hasPermission(Permission.AccountAccessTimeClock)) {
            checkUser(viewModel.userId);
        } else {
            DeviceHelper.hideSoftKeyboard(this);
            finishWithoutChanges();
        }
    }

    private TimeClockMainViewModel initViewModel() {
        viewModel = ViewModelProviders.of(this).get(TimeClockMainViewModel.class);
        return viewModel;
    }

    /**
     * Fields are private but are reached directly from the enclosing activity. The two pending
     * flags record which other views still need a reload after a database change made while a
     * different page was showing.
     */
    public static class TimeClockMainViewModel extends ViewModel {
        private int userId;
        private boolean backEnabled;
        private boolean autoStart;
        private boolean intentRead;
        private RoleResponseDto role;

        private boolean listRefreshPending;
        private boolean summaryRefreshPending;

        public TimeClockMainViewModel() {
            PosLogger.logNested(Level.FINE, "TimeClockViewModel", "New ViewModel instance constructed = " + this);
        }
    }

    @Override
    public void onDestroy() {
        cancelFragmentTasks();
        ShiftDownloader.requestStop();
        super.onDestroy();
    }

    private void cancelFragmentTasks() {
        if (pagerAdapter != null) {
            if (pagerAdapter.getTimeClockFragment() != null) {
                pagerAdapter.getTimeClockFragment().markDestroyed();
            }
            if (pagerAdapter.getMyShiftsFragment() != null) {
                pagerAdapter.getMyShiftsFragment().markDestroyed();
            }
            if (pagerAdapter.getAllShiftsFragment() != null) {
                pagerAdapter.getAllShiftsFragment().markDestroyed();
            }
        }
    }

    @Override
    protected void onPunchStatusLoading()
    {
        // intentionally does nothing here
    }

    @Override
    protected void onPunchStatusLoaded(boolean backEnabled) {
        // The back flag must be stored before updateBackButton, which reads it to decide whether
        // the button is shown.
        viewModel.backEnabled = backEnabled;
        updateBackButton();
        resolveUser();
    }

    private void resolveUser() {
        // The requested user is kept when it is the logged-in user or when the screen was
        // auto-started. Otherwise the id is reset to the logged-in user and that user's roles are
        // loaded, which continues in onRolesLoaded.
        if (viewModel.userId == UserHelper.getUserId() || viewModel.autoStart) {
            refreshCurrentFragment();
        } else {
            viewModel.userId = UserHelper.getUserId();
            loadRoles(viewModel.userId);
        }
    }


    @Override
    protected void onRolesLoading() {
        // intentionally does nothing here
    }

    @Override
    protected void onRolesLoaded(List<RoleResponseDto> roleResponse) {
        // With at least one role the pager is reset to page 0, the adapter is told whether this
        // user may manage the time clock, and the tabs are rebound so they match the changed
        // adapter. A null or empty list closes the screen with result code 306 when back is
        // disabled, and with RESULT_CANCELED otherwise.
        if (roleResponse != null && roleResponse.size() > 0) {
            updateBackButton();
            viewPager.setCurrentItem(0);
            pagerAdapter.setCanManageTimeClock(UserHelper.hasPermissionFor(viewModel.userId, Permission.RegisterTimeClockManagement));
            pagerAdapter.notifyDataSetChanged();
            mainNavigation.getTabIndicator().setupWithViewPager(viewPager);
            refreshCurrentFragment();
        } else {
            if (!viewModel.backEnabled) {
                this.setResult(306);
                finish();
            } else {
                finishWithoutChanges();
            }
        }
    }

    /**
     * Reloads only the visible page. Each page type has its own reload call, and the list pages
     * are passed true. It does nothing before the adapter or its primary item exists.
     */
    private void refreshCurrentFragment() {
        PosLogger.logInvoked(Level.FINE, TAG);
        if (pagerAdapter == null || pagerAdapter.getPrimaryItem() == null) {
            return;
        }
        if (pagerAdapter.getPrimaryItem() instanceof TimeClockFragment) {
            pagerAdapter.getTimeClockFragment().refresh();
        } else if (pagerAdapter.getPrimaryItem() instanceof MyShiftsFragment) {
            pagerAdapter.getMyShiftsFragment().refreshShifts(true);
        } else if (pagerAdapter.getPrimaryItem() instanceof TimeClockAllShiftsFragment) {
            pagerAdapter.getAllShiftsFragment().refreshShifts(true);
        }
    }

    @Override
    protected void handleSessionTimeout() {
        // Posted rather than run inline, so edit mode is cancelled on a later pass of the main
        // loop, after this method has already decided whether to finish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isEditShiftVisible()) {
                    cancelEditMode();
                }
            }
        });
        // A screen without back navigation, or one that was auto-started, finishes with result
        // code 306 instead of taking the base class timeout path.
        if (!viewModel.backEnabled || viewModel.autoStart) {
            this.setResult(306);
            finish();
        } else {
            super.handleSessionTimeout();
        }
    }

    private void setupSummaryFragment() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Reuses a summary fragment the fragment manager restored after recreation, so a second
        // copy is not added to the container.
        shiftSummaryFragment = (TimeClockShiftSummaryFragment) getSupportFragmentManager().findFragmentByTag(TimeClockShiftSummaryFragment.TAG);
        if (shiftSummaryFragment == null) {
            shiftSummaryFragment = TimeClockShiftSummaryFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.shift_summary_fragment_container, shiftSummaryFragment, TimeClockShiftSummaryFragment.TAG)
                    .commit();
        }
    }

    private void setupNavigation() {
        mainNavigation = findViewById(R.id.main_navigation);

        // The lock button only exists when the screen-lock PIN setting is on. Pressing it first
        // leaves edit mode without saving. It then broadcasts a screen lock only when back is
        // enabled and the screen was not auto-started; otherwise it finishes with result code 306.
        if (AppSettings.isAllowScreenLockPin()) {
            mainNavigation.showLockButton();
            mainNavigation.getLockButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditShiftVisible()) {
                        cancelEditMode();
                    }
                    if (viewModel.backEnabled && !viewModel.autoStart) {
                        AppEventBroadcasts.lockScreen(TimeClockMainActivity.this.getClass().getName());
                    } else {
                        TimeClockMainActivity.this.setResult(306);
                        finish();
                    }
                }
            });
        }

        mainNavigation.getTabIndicator().setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_aqua));
        mainNavigation.getTabIndicator().setTabTextColors(ContextCompat.getColor(this, R.color.text_normal), ContextCompat.getColor(this, R.color.color_aqua));
        mainNavigation.getTabIndicator().setVisibility(View.VISIBLE);
    }

    private void updateBackButton() {
        // When back is disabled the listener is cleared as well as the view hidden. While editing,
        // back leaves edit mode instead of closing the screen.
        if (viewModel.backEnabled) {
            mainNavigation.showBackButton();
            mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditShiftVisible()) {
                        cancelEditMode();
                    } else {
                        DeviceHelper.hideSoftKeyboard(TimeClockMainActivity.this);
                        finishWithoutChanges();
                    }
                }
            });
        } else {
            mainNavigation.getBackButton().setVisibility(View.GONE);
            mainNavigation.getBackButton().setOnClickListener(null);
        }
    }

    private void setupViewPager() {
        // An offscreen limit of 2 keeps up to two pages on each side of the current one alive, so
        // the three pages mapped below are not destroyed as the user moves between them.
        pagerAdapter = new TimeClockPagerAdapter(getSupportFragmentManager(), viewModel.userId);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DeviceHelper.hideSoftKeyboard(TimeClockMainActivity.this);
                if (position == 0) {
                    ShiftDownloader.requestStop();
                    if (pagerAdapter.getTimeClockFragment() != null) {
                        pagerAdapter.getTimeClockFragment().refresh();
                    }
                } else if (position == 1) {
                    if (pagerAdapter.getMyShiftsFragment() != null) {
                        pagerAdapter.getMyShiftsFragment().reload();
                    }
                } else if (position == 2) {
                    if (pagerAdapter.getAllShiftsFragment() != null) {
                        pagerAdapter.getAllShiftsFragment().reload();
                    }
                } else {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        });
        mainNavigation.getTabIndicator().setupWithViewPager(viewPager);

        // This extra opens on page 1, the my-shifts page in the scroll mapping above.
        if (getIntent().getBooleanExtra("time_clock_view_shifts_on_entry", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    private void finishWithoutChanges() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void runSyncChecks() {
        super.runSyncChecks();
        if (pagerAdapter != null && pagerAdapter.getPrimaryItem() instanceof TimeClockFragment &&
                pagerAdapter.getTimeClockFragment() != null) {
            pagerAdapter.getTimeClockFragment().refreshOnResume();
        }
        TimeClockConfirmCloseDialogFragment confirmDialog = findShiftRecordDialog();
        if (confirmDialog != null) {
            confirmDialog.updateDateTime();
        }
    }

    /**
     * The close-shift confirm dialog is found by tag, so it is seen whether it was opened before
     * or after a recreation.
     */
    private TimeClockConfirmCloseDialogFragment findShiftRecordDialog() {
        return (TimeClockConfirmCloseDialogFragment) getSupportFragmentManager().findFragmentByTag(TimeClockConfirmCloseDialogFragment.TAG);
    }

    private void hideSummaryProgress() {
        findViewById(R.id.shift_summary_progress_container).setVisibility(View.GONE);
    }

    @Override
    public void onSummaryCleared() {
        if (shiftSummaryFragment != null) {
            shiftSummaryFragment.clearSummary();
            hideSummaryProgress();
        }
    }

    @Override
    public void onRoleSelected(RoleResponseDto role) {
        viewModel.role = role;
        if (shiftSummaryFragment != null) {
            // The role's name is shown in the summary panel, and the progress overlay is hidden
            // once there is content to show.
            shiftSummaryFragment.setRoleName(role.getName());
            hideSummaryProgress();
        }
    }

    @Override
    public void onShiftSelected(Shift shift) {
        if (shiftSummaryFragment == null || pagerAdapter == null) {
            return;
        }

        // This single-argument callback only updates the summary while the clock page is visible.
        // A null shift shows the empty state, and the summary is refreshed in both cases.
        if (pagerAdapter.getPrimaryItem() instanceof TimeClockFragment) {
            if (shift != null) {
                shiftSummaryFragment.showShift(shift);
            } else {
                shiftSummaryFragment.showEmptyShift();
            }
            shiftSummaryFragment.refreshSummary();
            hideSummaryProgress();
        }
    }

    @Override
    public void onShiftSelected(Shift shift, boolean showHoursSummary) {
        if (shiftSummaryFragment != null) {
            if (pagerAdapter != null) {
                // With showHoursSummary set, only the all-shifts page affects the panel: a shift
                // shows with its hours summary, while null shows the empty state. Without it, only
                // the my-shifts page does, and the panel is refreshed either way. The progress
                // overlay is hidden whenever the summary fragment exists, even if neither case
                // matched.
                if (showHoursSummary) {
                    if (pagerAdapter.getPrimaryItem() instanceof TimeClockAllShiftsFragment) {
                        if (shift != null) {
                            shiftSummaryFragment.showShift(shift);
                            shiftSummaryFragment.showHoursSummary();
                        } else {
                            shiftSummaryFragment.showEmptyShift();
                            shiftSummaryFragment.refreshSummary();
                        }
                    }
                } else if (pagerAdapter.getPrimaryItem() instanceof MyShiftsFragment) {
                    if (shift != null) {
                        shiftSummaryFragment.showShift(shift);
                        shiftSummaryFragment.refreshSummary();
                    } else {
                        shiftSummaryFragment.showEmptyShift();
                        shiftSummaryFragment.refreshSummary();
                    }
                }
            }
            hideSummaryProgress();
        }
    }

    @Override
    public void onAddShiftClicked(int userId) {
        // Downloads are asked to stop before the editor opens; the edit path in onEditRequested
        // does the same.
        ShiftDownloader.requestStop();
        addShift(userId);
    }

    @Override
    public void onShiftRemoved(int count) {
        // Passing -1 as the shift number makes showShiftDialog take the count branch.
        showShiftDialog(-1L, count);
    }

    // A positive shift number targets a single shift, otherwise the shift count is used
    private void showShiftDialog(long shiftNumber, int shiftCount) {
        if (findShiftRecordDialog() == null) {
            TimeClockConfirmCloseDialogFragment shiftDialog = TimeClockConfirmCloseDialogFragment.newInstance();
            if (shiftNumber > 0L) {
                shiftDialog.setShiftId(shiftNumber);
            } else {
                shiftDialog.setShiftCount(shiftCount);
            }
            shiftDialog.show(getSupportFragmentManager(), TimeClockConfirmCloseDialogFragment.TAG);
        }
    }

    @Override
    public void onClockOutConfirmed(long shiftNumber, Date clockOutTime) {
        // Closes one shift directly and confirms with the singular toast; the multi-shift overload
        // below does the work in the background instead.
        TimeClockHelper.clockOutUser(shiftNumber, clockOutTime);
        DeviceHelper.showToast(getString(R.string.time_clock_close_shift_success_singular), Toast.LENGTH_SHORT);
    }

    @Override
    public void onClockOutConfirmed(final Date clockOutDate) {
        // The progress dialog stays up until onShiftsClosed dismisses it. The task's completion
        // callback reaches this activity through the task's own activity reference.
        DialogHelper.showProgress(this);
        new CloseOpenShiftsTask(this, clockOutDate) {
            @Override
            protected void onPostExecute(Void response) {
                ((TimeClockMainActivity) getActivity()).onShiftsClosed();
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onShiftsClosed() {
        DialogHelper.dismissProgress2(this);
        DeviceHelper.showToast(getString(R.string.time_clock_close_shift_success_multiple), Toast.LENGTH_SHORT);
        // The database-updated broadcast lets the visible page and the pending flags react to the
        // closed shifts.
        AppEventBroadcasts.notifyTimeclockDbUpdated();
    }

    @Override
    protected void onTimeclockDbUpdated() {
        if (pagerAdapter == null || pagerAdapter.getPrimaryItem() == null) {
            return;
        }
        // The visible page reloads now. The flags mark what the other views still need: on the
        // clock page both the list and the summary, on my-shifts the summary, and on all-shifts
        // the list.
        if (pagerAdapter.getPrimaryItem() instanceof TimeClockFragment) {
            refreshCurrentFragment();
            viewModel.listRefreshPending = true;
            viewModel.summaryRefreshPending = true;
        } else if (pagerAdapter.getPrimaryItem() instanceof MyShiftsFragment) {
            refreshCurrentFragment();
            viewModel.summaryRefreshPending = true;
        } else if (pagerAdapter.getPrimaryItem() instanceof TimeClockAllShiftsFragment) {
            refreshCurrentFragment();
            viewModel.listRefreshPending = true;
        }
    }

    /**
     * Public accessors let other code read and clear the pending flags kept in the ViewModel.
     */
    public void setListRefreshPending(boolean pendingChange) {
        viewModel.listRefreshPending = pendingChange;
    }

    public void setSummaryRefreshPending(boolean refreshNeeded) {
        viewModel.summaryRefreshPending = refreshNeeded;
    }

    public boolean isListRefreshPending() {
        return viewModel.listRefreshPending;
    }

    public boolean isSummaryRefreshPending() {
        return viewModel.summaryRefreshPending;
    }

    @Override
    public void onAmountSet(BigDecimal amount) {
        // The tip amount is dropped if the clock page or adapter does not exist yet.
        if (pagerAdapter == null || pagerAdapter.getTimeClockFragment() == null) {
            return;
        }
        pagerAdapter.getTimeClockFragment().updateTipAmount(amount);
    }

    private boolean isEditShiftVisible() {
        // Edit mode is tracked only by this container's visibility, which bindShiftEditor turns on
        // and cancelEditMode turns off.
        return findViewById(R.id.edit_shift_container).getVisibility() == View.VISIBLE;
    }

    private void addShift(int userId) {
        showEditFragment(userId, null);
    }

    private void editShift(Shift shift) {
        // -1 stands in for the user id because bindShiftEditor ignores the id whenever a shift is
        // given.
        showEditFragment(-1, shift);
    }

    private void showEditFragment(int userId, Shift shift) {
        // A new editor gets the user and shift through setShift before it is committed, and it is
        // bound later when it calls onShiftReady. An editor already found by tag is bound at once.
        shiftEditFragment = (TimeClockEditShiftFragment) getSupportFragmentManager().findFragmentByTag(TimeClockEditShiftFragment.TAG);
        if (shiftEditFragment == null) {
            shiftEditFragment = TimeClockEditShiftFragment.newInstance();
            shiftEditFragment.setShift(userId, shift);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.edit_shift_container, shiftEditFragment, TimeClockEditShiftFragment.TAG)
                    .commit();
        } else {
            bindShiftEditor(userId, shift);
        }
    }

    @Override
    public void onShiftReady(int userId, Shift shift) {
        bindShiftEditor(userId, shift);
    }

    private void bindShiftEditor(int userId, Shift shift) {
        PosLogger.logInvokedWith(Level.FINE, TAG, userId, shift);
        if (shiftEditFragment != null) {
            // A non-null shift opens it for editing; null starts a new shift for userId. While
            // editing, the pager is hidden and the tabs are disabled, so leaving the editor goes
            // through cancelEditMode.
            if (shift != null) {
                shiftEditFragment.editShift(shift);
            } else {
                shiftEditFragment.addShiftForUser(userId);
            }
        }
        PosLogger.logNested(Level.INFO, TAG, "Disabling Tabs. Use the [DONE] Button to exit Edit mode.");
        viewPager.setVisibility(View.GONE);
        mainNavigation.getTabIndicator().setTabsEnabled(false);
        findViewById(R.id.edit_shift_container).setVisibility(View.VISIBLE);

        if (shiftSummaryFragment != null) {
            shiftSummaryFragment.refreshSummary();
            hideSummaryProgress();
        }
    }

    public void cancelEditMode() {
        // Reverses bindShiftEditor in the opposite order, then puts the summary panel back to its
        // hours summary.
        DeviceHelper.hideSoftKeyboard(this);
        findViewById(R.id.edit_shift_container).setVisibility(View.GONE);
        mainNavigation.getTabIndicator().setTabsEnabled(true);
        viewPager.setVisibility(View.VISIBLE);

        if (shiftSummaryFragment != null) {
            shiftSummaryFragment.showHoursSummary();
            hideSummaryProgress();
        }
    }

    @Override
    public void onDeleteRequested(final Shift shift) {
        // Deletion happens only after the user confirms; the "no" button has no listener and just
        // closes the alert.
        DialogHelper.showTwoButtonAlert(this, getString(R.string.confirm_action),
                getString(R.string.time_clock_confirm_delete), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteShift(shift);
                    }
                }, getString(R.string.no), null);
    }

    private void deleteShift(Shift shift) {
        TimeClockHelper.deleteShift(shift);
    }

    @Override
    public void onEditRequested(Shift shift) {
        ShiftDownloader.requestStop();
        editShift(shift);
    }

    @Override
    public void onShiftClicked(Shift shift) {
        // Passing -1 as the count does not matter here, because a positive shift number takes the
        // single-shift branch.
        showShiftDialog(shift.getShiftNumber(), -1);
    }

    @Override
    public void onEditFinished() {
        cancelEditMode();
    }

    @Override
    public void onShiftSaved(Shift shift, boolean isAdded) {
        persistShift(shift, isAdded);
    }

    private void persistShift(Shift shift, boolean isAdded) {
        // A false result from saveShift keeps the editor open, so the user can fix the shift and
        // save again.
        if (TimeClockHelper.saveShift(shift, isAdded)) {
            cancelEditMode();
        } else {
            DeviceHelper.showToast("Error saving shift", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with a non-empty email extra is acted on. Request code 226 sends the
        // shift summary and 227 sends the payroll summary. A blank address is only logged, and
        // other result codes are ignored.
        if (resultCode == RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("enter_email_customer"))) {
                if (requestCode == 226) {
                    emailShiftSummary(data.getStringExtra("enter_email_customer"));
                } else if (requestCode == 227) {
                    emailPayrollSummary(data.getStringExtra("enter_email_customer"));
                }
            } else {
                PosLogger.logConfigWithTag(TAG,
                        requestCode + " onActivityResult - Email Address returned is empty");

            }
        }
    }

    private void emailShiftSummary(String emailAddress) {
        // The shift comes from the summary panel; without one an error toast is shown and nothing
        // is sent.
        Shift shift = getSelectedShift();
        if (shift == null) {
            DeviceHelper.showToast(getString(R.string.time_clock_shift_list_click_error),
                    Toast.LENGTH_SHORT);
        } else {
            EmailShiftSummaryDto dto = new EmailShiftSummaryDto();
            dto.setEmail(emailAddress);
            dto.setShift(new ShiftDto(shift));
            // The task is started on the thread pool executor, and its result is sent back through
            // the task's activity reference to onShiftEmailResponse.
            new PaidWeeklyOvertimeTask(this, dto) {
                @Override
                protected void onPreExecute() {
                    DeviceHelper.showToast(getString(R.string.time_clock_emailing_shift_summary),
                            Toast.LENGTH_SHORT);
                }

                @Override
                protected void onPostExecute(Response<StatusResponseDto> response) {
                    ((TimeClockMainActivity) getActivity()).onShiftEmailResponse(response);
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns null, and logs it, when the summary fragment is absent.
     */
    private Shift getSelectedShift() {
        Shift selectedShift;
        if (shiftSummaryFragment != null) {
            selectedShift = shiftSummaryFragment.getShift();
        } else {
            PosLogger.logConfigWithTag(TAG, " getSelectedShift is returning null");
            selectedShift = null;
        }
        return selectedShift;
    }

    private void onShiftEmailResponse(Response<StatusResponseDto> response) {
        if (response.isSuccessful()) {
            DeviceHelper.showToast(getString(R.string.time_clock_email_sent_successfully),
                    Toast.LENGTH_SHORT);
        } else {
            // Failures go to showResponseError with no extra message.
            showResponseError(response, null);
        }
    }

    private void emailPayrollSummary(String emailAddress) {
        TimeClockPayrollPeriodSummary payrollPeriodSummary = getPayrollPeriodSummary();
        // A missing summary, a null shift list or an empty list each show the same error toast.
        // Otherwise every shift is converted to a ShiftDto and sent together with the address in
        // one request.
        if (payrollPeriodSummary != null && payrollPeriodSummary.getShifts() != null) {

            List<Shift> shifts = payrollPeriodSummary.getShifts();
            if (shifts.size() != 0) {
                List<ShiftDto> dtos = new ArrayList<>();
                for (Shift shift : shifts) {
                    ShiftDto dto = new ShiftDto(shift);
                    dtos.add(dto);
                }
                EmailPeriodSummaryDto periodDto = new EmailPeriodSummaryDto();
                periodDto.setEmail(emailAddress);
                periodDto.setShifts(dtos);

                new PaidOvertimeShiftsTask(this, periodDto) {
                    @Override
                    protected void onPreExecute() {
                        DeviceHelper.showToast(getString(R.string.time_clock_emailing_period_summary),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onPostExecute(Response<StatusResponseDto> response) {
                        ((TimeClockMainActivity) getActivity()).onPayrollEmailResponse(response);
                    }
                }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DeviceHelper.showToast(getString(R.string.time_clock_shift_list_click_error),
                        Toast.LENGTH_SHORT);
            }
        } else {
            DeviceHelper.showToast(getString(R.string.time_clock_shift_list_click_error),
                    Toast.LENGTH_SHORT);
        }
    }

    private TimeClockPayrollPeriodSummary getPayrollPeriodSummary() {
        // The payroll summary is read from the open payroll-period dialog found by tag; null is
        // returned and logged when that dialog is not showing.
        TimeClockPayrollPeriodSummaryDialogFragment dialogFragment =
                (TimeClockPayrollPeriodSummaryDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(TimeClockPayrollPeriodSummaryDialogFragment.TAG);
        TimeClockPayrollPeriodSummary payrollPeriodSummary;

        if (dialogFragment != null) {
            payrollPeriodSummary = dialogFragment.getPayrollPeriodSummary();
        } else {
            PosLogger.logConfigWithTag(TAG, " getPayrollPeriodSummary is returning NULL");
            payrollPeriodSummary = null;
        }
        return payrollPeriodSummary;
    }

    private void onPayrollEmailResponse(Response<StatusResponseDto> response) {
        // Uses the same success toast and error handling as the shift-summary email.
        if (response.isSuccessful()) {
            DeviceHelper.showToast(getString(R.string.time_clock_email_sent_successfully),
                    Toast.LENGTH_SHORT);
        } else {
            showResponseError(response, null);
        }
    }
}
