package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.ComplexGridMenuAdapter;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.misc.CashQuantities;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.ValueListHolder;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This Activity uses a custom tab bar component that handles the different tender types for the
 * user's count values.
 */
public class CountDrawerActivity extends BaseSessionActivity implements View.OnClickListener,
        NumberPadLayout.OnNumberPadClickListener {
    private RecyclerView tenderOptionsList;

    private ComplexGridMenuAdapter landscapeAdapter;
    private CustomTabAdapter portraitAdapter;

    private TextView detailsTitle;
    private iM3EditText amountEditText;
    private iM3Button cashCounterButton;
    private iM3Button saveCountsButton;

    private CountDrawerViewModel viewModel;

    public static class CountDrawerViewModel extends ViewModel {
        /* Quantities entered in the cash counter */
        private CashQuantities cashCounterQuantities;
        /* End of day custom tenders */
        private ValueListHolder customTendersWrapper;

        /* Which tenders need a deposit */
        private boolean needsCashDeposit;
        private boolean needsCheckDeposit;
        private boolean needsGiftCertificateDeposit;
        private boolean needsCustomTendersDeposit;

        /* Menu items built by buildMenuItems */
        private List<CustomMenuItem> menuItems;

        /* MenuItem Selection */
        private int selectedMenuPosition = 0;

        private BigDecimal cashAmount;
        private BigDecimal checkAmount;
        private BigDecimal giftCertificateAmount;

        public CountDrawerViewModel() {
            PosLogger.logNested(Level.FINE, "CountDrawerViewModel", "New ViewModel instance constructed = " + this);
            cashAmount = BigDecimal.ZERO;
            checkAmount = BigDecimal.ZERO;
            giftCertificateAmount = BigDecimal.ZERO;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_drawer_activity);
        viewModel = initViewModel();
        handleIncomingIntent();
        setupNavigation();
        setupMenuItems();
        initViews();
        updateNavigation();
        AnalyticsTracker.sendScreenView("Count Drawer");
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectMenuItem(viewModel.selectedMenuPosition);
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    /**
     * The view model is fetched from ViewModelProviders, so the same instance is returned after a
     * configuration change, and the amounts, flags and menu list survive rotation. It must be
     * assigned before handleIncomingIntent, which writes into it.
     */
    private CountDrawerViewModel initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CountDrawerViewModel.class);
        return viewModel;
    }

    /**
     * Reads the amounts, tender flags and custom tenders passed in the intent into the view model.
     */
    private void handleIncomingIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            PosLogger.log(Level.INFO, logTag, "handleIncomingIntent() Intent is null");
        } else {
            // Amounts arrive as strings and are parsed here. A missing or unparseable extra leaves
            // the view model's current value, which starts at zero, in place.
            final BigDecimal cashValue = parseAmountExtra(intent, "count_drawer_cash_amount");
            if (cashValue != null) {
                viewModel.cashAmount = cashValue;
            }

            final BigDecimal checkValue = parseAmountExtra(intent, "count_drawer_check_amount");
            if (checkValue != null) {
                viewModel.checkAmount = checkValue;
            }

            final BigDecimal giftValue = parseAmountExtra(intent, "count_drawer_gift_certificate_amount");
            if (giftValue != null) {
                viewModel.giftCertificateAmount = giftValue;
            }

            // This and the extras below are removed once read. On recreation the view model
            // already holds these values, so the removed extras cannot overwrite them.
            final CashQuantities cashQuantities = intent.getParcelableExtra("cash_counter_quantities");
            if (cashQuantities != null) {
                viewModel.cashCounterQuantities = cashQuantities;
            }
            // The extra is removed even when it was null, so a later recreation never re-reads it.
            intent.removeExtra("cash_counter_quantities");

            // Grab the values we were sent regarding which tenders need a deposit
            viewModel.needsCashDeposit = intent.getBooleanExtra("end_of_day_needs_cash_deposit",
                                                                viewModel.needsCashDeposit);
            intent.removeExtra("end_of_day_needs_cash_deposit");

            viewModel.needsCheckDeposit = intent.getBooleanExtra("end_of_day_needs_check_deposit",
                                                                 viewModel.needsCheckDeposit);
            intent.removeExtra("end_of_day_needs_check_deposit");

            viewModel.needsGiftCertificateDeposit = intent.getBooleanExtra("end_of_day_needs_gift_certificate_deposit",
                                                                           viewModel.needsGiftCertificateDeposit);
            intent.removeExtra("end_of_day_needs_gift_certificate_deposit");

            viewModel.needsCustomTendersDeposit = intent.getBooleanExtra(
                    "end_of_day_needs_custom_tenders_deposit", viewModel.needsCustomTendersDeposit);
            intent.removeExtra("end_of_day_needs_custom_tenders_deposit");

            final ValueListHolder customTenders = intent.getParcelableExtra(
                    "count_drawer_custom_tenders_wrapper");
            if (customTenders != null) {
                viewModel.customTendersWrapper = customTenders;
            }
            intent.removeExtra("count_drawer_custom_tenders_wrapper");
        }
    }

    /**
     * Parses a string extra as an amount. The extra is removed unless it parsed successfully.
     *
     * @return the amount, or null if it is missing or invalid
     */
    private BigDecimal parseAmountExtra(Intent intent, String key) {
        /* Check the intent for the extra attribute first */
        String attribute = intent.getStringExtra(key);
        // Only non-empty text is parsed. For example, "12.50" returns 12.50, while "" or "abc"
        // falls through and returns null.
        if (!TextUtils.isEmpty(attribute)) {
            try {
                return new BigDecimal(attribute);
            } catch (NumberFormatException e) {
                PosLogger.logThrowableWithTag(logTag, e);
            }
        }
        // The extra is removed only when it was present but empty or invalid. A parsed extra stays
        // on the intent, so a recreated activity parses the same value again.
        if (attribute != null) {
            intent.removeExtra(key);
        }

        return null;
    }

    private void setupNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.initNavigation();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(CountDrawerActivity.this);
                finish();
            }
        });
        mainNavigation.setTitle(getString(R.string.management_end_of_day_sub_title_count_drawer));
        mainNavigation.showNavigation();
    }

    private void setupMenuItems() {
        PosLogger.logInvoked(Level.FINE, logTag);

        // Have we been populated before?
        if (viewModel.menuItems == null) {
            PosLogger.log(Level.FINE, logTag, "setupMenuItems() Initializing menu list...");
            viewModel.menuItems = buildMenuItems();
        }

        tenderOptionsList = (RecyclerView) findViewById(R.id.tender_options);

        // Check to see if this is a single phone screen device
        if (isFixedOrientationDevice()) {
            // Portrait - Horizontal scroll list
            PosLogger.logNested(Level.FINE, logTag, "[Portrait] Configuring Views for Portrait Device Type");

            // Setup swipe view
            final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) findViewById(R.id.swipe_menu_tender_options);
            // The swipe layout is sized to the menu list, so swipe positions line up with adapter
            // positions.
            swipeMenuLayout.setMenuSize(viewModel.menuItems.size());
            swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onPositionChanged(int position) {
                    PosLogger.logNested(Level.FINE, logTag, "Position = " + position);
                    selectMenuItem(position);
                }
            });

            // Set up RecyclerView Adapter
            portraitAdapter = new CustomTabAdapter(CountDrawerActivity.this, viewModel.menuItems);
            portraitAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int position) {
                    PosLogger.logNested(Level.FINE, logTag, "Position = " + position);
                    selectMenuItem(position);
                }
            });

            // Create LinearLayoutManager
            final SwipelessLinearLayoutManager swipelessLinearLayoutManager = new SwipelessLinearLayoutManager(
                    CountDrawerActivity.this, portraitAdapter, swipeMenuLayout);
            tenderOptionsList.setLayoutManager(swipelessLinearLayoutManager);
            tenderOptionsList.setAdapter(portraitAdapter);
        } else {
            // Vertical, single selection list
            PosLogger.logNested(Level.FINE, logTag, "[Landscape] Configuring Views for Landscape Device Type");

            tenderOptionsList.setLayoutManager(new LinearLayoutManager(CountDrawerActivity.this));
            tenderOptionsList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(
                    CountDrawerActivity.this, 8), true));

            landscapeAdapter = new ComplexGridMenuAdapter(CountDrawerActivity.this, viewModel.menuItems);
            landscapeAdapter.setOnItemClickListener(new ComplexGridMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PosLogger.logNested(Level.FINE, logTag, "Position = " + position);
                    selectMenuItem(position);
                }
            });
            tenderOptionsList.setAdapter(landscapeAdapter);
        }
    }

    /**
     * Builds the menu list from the tenders that need a deposit.
     *
     * @return custom menu items representing the different tabs (tender types) for the user to input their
     * values against.
     */
    private List<CustomMenuItem> buildMenuItems() {
        // The order is cash, check, gift certificate, then custom tenders. Only tenders whose
        // deposit flag is set get a row, so if no flag is set the list is empty and every
        // selection is rejected as out of range.
        final List<CustomMenuItem> menuItems = new ArrayList<>();

        // Cash
        if (viewModel.needsCashDeposit) {
            final CustomMenuItem cashMenuItem = new CustomMenuItem();
            // The string resource id doubles as the ordinal. saveCounts and
            // setMenuItemAmount recognise the fixed tenders by comparing ordinals against these
            // ids, so ordinals must stay distinct from the custom tender ids.
            cashMenuItem.setOrdinal(R.string.count_drawer_grid_menu_cash);
            cashMenuItem.setName(getString(R.string.count_drawer_grid_menu_cash));
            // The alias holds the displayed amount. A zero amount shows the empty placeholder
            // instead of a formatted value.
            cashMenuItem.setAlias(formatAmount(viewModel.cashAmount));
            cashMenuItem.setTabIndex(R.drawable.ic_cash);
            cashMenuItem.setSelectedDrawable(ButtonSelectors.mintDimStates(CountDrawerActivity.this));
            cashMenuItem.setIconDrawable(ButtonSelectors.mintStates(CountDrawerActivity.this));

            menuItems.add(cashMenuItem);
        }

        // Check
        if (viewModel.needsCheckDeposit) {
            final CustomMenuItem checkMenuItem = new CustomMenuItem();
            checkMenuItem.setOrdinal(R.string.count_drawer_grid_menu_check);
            checkMenuItem.setName(getString(R.string.count_drawer_grid_menu_check));
            checkMenuItem.setAlias(formatAmount(viewModel.checkAmount));
            checkMenuItem.setTabIndex(R.drawable.ic_check);
            checkMenuItem.setSelectedDrawable(ButtonSelectors.mintDimStates(CountDrawerActivity.this));
            checkMenuItem.setIconDrawable(ButtonSelectors.mintStates(CountDrawerActivity.this));

            menuItems.add(checkMenuItem);
        }

        // Gift Certificate
        if (viewModel.needsGiftCertificateDeposit) {
            final CustomMenuItem giftCertificateMenuItem = new CustomMenuItem();
            giftCertificateMenuItem.setOrdinal(R.string.count_drawer_grid_menu_gift_certificate);
            giftCertificateMenuItem.setName(getString(R.string.count_drawer_grid_menu_gift_certificate));
            giftCertificateMenuItem.setAlias(formatAmount(viewModel.giftCertificateAmount));
            giftCertificateMenuItem.setTabIndex(R.drawable.ic_gift_certificate);
            giftCertificateMenuItem.setSelectedDrawable(ButtonSelectors.mintDimStates(CountDrawerActivity.this));
            giftCertificateMenuItem.setIconDrawable(ButtonSelectors.mintStates(CountDrawerActivity.this));

            menuItems.add(giftCertificateMenuItem);
        }

        // Custom tenders need both the flag and a non-empty id list. A null wrapper or an empty id
        // list adds no custom rows.
        if (viewModel.needsCustomTendersDeposit &&
            // Ensure that the customTendersWrapper is at the very least a valid object
            viewModel.customTendersWrapper != null &&
            // Ensure that there are custom ids tracked..
            viewModel.customTendersWrapper.getIds() != null &&
            viewModel.customTendersWrapper.getIds().size() > 0) {

            // The ids, names and amounts are parallel lists, read by the same index
            final List<Integer> integers = viewModel.customTendersWrapper.getIds();
            // Names and amounts are indexed by the id list's positions, so each must hold at least
            // as many entries as the id list.
            final List<String> names = viewModel.customTendersWrapper.getNames();
            final List<BigDecimal> amounts = viewModel.customTendersWrapper.getValues();
            for (int i = 0; i < integers.size(); i++) {
                // Custom tender
                final CustomMenuItem customTenderMenuItem = new CustomMenuItem();
                // The custom tender id is the ordinal, which is later matched back to its slot in
                // the wrapper.
                customTenderMenuItem.setOrdinal(integers.get(i));
                customTenderMenuItem.setName(names.get(i));
                customTenderMenuItem.setAlias(formatAmount(amounts.get(i)));
                customTenderMenuItem.setTabIndex(R.drawable.ic_customtender_40);
                customTenderMenuItem.setSelectedDrawable(ButtonSelectors.mintDimStates(CountDrawerActivity.this));
                customTenderMenuItem.setIconDrawable(ButtonSelectors.mintStates(CountDrawerActivity.this));

                menuItems.add(customTenderMenuItem);
            }
        }

        return menuItems;
    }

    private void initViews() {
        // Details
        detailsTitle = (TextView) findViewById(R.id.details_title);

        // Amount
        amountEditText = (iM3EditText) findViewById(R.id.amount);

        // Buttons
        cashCounterButton = (iM3Button) findViewById(R.id.btn_manual_cash_counter);
        saveCountsButton = (iM3Button) findViewById(R.id.btn_save_counts);

        // Keypad Buttons
        final NumberPadLayout numberPadLayout = (NumberPadLayout) findViewById(R.id.keypad);

        // Register listeners
        cashCounterButton.setOnClickListener(this);
        saveCountsButton.setOnClickListener(this);
        numberPadLayout.setOnNumberPadClickListener(this);

        final CurrencyTextWatcher currencyWatcher = new CurrencyTextWatcher(
                amountEditText, 1, AppConstants.maxAmount, false, true, 6);
        amountEditText.addTextChangedListener(currencyWatcher);
        // The cursor is placed at the end of the text, so keypad digits are appended after the
        // current amount.
        amountEditText.setSelection(amountEditText.getText().length());
    }

    @Override
    public void onClick(View view) {
        // All button clicks are ignored unless isClickAllowed permits them.
        if (isClickAllowed()) {
            if (view == cashCounterButton) {
                openCashCounter();
            } else if (view == saveCountsButton) {
                saveCounts();
            }
        }
    }

    /**
     * Opens the cash counter with the current cash quantities.
     */
    private void openCashCounter() {
        Intent intent = new Intent(CountDrawerActivity.this, CashCounterActivity.class);
        intent.putExtra("cash_counter_quantities", viewModel.cashCounterQuantities);
        // Request code 213 must match the case in onActivityResult that reads the cash counter
        // result.
        startActivityForResult(intent, 213);
    }

    /**
     * Reads the entered amounts back into the view model and returns them as the activity result.
     */
    private void saveCounts() {
        // A null landscapeAdapter means the portrait adapter is in use. The items are read from
        // whichever adapter is showing.
        List<CustomMenuItem> menuItemList = (landscapeAdapter == null) ? portraitAdapter.getItems()
                : landscapeAdapter.getItems();

        for (CustomMenuItem menuItem : menuItemList) {
            // The amounts are taken from the rows' displayed aliases, not from the view model, so
            // values entered on the keypad become the result.
            if (menuItem.getOrdinal() == R.string.count_drawer_grid_menu_cash) {
                viewModel.cashAmount = readAmount(menuItem);
            } else if (menuItem.getOrdinal() == R.string.count_drawer_grid_menu_check) {
                viewModel.checkAmount = readAmount(menuItem);
            } else if (menuItem.getOrdinal() == R.string.count_drawer_grid_menu_gift_certificate) {
                viewModel.giftCertificateAmount = readAmount(menuItem);
            } else {
                // Place in our amount slot
                final List<Integer> integers = viewModel.customTendersWrapper.getIds();
                final List<BigDecimal> amounts = viewModel.customTendersWrapper.getValues();
                for (int i = 0; i < integers.size(); i++) {
                    if (menuItem.getOrdinal() == integers.get(i)) {
                        amounts.set(i, readAmount(menuItem));
                        viewModel.customTendersWrapper.setValues(amounts);
                        break;
                    }
                }
            }
        }

        AuditMessages.logTenderCounts(logTag, BatchManager.getCurrentBatchNumber(),
                                      viewModel.cashAmount, viewModel.needsCashDeposit,
                                      viewModel.checkAmount, viewModel.needsCheckDeposit,
                                      viewModel.giftCertificateAmount, viewModel.needsGiftCertificateDeposit);

        // Construct intent and result
        Intent intent = new Intent();
        // Amounts go back as raw formatted strings under the same keys that handleIncomingIntent
        // parses, so the caller can pass them in again.
        intent.putExtra("count_drawer_cash_amount",
                CurrencyFormatter.formatDecimal(viewModel.cashAmount));
        intent.putExtra("count_drawer_check_amount",
                CurrencyFormatter.formatDecimal(viewModel.checkAmount));
        intent.putExtra("count_drawer_gift_certificate_amount",
                CurrencyFormatter.formatDecimal(viewModel.giftCertificateAmount));

        intent.putExtra("cash_counter_quantities", viewModel.cashCounterQuantities);
        intent.putExtra("count_drawer_custom_tenders_wrapper", viewModel.customTendersWrapper);

        // Return the okay result to the caller
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PosLogger.logInvokedWith(Level.FINE, logTag, requestCode, resultCode, data);

        switch (requestCode) {
            case 213:
                // A cancelled or empty result leaves the cash amount and quantities unchanged.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final String totalAsString = data.getStringExtra("cash_counter_total_amount");
                        // The counter's total is parsed, shown in the amount field, and stored as
                        // the cash amount.
                        final BigDecimal totalAmount = CurrencyFormatter.parse(totalAsString);
                        amountEditText.setText(CurrencyFormatter.format(true, totalAmount));

                        viewModel.cashCounterQuantities = data.getParcelableExtra("cash_counter_quantities");

                        viewModel.cashAmount = totalAmount;

                        // Show the counted total on the cash row
                        setMenuItemAmount(R.string.count_drawer_grid_menu_cash, viewModel.cashAmount);
                    }
                } else {
                    PosLogger.logConfig("Cash Counter Cancelled");
                }
                break;
        }
    }

    /**
     * Shows the title and amount of the item at the given position on the keypad.
     */
    private void updateKeypadDetails2(int position) {
        PosLogger.logNested(Level.FINE, logTag, "Position = " + position);

        final CustomMenuItem menuItem;
        if (landscapeAdapter == null) {
            menuItem = (CustomMenuItem) portraitAdapter.getRawItem(position);
        } else {
            menuItem = landscapeAdapter.getItem(position);
        }

        final String currencyAlias;
        final BigDecimal amount;
        if (menuItem != null) {
            // The placeholder alias reads as zero. Any other alias is parsed as a formatted
            // currency amount.
            amount = (menuItem.getAlias().equals(getString(R.string.common_empty_placeholder))) ? BigDecimal.ZERO
                    : CurrencyFormatter.parse(menuItem.getAlias());
            currencyAlias = menuItem.getName();

            // On portrait devices the cash counter button visibility is left as it is. Elsewhere
            // it is shown only for the cash row.
            if (!isFixedOrientationDevice()) {
                PosLogger.logNested(Level.FINE, logTag, "Configuring Cash Counter Button");

                // Only the cash tab offers the cash counter
                if (currencyAlias.equals(getString(R.string.count_drawer_grid_menu_cash))) {
                    cashCounterButton.setVisibility(View.VISIBLE);
                    resizeSaveButton(true);
                } else {
                    cashCounterButton.setVisibility(View.GONE);
                    resizeSaveButton(false);
                }
            }
        } else {
            PosLogger.logThrowableWithTag(logTag, new RuntimeException("updateKeypadDetails() CustomMenuWrapper is null"));
            amount = BigDecimal.ZERO;
            currencyAlias = "";
        }

        // The title is the tender's name inserted into the number pad title format. A missing item
        // gives an empty name and a zero amount.
        detailsTitle.setText(String.format(getString(R.string.count_drawer_number_pad_title), currencyAlias));
        amountEditText.setText(CurrencyFormatter.format(true, amount));
    }

    /**
     * Sizes the save button to share its row with the cash counter button, or to a fixed width when it
     * stands alone.
     *
     * @param isTabSelected - should this show the Cash counter button?
     */
    private void resizeSaveButton(boolean isTabSelected) {
        PosLogger.logInvokedWith(Level.FINE, logTag, isTabSelected);

        // Width 0 with weight 1 lets the save button fill the row space left by the cash counter
        // button. Without the counter button, the button takes a fixed width and no weight.
        if (isTabSelected) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) saveCountsButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
            saveCountsButton.setLayoutParams(layoutParams);
        } else {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) saveCountsButton.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.common_floating_button_width);
            layoutParams.weight = 0;
            saveCountsButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Selects the menu item at the given position and updates the keypad for it.
     */
    private void selectMenuItem(int position) {
        // Out-of-range positions, or a list not yet built, are logged and ignored. This is why
        // onResume can safely restore a stored position even on an empty list.
        if (viewModel.menuItems != null && position >= 0 && position < viewModel.menuItems.size()) {
            // The stored position is what onResume restores and what the keypad's apply key writes
            // to.
            viewModel.selectedMenuPosition = position;
            // Update the content and keypad data
            PosLogger.logNested(Level.FINE, logTag, "Updating selected menu item position to: " + position);

            // Check to see if this is a single phone screen device
            if (isFixedOrientationDevice()) {
                // Portrait - Horizontal scroll list
                PosLogger.logNested(Level.FINE, logTag, "[Portrait] Position: " + position);

                portraitAdapter.setSelectedPosition(position);
                tenderOptionsList.scrollToPosition(position);
            } else {
                // Vertical, single selection list
                PosLogger.logNested(Level.FINE, logTag, "[Landscape] Position: " + position);
                landscapeAdapter.setSelectedPosition(position);
            }

            updateKeypadDetails2(position);
        } else {
            PosLogger.logThrowableWithTag(logTag, new IllegalArgumentException("Illegal Menu Item Position: " + position));
        }
    }

    @Override
    public void onNumberPadClick(int value) {
        // 10 appends a double zero, 11 and 14 delete, 12 applies the entry, anything else is a digit
        if (value == 10) {
            amountEditText.append("00");
        } else if (value == 11 || value == 14) {
            // A DEL key event is sent to the field, so deletion follows the field's normal
            // behaviour and the currency watcher sees the change.
            KeyEvent event = new KeyEvent(
                    0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            amountEditText.dispatchKeyEvent(event);
        } else if (value == 12) {
            applyKeypadEntry(viewModel.selectedMenuPosition);
        } else {
            amountEditText.append(String.valueOf(value));
        }
    }

    /**
     * Stores the keypad amount on the item at the given position and moves to the next item.
     */
    private void applyKeypadEntry(int position) {
        if (viewModel.menuItems != null && position >= 0 && position < viewModel.menuItems.size()) {
            PosLogger.log(Level.FINE, logTag, "updateMenuItemData() [ADD] Button Clicked");
            // The field text becomes the row's alias as shown. saveCounts later
            // parses it back with readAmount.
            viewModel.menuItems.get(position).setAlias(amountEditText.getText().toString());

            // Check to see if this is a single phone screen device
            if (isFixedOrientationDevice()) {
                portraitAdapter.notifyDataSetChanged();
            } else {
                landscapeAdapter.notifyDataSetChanged();
            }

            // After storing an amount, the selection moves on to the next tender so entries can be
            // made in sequence.
            selectNextMenuItem();
        } else {
            PosLogger.logThrowableWithTag(logTag, new IllegalArgumentException("Illegal Menu Item Position: " + position));
        }
    }

    /**
     * Sets the displayed amount of every menu item with the given ordinal.
     */
    private void setMenuItemAmount(int iconIndex, BigDecimal amount) {
        PosLogger.logInvokedWith(Level.FINE, logTag, iconIndex, amount);

        // The items of whichever adapter is showing are updated. Every item whose ordinal matches
        // is set, and a zero amount shows the placeholder.
        List<CustomMenuItem> menuItemList = (landscapeAdapter == null) ? portraitAdapter.getItems()
                : landscapeAdapter.getItems();
        for (CustomMenuItem menuItem : menuItemList) {
            if (menuItem.getOrdinal() == iconIndex) {
                if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    menuItem.setAlias(getString(R.string.common_empty_placeholder));
                } else {
                    menuItem.setAlias(CurrencyFormatter.format(true, amount));
                }

                if (landscapeAdapter == null) {
                    portraitAdapter.notifyDataSetChanged();
                } else {
                    landscapeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the item's amount, or zero when it shows the empty placeholder.
     */
    private BigDecimal readAmount(CustomMenuItem menuItem) {
        // Extract the value from the item
        BigDecimal amount =
                (menuItem.getAlias().equals(getString(R.string.common_empty_placeholder))) ? BigDecimal.ZERO
                        : CurrencyFormatter.parse(menuItem.getAlias());

        return amount;
    }

    private String formatAmount(BigDecimal amount) {
        // For example, zero shows the empty placeholder, while 12.50 shows the formatted currency
        // value from CurrencyFormatter.format(true, ...).
        return (amount.compareTo(BigDecimal.ZERO) == 0) ? getString(R.string.common_empty_placeholder)
                : CurrencyFormatter.format(true, amount);
    }

    /**
     * Selects the next menu item, wrapping around to the first.
     */
    private void selectNextMenuItem() {
        PosLogger.logInvoked(Level.FINE, logTag);
        // The position wraps to the first item after the last one. With 3 items and position 2
        // selected, the next position is 0.
        int updatedPosition = 0;
        if (landscapeAdapter == null) {
            updatedPosition = (portraitAdapter.getSelectedPosition() + 1 < portraitAdapter.getItems().size())
                    ? portraitAdapter.getSelectedPosition() + 1 : 0;
        } else {
            updatedPosition = (landscapeAdapter.getSelectedPosition() + 1 < landscapeAdapter.getItems().size())
                    ? landscapeAdapter.getSelectedPosition() + 1 : 0;
        }

        selectMenuItem(updatedPosition);
    }

}
