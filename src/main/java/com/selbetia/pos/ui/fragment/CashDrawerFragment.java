/*
 * Drives a cash drawer management screen with five menu cards: an X-report of the current batch,
 * cash in, cash out, safe drop and paid tips. The hosting ManagementMainActivity supplies the
 * batch report, transfers, users and per-user tips, and loadContent rebuilds the report list, cash
 * summary and paid tips list from them. A save or a swipe refresh asks that activity to reload the
 * batch. Selecting a card checks the matching permission, records the choice and transfer type in
 * a retained ViewModel, and swaps which group of panels is visible. Saving turns the keypad amount
 * into a signed batch transfer, and the X-report can be printed through the receipt callback
 * methods or sent to an email screen.
 */
package com.selbetia.pos.ui.fragment;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.CashDrawerController;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.ui.activity.EnterEmailActivity;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.selbetia.pos.ui.adapters.CashDrawerReportAdapter;
import com.selbetia.pos.ui.adapters.PaidTipsAdapter;
import com.selbetia.pos.ui.fragment.common.AppState;
import com.selbetia.pos.ui.misc.BatchTransferWrapper;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.misc.UserWrapper;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Every getter below casts getActivity() to ManagementMainActivity, so this fragment only works
 * inside that activity. It listens for clicks on its cards and buttons, for digits from the number
 * pad, and for print progress through ReceiptCallback.
 */
