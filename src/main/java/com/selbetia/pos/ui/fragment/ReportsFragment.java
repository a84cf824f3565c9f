/*
 * Displays the detailed reports of the current batch on screen and prints the selected one on the
 * register printer. A menu of report kinds is built from the app settings. In restricted mode the
 * menu is a swipeable tab strip; otherwise it is a vertical list with a title view. Every
 * selection goes through showReport, which draws into contentContainer with ReceiptReportBuilder.
 * The print button goes through handlePrintClicked2, which rebuilds the same report with
 * ReceiptBuilder for the printer. ReportsViewModel holds the loaded report, the selected menu
 * position and the selected user, and onReportLoaded stores a new report and redraws the
 * remembered position.
 */
package com.selbetia.pos.ui.fragment;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.GridSpacingDecoration;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.ReceiptReportBuilder;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.GridMenuAdapter;
import com.selbetia.pos.ui.adapters.UserGridAdapter;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Handles clicks for its own print and back buttons; the menu and the user grid report selections
 * through adapter listeners instead.
 */
public class ReportsFragment extends BatchReportDetailFragment implements View.OnClickListener {

    /**
     * The full class name is the log tag for every log call here, including
     * ReportsViewModel.setReport, which reads it through the enclosing class.
     */
    public static final String TAG = ReportsFragment.class.getName();

    // Views
    private NestedScrollView scrollView;
    /**
     * Holds swipeMenuAdapter in restricted mode and menuAdapter otherwise, so positions here
     * always index into menuItems.
     */
    private RecyclerView optionsRecycler;
    /**
     * After bindViews, only one of menuAdapter and swipeMenuAdapter is set, depending on the mode;
     * handlePrintClicked2 uses a null menuAdapter to tell which one to read.
     */
    private GridMenuAdapter menuAdapter;
    private CustomTabAdapter swipeMenuAdapter;
    /**
     * Shows the users of the batch, and is visible only at the top level of the Users report.
     */
    private RecyclerView usersRecycler;
    private TextView noTransactionsView;
    private LinearLayout contentContainer;
    /**
     * Bound only outside restricted mode, so it stays null otherwise and every use is
     * null-checked.
     */
    private TextView reportTitle;
    private Button printButton;
    /**
     * May be missing from the layout, so every use except onClick is null-checked.
     */
    private ImageView backButton;

    // Data
    private List<CustomMenuItem> menuItems;
    /**
     * Created only after bindViews, because it draws into contentContainer.
     */
    private ReceiptReportBuilder reportRenderer;

    private ReportsViewModel viewModel;

    public static ReportsFragment newInstance() {
        return new ReportsFragment();
    }

    /**
     * Shows a progress dialog before reloading the current batch; showReport dismisses it,
     * including on its early return when there is no report.
     */
    public void refresh() {
        PosLogger.logInvoked(Level.FINE, TAG);
        DialogHelper.showProgress(getActivity());
        loadReport(BatchManager.getCurrentBatchNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is fetched here, before the views exist, so onContentViewReady can read
        // the saved selectedPosition.
        this.viewModel = initViewModel();
    }

    @Override
    protected void onContentViewReady(View view, Bundle savedInstanceState) {
        PosLogger.logInvoked(Level.FINE, TAG);
        bindViews(view);
        reportRenderer = new ReceiptReportBuilder(getContext(), AppSettings.getTimeZone(), contentContainer);
        // Restores the last shown report (position 0 on first creation); if no report has loaded
        // yet, showReport only clears the content and dismisses the progress dialog.
        selectMenuItem(this.viewModel.selectedPosition);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.reports_fragment;
    }

    private ReportsViewModel initViewModel() {
        // Scoping to this fragment makes the provider return the same instance after a
        // configuration change, so the report and selections survive rotation.
        this.viewModel = ViewModelProviders.of(this).get(ReportsViewModel.class);
        return this.viewModel;
    }

    private void bindViews(View view) {
        PosLogger.logInvoked(Level.FINE, TAG);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        contentContainer = (LinearLayout) view.findViewById(R.id.content);
        optionsRecycler = (RecyclerView) view.findViewById(R.id.reports_options);
        usersRecycler = (RecyclerView) view.findViewById(R.id.users);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        // The print button is expected in both layouts and gets the click listener
        // unconditionally.
        printButton = (Button) view.findViewById(R.id.btn_print);
        printButton.setOnClickListener(this);
        noTransactionsView = (TextView) view.findViewById(R.id.no_transactions_users);

        // The menu is built before the adapters and the swipe layout, because all of them are
        // sized from this list.
        menuItems = buildMenuItems();

        if (isRestrictedMode()) {
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_layout);
            // Tells the swipe layout how many positions exist, so swiping stays within the menu
            // items.
            swipeMenuLayout.setMenuSize(menuItems.size());
            swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
                @Override
                public void onPositionChanged(int position) {
                    // Swipes and taps lead to the same steps. The equality check skips redrawing a
                    // report that is already shown; otherwise the tab highlight, the strip scroll
                    // and the content are updated together.
                    if (position != swipeMenuAdapter.getSelectedPosition()) {
                        swipeMenuAdapter.setSelectedPosition(position);
                        optionsRecycler.scrollToPosition(position);
                        showReport(position);
                    }
                }
            });

