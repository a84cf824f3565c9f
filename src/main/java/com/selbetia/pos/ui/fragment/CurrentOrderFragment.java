/*
 * Runs the current-order screen of the register: a tag list, the products of the chosen tag, a
 * product search box and a manual-entry panel with a number pad. A tag-list result either picks a
 * default tag or reloads the selected tag to check that it is still in its time range. A tag click
 * swaps the visible panel. A product click loads that product, and the product reaches the host
 * through Callbacks.addProduct; a manual entry reaches it through addManualEntry. selectedTagId
 * decides which panel is shown and whether search text starts loads, and the view model mirrors
 * search text, amount, note and tax-free flag so showSearch and showManualEntry can restore them.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.constants.enums.LoyaltyState;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.GridSpacingDecoration;
import com.selbetia.pos.receipt.LoyaltyUtils;
import com.selbetia.pos.receipt.ProductPriceHelper;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.OrderEntryCursorAdapter;
import com.selbetia.pos.ui.adapters.TagCursorAdapter;
import com.selbetia.pos.ui.viewmodel.CurrentOrderViewModel;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * Portrait shows tags as swipeable tabs and products as a list; landscape shows tags in a side
 * list and products in a grid, so the tag adapter in use depends on orientation.
 */
public class CurrentOrderFragment extends AbstractLoaderFragment implements NumberPadLayout.OnNumberPadClickListener {
    public static final String TAG = CurrentOrderFragment.class.getName();

    private RecyclerView tagListView;
    private RecyclerView itemsGridView;
    private TextView itemDetailsView;
    /**
     * Landscape tag adapter; it stays null in portrait, which is why several methods check it for
     * null or test isPortrait() first.
     */
    private OrderEntryCursorAdapter tagListAdapter;
    /**
     * Portrait tag adapter; it is created on the first tag-list result and stays null in
     * landscape.
     */
    private CustomTabAdapter portraitTagAdapter;
    private TagCursorAdapter productAdapter;
    private FrameLayout tagListProgress;
    private FrameLayout itemsGridProgress;
    private SwipeMenuLayout swipeMenu;
    // -1: no tag selected, -21: search tag, -4: manual entry tag
    private int selectedTagId = -1;
    /**
     * Cleared on each product click and set again when no row is found, by onProductEmpty or by
     * the host through setProductClickEnabled. This keeps a double tap from adding a product twice.
     */
    private boolean productClickEnabled = true;
    /**
     * Set in onAttach from the host activity; it stays null if the activity does not implement
     * Callbacks.
     */
    private Callbacks callbacks;

    private ImageView scannerToggle;
    private ImageView clearButton;
    private CardView searchContent;
    private EditText searchItems;
    private CardView manualEntryContent;
    private CustomCheckBox taxFreeCheckBox;
    private EditText amount;
    private EditText itemNote;
    private NumberPadLayout numberPad;
    private Button checkoutButton;

    /**
     * Fragment-scoped view model from ViewModelProviders, so it outlives configuration changes
     * such as a rotation between the portrait and landscape layouts.
     */
    private CurrentOrderViewModel viewModel;

    /**
     * Parses the formatted text back into a number, so the result follows whatever formatting the
     * currency watcher has applied to the field.
     */
    public BigDecimal getAmount() {
        return CurrencyFormatter.parse(amount.getText().toString());
    }

    public String getItemNote() {
        return itemNote.getText().toString().trim();
    }

    public boolean isTaxFree() {
        return taxFreeCheckBox.isChecked();
    }

    /**
     * Lets the host re-enable product clicks once it has finished with a product passed to
     * addProduct.
     */
    public void setProductClickEnabled(boolean b) {
        productClickEnabled = b;
    }

    public static CurrentOrderFragment newInstance() {
        return new CurrentOrderFragment();
    }

