/*
 * Drives the tip-adjust screen inside ManagementMainActivity. A menu of users, plus all-tenders
 * (-21) and my-register (-4) entries, chooses which open tenders a loader fetches; the tender list
 * chooses one tender; and the add-tip keypad or the error panel acts on it. State that must
 * outlive a configuration change (menu user, menu position, mode, finalize-all cursor) is kept in
 * the nested ViewModel, while the selected tender number is kept by the tender adapter. Actions
 * pass through startTipAdjust, which checks permissions and ownership, stores the mode and then
 * either saves a tip or confirms a finalize. When called, the public callbacks such as
 * finalizeOrSkipTender, onTenderFinished and handleTenderOperationFailed2 carry a finalize
 * forward, and in finalize-all mode they step a database cursor until it runs out.
 */
package com.selbetia.pos.ui.fragment;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.cart.AdjustTipsTask;
import com.selbetia.pos.async.cart.FinalizeTenderTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.KeyEventHandler;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.selbetia.pos.ui.adapters.AdjustTipsCursorAdapter;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.GridMenuAdapter;
import com.selbetia.pos.ui.dialog.BalanceCheckDialogFragment;
import com.selbetia.pos.ui.dialog.PermissionOverrideDialogFragment;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * This fragment displays and manages the Adjust Tips screens:
 * <br>Menu - Users whose tenders can be adjusted
 * <br>Tender list - Tenders for the selected menu item
 * <br>Add Tip - Modify the selected tender's tip amount
 * <br>Error - Details of a tender whose operation failed
 */
public class AdjustTipsFragment extends BaseFragment implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {

    /**
     * Log tag, also used by the nested ViewModel for its own log lines.
     */
    public static final String TAG = AdjustTipsFragment.class.getName();
    /**
     * Mode values stored in AdjustTipsViewModel.tipAdjustMode; zero means no action is in
     * progress, and startTipAdjust rejects zero and any value other than these three.
     */
    private static final int MODE_ADD_TIP = 1;
    private static final int MODE_FINALIZE = 2;
    private static final int MODE_FINALIZE_ALL = 3;
    /**
     * Alpha applied to the portrait dimming background when the secondary menu panel slides open.
     */
    private static final double BACKGROUND_ALPHA = 0.4d;
    /**
     * Holds the user menu in both orientations; its layout manager is set in initMenuLayout for
     * landscape and in initMenuAdapter for portrait.
     */
    private RecyclerView menuListView;
    private ListView tenderListView;
    private CardView tendersFinalizedContainer;
    private TextView tendersFinalizedView;
    private TextView noTendersView;
    private EditText amountInput;
    private TextView keypadTransactionNumber;
    /**
     * May be null, so every use is guarded; when present, its first-click flag makes the next
     * digit replace the shown amount instead of appending to it.
     */
    private NumberPadLayout keypad;
    private Button finalizeButton;
    private Button addTipButton;
    private TextView errorTransactionNumber;
    private TextView tipAmountView;
    private TextView tenderAmountView;
    private TextView batchNumberView;
    private TextView gatewayIdView;
    private TextView gatewayAuthCodeView;
    private TextView gatewayAuthDateView;
    private TextView errorMessageView;
    private Button resolveButton;
    private Button retryButton;
    private Button finalizeAllButton;
    private ViewGroup addTipContainer;
    private LinearLayout errorContainer;
    private SwipeMenuLayout menuContainer;
    /**
     * Only one of tabAdapter (portrait) and gridMenuAdapter (landscape) is created, so a null
     * gridMenuAdapter is how showFinalizeConfirmation tells it must read the portrait adapter.
     */
    private CustomTabAdapter tabAdapter;
    private GridMenuAdapter gridMenuAdapter;
    private ImageView sliderController;
    private ViewGroup secondaryContent;
    /**
     * These portrait-only views stay null in landscape; showAddTipDetails writes to them only
     * inside its isPortrait branch.
     */
    private TextView addTipDateTime;
    private TextView addTipTender;
    /**
     * Created once on the first non-empty load and set back to null by onEmpty; its selection is
     * the single source of the selected tender number, and a null adapter reads as no selection
     * (-1).
     */
    private AdjustTipsCursorAdapter tenderAdapter;
    /**
     * Transaction of the tender being edited, or -1 after resetAddTipView; paired with the
     * adapter's selection to look up the tender in getSelectedTender, so both must point at the
     * same tender.
     */
    private long selectedTransactionNumber;
    /**
     * Obtained in onCreate, so methods called before that, such as setRestartBatchLoader, must
     * check it for null.
     */
    private AdjustTipsViewModel viewModel;

    public static AdjustTipsFragment newInstance() {
        return new AdjustTipsFragment();
    }

    /**
     * Scoped to the fragment through ViewModelProviders, so it survives configuration changes; its
     * private fields are read and written directly by the enclosing fragment.
     */
    public static class AdjustTipsViewModel extends ViewModel {

        /**
         * Open tenders walked by finalize-all; opened in the confirmation dialog, moved by
         * advanceCursor, and closed at the end of the walk or when the ViewModel is cleared.
         */
        private Cursor finalizeAllCursor;
        /**
         * One of MODE_ADD_TIP, MODE_FINALIZE, MODE_FINALIZE_ALL, or zero for none; every
         * permission refusal resets it to zero, so finalize-all checks elsewhere read false
         * afterwards.
         */
        private int tipAdjustMode;
        /**
         * One-shot request from setRestartBatchLoader; refreshData clears it before it reloads the
         * batch report.
         */
        private boolean refreshBatchData;
        private List<CustomMenuItem> menuItems;
        /**
         * Menu ordinal of the chosen entry: a user ID, -21 for all tenders, -4 for my register, or
         * -1 when nothing is chosen yet, in which case buildMenuItems fills in a default.
         */
        private int selectedUserId;
        /**
         * Index into menuItems; it is not checked when stored, so restoreSelectedPosition verifies
         * its range before using it.
         */
        private int selectedPosition;

        public AdjustTipsViewModel() {
            // Starts with no user (-1) and position 0, so the first buildMenuItems call picks the
            // default entry.
            resetSelection();
            PosLogger.log(Level.FINE, "AdjustTipsViewModel", "New ViewModel instance constructed = " + this);
        }

        /**
         * Closes the finalize-all cursor if a walk was still open when the fragment's owner goes
         * away, and drops the reference.
         */
        @Override
        protected void onCleared() {
            super.onCleared();
            PosLogger.log(Level.CONFIG, AdjustTipsFragment.TAG, "Releasing ViewModel resources.");
            if (finalizeAllCursor != null) {
                finalizeAllCursor.close();
                finalizeAllCursor = null;
            }
        }

        public int getSelectedUserId() {
            return selectedUserId;
        }

        public void setSelectedUserId(int aUserId) {
            PosLogger.log(Level.FINE, AdjustTipsFragment.TAG, "UserId = " + aUserId);
            selectedUserId = aUserId;
        }

        /**
         * Compares against the literal 3, which equals MODE_FINALIZE_ALL.
         */
        public boolean isFinalizeAllMode() {
            return 3 == tipAdjustMode;
        }

        public void setTipAdjustMode(int aTipAdjustMode) {
            PosLogger.log(Level.FINE, AdjustTipsFragment.TAG, "TipAdjustMode = " + aTipAdjustMode);
            tipAdjustMode = aTipAdjustMode;
        }

        /**
         * Also called at the start of finalize-all, which sets the user back to -1 and the menu
         * position back to 0 while the cursor is walked.
         */
        public void resetSelection() {
            selectedUserId = -1;
            selectedPosition = 0;
        }
    }

    /**
     * Update View Data.
     */
    public void refreshData() {
        // Does at most one reload: a pending batch-report refresh takes priority; otherwise the
        // tender list is reloaded only when no tender adapter exists yet, as after onEmpty.
        PosLogger.logInvoked(Level.FINE, TAG);
        if (viewModel.refreshBatchData) {
            PosLogger.log(Level.INFO, TAG, "Invoking: restartBatchReportLoader()");
            // Cleared before the reload so a later refreshData does not reload the batch report a
            // second time.
            viewModel.refreshBatchData = false;
            reloadBatchReport(true);
        } else if (tenderAdapter == null) {
            PosLogger.log(Level.INFO, TAG, "Invoking: restartAdjustTipsTenderListLoader()");
            restartTenderListLoader(getTenderBatchNumber(), viewModel.getSelectedUserId());
        }
    }

