/*
 * Shows the open, suspended orders on a register and lets the user filter them with option tabs,
 * pick one order, multi-select several to combine, or long-press one to mark it for upload. The
 * selected option id drives buildTransactionRequest, whose query goes to the inherited list loader
 * (id 105) and to a TransactionSyncTask; the base class then reports results through setLoading,
 * showTransactionList, showEmptyState, showEmptyTransactionList and showCart. Selection state is
 * split between selectedOptionResId, selectedTransactionNumber and the adapter's selected ids, and
 * reselectTransaction leaves a pending request that the next delivered list applies. The host
 * activity receives events through OpenOrdersFragmentCallbacks, and setAddToExisting has to be
 * called before the content view is built, because onContentViewReady reads the flag.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.async.tasks.TransactionSyncTask;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.GridSpacingDecoration;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.MenuGridAdapter;
import com.selbetia.pos.ui.adapters.OpenOrdersAdapter;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.views.ContentHeader;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Supplies the layout and the display hooks that TransactionListFragment calls; loader 105 carries
 * the transaction list and loader 106 the detail of one transaction.
 */
public class OpenOrdersFragment extends TransactionListFragment {
    /**
     * Used as the log tag for every PosLogger and AuditLogger call in the class.
     */
    public static final String TAG = OpenOrdersFragment.class.getName();

    public static OpenOrdersFragment newInstance() {
        return new OpenOrdersFragment();
    }

    /**
     * Stays null when the attached activity does not implement the interface, because onAttach
     * only logs the failed cast.
     */
    private OpenOrdersFragmentCallbacks callbacks;
    private ContentHeader contentHeader;
    /**
     * On a phone layout this view is detached from its inflated parent and re-added inside
     * swipeMenuLayout as a tab strip.
     */
    private RecyclerView optionsListView;
    private TextView orderDetails;
    private RecyclerView ordersGridView;
    /**
     * Assigned only in the phone branch of setupGridLayout, so it is null on larger layouts.
     */
    private SwipeMenuLayout swipeMenuLayout;
    private LinearLayout progressContainer;

    /**
     * setupOptionList creates only one of these two adapters, depending on isPhoneLayout, so a
     * null optionAdapter also means the phone layout is in use.
     */
    private CustomTabAdapter swipeOptionAdapter;
    private MenuGridAdapter optionAdapter;
    /**
     * Created on the first showTransactionList call, so until a list has been delivered the public
     * selection methods log "not fully initialized" and do nothing.
     */
    private OpenOrdersAdapter orderListAdapter;

    /**
     * Holds the string resource id of the chosen option, which doubles as the option's identifier;
     * -1 means no option has been chosen yet.
     */
    private int selectedOptionResId = -1;
    /**
     * -1 means no transaction; positive values are re-added to the adapter selection whenever a
     * list is delivered with resetSelection set.
     */
    private long selectedTransactionNumber = -1;
    /**
     * Target of reselectTransaction, applied by handleReselect when the next list arrives.
     */
    private long reselectTransactionNumber = -1;
    /**
     * reselectPending marks a reselect request that has not yet been applied;
     * transactionDetailLoaded makes sure each request restarts the detail loader only once.
     */
    private boolean addToExisting, reselectPending, transactionDetailLoaded;

    private CardView searchContent;
    private EditText searchItems;
    private ImageView btnClear;

