/*
 * Shows how an order total divides into equal shares and lets the user choose the number of
 * shares, returning that choice to the caller. onCreate reads the amount and starting count from
 * the launching intent, clamps the count, and draws the first grid. The plus and minus buttons and
 * the typed field all go through setSplitWays, which clamps the count and then calls
 * updateSplitGrid. updateSplitGrid writes the count into the field and reads it back into
 * currentWays, so the field and currentWays stay in step. Save returns currentWays under the same
 * extra key the intent supplied it with.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.adapters.SplitBalanceAdapter;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class SplitBalanceActivity extends BaseSessionActivity implements View.OnClickListener {
    public static final String TAG = SplitBalanceActivity.class.getName();

    /**
     * Read in handleIntent, which must run before anything below uses it in onCreate.
     */
    private BigDecimal orderAmount;
    /**
     * Starting count from the intent, 2 when absent; clamped in onCreate before the first grid is
     * drawn.
     */
    private int initialWays;
    /**
     * Count last shown in the field; incrementWays and decrementWays step it, and updateSplitGrid
     * then overwrites it with the clamped value read back from the field.
     */
    private int currentWays;
    /**
     * Upper bound on the count: the order amount in hundredths, set once in onCreate.
     */
    private int maxWays;
    private ImageView decrementButton;
    private ImageView incrementButton;
    private Button saveButton;
    private EditText splitWaysField;
    /**
     * Set by a tap on the field; every button press and the keyboard's Done action clear it before
     * calling setSplitWays.
     */
    boolean editingSplitWays;

    /**
     * Order matters: handleIntent fills orderAmount and initialWays, and setupSplitWaysField
     * assigns the field that updateSplitGrid writes to, so both run before the first grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_balance_activity);
        handleIntent();

        setupNavigation();

        setupSplitWaysField();
        TextView totalAmount = (TextView) findViewById(R.id.split_total);

        decrementButton = (ImageView)findViewById(R.id.btn_decrement);
        incrementButton = (ImageView)findViewById(R.id.btn_increment);
        saveButton = (Button)findViewById(R.id.btn_save);

        decrementButton.setOnClickListener(this);
        incrementButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        totalAmount.setText(CurrencyFormatter.format(true, orderAmount));

        // Allows at most one share per hundredth of the amount, truncated: 12.345 becomes 1234.5
        // and maxWays 1234, while 0.05 gives 5.
        BigDecimal maxAmount = orderAmount.multiply(new BigDecimal("100"));
        maxWays = maxAmount.intValue();

        // The upper bound is checked first, so when maxWays is below 2 (an amount under 0.02) the
        // start count becomes maxWays, not 2; amount 0.01 with initial 2 gives 1.
        if (initialWays > maxWays)
           initialWays = maxWays;
        else if (initialWays < 2)
            initialWays = 2;

        updateSplitGrid(initialWays);

        AnalyticsTracker.sendScreenView("Split Balance");
    }

    private void setupSplitWaysField() {
        splitWaysField = (EditText) findViewById(R.id.split_num_ways);
        splitWaysField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a typing session so setSplitWays skips the lower bound while the field
                // is being edited.
                editingSplitWays = true;
                splitWaysField.setFocusableInTouchMode(true);
                // Empties the field on tap so the user types a fresh number rather than editing
                // the old one.
                splitWaysField.getText().clear();
                splitWaysField.requestFocus();
                DeviceHelper.showSoftKeyboardFor(SplitBalanceActivity.this, splitWaysField);
            }
        });
        splitWaysField.setImeActionLabel(getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        splitWaysField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DeviceHelper.hideSoftKeyboard(SplitBalanceActivity.this);
                    editingSplitWays = false;
                    // Blank text reads as 0 here, which setSplitWays raises to 2 with the
                    // decrement-denied toast.
                    setSplitWays(readSplitWays());
                    // Turning touch focus off again lets a later tap reach the click listener and
                    // start a new edit.
                    splitWaysField.setFocusableInTouchMode(false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Throws IllegalStateException when the amount extra is missing, so the screen cannot open
     * without it; a missing ways extra falls back to 2.
     */
    private void handleIntent() {
        if (getIntent().getSerializableExtra("checkout_order_amount") == null)
            throw new IllegalStateException("CHECKOUT_ORDER_AMOUNT intent extra is null");

        orderAmount = (BigDecimal) getIntent().getSerializableExtra("checkout_order_amount");
        initialWays = getIntent().getIntExtra("checkout_split_balance_ways", 2);
    }

    private void setupNavigation() {
        MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);

        mainNavigation.initLayout();


        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AppSettings.isRegisterHardwareSetup()) {
            mainNavigation.setTitle(getString(R.string.split_balance));
            mainNavigation.enableTitle();
        }
    }

    /**
     * Dispatches by comparing the clicked view against the three stored button references.
     */
    @Override
    public void onClick(View v) {
        if (v == decrementButton)
            decrementWays();
        else if (v == incrementButton)
            incrementWays();
        else if (v == saveButton)
            saveAndReturn();
    }

    /**
     * Increment handler; the result is clamped to maxWays in setSplitWays.
     */
    private void incrementWays(){
        DeviceHelper.hideSoftKeyboard(SplitBalanceActivity.this);
        splitWaysField.setFocusableInTouchMode(false);
        currentWays++;
        // Cleared first so the lower-bound check in setSplitWays applies to button presses.
        editingSplitWays = false;
        setSplitWays(currentWays);
    }

    /**
     * From 2, stepping down asks for 1, which setSplitWays turns back into 2 with a toast.
     */
    private void decrementWays(){
        DeviceHelper.hideSoftKeyboard(SplitBalanceActivity.this);
        splitWaysField.setFocusableInTouchMode(false);
        currentWays--;
        editingSplitWays = false;
        setSplitWays(currentWays);
    }

    /**
     * Returns the clamped currentWays as RESULT_OK under the key handleIntent reads, then closes
     * the screen.
     */
    private void saveAndReturn() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("checkout_split_balance_ways", currentWays);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Keeps the requested number of ways within range (the lower bound only
     * when the field is not being edited), tells the user when it was out of
     * range, and refreshes the split grid.
     *
     * @param numWays requested number of ways
     */
    private void setSplitWays(int numWays) {
        if (numWays < 2 && !editingSplitWays) {
            DeviceHelper.showToast(String.format(getString(R.string.split_balance_decrement_denied), String.valueOf(2)), Toast.LENGTH_SHORT);
            numWays = 2;
        } else if (numWays > maxWays) {
            numWays = maxWays;
            DeviceHelper.showToast(String.format(getString(R.string.split_balance_increment_denied), String.valueOf(numWays)), Toast.LENGTH_SHORT);
        }
        updateSplitGrid(numWays);
    }

    /**
     * Splits orderAmount into currentWays amounts with CurrencyFormatter.splitAmounts and gives
     * the grid a new adapter on every call.
     */
    private void updateSplitGrid(int numWays) {
        splitWaysField.setText(String.valueOf(numWays));
        // Reading the text back rather than using numWays keeps currentWays equal to what the
        // field shows.
        currentWays = readSplitWays();
        List<BigDecimal> splitList = CurrencyFormatter.splitAmounts(orderAmount, currentWays);

        SplitBalanceAdapter adapter = new SplitBalanceAdapter(this, splitList);
        GridView grid = (GridView) findViewById(R.id.split_grid_view);
        grid.setAdapter(adapter);
        grid.setSelection(adapter.getCount());
    }

    private int readSplitWays(){
        // Blank or whitespace-only text counts as 0; text that does not fit an int counts as
        // Integer.MAX_VALUE, which setSplitWays clamps to maxWays.
        try {
            return !TextUtils.isEmpty(splitWaysField.getText().toString().trim())? Integer.parseInt(splitWaysField.getText().toString().trim()):0;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
