/*
 * Lets the user set up or edit one cart discount: which cart items it covers, and whether it takes
 * a set price, a dollar amount off or a percentage off. onCreate reads the discount from the
 * launching Intent, derives item-count limits, and shows the item list, the amount keypad or both,
 * depending on what the original discount already defines. onStart then fills the item list from
 * the primary cart. Item taps, user tab switches and keypad presses set hasChanges, which makes
 * back ask before discarding. Saving validates the shown containers, writes the choices onto the
 * CartDiscount, adds it to or updates it in the primary cart, and returns its object number and
 * whether it was new.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.library.cache.store.DiscountDao;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.ui.adapters.CartItemsAdapter;
import com.selbetia.pos.ui.misc.CartObjectWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.pos.ui.views.TabViewFactory;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for adding or editing a discount,
 * and tracks the discount's state during editing.
 */
public class DiscountDetailsActivity extends BaseSessionActivity implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {

    /**
     * Prefix used for both the audit debug entries written on tab clicks and the config log lines
     * written by the save path.
     */
    public final static String logTag4 = DiscountDetailsActivity.class.getName();

    //Discount
    private CartObject cartObject;
    /**
     * Read from the discount_apply_all extra. When true, every cart item starts selected, the set
     * price tab is not built, a new discount hides the item list, and a discount without a level
     * type gets Order on save.
     */
    private boolean applyToAllItems;
    /**
     * Set by item taps, select all or clear, user tab switches and keypad presses, but not by the
     * tab set during setup. handleBack reads it to choose between a confirm dialog and leaving at
     * once.
     */
    private boolean hasChanges;

    //Layout
    private boolean itemsShown;
    /**
     * Holds the quantity prompt normally. Under the hardware setup flag, renderDiscountState
     * writes the discount title here instead, and the quantity prompt moves to the navigation
     * subtitle.
     */
    private TextView itemSelectionHeader;
    private Button toggleSelectionButton;
    private ListView itemsListView;
    private TextView noItemsText;

    /**
     * Set once showAmountContainer has run. handleSave and saveDiscount read the keypad field and
     * selected tab only when it is true.
     */
    private boolean amountShown;
    private TextView keypadHeader;
    private LinearLayout tabContainer;
    private EditText amountField;
    /**
     * Two input filters for the same amountField. applyTabMode detaches both and reattaches one:
     * the currency one for set price and dollars off, the percent one for percentage off.
     */
    private CurrencyTextWatcher amountWatcher;
    private TextWatcher percentageWatcher;
    /**
     * String resource id of the tab last highlighted by selectTab. saveDiscount switches on it to
     * pick the DiscountType, and it is the only mode in which a zero value passes validateAmount.
     */
    private int selectedTabLabelRes;

    //Logic controls for layout containers
    private Integer minItems, maxItems;

    //Item Selection
    private CartItemsAdapter selectionAdapter;
    /**
     * Stays null until buildSelectableItems runs with the items container shown. onStart uses null
     * to tell a first start from a return, so rows and selection survive going to the background.
     */
    private List<CartObjectWrapper> selectableItems;

    //Actionbar
    private Button cancelButton;
    /**
     * onClick tells the buttons apart by comparing the clicked view with these references, so they
     * must be the instances looked up in computeItemLimits.
     */
    private Button saveButton;

    //<editor-fold desc="Initializations">
    private CartDiscount getDiscount() {
        // Every call reads the discount held by cartObject, so cartObject must be set by
        // handleIntent before any other setup runs.
        return cartObject.getCartDiscount();
    }

    /**
     * Order matters here. handleIntent sets cartObject, which renderDiscountState and the
     * limit logic read. computeItemLimitsHelper must fill minItems and maxItems before
     * computeItemLimits, because showItemsContainer unboxes both Integers when it builds the
     * header text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set pre-requisite values
        setContentView(R.layout.discount_details_activity);
        // The layout is inflated just above, so the findViewById lookups made by the later steps
        // resolve. handleIntent itself only reads extras.
        handleIntent();

        // Also renders the title from the discount's name and value, so it needs the cartObject
        // that handleIntent set.
        setupNavigation();
        computeItemLimitsHelper();

        //Show containers
        computeItemLimits();
    }

    /**
     * This builds the rows on the first start only, so later starts keep the current selection.
     * buildSelectableItems builds selectableItems, then bindItemsAdapter binds the adapter to that
     * list, so the two calls must stay in this order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (selectableItems == null) {
            buildSelectableItems();
            bindItemsAdapter();
        }
    }

    /**
     * Offers loyalty rewards every discountable cart item. Other discounts get only the items
     * whose inventory id is among the product ids DiscountDao returns for this discount's
     * inventory id and the cart's item inventory ids. When the items container is hidden nothing
     * happens, and selectableItems stays null.
     */
    private void buildSelectableItems() {
        // Initialize the list of items to be shown
        if (itemsShown) {
            //Initialize when it was empty
            //Or
            //Clear to avoid added duplicates of the same item
            if (selectableItems == null) {
                selectableItems = new ArrayList<>();
            } else {
                selectableItems.clear();
            }

            // If not a loyalty reward, find the product ids the discount applies to
            List<Integer> productIds = null;
            // productIds stays null for loyalty rewards. The loop below reads it only in the
            // non-loyalty branch, and a null result from the lookup adds no rows.
            if (!getDiscount().isLoyaltyReward()) {
                productIds = new DiscountDao(this).findProductIds(getDiscount().getInventoryId(), PrimaryCartManager.getPrimaryCart().getItemInventoryIds());
            }

            // Counted for every cart item, before the filter below decides whether that item gets
            // a row, and passed to updateToggleButtonState to set the starting toggle label.
            int numSelected = 0;
            boolean wrapperIsSelected;

            //Evaluate all cart items
            for (CartObject item : PrimaryCartManager.getPrimaryCart().getItems()) {

                //Applying to all items? Selected.
                //Not applied to all items? Only selected when related to incoming, 'selected' discount
                wrapperIsSelected = isItemAssociated(item);
                if (wrapperIsSelected) {
                    numSelected++;
                }

                //Loyalty Rewards
                if (getDiscount().isLoyaltyReward()) {
                    if (item.getCartItem().isDiscountable()) {
                        addItemRow(item, wrapperIsSelected);
                    }
                //Mix & Matches
                } else {
                    if (productIds != null) {
                        // Linear scan of productIds for each cart item. The break stops at the
                        // first match, so an item gets at most one row even if its inventory id
                        // appears more than once.
                        for (int productId : productIds) {
                            if (productId == item.getCartItem().getInventoryId()) {
                                addItemRow(item, wrapperIsSelected);
                                break;
                            }
                        }
                    }
                }
            }

            //Update visibility of 'Select All/Deselect All' button based actual customer selection
            updateToggleButtonState(numSelected);
        }
    }