    /**
     * Refresh the background data from database changes.
     */
    public void onDatabaseUpdated() {
        // Ignored during finalize-all so the list is not reloaded while the finalize-all cursor is
        // being walked; the walk reloads the batch report itself when it ends.
        if (isFragmentVisible() && !viewModel.isFinalizeAllMode()) {
            PosLogger.logConfigWithTag(TAG, "Handling DB Update - Refreshing Data Behind the Scenes");
            reloadBatchReport(true);
        }
    }

    /**
     * Refresh the background data from the user HashMap.
     */
    public void onUserMapUpdated() {
        // Only the tender list is reloaded here, not the batch report, and also not during
        // finalize-all.
        if (isFragmentVisible() && !viewModel.isFinalizeAllMode()) {
            PosLogger.logConfigWithTag(TAG, "Handling User Map Update");
            refreshTenderList();
        }
    }

    /**
     * Set a flag to control when to refresh the batch report data.
     */
    public void setRestartBatchLoader(boolean aRefreshBatchData) {
        // Reached when the host calls this before onCreate has created the ViewModel; the request
        // is then dropped and only logged.
        if (viewModel == null) {
            PosLogger.log(Level.SEVERE, TAG, "ViewModel is null! (Fragment view has not been initialized)");
        } else {
            viewModel.refreshBatchData = aRefreshBatchData;
        }
    }

    /**
     * Handles the back press for this fragment.
     * @return false while the add tip or error view is showing in portrait
     */
    public boolean isBackNavigationAllowed() {
        // In landscape this always returns true; in portrait it returns false while the add-tip or
        // error panel covers the list, so the caller can return to the list first, e.g. through
        // showTenderList.
        boolean hasTenderLoaded = false;
        if (isPortrait()) {
            // Check if the tender view or the error view is showing
            if ((View.VISIBLE == addTipContainer.getVisibility()) || (View.VISIBLE == errorContainer.getVisibility())) {
                hasTenderLoaded = true;
            }
        }
        PosLogger.log(Level.FINE, TAG, "Returning: " + !hasTenderLoaded);
        return !hasTenderLoaded;
    }

    /**
     * Reveals the tender list and shows secondary menu, hides the add tender/error view.
     */
    public void showTenderList() {
        // Undoes showAddTipHeader and showErrorHeader: restores the management title and menu
        // button, shows the menu again and clears the tender selection.
        MainNavigation nav = ((ManagementMainActivity) getActivity()).getMainNavigation();
        nav.setTitle(getResources().getString(R.string.launch_management));
        nav.showMenuButton();
        menuContainer.setVisibility(View.VISIBLE);
        menuListView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        addTipContainer.setVisibility(View.GONE);
        setSelectedTenderNumber(-1);
    }

    private boolean isTerminalTipAdjustAvailable() {
        // True when the device captures on a terminal that supports tip adjust, or when a virtual
        // terminal exists; this decides the -21 menu entry, menu order and the batch number used
        // by loaders.
        return (PaymentTerminalHelper.isTerminalCapture() && PaymentTerminalHelper.isTipAdjustSupported()) || PaymentTerminalHelper.hasVirtualTerminal();
    }

    /**
     * Example: terminal tip adjust unavailable and user 7 selected gives -1; the same device with
     * the my-register item (-4) selected gives the current batch number; with terminal tip adjust
     * available, every selection gives the current batch.
     */
    private long getTenderBatchNumber() {
        // Without terminal tip adjust, only the my-register item (-4) looks up the current batch number
        return !isTerminalTipAdjustAvailable() && (viewModel.getSelectedUserId() != -4) ? -1 : BatchManager.getCurrentBatchNumber();
    }

    private BatchReport getBatchReport() {
        return ((ManagementMainActivity) getActivity()).getBatchReport();
    }

    private CartDatabaseWriter getCartWriter() {
        return ((ManagementMainActivity) getActivity()).getCartDatabaseWriter();
    }

    /**
     * Has no effect, apart from a log line, when the adapter is null, as it is after onEmpty;
     * selection changes then wait for the next load.
     */
    private void setSelectedTenderNumber(long aTenderSelection) {
        PosLogger.logInvokedWith(Level.CONFIG, TAG, aTenderSelection);
        if (tenderAdapter != null) {
            tenderAdapter.setSelection(aTenderSelection);
        } else {
            PosLogger.logConfigWithTag(TAG, "setSelectedTenderNumber - Tender Adapter is Null.");
        }
    }

    private long getSelectedTenderNumber() {
        return (tenderAdapter != null) ? tenderAdapter.getSelection() : -1L;
    }

    /**
     * The flag is passed to the activity's batch-report load together with the current batch
     * number.
     */
    private void reloadBatchReport(boolean aRefreshBatchData) {
        ((ManagementMainActivity) getActivity()).loadBatchReport(BatchManager.getCurrentBatchNumber(), aRefreshBatchData);
    }

