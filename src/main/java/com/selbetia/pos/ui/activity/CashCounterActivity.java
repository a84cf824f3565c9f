/*
 * Lets a cashier count cash by denomination on a number pad, then either return the counts and
 * total to the calling screen or print them as a receipt. A retained CashCounterViewModel owns
 * twelve CashCounterDenomination rows and the selected index, so counts survive rotation;
 * restoreQuantities fills the rows once from a CashQuantities extra. A two-column grid shows the
 * rows sorted by sortOrder, which puts coins in the left column and bills in the right. Pad
 * presses edit a single quantity field, and enter hands the typed value to the adapter before
 * moving down the column. Saving sums the subtotals into a result intent; printing builds a
 * receipt section and reports back through the ReceiptCallback methods.
 */
package com.selbetia.pos.ui.activity;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.adapters.CashCounterAdapter;
import com.selbetia.pos.ui.misc.CashQuantities;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3EditText;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class CashCounterActivity extends BaseSessionActivity implements View.OnClickListener, ReceiptCallback, CashCounterAdapter.OnCashCounterSelectedListener, NumberPadLayout.OnNumberPadClickListener {

    // ViewModel for holding state changes across device orientation changes
    public static class CashCounterViewModel extends AndroidViewModel {

        /**
         * Built once per ViewModel in initDenominations, sorted in place by setupViews and handed
         * as the same list to the adapter.
         */
        private List<CashCounterDenomination> denominations;

        /**
         * Current grid position, written by onPositionSelected and read back by setupViews after a
         * rotation so the same row stays selected.
         */
        private int selectedIndex;

        /**
         * Stops restoreQuantities from copying the intent's counts in again, so edits made before
         * a rotation are not overwritten by the original values.
         */
        private boolean quantitiesLoaded;

        public CashCounterViewModel(Application application) {
            super(application);
            PosLogger.logNested(Level.FINE, "CashCounterViewModel", "New ViewModel instance constructed = " + this);
            // Runs only when ViewModelProviders creates a new instance, not on every activity
            // recreation, so the list and selection start fresh once per retained ViewModel.
            initDenominations();
        }

        private void initDenominations() {
            selectedIndex = 0;
            quantitiesLoaded = false;
            denominations = new ArrayList<>();
            // Each row gets a display name, its face value as a decimal string and a starting
            // quantity of "0". Coins take even sortOrders 0 to 10 and bills odd ones 1 to 11, so
            // after sorting the list alternates coin, bill: penny, one dollar, nickel, five
            // dollars, and so on up to dollar coin, hundred dollars.
            CashCounterDenomination penny = new CashCounterDenomination(0, getApplication().getString(R.string.cash_counter_txt_pennies),
                    "0.01", "0");
            denominations.add(penny);
            CashCounterDenomination nickel = new CashCounterDenomination(2, getApplication().getString(R.string.cash_counter_txt_nickels),
                    "0.05", "0");
            denominations.add(nickel);
            CashCounterDenomination dime = new CashCounterDenomination(4, getApplication().getString(R.string.cash_counter_txt_dimes),
                    "0.10", "0");
            denominations.add(dime);
            CashCounterDenomination quarter = new CashCounterDenomination(6, getApplication().getString(R.string.cash_counter_txt_quarters),
                    "0.25", "0");
            denominations.add(quarter);
            CashCounterDenomination halfDollar = new CashCounterDenomination(8, getApplication().getString(R.string.cash_counter_txt_half_dollars),
                    "0.50", "0");
            denominations.add(halfDollar);
            // The dollar coin and the one dollar bill share the value "1.00"; restoreQuantities
            // and saveAndReturn tell them apart by comparing the row name with the dollar coins
            // string.
            CashCounterDenomination dollarCoin = new CashCounterDenomination(10, getApplication().getString(R.string.cash_counter_txt_dollar_coins),
                    "1.00", "0");
            denominations.add(dollarCoin);

            CashCounterDenomination oneDollar = new CashCounterDenomination(1, getApplication().getString(R.string.cash_counter_txt_one_dollar_bills),
                    "1.00", "0");
            denominations.add(oneDollar);
            CashCounterDenomination fiveDollar = new CashCounterDenomination(3, getApplication().getString(R.string.cash_counter_txt_five_dollars_bills),
                    "5.00", "0");
            denominations.add(fiveDollar);
            CashCounterDenomination tenDollar = new CashCounterDenomination(5, getApplication().getString(R.string.cash_counter_txt_ten_dollars_bills),
                    "10.00", "0");
            denominations.add(tenDollar);
            CashCounterDenomination twentyDollar = new CashCounterDenomination(7, getApplication().getString(R.string.cash_counter_txt_twenty_dollars_bills),
                    "20.00", "0");
            denominations.add(twentyDollar);
            CashCounterDenomination fiftyDollar = new CashCounterDenomination(9, getApplication().getString(R.string.cash_counter_txt_fifty_dollars_bills),
                    "50.00", "0");
            denominations.add(fiftyDollar);
            CashCounterDenomination hundredDollar = new CashCounterDenomination(11, getApplication().getString(R.string.cash_counter_txt_hundred_dollars_bills),
                    "100.00", "0");
            denominations.add(hundredDollar);
        }
    }

    // Value holder for a single cash denomination and its counted quantity
    public static class CashCounterDenomination {

        /**
         * Used only by denominationComparator to order the grid.
         */
        private final int sortOrder;

        /**
         * Decimal string parsed on every subtotal update, and the switch key when mapping rows to
         * and from CashQuantities.
         */
        private final String value;

        private String name;

        /**
         * Kept as a string that must parse as a BigDecimal, or setQuantity throws
         * NumberFormatException from updateSubtotal.
         */
        private String quantity;

        /**
         * Derived value refreshed by every setQuantity call, the constructor's included, so it
         * matches value times quantity.
         */
        private BigDecimal subtotal;

        CashCounterDenomination(int sortOrder, String name, String value, String quantity) {
            this.sortOrder = sortOrder;
            this.value = value;
            // setQuantity runs after value is assigned because updateSubtotal reads both.
            setName(name);
            setQuantity(quantity);
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getName2() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
            updateSubtotal();
        }

        public BigDecimal getSubtotal() {
            return subtotal;
        }

        private void updateSubtotal() {
            BigDecimal qty = new BigDecimal(value);
            BigDecimal cnt = new BigDecimal(quantity);
            // Exact decimal product with no rounding: "0.25" times "12" gives 3.00, whose scale is
            // the sum of the two input scales.
            subtotal = qty.multiply(cnt);
        }
    }

    // Static comparator used for sorting the adapters based on sortOrder
    public static Comparator<CashCounterDenomination> denominationComparator = new Comparator<CashCounterDenomination>() {
        @Override
        public int compare(CashCounterDenomination one, CashCounterDenomination two) {
            // Ascending sortOrder; each row built in initDenominations has a distinct order, so no
            // two rows compare equal.
            return Integer.compare(one.getSortOrder(), two.getSortOrder());
        }
    };

    // Save references to existing quantities
    private CashQuantities quantities;

    // Logging identifier
    public final String logTag3 = getClass().getName();

    // Simple private field holding reference to the ViewModel
    private CashCounterViewModel viewModel;

    // Private UI and utility field references
    private iM3Button clearButton;

    private iM3Button saveButton;

    private iM3Button printButton;

    private iM3EditText quantityInput;

    private iM3TextView quantityTitle;

    private CashCounterAdapter denominationAdapter;

    private ReceiptBuilder receiptBuilder;

    private ReceiptPrinter printer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_counter_activity);
        // The ViewModel must exist before restoreQuantities and setupViews read its list, and
        // quantities are restored before setupViews builds the adapter, so the grid first shows
        // the restored counts.
        viewModel = initViewModel();
        restoreQuantities();
        setupNavigation();
        setupViews();

        // Cache the receipt builder
        receiptBuilder = new ReceiptBuilder(this, AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName())
                .setCopyCount(AppSettings.getRegisterId())
                .setCashierName(AppSettings.getRegisterName());

        // Track the screen view
        AnalyticsTracker.sendScreenView("Manual Cash Counter");
    }

    // Initialize the main ViewModel with the lifecycle hold
    private CashCounterViewModel initViewModel() {
        // Returns the same instance across configuration changes of this activity, creating it
        // through the Application constructor the first time.
        viewModel = ViewModelProviders.of(this).get(CashCounterViewModel.class);
        return viewModel;
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    /**
     * The quantities field is read from the intent on every creation, even when the rows are
     * already loaded, so saveAndReturn updates the object from the extra instead of a new one.
     */
    private void restoreQuantities() {
        // Attempt to restore list of quantities passed from previous screen
        quantities = getIntent().getParcelableExtra("cash_counter_quantities");

        // Find any quantities from the original value already saved
        if (quantities != null && !viewModel.quantitiesLoaded) {
            // Each row is matched to a CashQuantities getter by its value string; a value that
            // matches no case falls to default and keeps its current quantity.
            for (CashCounterDenomination denomination : viewModel.denominations) {
                switch (denomination.getValue()) {
                    case "0.01":
                        denomination.setQuantity(quantities.getPennies());
                        break;
                    case "0.05":
                        denomination.setQuantity(quantities.getNickels());
                        break;
                    case "0.10":
                        denomination.setQuantity(quantities.getDimes());
                        break;
                    case "0.25":
                        denomination.setQuantity(quantities.getQuarters());
                        break;
                    case "0.50":
                        denomination.setQuantity(quantities.getHalfDollars());
                        break;
                    case "1.00":
                        // Compares with the same string resource that initDenominations used to
                        // name the row, so both read the current locale's text.
                        if (denomination.getName2().equals(getString(R.string.cash_counter_txt_dollar_coins))) {
                            denomination.setQuantity(quantities.getDollarCoins());
                        } else {
                            denomination.setQuantity(quantities.getOneDollarBills());
                        }
                        break;
                    case "5.00":
                        denomination.setQuantity(quantities.getFiveDollarBills());
                        break;
                    case "10.00":
                        denomination.setQuantity(quantities.getTenDollarBills());
                        break;
                    case "20.00":
                        denomination.setQuantity(quantities.getTwentyDollarBills());
                        break;
                    case "50.00":
                        denomination.setQuantity(quantities.getFiftyDollarBills());
                        break;
                    case "100.00":
                        denomination.setQuantity(quantities.getHundredDollarBills());
                        break;
                    default:
                        break;
                }
            }

            // Mark the quantities as loaded
            viewModel.quantitiesLoaded = true;
        }
    }

    private void setupNavigation() {
        // Back only finishes, with no result set, so the caller receives RESULT_CANCELED and no
        // counts.
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mainNavigation.setTitle(getString(R.string.cash_counter_title));
        mainNavigation.updateLayout();
    }

    private void setupViews() {
        // Cache button references and register click listener
        clearButton = (iM3Button) findViewById(R.id.btn_clear_counts);
        clearButton.setTextColor(ButtonSelectors.scarletColors(this));
        clearButton.setOnClickListener(this);
        saveButton = (iM3Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        printButton = (iM3Button) findViewById(R.id.btn_print);
        printButton.setOnClickListener(this);

        // Configure the input quantity field
        quantityInput = (iM3EditText) findViewById(R.id.quantity_value);
        CurrencyTextWatcher quantityWatcher = new CurrencyTextWatcher(quantityInput, 3,
                AppConstants.maxLineCount, true, false, 6);
        quantityInput.addTextChangedListener(quantityWatcher);
        quantityInput.setSelection(quantityInput.getText().length());
        quantityInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal quantity = new BigDecimal(quantityInput.getText().toString());
                // compareTo ignores scale, so "0" and "000" both count as zero and grey the field;
                // any other value uses the normal text colour.
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    quantityInput.setTextColor(android.support.v4.content.ContextCompat.getColor(CashCounterActivity.this, R.color.text_dark_gray));
                } else {
                    quantityInput.setTextColor(android.support.v4.content.ContextCompat.getColor(CashCounterActivity.this, R.color.text_normal));
                }
            }
        });

        // Save off the quantity title
        quantityTitle = (iM3TextView) findViewById(R.id.quantity_title);

        // Build the number pad
        NumberPadLayout numberPad = (NumberPadLayout) findViewById(R.id.keypad);
        numberPad.setOnNumberPadClickListener(this);

        // Build the list of denominations
        RecyclerView dimensionsList = (RecyclerView) findViewById(R.id.denominations_list);
        // Two columns filled row by row put even positions (coins) on the left and odd ones
        // (bills) on the right; selectNextItem relies on this by stepping two positions at a time.
        dimensionsList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        dimensionsList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(this, 4), false));

        // Build the list of adapter values
        Collections.sort(viewModel.denominations, denominationComparator);
        // Sorting in place is repeatable, so after a rotation the already-sorted list is left
        // unchanged before the adapter receives it and the stored selection.
        denominationAdapter = new CashCounterAdapter(this, viewModel.denominations);
        denominationAdapter.setSelectedPosition(viewModel.selectedIndex);
        dimensionsList.setAdapter(denominationAdapter);

        // Apply the initial adapter selected item and click listener
        onPositionSelected(viewModel.selectedIndex);
    }

    //---------------------------------------------------------------------------------------------
    // PRIVATE HELPER METHODS
    //---------------------------------------------------------------------------------------------

    // Appends the pressed digit or "00" to the quantity, handles delete, or
    // moves on to the next item on enter.
    @Override
    public void onNumberPadClick(int i) {
        KeyEvent event;
        // Pad codes: 0 to 9 are digits, 10 appends two zeros, 11 deletes, 12 moves on; the final
        // branch appends the code's own decimal text.
        if (i == 10) { // 00
            quantityInput.append("00");
        } else if (i == 11) { // delete
            // Deletion goes through a synthetic KEYCODE_DEL press so the field removes a character
            // as it would for a keyboard, and the text watchers react to the change.
            event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            quantityInput.dispatchKeyEvent(event);
        } else if (i == 12) { // enter
            selectNextItem();
        } else {
            quantityInput.append(String.valueOf(i));
        }
    }

    /**
     * The typed text goes to the adapter before the selection moves, because onPositionSelected
     * then overwrites the shared field with the next row's quantity.
     */
    private void selectNextItem() {
        // Save off the previous item edit before updating selection
        denominationAdapter.setSelectedItemNote(quantityInput.getText().toString());

        // If we are on the last or second to last item we need to cycle back
        int position;
        // With twelve rows this walks down a column and then across: from 10 (dollar coin, bottom
        // left) it goes to 1 (one dollar, top right), from 11 (hundred, bottom right) back to 0
        // (penny), and any other position moves down one row, e.g. 4 to 6.
        if (denominationAdapter.getSelectedPosition() == denominationAdapter.getItemCount() - 1) {
            position = 0;
        } else if (denominationAdapter.getSelectedPosition() == denominationAdapter.getItemCount() - 2) {
            position = 1;
        } else {
            position = denominationAdapter.getSelectedPosition() + 2;
        }
        // Apply the position update and adaptor selection
        denominationAdapter.setSelectedPosition(position);
        // Fire off the position selected based on refresh
        onPositionSelected(position);
    }

    @Override
    public void onClick(View v) {
        // The base class check gates all three buttons; when it returns false the press is
        // ignored.
        if (!isClickAllowed())
            return;

        if (v == clearButton) {
            clearCounts();
        } else if (v == saveButton) {
            saveAndReturn();
        } else if (v == printButton) {
            printCashCount();
        }
    }

    private void clearCounts() {
        // Reset the quantities to zero for all values
        for (CashCounterDenomination denomination : viewModel.denominations) {
            // setQuantity also brings each subtotal back to zero.
            denomination.setQuantity("0");
        }

        // Refresh the cash counters since they have new values now
        denominationAdapter.refreshItems();
    }

    private void printCashCount() {
        // The activity itself is passed as the ReceiptCallback; its callback methods below dismiss
        // the progress dialog shown here.
        printer = PrinterManager.getRegisterPrinter(this, this);
        if (printer != null) {
            DialogHelper.showProgressMessage(this, getString(R.string.cash_counter_progress_printing));
            printCashCountReceipt();
        } else {
            // With no register printer, only a toast is shown and no progress dialog is opened.
            DeviceHelper.showToast(getString(R.string.management_no_printer_assigned), Toast.LENGTH_LONG);
        }
    }

    private void printCashCountReceipt() {
        // Create the actual report from the model
        ReceiptSection section = new ReceiptSection().setCutAfter(true);
        // The printed total comes from getCashCountTotal, the sum of the adapter's subtotals.
        section.setItems(receiptBuilder.buildCashCountReceipt(new Date(),
                denominationAdapter.getCashCounters(),
                getCashCountTotal(),
                String.valueOf(BatchManager.getCurrentLocalBatchNumber()),
                UserHelper.getUserDisplayName(UserHelper.getUserId(), true)));

        printer.printSections(section);
    }

    private String getCashCountTotal() {
        // Starting from zero means an empty list yields a formatted zero; e.g. 12 quarters and 3
        // fives give 3.00 + 15.00 = 18.00 before formatting.
        BigDecimal cashCounterTotalAmount = BigDecimal.ZERO;
        for (CashCounterDenomination denomination : denominationAdapter.getCashCounters()) {
            cashCounterTotalAmount = cashCounterTotalAmount.add(denomination.getSubtotal());
        }
        return CurrencyFormatter.format(true, cashCounterTotalAmount);
    }

    private void saveAndReturn() {
        // If the original quantities was null init a new one
        if (quantities == null) {
            // Only when no quantities came in with the intent is a fresh CashQuantities created;
            // otherwise the restored one is updated in place.
            quantities = new CashQuantities();
        }
        // Record all the values passed in and their subtotal amounts
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Reads the rows back from the adapter, adding each subtotal to the total and copying its
        // quantity string into the setter chosen by its value, as restoreQuantities does in
        // reverse.
        for (CashCounterDenomination denomination : denominationAdapter.getCashCounters()) {
            totalAmount = totalAmount.add(denomination.getSubtotal());
            String quantity = denomination.getQuantity();
            switch (denomination.getValue()) {
                case "0.01":
                    quantities.setPennies(quantity);
                    break;
                case "0.05":
                    quantities.setNickels(quantity);
                    break;
                case "0.10":
                    quantities.setDimes(quantity);
                    break;
                case "0.25":
                    quantities.setQuarters(quantity);
                    break;
                case "0.50":
                    quantities.setHalfDollars(quantity);
                    break;
                case "1.00":
                    if (denomination.getName2().equals(getString(R.string.cash_counter_txt_dollar_coins))) {
                        quantities.setDollarCoins(quantity);
                    } else {
                        quantities.setOneDollarBills(quantity);
                    }
                    break;
                case "5.00":
                    quantities.setFiveDollarBills(quantity);
                    break;
                case "10.00":
                    quantities.setTenDollarBills(quantity);
                    break;
                case "20.00":
                    quantities.setTwentyDollarBills(quantity);
                    break;
                case "50.00":
                    quantities.setFiftyDollarBills(quantity);
                    break;
                case "100.00":
                    quantities.setHundredDollarBills(quantity);
                    break;
                default:
                    break;
            }
        }

        // Add an audit log entry for the cash counter activity
        AuditMessages.logCashCounter(logTag3, BatchManager.getCurrentBatchNumber(), quantities, totalAmount);

        // Fire off the update for whatever is listening
        Intent data = new Intent();
        // The total goes back as a decimal string, and the quantities under the same key
        // restoreQuantities reads, so reopening this screen with that extra shows the saved
        // counts.
        data.putExtra("cash_counter_total_amount", CurrencyFormatter.formatDecimal(totalAmount));
        data.putExtra("cash_counter_quantities", quantities);
        // This is the only place a result is set; every other way out leaves the caller with
        // RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
    }

    //---------------------------------------------------------------------------------------------
    // RECEIPT CALLBACK INTERACTION METHODS
    //---------------------------------------------------------------------------------------------

    @Override
    public void onStart2() {
        // Logged as finished printing; closes the dialog opened in printCashCount and confirms
        // with a short toast.
        PosLogger.logConfigWithTag(logTag3, "Register receipt printing complete");
        DialogHelper.dismissProgress2(this);
        DeviceHelper.showToast(getString(R.string.cash_counter_printed), Toast.LENGTH_SHORT);
    }

    @Override
    public void onStatus(String s) {
        // The received string is logged as a printer error, then the dialog from printCashCount is
        // closed and a long error toast is shown.
        PosLogger.logConfigWithTag(logTag3, "Register printer error: " + s);
        DialogHelper.dismissProgress2(this);
        DeviceHelper.showToast(getString(R.string.management_printer_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onFinish() {

    }

    //---------------------------------------------------------------------------------------------
    // DENOMINATION ADAPTER INTERACTION METHODS
    //---------------------------------------------------------------------------------------------

    @Override
    public void onPositionSelected(int position) {
        // Update selected index for any refreshes before we try to get the item
        viewModel.selectedIndex = position;
        // A valid row sets the pad title to its name and the shared field to its stored quantity;
        // a null item only logs and leaves both as they were.
        CashCounterDenomination selectedItem = denominationAdapter.getItem(position);
        if (selectedItem != null) {
            // Update the number pads current selected value
            quantityTitle.setText(String.format(getString(R.string.cash_counter_txt_number_pad_title), selectedItem.getName2()));
            // Replacing the text fires both text watchers, so the colour follows the new quantity,
            // e.g. grey for "0".
            quantityInput.setText(selectedItem.getQuantity());
        } else {
            PosLogger.logConfigWithTag(logTag3, "onItemSelected() - invalid item");
        }
    }
}