    /**
     * Method to assist buildSelectableItems() to determine if the item should be marked as associated to the discount
     * @param item - item assessed
     * @return Status of item association with new or current discount
     */
    private boolean isItemAssociated(CartObject item) {

        // Example: with applyToAllItems false and a stored discount whose associated item numbers
        // are 101 and 205, a cart item with object number 205 returns true and one with object
        // number 300 returns false.
        boolean isAssociated;

        //Applying to all items
        if (applyToAllItems) {
            isAssociated = true;

        //Not applying to all items, determine if related to incoming, 'selected' discount
        } else {
            //Evaluate
            isAssociated = false;
            // A transaction number of zero or less marks a discount not yet added to the cart
            // (saveDiscount uses the same test), so no item starts selected for it.
            if (cartObject.getTransactionNumber() > 0L) {
                for (long selectedDiscounts : getDiscount().getAssociatedItemNumbers()) {
                    if (item.getObjectNumber() == selectedDiscounts) {
                        isAssociated = true;
                        break;
                    }
                }
            }
        }

        //Return
        return isAssociated;
    }

    /**
     * Creates the adapter only when there is at least one row. With zero rows selectionAdapter
     * stays null: validateItemSelection then reports that nothing can be selected, and
     * toggleSelectAll only shows a toast.
     */
    private void bindItemsAdapter() {
        if (itemsShown) {
            //Show items as necessary
            if (selectableItems.size() > 0) {
                //Only if there is items
                selectionAdapter = new CartItemsAdapter(this, selectableItems);
                itemsListView.setAdapter(selectionAdapter);
                itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter holds the selection state. Each tap flips one row, then the
                        // toggle label is recomputed from the adapter's selected count against the
                        // row count.
                        CartObjectWrapper tempWrapper = (CartObjectWrapper) selectionAdapter.getItem(position);
                        //Select or deselect item
                        if (tempWrapper.isSelected()) {
                            selectionAdapter.deselectItem(tempWrapper);
                        } else {
                            selectionAdapter.selectItem(tempWrapper);
                        }

                        updateToggleButtonText();
                        hasChanges = true;
                    }
                });
                // The list and the empty message are mutually exclusive, so each branch shows one
                // and hides the other.
                itemsListView.setVisibility(View.VISIBLE);
                noItemsText.setVisibility(View.GONE);

            } else {
                //No items to show
                itemsListView.setVisibility(View.GONE);
                noItemsText.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Helper initializer method to add CartObjecWrappers with initial state to the selectableItems
     *
     * @param cartObject The CartObject to add
     * @param newly_selected Boolean of whether the CartObject is newly selected, or not (in edit mode)
     */
    private void addItemRow(CartObject cartObject, boolean newly_selected) {
        // Rows are appended during the cart loop in buildSelectableItems, so they keep the cart's
        // iteration order.
        CartObjectWrapper wrapper = new CartObjectWrapper(cartObject, newly_selected);
        selectableItems.add(wrapper);
    }

    private void handleIntent() {
        // -1 means no edit reference. This key is also the one saveDiscount puts in its result
        // Intent, so a caller can pass that value back to reopen the same discount.
        long discountCartObjectNumber = getIntent().getLongExtra("discount_details_item_id_reference", -1L);
        applyToAllItems = getIntent().getBooleanExtra("discount_apply_all", false);

        //Capture object on addition?
        if (getIntent().getParcelableExtra("discount_details_discount") != null) {
            // A discount passed whole takes precedence over the object number, so a caller that
            // sends both gets the passed discount, not the one in the cart.
            cartObject = getIntent().getParcelableExtra("discount_details_discount");

        //Capturing object on edit?
        } else if (discountCartObjectNumber > -1) {
            // Editing looks the discount up in the primary cart by object number. If neither extra
            // is present, cartObject stays null, and every later setup step reads it.
            cartObject = PrimaryCartManager.getPrimaryCart().getDiscountByCartObjectNumber(discountCartObjectNumber);
        }
    }

    /**
     * The back button is rerouted to handleBack, so unsaved edits prompt before the screen closes,
     * the same as the cancel button.
     */
    private void setupNavigation() {
        //Set navigation title
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.resetLayout();

        //Override cancel/back functionality
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        //Render discount state
        renderDiscountState();
    }

    /**
     * Builds the title from the discount name. When a value is set, the formatted amount or
     * percentage is inserted into the metadata string and appended, and only that appended part is
     * colored. Under the hardware setup flag the title goes to itemSelectionHeader, and the
     * navigation shows the cart's grand total instead.
     */
    private void renderDiscountState() {
        //Set title text
        String title = getDiscount().getName();
        String formattedAmount = null;

        //Update 'Discounts' container
        if (getDiscount().getType() != null) {
            // Only Amount and Percentage produce a value. Other types, such as TotalPrice or
            // ItemPrice, leave formattedAmount null, so their title is the name alone.
            switch (getDiscount().getType()) {
                case Amount:
                    if (getDiscount().getSetAmount() != null) {
                        formattedAmount = (CurrencyFormatter.format(true, getDiscount().getSetAmount()));
                    }
                break;
                case Percentage:
                    if (getDiscount().getSetPercentage() != null) {
                        formattedAmount = (PercentFormatter.formatPercent(getDiscount().getSetPercentage(), true));
                    }
                    break;
            }
        }

        //Override for Hardware Settings
        if (AppSettings.isHardwareSetupRequired()) {
            mainNavigation.setTotalText(CurrencyFormatter.format(true, PrimaryCartManager.getPrimaryCart().getGrandTotal()), true, true);
        }

        //Display discount
        if (formattedAmount != null) {
            String discountDetails = String.format(getString(R.string.discount_details_formatted_metadata), formattedAmount);
            title += discountDetails;
            SpannableString tempSpannable = new SpannableString(title);
            // The span covers only the appended text. Example: an 8-character name plus 10
            // characters of metadata gives a 18-character title, and the color spans from 8 to 18.
            tempSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_deep_teal)),
                                  title.length() - discountDetails.length(),
                                  title.length(),
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //Override for Hardware Settings
            if (AppSettings.isHardwareSetupRequired()) {
                // Under the hardware setup flag the title takes over itemSelectionHeader. The
                // quantity prompt methods then write to the navigation subtitle instead, so the
                // two never overwrite each other.
                itemSelectionHeader = (TextView) findViewById(R.id.item_selection_header);
                itemSelectionHeader.setText(tempSpannable);
            } else {
                mainNavigation.setTitle(tempSpannable);
            }

        //Display title text
        } else {
            //Override for Hardware Settings
            if (AppSettings.isHardwareSetupRequired()) {
                itemSelectionHeader = (TextView) findViewById(R.id.item_selection_header);
                itemSelectionHeader.setText(title);
            } else {
                mainNavigation.setTitleText(title, false);
            }
        }

        //Refresh navigation
        mainNavigation.refreshTitle();
    }

    /**
     * Which containers to show depends on the discount as it was before editing (see
     * getOriginalDiscount), not on values changed in this screen.
     */
    private void computeItemLimits() {
        //Editing both item and amount
        if (hasSetTypes() && hasSetValue()) {
            // Original discount with types and a value: only items are chosen. Its amount is
            // already fixed, so the keypad stays hidden.
            showItemsContainer();

        //Editing only Item
        } else if (hasSetTypes()) {
            // Level and type set but no value: the keypad is shown, and the item list too unless
            // the level is Order.
            if (getDiscount().getLevelType() != DiscountLevelType.Order) {
                showItemsContainer();
            }

            showAmountContainer();

        //Editing only Amount
        } else if (hasSetValue()) {
            // A value without both types shows only the item list.
            showItemsContainer();

        //New discount creation
        } else {
            // New discount: the keypad is shown, plus the item list unless it applies to all
            // items.
            if (!applyToAllItems) {
                showItemsContainer();
            }

            showAmountContainer();
        }

        //Setup actionbar buttons
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        // The cancel button is null-checked because the layout may not contain it. The save button
        // is used without a check.
        if(cancelButton != null) {
            cancelButton.setTextColor(ButtonSelectors.scarletColors(this));
            cancelButton.setOnClickListener(this);
        }
        saveButton = (Button)findViewById(R.id.btn_save_discount);
        saveButton.setOnClickListener(this);
    }

    /**
     * Returns the discount from the discount_details_original_discount extra when that extra is
     * present. Otherwise it returns the discount being edited, so the two checks below then see
     * that object's current values.
     */
    private CartDiscount getOriginalDiscount() {
        //Original object?
        if (getIntent().getParcelableExtra("discount_details_original_discount") != null) {
            return ((CartObject)getIntent().getParcelableExtra("discount_details_original_discount")).getCartDiscount();

        //Capture object on addition
        } else {
            return getDiscount();
        }
    }

    /**
     * Both the level type and the type must be non-null, so a discount with only a type counts as
     * not set.
     */
    private boolean hasSetTypes() {
        CartDiscount discount = getOriginalDiscount();
        return (discount.getLevelType() != null &&
                discount.getType() != null);
    }

    /**
     * Either value is enough: a discount holding only a percentage counts as having a value.
     */
    private boolean hasSetValue() {
        CartDiscount discount = getOriginalDiscount();
        return (discount.getSetPercentage() != null ||
                discount.getSetAmount() != null);
    }

    /**
     * A missing limit becomes -1. Every later check tests greater than zero, so 0 and -1 behave
     * alike. Example: an Item-level discount gets 1 and 1, which shows exact-quantity text for one
     * item and accepts only a selected quantity of exactly 1.
     */
    private void computeItemLimitsHelper() {
        //Item level discounts are limited to a single item
        if (cartObject.getCartDiscount().getLevelType() != null &&
            cartObject.getCartDiscount().getLevelType().equals(DiscountLevelType.Item)) {
            minItems = 1;
            maxItems = 1;

        //Normal MixMatch
        } else {
            // Example: a bundle with min 2 and max unset gives minItems 2 and maxItems -1, which
            // later asks for 2 items and accepts 2 or more.
            minItems = (getDiscount().getMinItems() == null ? -1 : getDiscount().getMinItems());
            maxItems = (getDiscount().getMaxItems() == null ? -1 : getDiscount().getMaxItems());
        }
    }

    /**
     * Setting itemsShown is what makes buildSelectableItems, bindItemsAdapter and saveDiscount handle
     * items, so it must happen here, before onStart.
     */
    private void showItemsContainer() {
        //Pre-requisites
        itemsShown = true;
        CardView itemsContainer = (CardView)findViewById(R.id.items_container);
        itemSelectionHeader = (TextView)findViewById(R.id.item_selection_header);
        toggleSelectionButton = (Button)findViewById(R.id.btn_toggle_item_selection);
        itemsListView = (ListView)findViewById(R.id.items_list_view);
        noItemsText = (TextView)findViewById(R.id.no_items_available);

        //Reset button state
        toggleSelectionButton.setText(getString(R.string.discount_details_select_all_items));
        // The label starts at select all. Once rows exist, buildSelectableItems corrects it from
        // the starting selection count.
        toggleSelectionButton.setOnClickListener(this);

        //Titling methods
        showExactQuantityText();

        //Reveal
        itemsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the prompt from the limits: both positive and equal gives an exact count; both
     * positive but different gives a range; neither positive gives a plain prompt; only one
     * positive gives an exact count using that one. Example: min 2 with max -1 takes the last
     * branch and asks for 2 items.
     */
    private void showExactQuantityText() {
        //Items needed
        if (minItems > 0 && maxItems > 0) {
            if (minItems == maxItems) {

                //Exact quantity
                showExactQuantityTextHelper();
            } else {
                //Min/Max quantity
                showMinMaxQuantityText();
            }

        //Anything goes!
        } else if (minItems <= 0 && maxItems <= 0) {
            //Override for Hardware Settings
            if (AppSettings.isHardwareSetupRequired()) {
                // Under the hardware setup flag, prompts go to the navigation subtitle, because
                // itemSelectionHeader holds the discount title then.
                mainNavigation.setSubTitle(new SpannableString(getString(R.string.discount_details_select_items).toUpperCase()));
                mainNavigation.showSubTitle();
            } else {
                itemSelectionHeader.setText(getString(R.string.discount_details_select_items).toUpperCase());
            }
        } else {
            showExactQuantityTextHelper();
        }
    }

    private void showExactQuantityTextHelper() {
        //Update visibility
        int temp_limit = (minItems > 0 ? minItems : maxItems);

        //Display amount text based on min item requirement state
        SpannableString tempSpannable = new SpannableString(getResources().getQuantityString(R.plurals.discount_details_select_items_quantity,
                                                                                             temp_limit,
                                                                                             String.valueOf(temp_limit)).toUpperCase());

        //Color the amount text
        tempSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_deep_teal)),
                                                        6,
                                                        tempSpannable.length() - (temp_limit > 1 ? 5 : 4),
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Override for Hardware Settings
        if (AppSettings.isHardwareSetupRequired()) {
            // The span start is a fixed offset. The end offset differs by one between the singular
            // text (limit 1) and the plural text.
            mainNavigation.setSubTitle(tempSpannable);
            mainNavigation.showSubTitle();
        } else {
            itemSelectionHeader.setText(tempSpannable);
        }
    }

    /**
     * Reached only with both limits positive and different. Example: min 2 and max 4 fills both
     * numbers into the min/max string, which is upper-cased before the fixed-offset span is
     * applied.
     */
    private void showMinMaxQuantityText() {
        //Display amount text based on min item requirement state
        SpannableString tempSpannable = new SpannableString(getString(R.string.discount_details_select_items_quantity_min_max,
                                                                      String.valueOf(minItems),
                                                                      String.valueOf(maxItems)).toUpperCase());

        //Color the amount text
        tempSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_deep_teal)), 6,
                                                        tempSpannable.length() - 5,
                                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Override for Hardware Settings
        if (AppSettings.isHardwareSetupRequired()) {
            mainNavigation.setSubTitle(tempSpannable);
            mainNavigation.showSubTitle();
        } else {
            itemSelectionHeader.setText(tempSpannable);
        }
    }

    /**
     * Sets up the keypad, both input filters and the starting tab. The watchers must exist before
     * applyTabMode runs, because it detaches and attaches them on amountField.
     */
    private void showAmountContainer() {
        //Pre-requisites
        amountShown = true;
        CardView amountContainer = (CardView)findViewById(R.id.type_and_amount_container);

        //Build tabs
        buildTabs();

        //Populate keypad amount field
        keypadHeader = (TextView)findViewById(R.id.keypad_header);
        amountField = (EditText)findViewById(R.id.amount_field);
        ((NumberPadLayout)findViewById(R.id.keypad)).setOnNumberPadClickListener(this);

        //Bind input filtering to EditText fields
        amountWatcher = new CurrencyTextWatcher(amountField, 1, AppConstants.maxAmount,
                false, true, 6);
        percentageWatcher = new CurrencyTextWatcher(amountField, 2, AppConstants.percentScale,
                true, false, 6);

        //Editing
        if (cartObject.getTransactionNumber() > 0L) {
            // An existing discount opens on the tab matching its type, with its stored value. The
            // value is written after applyTabMode because applyTabMode resets the field to 0.
            // TotalPrice and ItemPrice both open on the set price tab.
            switch (getDiscount().getType()) {
                case Amount:
                    applyTabMode(R.string.discount_details_dollars_off, true);
                    amountField.setText(CurrencyFormatter.format(true, getDiscount().getSetAmount()));
                    break;
                case Percentage:
                    applyTabMode(R.string.discount_details_percentage_off, true);
                    amountField.setText(PercentFormatter.formatPercent(getDiscount().getSetPercentage(), true));
                    break;
                case TotalPrice:
                case ItemPrice:
                    applyTabMode(R.string.discount_details_set_price, true);
                    amountField.setText(CurrencyFormatter.format(true, getDiscount().getSetAmount()));
                    break;
            }

        //New discount - Apply To All
        } else if (applyToAllItems) {
            // New order-wide discounts start on dollars off, because buildTabs leaves out the set
            // price tab when applying to all items.
            applyTabMode(R.string.discount_details_dollars_off, true);

        //New discount - Apply To Selected
        } else {
            // New selected-items discounts start on set price, the first tab built in that case.
            applyTabMode(R.string.discount_details_set_price, true);
        }

        //Reveal
        amountContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the tab row from empty. The container tag carries the accent color resource that
     * addTab and selectTab read back, so it is set before any tab is added. The order is set price
     * (only when not applying to all items), then dollars off, then percentage off.
     */
    private void buildTabs() {
        //Pre-requisites
        tabContainer = (LinearLayout)findViewById(R.id.tab_factory_container);
        tabContainer.removeAllViews();
        tabContainer.setVisibility(View.GONE);
        tabContainer.setTag(R.color.color_mint);

        //Add tab
        if (!applyToAllItems) {
            addTab(R.string.discount_details_set_price, false, false, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseTab(R.string.discount_details_set_price);
                }
            });
        }

        addTab(R.string.discount_details_dollars_off, true, true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab(R.string.discount_details_dollars_off);
            }
        });

        addTab(R.string.discount_details_percentage_off, false, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTab(R.string.discount_details_percentage_off);
            }
        });

    }

    // internal implementation to inject the tab position information into our
    // use of the TabViewFactory.
    public void addTab(final int labelRes, boolean selected, boolean startLeft, boolean startRight, final View.OnClickListener listener) {

        // Reads the accent color from the container tag, so buildTabs must set it first. A tab
        // click runs the given listener, then writes an audit debug entry with the tab's label
        // text.
        View view = TabViewFactory.createTabView(this, tabContainer, labelRes, (int) tabContainer.getTag(), selected, startLeft, startRight, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                AuditLogger.logDebug(logTag4, AuditEvent.Generic, "onClick TabFactory: " + getString(labelRes));

            }
        });
        tabContainer.addView(view);
        tabContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Matches tabs by comparing their shown label text with the resource string. If no label
     * matches, no tab is highlighted and selectedTabLabelRes keeps its previous value. Inside the
     * loop a local variable shares the field's name, so the field is reached through this.
     */
    public void selectTab(int labelRes) {
        int tabCount = tabContainer.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            View tabContainer = this.tabContainer.getChildAt(i);
            ViewGroup tabBg = (ViewGroup)tabContainer.findViewById(R.id.tab);
            TextView textView = (TextView)tabContainer.findViewById(R.id.tab_label);
            View selectionIndicator = tabContainer.findViewById(R.id.tab_indicator_selected);
            String labelString = getString(labelRes);

            if (textView.getText().toString().equals(labelString)) {
                tabBg.setBackground(ContextCompat.getDrawable(this, R.drawable.tab_factory_selected));
                textView.setTextColor(ContextCompat.getColor(this, (int) this.tabContainer.getTag()));
                selectionIndicator.setBackgroundColor(ContextCompat.getColor(this, (int) this.tabContainer.getTag()));
                selectionIndicator.setVisibility(View.VISIBLE);

                // Recorded only for the matching tab. saveDiscount and the validators later read
                // this value.
                selectedTabLabelRes = labelRes;
            } else {
                tabBg.setBackground(ContextCompat.getDrawable(this, R.drawable.tab_factory_selector));
                textView.setTextColor(ContextCompat.getColor(this, R.color.tab_factory_normal_label));
                selectionIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tab clicks pass false, so a user switch counts as a change, while the tab chosen during
     * setup does not.
     */
    private void chooseTab(int labelRes) {
        applyTabMode(labelRes, false);
    }

    /**
     * Both watchers are detached first, so at most one stays attached whatever mode was active.
     * The field is then reset to 0, which discards the previous value. Example: switching from
     * dollars off with 12.50 typed to percentage off leaves 0 under the percent filter.
     */
    private void applyTabMode(int labelRes, boolean isInitialization) {
        //Clear text watchers
        amountField.removeTextChangedListener(amountWatcher);
        amountField.removeTextChangedListener(percentageWatcher);

        //Set up
        if (labelRes == R.string.discount_details_set_price || labelRes == R.string.discount_details_dollars_off) {
            keypadHeader.setText(getString(R.string.discount_details_enter_an_amount));
            amountField.addTextChangedListener(amountWatcher);
        } else if (labelRes == R.string.discount_details_percentage_off) {
            keypadHeader.setText(getString(R.string.discount_details_enter_rate));
            amountField.addTextChangedListener(percentageWatcher);
        }

        //Clear input
        amountField.setText("0");

        //Type selection
        selectTab(labelRes);

        //Change states
        if (!isInitialization) {
            hasChanges = true;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Cancel methods">
    private void cancelAndFinish() {
        // No data Intent is attached, so the caller gets no object number on cancel.
        setResult(RESULT_CANCELED);
        finish();
    }
    //</editor-fold>

    //<editor-fold desc="Click Handlers and onClick">
    @Override
    public void onClick(View v) {
        // Clicks are handled only while isResumedState returns true. Otherwise the tap is dropped
        // without effect.
        if (isResumedState()) {
            if (v == cancelButton) {
                handleBack();
            } else if (v == saveButton) {
                handleSave();
            } else if (v == toggleSelectionButton) {
                toggleSelectAll();
            }
        }
    }

    /**
     * Every key goes through amountField, so the watcher attached for the current tab filters each
     * change.
     */
    @Override
    public void onNumberPadClick(int value) {
        //Delete
        if (value == 14) {
            // A delete key event is dispatched to the field, so it deletes the way a soft keyboard
            // delete would.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            amountField.dispatchKeyEvent(event);

        // Double 00
        } else if (value == 15) {
            amountField.append("00");

        //Single button tap
        } else {
            // EditText.append adds the digit at the end of the text, not at the cursor.
            amountField.append(String.valueOf(value));
        }

        //Indicate a change
        hasChanges = true;
    }

    /**
     * The button's current label decides the action: while it reads select all, every row is
     * selected; otherwise the selection is cleared. With no rows it only shows a toast and does
     * not set hasChanges.
     */
    private void toggleSelectAll() {
        //No items to select
        if (selectableItems.size() == 0) {
            DeviceHelper.showToast(getString(R.string.discount_details_no_items_to_select), Toast.LENGTH_SHORT);

        //Normal case
        } else if (selectionAdapter != null) {
            //Currently no items are selected
            if (toggleSelectionButton.getText().equals(getString(R.string.discount_details_select_all_items))) {
                selectionAdapter.selectAll();

            //All items are selected currently
            } else {
                selectionAdapter.clearSelection();
            }

            //Indicate a change
            hasChanges = true;
        }

        //Update labeling
        updateToggleButtonText();
    }

    /**
     * Compares the adapter's selected count with the row count. Example: 3 of 3 selected shows
     * deselect all, and 2 of 3 shows select all. Does nothing without an adapter.
     */
    private void updateToggleButtonText() {
        if (selectionAdapter != null && selectionAdapter.getSelectedItems() != null) {
            //All items selected
            if (selectionAdapter.getSelectedItems().size() == selectableItems.size()) {
                toggleSelectionButton.setText(getString(R.string.discount_details_deselect_all_items));

            //Not all items selected
            } else {
                toggleSelectionButton.setText(getString(R.string.discount_details_select_all_items));
            }
        }
    }

    /**
     * Helper method to update the Select All/Deselect All button state, depending on the count of selected items.
     * @param numberOfSelectedItems Number of items to show with the Select All/Deselect All toggle button
     */
    private void updateToggleButtonState(int numberOfSelectedItems) {
        //All items selected
        if (numberOfSelectedItems == selectableItems.size()) {
            // Equality only: with zero rows and zero associated items this also reads deselect
            // all, since 0 equals 0.
            toggleSelectionButton.setText(getString(R.string.discount_details_deselect_all_items));

        //Not all items selected
        } else {
            toggleSelectionButton.setText(getString(R.string.discount_details_select_all_items));
        }
    }

    private void handleBack() {
        if (hasChanges) {
            confirmDiscardChanges();
        } else {
            cancelAndFinish();
        }
    }

    private void confirmDiscardChanges() {
        // Only the yes button has a listener. No just closes the dialog and leaves the edits and
        // hasChanges in place.
        DialogHelper.showTwoButtonAlert(this, getString(R.string.alert),
                getString(R.string.discount_details_lost_changes),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAndFinish();
                    }
                },
                getString(R.string.no), null);
    }

    /**
     * With both containers shown, the pre-check passes if items are selected, the amount is
     * nonzero, or the set price tab is active, and both validators must then pass. Example: two
     * items and 0 on dollars off pass the pre-check but fail validateAmount. If a single shown
     * container fails its check, or none is shown, control reaches the final branch, which only
     * logs.
     */
    private void handleSave() {
        if (itemsShown && amountShown) {
            //Both containers shown - need selected items, a non-zero amount or a set price
            if ((selectionAdapter != null && selectionAdapter.getSelectedItems() != null && selectionAdapter.getSelectedItems().size() != 0) ||
                    CurrencyFormatter.parse(amountField.getText().toString()).compareTo(BigDecimal.ZERO) != 0 ||
                    selectedTabLabelRes == R.string.discount_details_set_price) {
                //Validate and save discount
                if (validateItemSelection() && validateAmount()) {
                    saveDiscount();
                }
            } else {
                DeviceHelper.showToast(getString(R.string.discount_details_save_error_item_value), Toast.LENGTH_SHORT);
            }
        //Validate items only
        } else if (itemsShown && validateItemSelection()) {
            saveDiscount();

        //Validate Amount only
        } else if (amountShown && validateAmount()) {
            saveDiscount();
        } else {
            PosLogger.logConfig(logTag4 + " handleSaveDiscountClicked: No Containers Shown - Error");
        }
    }

    /**
     * Compares the adapter's selected quantity, a BigDecimal, with the limits converted to
     * BigDecimal. Any miss shows a toast and returns false. Examples: min 2 and max 4 accept 2, 3
     * or 4; min 3 alone accepts 3 or more; max 2 alone accepts 1 or 2 but not 0; no limits accept
     * anything above 0.
     */
    private boolean validateItemSelection() {
        //Nothing selected
        if (selectionAdapter == null) {
            DeviceHelper.showToast(getString(R.string.discount_details_no_items_to_select), Toast.LENGTH_SHORT);
            return false;

            //Normal case
        } else if (selectionAdapter.getSelectedItems() != null) {
            //Item limit checks
            BigDecimal tempMinItems = new BigDecimal(String.valueOf(minItems));
            BigDecimal tempMaxItems = new BigDecimal(String.valueOf(maxItems));

            //Item limited
            if (minItems > 0 && maxItems > 0) {
                //Exact quantity
                if (minItems == maxItems) {
                    //All constraints settled
                    if (selectionAdapter.getSelectedQuantity().compareTo(tempMinItems) == 0) {
                        return true;

                        //Constraints not settled
                    } else {
                        DeviceHelper.showToast(getResources().getQuantityString(R.plurals.discount_details_save_error_equal_min_max,
                                                                                minItems,
                                                                                String.valueOf(minItems)), Toast.LENGTH_SHORT);
                        return false;
                    }
                    //Min/max items
                } else {
                    //All constraints settled
                    if (selectionAdapter.getSelectedQuantity().compareTo(tempMinItems) >= 0 &&
                            selectionAdapter.getSelectedQuantity().compareTo(tempMaxItems) <= 0) {
                        return true;

                        //Constraints not settled
                    } else {
                        DeviceHelper.showToast(String.format(getString(R.string.discount_details_save_error_min_max),
                                                             String.valueOf(minItems), String.valueOf(maxItems)),
                                                             Toast.LENGTH_SHORT);
                        return false;
                    }
                }

                //Min items
            } else if (minItems > 0) {
                //All constraints settled
                if (selectionAdapter.getSelectedQuantity().compareTo(tempMinItems) >= 0) {
                    return true;

                    //Constraints not settled
                } else {
                    DeviceHelper.showToast(String.format(getString(R.string.discount_details_save_error_min),
                                                         String.valueOf(minItems)),
                                                         Toast.LENGTH_SHORT);
                    return false;
                }
                //Max items
            } else if (maxItems > 0) {
                //All constraints settled
                if (selectionAdapter.getSelectedQuantity().compareTo(tempMaxItems) <= 0) {
                    //Check non-zero items selected
                    if (selectionAdapter.getSelectedQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        DeviceHelper.showToast(getString(R.string.discount_details_save_error_no_items_selected), Toast.LENGTH_SHORT);
                        return false;
                    }

                    //Non-zero items
                    return true;

                    //Constraints not settled
                } else {
                    DeviceHelper.showToast(String.format(getString(R.string.discount_details_save_error_max),
                                                         String.valueOf(maxItems)),
                                                         Toast.LENGTH_SHORT);
                    return false;
                }
                //Anything goes!
            } else {
                //Check non-zero items selected
                if (selectionAdapter.getSelectedQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    DeviceHelper.showToast(getString(R.string.discount_details_save_error_no_items_selected), Toast.LENGTH_SHORT);
                    return false;
                }

                //Success
                return true;
            }

            //Fail for no item selected
        } else {
            // A null selected list is treated like an empty selection.
            DeviceHelper.showToast(getString(R.string.discount_details_save_error_no_items_selected), Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Parses the field as currency, so percentage text is compared the same way. A field reading 0
     * fails on dollars off or percentage off but passes on set price.
     */
    private boolean validateAmount() {
        //Pre-requisites
        boolean isTotalPrice = (selectedTabLabelRes == R.string.discount_details_set_price); //SetPrice discount value can be ZERO!

        //Fail
        if (CurrencyFormatter.parse(amountField.getText().toString()).compareTo(BigDecimal.ZERO) == 0 && !isTotalPrice) {
            DeviceHelper.showToast(getString(R.string.discount_details_save_error_value), Toast.LENGTH_SHORT);
            return false;

            //Success
        } else {
            return true;
        }
    }

    /**
     * Writes the screen state onto the discount in a fixed order: item associations, then type and
     * value, then level type, then the cart add or update. The level type must follow the
     * selection, because it reads the selected quantity.
     */
    private void saveDiscount() {
        //Items
        if (itemsShown) {
            //Instantiate empty lists
            final List<Long> associatedItemNumbers = new ArrayList<>();
            List<Long> associatedItemDiscountNumbers = new ArrayList<>();
            List<BigDecimal> associatedItemDiscountAmounts = new ArrayList<>();
            BigDecimal discountAmonut = BigDecimal.ZERO; //Zero out unless needing to persist discount amount (currently set to zero out)

            //Add selected items, if needed
            if (selectionAdapter != null) {
                for (CartObjectWrapper wrapper : selectionAdapter.getSelectedItems()) {
                    associatedItemNumbers.add(wrapper.getCartObject().getObjectNumber());

                    //Generate Discount Cart Object ID Number
                    Long discountObjectNumber = UniqueNumberGenerator.next();
                    associatedItemDiscountNumbers.add(discountObjectNumber);
                    associatedItemDiscountAmounts.add(discountAmonut);
                }
            }

            //Save
            getDiscount().setAssociatedItemNumbers(associatedItemNumbers);
            getDiscount().setAssociatedItemDiscountNumbers(associatedItemDiscountNumbers);
            getDiscount().setAssociatedItemDiscountAmounts(associatedItemDiscountAmounts);
        }

        //Amount
        if (amountShown) {
            //Save
            switch (selectedTabLabelRes) {
                //Dollar amount
                case R.string.discount_details_dollars_off:
                    // Each case sets the type and clears the other value, so afterwards only one
                    // of amount and percentage is non-null.
                    getDiscount().setType(DiscountType.Amount);
                    getDiscount().setSetPercentage(null);
                    getDiscount().setSetAmount(CurrencyFormatter.parse(amountField.getText().toString()));
                    getDiscount().setSetPercentage(null);
                break;
                //Percentage
                case R.string.discount_details_percentage_off:
                    getDiscount().setType(DiscountType.Percentage);
                    getDiscount().setSetAmount(null);
                    // The field holds a whole percentage, so it is divided by 100 at
                    // CurrencyFormatter's scale and rounding mode. Example: 15 is stored as 0.15,
                    // padded or rounded to that scale.
                    getDiscount().setSetPercentage(CurrencyFormatter.parse(amountField.getText().toString())
                                                                 .divide(new BigDecimal("100"),
                                                                 CurrencyFormatter.getScale(),
                                                                 CurrencyFormatter.getRoundingMode()));
                    getDiscount().setSetAmount(null);
                break;
                //Set price
                case R.string.discount_details_set_price:
                    // The set price tab is saved as TotalPrice, including when the edited discount
                    // opened as ItemPrice.
                    getDiscount().setType(DiscountType.TotalPrice);
                    getDiscount().setSetPercentage(null);
                    getDiscount().setSetAmount(CurrencyFormatter.parse(amountField.getText().toString()));
                    getDiscount().setSetPercentage(null);
                break;
            }

            //Level type (if not already set)
            if (getDiscount().getLevelType() == null) {
                // Only a discount without a level type gets one here: applying to all items gives
                // Order, a selected quantity of exactly 1 gives Item, and more than 1 gives
                // Bundle. Zero leaves it null and writes a config log line.
                if (applyToAllItems) {
                    getDiscount().setLevelType(DiscountLevelType.Order);
                } else if (selectionAdapter != null) {
                    //Single item selection
                    if (selectionAdapter.getSelectedQuantity().compareTo(BigDecimal.ONE) == 0) {
                        getDiscount().setLevelType(DiscountLevelType.Item);
                    //Multiple item selection
                    } else if (selectionAdapter.getSelectedQuantity().compareTo(BigDecimal.ONE) > 0) {
                        getDiscount().setLevelType(DiscountLevelType.Bundle);
                    } else {
                        PosLogger.logConfigWithTag(logTag4, "AddDiscountAndFinish : Problem setting DiscountLevelType with External Loyalty Legacy Deal");
                    }
                }
            }
        }

        //New discount
        boolean isAddingNew;
        // A transaction number of zero or less marks a discount not yet in the cart, so it is
        // added. Otherwise type, level type, set values and item associations are each pushed
        // through the cart's setters for this discount.
        if (cartObject.getTransactionNumber() <= 0L) {
            isAddingNew = true;
            PrimaryCartManager.getPrimaryCart().addObject(cartObject);

        //Edit discount
        } else {
            isAddingNew = false;
            PrimaryCartManager.getPrimaryCart().setDiscountType(cartObject, getDiscount().getType());
            PrimaryCartManager.getPrimaryCart().setDiscountLevelType(cartObject, getDiscount().getLevelType());
            PrimaryCartManager.getPrimaryCart().setDiscountSetValues(cartObject, getDiscount().getSetAmount(), getDiscount().getSetPercentage());
            PrimaryCartManager.getPrimaryCart().setDiscountItemAssns(cartObject, getDiscount().getAssociatedItemDiscountNumbers(), getDiscount().getAssociatedItemNumbers(), getDiscount().getAssociatedItemDiscountAmounts());
        }

        //Output for listeners
        Intent tempIntent = new Intent();
        // The result uses the key handleIntent reads for the object number, plus whether the
        // discount was newly added, so the caller can find it in the primary cart.
        tempIntent.putExtra("discount_details_item_id_reference", cartObject.getObjectNumber());
        tempIntent.putExtra("discount_details_is_adding_new", isAddingNew);

        //Finish
        setResult(RESULT_OK, tempIntent);
        finish();
    }
    //</editor-fold>

}