    /**
     * Passes the finalize-all flag so the activity knows whether this tender is part of the
     * finalize-all walk.
     */
    private void submitTender(final TxDbTender aTender) {
        ((ManagementMainActivity) getActivity()).handleTender(aTender, viewModel.isFinalizeAllMode());
    }

    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // initViewModel also assigns the field itself; the return value just makes that assignment
        // explicit here.
        viewModel = initViewModel();
    }

    @Override
    public void onDestroy() {
        // The adapter's cursor is not otherwise closed by this fragment, so it is closed here
        // before the fragment goes away.
        if ((tenderAdapter != null) && (tenderAdapter.getCursor() != null)) {
            PosLogger.logAlways(Level.INFO, TAG, "onDestroy() :: Closing TenderAdapter Cursor");
            tenderAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    protected void onContentViewReady(final View aContentView, final Bundle aSavedInstanceState) {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Must be found before initMenuLayout, because in landscape that method sets this view's
        // layout manager and spacing.
        menuListView = (RecyclerView) aContentView.findViewById(R.id.menu_list_view);
        // Bind the menu, tender list, add tip and error views
        initMenuLayout(aContentView);
        initTenderList(aContentView);
        initAddTipViews(aContentView);
        initErrorViews(aContentView);
        // Every init step above needs its views to exist before any loader callback such as
        // onReady or onEmpty uses them.
        AnalyticsTracker.sendScreenView("Adjust Tips");
    }

    private AdjustTipsViewModel initViewModel() {
        // Scoped to this fragment, so a recreated fragment gets back the same instance and its
        // selection and cursor.
        viewModel = ViewModelProviders.of(this).get(AdjustTipsViewModel.class);
        return viewModel;
    }

    /**
     * Portrait only: hides the menu so the add-tip panel fills the screen and swaps the menu
     * button for a back button; showTenderList reverses it.
     */
    private void showAddTipHeader() {
        PosLogger.logInvoked(Level.FINE, TAG);
        MainNavigation nav = ((ManagementMainActivity) getActivity()).getMainNavigation();
        nav.setTitle(getResources().getString(R.string.management_adjust_tips_add_tip));
        nav.showBackButton();
        menuContainer.setVisibility(View.GONE);
        menuListView.setVisibility(View.GONE);
    }

    /**
     * Same screen changes as showAddTipHeader, with the error title instead.
     */
    private void showErrorHeader() {
        PosLogger.logInvoked(Level.FINE, TAG);
        MainNavigation nav = ((ManagementMainActivity) getActivity()).getMainNavigation();
        nav.setTitle(getResources().getString(R.string.management_adjust_tips_error));
        nav.showBackButton();
        menuContainer.setVisibility(View.GONE);
        menuListView.setVisibility(View.GONE);
    }

    private void initMenuLayout(final View aContentView) {
        // The menu's container is shown and hidden in both orientations.
        menuContainer = (SwipeMenuLayout) aContentView.findViewById(R.id.items_container);
        // In portrait mode the menu is a swipe layout with a slide-out secondary panel
        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Configuring menu for portrait-style layout");
            final View background = aContentView.findViewById(R.id.background);
            addTipDateTime = (TextView) aContentView.findViewById(R.id.add_tip_date_time);
            addTipTender = (TextView) aContentView.findViewById(R.id.add_tip_tender);
            sliderController = (ImageView) aContentView.findViewById(R.id.slider_controller);
            secondaryContent = (ViewGroup) aContentView.findViewById(R.id.secondary_content);

            // The slider controller arrow toggles the secondary content
            sliderController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Toggles between closed (hidden panel, arrow at 0 degrees, no dim background)
                    // and open (panel shown, arrow turned 180 degrees, dim background at
                    // BACKGROUND_ALPHA).
                    if (secondaryContent.getVisibility() == View.VISIBLE) {
                        secondaryContent.setVisibility(View.GONE);
                        sliderController.setRotation(0);
                        background.setVisibility(View.GONE);
                    } else {
                        secondaryContent.setVisibility(View.VISIBLE);
                        sliderController.setRotation(180);
                        // The arrow and the panel are brought to the front so they sit above the
                        // dim background just made visible.
                        sliderController.bringToFront();
                        secondaryContent.bringToFront();
                        background.setVisibility(View.VISIBLE);
                        background.setAlpha((float) BACKGROUND_ALPHA);
                    }
                }
            });

            // The dimmed background consumes clicks outside the secondary content
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else {
            // For landscape, use a vertical list with item spacing
            PosLogger.log(Level.FINE, TAG, "[Landscape] Configuring menu for landscape-style layout");
            // The portrait layout manager is set later in initMenuAdapter, because it needs the
            // tab adapter and menu container.
            menuListView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Adds 8 dp of spacing between menu items, converted to pixels for the current screen
            // density.
            menuListView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.adjust_tips_fragment;
    }

    private void initTenderList(final View aContentView) {
        tendersFinalizedContainer = (CardView) aContentView.findViewById(R.id.tenders_finalized_container);
        tendersFinalizedView = (TextView) aContentView.findViewById(R.id.tenders_finalized);
        finalizeAllButton = (Button) aContentView.findViewById(R.id.btn_finalize_all);
        noTendersView = (TextView) aContentView.findViewById(R.id.no_tenders);
        tenderListView = (ListView) aContentView.findViewById(R.id.tender_list_view);
        // The activity's onClick handles this button and routes it to
        // startTipAdjust(MODE_FINALIZE_ALL).
        finalizeAllButton.setOnClickListener(this);
    }

    private void initAddTipViews(final View aContentView) {
        addTipContainer = (ViewGroup) aContentView.findViewById(R.id.add_tip_container);
        amountInput = (EditText) aContentView.findViewById(R.id.amount);
        keypadTransactionNumber = (TextView) aContentView.findViewById(R.id.keypad_transaction_number);
        keypad = (NumberPadLayout) aContentView.findViewById(R.id.keypad);
        finalizeButton = (Button) aContentView.findViewById(R.id.btn_finalize);
        // Finalize and resolve share the same colour state list from ButtonSelectors.
        finalizeButton.setTextColor(ButtonSelectors.mintColors(getActivity()));
        addTipButton = (Button) aContentView.findViewById(R.id.btn_add_tip);
        // Hardware key input reaches onNumberPadClick through onKeyEvent even when no on-screen
        // keypad exists.
        if (keypad != null) {
            keypad.setOnNumberPadClickListener(this);
        }
        finalizeButton.setOnClickListener(this);
        addTipButton.setOnClickListener(this);

        // Formats amountInput as currency while typing, with AppConstants.maxAmount as the upper
        // limit; the other arguments are passed through to CurrencyTextWatcher as given.
        CurrencyTextWatcher amountWatcher = new CurrencyTextWatcher(amountInput, 1, AppConstants.maxAmount, false, true, 6);
        amountInput.addTextChangedListener(amountWatcher);
        // Puts the cursor after the text so backspace key events and appended digits act on the
        // end of the amount.
        amountInput.setSelection(amountInput.getText().length());
    }

    private void initErrorViews(final View aContentView) {
        errorContainer = (LinearLayout) aContentView.findViewById(R.id.error_container);
        tenderAmountView = (TextView) aContentView.findViewById(R.id.tender_amount);
        tipAmountView = (TextView) aContentView.findViewById(R.id.tip_amount);
        errorTransactionNumber = (TextView) aContentView.findViewById(R.id.error_transaction_number);
        batchNumberView = (TextView) aContentView.findViewById(R.id.batch_number);
        gatewayIdView = (TextView) aContentView.findViewById(R.id.gateway_id_number);
        gatewayAuthCodeView = (TextView) aContentView.findViewById(R.id.gateway_auth_code);
        gatewayAuthDateView = (TextView) aContentView.findViewById(R.id.gateway_auth_date);
        errorMessageView = (TextView) aContentView.findViewById(R.id.error_message);
        resolveButton = (Button) aContentView.findViewById(R.id.btn_resolve);
        resolveButton.setTextColor(ButtonSelectors.mintColors(getActivity()));
        retryButton = (Button) aContentView.findViewById(R.id.btn_retry);
        resolveButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Hardware key handler: digits go to onNumberPadClick, except key 15 while the add-tip panel
     * is showing with debug enabled, which saves the tip instead of adding "00".
     */
    public boolean onKeyEvent(final KeyEvent aKeyEvent) {
        return KeyEventHandler.handleKeyEvent(aKeyEvent, new KeyEventHandler.KeyListener() {
            @Override
            public void onKey(final int aDigit) {

                // Key 15 starts Add Tip while the add tip screen shows and the setting is enabled
                if (isAddTipShowing() && AppState.isDebugEnabled() && (aDigit == 15)) {
                    // Hard key presses still respect the input check
                    if (isInputEnabled()) {
                        startTipAdjust(MODE_ADD_TIP);
                    }
                } else {
                    onNumberPadClick(aDigit);
                }
            }
        });
    }

    @Override
    public void onNumberPadClick(final int aDigit) {
        // Clear sets the amount to formatted zero and re-arms the first-click flag, so the next
        // digit starts a new amount.
        if (aDigit == 13) { //Clear key
            amountInput.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
            if (keypad != null) {
                keypad.setFirstClick(true);
            }
        } else if (aDigit == 14) { //Backspace
            // Backspace is sent to the field as a DEL key press, so the currency watcher reformats
            // the text the same way as for a soft-keyboard delete.
            final KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            amountInput.dispatchKeyEvent(keyEvent);
        } else {
            // First digit after a tender is selected: the loaded tip is replaced with zero before
            // the digit is added, so typing 5 on a shown amount starts a new amount instead of
            // extending the old one.
            if ((keypad != null) && keypad.isFirstClick()) {
                keypad.setFirstClick(false);
                amountInput.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
                appendDigit(aDigit);
            } else {
                appendDigit(aDigit);
            }
        }
    }

    private void appendDigit(final int aDigit) {
        // Keys 10 and 15 both add two zeros; every other digit adds its own value.
        if ((aDigit == 15) || (aDigit == 10)) {
            amountInput.append("00");
        } else {
            amountInput.append(String.valueOf(aDigit));
        }
    }

    @Override
    public void onClick(final View aView) {
        // Every button is ignored while isInputEnabled returns false.
        if (isInputEnabled()) {
            if (aView == addTipButton) {
                startTipAdjust(MODE_ADD_TIP);
            } else if (aView == finalizeButton) {
                startTipAdjust(MODE_FINALIZE);
            } else if (aView == finalizeAllButton) {
                startTipAdjust(MODE_FINALIZE_ALL);
            } else if (aView == resolveButton) {
                // Mode zero here means no tip action is pending while the resolve dialog is open.
                viewModel.setTipAdjustMode(0);
                // Resolve the failed tender
                showAddTipDialog();
            } else if (aView == retryButton) {
                // Retry goes straight to finalizeTender with the selected tender, without
                // startTipAdjust's ownership checks or the confirmation dialog, and needs only
                // TransactionsTipAdjust.
                viewModel.setTipAdjustMode(MODE_FINALIZE);
                // Retry finalizing the tender
                if (UserHelper.hasPermission(Permission.TransactionsTipAdjust)) {
                    finalizeTender(null);
                } else {
                    DialogHelper.showPermissionPrompt(getActivity(), Permission.TransactionsTipAdjust);
                }
            }
        }
    }

    /**
     * Show the BalanceCheckDialogFragment for TenderStatus Resolution
     */
    private void showAddTipDialog() {
        // Reuses a dialog already registered under the tag, so a repeat tap does not create a
        // second instance.
        BalanceCheckDialogFragment details = (BalanceCheckDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(BalanceCheckDialogFragment.TAG);
        if (details == null) {
            details = BalanceCheckDialogFragment.newInstance();
        }
        details.show(getActivity().getSupportFragmentManager(), BalanceCheckDialogFragment.TAG);
    }

    /**
     * Resolves the selected failed tender and adds the given note to its transaction.
     */
    public void resolveTender(final String aNote) {

        // Changes the tender first and then reads it back by the selected transaction and tender
        // numbers, so both must still be set; each failed write below throws and leaves the writes
        // before it in place.
        if (!getCartWriter().updateTenderStatus(selectedTransactionNumber, getSelectedTenderNumber(), TenderStatusType.Resolved, new Date(), UserHelper.getUserId())) {
            throw new IllegalStateException("AdjustTipsFragment : resolveTender : Problem Updating Tender Status Type");
        }

        final TxDbTender tender = getSelectedTender();

        if (tender == null) {
            throw new IllegalStateException("AdjustTipsFragment : resolveTender : Tender reference can't be Null");
        }

        final long transactionNumber = tender.getTransactionNumber();
        final Date revisionDate = new Date();
        final TxDbNote note = new TxDbNote();
        note.setNoteNumber(UniqueNumberGenerator.next());
        note.setBatchNumber(BatchManager.getCurrentBatchNumber());
        note.setTransactionNumber(transactionNumber);
        note.setCreationDateTime(revisionDate);
        note.setCreationUserId(UserHelper.getUserId());
        note.setRevisionDateTime(revisionDate);
        note.setRevisionUserId(UserHelper.getUserId());
        // A null or empty note is stored as an empty string.
        note.setNote((TextUtils.isEmpty(aNote)) ? "" : aNote);
        note.setNoteType(NoteType.FailureResolution);

        // The new note is appended to the transaction's existing notes and the whole list is saved
        // back.
        final List<TxDbNote> cache = getCartWriter().getNotes(transactionNumber);
        cache.add(note);
        getCartWriter().saveNotes(transactionNumber, cache);

        if (!getCartWriter().updateTransactionStatusType(transactionNumber, TransactionStatusType.Resolved, revisionDate, UserHelper.getUserId())) {
            throw new IllegalStateException("AdjustTipsFragment : resolveTender : Problem Updating Transaction Status Type");
        }

        // After resolution the transaction is marked Resolved and queued as ReadyToUpload.
        if (!getCartWriter().updateTransactionRecordStatus(transactionNumber, TransactionRecordStatus.ReadyToUpload)) {
            throw new IllegalStateException("AdjustTipsFragment : resolveTender : Problem Updating Transaction Record Status");
        }

        // Reset this view to before error was rendered
        resetAddTipView();
        // The selection is cleared after resetAddTipView, which clears the transaction number, so
        // both halves of the selection end at -1 before the list reloads.
        setSelectedTenderNumber(-1L);
        refreshTenderList();

        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Invoking: onBackPressed()");
            showTenderList();
        }

    }

    /**
     * Each refusal sets the mode to zero so no stale finalize-all flag survives; only a path that
     * reaches applyTipAdjustMode, directly or through a permission override, stores the requested
     * mode.
     */
    private void startTipAdjust(final int aTipAdjustMode) {
        // Ensure the parameter is set correctly.
        if (aTipAdjustMode == 0) {
            PosLogger.log(Level.WARNING, TAG, "Invalid TipAdjustMode");
            return;
        }

        // Ensure we are attached to an activity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            PosLogger.logThrowableWithTag(TAG, new IllegalStateException("Not attached to an activity"));
            return;
        }

        // If user cannot do any tip-adjust
        if (!UserHelper.hasPermission(Permission.TransactionsTipAdjust) && !UserHelper.hasPermission(Permission.RegisterPaidTips)) {
            viewModel.setTipAdjustMode(0);
            DialogHelper.showPermissionDialog(activity, new ArrayList<Permission>() {{
                add(Permission.TransactionsTipAdjust);
                add(Permission.RegisterPaidTips);
            }}, null, null);
            return;
        } else if (!UserHelper.hasPermission(Permission.TransactionsTipAdjust)) {
            viewModel.setTipAdjustMode(0);
            DialogHelper.showPermissionPrompt(activity, Permission.TransactionsTipAdjust);
            return;
        }

        // Only MODE_FINALIZE_ALL gets through to the ownership check on the whole tender set; add
        // tip and single finalize check one tender in the else branch.
        if (MODE_ADD_TIP != aTipAdjustMode && MODE_FINALIZE != aTipAdjustMode) {

            if (MODE_FINALIZE_ALL != aTipAdjustMode) {
                PosLogger.log(Level.WARNING, TAG, "Invalid TipAdjustMode");
                return;
            }

            // Finalizing every tender for the selected menu entry needs those tenders to be the
            // user's own or the RegisterPaidTips permission; an override granted through the
            // dialog applies the mode afterwards.
            if (!tendersBelongToUser(getTenderBatchNumber(), viewModel.getSelectedUserId(), UserHelper.getUserId()) && !UserHelper.hasPermission(Permission.RegisterPaidTips)) {
                viewModel.setTipAdjustMode(0);
                DialogHelper.showPermissionDialog(activity, new ArrayList<Permission>() {{
                    add(Permission.RegisterPaidTips);
                }}, null, new PermissionOverrideDialogFragment.OverrideListener() {
                    @Override
                    public void onOverrideGranted(final DiscountWrapper aDiscountWrapper) {
                        applyTipAdjustMode(aTipAdjustMode);
                    }
                });
                return;
            }

        } else {

            // A tender created by another user needs the RegisterPaidTips permission
            final TxDbTender tender = getSelectedTender();

            // No selected tender means nothing to add a tip to or finalize.
            if (tender == null) {
                viewModel.setTipAdjustMode(0);
                DeviceHelper.showToast(getString(R.string.adjust_tips_toast_select_tender_to_finalize), Toast.LENGTH_SHORT);
                return;
            }

            if ((UserHelper.getUserId() != tender.getCreationUserId()) && !UserHelper.hasPermission(Permission.RegisterPaidTips)) {
                viewModel.setTipAdjustMode(0);
                DialogHelper.showPermissionDialog(activity, new ArrayList<Permission>() {{
                    add(Permission.RegisterPaidTips);
                }}, null, new PermissionOverrideDialogFragment.OverrideListener() {
                    @Override
                    public void onOverrideGranted(DiscountWrapper aDiscountWrapper) {
                        applyTipAdjustMode(aTipAdjustMode);
                    }
                });
                return;
            }

        }

        applyTipAdjustMode(aTipAdjustMode);

    }

    /**
     * The mode is stored before acting because showFinalizeConfirmation and finalizeTender read
     * isFinalizeAllMode to choose their path.
     */
    private void applyTipAdjustMode(final int aTipAdjustMode) {
        viewModel.setTipAdjustMode(aTipAdjustMode);
        if (MODE_ADD_TIP == aTipAdjustMode) {
            addTip();
        } else if (MODE_FINALIZE == aTipAdjustMode || MODE_FINALIZE_ALL == aTipAdjustMode) {
            showFinalizeConfirmation();
        }

    }

    private void showFinalizeConfirmation() {

        // Portrait has no grid adapter, so the selected menu entry comes from the tab adapter's
        // selected position.
        final CustomMenuItem wrapper;
        if (gridMenuAdapter == null) {
            wrapper = (CustomMenuItem) tabAdapter.getItem(tabAdapter.getSelectedPosition());
        } else {
            wrapper = gridMenuAdapter.getSelectedItem();
        }

        // Requires a loaded list with at least one row; single finalize also needs a selected
        // tender number above zero.
        if ((tenderAdapter != null) && (tenderAdapter.getCount() > 0)) {
            final String message;
            if (viewModel.isFinalizeAllMode()) {
                int aId;
                if (wrapper != null) {
                    aId = wrapper.getOrdinal();
                } else {
                    PosLogger.logThrowableWithTag(TAG, new RuntimeException("showFinalizeConfirmation() CustomMenuWrapper is null"));
                    aId = -1;
                }
                // -21 is the all-tenders entry, so its confirmation message covers every tender;
                // any other entry, or a missing wrapper, gets the visible-tenders message.
                if (aId == -21) {
                    message = getString(R.string.adjust_tips_finalize_confirmation_all);
                } else {
                    message = getString(R.string.adjust_tips_finalize_confirmation_visible);
                }
            } else {
                if (getSelectedTenderNumber() > 0) {
                    message = getString(R.string.adjust_tips_finalize_confirmation_single);
                } else {
                    DeviceHelper.showToast(getString(R.string.adjust_tips_toast_select_tender_to_finalize), Toast.LENGTH_SHORT);
                    return;
                }
            }

            DialogHelper.showTwoButtonAlert(getActivity(), getString(R.string.confirm_action), message, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface aDialog, final int aWhich) {
                    if (viewModel.isFinalizeAllMode()) {
                        // The cursor is stored in the ViewModel so advanceCursor can step it
                        // across callbacks and onCleared can close it.
                        viewModel.finalizeAllCursor = getCartWriter().queryOpenTenders(getTenderBatchNumber(), viewModel.getSelectedUserId());
                        if (viewModel.finalizeAllCursor.moveToFirst()) {
                            // Clears the menu selection before the walk starts; finalizeNextTender
                            // then drives the tender selection from each cursor row.
                            viewModel.resetSelection();
                            finalizeNextTender();
                        } else {
                            DeviceHelper.showToast(getString(R.string.adjust_tips_toast_no_tender_to_adjust), Toast.LENGTH_SHORT);
                            AuditLogger.logDebug(TAG, AuditEvent.Generic, "showFinalizeConfirmation() - mFinalizeAllCursor.moveToFirst() returned false. mFinalizeAllCursor.getCount() = " + String.valueOf(viewModel.finalizeAllCursor.getCount()) + ", mAdapterTender.getCount() = " + String.valueOf(tenderAdapter.getCount()));
                        }
                    } else {
                        finalizeTender(null);
                    }
                }
            }, getString(R.string.no), null);
        } else {
            DeviceHelper.showToast(getString(R.string.adjust_tips_toast_no_tender_to_adjust), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Save the entered tip amount on the selected tender
     */
    private void addTip() {
        // Uses the typed amount and the selected transaction; the task's result tender number is
        // passed to the activity's applyTipAdjustment.
        if (tenderAdapter != null) {
            if (getSelectedTenderNumber() > 0) {
                new AdjustTipsTask(getActivity(), selectedTransactionNumber, getSelectedTenderNumber(), CurrencyFormatter.parse(amountInput.getText().toString())) {
                    @Override
                    protected void onPostExecute(final Long aTenderNumber) {
                        ((ManagementMainActivity) getActivity()).applyTipAdjustment(aTenderNumber.longValue());
                    }
                }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                DeviceHelper.showToast(getString(R.string.adjust_tips_toast_select_tender_to_add_tip), Toast.LENGTH_SHORT);
            }
        } else {
            DeviceHelper.showToast(getString(R.string.adjust_tips_toast_no_tender_to_adjust), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Upon returning from an Add Tip operation, reload the tenders and mark the transaction ready to upload
     */
    public void completeTenderAdd(final long aTransactionNumber) {
        // Zero or negative transaction numbers are ignored; otherwise the list reloads and the
        // transaction is queued as ReadyToUpload before the panel is cleared.
        if (aTransactionNumber > 0) {
            // Reload the tender list
            restartTenderListLoader(getTenderBatchNumber(), viewModel.getSelectedUserId());
            getCartWriter().updateTransactionRecordStatus(aTransactionNumber, TransactionRecordStatus.ReadyToUpload);
            resetAddTipView();

            if (isPortrait()) {
                PosLogger.log(Level.FINE, TAG, "[Portrait] Invoking: onBackPressed()");
                showTenderList();
            }
        }
    }

    /**
     * Finalize the tender at the current position of the finalize-all cursor
     */
    private void finalizeNextTender() {
        // Reads the current cursor row and makes it the selection, so later callbacks that call
        // getSelectedTender find this tender.
        TxDbTender tender = getCartWriter().cursorToTender(viewModel.finalizeAllCursor);
        selectedTransactionNumber = tender.getTransactionNumber();
        tenderAdapter.setSelection(tender.getTenderNumber());
        finalizeTender(tender);
    }

    private TxDbTender getSelectedTender() {
        // Returns the tender for the stored transaction number and the adapter's selection; with
        // either at -1 the writer is asked for that pair.
        return getCartWriter().getTender(selectedTransactionNumber, getSelectedTenderNumber());
    }

    /**
     * Finalize the adjusted tip for a single tender
     */
    public void finalizeTender(TxDbTender aSelectedTender) {
        // Needs a tender adapter and a selected tender number above zero even when a tender is
        // passed in, as in finalize-all where finalizeNextTender sets the selection first.
        PosLogger.logInvoked(Level.FINE, TAG);

        if (tenderAdapter == null) {
            DeviceHelper.showToast(getString(R.string.adjust_tips_toast_no_tender_to_adjust), Toast.LENGTH_SHORT);
            return;
        }

        if (getSelectedTenderNumber() <= 0) {
            DeviceHelper.showToast(getString(R.string.adjust_tips_toast_select_tender_to_finalize), Toast.LENGTH_SHORT);
            return;
        }

        final TxDbTender tender;
        if (aSelectedTender == null) {
            tender = getSelectedTender();
        } else {
            tender = aSelectedTender;
        }

        if (tender == null) {
            throw new IllegalStateException("AdjustTipsFragment : finalizeTender : Tender reference can't be Null");
        }

        // A tender with an adjusted tip keeps its stored tip amount;
        // finalize-all uses zero, otherwise the amount entered in the UI is used
        final BigDecimal tipAmount;
        // Example: a tender whose tip was already adjusted keeps its stored tip; in finalize-all
        // an unadjusted tender gets zero; otherwise the typed amount, e.g. 2.50, is used.
        if (tender.getAdditionalInfo().isTenderHasAdjustedTip()) {
            tipAmount = tender.getTipAmount();
        } else if (viewModel.isFinalizeAllMode()) {
            tipAmount = BigDecimal.ZERO;
        } else {
            tipAmount = CurrencyFormatter.parse(amountInput.getText().toString());
        }

        // Read before the task starts so the post-execute callback passes the flag of this tender.
        final boolean terminalCapture = tender.isTerminalCapture();

        switch (tender.getPaymentType()) {
            // Gift cards go to the activity's gift card dialog with the tip; every other payment
            // type runs AdjustTipsTask and then applyTipAdjustmentWithCapture.
            case GiftCard:
                ((ManagementMainActivity) getActivity()).showGiftCardDialog(tender, tipAmount);
                break;
            default:
                new AdjustTipsTask(getActivity(), tender.getTransactionNumber(), tender.getTenderNumber(), tipAmount) {
                    @Override
                    protected void onPostExecute(final Long aTenderNumber) {
                        ((ManagementMainActivity) getActivity()).applyTipAdjustmentWithCapture(aTenderNumber.longValue(), terminalCapture);
                    }
                }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Finalize the selected tender, or show the skipped message when its capture settings do not allow it.
     * @param aTenderNumber Tender to finalize.
     * @param aTerminalCapture terminal capture flag passed with the tender
     */
    public void finalizeOrSkipTender(final long aTenderNumber, boolean aTerminalCapture) {
        // Non-positive tender numbers are ignored; the tender used is the current selection, not
        // looked up by the number passed in.
        if (aTenderNumber > 0) {
            final TxDbTender tender = getSelectedTender();
            if (tender == null) {
                PosLogger.logThrowableWithTag(TAG, new IllegalStateException("Selected Tender cannot be Null"));
            } else {
                boolean skipTerminalCapture;
                boolean skipHostCapture;
                boolean skipGiftCardHostCapture;

                // Counts a virtual terminal as terminal capture, the same way
                // isTerminalTipAdjustAvailable does.
                final boolean isTerminalCapture = PaymentTerminalHelper.isTerminalCapture() || PaymentTerminalHelper.hasVirtualTerminal();

                // Example: a gift card with aTerminalCapture false and gift card device capture
                // off is skipped; with either one true it is submitted.
                if (tender.getPaymentType() == PaymentType.GiftCard) {
                    boolean isGiftCardOnDevice = AppSettings.isGiftCardDeviceCapture();
                    skipTerminalCapture = false;
                    skipHostCapture = false;
                    skipGiftCardHostCapture = !aTerminalCapture && !isGiftCardOnDevice;
                } else {
                    boolean isDeviceCapture = AppSettings.isDeviceCapture();
                    boolean isTerminalTipAdjust = PaymentTerminalHelper.isTipAdjustSupported() || PaymentTerminalHelper.hasVirtualTerminal();
                    skipGiftCardHostCapture = false;
                    // Example: a card tender flagged for terminal capture is skipped when the
                    // device has no terminal capture or no tip adjust; one not flagged is skipped
                    // only when device capture is off.
                    if (aTerminalCapture) {
                        skipTerminalCapture = !isTerminalCapture || !isTerminalTipAdjust;
                        skipHostCapture = false;
                    } else {
                        skipTerminalCapture = false;
                        skipHostCapture = !isDeviceCapture;
                    }
                }

                // A skipped tender only shows a message, and in finalize-all the list reloads; the
                // finalize-all cursor is not advanced here.
                if (skipTerminalCapture) {
                    DialogHelper.showMessageAlert(getActivity(), getString(R.string.adjust_tips_tender_skipped_terminal_capture_message));
                    if (viewModel.isFinalizeAllMode()) {
                        clearTenderSelection();
                        refreshTenderList();
                    }
                } else if (skipHostCapture) {
                    DialogHelper.showMessageAlert(getActivity(), getString(R.string.adjust_tips_tender_skipped_host_capture_message));
                    if (viewModel.isFinalizeAllMode()) {
                        clearTenderSelection();
                        refreshTenderList();
                    }
                } else if (skipGiftCardHostCapture) {
                    DialogHelper.showMessageAlert(getActivity(), getString(R.string.adjust_tips_gift_card_tender_skipped_host_capture_message));
                    if (viewModel.isFinalizeAllMode()) {
                        clearTenderSelection();
                        refreshTenderList();
                    }
                } else {
                    // Only a tender that no skip rule matches is handed to the activity through
                    // submitTender.
                    submitTender(tender);
                    if (isPortrait()) {
                        PosLogger.log(Level.FINE, TAG, "[Portrait] Invoking: onBackPressed()");
                        showTenderList();
                    }
                }
            }
        }
    }

    /**
     * Process a {@link FinalizeTenderTask}
     * @param aTender Tender to finalize
     */
    public void processTender(final TxDbTender aTender) {
        // Runs FinalizeTenderTask off the main thread and passes the result tender to the
        // activity's captureOnTerminal.
        new FinalizeTenderTask(getActivity(), aTender) {
            @Override
            protected void onPostExecute(final TxDbTender result) {
                ((ManagementMainActivity) getActivity()).captureOnTerminal(result);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Tender finished callback.
     */
    public void onTenderFinished() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // FinalizeAll iterates through each, finalizing tenders one by one.
        if (viewModel.isFinalizeAllMode()) {
            advanceCursor();
        } else {
            resetAddTipView();
            setSelectedTenderNumber(-1L);
            reloadBatchReport(true);
        }
    }

    /**
     * Finalize All iterating success callback, increment.
     */
    private void advanceCursor() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Each successful or failed tender moves the walk one row on; when no rows remain the
        // panel and selection are cleared, the cursor is closed, the mode returns to zero and the
        // batch report reloads.
        if (viewModel.finalizeAllCursor.moveToNext()) {
            finalizeNextTender();
        } else {
            // End of list reached, cleanup and update state management.
            resetAddTipView();
            viewModel.finalizeAllCursor.close();
            setSelectedTenderNumber(-1L);
            viewModel.setTipAdjustMode(0);
            reloadBatchReport(true);
        }
    }

    /**
     * Reload the tender list and dismiss the progress dialog.
     */
    private void refreshTenderList() {
        // Reloads with the current menu user and batch rule, then closes the progress dialog.
        restartTenderListLoader(getTenderBatchNumber(), viewModel.getSelectedUserId());
        DialogHelper.dismissProgress2(getActivity());
    }

    /**
     * Finalize Tender operation error callback.
     * @param tender Tender
     * @param aLogMsg Error message to log.
     */
    public void handleTenderOperationFailed2(final TxDbTender tender, final String aLogMsg) {
        PosLogger.logConfigWithTag(TAG, "handleTenderOperationFailed() Invoked. Error Message = " + aLogMsg);

        // The error message is saved in the tender's additional info; once the list reloads,
        // onReady and the item click handler show the error panel for any tender that has one.
        tender.getAdditionalInfo().setErrorMessage(aLogMsg);

        final Date now = new Date();
        // Both writes share one timestamp; either failure throws and stops the finalize-all walk.
        if (!getCartWriter().updateTenderInfo(tender.getTransactionNumber(), tender.getTenderNumber(), now, UserHelper.getUserId(), tender.getAdditionalInfo())) {
            throw new IllegalStateException("AdjustTipsFragment : handleTenderOperationFailed : Problem updating Tender Additional Info");
        }

        if (!getCartWriter().updateTransactionRevision(tender.getTransactionNumber(), now, UserHelper.getUserId())) {
            throw new IllegalStateException("AdjustTipsFragment : handleTenderOperationFailed : Problem updating Transaction Revision Date");
        }

        // In finalize-all mode continue with the next tender, otherwise reload the list
        if (viewModel.isFinalizeAllMode()) {
            advanceCursor();
        } else {
            refreshTenderList();
        }

    }

    public void onTenderDialogDismissed() {
        // Closing or cancelling a tender dialog only reloads the list during finalize-all.
        if (viewModel.isFinalizeAllMode()) {
            refreshTenderList();
        }
    }

    public void onTenderDialogCancelled() {
        if (viewModel.isFinalizeAllMode()) {
            refreshTenderList();
        }
    }

    @Override
    protected void onLoading() {
        PosLogger.log(Level.INFO, TAG, "Loading");
    }

    @Override
    protected void onEmpty() {
        PosLogger.log(Level.INFO, TAG, "Empty");
        // Loader hook for an empty result: the menu is rebuilt, and the tender adapter is dropped
        // so refreshData and the next onReady build a new one.
        initMenuAdapter(viewModel.getSelectedUserId());
        if (tenderAdapter != null) {
            PosLogger.log(Level.FINE, TAG, "Invoking: AdjustTipsTenderAdapter.swapCursor(null)");
            tenderAdapter.swapCursor(null);
            tenderAdapter = null;
        }
        noTendersView.setVisibility(View.VISIBLE);
        // Passing null hides the count of tenders to finalize.
        updateTendersToFinalize((Cursor) null);
        resetAddTipView();
    }

    @Override
    protected void onReady(final Cursor aCursor) {
        PosLogger.log(Level.INFO, TAG, "Ready");
        // Loader hook for data: rebuilds the menu, then fills or swaps the tender adapter.
        initMenuAdapter(viewModel.getSelectedUserId());
        PosLogger.log(Level.FINE, TAG, "Invoking: initTenderAdapter(Cursor)");
        initTenderAdapter(aCursor);
        // A selection that survives the reload shows the error panel again if that tender now has
        // an error message.
        if (getSelectedTenderNumber() <= 0) {
            resetAddTipView();
        } else {
            TxDbTender tender = getSelectedTender();
            if ((tender != null) && !TextUtils.isEmpty(tender.getAdditionalInfo().getErrorMessage())) {
                showTenderError(tender);
            }
        }
    }

    /**
     * Builds the menu: one item per adjust tips user, the all-tenders item (-21) when terminal tip adjust
     * is unavailable, and the my-register item (-4). The first item is selected when no item matches aUserId.
     * @param aUserId employee user ID
     */
    private List<CustomMenuItem> buildMenuItems(final int aUserId) {
        // Example: users 7 and 12 with aUserId 12 and no terminal tip adjust give -21 at index 0
        // and -4 at index 1, followed by the two users in sorted order, with 12 flagged; with
        // terminal tip adjust, -4 comes first and there is no -21 entry.
        PosLogger.logInvokedWith(Level.FINE, TAG, aUserId);

        List<CustomMenuItem> menuItems = new ArrayList<>();
        boolean hasSelectedIndex = false;
        Integer tenderUserId;
        for (Integer aTenderUserId : getBatchReport().getAdjustTipsUserIds().keySet()) {
            tenderUserId = aTenderUserId;
            if (!hasSelectedIndex && (tenderUserId == aUserId)) {
                hasSelectedIndex = true;
            }
            // The fourth argument flags the entry whose ordinal equals aUserId; onMenuItemSelected
            // later reads isEnabled as the already-selected marker in landscape.
            menuItems.add(new CustomMenuItem(tenderUserId, R.drawable.ic_username_40, getBatchReport().getAdjustTipsUserIds().get(tenderUserId), tenderUserId == aUserId, ButtonSelectors.purpleStates(getContext()), ButtonSelectors.purpleDimStates(getContext())));
        }

        if (menuItems.size() > 0) {
            Collections.sort(menuItems);
        }

        // The all-tenders (-21) menu item is only shown without terminal tip adjust
        if (!isTerminalTipAdjustAvailable()) {
            menuItems.add(0, new CustomMenuItem(-21, R.drawable.ic_all_transactions, getString(R.string.adjust_tips_grid_menu_all_tenders), ((-21) == aUserId), ButtonSelectors.purpleStates(getContext()), ButtonSelectors.purpleDimStates(getContext())));
            // With no user chosen yet, the default becomes -21; the -4 check below then sees -21
            // and leaves it.
            if (-1 == viewModel.getSelectedUserId()) {
                viewModel.setSelectedUserId(-21);
            }
            if (!hasSelectedIndex && ((-21) == aUserId)) {
                hasSelectedIndex = true;
            }
        }

        final CustomMenuItem myRegisterWrapper = new CustomMenuItem(-4, R.drawable.ic_my_register, getString(R.string.adjust_tips_grid_menu_my_register), ((-4) == aUserId), ButtonSelectors.purpleStates(getContext()), ButtonSelectors.purpleDimStates(getContext()));
        // Inserted after -21 when that entry exists, otherwise first.
        menuItems.add((isTerminalTipAdjustAvailable()) ? 0 : 1, myRegisterWrapper);
        if (-1 == viewModel.getSelectedUserId()) {
            viewModel.setSelectedUserId(-4);
        }
        if (!hasSelectedIndex && ((-4) == aUserId)) {
            hasSelectedIndex = true;
        }

        // If aUserId matched no entry, the first entry is flagged so one item always shows as
        // chosen.
        if (!hasSelectedIndex) {
            menuItems.get(0).setEnabled(true);
        }

        return menuItems;
    }

    /**
     * Portrait uses tabAdapter and landscape uses gridMenuAdapter, so only the adapter for the
     * current orientation is checked.
     */
    private boolean hasMenuAdapter() {
        boolean hasMenuAdapter = true;

        if (isPortrait()) {
            if (tabAdapter == null) {
                hasMenuAdapter = false;
            }
            PosLogger.log(Level.FINE, TAG, "[Portrait] Returning: " + hasMenuAdapter);
        } else {
            if (gridMenuAdapter == null) {
                hasMenuAdapter = false;
            }
            PosLogger.log(Level.FINE, TAG, "[Landscape] Returning: " + hasMenuAdapter);
        }

        return hasMenuAdapter;
    }

    private void initMenuAdapter(final int aUserId) {
        PosLogger.logAlways(Level.FINE, TAG, "initMenuAdapter() Initializing menu list...");

        // The menu list and its adapter are rebuilt on every load, so the entries follow the
        // latest batch report.
        viewModel.menuItems = buildMenuItems(aUserId);

        // For portrait mode we're connecting the secondary menu to the side of the screen
        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Configuring adapter for portrait-style layout");
            tabAdapter = new CustomTabAdapter(getActivity(), viewModel.menuItems);
            menuContainer.setMenuSize(viewModel.menuItems.size());
            // Swipe and tap both report a position to onMenuItemSelected.
            menuContainer.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onPositionChanged(final int aPosition) {
                    PosLogger.log(Level.FINE, TAG, "Position = " + aPosition);
                    onMenuItemSelected(aPosition);
                }
            });
            tabAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {

                @Override
                public void onPositionSelected(final int aPosition) {
                    PosLogger.log(Level.FINE, TAG, "Position = " + aPosition);
                    onMenuItemSelected(aPosition);
                }

            });

            SwipelessLinearLayoutManager manager = new SwipelessLinearLayoutManager(getActivity(), tabAdapter, menuContainer);
            menuListView.setLayoutManager(manager);
            menuListView.setAdapter(tabAdapter);

        // For landscape mode the menu uses the grid adapter
        } else {
            PosLogger.log(Level.FINE, TAG, "[Landscape] Configuring menu for landscape-style layout");
            gridMenuAdapter = new GridMenuAdapter(getActivity(), viewModel.menuItems);
            menuListView.setAdapter(gridMenuAdapter);
            gridMenuAdapter.setListener(new GridMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int aPosition) {
                    PosLogger.log(Level.FINE, TAG, "Position = " + aPosition);
                    onMenuItemSelected(aPosition);
                }
            });
        }
        // Applies the stored position to the new adapter so the chosen entry stays highlighted
        // after a reload.
        restoreSelectedPosition();
    }

    private void restoreSelectedPosition() {
        PosLogger.logInvoked(Level.CONFIG, TAG);
        if (!hasMenuAdapter()) {
            PosLogger.log(Level.SEVERE, TAG, "Menu Adapter is not initialized");
            return;
        }

        if (viewModel.menuItems == null) {
            PosLogger.log(Level.SEVERE, TAG, "Menu Wrapper List is null");
            return;
        }

        final int position = viewModel.selectedPosition;
        // Example: stored position 4 with three menu entries is logged and ignored, leaving the
        // adapter's own default.
        if ((position < 0) || (position >= viewModel.menuItems.size())) {
            PosLogger.log(Level.SEVERE, TAG, "Invalid position: " + position);
            return;
        }

        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Restoring Selected Position: " + position);
            tabAdapter.setSelectedPosition(position);
            menuListView.scrollToPosition(position);
        } else {
            PosLogger.log(Level.FINE, TAG, "[Landscape] Restoring Selected Position: " + position);
            CustomMenuItem wrapper = viewModel.menuItems.get(position);
            gridMenuAdapter.clearSelection();
            gridMenuAdapter.setSelectedItem(wrapper);
        }
    }

    /**
     * Handle the selection of a menu item
     */
    private void onMenuItemSelected(final int aPosition) {
        // Checks the range before storing the position and user, so an index from a stale adapter
        // cannot replace them.
        if ((viewModel.menuItems == null) || (aPosition < 0) || (aPosition >= viewModel.menuItems.size())) {
            PosLogger.log(Level.WARNING, TAG, "Illegal Menu Item Position: " + aPosition);
            return;
        }
        final CustomMenuItem wrapper = viewModel.menuItems.get(aPosition);
        final int aUserId = wrapper.getOrdinal();
        viewModel.selectedPosition = aPosition;
        viewModel.setSelectedUserId(aUserId);
        PosLogger.log(Level.FINE, TAG, "Updating selected menu item position to: " + aPosition + " and user ID: " + aUserId);
        // Ignore a selection of the already selected position
        if (hasMenuAdapter()) {
            if (isPortrait()) {
                PosLogger.log(Level.FINE, TAG, "[Portrait] Position: " + aPosition);
                if (tabAdapter.getSelectedPosition() == aPosition) {
                    PosLogger.log(Level.WARNING, TAG, "[Portrait] Position is already selected: " + aPosition);
                    return;
                }
            } else {
                PosLogger.log(Level.FINE, TAG, "[Landscape] Position: " + aPosition);
                if (wrapper.isEnabled()) {
                    PosLogger.log(Level.WARNING, TAG, "[Landscape] Position is already selected: " + aPosition);
                    return;
                }
            }
        }
        restoreSelectedPosition();
        // Clear the tender selection and load the tenders for the selected item
        setSelectedTenderNumber(-1L);

        // -21 loads all tenders, -4 loads the current batch for my register, and a user ID loads
        // that user's tenders with the batch from getTenderBatchNumber.
        switch (aUserId) {
            case -21:
                PosLogger.log(Level.INFO, TAG, "Invoking: restartAdjustTipsTenderListLoader()");
                restartFinalizeAllLoader();
                break;
            case -4:
                PosLogger.log(Level.INFO, TAG, "Invoking: restartAdjustTipsTenderListLoader(long)");
                restartBatchTenderListLoader(BatchManager.getCurrentBatchNumber());
                break;
            default:
                PosLogger.log(Level.INFO, TAG, "Invoking: restartAdjustTipsTenderListLoader(long, int)");
                restartTenderListLoader(getTenderBatchNumber(), aUserId);
                break;
        }
        resetAddTipView();
    }

    private void initTenderAdapter(final Cursor aCursor) {
        // Later loads only swap the cursor, so the click listener is attached once.
        if (tenderAdapter == null) { //Prevents duplicate click handler - Only 1 instance of tender adapter is needed
            PosLogger.log(Level.FINE, TAG, "Initializing new AdjustTipsTenderAdapter");
            tenderAdapter = new AdjustTipsCursorAdapter(getActivity(), aCursor, 0);
            tenderListView.setAdapter(tenderAdapter);

            tenderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                          @Override
                                          public void onItemClick(final AdapterView<?> aAdapterView,
                                                                  final View aView,
                                                                  final int aPosition,
                                                                  final long aId) {

                                              PosLogger.log(Level.FINE, TAG, "Position: " + aPosition);

                                              // Retrieve the tender represented by the position given by the click callback.
                                              final Cursor cursor = (Cursor) aAdapterView.getAdapter().getItem(aPosition);
                                              // The adapter item is a cursor moved to the clicked
                                              // row, turned into a tender by the cart writer.
                                              final TxDbTender tender = getCartWriter().cursorToTender(cursor);

                                              // A click on the selected tender clears the selection
                                              if (tender.getTenderNumber() != getSelectedTenderNumber()) {
                                                  tenderAdapter.setSelection(tender.getTenderNumber());

                                                  // A tender with a saved error message opens the
                                                  // error panel; any other opens the add-tip panel
                                                  // with its current tip and re-arms the keypad's
                                                  // first-click flag.
                                                  if (!TextUtils.isEmpty(tender.getAdditionalInfo().getErrorMessage())) {
                                                      showTenderError(tender);
                                                  } else {
                                                      showAddTipDetails(tender.getTipAmount(), tender.getTransactionNumber(), tender.getCreationDateTime(), tender.getPaymentCardType(), tender.getRedactedInfo());
                                                      if (keypad != null) {
                                                          keypad.setFirstClick(true);
                                                      }
                                                  }
                                              } else {
                                                  clearTenderSelection();
                                              }
                                          }
                                      }

            );

            noTendersView.setVisibility(View.GONE);
        } else {
            PosLogger.log(Level.FINE, TAG, "Invoking: AdjustTipsTenderAdapter.swapCursor(" + aCursor + ")");
            tenderAdapter.swapCursor(aCursor);
        }
        // Refreshes the count for every load, first or swapped.
        updateTendersToFinalize(aCursor);
    }

    private void clearTenderSelection() {
        PosLogger.logInvoked(Level.FINE, TAG);
        setSelectedTenderNumber(-1L);
        resetAddTipView();
    }

    private void updateTendersToFinalize(final Cursor aCursor) {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Show the tender count to finalize
        if ((aCursor != null) && (aCursor.getCount() > 0)) {
            String tidesToFinalize = getResources().getQuantityString(R.plurals.adjust_tips_tenders_to_finalize, aCursor.getCount());
            if (AppSettings.isTerminalTipAdjustEnabled()) {
                tidesToFinalize = getResources().getQuantityString(R.plurals.adjust_tips_tenders_to_finalize_terminal, aCursor.getCount());
            }
            tendersFinalizedView.setText(String.format(tidesToFinalize, aCursor.getCount()));
            tendersFinalizedContainer.setVisibility(View.VISIBLE);
        } else {
            tendersFinalizedContainer.setVisibility(View.GONE);
        }
    }

    private void resetAddTipView() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Clears the transaction half of the selection; callers that also need the adapter
        // selection cleared call setSelectedTenderNumber(-1) as well.
        selectedTransactionNumber = -1L;
        amountInput.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        keypadTransactionNumber.setText(getString(R.string.adjust_tips_select_tender));
        errorContainer.setVisibility(View.GONE);
        // Landscape always shows the add-tip panel next to the list; portrait leaves it hidden
        // until a tender is chosen.
        if (!isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Landscape] Hiding Add Tip container");
            addTipContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display Add Tip details
     */
    private void showAddTipDetails(final BigDecimal tipAmount, final long aTransactionNumber, final Date date, final PaymentCardType aCardType, final String aRedactedInfo) {
        PosLogger.logInvokedWith(Level.FINE, TAG, tipAmount, aTransactionNumber, date, aCardType, aRedactedInfo);

        // Stores the transaction so getSelectedTender and addTip act on this tender together with
        // the adapter selection set by the click handler.
        selectedTransactionNumber = aTransactionNumber;
        amountInput.setText(CurrencyFormatter.format(true, tipAmount));
        keypadTransactionNumber.setText(String.format(getString(R.string.adjust_tips_transaction_number), String.valueOf(aTransactionNumber)));

        errorContainer.setVisibility(View.GONE);
        addTipContainer.setVisibility(View.VISIBLE);

        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Configuring Add Tip views");
            showAddTipHeader();
            // The date is shown in the app's time zone as month/day/two-digit year, then
            // hour:minute with AM or PM.
            addTipDateTime.setText(TextFormatUtils.formatDate(date, AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a"));
            addTipTender.setText(String.format(getString(R.string.adjust_tips_tender_detail),
                    describePayment(aCardType, aRedactedInfo),
                    describeRedactedInfo(aRedactedInfo),
                    String.valueOf(aTransactionNumber)));
        }

    }

    private void showTenderError(final TxDbTender aTender) {
        PosLogger.logInvoked(Level.FINE, TAG);
        // The error panel takes the place of the add-tip panel; the resolve and retry buttons act
        // on this transaction.
        selectedTransactionNumber = aTender.getTransactionNumber();
        final BigDecimal tipAmount = aTender.getTipAmount();
        // A null, zero or negative tip is shown as zero, e.g. a stored -1.50 displays as 0.00.
        final BigDecimal aInitialTipAmount = ((tipAmount == null) || (tipAmount.compareTo(BigDecimal.ZERO) <= 0)) ? BigDecimal.ZERO : tipAmount;
        tenderAmountView.setText(CurrencyFormatter.format(true, aTender.getOrderAmount()));
        tipAmountView.setText(CurrencyFormatter.format(true, aInitialTipAmount));
        errorTransactionNumber.setText(String.valueOf(aTender.getTransactionNumber()));
        batchNumberView.setText(String.valueOf(aTender.getBatchNumber()));
        gatewayIdView.setText(aTender.getAdditionalInfo().getGatewayIdentifier());
        gatewayAuthCodeView.setText(aTender.getAuthCode());

        TimeZone timeZone = AppSettings.getTimeZone();

        // The gateway authorization time is preferred, with the tender's revision time as the
        // fallback.
        if (aTender.getAdditionalInfo().getGatewayAuthDateTime() != null) {
            gatewayAuthDateView.setText(TextFormatUtils.formatDate(aTender.getAdditionalInfo().getGatewayAuthDateTime(), timeZone, "MM/dd/yy' @ 'h:mm a"));
        } else if (aTender.getRevisionDateTime() != null) {
            gatewayAuthDateView.setText(TextFormatUtils.formatDate(aTender.getRevisionDateTime(), timeZone, "MM/dd/yy' @ 'h:mm a"));
        }

        errorMessageView.setText(aTender.getAdditionalInfo().getErrorMessage());
        addTipContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        if (isPortrait()) {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Configuring Tender Error views");
            showErrorHeader();
        }
    }

    private String describePayment(final PaymentCardType aCardType, final String aCardData) {
        // Uses the display name of a known card type, otherwise a type name taken from the card
        // data.
        return (aCardType != null) ? CardUtils.getCardTypeDisplayName(aCardType) : CardUtils.getCardTypeName(aCardData);
    }

    private String describeRedactedInfo(final String aCardData) {
        // Shows the not-available string for empty card data, otherwise its last four characters.
        return (TextUtils.isEmpty(aCardData)) ? getResources().getString(R.string.not_available) : CardUtils.getLastFour(aCardData);
    }

    /**
     * Are we on the tender amount screen?
     * @return true if the add-tip screen is showing
     */
    public boolean isAddTipShowing() {
        // True only when the terminal tip adjust setting is on and the add-tip panel is visible;
        // onKeyEvent uses it to decide whether key 15 saves the tip.
        final boolean hasAddTipLoaded = (AppSettings.isTerminalTipAdjustEnabled() && (View.VISIBLE == addTipContainer.getVisibility()));
        PosLogger.log(Level.FINE, TAG, "Returning: " + hasAddTipLoaded);
        return hasAddTipLoaded;
    }

}