    /**
     * Android re-creates fragments through this public no-argument constructor, so newInstance
     * also uses it and the mode is set afterwards with setAddToExisting.
     */
    public OpenOrdersFragment() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.open_orders_fragment;
    }

    /**
     * Binds the views, then builds the layout in a set order and loads data right away only in
     * add-to-existing mode.
     */
    @Override
    protected void onContentViewReady(final View contentView, Bundle savedInstanceState) {
        contentHeader = (ContentHeader) contentView.findViewById(R.id.content_header);
        optionsListView = (RecyclerView) contentView.findViewById(R.id.order_options_list_view);
        ordersGridView = (RecyclerView) contentView.findViewById(R.id.orders_grid_view);
        orderDetails = (TextView) contentView.findViewById(R.id.order_details);
        progressContainer = (LinearLayout) contentView.findViewById(R.id.orders_progress_container);
        searchContent = (CardView) contentView.findViewById(R.id.search_content);
        searchItems = (EditText) contentView.findViewById(R.id.search_items);
        btnClear = (ImageView) contentView.findViewById(R.id.btn_clear);

        // The title bar with its Done button is shown only for add-to-existing on layouts that are
        // not phones.
        if (addToExisting && !isPhoneLayout()) {
            setupAddToExistingHeader();
        }
        // Must run before setupOptionList: on a phone it assigns swipeMenuLayout, which
        // setupOptionList dereferences.
        setupGridLayout(contentView);
        setupOptionList();

        // In the normal mode nothing is loaded here; the list stays empty until the host calls
        // selectDefaultOption, selectOptionAndTransaction or reloadTransactions.
        if (addToExisting) {
            selectDefaultOption(false);
        }

        AnalyticsTracker.sendScreenView("Open Orders");
    }

    /**
     * Tears down the list loader (105) and detail loader (106) that this class restarts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyLoader(105);
        destroyLoader(106);
    }

    /**
     * Callbacks the host activity implements to receive open order events.
     */
    public interface OpenOrdersFragmentCallbacks {
        /**
         * Called on every tap of a row that has a readable cursor, before the selection rules run,
         * so it also fires for taps that are then rejected.
         */
        void onTransactionSelected(boolean addToExisting, long transactionNumber);

        /**
         * Forwarded from showCart.
         */
        void onCartSelected(boolean addToExisting, Cart cart);

        /**
         * Forwarded from showEmptyTransactionList.
         */
        void onOpenOrdersEmpty(boolean addToExisting);

        /**
         * Raised when the user switches option, when a list arrives with resetSelection, on the
         * empty state, and when removeUnavailableSelections drops a selection (that path always
         * passes false).
         */
        void onOptionChanged(boolean addToExisting);

        /**
         * Raised only in multi-select mode, after a tap adds, removes or refuses to remove a
         * selection.
         */
        void onSelectionChanged(boolean addToExisting);
    }

    /**
     * Read by onContentViewReady and passed along with every callback, so it must be set before
     * the view is created if the header and the initial load are to follow it.
     */
    public void setAddToExisting(boolean addToExisting) {
        this.addToExisting = addToExisting;
    }

    /**
     * If an option has already been selected, it is kept and the transaction list is refreshed.
     * Alternately, if the goToOrderAhead boolean is true, the order ahead option will be
     * automatically selected and the transaction list will be reloaded.
     *
     * @param goToOrderAhead true will load the order ahead option, false will re-select or load the default option
     */
    public void selectDefaultOption(boolean goToOrderAhead) {
        // A reselect requested earlier must not be applied to the list that this call loads.
        reselectPending = false;

        // Both adapters are null until setupOptionList has run in onContentViewReady.
        if (optionAdapter == null && swipeOptionAdapter == null) {
            PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
            return;
        }
        // Cleared so that the list reload below does not re-add an old transaction to the
        // selection.
        selectedTransactionNumber = -1;

        // check for order ahead
        if (goToOrderAhead) {
            PosLogger.logConfigWithTag(TAG, "defaulting to order ahead");
            selectedOptionResId = R.string.open_order_option_order_ahead;

            // On tablets the grid adapter highlights the option; on phones the tab strip scrolls
            // to the position that findPositionById maps from the resource id.
            if (optionAdapter != null) {
                optionAdapter.setSelectedIndex(selectedOptionResId);
            } else {
                optionsListView.scrollToPosition(swipeOptionAdapter.findPositionById(selectedOptionResId));
            }

            refreshTransactions();

            // check for previous selection
        } else if (selectedOptionResId == -1) {
            PosLogger.logConfigWithTag(TAG, "nothing selected yet, loading default");
            // For example, a Lite or pay-at-table device starts on the user's own orders, and any
            // other device starts on all orders.
            selectedOptionResId = AppSettings.isLiteOrPayAtTableDevice() ? R.string.open_order_option_my_orders : R.string.open_order_option_all_orders;

            if (optionAdapter != null) {
                optionAdapter.setSelectedIndex(selectedOptionResId);
            } else {
                optionsListView.scrollToPosition(swipeOptionAdapter.findPositionById(selectedOptionResId));
            }

            refreshTransactions();

            // keep selected option
        } else {
            // The current option is kept, but refreshTransactions still resets the adapter
            // selection and restarts the sync.
            PosLogger.logConfigWithTag(TAG, "refreshing current selection");
            refreshTransactions();
        }
    }

    /**
     * Only records the request. showTransactionList applies it through handleReselect when the
     * next cursor arrives, unless a tap, an empty state, an option change or a dropped selection
     * cancels it first.
     */
    public void reselectTransaction(long transactionNumber) {
        PosLogger.logConfigWithTag(TAG, "reselectTransaction() transactionNumber = " + transactionNumber);
        reselectTransactionNumber = transactionNumber;
        reselectPending = true;
        transactionDetailLoaded = false;
    }

    /**
     * Selects the given transaction within the currently selected option.
     *
     * @param transactionNumber the number of the transaction to select
     */
    public void selectTransactionNumber(long transactionNumber) {
        // If no option has been chosen yet, selectedOptionResId is -1 and the guard in
        // selectOptionAndTransaction rejects the call.
        selectOptionAndTransaction(selectedOptionResId, transactionNumber);
    }

    /**
     * Selects an option, then refreshes the transaction list and loads the defined transaction number.
     *
     * @param optionResId       the resId of the option
     * @param transactionNumber the number of the order/cart to load
     */
    public void selectOptionAndTransaction(int optionResId, long transactionNumber) {
        // Resource ids are positive, so the -1 sentinels are rejected here; for example,
        // selectOptionAndTransaction(-1, 42) only logs.
        if (optionResId <= 0 || transactionNumber <= 0) {
            PosLogger.logConfigWithTag(TAG, "selectTransaction: invalid selectedOptionResId/transactionNumber");
            return;
        }

        selectedOptionResId = optionResId;
        selectedTransactionNumber = transactionNumber;

        // The phone branch dereferences swipeOptionAdapter and the tablet branch optionAdapter, so
        // this must not be called before onContentViewReady.
        if (isPhoneLayout()) {
            optionsListView.scrollToPosition(swipeOptionAdapter.findPositionById(selectedOptionResId));
        } else {
            optionAdapter.setSelectedIndex(selectedOptionResId);
            optionAdapter.setShowOrderAhead(AuthSettings.hasOrderAheadAlert());
        }

        // The list reload uses resetSelection, so showTransactionList re-selects
        // selectedTransactionNumber after clearing; the detail loader starts at the same time and
        // does not wait for the list.
        refreshTransactions();

        restartTransactionDetail(106, selectedTransactionNumber);
    }

    public boolean isUnsentItemsSelected() {
        // The host can use this to tell whether the list is filtered to orders with unprinted
        // items.
        return selectedOptionResId == R.string.open_order_option_unsent_items;
    }

    /**
     * Clears the transaction selection. If the fragment has not been fully
     * initialized, this method will do nothing.
     */
    public void clearTransactionSelection() {
        // Nothing is cleared before the first list delivery has created the adapter.
        if (orderListAdapter == null) {
            PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
            return;
        }
        orderListAdapter.clearSelectionKeepingFirst(false);
    }

    /**
     * If set to true, Open Orders will switch to multi-select mode. If set
     * to false, the transaction selections will be cleared, but the first selected (newest)
     * transaction will stay selected. If the fragment has not been fully initialized, this method
     * will do nothing.
     *
     * @param enable true will enable multi-select, false will clear selections
     */
    public void setMultiSelectEnabled(boolean enable) {
        if (orderListAdapter == null) {
            PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");
            return;
        }

        // Leaving multi-select trims the selection through the adapter with its true flag, whereas
        // clearTransactionSelection passes false.
        orderListAdapter.setSelectionMode(enable);

        if (!enable) {
            orderListAdapter.clearSelectionKeepingFirst(true);
        }
    }

    /**
     * @return the current transaction selection (may be null if the fragment has not been fully initialized)
     */
    public List<Long> getSelectedTransactionNumbers() {
        // Returns whatever the adapter reports, so callers get null both before initialization and
        // when the adapter has no selection list.
        return orderListAdapter == null || orderListAdapter.getSelectedIds() == null ? null : orderListAdapter.getSelectedIds();
    }

    /**
     * Removes the transactionNumber from the selected IDs. Does nothing if the fragment has not
     * been fully initialized or there is no selection.
     *
     * @param transactionNumber the number of the transaction to remove from the selection
     */
    public void toggleTransactionSelection(long transactionNumber) {
        // Despite the name, this only removes the transaction and never adds it.
        if (orderListAdapter != null && orderListAdapter.getSelectedIds() != null) {
            orderListAdapter.removeSelection(transactionNumber);
        }
    }

    public boolean isMultiSelectMode() {
        boolean multiSelectMode = false;

        if (orderListAdapter == null) {
            PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");

        } else {
            multiSelectMode = orderListAdapter.isSelectionMode();
        }

        return multiSelectMode;
    }

    public boolean hasMultipleSelections() {
        boolean hasMultiple = false;

        if (orderListAdapter == null) {
            PosLogger.logConfigWithTag(TAG, "fragment not fully initialized");

        } else if (orderListAdapter.isSelectionMode()) {
            // Outside selection mode the answer is always false, even if the adapter still holds
            // ids.
            hasMultiple = orderListAdapter.getSelectedIds() != null && orderListAdapter.getSelectedIds().size() >= 2;
        }

        return hasMultiple;
    }

    /**
     * Shows the order ahead alert in the options menu.
     */
    public void enableOptionSelection() {
        // Uses optionAdapter directly, so this applies only to the tablet layout.
        optionAdapter.setShowOrderAhead(true);
    }

    public void reloadTransactions() {
        // Calls that arrive before the content is inflated are dropped rather than queued.
        if (!isContentInflated()) {
            // Fragment content hasn't been loaded yet
            return;
        }

        PosLogger.logInvoked(Level.FINE, TAG);

        // The reload keeps the selection (resetSelection false), so showTransactionList prunes
        // selections that left the list instead of clearing them; unlike refreshTransactions, no
        // sync task is constructed.
        TransactionQuery query = buildTransactionRequest();

        // Send an update request for all of the trans that are currently displayed
        restartTransactionList(105, query, false, false);
    }

    /**
     * Captures the host as the callback target; a host without the interface is tolerated and gets
     * no callbacks where they are null-checked.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (OpenOrdersFragmentCallbacks) activity;

        } catch (ClassCastException cce) {
            PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement OpenOrdersFragmentCallbacks");
        }
    }

    /**
     * The title embeds the sale label string chosen by AppSettings, and Done hands control back to
     * the register activity.
     */
    private void setupAddToExistingHeader() {
        contentHeader.setTitle(getString(R.string.open_order_add_to_existing, getString(AppSettings.getSaleLabelRes(false))));
        contentHeader.showDoneButton();
        contentHeader.getBtnDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debouncing ignores rapid repeat taps; the cast requires the host to be a
                // RegisterMainActivity.
                if (isDebouncedClickAllowed()) {
                    ((RegisterMainActivity) getActivity()).configureContentState();
                }
            }
        });

        contentHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Phones get a swipeable tab strip and larger layouts get a vertical list, but both feed the
     * same onOptionSelected.
     */
    private void setupOptionList() {
        final List<CustomMenuItem> options = buildOptions();

        if (isPhoneLayout()) {
            swipeOptionAdapter = new CustomTabAdapter(getActivity(), options);
            // The menu size matches the option count, so a swipe position indexes the same item in
            // swipeOptionAdapter.
            swipeMenuLayout.setMenuSize(options.size());
            // Swiping the content and tapping a tab both scroll the strip to the position and
            // apply the option, keeping the two in step.
            swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onPositionChanged(int position) {
                    optionsListView.scrollToPosition(position);
                    final CustomMenuItem item = swipeOptionAdapter.getItem(position);
                    onOptionSelected(item);
                }
            });
            swipeOptionAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int position) {
                    optionsListView.scrollToPosition(position);
                    final CustomMenuItem item = swipeOptionAdapter.getItem(position);
                    onOptionSelected(item);
                }
            });

            SwipelessLinearLayoutManager layoutManager = new SwipelessLinearLayoutManager(getActivity(), swipeOptionAdapter, swipeMenuLayout);
            optionsListView.setLayoutManager(layoutManager);
            optionsListView.setAdapter(swipeOptionAdapter);

        } else {
            // The tablet list reports clicks by adapter position, which is mapped back to a
            // CustomMenuItem.
            optionAdapter = new MenuGridAdapter(getActivity(), options);
            optionAdapter.setOnItemClickListener(new MenuGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    final CustomMenuItem item = optionAdapter.getItem(position);
                    onOptionSelected(item);
                }
            });
            // 8dp spacing between option cards, converted to pixels for the current screen
            // density.
            optionsListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            optionsListView.setLayoutManager(layoutManager);
            optionsListView.setAdapter(optionAdapter);
        }
    }

    /**
     * Applies an option chosen by the user unless it is already active or multi-select is on.
     */
    private void onOptionSelected(CustomMenuItem item) {
        // The ordinal stores the option's string resource id (see buildOptions), so this compares
        // ids, not list positions.
        int position = item.getOrdinal();
        if (position == selectedOptionResId) {
            return;
        }

        // Combining orders spans one list, so switching filters mid-selection is refused with a
        // toast and the previous option stays active.
        if (isMultiSelectMode()) {
            // Don't allow options to be selected while in multi-select mode
            DeviceHelper.showToast(getString(R.string.open_orders_transaction_container_combine_incomplete), Toast.LENGTH_SHORT);

        } else {
            selectedOptionResId = position;
            selectedTransactionNumber = -1;

            if (optionAdapter != null) {
                optionAdapter.setSelectedIndex(selectedOptionResId);

                // Opening the order-ahead option hides its alert badge; enableOptionSelection
                // turns it back on.
                if (position == R.string.open_order_option_order_ahead) {
                    optionAdapter.setShowOrderAhead(false);
                }
            }

            refreshTransactions();

            // Null-checked here because onAttach may have left callbacks unset.
            if (callbacks != null) {
                callbacks.onOptionChanged(addToExisting);
            }
        }
    }

    /**
     * Builds two options, or three when the device is not Lite or pay-at-table; each option's
     * ordinal is its name's string id and its tab index holds its icon drawable id.
     */
    private List<CustomMenuItem> buildOptions() {
        Context x = getContext();
        List<CustomMenuItem> items = new ArrayList<>();

        CustomMenuItem myOrders = new CustomMenuItem();
        myOrders.setOrdinal(R.string.open_order_option_my_orders);
        myOrders.setTabIndex(R.drawable.ic_username_40);
        myOrders.setName(getString(R.string.open_order_option_my_orders, getString(AppSettings.getSaleLabelRes(true))));
        myOrders.setIconDrawable(ButtonSelectors.periwinkleStates(getActivity()));
        myOrders.setSelectedDrawable(ButtonSelectors.periwinkleDimStates(x));
        myOrders.setTextColors(ButtonSelectors.normalDrawableColors(x));
        items.add(myOrders);

        CustomMenuItem allOrders = new CustomMenuItem();
        allOrders.setOrdinal(R.string.open_order_option_all_orders);
        allOrders.setTabIndex(R.drawable.ic_orders);
        allOrders.setName(getString(R.string.open_order_option_all_orders, getString(AppSettings.getSaleLabelRes(true))));
        allOrders.setIconDrawable(ButtonSelectors.mintStates(getActivity()));
        allOrders.setSelectedDrawable(ButtonSelectors.mintDimStates(x));
        allOrders.setTextColors(ButtonSelectors.normalDrawableColors(x));
        items.add(allOrders);

        // Unsent items are also the only option that refreshTransactions' default case loads with
        // the unprinted-items flag.
        if (!AppSettings.isLiteOrPayAtTableDevice()) {
            CustomMenuItem unsentItems = new CustomMenuItem();
            unsentItems.setOrdinal(R.string.open_order_option_unsent_items);
            unsentItems.setTabIndex(R.drawable.ic_unsent_items_40);
            unsentItems.setName(getString(R.string.open_order_option_unsent_items));
            unsentItems.setIconDrawable(ButtonSelectors.scarletStates(getActivity()));
            unsentItems.setSelectedDrawable(ButtonSelectors.scarletDimStates(x));
            unsentItems.setTextColors(ButtonSelectors.normalDrawableColors(x));
            items.add(unsentItems);
        }

        return items;
    }

    /**
     * Phones show orders in a single column with 1dp gaps; other layouts use a grid whose column
     * count comes from an integer resource, with 8dp gaps.
     */
    private void setupGridLayout(View contentView) {
        if (isPhoneLayout()) {
            swipeMenuLayout = (SwipeMenuLayout) contentView.findViewById(R.id.swipe_menu_layout);
            // On a phone the options are a strip of tabs across the swipe menu, above the orders.
            ((ViewGroup) optionsListView.getParent()).removeView(optionsListView);
            swipeMenuLayout.addView(optionsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            swipeMenuLayout.setVisibility(View.VISIBLE);
            ordersGridView.setLayoutManager(new LinearLayoutManager(getContext()));
            ordersGridView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1), true));

        } else {
            // GridSpacingDecoration receives the same column count so that its spacing matches the
            // grid.
            int columnCount = getResources().getInteger(R.integer.grid_item_column_width);
            ordersGridView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            ordersGridView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 8), columnCount));
        }
    }

    /**
     * Shows an empty search field with focus and the keyboard, and hides both the order grid and
     * the message text.
     */
    private void showSearch() {
        searchItems.setText("");
        searchContent.setVisibility(View.VISIBLE);

        searchItems.requestFocus();
        DeviceHelper.showSoftKeyboard(getActivity());

        ordersGridView.setVisibility(View.GONE);
        orderDetails.setVisibility(View.GONE);
    }

    /**
     * Hides search and the grid first; the grid becomes visible again only when
     * showTransactionList runs.
     */
    private void refreshTransactions() {
        PosLogger.logInvoked(Level.FINE, TAG);

        searchContent.setVisibility(View.GONE);
        ordersGridView.setVisibility(View.GONE);
        DeviceHelper.hideSoftKeyboard(getActivity());

        // The search option shows the search field and asks the sync task to stop; every other
        // option restarts loader 105 with resetSelection true and constructs a TransactionSyncTask
        // with the same query.
        switch (selectedOptionResId) {
            case R.string.open_order_option_search:
                showSearch();
                TransactionSyncTask.requestStop();
                break;

            default:
                TransactionQuery query = buildTransactionRequest();
                restartTransactionList(105, query, true, false);
                new TransactionSyncTask(query);
                break;
        }
    }

    /**
     * Only the true case is handled; when loading ends, showTransactionList or showEmptyState sets
     * the final visibility.
     */
    @Override
    protected void setLoading(boolean loading) {
        PosLogger.logInvoked(Level.FINE, TAG);

        if (loading) {
            progressContainer.setVisibility(View.VISIBLE);
            orderDetails.setVisibility(View.GONE);
            ordersGridView.setVisibility(View.GONE);

            if (orderListAdapter != null) {
                // Detaching the cursor keeps the adapter from reading a cursor the loader is
                // replacing.
                orderListAdapter.changeCursor((Cursor) null);
            }
        }
    }

    /**
     * Installs or updates the adapter, restores the selection, re-attaches the click handlers and
     * finally applies any pending reselect.
     */
    @Override
    protected void showTransactionList(Cursor data, boolean resetSelection, final boolean refreshing) {
        PosLogger.logInvoked(Level.FINE, TAG);

        // The first delivery only creates the adapter; later deliveries either reset the selection
        // or prune it against the new cursor before swapping it in.
        if (orderListAdapter == null) {
            orderListAdapter = new OpenOrdersAdapter(getActivity(), data);
            ordersGridView.setAdapter(orderListAdapter);

        } else {
            if (resetSelection) {
                orderListAdapter.clearSelectionKeepingFirst(false);
                callbacks.onOptionChanged(addToExisting);

            } else {
                // Pruning reads the incoming cursor, so it must run before changeCursor hands that
                // cursor to the adapter.
                removeUnavailableSelections(data);
            }

            orderListAdapter.changeCursor(data);
        }

        // For example, selectOptionAndTransaction(option, 42) leads here with resetSelection true,
        // so 42 is selected again after the clear.
        if (resetSelection && selectedTransactionNumber > 0) {
            orderListAdapter.addSelection(selectedTransactionNumber);
        }

        progressContainer.setVisibility(View.GONE);
        orderDetails.setVisibility(View.GONE);
        ordersGridView.setVisibility(View.VISIBLE);

        // Listeners are replaced on every delivery, so they always read the adapter's current
        // cursor.
        orderListAdapter.setClickListener(new OpenOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A manual tap supersedes any reselect that is still pending.
                reselectPending = false;

                Cursor cursor = orderListAdapter.getCursorAt(position);

                if (cursor == null) {
                    DeviceHelper.showToast(R.string.open_order_transaction_selection_error, Toast.LENGTH_SHORT);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "onTransactionListReady() - mOrderListAdapter.getItem(" + String.valueOf(position) + ") returned null.");
                    return;
                }

                // Columns are looked up by name on each tap; TOTALPAID is read as text and parsed,
                // and compareTo treats 0.00 and 0 as equal where BigDecimal.equals would not.
                long transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
                BigDecimal totalPaid = new BigDecimal(cursor.getString(cursor.getColumnIndex("TOTALPAID")));

                if (callbacks != null) {
                    callbacks.onTransactionSelected(addToExisting, transactionNumber);
                }

                // In multi-select, only unpaid orders can be added; for example, a row with
                // TOTALPAID 5.00 shows the combine-invalid toast and returns without raising
                // onSelectionChanged.
                if (orderListAdapter.isSelectionMode()) {
                    if (!orderListAdapter.isSelected(transactionNumber)) {
                        if (totalPaid.compareTo(BigDecimal.ZERO) != 0) {
                            DeviceHelper.showToast(getString(R.string.open_orders_transaction_container_combine_invalid), Toast.LENGTH_SHORT);
                            return;
                        }

                        orderListAdapter.addSelection(transactionNumber);

                    } else {
                        // Don't allow original to be deselected
                        if (orderListAdapter.getSelectedIds() != null && orderListAdapter.getSelectedIds().size() > 0 && transactionNumber == orderListAdapter.getSelectedIds().get(0)) {
                            DeviceHelper.showToast(getString(R.string.open_orders_transaction_container_combine_original_selection_required), Toast.LENGTH_SHORT);

                        } else {
                            orderListAdapter.removeSelection(transactionNumber);
                        }
                    }

                    // Reached after an add, a removal, or the refused deselection of the first
                    // selected order.
                    if (callbacks != null) {
                        callbacks.onSelectionChanged(addToExisting);
                    }

                } else if (!orderListAdapter.isSelected(transactionNumber)) {
                    // In add-to-existing mode a paid order only produces a toast, and an unpaid
                    // one gets no action here beyond the onTransactionSelected call above.
                    if (addToExisting) {
                        if (totalPaid.compareTo(BigDecimal.ZERO) != 0) {
                            DeviceHelper.showToast(getString(R.string.open_order_add_to_existing_invalid_order), Toast.LENGTH_SHORT);
                        }

                    } else {
                        // In normal mode the tapped order replaces the selection and its detail is
                        // loaded through loader 106; tapping the order that is already selected
                        // does nothing more.
                        orderListAdapter.clearSelectionKeepingFirst(false);
                        orderListAdapter.addSelection(transactionNumber);
                        selectedTransactionNumber = transactionNumber;

                        restartTransactionDetail(106, transactionNumber);
                    }
                }
            }
        });

        // A long press flags a cart for upload by writing its record status and then reloading the
        // list.
        orderListAdapter.setLongClickListener(new OpenOrdersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                Cursor cursor = orderListAdapter.getCursorAt(position);
                // Record status is compared by the enum's key, the raw value stored in the column.
                int recordStatusId = cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"));

                // Only carts that are neither in progress nor already ready to upload are marked for upload
                if (recordStatusId != TransactionRecordStatus.InProgress.key && recordStatusId != TransactionRecordStatus.ReadyToUpload.key) {
                    final long transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
                    final int registerId = cursor.getInt(cursor.getColumnIndex("REGISTERID"));
                    final int orderNumber = cursor.getInt(cursor.getColumnIndex("BATCHORDERNUMBER"));

                    // The status is written to the database first, so the reload below reads the
                    // updated row; the reload keeps the current selection where possible.
                    final CartDatabaseWriter writer = new CartDatabaseWriter(MainApplication.getInstance());
                    writer.updateTransactionRecordStatus(transactionNumber, TransactionRecordStatus.ReadyToUpload);

                    final TransactionQuery query = buildTransactionRequest();
                    restartTransactionList(105, query, false, false);

                    // The toast shows the batch order number, not the transaction number.
                    DeviceHelper.showToast("Order " + orderNumber + " marked for upload", Toast.LENGTH_SHORT);
                }
            }
        });

        // Runs last, after the new cursor and the restored selection are in place, so
        // handleReselect sees the current list.
        if (reselectPending) {
            handleReselect();
        }
    }

    /**
     * Applies a reselectTransaction request to the newly delivered list.
     */
    private void handleReselect() {

        // The requested number becomes the current transaction, so later list resets re-select it.
        if (reselectTransactionNumber != selectedTransactionNumber) {
            selectedTransactionNumber = reselectTransactionNumber;
        }

        // The adapter selection is changed only when the target is not already selected; either
        // way the request is then done.
        if (!orderListAdapter.isSelected(reselectTransactionNumber)) {
            PosLogger.logConfigWithTag(TAG, "handleTransactionReselect() re-selecting adapter");
            orderListAdapter.clearSelectionKeepingFirst(false);
            orderListAdapter.addSelection(selectedTransactionNumber);
        }
        // The request is consumed here, so later deliveries do not apply it again.
        reselectPending = false;

        // The flag, reset by reselectTransaction, restricts the detail restart to once per
        // request.
        if (!transactionDetailLoaded) {
            transactionDetailLoaded = true;
            PosLogger.logConfigWithTag(TAG, "handleTransactionReselect() loading transaction detail");
            restartTransactionDetail(106, selectedTransactionNumber);
        }
    }

    /**
     * Removes any selected transactions that are no longer present in the given cursor.
     */
    private void removeUnavailableSelections(Cursor data) {
        // Runs in two passes: it first collects the selected ids found in the cursor, then removes
        // from the adapter each selected id that was not found.
        final List<Long> selectedIds = orderListAdapter.getSelectedIds();

        // With nothing selected there is nothing to prune, and the cursor is left untouched.
        if (selectedIds == null || selectedIds.size() == 0) {
            return;
        }

        // For example, with ids 12 and 15 selected and cursor rows 10, 12 and 15, this collects 12
        // and 15 and stops; with rows 10 and 12 only, it collects 12, so 15 is removed below.
        final List<Long> availableSelections = new ArrayList<>();

        // An empty cursor skips the scan, so every selection is treated as unavailable and
        // removed.
        if (data.moveToFirst()) {
            do {
                long transactionNumber = data.getLong(data.getColumnIndex("TRANSACTIONNUMBER"));

                // Loop through the selected ids to see if any matches
                for (long selected : selectedIds) {
                    if (selected == transactionNumber) {
                        availableSelections.add(transactionNumber);
                        break;
                    }
                }

                // Stops scanning rows once every selected id has been found.
                if (availableSelections.size() == selectedIds.size()) {
                    // All selected IDs found in list ids, so stop
                    break;
                }
            } while (data.moveToNext());
        }

        // Check to see if the selections size has changed
        if (availableSelections.size() != selectedIds.size()) {
            // Tracks whether the adapter needs a refresh and the host needs notifying.
            boolean selectionRemoved = false;

            for (long selected : selectedIds) {
                boolean selectedFound = false;

                for (long available : availableSelections) {
                    if (available == selected) {
                        selectedFound = true;
                    }
                }

                // Couldn't find a match in the available selections, so remove it from the selection
                if (!selectedFound) {
                    PosLogger.logConfigWithTag(TAG, "clearSelectionIfNoLongerAvailable() match not found");
                    orderListAdapter.removeSelection(selected);

                    // clear the current transaction if it was the one removed
                    if (selected == selectedTransactionNumber) {
                        // Clearing the current transaction keeps the next reset-selection delivery
                        // from re-adding an order that is gone.
                        selectedTransactionNumber = -1;
                    }

                    selectionRemoved = true;
                }
            }

            // A removal cancels any pending reselect, redraws the rows and tells the host the
            // option state changed.
            if (selectionRemoved) {
                reselectPending = false;
                orderListAdapter.notifyDataSetChanged();
                callbacks.onOptionChanged(false);
            }
        }
    }

    /**
     * Shows the no-orders message, empties the adapter and its selection, and cancels a pending
     * reselect; the host is notified in every case.
     */
    @Override
    protected void showEmptyState(boolean showItemsAvailable) {
        PosLogger.logInvoked(Level.FINE, TAG);

        reselectPending = false;
        progressContainer.setVisibility(View.GONE);
        orderDetails.setText(getString(R.string.completed_order_no_orders, getString(AppSettings.getSaleLabelRes(true))));
        orderDetails.setVisibility(View.VISIBLE);
        ordersGridView.setVisibility(View.GONE);

        if (orderListAdapter != null) {
            orderListAdapter.changeCursor((Cursor) null);
            orderListAdapter.clearSelectionKeepingFirst(false);
        }

        callbacks.onOptionChanged(addToExisting);
    }

    /**
     * Only reports the empty result to the host and leaves the views as they are.
     */
    @Override
    protected void showEmptyTransactionList() {
        PosLogger.logInvoked(Level.FINE, TAG);

        if (callbacks != null) {
            callbacks.onOpenOrdersEmpty(addToExisting);
        }
    }

    /**
     * Forwards the given Cart to the host together with the add-to-existing mode.
     */
    @Override
    protected void showCart(Cart cart) {
        PosLogger.logInvoked(Level.FINE, TAG);

        if (callbacks != null) {
            callbacks.onCartSelected(addToExisting, cart);
        }
    }

    /**
     * Every known option filters on ReadyToUpload and Historical records, Normal transactions and
     * Suspended status; my orders adds the current user id, order ahead and unsent items add their
     * flags, and all orders and zero balance add nothing more.
     */
    private TransactionQuery buildTransactionRequest() {
        TransactionQuery query = new TransactionQuery();
        query.setSortType(TransactionSortType.CreationDesc);
        query.setAscendingOrder(true);

        List<TransactionRecordStatus> recordStatuses = new ArrayList<>();
        List<TransactionType> transactionTypes = new ArrayList<>();
        List<TransactionStatusType> statusTypes = new ArrayList<>();

        switch (selectedOptionResId) {
            case R.string.open_order_option_all_orders:
                recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
                recordStatuses.add(TransactionRecordStatus.Historical);
                transactionTypes.add(TransactionType.Normal);
                statusTypes.add(TransactionStatusType.Suspended);
                break;

            case R.string.open_order_option_my_orders:
                recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
                recordStatuses.add(TransactionRecordStatus.Historical);
                transactionTypes.add(TransactionType.Normal);
                statusTypes.add(TransactionStatusType.Suspended);
                query.setUserId(UserHelper.getUserId());
                break;

            case R.string.open_order_option_order_ahead:
                recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
                recordStatuses.add(TransactionRecordStatus.Historical);
                transactionTypes.add(TransactionType.Normal);
                statusTypes.add(TransactionStatusType.Suspended);
                query.setOrderAheadFlag(true);
                break;

            case R.string.open_order_option_unsent_items:
                recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
                recordStatuses.add(TransactionRecordStatus.Historical);
                transactionTypes.add(TransactionType.Normal);
                statusTypes.add(TransactionStatusType.Suspended);
                query.setUnprintedItemsFlag(true);
                break;

            case R.string.open_order_option_zero_balance:
                recordStatuses.add(TransactionRecordStatus.ReadyToUpload);
                recordStatuses.add(TransactionRecordStatus.Historical);
                transactionTypes.add(TransactionType.Normal);
                statusTypes.add(TransactionStatusType.Suspended);
                break;

            default:
                PosLogger.logConfigWithTag(TAG, "undefined resId");
                break;
        }

        // Filters are set only when non-empty, so an unknown option such as -1 or search yields a
        // query with only the sort settings.
        if (recordStatuses.size() > 0) {
            query.setRecordStatuses(recordStatuses);
        }

        if (transactionTypes.size() > 0) {
            query.setTransactionTypes(transactionTypes);
        }

        if (statusTypes.size() > 0) {
            query.setTransactionStatusTypes(statusTypes);
        }

        return query;
    }
}
