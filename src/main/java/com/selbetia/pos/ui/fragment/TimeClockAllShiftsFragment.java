/*
 * Shows a filterable list of time-clock shifts. A side menu offers three fixed filters, open,
 * closed and all shifts (ordinals -21, -4 and -2), followed by one entry per user. The chosen
 * filter becomes a ShiftQuery that restarts the list with id 135. When the list cursor arrives,
 * showShiftList binds it to a ShiftCursorAdapter and selects the first row, restarting shift
 * detail with id 136; showShiftDetail stores the loaded Shift in viewModel.currentShift and passes
 * it to callbacks.onShiftSelected. Header columns, the Add and Close All buttons and the empty
 * message are switched per filter. The activity's summary-refresh-pending flag forces a full
 * reload and is cleared once a list is shown.
 */
package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.async.tasks.ShiftDownloader;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.ui.activity.TimeClockMainActivity;
import com.selbetia.pos.ui.adapters.GridMenuListAdapter;
import com.selbetia.pos.ui.adapters.ShiftCursorAdapter;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class TimeClockAllShiftsFragment extends BaseTimeClockListFragment implements View.OnClickListener
{
    public static final String TAG = TimeClockAllShiftsFragment.class.getName();

    private GridMenuListAdapter filterAdapter;
    private ShiftCursorAdapter shiftAdapter;

    private TextView emptyMessageView;
    private ListView menuListView;
    private RecyclerView shiftsRecyclerView;
    private Map<Integer, String> userNameCache;

    private Button closeAllButton;
    private Button addButton;

    private TextView userHeader;
    private TextView statusHeader;
    private TextView totalHoursHeader;
    private TextView paidHoursHeader;

    public static TimeClockAllShiftsFragment newInstance()
    {
        TimeClockAllShiftsFragment fragment = new TimeClockAllShiftsFragment();

        return fragment;
    }

    /**
     * Manual reload: isManualRequest makes the list query restart even when an adapter already
     * exists, while the current selection is kept unless a refresh is pending.
     */
    public void reload()
    {
        loadShifts(false, true);
    }

    /**
     * Caller-driven reload; with isRefresh false and no pending refresh, the list is only queried
     * again when no adapter exists yet.
     */
    public void refreshShifts(boolean isRefresh)
    {
        loadShifts(isRefresh, false);
    }

    private void loadShifts(boolean isRefresh, boolean isManualRequest)
    {
        PosLogger.logInvokedWith(Level.FINE, TAG, isRefresh, isManualRequest);

        // On refresh or while a shift is active, clear the selection and reload.
        if(isRefresh || hasActiveShift())
        {
            // The query uses the menu's current filter, or open shifts (-21) when nothing is
            // selected; headers and buttons are not updated on this path.
            resetSelection();
            restartShiftList(135, buildShiftQuery(getSelectedUserId()), false);
        }
        else
        {
            // Otherwise reuse the last selected shift.
            if(shiftAdapter == null || isManualRequest)
            {
                int userId = getSelectedUserId();
                // loadUserShifts also updates headers and buttons for the filter, unlike the
                // refresh branch above.
                loadUserShifts(userId);
            }

            if(viewModel.currentShift != null)
            {
                // A shift with no clock-out time is still running, so the adapter is told to
                // redraw its rows; the remembered shift is then reported to the callbacks again.
                if(viewModel.currentShift.getClockOutDateTime() == null)
                {
                    if(shiftAdapter != null)
                    {
                        shiftAdapter.notifyDataSetChanged();
                    }
                }
                callbacks.onShiftSelected(viewModel.currentShift, true);
            }


        }
    }

    /**
     * The activity's summary-refresh-pending flag is the signal that forces a full reload; the
     * cast requires the host to be a TimeClockMainActivity.
     */
    private boolean hasActiveShift() {
        TimeClockMainActivity activity = (TimeClockMainActivity)getActivity();
        return activity.isSummaryRefreshPending();
    }

    /**
     * Writes the same flag; showShiftList clears it each time a non-empty or empty cursor is
     * bound.
     */
    private void setActivityShiftMode(boolean isActiveShift)
    {
        TimeClockMainActivity activity = (TimeClockMainActivity)getActivity();
        activity.setSummaryRefreshPending(isActiveShift);
    }

    @Override
    protected void onContentViewReady(View rootView, Bundle savedInstanceState)
    {
        closeAllButton = (Button) rootView.findViewById(R.id.btn_close_all);
        addButton = (Button) rootView.findViewById(R.id.btn_add);

        addButton.setTextColor(ButtonSelectors.mintColors(getActivity()));

        emptyMessageView = (TextView) rootView.findViewById(R.id.empty_message);
        shiftsRecyclerView = (RecyclerView) rootView.findViewById(R.id.shifts);
        // 8dp spacing between shift cards, converted to pixels for this device.
        shiftsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        shiftsRecyclerView
            .addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));

        // Menu filters
        menuListView = (ListView) rootView.findViewById(R.id.menu_list_view);

        // Header labels.
        userHeader = (TextView) rootView.findViewById(R.id.user_header);
        statusHeader = (TextView) rootView.findViewById(R.id.status_header);
        totalHoursHeader = (TextView) rootView.findViewById(R.id.total_hours_header);
        paidHoursHeader = (TextView) rootView.findViewById(R.id.paid_hours_header);

        closeAllButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Built only after the views above are bound, since the menu uses menuListView and its
        // click handler reaches the header views and buttons.
        setupShiftList();

        AnalyticsTracker.sendScreenView("All Shifts");
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.time_clock_all_shifts_fragment;
    }

    @Override
    public void onDestroy()
    {
        // Flags the fragment as destroyed before the list (135) and detail (136) loaders are torn
        // down and before the base class cleans up.
        markDestroyed();

        destroyLoader(135);
        destroyLoader(136);

        super.onDestroy();
    }

    private void setupShiftList()
    {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Consolidate filter elements
        List<CustomMenuItem> filterList = new ArrayList<>();

        // Add the users
        List<UserResponseDto> userList = UserHelper.getAllUsers();

        // One menu item per user, keyed by user id and labelled through the name cache.
        for(UserResponseDto user : userList)
        {
            int userId = user.getUserId();
            filterList
                .add(new CustomMenuItem(userId, R.drawable.ic_username_40,
                    getUserName(userId), false, ButtonSelectors.aquaStates(getActivity()), ButtonSelectors.aquaDimStates(getContext())));
        }

        // Only the user entries are sorted; the fixed filters are inserted afterwards at positions
        // 0 to 2 so they always lead the menu. Open shifts (-21) is the only item built with true
        // as its fourth argument.
        Collections.sort(filterList);

        // Insert fixed items before the person list
        filterList.add(0, new CustomMenuItem(-21, R.drawable.ic_open_shifts, getString(R.string.time_clock_open_shifts), true, ButtonSelectors.aquaStates(getActivity()), ButtonSelectors.aquaDimStates(getContext())));
        filterList.add(1, new CustomMenuItem(-4, R.drawable.ic_closed_shifts, getString(R.string.time_clock_closed_shifts), false, ButtonSelectors.aquaStates(getActivity()), ButtonSelectors.aquaDimStates(getContext())));
        filterList.add(2, new CustomMenuItem(-2, R.drawable.ic_allshifts, getString(R.string.time_clock_all_shifts), false, ButtonSelectors.aquaStates(getActivity()), ButtonSelectors.aquaDimStates(getContext())));

        filterAdapter = new GridMenuListAdapter(getActivity(), filterList);
        menuListView.setAdapter(filterAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PosLogger.logNested(Level.FINE, TAG, "Position: " + position);

                // Only an item whose isEnabled() returns false triggers a load; the ordinal is
                // either a fixed filter id or a user id, and loadUserShifts handles both.
                CustomMenuItem clickedItem = (CustomMenuItem) filterAdapter.getItem(position);

                if(clickedItem != null && !clickedItem.isEnabled())
                {
                    // If not already selected.
                    filterAdapter.clearSelection();
                    filterAdapter.setSelectedItem(clickedItem);
                    loadUserShifts(clickedItem.getOrdinal());
                }
            }
        });
    }

    private int getSelectedUserId()
    {
        // Falls back to the open-shifts filter (-21) before the menu exists or when nothing is
        // selected.
        int userId = -21;

        if(filterAdapter != null && filterAdapter.getSelectedItem() != null)
        {
            userId = filterAdapter.getSelectedItem().getOrdinal();
        }

        return userId;
    }

    /**
     * Headers and buttons are set first, then the list is restarted with id 135 and a
     * ShiftDownloader is built from the same query object.
     */
    private void loadUserShifts(int userId)
    {
        updateHeaderVisibility(userId);

        ShiftQuery query = buildShiftQuery(userId);
        restartShiftList(135, query, false);

        new ShiftDownloader(query);
    }

    /**
     * Creates the cache on first use. A lookup result is stored even when null, so a second call
     * for, say, user 57 returns the first answer without calling UserHelper again.
     */
    private String getUserName(int userId)
    {
        // Cache names to avoid repeated lookups.
        if(userNameCache == null)
        {
            userNameCache = new HashMap<>();
        }

        String userName = null;

        if(userNameCache.containsKey(userId))
        {
            userName = userNameCache.get(userId);
        }
        else
        {
            userName = UserHelper.getUserDisplayName(userId, false);
            userNameCache.put(userId, userName);
        }

        return userName;
    }

    /**
     * True for any value other than the three fixed filter ordinals -21, -4 and -2.
     */
    private boolean isUserFilter(int userId)
    {
        return userId != -21 && userId != -4 && userId != -2;
    }

    /**
     * Every query sorts newest clock-in first. Example: -21 gives ClockedIn and OnBreak, -4 only
     * ClockedOut, -2 all three; any other value, say 57, restricts to user 57 and includes all
     * three statuses.
     */
    private ShiftQuery buildShiftQuery(int userId)
    {
        ShiftQuery query = new ShiftQuery();
        query.setSortType(ShiftSortType.ClockInDesc);

        List<ShiftStatusType> statusTypes = new ArrayList<>();

        if(userId == -21)
        {
            statusTypes.add(ShiftStatusType.ClockedIn);
            statusTypes.add(ShiftStatusType.OnBreak);
        }
        else if(userId == -4)
        {
            statusTypes.add(ShiftStatusType.ClockedOut);
        }
        else if(userId == -2)
        {
            statusTypes.add(ShiftStatusType.ClockedIn);
            statusTypes.add(ShiftStatusType.OnBreak);
            statusTypes.add(ShiftStatusType.ClockedOut);
        }
        else
        {
            // All 3 statuses
            query.setUserId(userId);
            statusTypes.add(ShiftStatusType.ClockedIn);
            statusTypes.add(ShiftStatusType.OnBreak);
            statusTypes.add(ShiftStatusType.ClockedOut);
        }

        query.setStatusTypes(statusTypes);

        return query;
    }

    /**
     * A per-user view drops the user and status columns and shows paid hours; the fixed filters
     * show the user column, the status column only on long screens, and no paid hours.
     */
    private void updateHeaderVisibility(int userId)
    {
        // Decide which columns to show.
        if(isUserFilter(userId))
        {
            userHeader.setVisibility(View.GONE);
            statusHeader.setVisibility(View.GONE);
            paidHoursHeader.setVisibility(View.VISIBLE);
        }
        else
        {
            userHeader.setVisibility(View.VISIBLE);

            if(DeviceHelper.isLongScreen())
            {
                statusHeader.setVisibility(View.VISIBLE);
            }
            else
            {
                statusHeader.setVisibility(View.GONE);
            }

            paidHoursHeader.setVisibility(View.GONE);
        }

        // Update button visibility based on user id.
        addButton.setVisibility(View.GONE);
        // Both buttons are hidden first so each filter shows at most one: Close All for open
        // shifts, Add for a single user, none for closed or all shifts.
        closeAllButton.setVisibility(View.GONE);

        if(userId == -21)
        {
            // Close ALL button.
            closeAllButton.setVisibility(View.VISIBLE);
        }
        else if(userId == -4 || userId == -2)
        {
            // Nothing.
        }
        else
        {
            // Add button for a single user.
            addButton.setVisibility(View.VISIBLE);
        }

        // Keeps row details in step with the filter once the adapter exists; before the first list
        // arrives, the constructor argument in showShiftList sets the same flag.
        if(shiftAdapter != null)
        {
            shiftAdapter.setShowUserDetails(!isUserFilter(userId));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are dropped when the base class debounce check fails, so rapid taps do not start
        // two flows.
        if(isDebouncedClickAllowed())
        {
            if(v == addButton)
            {
                handleAddClicked();
            }
            else if(v == closeAllButton)
            {
                handleCloseAllClicked();
            }
        }
    }

    private void handleAddClicked()
    {
        // Stays -1 when no user can be found, and that value is still passed to onAddShiftClicked
        // after the log line.
        int userId = -1;

        // A selected menu item takes precedence over the current shift's user; Add is only made
        // visible under a user filter, so this ordinal is then a user id.
        if(filterAdapter != null && filterAdapter.getSelectedItem() != null)
        {
            // Get user id from selected item.
            userId = filterAdapter.getSelectedItem().getOrdinal();
        }
        else if(viewModel.currentShift != null)
        {
            // Fall back to using the user from the current shift
            userId = viewModel.currentShift.getUserId();
        }
        else
        {
            // if we don't have a user id, we can't add a shift to the flow
            PosLogger.logConfig("TimeClockAllShiftsFragment : handleAddClicked : Uh Oh - No UserId to properly AddShift");
        }

        callbacks.onAddShiftClicked(userId);
    }

    private void handleCloseAllClicked()
    {

        // The count passed on is the adapter's current row count, which is the open-shift list
        // whenever Close All is visible; with no adapter or no rows a toast is shown instead.
        if(shiftAdapter != null && shiftAdapter.getItemCount() > 0)
        {
            callbacks.onShiftRemoved(shiftAdapter.getItemCount());
        }
        else
        {
            DeviceHelper.showToast(getString(R.string.time_clock_no_open_shifts_to_close), Toast.LENGTH_SHORT);
        }
    }

    private void resetSelection()
    {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.currentShift = null;
        // -1 is the no-selection value, the same one used for the adapter's selected shift number.
        viewModel.selectedShiftNumber = -1;
    }

    /**
     * Uses the same filter ids as buildShiftQuery; any other value gets the per-user text.
     */
    private void showEmptyMessage(int userId)
    {
        String emptyMessage = "";

        if(userId == -21)
        {
            emptyMessage = getString(R.string.time_clock_empty_open_shifts);
        }
        else if(userId == -4)
        {
            emptyMessage = getString(R.string.time_clock_empty_closed_shifts);
        }
        else if(userId == -2)
        {
            emptyMessage = getString(R.string.time_clock_empty_all_shifts);
        }
        else
        {
            emptyMessage = getString(R.string.time_clock_empty_user_shifts);
        }

        emptyMessageView.setText(emptyMessage);
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyMessage()
    {
        emptyMessageView.setVisibility(View.GONE);
    }

    @Override
    protected void setLoading(boolean isLoading)
    {
        PosLogger.logInvokedWith(Level.FINE, TAG, isLoading);

        // Dropping the cursor empties the list while the new query runs; before the adapter exists
        // nothing happens.
        if(isLoading && shiftAdapter != null)
        {
            // Clear existing data before executing
            shiftAdapter.changeCursor(null);
        }
    }

    @Override
    protected void showShiftList(Cursor cursor, boolean isRefresh)
    {
        PosLogger.logInvokedWith(Level.FINE, TAG, isRefresh);

        // Create the list adapter.
        if(shiftAdapter == null)
        {
            // Show user details if non-user filter.
            shiftAdapter = new ShiftCursorAdapter(getActivity(), cursor, !isUserFilter(getSelectedUserId()));
            // Created once with the first cursor, later lists reuse it through changeCursor; the
            // show-user-details flag comes from the filter selected at that moment.
            shiftsRecyclerView.setAdapter(shiftAdapter);

            // Set on click listener.
            shiftAdapter.setOnShiftClickListener(new ShiftCursorAdapter.ShiftClickListener() {
                @Override
                public void onShiftClicked(int position)
                {
                    Cursor selectedData = shiftAdapter.getCursorAt(position);

                    if(selectedData != null)
                    {
                        // The shift number is read from the SHIFTNUMBER column of the clicked row.
                        long shiftNumber = selectedData.getLong(selectedData.getColumnIndex("SHIFTNUMBER"));

                        // Clicking the already selected row does not reload it; otherwise the new
                        // number is marked and shift detail is restarted with id 136.
                        if(shiftAdapter.getSelectedShiftNumber() != shiftNumber)
                        {
                            shiftAdapter.setSelectedShiftNumber(shiftNumber);
                            restartShiftDetail(136, shiftNumber);
                        }
                    }
                    else
                    {
                        DeviceHelper.showToast(getString(R.string.time_clock_shift_list_click_error), Toast.LENGTH_SHORT);
                        AuditLogger.logDebug(TAG, AuditEvent.Generic, "onShiftListReady() - mAdapter.getItem(" + String.valueOf(position) + ") returned null.");

                    }
                }
            });
        }
        else
        {
            // Adapter already created for this location.
            if(isRefresh)
            {
                // Clear the selection.
                shiftAdapter.setSelectedShiftNumber(-1);
            }
            else
            {
                // Keep the selection only if its shift is still in the list.
                removeMissingSelection(cursor);
            }

            // The selection is checked against the new cursor before it is swapped into the
            // adapter.
            shiftAdapter.changeCursor(cursor);
        }

        // Hide the empty label as we have data now.
        hideEmptyMessage();

        // Set activity shift mode.
        setActivityShiftMode(false);

        // When the cursor has rows, the first one (newest clock-in under the query sort) becomes
        // the selection and its detail is loaded, replacing any selection kept above; moveToFirst
        // also rewinds the cursor after removeMissingSelection walked it.
        if(cursor.moveToFirst())
        {
            viewModel.selectedShiftNumber = cursor.getLong(cursor.getColumnIndex("SHIFTNUMBER"));
            shiftAdapter.setSelectedShiftNumber(viewModel.selectedShiftNumber);

            restartShiftDetail(136, viewModel.selectedShiftNumber);
        }
    }

    /**
     * Clears the selection if the selected shift is not in the cursor.
     */
    private void removeMissingSelection(Cursor cursor)
    {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Values of 0 or below mean nothing is selected, so no scan runs. Example: selected 42
        // with rows 40 and 41 leaves foundItem false and resets the selection to -1; the scan
        // stops at the first match.
        long selectedNum = shiftAdapter.getSelectedShiftNumber();

        if(selectedNum > 0)
        {
            boolean foundItem = false;

            if(cursor.moveToFirst())
            {
                do
                {
                    if(cursor.getLong(cursor.getColumnIndex("SHIFTNUMBER")) == selectedNum)
                    {
                        foundItem = true;
                        break;
                    }
                }
                while(cursor.moveToNext());
            }

            // If item not in the list, reset selected shift number.
            if(!foundItem)
            {
                shiftAdapter.setSelectedShiftNumber(-1);
            }
        }
    }

    @Override
    protected void showEmptyShiftList()
    {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Tell Adapter, throw away the cursor
        if(shiftAdapter != null)
        {
            shiftAdapter.changeCursor(null);
        }

        // With no rows, the remembered shift is cleared, headers and the filter's empty message
        // are shown, and callbacks receive a null shift.
        resetSelection();
        updateHeaderVisibility(getSelectedUserId());
        showEmptyMessage(getSelectedUserId());

        callbacks.onShiftSelected(null, true);
    }

    /**
     * Nothing is shown while a single shift's detail loads.
     */
    @Override
    protected void showLoadingShift()
    {
    }

    /**
     * The loaded shift becomes viewModel.currentShift, which loadShifts reports again on
     * non-refresh reloads.
     */
    @Override
    protected void showShiftDetail(Shift fullShift)
    {
        PosLogger.logNested(Level.FINE, TAG, "Shift: " + fullShift);
        viewModel.currentShift = fullShift;
        callbacks.onShiftSelected(fullShift, true);
    }

    @Override
    protected void showEmptyShift()
    {

        PosLogger.logInvoked(Level.FINE, TAG);


        // Without an adapter neither selection value changes; callbacks still receive null.
        if(shiftAdapter != null)
        {
            shiftAdapter.setSelectedShiftNumber(-1);
            viewModel.selectedShiftNumber = -1;
        }

        callbacks.onShiftSelected(null, true);
    }

    /**
     * Summary loading and results have no effect in this view.
     */
    @Override
    protected void showLoadingSummary()
    {
    }

    @Override
    protected void showShiftSummary(ShiftListSummary shiftListSummary)
    {
    }



}