    /**
     * The view model is fetched before the view is built, because listeners and panel methods read
     * it as soon as onContentViewReady runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = obtainViewModel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callbacks; a host that does not is only logged here.
        try {
            this.callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement CurrentOrderFragmentCallbacks");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.current_order_fragment;
    }

    /**
     * Binds every view before setupListeners and resetAndReloadTags run, since both use these
     * fields right away.
     */
    @Override
    protected void onContentViewReady(View view, Bundle savedInstanceState) {
        PosLogger.logInvoked(Level.FINE, TAG);

        tagListProgress = (FrameLayout) view.findViewById(R.id.tag_list_progress_container);
        itemsGridProgress = (FrameLayout) view.findViewById(R.id.items_grid_progress_container);
        tagListView = (RecyclerView) view.findViewById(R.id.tag_list_view);
        itemsGridView = (RecyclerView) view.findViewById(R.id.items_grid_view);
        itemDetailsView = (TextView) view.findViewById(R.id.item_details);
        searchContent = (CardView) view.findViewById(R.id.search_content);
        searchItems = (EditText) view.findViewById(R.id.search_items);
        clearButton = (ImageView) view.findViewById(R.id.btn_clear);
        manualEntryContent = (CardView) view.findViewById(R.id.manual_entry_content);
        amount = (EditText) view.findViewById(R.id.amount);
        itemNote = (EditText) view.findViewById(R.id.item_note);
        numberPad = (NumberPadLayout) view.findViewById(R.id.manual_entry_keypad);
        taxFreeCheckBox = (CustomCheckBox) view.findViewById(R.id.checkbox_tax_free);
        checkoutButton = (Button) view.findViewById(R.id.current_btn_checkout_lite);
        scannerToggle = (ImageView) view.findViewById(R.id.btn_current_scanner_toggle);

        // The scanner toggle is made visible only when ScannerManager reports a usable scanner.
        if (ScannerManager.isScannerUsable()) {
            scannerToggle.setVisibility(View.VISIBLE);
        }

        if (isPortrait()) {
            numberPad.setEnterBackground(ButtonSelectors.getEnterBackground(getActivity()));
        }

        // The tax-free checkbox container is shown only when the manual tax-free setting is
        // enabled, but the checkbox field is bound either way.
        if (AppSettings.isManualTaxFreeItemEnabled()) {
            view.findViewById(R.id.manual_entry_tax_free_container).setVisibility(View.VISIBLE);
        }

        setupLayoutManagers(view);
        setupListeners();
        resetAndReloadTags();

        AnalyticsTracker.sendScreenView("Current Order");
    }

    /**
     * Besides returning the view model it also assigns the field, so the field is set even before
     * onCreate's assignment.
     */
    private CurrentOrderViewModel obtainViewModel() {
        viewModel = android.arch.lifecycle.ViewModelProviders.of(this).get(CurrentOrderViewModel.class);
        return viewModel;
    }