            swipeMenuAdapter = new CustomTabAdapter(getContext(), menuItems);
            swipeMenuAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
                @Override
                public void onPositionSelected(int position) {
                    if (position != swipeMenuAdapter.getSelectedPosition()) {
                        swipeMenuAdapter.setSelectedPosition(position);
                        optionsRecycler.scrollToPosition(position);
                        showReport(position);
                    }
                }
            });

            // This layout manager is handed both the adapter and the swipe layout, so the strip
            // and the swipe gestures share one selected position.
            SwipelessLinearLayoutManager layoutManager = new SwipelessLinearLayoutManager(getActivity(), swipeMenuAdapter, swipeMenuLayout);
            optionsRecycler.setLayoutManager(layoutManager);
            optionsRecycler.setAdapter(swipeMenuAdapter);

            usersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // Restricted mode lists users in one column with 1dp gaps, not in a grid.
            usersRecycler.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 1), true));
        } else {
            // Only this layout has a separate title view; restricted mode shows the title only
            // through the renderer.
            reportTitle = (TextView) view.findViewById(R.id.report_title);

            // Menu recycler
            optionsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            optionsRecycler.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 8), true));
            menuAdapter = new GridMenuAdapter(getContext(), menuItems);
            menuAdapter.setListener(new GridMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CustomMenuItem item = menuAdapter.getItem(position);
                    if (item != null && !item.isEnabled()) {
                        // The old highlight is cleared before the clicked item is marked, so one
                        // item looks selected, and then its report is drawn.
                        menuAdapter.clearSelection();
                        menuAdapter.setSelectedItem(item);
                        showReport(position);
                    }
                }
            });
            optionsRecycler.setAdapter(menuAdapter);

            // Users recycler
            int gridWidth = getResources().getInteger(R.integer.grid_user_report_column_width);
            usersRecycler.setLayoutManager(new GridLayoutManager(getContext(), gridWidth));
            usersRecycler.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 8), gridWidth));
        }
    }

    /**
     * Builds the Z report from the deposits of the activity's batch report, not from viewModel. A
     * null printer draws it on screen; otherwise it is printed as one section with a cut after it.
     * The four string lists run in parallel: index i of zTenders, totals, registers and overShorts
     * describes the same deposit.
     */
    private void buildZReport(ReceiptBuilder receiptBuilder, ReceiptPrinter printer) {
        List<String> zHeaders = new ArrayList<>();
        zHeaders.add(getString(R.string.management_end_of_day_total_deposit_total));
        zHeaders.add(getString(R.string.management_end_of_day_total_register_total));
        zHeaders.add(getString(R.string.management_end_of_day_total_over_short_amount));

        // Casting to ManagementMainActivity means this method assumes it is hosted by that
        // activity.
        List<BatchDepositDto> deposits = ((ManagementMainActivity) getActivity()).getBatchReport().getDeposits();
        List<String> zTenders = new ArrayList<>();
        List<String> totals = new ArrayList<>();
        List<String> registers = new ArrayList<>();
        List<String> overShorts = new ArrayList<>();
        BigDecimal depositTotalAmount = BigDecimal.ZERO;
        // A null or empty deposit list leaves every list empty and the total at zero, and the
        // report is still drawn or printed.
        if (deposits != null && deposits.size() > 0) {
            for (BatchDepositDto deposit : deposits) {
                // Only CreditCard, DebitCard and GiftCard deposits add a row and count toward
                // depositTotalAmount; other payment types are skipped. The three cases differ only
                // in their label.
                switch (deposit.getPaymentType()) {
                    case CreditCard: {
                        BigDecimal _total = BigDecimal.ZERO;
                        BigDecimal _register = BigDecimal.ZERO;
                        // A null amount counts as zero, so a deposit with no received amount shows
                        // the whole total as short.
                        if (deposit.getTotalAmount() != null) {
                            _total = _total.add(deposit.getTotalAmount());
                        }
                        if (deposit.getAmountReceived() != null) {
                            _register = _register.add(deposit.getAmountReceived());
                        }
                        // The grand total adds only the expected totals, not the amounts received.
                        depositTotalAmount = depositTotalAmount.add(_total);
                        // Over/short is received minus expected. For example, a total of 100.00
                        // with 95.50 received gives -4.50 (short), and 102.00 received gives 2.00
                        // (over).
                        BigDecimal _over = _register.subtract(_total);

                        zTenders.add(getString(R.string.management_end_of_day_txt_credit_card));
                        totals.add(CurrencyFormatter.format(true, _total));
                        overShorts.add(CurrencyFormatter.format(true, _over));
                        registers.add(CurrencyFormatter.format(true, _register));
                        break;
                    }
                    case DebitCard: {
                        BigDecimal _total = BigDecimal.ZERO;
                        BigDecimal _register = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            _total = _total.add(deposit.getTotalAmount());
                        }
                        if (deposit.getAmountReceived() != null) {
                            _register = _register.add(deposit.getAmountReceived());
                        }
                        depositTotalAmount = depositTotalAmount.add(_total);
                        BigDecimal _over = _register.subtract(_total);

                        zTenders.add(getString(R.string.management_end_of_day_txt_debit_card));
                        totals.add(CurrencyFormatter.format(true, _total));
                        overShorts.add(CurrencyFormatter.format(true, _over));
                        registers.add(CurrencyFormatter.format(true, _register));
                        break;
                    }
                    case GiftCard: {
                        BigDecimal _total = BigDecimal.ZERO;
                        BigDecimal _register = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            _total = _total.add(deposit.getTotalAmount());
                        }
                        if (deposit.getAmountReceived() != null) {
                            _register = _register.add(deposit.getAmountReceived());
                        }
                        depositTotalAmount = depositTotalAmount.add(_total);
                        BigDecimal _over = _register.subtract(_total);

                        zTenders.add(getString(R.string.management_end_of_day_gift_card));
                        totals.add(CurrencyFormatter.format(true, _total));
                        overShorts.add(CurrencyFormatter.format(true, _over));
                        registers.add(CurrencyFormatter.format(true, _register));
                        break;
                    }
                }
            }
        }
        if (printer != null) {
            ReceiptSection section = new ReceiptSection().setCutAfter(true);
            section.setItems(receiptBuilder.buildBatchCloseReceipt(
                    getString(R.string.management_end_of_day_z_report), // Title
                    CurrencyFormatter.format(true, depositTotalAmount), // Total
                    zHeaders, // Labels
                    zTenders, // Deposits list
                    totals, // Totals list
                    registers, // Register list
                    overShorts, // Over Short list
                    null,
                    null));

            printer.printSections(section);
        } else {
            // The on-screen version takes the same title, total and parallel lists, without the
            // two trailing arguments.
            reportRenderer.buildCashCounterReport(
                    getString(R.string.management_end_of_day_z_report), // Title
                    CurrencyFormatter.format(true, depositTotalAmount), // Total
                    zHeaders, // Labels
                    zTenders, // Deposits list
                    totals, // Totals list
                    registers, // Register list
                    overShorts); // Over Short list
        }
    }

    /**
     * Returns the Users report to its top level, the user grid. It resets selectedUserPosition to
     * -1, which makes isAtTopLevel true and makes printing ask for a user. Without a report it
     * only logs.
     */
    private void prepareUserReport2() {
        if (viewModel.report == null) {
            PosLogger.logConfigWithTag(TAG, "prepareUserReport() - BatchReportDetailed null when generating user report");
            return;
        }

        viewModel.selectedUserPosition = -1;
        // Removes whatever report was drawn before the grid replaces it.
        contentContainer.removeAllViews();
        if (viewModel.report.getUserDetails().size() > 0) {
            usersRecycler.setVisibility(View.VISIBLE);
            noTransactionsView.setVisibility(View.GONE);
        } else {
            // An empty user list shows the no-transactions message in place of the grid.
            noTransactionsView.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.GONE);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        // A new adapter is built from the current report each time, so a reloaded report shows its
        // own users.
        final UserGridAdapter userAdapter = new UserGridAdapter(viewModel.getReport());
        userAdapter.setOnUserSelectedListener(new UserGridAdapter.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int pos) {
                // The position is stored so that printing and isAtTopLevel know which user is
                // being shown.
                viewModel.selectedUserPosition = pos;
                handleUserClicked(userAdapter.getUser(pos));
            }
        });
        usersRecycler.setAdapter(userAdapter);
        if (viewModel.selectedUserPosition != -1) {
            handleUserClicked(userAdapter.getUser(viewModel.selectedUserPosition));
        }
    }

    /**
     * Switches from the grid to one user's detail, showing the scroll view and the back button,
     * which calls navigateBack to return to the grid. A null user is only logged.
     */
    private void handleUserClicked(BatchReportUser user) {
        if (user == null) {
            PosLogger.logConfigWithTag(TAG, "handleUserReportUserClicked() - User null when generating user report");
            return;
        }

        usersRecycler.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        noTransactionsView.setVisibility(View.GONE);
        List<BatchReportUser> users = null;
        // Users stays null when the recycler has no adapter, and null is what the renderer then
        // receives.
        if (usersRecycler.getAdapter() != null) {
            UserGridAdapter ad = (UserGridAdapter) usersRecycler.getAdapter();
            // A user id of -1 stands for all users of the report
            if (user.getId() == -1) {
                users = viewModel.report.getUserDetails();
            } else {
                users = new ArrayList<>();
                users.add(user);
            }
        }

        // Draws either every user of the report or only the chosen one, depending on the id check
        // above.
        reportRenderer.buildUsersReport(users);
    }

    /**
     * Moves the menu highlight to pos directly, without going through the adapter listeners, and
     * then draws that report. It runs when the views are ready and again each time a report loads.
     */
    private void selectMenuItem(int pos) {
        if (isRestrictedMode()) {
            PosLogger.logNested(Level.FINE, TAG, "[Portrait] Position: " + pos);
            swipeMenuAdapter.setSelectedPosition(pos);
            optionsRecycler.scrollToPosition(pos);
        } else {
            PosLogger.logNested(Level.FINE, TAG, "[Landscape] Position: " + pos);
            CustomMenuItem item = menuAdapter.getItem(pos);
            menuAdapter.clearSelection();
            menuAdapter.setSelectedItem(item);
        }
        showReport(pos);
    }

    private void showReport(int pos) {
        // Rejects positions past the end of the list. For example, with a saved position of 3 and
        // a menu of three items (no tips and no Z entry), 3 >= 3 is logged and nothing is drawn.
        if (menuItems == null || pos >= menuItems.size()) {
            PosLogger.logThrowableWithTag(TAG, new IllegalArgumentException("Illegal Menu Item Position: " + pos));
            return;
        }

        contentContainer.removeAllViews();
        // Without a report, the content stays empty, the progress dialog is dismissed, and
        // selectedPosition is not updated.
        if (viewModel.getReport() == null) {
            DialogHelper.dismissProgress2(getActivity());
            return;
        }

        // The ordinal of each menu item is the string resource id given in buildMenuItems, and the
        // switch below matches it.
        int menuId = menuItems.get(pos).getOrdinal();
        // Saved before drawing, so a configuration change restores this report.
        viewModel.selectedPosition = pos;
        PosLogger.logNested(Level.FINE, TAG, "Updating selected menu item position to: " + pos + " and ID: " + menuId);

        // Sets up the normal detail layout; the Users case then swaps it for the grid inside
        // prepareUserReport2.
        usersRecycler.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        noTransactionsView.setVisibility(View.GONE);

        switch (menuId) {
            case R.string.reports_fragment_users: {
                if (reportTitle != null) reportTitle.setText(getString(R.string.reports_fragment_user_report_name));
                reportRenderer.setReportTitle(getString(R.string.reports_fragment_user_report_name));
                prepareUserReport2();
                break;
            }
            case R.string.reports_fragment_tender_summary: {
                if (reportTitle != null) reportTitle.setText(getString(R.string.reports_fragment_tender_summary_report_name));
                reportRenderer.setReportTitle(getString(R.string.reports_fragment_tender_summary_report_name));
                reportRenderer.buildTendersReport(viewModel.getReport());
                break;
            }
            case R.string.reports_fragment_tips: {
                if (reportTitle != null) reportTitle.setText(getString(R.string.reports_fragment_tips_report_name));
                reportRenderer.setReportTitle(getString(R.string.reports_fragment_tips_report_name));
                reportRenderer.buildTipsReport(viewModel.getReport());
                break;
            }
            case R.string.reports_fragment_z: {
                if (reportTitle != null) reportTitle.setText(getString(R.string.reports_fragment_z_report_name));
                reportRenderer.setReportTitle(getString(R.string.reports_fragment_z_report_name));
                // Passing null for both builder and printer makes buildZReport draw on screen
                // instead of printing.
                buildZReport(null, null);
                break;
            }
            case R.string.reports_fragment_tender_details: {
                if (reportTitle != null) reportTitle.setText(getString(R.string.reports_fragment_tender_details_report_name));
                reportRenderer.setReportTitle(getString(R.string.reports_fragment_tender_details_report_name));
                reportRenderer.buildTransactionReport(viewModel.getReport());
                break;
            }
        }
        // Each newly drawn report starts at the top, not at the old scroll offset.
        scrollView.scrollTo(0, 0);
        DialogHelper.dismissProgress2(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, comparing against printButton first.
        if (v.getId() == printButton.getId()) {
            handlePrintClicked2();
        } else if (v.getId() == backButton.getId()) {
            navigateBack();
        }
    }

    @Override
    protected void onReportChanged() {

    }

    /**
     * Prints the report of the selected menu item. The builder calls mirror those in showReport,
     * but use ReceiptBuilder and a printer section with a cut after it. The progress dialog shown
     * here is closed by PrintCallback.
     */
    private void handlePrintClicked2() {
        ReceiptPrinter activeReceiptPrinter = PrinterManager.getRegisterPrinter(getActivity(), new PrintCallback());

        // Without a configured register printer, a toast is shown before any progress dialog, so
        // there is nothing to dismiss.
        if (activeReceiptPrinter == null) {
            DeviceHelper.showToast(getString(R.string.register_printer_setup_required), Toast.LENGTH_LONG);
            return;
        }

        ReceiptBuilder receiptBuilder = new ReceiptBuilder(
                getActivity(),
                AppSettings.getAccountType(),
                AppSettings.getTimeZone());

        CustomMenuItem selectedMenuWrapper;
        // A null menuAdapter means restricted mode, so the selection is read from the swipe
        // adapter's position.
        if (menuAdapter == null) {
            selectedMenuWrapper = (CustomMenuItem) swipeMenuAdapter.getRawItem(swipeMenuAdapter.getSelectedPosition());
        } else {
            selectedMenuWrapper = menuAdapter.getSelectedItem();
        }

        // Stays -1 when no item is selected; -1 matches none of the cases below.
        int menuId = -1;
        if (selectedMenuWrapper != null) {
            menuId = selectedMenuWrapper.getOrdinal();
        } else {
            PosLogger.logThrowableWithTag(TAG, new RuntimeException("handlePrintClicked() CustomMenuWrapper is null"));
        }

        // While the Users report shows its grid, no user is selected and there is nothing to
        // print, so a toast asks for a selection.
        if (menuId == R.string.reports_fragment_users && viewModel.selectedUserPosition == -1) {
            DeviceHelper.showToast(R.string.reports_fragment_select_a_user, Toast.LENGTH_SHORT);
            return;
        }
        DialogHelper.showProgressMessage(getActivity(), getString(R.string.reports_printing_report));
        switch (menuId) {
            case R.string.reports_fragment_users: {
                List<BatchReportUser> users = null;
                if (usersRecycler.getAdapter() != null) {
                    UserGridAdapter ad = (UserGridAdapter) usersRecycler.getAdapter();
                    BatchReportUser user = ad.getUser(viewModel.selectedUserPosition);
                    if (user != null) {
                        // The same rule as handleUserClicked: id -1 prints every user of the
                        // report, any other id prints that user alone.
                        if (user.getId() == -1) {
                            users = viewModel.report.getUserDetails();
                        } else {
                            users = new ArrayList<>();
                            users.add(user);
                        }
                    }
                }
                receiptBuilder.setReportTitle(getString(R.string.reports_fragment_user_report_name));
                activeReceiptPrinter.printSections(new ReceiptSection()
                        .setItems(receiptBuilder.buildUsersReport(users))
                        .setCutAfter(true));
                break;
            }
            case R.string.reports_fragment_tender_summary: {
                receiptBuilder.setReportTitle(getString(R.string.reports_fragment_tender_summary_report_name));
                activeReceiptPrinter.printSections(new ReceiptSection()
                        .setItems(receiptBuilder.buildTendersReport(viewModel.getReport()))
                        .setCutAfter(true));
                break;
            }
            case R.string.reports_fragment_tips: {
                receiptBuilder.setReportTitle(getString(R.string.reports_fragment_tips_report_name));
                activeReceiptPrinter.printSections(new ReceiptSection()
                        .setItems(receiptBuilder.buildTipsReport(viewModel.getReport()))
                        .setCutAfter(true));
                break;
            }
            case R.string.reports_fragment_z: {
                // The Z report builds and prints its own section, so no title is set on
                // receiptBuilder here.
                buildZReport(receiptBuilder, activeReceiptPrinter);
                break;
            }
            case R.string.reports_fragment_tender_details: {
                receiptBuilder.setReportTitle(getString(R.string.reports_fragment_tender_details_report_name));
                activeReceiptPrinter.printSections(new ReceiptSection()
                        .setItems(receiptBuilder.buildTransactionsReport(viewModel.getReport()))
                        .setCutAfter(true));
                break;
            }
        }
    }

    /**
     * Going back always means leaving a user's detail for the user grid.
     */
    public void navigateBack() {
        prepareUserReport2();
    }

    /**
     * True while no user is selected, meaning selectedUserPosition is -1; it becomes false once a
     * user in the grid is picked.
     */
    public boolean isAtTopLevel() {
        boolean bool = viewModel.selectedUserPosition == -1;
        PosLogger.logNested(Level.FINE, TAG, "Returning: " + bool);
        return bool;
    }

    @Override
    protected void onReportLoaded(BatchReportDetailed report) {
        // Stores the report first, because showReport reads it from the ViewModel, and then
        // redraws the remembered position.
        this.viewModel.setReport(report);
        selectMenuItem(this.viewModel.selectedPosition);
    }

    /**
     * Builds the menu in a fixed order: tender details, tender summary, tips (only when the tip
     * method is not None), Z (only on a terminal device), users. That gives three to five items,
     * so the Users position can be 2, 3 or 4. The ordinal holds the string id that showReport and
     * handlePrintClicked2 switch on, and the tab index holds an icon drawable id.
     */
    private List<CustomMenuItem> buildMenuItems() {
        List<CustomMenuItem> menuItems = new ArrayList<>();

        CustomMenuItem item = new CustomMenuItem();
        item.setOrdinal(R.string.reports_fragment_tender_details);
        item.setTabIndex(R.drawable.ic_reports_transactions);
        item.setName(getString(R.string.reports_fragment_tender_details));
        item.setIconDrawable(ButtonSelectors.purpleStates(getContext()));
        item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getContext()));
        item.setTextColors(ButtonSelectors.normalDrawableColors(getContext()));
        menuItems.add(item);

        item = new CustomMenuItem();
        item.setOrdinal(R.string.reports_fragment_tender_summary);
        item.setTabIndex(R.drawable.ic_reports_tenders);
        item.setName(getString(R.string.reports_fragment_tender_summary));
        item.setIconDrawable(ButtonSelectors.purpleStates(getContext()));
        item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getContext()));
        item.setTextColors(ButtonSelectors.normalDrawableColors(getContext()));
        menuItems.add(item);

        if (AppSettings.getTipMethod() != TipMethod.None) {
            item = new CustomMenuItem();
            item.setOrdinal(R.string.reports_fragment_tips);
            item.setTabIndex(R.drawable.ic_reports_tips);
            item.setName(getString(R.string.reports_fragment_tips));
            item.setIconDrawable(ButtonSelectors.purpleStates(getContext()));
            item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getContext()));
            item.setTextColors(ButtonSelectors.normalDrawableColors(getContext()));
            menuItems.add(item);
        }

        if (AppSettings.isTerminalDevice()) {
            item = new CustomMenuItem();
            item.setOrdinal(R.string.reports_fragment_z);
            item.setTabIndex(R.drawable.ic_reports_z);
            item.setName(getString(R.string.reports_fragment_z));
            item.setIconDrawable(ButtonSelectors.purpleStates(getContext()));
            item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getContext()));
            item.setTextColors(ButtonSelectors.normalDrawableColors(getContext()));
            menuItems.add(item);
        }

        item = new CustomMenuItem();
        item.setOrdinal(R.string.reports_fragment_users);
        item.setTabIndex(R.drawable.ic_report_users);
        item.setName(getString(R.string.reports_fragment_users));
        item.setIconDrawable(ButtonSelectors.purpleStates(getContext()));
        item.setSelectedDrawable(ButtonSelectors.purpleDimStates(getContext()));
        item.setTextColors(ButtonSelectors.normalDrawableColors(getContext()));
        menuItems.add(item);

        return menuItems;
    }

    /**
     * Reports the outcome of a print job. onStart2 logs completion, dismisses the progress dialog
     * and shows a toast. onStatus does the same for an error. onFinish does nothing.
     */
    private class PrintCallback implements ReceiptCallback {
        @Override
        public void onStart2() {
            PosLogger.logConfigWithTag(TAG, "Printing complete");
            DialogHelper.dismissProgress2(getActivity());
            DeviceHelper.showToast("Printing Complete", Toast.LENGTH_SHORT);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onStatus(String error) {
            PosLogger.logConfigWithTag(TAG, "Printing error: " + error);
            DialogHelper.dismissProgress2(getActivity());
            DeviceHelper.showToast("Register Printer Error", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Holds the state that must survive configuration changes. The outer fragment reads and writes
     * the private fields directly, which it can do because this is a nested class. The defaults
     * pick the first menu item and no user.
     */
    public static class ReportsViewModel extends ViewModel {
        private BatchReportDetailed report;
        private int selectedPosition = 0;
        private int selectedUserPosition = -1;

        public ReportsViewModel() {
            PosLogger.logNested(Level.FINE, "ReportsViewModel", "New ViewModel instance constructed = " + this);
        }

        public BatchReportDetailed getReport() {
            return report;
        }

        public void setReport(BatchReportDetailed report) {
            // Uses the enclosing fragment's TAG, so these logs carry the fragment's name.
            PosLogger.logNested(Level.FINE, TAG, "Invoked");
            this.report = report;
        }
    }
}