public class CashDrawerFragment extends ViewStubFragment
        implements View.OnClickListener,
        ReceiptCallback,
        NumberPadLayout.OnNumberPadClickListener {
    /**
     * Log tag, also read by the nested ViewModel's constructor log line.
     */
    public static final String TAG = CashDrawerFragment.class.getName();

    /**
     * Holds the screen state that must outlive the fragment's views: the report rows with their
     * expanded flags, the transfer type of the selected card, and the selected card index. Because
     * it comes from ViewModelProviders, the same instance is handed back after a configuration
     * change, so the selection can be restored onto freshly bound cards.
     */
    public static class CashDrawerViewModel extends ViewModel {
        /**
         * Same list that backs menuAdapter, so a row position from the ListView indexes straight
         * into it in toggleTransferItem.
         */
        private List<BatchTransferWrapper> menuItems;
        /**
         * Null while the X-report is selected and set by selectMenuCard for the other four cards.
         * configureTransferForm and updateTransferMessage switch on it, so it must be set before
         * either runs.
         */
        private TransferType transferType;
        /**
         * Card index 0 to 4 in the order used by getCardForPosition and onResume: X-report, cash
         * in, cash out, safe drop, paid tips. Zero makes the X-report the default selection.
         */
        private int selectedMenuIndex = 0;

        public CashDrawerViewModel() {
            PosLogger.log(Level.FINE, TAG, "New ViewModel instance constructed = " + this);
        }
    }

    public static CashDrawerFragment newInstance() {
        return new CashDrawerFragment();
    }

    /**
     * Assigned in onCreate, so it is ready before onContentViewReady and any click handler touch
     * it.
     */
    private CashDrawerViewModel viewModel;

    private CardView xReportCard;
    private CardView cashInCard;
    private CardView cashOutCard;
    private CardView safeDropCard;
    private CardView paidTipsCard;

    private TextView noTransfersView;
    private ListView reportList;
    private FrameLayout reportContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout reportDetailsContainer;
    private LinearLayout reportPaidTipsContainer;
    private TextView reportStartTimeView;
    private TextView reportEndTimeView;
    private TextView startingCashView;
    private TextView orderTotalView;
    private TextView cashInTotalView;
    private TextView cashOutTotalView;
    private TextView safeDropTotalView;
    private TextView paidTipsTotalView;
    private TextView expectedCashView;
    private Button printXReportButton;
    private Button emailXReportButton;

    private TextView noUsersView;
    private ListView paidTipsList;
    private LinearLayout proposedTipContainer;
    private TextView proposedTipAmountView;
    private LinearLayout paidTipsButtonContainer;
    private Button paidTipsOpenDrawerButton;
    private Button paidTipsSaveButton;

    private LinearLayout keypadContainer;
    private LinearLayout transferDetailsContainer;
    private TextView keypadHeaderView;
    private TextView transferDetailsMessageView;
    private EditText amountField;
    private EditText reasonField;
    private Button keypadOpenDrawerButton;
    private Button keypadSaveButton;

    /**
     * Register and user names are cached along with their lengths because updateTransferMessage
     * works out bold span offsets from these lengths. userName and userNameLength are refreshed by
     * reload().
     */
    private String registerName;
    private String userName;
    private int registerNameLength;
    private int userNameLength;

    /**
     * Rebuilt on each loadContent and set to null by showReportPanel when there are no transfers,
     * which makes getSafeTenders return null.
     */
    private CashDrawerReportAdapter menuAdapter;
    /**
     * Replaced on each populatePaidTipsList and set to null by showPaidTipsPanel when there are no
     * users. saveTransferChecked reads a null adapter as no user chosen.
     */
    private PaidTipsAdapter paidTipsAdapter;

    /**
     * Built once per content view with store and register details, then reused for every X-report
     * print.
     */
    private ReceiptBuilder reportPrinter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is needed here, before views exist, because onResume and every selection
        // handler read and write it.
        viewModel = initViewModel();
    }

    @Override
    public void onResume() {
        // Permissions can change while the screen is paused, so the remembered card is checked
        // again each time it resumes. Index 0 (X-report) needs no permission and keeps the default
        // of true.
        super.onResume();
        boolean hasCashDrawerPermission = true;
        if (viewModel.selectedMenuIndex == 1) {
            hasCashDrawerPermission = UserHelper.hasPermission(Permission.RegisterCashIn);
        } else if (viewModel.selectedMenuIndex == 2) {
            hasCashDrawerPermission = UserHelper.hasPermission(Permission.RegisterCashOut);
        } else if (viewModel.selectedMenuIndex == 3) {
            hasCashDrawerPermission = UserHelper.hasPermission(Permission.RegisterSafeDrop);
        } else if (viewModel.selectedMenuIndex == 4) {
            hasCashDrawerPermission = UserHelper.hasPermission(Permission.RegisterPaidTips);
        }
        // If the permission is gone, the index is reset to 0 and the X-report card is selected in
        // its place. selectXReport does nothing further if that card is already highlighted.
        if (!hasCashDrawerPermission) {
            PosLogger.logConfigWithTag(TAG, "OnResume - user doesn't have permission for selected menu item, changing menu item to X-Report");
            viewModel.selectedMenuIndex = 0;
            onMenuCardSelected(getCardForPosition(viewModel.selectedMenuIndex));
        }
    }

    /**
     * Refreshes everything that depends on the activity's batch data. The report list and cash
     * summary go first, then the paid tips list. With reloadMenuData true the remembered card is
     * selected again. That re-selection only redraws a panel when the card is not already
     * highlighted, as on freshly bound views after a configuration change. The call always ends
     * any swipe refresh indicator, including one started by a refresh in bindReportViews.
     */
    public void loadContent(boolean reloadMenuData) {
        PosLogger.logInvokedWith(Level.FINE, TAG, reloadMenuData);
        initMenuList();
        updateCashSummary();
        populatePaidTipsList();
        if (reloadMenuData) {
            PosLogger.log(Level.CONFIG, TAG, "Invoking: handleMenuItemClicked() with index: " + viewModel.selectedMenuIndex);
            onMenuCardSelected(getCardForPosition(viewModel.selectedMenuIndex));
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns the adapter's map from ids to user names, or null before loadContent has built the
     * adapter or after showReportPanel found no transfers. Callers must handle null.
     */
    public Map<Integer, String> getSafeTenders() {
        return (menuAdapter != null) ? menuAdapter.getUserNames() : null;
    }

    private BatchReport getBatchReport() {
        return ((ManagementMainActivity) getActivity()).getBatchReport();
    }

    private List<TxDbBatchTransfer> getTransfers() {
        return ((ManagementMainActivity) getActivity()).getBatchTransfers();
    }

    private List<UserResponseDto> getUsers() {
        return ((ManagementMainActivity) getActivity()).getUsers();
    }

    private SparseArray<BigDecimal> getUserTips() {
        return ((ManagementMainActivity) getActivity()).getUserTips();
    }

    /**
     * Passing reset true with the current batch number asks the activity to fetch the batch report
     * again. It is used by the swipe refresh and after each saved transfer.
     */
    private void loadBatchData(boolean reset) {
        ((ManagementMainActivity) getActivity()).loadBatchReport(BatchManager.getCurrentBatchNumber(), reset);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.cash_drawer_fragment;
    }

    /**
     * Scoping the provider to this fragment gives one CashDrawerViewModel per fragment, kept
     * across configuration changes. Also assigns the field, so the assignment in onCreate stores
     * the same instance again.
     */
    private CashDrawerViewModel initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CashDrawerViewModel.class);
        return viewModel;
    }

    @Override
    protected void onContentViewReady(View rootView, Bundle savedInstanceState) {

        // Views must be bound before hideTipsForRegister, which hides the paid tips card and the
        // report's paid tips row.
        bindCardViews(rootView);
        bindReportViews(rootView);
        bindPaidTipViews(rootView);
        bindKeypadViews(rootView);
        hideTipsForRegister();

        userName = UserHelper.getDisplayName();
        registerName = AppSettings.getRegisterName();
        // Lengths are taken once here, and userNameLength again in reload(), for the bold span
        // offsets in updateTransferMessage.
        registerNameLength = registerName.length();
        userNameLength = userName.length();

        // Store name receives the register id as text and cashier name receives the register name,
        // both read once here.
        reportPrinter = new ReceiptBuilder(getActivity(), AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName())
                .setStoreName(String.valueOf(AppSettings.getRegisterId()))
                .setCashierName(AppSettings.getRegisterName());
        AnalyticsTracker.sendScreenView("Cash Drawer");
    }

    /**
     * Picks up a change of logged-in user by re-reading the display name and its length. The
     * transfer message is only rebuilt for cash in, cash out and safe drop, the types that have a
     * message panel. It is skipped when no card type is set or when paid tips is selected.
     */
    public void reload() {
        userName = UserHelper.getDisplayName();
        userNameLength = userName.length();
        if(viewModel.transferType != null && !viewModel.transferType.equals(TransferType.PaidTips)) {
            updateTransferMessage();
        }
    }

    /**
     * Each card shares one layout with icon and label children, so each is looked up inside its
     * card. Each card gets its own icon, label text, color selectors and this fragment as click
     * listener.
     */
    private void bindCardViews(View v) {
        xReportCard = (CardView) v.findViewById(R.id.x_report);
        cashInCard = (CardView) v.findViewById(R.id.cash_in);
        cashOutCard = (CardView) v.findViewById(R.id.cash_out);
        safeDropCard = (CardView) v.findViewById(R.id.safe_drop);
        paidTipsCard = (CardView) v.findViewById(R.id.paid_tips);

        // Set X Report Menu Button Attributes
        ImageView xReportIcon = (ImageView) xReportCard.findViewById(R.id.icon);
        TextView xReportLabel = (TextView) xReportCard.findViewById(R.id.label);
        xReportIcon.setImageResource(R.drawable.ic_x_report);
        xReportIcon.setBackground(ButtonSelectors.amberDimStates(getActivity()));
        ImageViewCompat.setImageTintList(xReportIcon, ButtonSelectors.normalDrawableColors(getActivity()));
        xReportLabel.setText(getString(R.string.management_x_report_grid_menu));
        xReportLabel.setBackground(ButtonSelectors.amberStates(getActivity()));
        xReportCard.setOnClickListener(this);

        // Set Cash Management Menu Button Attributes
        ImageView cashInIcon = (ImageView) cashInCard.findViewById(R.id.icon);
        TextView cashInlabel = (TextView) cashInCard.findViewById(R.id.label);
        cashInIcon.setImageResource(R.drawable.ic_cash_in);
        cashInIcon.setBackground(ButtonSelectors.mintDimStates(getActivity()));
        ImageViewCompat.setImageTintList(cashInIcon, ButtonSelectors.normalDrawableColors(getActivity()));
        cashInlabel.setText(getString(R.string.management_cash_in_grid_menu));
        cashInlabel.setBackground(ButtonSelectors.mintStates(getActivity()));
        cashInCard.setOnClickListener(this);

        ImageView cashOutIcon = (ImageView) cashOutCard.findViewById(R.id.icon);
        TextView cashOutlabel = (TextView) cashOutCard.findViewById(R.id.label);
        cashOutIcon.setImageResource(R.drawable.ic_cash_out);
        cashOutIcon.setBackground(ButtonSelectors.purpleDimStates(getActivity()));
        ImageViewCompat.setImageTintList(cashOutIcon, ButtonSelectors.normalDrawableColors(getActivity()));
        cashOutlabel.setText(getString(R.string.management_cash_out_grid_menu));
        cashOutlabel.setBackground(ButtonSelectors.purpleStates(getActivity()));
        cashOutCard.setOnClickListener(this);

        ImageView safeDropIcon = (ImageView) safeDropCard.findViewById(R.id.icon);
        TextView safeDroplabel = (TextView) safeDropCard.findViewById(R.id.label);
        safeDropIcon.setImageResource(R.drawable.ic_management);
        safeDropIcon.setBackground(ButtonSelectors.pinkDimStates(getActivity()));
        ImageViewCompat.setImageTintList(safeDropIcon, ButtonSelectors.normalDrawableColors(getActivity()));
        safeDroplabel.setText(getString(R.string.management_safe_drop_grid_menu));
        safeDroplabel.setBackground(ButtonSelectors.pinkStates(getActivity()));
        safeDropCard.setOnClickListener(this);

        ImageView paidTipsIcon = (ImageView) paidTipsCard.findViewById(R.id.icon);
        TextView paidTipslabel = (TextView) paidTipsCard.findViewById(R.id.label);
        paidTipsIcon.setImageResource(R.drawable.ic_paid_tips);
        paidTipsIcon.setBackground(ButtonSelectors.aquaDimStates(getActivity()));
        ImageViewCompat.setImageTintList(paidTipsIcon, ButtonSelectors.normalDrawableColors(getActivity()));
        paidTipslabel.setText(getString(R.string.management_paid_tips_grid_menu));
        paidTipslabel.setBackground(ButtonSelectors.aquaStates(getActivity()));
        paidTipsCard.setOnClickListener(this);

    }

    /**
     * Binds the X-report panel: transfer list, empty-list text, summary totals, the print and
     * email buttons, and the swipe-to-refresh wrapper.
     */
    private void bindReportViews(View v) {
        noTransfersView = (TextView) v.findViewById(R.id.no_transfers);
        reportList = (ListView) v.findViewById(R.id.x_report_list);
        reportDetailsContainer = (LinearLayout) v.findViewById(R.id.x_report_details_container);
        reportPaidTipsContainer = (LinearLayout) v.findViewById(R.id.x_report_paid_tips_container);

        reportStartTimeView = (TextView) v.findViewById(R.id.report_start_time);
        reportEndTimeView = (TextView) v.findViewById(R.id.report_end_time);
        startingCashView = (TextView) v.findViewById(R.id.txt_starting_cash);
        orderTotalView = (TextView) v.findViewById(R.id.x_report_order_total);
        cashInTotalView = (TextView) v.findViewById(R.id.x_report_cash_in);
        cashOutTotalView = (TextView) v.findViewById(R.id.x_report_cash_out);
        safeDropTotalView = (TextView) v.findViewById(R.id.x_report_safe_drop);
        paidTipsTotalView = (TextView) v.findViewById(R.id.x_report_paid_tips);
        expectedCashView = (TextView) v.findViewById(R.id.txt_expected_cash);

        printXReportButton = (Button) v.findViewById(R.id.btn_print_x_report);
        emailXReportButton = (Button) v.findViewById(R.id.btn_email_x_report);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        reportContainer = (FrameLayout) v.findViewById(R.id.x_report_container);

        printXReportButton.setOnClickListener(this);
        emailXReportButton.setOnClickListener(this);

        // The swipe shows the indicator and asks the activity to reload the batch. The indicator
        // is turned off in loadContent, not here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadBatchData(true);
            }
        });
    }

    /**
     * Binds the paid tips panel: user list, empty-list text, proposed tip display, and its own
     * open drawer and save buttons. Paid tips reuse the keypad and reason field bound in
     * bindKeypadViews.
     */
    private void bindPaidTipViews(View v) {
        noUsersView = (TextView) v.findViewById(R.id.no_users);
        paidTipsList = (ListView) v.findViewById(R.id.paid_tips_list);
        proposedTipContainer = (LinearLayout) v.findViewById(R.id.paid_tips_proposed_tip_container);
        proposedTipAmountView = (TextView) v.findViewById(R.id.proposed_tip_amount);
        paidTipsButtonContainer = (LinearLayout) v.findViewById(R.id.paid_tips_btn_container);
        paidTipsOpenDrawerButton = (Button) v.findViewById(R.id.paid_tips_btn_open_drawer);
        paidTipsSaveButton = (Button) v.findViewById(R.id.paid_tips_btn_save);

        paidTipsOpenDrawerButton.setOnClickListener(this);
        paidTipsSaveButton.setOnClickListener(this);
    }

    /**
     * Binds the shared amount and reason entry used by all four transfer types. The number pad
     * feeds amountField through onNumberPadClick.
     */
    private void bindKeypadViews(View v) {
        keypadContainer = (LinearLayout) v.findViewById(R.id.keypad_container);
        transferDetailsContainer = (LinearLayout) v.findViewById(R.id.transfer_details_container);
        keypadHeaderView = (TextView) v.findViewById(R.id.keypad_header);
        transferDetailsMessageView = (TextView) v.findViewById(R.id.transfer_details_message);
        amountField = (EditText) v.findViewById(R.id.amount);
        reasonField = (EditText) v.findViewById(R.id.transfer_reason);
        NumberPadLayout numberPad = (NumberPadLayout) v.findViewById(R.id.keypad);
        keypadOpenDrawerButton = (Button) v.findViewById(R.id.btn_open_drawer);
        keypadSaveButton = (Button) v.findViewById(R.id.btn_save);

        numberPad.setOnNumberPadClickListener(this);
        keypadOpenDrawerButton.setOnClickListener(this);
        keypadSaveButton.setOnClickListener(this);

        // Formats amountField as currency on every edit. Placing the cursor at the end of the
        // current text keeps later appended digits at the end.
        CurrencyTextWatcher currency = new CurrencyTextWatcher(
                amountField, 1, AppConstants.maxAmount, false, true, 6);
        amountField.addTextChangedListener(currency);
        amountField.setSelection(amountField.getText().length());

        // Grays the amount text while it parses to zero and uses the normal color otherwise. This
        // watcher is added after the currency watcher, so it runs on already formatted text.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal amount = CurrencyFormatter.parse(amountField.getText().toString());
                if (amount.compareTo(BigDecimal.ZERO) == 0) {
                    amountField.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.text_selector_dark_gray));
                } else {
                    amountField.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.text_selector_normal));
                }
            }
        };
        amountField.addTextChangedListener(watcher);
        // Starts the field at formatted zero, which also fires the color watcher and sets the gray
        // text at once.
        amountField.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
    }

    /**
     * Register devices have no paid tips, so both the paid tips card and the paid tips row of the
     * X-report summary are hidden.
     */
    private void hideTipsForRegister() {
        if (AppSettings.getDeviceType() == DeviceType.AndroidRegister) {
            paidTipsCard.setVisibility(View.GONE);
            reportPaidTipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Menu cards are handled outside the debounce check, so a card tap is never dropped.
        // Because of the duplicate-selection checks in the select methods, a repeated tap only
        // logs.
        if (view == xReportCard || view == cashInCard || view == cashOutCard || view == safeDropCard || view == paidTipsCard) {
            onMenuCardSelected(view);
        }
        // Action buttons go through the debounce check so a fast double tap cannot print, save or
        // open the drawer twice. Both open drawer buttons share one handler. The paid tips save
        // goes through saveTransferChecked, which requires a selected user.
        if (isDebouncedClickAllowed()) {
            if (view == printXReportButton) {
                printXReport();
            } else if (view == emailXReportButton) {
                emailXReport();
            } else if (view == keypadOpenDrawerButton || view == paidTipsOpenDrawerButton) {
                openCashDrawer();
            } else if (view == keypadSaveButton) {
                saveTransfer();
            } else if (view == paidTipsSaveButton) {
                saveTransferChecked();
            }
        }
    }

    @Override
    public void onNumberPadClick(int keycode) {
        // Hides the system keyboard so only the on-screen number pad feeds the amount. Each digit
        // is appended as text, and the currency watcher then reformats the field.
        DeviceHelper.hideSoftKeyboard(getActivity());
        // 15 is the double-zero key, 14 the delete key
        if (keycode == 15) {
            amountField.append("00");
        } else if (keycode == 14) {
            // Sends a single ACTION_DOWN for the delete key, so the EditText removes one character
            // as if the key were typed. The currency watcher reformats afterwards.
            KeyEvent key = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            amountField.dispatchKeyEvent(key);
        } else {
            amountField.append(String.valueOf(keycode));
        }
    }

    /**
     * Maps a stored menu index back to its card for onResume and loadContent. An index outside 0
     * to 4 returns null, and onMenuCardSelected then matches no card and does nothing.
     */
    private View getCardForPosition(int position) {
        View view = null;
        switch (position) {
            case 0:
                view = xReportCard;
                break;
            case 1:
                view = cashInCard;
                break;
            case 2:
                view = cashOutCard;
                break;
            case 3:
                view = safeDropCard;
                break;
            case 4:
                view = paidTipsCard;
                break;
        }
        return view;
    }

    /**
     * Turns a card into its selection handler. The X-report needs no permission. Each transfer
     * card first checks its own permission and shows a permission prompt instead of switching when
     * the check fails, so the previous card stays selected.
     */
    private void onMenuCardSelected(View selectedView) {
        DeviceHelper.hideSoftKeyboard(getActivity());
        if (selectedView == xReportCard) {
            selectXReport();
        } else if (selectedView == cashInCard) {
            boolean hasPermission = UserHelper.hasPermission(Permission.RegisterCashIn);
            if (hasPermission) {
                selectCashIn();
            } else {
                DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterCashIn);
            }
        } else if (selectedView == cashOutCard) {
            boolean hasPermission = UserHelper.hasPermission(Permission.RegisterCashOut);
            if (hasPermission) {
                selectCashOut();
            } else {
                DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterCashOut);
            }
        } else if (selectedView == safeDropCard) {
            boolean hasPermission = UserHelper.hasPermission(Permission.RegisterSafeDrop);
            if (hasPermission) {
                selectSafeDrop();
            } else {
                DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterSafeDrop);
            }
        } else if (selectedView == paidTipsCard) {
            boolean hasPermission = UserHelper.hasPermission(Permission.RegisterPaidTips);
            if (hasPermission) {
                selectPaidTips();
            } else {
                DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterPaidTips);
            }
        }
    }

    /**
     * Paid tips need a chosen user, because saveTransfer reads the selected tip's user id for that
     * type. A missing adapter, meaning no users, and a missing selection both show the invalid
     * user toast and save nothing.
     */
    private void saveTransferChecked() {
        if (paidTipsAdapter != null) {
            if (paidTipsAdapter.getSelectedTip() != null) {
                saveTransfer();
            } else {
                DeviceHelper.showToast(R.string.management_toast_invalid_user, Toast.LENGTH_SHORT);
            }
        } else {
            DeviceHelper.showToast(R.string.management_toast_invalid_user, Toast.LENGTH_SHORT);
        }
    }

    private void saveTransfer() {
        // Only a positive amount is saved. A zero amount gets the invalid amount toast and the
        // form is left as it is.
        BigDecimal amount = CurrencyFormatter.parse(amountField.getText().toString());
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            TxDbBatchTransfer transfer = new TxDbBatchTransfer();
            // Each transfer gets a fresh number and is tied to the current batch and to the
            // selected card's transfer type. Creation and revision share the same timestamp and
            // user because this is a new record.
            transfer.setTransferNumber(UniqueNumberGenerator.next());
            transfer.setBatchNumber(BatchManager.getCurrentBatchNumber());
            transfer.setTransferTypeId(viewModel.transferType);

            Date date = new Date();
            transfer.setCreationDateTime(date);
            transfer.setCreationUserId(UserHelper.getUserId());
            transfer.setRevisionDateTime(date);
            transfer.setRevisionUserId(UserHelper.getUserId());

            // Amounts are stored signed: cash in is positive, while cash out, safe drop and paid
            // tips are negated. For example, a 20.00 safe drop is stored as -20.00.
            // updateCashSummary and populatePaidTipsList rely on this sign rule.
            if (viewModel.transferType.equals(TransferType.CashIn)) {
                transfer.setAmount(amount);
            } else {
                transfer.setAmount(amount.negate());
            }
            transfer.setComment(reasonField.getText().toString());

            if (viewModel.transferType.equals(TransferType.PaidTips)) {
                // Only valid for paid tips, where saveTransferChecked has already made sure a tip
                // row is selected.
                transfer.setPaidUserId(paidTipsAdapter.getSelectedTip().getUser().getUserId());
            }
            BatchManager.addBatchTransfer(transfer);
            DeviceHelper.showToast(R.string.management_toast_cash_drawer_transfer_complete, Toast.LENGTH_SHORT);
            // Clears the form before reloading so the next entry starts at zero. The reload with
            // reset true brings the new transfer into the report and totals.
            resetAmountForm();

            loadBatchData(true);
        } else {
            DeviceHelper.showToast(R.string.management_toast_invalid_amount, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Clears the selected state on all five cards so exactly one is highlighted after
     * selectMenuCard runs.
     */
    private void clearMenuSelection() {
        PosLogger.logInvoked(Level.FINE, TAG);
        xReportCard.setSelected(false);
        cashInCard.setSelected(false);
        cashOutCard.setSelected(false);
        safeDropCard.setSelected(false);
        paidTipsCard.setSelected(false);
    }

    /**
     * Marks the card selected and sets the ViewModel's transfer type from it. Any card other than
     * the four transfer cards, in practice the X-report, sets it to null.
     */
    private void selectMenuCard(CardView cardView) {
        PosLogger.logInvoked(Level.FINE, TAG);
        cardView.setSelected(true);
        if (cardView == cashInCard) {
            viewModel.transferType = TransferType.CashIn;
        } else if (cardView == cashOutCard) {
            viewModel.transferType = TransferType.CashOut;
        } else if (cardView == safeDropCard) {
            viewModel.transferType = TransferType.SafeDrop;
        } else if (cardView == paidTipsCard) {
            viewModel.transferType = TransferType.PaidTips;
        } else {
            viewModel.transferType = null;
        }
    }

    /**
     * Each select method records its index even when its card is already highlighted, so onResume
     * checks the right permission. The panel is only rebuilt when the card was not yet selected,
     * and the X-report panel needs no form setup.
     */
    private void selectXReport() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.selectedMenuIndex = 0;
        if (!xReportCard.isSelected()) {
            clearMenuSelection();
            selectMenuCard(xReportCard);
            showReportPanel();
        } else {
            PosLogger.log(Level.INFO, TAG, "X-Report Button Already Selected - Skipping Action");
        }
    }

    /**
     * Order matters here: selectMenuCard sets the transfer type that configureTransferForm and
     * updateTransferMessage switch on, and the form is reset before the message is built from it.
     */
    private void selectCashIn() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.selectedMenuIndex = 1;
        if (!cashInCard.isSelected()) {
            clearMenuSelection();
            selectMenuCard(cashInCard);
            configureTransferForm();
            updateTransferMessage();
            showTransferPanel();
        } else {
            PosLogger.log(Level.INFO, TAG, "Cash In Button Already Selected - Skipping Action");
        }
    }

    /**
     * Same sequence as cash in, with the cash out index and type. The shared form setup gives it
     * its own header and reason hint.
     */
    private void selectCashOut() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.selectedMenuIndex = 2;
        if (!cashOutCard.isSelected()) {
            clearMenuSelection();
            selectMenuCard(cashOutCard);
            configureTransferForm();
            updateTransferMessage();
            showTransferPanel();
        } else {
            PosLogger.log(Level.INFO, TAG, "Cash Out Button Already Selected - Skipping Action");
        }
    }

    /**
     * Same sequence as cash in, with the safe drop index and type. The message uses the safe drop
     * wording.
     */
    private void selectSafeDrop() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.selectedMenuIndex = 3;
        if (!safeDropCard.isSelected()) {
            clearMenuSelection();
            selectMenuCard(safeDropCard);
            configureTransferForm();
            updateTransferMessage();
            showTransferPanel();
        } else {
            PosLogger.log(Level.INFO, TAG, "Safe Drop Button Already Selected - Skipping Action");
        }
    }

    /**
     * Sets up the form but builds no transfer message, because the paid tips panel shows the user
     * list and proposed tip instead of the message view.
     */
    private void selectPaidTips() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.selectedMenuIndex = 4;
        if (!paidTipsCard.isSelected()) {
            clearMenuSelection();
            selectMenuCard(paidTipsCard);
            configureTransferForm();
            showPaidTipsPanel();
        } else {
            PosLogger.log(Level.INFO, TAG, "Paid Tips Button Already Selected - Skipping Action");
        }
    }

    /**
     * Rebuilds the transfer message on every change to the amount or the reason. It is attached to
     * both fields only for cash in, cash out and safe drop.
     */
    private SimpleTextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateTransferMessage();
        }
    };

    /**
     * The shared watcher is removed first so that selecting cards again never attaches it twice.
     * Each case re-adds it except paid tips, whose edits therefore never call
     * updateTransferMessage. The switch requires a non-null transfer type.
     */
    private void configureTransferForm() {
        amountField.removeTextChangedListener(amountWatcher);
        reasonField.removeTextChangedListener(amountWatcher);

        switch (viewModel.transferType) {
            case CashIn:
                keypadHeaderView.setText(String.format(
                        getString(R.string.management_enter_amount),
                        getString(R.string.management_cash_in_grid_menu)));
                reasonField.setHint(String.format(
                        getString(R.string.management_enter_reason_hint),
                        getString(R.string.management_cash_in_grid_menu)));
                amountField.addTextChangedListener(amountWatcher);
                reasonField.addTextChangedListener(amountWatcher);
                break;

            case CashOut:
                keypadHeaderView.setText(String.format(
                        getString(R.string.management_enter_amount),
                        getString(R.string.management_cash_out_grid_menu)));
                reasonField.setHint(String.format(
                        getString(R.string.management_enter_reason_hint),
                        getString(R.string.management_cash_out_grid_menu)));
                amountField.addTextChangedListener(amountWatcher);
                reasonField.addTextChangedListener(amountWatcher);
                break;

            case SafeDrop:
                keypadHeaderView.setText(String.format(
                        getString(R.string.management_enter_amount),
                        getString(R.string.management_safe_drop_grid_menu)));
                reasonField.setHint(String.format(
                        getString(R.string.management_enter_reason_hint),
                        getString(R.string.management_safe_drop_grid_menu)));
                amountField.addTextChangedListener(amountWatcher);
                reasonField.addTextChangedListener(amountWatcher);
                break;

            case PaidTips:
                keypadHeaderView.setText(String.format(
                        getString(R.string.management_enter_amount),
                        getString(R.string.management_enter_amount_tip)));
                reasonField.setHint(String.format(
                        getString(R.string.management_enter_reason_hint),
                        getString(R.string.management_enter_amount_tip)));
                break;
            default:
                break;
        }

        // Resetting after the switch means the reset's text change already reaches the newly
        // attached watcher for the three message-bearing types.
        resetAmountForm();
    }

    /**
     * Puts the amount back to formatted zero and empties the reason. With amountWatcher attached,
     * each of these text changes rebuilds the transfer message.
     */
    private void resetAmountForm() {
        amountField.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        reasonField.clearFocus();
        reasonField.setText("");
    }

    /**
     * Builds the sentence describing the pending transfer from the user name, an action word, the
     * amount, a preposition, the register name and a reason clause, and bolds the name, amount,
     * register and reason. It handles cash in, cash out and safe drop. Safe drop uses its own
     * reason wording.
     */
    private void updateTransferMessage() {
        PosLogger.logInvoked(Level.FINE, TAG);
        String transferPreposition = null;
        String transferAction = null;
        String becauseMessage = null;

        BigDecimal amount = CurrencyFormatter.parse(amountField.getText().toString());
        // The raw field length is used as the amount's width in the message, so the bold span
        // assumes the formatted amount in the message is exactly as long as the field text.
        int amountLength = amountField.getText().toString().length();
        String reason = reasonField.getText().toString().trim();

        switch (viewModel.transferType) {
            case CashIn:
                transferAction = getString(R.string.management_placing);
                transferPreposition = getString(R.string.management_into);
                if (!TextUtils.isEmpty(reason)) {
                    becauseMessage = getString(R.string.management_because);
                } else {
                    becauseMessage = getString(R.string.management_because_empty);
                }
                break;
            case CashOut:
                transferAction = getString(R.string.management_removing);
                transferPreposition = getString(R.string.management_from);
                if (!TextUtils.isEmpty(reason)) {
                    becauseMessage = getString(R.string.management_because);
                } else {
                    becauseMessage = getString(R.string.management_because_empty);
                }
                break;
            case SafeDrop:
                transferAction = getString(R.string.management_removing);
                transferPreposition = getString(R.string.management_from);
                if (!TextUtils.isEmpty(reason)) {
                    becauseMessage = getString(R.string.management_for_safe_drop_because);
                } else {
                    becauseMessage = getString(R.string.management_for_safe_drop_because_empty);
                }
                break;
            default:
                break;
        }
        String message;
        boolean hasReason = false;
        // A non-empty trimmed reason selects the template that ends with the reason. Otherwise the
        // shorter template without it is used.
        if (!TextUtils.isEmpty(reason)) {
            hasReason = true;
            message = String.format(
                    getString(R.string.management_transfer_message),
                    userName,
                    transferAction,
                    CurrencyFormatter.format(true, amount),
                    transferPreposition,
                    registerName,
                    becauseMessage,
                    reason);
        } else {
            message = String.format(
                    getString(R.string.management_transfer_message_empty),
                    userName,
                    transferAction,
                    CurrencyFormatter.format(true, amount),
                    transferPreposition,
                    registerName,
                    becauseMessage);
        }
        // Offsets assume the template puts the user name first, then a 5-character gap before the
        // action followed by the amount, then a 2-character gap after the preposition before the
        // register name. For example, a name of length 3, an action of length 7 and an amount text
        // of length 5 bold 0 to 3 and 15 to 20. A preposition of length 4 and a register name of
        // length 6 then bold 26 to 32.
        SpannableString span = new SpannableString(message);
        span.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())),
                0,
                userNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the user name
        span.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())),
                (userNameLength + 5) + (transferAction.length()),
                (userNameLength + 5) + (transferAction.length()) + amountLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the Amount
        span.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())),
                ((userNameLength + 5) + (transferAction.length()) + amountLength)
                        + transferPreposition.length() + 2,
                ((userNameLength + 5) + (transferAction.length()) + amountLength)
                        + transferPreposition.length() + 2 + registerNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the register name
        // The reason is bolded from the end of the message, which holds as long as the reason
        // template ends with the trimmed reason text.
        if (hasReason) {
            span.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())),
                    span.length() - reason.length(),
                    span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the Reason
        }
        transferDetailsMessageView.setText(span);
    }

    /**
     * Hides every panel part so each show method can turn on exactly the set it needs. That keeps
     * views from the previous card from staying visible.
     */
    private void hideAllPanels() {
        PosLogger.logInvoked(Level.FINE, TAG);
        keypadContainer.setVisibility(View.GONE);
        reasonField.setVisibility(View.GONE);
        proposedTipContainer.setVisibility(View.GONE);
        transferDetailsContainer.setVisibility(View.GONE);
        reportList.setVisibility(View.GONE);
        reportDetailsContainer.setVisibility(View.GONE);
        paidTipsList.setVisibility(View.GONE);
        paidTipsButtonContainer.setVisibility(View.GONE);
        noTransfersView.setVisibility(View.GONE);
        noUsersView.setVisibility(View.GONE);
        reportContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the transfer list or, with no transfers, the empty message, and always the summary
     * details. Dropping menuAdapter in the empty case makes getSafeTenders return null.
     */
    private void showReportPanel() {
        hideAllPanels();
        if (getTransfers() != null && getTransfers().size() > 0) {
            reportList.setVisibility(View.VISIBLE);
        } else {
            menuAdapter = null;
            noTransfersView.setVisibility(View.VISIBLE);
        }
        reportContainer.setVisibility(View.VISIBLE);
        reportDetailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the user list or the empty message, plus the keypad, reason, buttons and proposed tip.
     * The transfer message container stays hidden. Dropping paidTipsAdapter when there are no
     * users makes saveTransferChecked refuse to save.
     */
    private void showPaidTipsPanel() {
        hideAllPanels();
        if (getUsers() != null && getUsers().size() > 0) {
            paidTipsList.setVisibility(View.VISIBLE);
        } else {
            paidTipsAdapter = null;
            noUsersView.setVisibility(View.VISIBLE);
        }
        keypadContainer.setVisibility(View.VISIBLE);
        reasonField.setVisibility(View.VISIBLE);
        paidTipsButtonContainer.setVisibility(View.VISIBLE);
        proposedTipContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The cash in, cash out and safe drop panel: keypad, reason and transfer message.
     */
    private void showTransferPanel() {
        hideAllPanels();
        keypadContainer.setVisibility(View.VISIBLE);
        reasonField.setVisibility(View.VISIBLE);
        transferDetailsContainer.setVisibility(View.VISIBLE);
    }

    private void openCashDrawer() {

        // Lite, pay-at-table and terminal device types skip the drawer entirely with only a log
        // line, so no toast appears.
        if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isTerminalDevice()) {
            PosLogger.logConfigWithTag(getClass().getName(), "handleOpenDrawerClicked - skipping Drawer Actions based on Device Type (" + AppSettings.getDeviceType().name() + ")");
            return;
        }

        // Each callback toasts only while AppState reports the app as active, so a result that
        // arrives late shows nothing once the app is no longer active.
        new CashDrawerController().openCashDrawer(getActivity(), new CashDrawerController.CashDrawerCallbacks() {
            @Override
            public void onOpened() {
                if (AppState.isActive()) {
                    DeviceHelper.showToast(R.string.cash_drawer_opened, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError() {
                if (AppState.isActive()) {
                    DeviceHelper.showToast(R.string.cash_drawer_unable_to_open, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onUnavailable() {
                if (AppState.isActive()) {
                    DeviceHelper.showToast(getString(R.string.cash_drawer_disabled), Toast.LENGTH_SHORT);
                }
            }

        });
    }

    /**
     * Rebuilds the report rows from the current transfers and stores them in the ViewModel before
     * handing the same list to the adapter. The row click listener can then index the list by
     * ListView position. All rows start collapsed on every reload.
     */
    private void initMenuList() {
        PosLogger.log(Level.FINE, TAG, "initMenuAdapter() Initializing menu list...");
        viewModel.menuItems = buildMenuItems();
        menuAdapter = new CashDrawerReportAdapter(getActivity(), viewModel.menuItems);
        reportList.setAdapter(menuAdapter);
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                PosLogger.log(Level.FINE, TAG, "[X-Report] Position = " + position);
                toggleTransferItem(position);
            }
        });
    }

    /**
     * Wraps each transfer as an unexpanded row and sorts by the wrapper's natural order. It
     * iterates getTransfers() without a null check, so the activity's list must exist whenever
     * loadContent runs.
     */
    private List<BatchTransferWrapper> buildMenuItems() {
        List<BatchTransferWrapper> wrappers = new ArrayList<BatchTransferWrapper>();
        for (TxDbBatchTransfer transfer : getTransfers()) {
            wrappers.add(new BatchTransferWrapper(transfer, false));
        }
        Collections.sort(wrappers);
        return wrappers;
    }

    /**
     * Flips a row's expanded flag only when the position is inside the stored list and the
     * transfer has a comment, since only a comment gives the expanded row something to show.
     * Out-of-range positions are logged as warnings.
     */
    private void toggleTransferItem(int position) {
        if (viewModel.menuItems != null && position >= 0 && position < viewModel.menuItems.size()) {
            final BatchTransferWrapper wrapper = viewModel.menuItems.get(position);
            if (!TextUtils.isEmpty(wrapper.getTransfer().getComment())) {
                PosLogger.log(Level.FINE, TAG, "Updating selected transfer item position to: " + position);
                if (wrapper.isSelected()) {
                    wrapper.setSelected(false);
                } else {
                    wrapper.setSelected(true);
                }
                menuAdapter.notifyDataSetChanged();
            } else {
                PosLogger.log(Level.FINE, TAG, "Wrapper Response does not have a comment! (No reason to expand view)");
            }
        } else {
            PosLogger.log(Level.WARNING, TAG, "Illegal Transfer Item Position: " + position);
        }
    }

    /**
     * Computes the X-report totals. Expected cash is starting cash plus cash order and tip totals
     * plus every signed transfer amount. For example, starting 100.00, cash orders 50.00, tips
     * 5.00, cash in 20.00 and a cash out stored as -10.00 give 165.00.
     */
    private void updateCashSummary() {
        PosLogger.logInvoked(Level.FINE, TAG);

        BigDecimal cashIn = BigDecimal.ZERO;
        BigDecimal cashOut = BigDecimal.ZERO;
        BigDecimal safeDrop = BigDecimal.ZERO;
        BigDecimal paidTips = BigDecimal.ZERO;
        BigDecimal startingCash = BatchManager.getCurrentStartingCash();
        BigDecimal orderTotal = BigDecimal.ZERO;
        BigDecimal tipTotal = BigDecimal.ZERO;

        // Only the cash payment type counts toward the drawer. Each cash deposit overwrites the
        // totals instead of adding to them, so with several cash deposits the last non-null
        // amounts are used.
        if (getBatchReport() != null && getBatchReport().getDeposits() != null) {
            for (BatchDepositDto deposit : getBatchReport().getDeposits()) {
                switch (deposit.getPaymentType()) {
                    case Cash:
                        if (deposit.getOrderAmount() != null) {
                            orderTotal = deposit.getOrderAmount();
                        }
                        if (deposit.getTipAmount() != null) {
                            tipTotal = deposit.getTipAmount();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        BigDecimal expectedCash = startingCash.add(orderTotal).add(tipTotal);

        // Adding each signed amount keeps removals negative in the running totals. Types outside
        // the four are logged but still change expected cash.
        for (TxDbBatchTransfer transfer : getTransfers()) {
            switch (transfer.getTransferTypeId()) {
                case CashIn:
                    cashIn = cashIn.add(transfer.getAmount());
                    break;
                case CashOut:
                    cashOut = cashOut.add(transfer.getAmount());
                    break;
                case SafeDrop:
                    safeDrop = safeDrop.add(transfer.getAmount());
                    break;
                case PaidTips:
                    paidTips = paidTips.add(transfer.getAmount());
                    break;
                default:
                    PosLogger.logConfigWithTag(TAG, "Populate Cash Summary Fields Default Transfer Type");
                    break;
            }
            expectedCash = expectedCash.add(transfer.getAmount());
        }
        // Both times use the app's time zone: two-digit month, day and year, then " @ ", then
        // 12-hour time with AM/PM. The end time is the moment of this refresh.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("MM/dd/yy' @ 'h:mm a", Locale.getDefault());
        timestampFormat.setTimeZone(AppSettings.getTimeZone());
        reportStartTimeView.setText(timestampFormat.format(BatchManager.getCurrentOpenDateTime()));
        reportEndTimeView.setText(timestampFormat.format(new Date()));

        startingCashView.setText(CurrencyFormatter.format(false, startingCash));
        orderTotalView.setText(CurrencyFormatter.format(false, orderTotal));
        cashInTotalView.setText(CurrencyFormatter.format(false, cashIn));
        // Cash out, safe drop and paid tips are stored negative, so they are negated for display
        // as positive amounts. getSummaryValues negates them back.
        cashOutTotalView.setText(CurrencyFormatter.format(false, cashOut.negate()));
        safeDropTotalView.setText(CurrencyFormatter.format(false, safeDrop.negate()));
        paidTipsTotalView.setText(CurrencyFormatter.format(false, paidTips.negate()));

        expectedCashView.setText(CurrencyFormatter.format(true, expectedCash));
    }

    /**
     * Builds one row per user with that user's paid tips so far and tip total, then sorts the
     * rows. The previous adapter's selection is carried into the new rows by matching user ids
     * before the adapter is replaced.
     */
    private void populatePaidTipsList() {
        PosLogger.logInvoked(Level.FINE, TAG);
        List<UserWrapper> wrappers = new ArrayList<UserWrapper>();
        for (UserResponseDto user : getUsers()) {
            BigDecimal paidTipsAmount = BigDecimal.ZERO;
            if (getTransfers() != null) {
                for (TxDbBatchTransfer txTransfer : getTransfers()) {
                    // Sums the user's stored paid tip transfers, which are negative, so the total
                    // is negated when it is shown and compared. For example, two payouts stored as
                    // -10.00 and -5.00 give 15.00.
                    if (txTransfer.getTransferTypeId().equals(TransferType.PaidTips) && txTransfer.getPaidUserId() == user.getUserId()) {
                        paidTipsAmount = paidTipsAmount.add(txTransfer.getAmount());
                    }
                }
            }

            BigDecimal userTipTotal;
            // Users with no entry in the activity's tip map count as 0.
            if (getUserTips().get(user.getUserId()) != null) {
                userTipTotal = getUserTips().get(user.getUserId());
            } else {
                userTipTotal = BigDecimal.ZERO;
            }

            boolean isSelected = false;
            // For the previously selected user, the proposed tip is recomputed from fresh totals.
            // With no adapter or no selection, the proposed tip is cleared to zero.
            if (paidTipsAdapter != null) {
                if (paidTipsAdapter.getSelectedTip() != null) {
                    if (paidTipsAdapter.getSelectedTip().getUser().getUserId() == user.getUserId()) {
                        isSelected = true;
                        updateProposedTip(userTipTotal, paidTipsAmount.negate());
                    }
                } else {
                    updateProposedTip(null, null);
                }
            } else {
                updateProposedTip(null, null);
            }
            wrappers.add(new UserWrapper(user, paidTipsAmount.negate(), userTipTotal, isSelected));
        }
        Collections.sort(wrappers);
        paidTipsAdapter = new PaidTipsAdapter(getActivity(), wrappers);
        paidTipsList.setAdapter(paidTipsAdapter);
        paidTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an unselected user selects only that user and shows their proposed tip.
                // Tapping the selected user clears the selection and resets the proposed tip to
                // zero.
                UserWrapper user = paidTipsAdapter.getItem(position);
                if (!user.isSelected()) {
                    paidTipsAdapter.clearSelection();
                    paidTipsAdapter.selectTip(user);
                    updateProposedTip(user.getSecondaryAmount(), user.getPrimaryAmount());
                } else {
                    paidTipsAdapter.clearSelection();
                    updateProposedTip(null, null);
                }
                paidTipsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the user's tip total minus tips already paid, floored at zero, and zero when either
     * value is null. For example, 40.00 owed with 15.00 paid shows 25.00, and 40.00 owed with
     * 50.00 paid shows 0.00.
     */
    private void updateProposedTip(BigDecimal commissionAmount, BigDecimal paidTips) {
        PosLogger.logInvokedWith(Level.FINE, TAG, commissionAmount, paidTips);
        BigDecimal netAmount;
        if (commissionAmount != null && paidTips != null) {
            netAmount = commissionAmount.subtract(paidTips);
        } else {
            netAmount = BigDecimal.ZERO;
        }
        if (netAmount.compareTo(BigDecimal.ZERO) < 0) {
            proposedTipAmountView.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        } else {
            proposedTipAmountView.setText(CurrencyFormatter.format(true, netAmount));
        }
    }

    /**
     * Re-reads the on-screen summary so the print matches what is shown. Negating the three
     * removal totals restores their stored negative sign. The parsed values are formatted with the
     * symbol flag the display omitted, and expected cash is passed through as displayed.
     */
    private String[] getSummaryValues() {
        BigDecimal startingCash = CurrencyFormatter.parse(startingCashView.getText().toString());
        BigDecimal orderTotal = CurrencyFormatter.parse(orderTotalView.getText().toString());
        BigDecimal cashIn = CurrencyFormatter.parse(cashInTotalView.getText().toString());
        BigDecimal cashOut = CurrencyFormatter.parse(cashOutTotalView.getText().toString()).negate();
        BigDecimal safeDrop = CurrencyFormatter.parse(safeDropTotalView.getText().toString()).negate();
        BigDecimal paidTips = CurrencyFormatter.parse(paidTipsTotalView.getText().toString()).negate();

        return new String[]{
                CurrencyFormatter.format(true, startingCash),
                CurrencyFormatter.format(true, orderTotal),
                CurrencyFormatter.format(true, cashIn),
                CurrencyFormatter.format(true, cashOut),
                CurrencyFormatter.format(true, safeDrop),
                CurrencyFormatter.format(true, paidTips),
                expectedCashView.getText().toString()
        };
    }

    /**
     * Opens the email entry screen for an address-only management report, prefilled with the
     * current user's email when one is on record. Because the activity starts it, request code 228
     * is returned to the activity's onActivityResult, not to this fragment.
     */
    private void emailXReport() {
        Intent manageIntent = new Intent(getActivity(), EnterEmailActivity.class);
        manageIntent.putExtra("enter_email_action", EmailAction.AddressOnly);
        manageIntent.putExtra("enter_email_management_report", true);
        UserResponseDto user = UserHelper.getUser(UserHelper.getUserId());
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            manageIntent.putExtra("enter_email_customer", user.getEmail());
        }
        getActivity().startActivityForResult(manageIntent, 228);
    }

    /**
     * Without an assigned register printer only a toast appears. Otherwise a progress dialog stays
     * up until onStart2 or onStatus dismisses it, and the X-report is printed as one section cut
     * after printing.
     */
    private void printXReport() {
        ReceiptPrinter printer = PrinterManager.getRegisterPrinter(getActivity(), this);
        if (printer != null) {
            DialogHelper.showProgressMessage(getActivity(), getString(R.string.management_x_report_printing));
            ReceiptSection section = new ReceiptSection().setCutAfter(true);
            section.setItems(reportPrinter.buildXReceipt(getSummaryValues(), getTransfers()));
            printer.printSections(section);
        } else {
            DeviceHelper.showToast(getString(R.string.management_no_printer_assigned), Toast.LENGTH_LONG);
        }
    }

    /**
     * Called through ReceiptCallback when the print completes. It closes the progress dialog
     * opened in printXReport and confirms the print.
     */
    @Override
    public void onStart2() {
        PosLogger.logConfigWithTag(TAG, "X-Report Printing Complete");
        DialogHelper.dismissProgress2(getActivity());
        DeviceHelper.showToast(getString(R.string.management_x_report_printed), Toast.LENGTH_SHORT);
    }

    @Override
    public void onFinish() {
    }

    /**
     * Any status message is treated as a print error: it is logged, the progress dialog is closed,
     * and a generic printer error toast is shown in place of the message.
     */
    @Override
    public void onStatus(final String message) {
        PosLogger.logConfigWithTag(TAG, "X-Report Error: " + message);
        DialogHelper.dismissProgress2(getActivity());
        DeviceHelper.showToast(getString(R.string.management_printer_error), Toast.LENGTH_LONG);
    }
}