    /**
     * In portrait the tag list gets its layout manager later, in showCursorResults, because
     * SwipelessLinearLayoutManager needs the tag adapter and the swipe menu.
     */
    private void setupLayoutManagers(View view) {
        if (isPortrait()) {
            swipeMenu = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_tags);
            itemsGridView.setLayoutManager(new LinearLayoutManager(getContext()));
            itemsGridView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1), true));
        } else {
            // The column count comes from an integer resource, so the grid width can differ by
            // resource qualifier; the same count is passed to GridSpacingDecoration so spacing
            // matches the columns.
            int columnCount = getResources().getInteger(R.integer.grid_item_column_width);
            itemsGridView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            itemsGridView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 8), columnCount));
            tagListView.setLayoutManager(new LinearLayoutManager(getContext()));
            tagListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
        }
    }

    private void setupListeners() {
        numberPad.setOnNumberPadClickListener(this);
        // The watcher reformats the amount field as it changes; the field starts at formatted zero
        // and the cursor is put at its end so typed digits append.
        CurrencyTextWatcher currencyFormat = new CurrencyTextWatcher(amount, 1, AppConstants.maxAmount, false, true, 6);
        amount.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));//Start with $0.00
        amount.addTextChangedListener(currencyFormat);
        amount.setSelection(amount.getText().length());
        // Search text starts a product load only while the search tag (-21) is selected, so
        // clearSearch calls from other panels change the text without loading anything.
        searchItems.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (selectedTagId == -21) {
                    if (editable.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                        // The trimmed text is passed as the filter with tag id -1, and
                        // loadProducts stores it in the view model so showSearch can put it back
                        // later.
                        loadProducts(-1, editable.toString().trim());
                    } else {
                        clearButton.setVisibility(View.GONE);
                        // With empty text, this flavor hides the results; every other flavor loads
                        // products with no text filter.
                        if (FlavorUtils.isBookFairFlavor()) {
                            itemsGridView.setVisibility(View.GONE);
                        } else {
                            loadProducts(-1, (String) null);
                        }
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs the search watcher, which hides the clear button and
                // handles the empty case.
                searchItems.setText("");
            }
        });

        scannerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onScannerToggled();
            }
        });

        // The checkout button may be absent from a layout, hence the null check; taps reach the
        // host only when isDebouncedClickAllowed returns true.
        if (checkoutButton != null) {
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDebouncedClickAllowed()) {
                        callbacks.onCheckout();
                    }
                }
            });
        }

        if (taxFreeCheckBox != null) {
            taxFreeCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    // Tax-free changes are mirrored into the view model so showManualEntry can
                    // restore them.
                    viewModel.setTaxFree(isChecked);
                }
            });
        }
    }

    /**
     * Resets the screen (clears lists) and restarts the tag list load.
     */
    public void resetAndReloadTags() {
        PosLogger.logNested(Level.FINE, TAG, "Restarting Tag List Loader (Clearing UI)");
        // Clearing happens before the load starts, so old tags and products are not shown while
        // the progress spinner is up.
        clearTagList();
        setTagProgressVisible(true);
        clearTagDetail();
        startFlagCursorLoad(true, true);
    }


    /**
     * Unlike resetAndReloadTags, it keeps the current lists and selection and reloads the tag list
     * and the selected tag's products; it only logs when the view is not inflated yet.
     */
    public void restartTagLoader() {
        if (isContentInflated()) {
            PosLogger.logNested(Level.FINE, TAG, "Restarting Tag List Loader");
            startFlagCursorLoad(true, false);
            startItemCursorLoad(selectedTagId, null, false);
        } else {
            PosLogger.logNested(Level.WARNING, TAG, "Fragment view has not been inflated!");
        }
    }

    @Override
    protected void onFlagCursorLoading(boolean refreshing) {
        PosLogger.logConfigWithTag(TAG, "onTagListLoading");
        // A refreshing load clears the tag list and shows the spinner; a non-refreshing one leaves
        // the current list up.
        if (refreshing) {
            clearTagList();
            setTagProgressVisible(true);
        }
    }

    /**
     * Handles a tag-list result: the adapter and its listeners are built on the first result, and
     * later results only swap the cursor.
     */
    @Override
    protected void showCursorResults(Cursor cursor, boolean refreshing) {
        PosLogger.logConfigWithTag(TAG, "onTagListReady");
        if (isPortrait()) {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring Adapter & Swipe Menu");

            if (portraitTagAdapter == null) {
                portraitTagAdapter = new CustomTabAdapter(getActivity(), cursor, 0);
                // The swipe menu gets one page per tag row; both swiping and tapping a tab scroll
                // the list and route through onTagItemClicked, so they behave the same.
                swipeMenu.setMenuSize(cursor.getCount());
                swipeMenu.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                    @Override
                    public void onPositionChanged(int position) {
                        tagListView.scrollToPosition(position);
                        onTagItemClicked((Cursor) portraitTagAdapter.getItem(position));
                    }
                });

                portraitTagAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
                    @Override
                    public void onPositionSelected(int index) {
                        tagListView.scrollToPosition(index);
                        onTagItemClicked((Cursor) portraitTagAdapter.getItem(index));
                    }
                });

                SwipelessLinearLayoutManager layoutManager = new SwipelessLinearLayoutManager(getActivity(), portraitTagAdapter, swipeMenu);
                tagListView.setLayoutManager(layoutManager);
                tagListView.setAdapter(portraitTagAdapter);
            } else {
                portraitTagAdapter.swapCursor(cursor);
            }
        } else {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring Adapter & List View");

            if (tagListAdapter == null) {
                tagListAdapter = new OrderEntryCursorAdapter(getActivity(), cursor);
                tagListView.setAdapter(tagListAdapter);

                tagListAdapter.setItemClickListener(new OrderEntryCursorAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        Cursor cursor = tagListAdapter.getCursorAt(index);
                        onTagItemClicked(cursor);
                    }
                });

            } else {
                tagListAdapter.swapCursor(cursor);
            }
        }

        // With no selection a default is picked and the spinner hidden here; otherwise the spinner
        // stays up until showOrderEntryTag or onOrderEntryTagEmpty hides it.
        if (selectedTagId == -1) {
            selectDefaultTag();
            setTagProgressVisible(false);
        } else {
            // Reload the selected tag to check whether it is still available
            startOrderEntryTagLoad(selectedTagId);
        }
    }

    /**
     * Reads the tag id from the cursor's "ID" column; a null cursor is logged and treated as id
     * -1.
     */
    private void onTagItemClicked(Cursor cursor) {
        int tagId = -1;

        if (cursor != null) {
            tagId = cursor.getInt(cursor.getColumnIndex("ID"));
        } else {
            PosLogger.logThrowableWithTag(TAG, new RuntimeException("onTagItemClicked() Cursor is null"));
        }

        // Tapping the tag that is already selected changes no panel. A null cursor while a tag is
        // selected sets the id to -1 and shows products for tag -1.
        if (tagId != selectedTagId) {
            // Only landscape has a list adapter that marks the selection.
            if (!isPortrait()) {
                tagListAdapter.setSelectedId(tagId);
            }

            selectedTagId = tagId;

            if (selectedTagId == -21) {
                AnalyticsTracker.sendEvent("Current Order", "Launch Search");
                showSearch(true);
            } else if (selectedTagId == -4) {
                AnalyticsTracker.sendEvent("Current Order", "Launch Manual Entry");
                showManualEntry();
            } else {
                showItemsForTag(tagId);
            }
        }

        // This loyalty check runs on every tag click, including a repeat tap on the current tag.
        if (LoyaltyUtils.getState() == LoyaltyState.Idle) LoyaltyUtils.end();
    }

    /**
     * An empty tag list clears the list and hides the spinner, but leaves selectedTagId and the
     * products panel as they were.
     */
    @Override
    protected void onFlagCursorEmpty() {
        PosLogger.logConfigWithTag(TAG, "onTagListEmpty");
        clearTagList();
        setTagProgressVisible(false);
    }

    @Override
    protected void onOrderEntryTagLoading() {
        PosLogger.logConfigWithTag(TAG, "onTagDetailLoading");
    }

    @Override
    protected void showOrderEntryTag(OrderEntryTagResponseDto orderEntryTag) {
        PosLogger.logConfigWithTag(TAG, "onTagDetailReady");

        // When the time-range check returns false, the selection is dropped and a default tag is
        // chosen again.
        if (!ProductPriceHelper.isTimeInRange(orderEntryTag.getStartTime(), orderEntryTag.getEndTime(), false)) {
            // For example, a tag with a start and end time that the check rejects becomes
            // unselected, and the block below then picks a default.
            selectedTagId = -1;
        }

        if (selectedTagId == -1) {
            // A default is chosen only when the landscape adapter exists and has rows; in portrait
            // tagListAdapter is null, so only the warning is logged.
            if (tagListAdapter != null && tagListAdapter.getItemCount() != 0) {
                selectDefaultTag();
            } else {
                PosLogger.logNested(Level.WARNING, TAG, "Tag List is currently empty!");
            }
        }
        setTagProgressVisible(false);
    }

    /**
     * When the selected tag's detail is empty, only the spinner is hidden; the selection is kept.
     */
    @Override
    protected void onOrderEntryTagEmpty() {
        PosLogger.logConfigWithTag(TAG, "onTagDetailEmpty");
        setTagProgressVisible(false);
    }

    /**
     * Picks the tag to show when nothing is selected, by flavor first and then by orientation.
     */
    private void selectDefaultTag() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // The search-first flavor always defaults to the search tag. Only landscape has a
        // tagListAdapter to mark it in.
        if (FlavorUtils.isBookFairFlavor()) {
            selectedTagId = -21;
            if (tagListAdapter != null) {
                tagListAdapter.setSelectedId(selectedTagId);
            }
            setItemsProgressVisible(false);
            showSearch(false);
        } else if (isPortrait()) {
            // The default is the row at index 2, and more than two rows are needed for it to
            // exist: with five rows, row 2 is chosen; with two rows, manual entry is used and
            // position 1, where this code places it, is scrolled into view.
            if (portraitTagAdapter.getItemCount() > 2) {
                PosLogger.log(Level.FINE, TAG, "selectDefaultTag() Selecting Item Tag @ " + 2);
                // Portrait goes through onTagItemClicked, so the usual id comparison, panel switch
                // and loyalty check all apply.
                onTagItemClicked((Cursor) portraitTagAdapter.getItem(2));
                tagListView.scrollToPosition(2);
            } else {
                PosLogger.log(Level.FINE, TAG, "selectDefaultTag() Selecting [Manual Entry]");
                selectedTagId = -4;
                tagListView.scrollToPosition(1);
                showManualEntry();
            }
        } else {
            if (tagListAdapter.getItemCount() > 2) {
                PosLogger.log(Level.FINE, TAG, "selectDefaultTag() Selecting Item Tag @ " + 2);
                // Landscape reads row 2's ID and shows its products itself, skipping
                // onTagItemClicked and its loyalty check.
                selectedTagId = tagListAdapter.getCursorAt(2).getInt(tagListAdapter.getCursor().getColumnIndex("ID"));
                tagListAdapter.setSelectedId(selectedTagId);

                // scroll to top of tag list
                tagListView.smoothScrollToPosition(0);
                showItemsForTag(selectedTagId);
            } else {
                PosLogger.log(Level.FINE, TAG, "selectDefaultTag() Selecting [Manual Entry]");
                selectedTagId = -4;
                tagListAdapter.setSelectedId(selectedTagId);
                showManualEntry();
            }
        }
    }

    /**
     * Portrait uses GONE so the container takes no space; landscape uses INVISIBLE so the
     * container keeps its space in the layout.
     */
    private void setTagProgressVisible(boolean shown) {
        if (shown) {
            tagListProgress.setVisibility(View.VISIBLE);
        } else if (isPortrait()) {
            tagListProgress.setVisibility(View.GONE);
        } else {
            tagListProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the search panel, or falls back to manual entry when the user lacks product-name
     * search permission.
     */
    private void showSearch(boolean focus) {
        PosLogger.logInvokedWith(Level.FINE, TAG, focus);

        if (!UserHelper.hasPermission(Permission.RegisterSearchProductName)) {
            DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterSearchProductName);
            // The permission fallback switches the selection to manual entry so the tag list and
            // the shown panel agree.
            selectedTagId = -4;

            // In portrait there is no list adapter, so position 1 is scrolled into view instead of
            // marked.
            if (tagListAdapter == null) {
                tagListView.scrollToPosition(1);
            } else {
                tagListAdapter.setSelectedId(selectedTagId);
            }

            showManualEntry();
        } else {
            // Manual-entry fields are cleared when leaving that panel, so an amount typed there is
            // not kept after switching.
            resetManualEntry();

            // Restoring the text runs the search watcher, since selectedTagId is already -21, so
            // the last search, or the unfiltered list, is loaded again.
            if (viewModel.getSearchText() != null) {
                searchItems.setText(viewModel.getSearchText());
            } else {
                searchItems.setText("");
            }

            searchContent.setVisibility(View.VISIBLE);
            searchItems.requestFocus();

            // The keyboard is opened only for a user's tag click; a default search selection
            // passes false.
            if (focus) {
                DeviceHelper.showSoftKeyboard(getActivity());
            }

            itemsGridView.setVisibility(View.GONE);
            itemDetailsView.setVisibility(View.GONE);
            manualEntryContent.setVisibility(View.GONE);

            setItemsProgressVisible(false);
        }
    }

    /**
     * Clears the search before hiding its panel; because selectedTagId is no longer -21 by then,
     * the cleared text starts no load.
     */
    private void showManualEntry() {
        clearSearch();
        DeviceHelper.hideSoftKeyboard(getActivity());
        searchContent.setVisibility(View.GONE);
        itemsGridView.setVisibility(View.GONE);
        itemDetailsView.setVisibility(View.GONE);

        // Each input is restored from the view model only when a value is stored, so after
        // resetManualEntry the fields keep their reset values.
        if (viewModel.getAmount() != null) {
            amount.setText(CurrencyFormatter.format(true, viewModel.getAmount()));
        }

        // The stored tax-free state is put back on the checkbox only in landscape.
        if (!isPortrait()) {
            taxFreeCheckBox.setChecked(viewModel.isTaxFree());
        }

        if (viewModel.getItemNote() != null) {
            itemNote.setText(viewModel.getItemNote());
        }

        manualEntryContent.setVisibility(View.VISIBLE);
        setItemsProgressVisible(false);
    }

    /**
     * Clears the other panels' inputs before loading, so only the product list stays up for this
     * tag.
     */
    private void showItemsForTag(int tagId) {
        resetManualEntry();
        clearSearch();
        searchContent.setVisibility(View.GONE);
        manualEntryContent.setVisibility(View.GONE);

        DeviceHelper.hideSoftKeyboard(getActivity());
        loadProducts(tagId, (String) null);
    }

    /**
     * The search text is stored in the view model before the load starts; a null text also clears
     * any stored search.
     */
    private void loadProducts(int tagId, String searchText) {
        viewModel.setSearchText(searchText);
        startItemCursorLoad(tagId, searchText, true);
    }

    /**
     * Clears the landscape list's selection and cursor; the portrait adapter is not touched.
     */
    private void clearTagList() {
        if (tagListAdapter != null) {
            tagListAdapter.setSelectedId(-1);
            tagListAdapter.swapCursor((Cursor) null);
        }
    }

    private void clearTagDetail() {
        if (productAdapter != null) {
            productAdapter.swapCursor((Cursor) null);
        }
    }

    @Override
    protected void onItemCursorLoading(boolean withSpinner) {
        PosLogger.logConfigWithTag(TAG, "onProductListLoading");
    }

    /**
     * Handles a product-list result: it shows the grid and hides the empty text; the adapter is
     * built once, later results swap its cursor.
     */
    @Override
    protected void showItemCursor(Cursor cursor, boolean refreshing) {
        PosLogger.logConfigWithTag(TAG, "onProductListReady");

        itemDetailsView.setVisibility(View.GONE);
        itemsGridView.setVisibility(View.VISIBLE);

        if (productAdapter == null) {
            productAdapter = new TagCursorAdapter(cursor);
            // Prices are shown on product tiles in landscape and hidden in portrait.
            productAdapter.setShowPrice(!isPortrait()); // show price if in landscape

            itemsGridView.setAdapter(productAdapter);

            productAdapter.setOnItemClickListener(new TagCursorAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (productClickEnabled) {
                        // disable further clicks until the product is loaded and displayed or an error is shown
                        productClickEnabled = false;

                        // The row is read at click time, so a position whose row is no longer
                        // there gives null and goes to the error branch.
                        Cursor productCursor = productAdapter.getCursorAt(position);

                        if (productCursor != null) {
                            int productId = productCursor.getInt(productCursor.getColumnIndex("ID"));

                            // The click stays disabled until showProduct hands the product on or
                            // onProductEmpty re-enables it.
                            startProductLoad(productId);
                        } else {
                            DeviceHelper.showToast(getString(R.string.current_order_fragment_product_click_error), Toast.LENGTH_SHORT);
                            AuditLogger.logDebug(TAG, AuditEvent.Generic, "onProductListReady() - mItemAdapter.getItem(" + String.valueOf(position) + ") returned null. ");
                            // Nothing was loaded, so clicks are re-enabled here or the grid would
                            // stop responding.
                            productClickEnabled = true;
                        }
                    }
                }
            });

        } else {
            productAdapter.swapCursor(cursor);
        }

        setItemsProgressVisible(false);
    }

    /**
     * An empty product list hides the grid, shows the no-items text and drops the old cursor so
     * stale products are not kept in the adapter.
     */
    @Override
    protected void onItemCursorEmpty() {
        PosLogger.logConfigWithTag(TAG, "onProductListEmpty");
        itemsGridView.setVisibility(View.GONE);
        itemDetailsView.setText(getString(R.string.current_order_no_items));
        itemDetailsView.setVisibility(View.VISIBLE);
        clearTagDetail();
        setItemsProgressVisible(false);
    }

    private void setItemsProgressVisible(boolean shown) {
        if (shown) {
            itemsGridProgress.setVisibility(View.VISIBLE);
        } else if (isPortrait()) {
            itemsGridProgress.setVisibility(View.GONE);
        } else {
            itemsGridProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onProductLoading() {
        PosLogger.logConfigWithTag(TAG, "onProductDetailLoading");
    }

    @Override
    protected void showProduct(ProductResponseDto product) {
        PosLogger.logConfigWithTag(TAG, "onProductDetailReady");
        // The price comes from ProductPriceHelper rather than from a single field, and is passed
        // to the host with the product; productClickEnabled is not reset here.
        callbacks.addProduct(product, ProductPriceHelper.getProductPrice(product));
    }

    /**
     * No product was found, so the click lock set in the grid listener is released.
     */
    @Override
    protected void onProductEmpty() {
        PosLogger.logConfigWithTag(TAG, "onProductDetailEmpty");
        productClickEnabled = true;
    }

    /**
     * Must be implemented by the activity that hosts this fragment; onAttach casts the activity to
     * it.
     */
    public interface Callbacks {
        void addProduct(ProductResponseDto product, BigDecimal productPrice);

        void addManualEntry(BigDecimal amount, String itemNote, boolean taxFree);

        void onScannerToggled();

        void onCheckout();
    }

    /**
     * Every key that changes the amount text stores the newly parsed amount in the view model, so
     * a rotation or a panel switch does not lose it; Enter submits instead.
     */
    @Override
    public void onNumberPadClick(int keyString) {
        // Appending "00" to the text lets the currency watcher reformat the field before the value
        // is read back.
        if (keyString == 10) {
            // User clicked OO
            amount.append("00");
            viewModel.setAmount(getAmount());
        } else if (keyString == 11 || keyString == 14) {
            // User clicked Delete
            KeyEvent deleteKey = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0,
                    0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

            // The delete is sent as a key event so the field removes a character as a keyboard
            // backspace would, with the watcher reformatting the result.
            amount.dispatchKeyEvent(deleteKey);
            viewModel.setAmount(getAmount());
        } else if (keyString == 12) {
            // User clicked Enter
            submitManualEntry();
        } else {
            // Append the Value
            amount.append(String.valueOf(keyString));
            viewModel.setAmount(getAmount());
        }
    }

    /**
     * The keyboard is hidden whatever the permission check or amount gives.
     */
    private void submitManualEntry() {
        if (UserHelper.hasPermission(Permission.RegisterManualItemEntry)) {
            // compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not
            // equal BigDecimal.ZERO.
            if (getAmount().compareTo(BigDecimal.ZERO) == 0) {
                confirmZeroAmount();
            } else {
                addManualItem();
            }
        } else {
            DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterManualItemEntry);
        }

        DeviceHelper.hideSoftKeyboard(getActivity());
    }

    /**
     * Only Yes has an action, which adds the zero-amount item; No has a null listener, so no item
     * is added.
     */
    private void confirmZeroAmount() {
        String title = getString(R.string.confirm_action);
        String message = getString(R.string.manual_entry_zero_confirmation_message);
        String positive = getString(R.string.yes);
        DialogInterface.OnClickListener positiveClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addManualItem();
            }
        };

        String negative = getString(R.string.no);
        DialogInterface.OnClickListener negativeClicked = null;

        DialogHelper.showTwoButtonAlert(getActivity(), title, message, positive, positiveClicked, negative, negativeClicked);
    }

    /**
     * Fields and view-model values are reset after the host receives the entry, so the next entry
     * starts at zero.
     */
    private void addManualItem() {
        callbacks.addManualEntry(getAmount(), getItemNote(), isTaxFree());
        resetManualEntry();
    }

    /**
     * Reset manual entry fields
     */
    private void resetManualEntry() {
        // Resets both the fields and the view model, so showManualEntry has nothing to restore
        // until new input arrives.
        amount.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        itemNote.setText("");
        itemNote.clearFocus();
        taxFreeCheckBox.setChecked(false);
        viewModel.setAmount((BigDecimal) null);
        viewModel.setTaxFree(false);
        viewModel.setItemNote(null);
    }

    /**
     * Whether the text change starts a load depends on selectedTagId at the time of the call,
     * because of the search watcher.
     */
    private void clearSearch() {
        searchItems.setText("");
        viewModel.setSearchText((String) null);
    }
}
