/*
 * Drives the register's end-of-day screen: it lays out per-tender totals from the host activity's
 * batch report, takes counted drawer amounts back from a count-drawer activity, shows over/short
 * differences and checklist icons, prints or emails a Z report, and closes the batch. Computed
 * amounts live in the on-screen text views and are parsed back out for totals, the receipt and the
 * deposit DTOs, so populateViews must run before the over/short, totals and deposit steps. Closing
 * runs a confirmation, the view model's requestBatchClose with its status events, quarantine and
 * tip-adjust checks, deposit writing, optional terminal settlement, then the server close and
 * finishing the activity.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.tasks.TransactionUploader;
import com.selbetia.pos.async.web.BatchCloseTask;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.DtoAuditLogger;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.library.webservices.transferobjects.BatchCloseDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;
import com.selbetia.pos.library.webservices.transferobjects.BatchDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.ui.activity.CountDrawerActivity;
import com.selbetia.pos.ui.activity.EnterEmailActivity;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.misc.ValueListHolder;
import com.selbetia.pos.ui.viewmodel.DisplayOptionsBuilder;
import com.selbetia.pos.ui.viewmodel.EndOfDayViewModel;
import com.selbetia.pos.ui.viewmodel.ViewBuilder;
import com.selbetia.toolkit.views.iM3Button;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Every button set up in onContentViewReady routes through the single onClick here. All
 * getActivity casts assume the host is a ManagementMainActivity, and most methods assume onCreate
 * has already set viewModel.
 */
public class EndOfDayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag built from the fully qualified class name; passed to every PosLogger call and to
     * DtoAuditLogger when a close fails.
     */
    public static final String TAG = EndOfDayFragment.class.getName();


    //region Views

    private TextView registerNameText;
    /**
     * Header views filled by populateViews and updateTotals; totalOverShortLabel switches between
     * the over and short wording and is hidden when the grand over/short is exactly zero.
     */
    private TextView batchNumberText;
    private TextView totalRegisterAmountText;
    private TextView totalDepositAmountText;
    private TextView totalOverShortAmountText;
    private TextView totalOverShortLabel;
    private TextView noTenderTotalsText;

    /**
     * One container per fixed tender type. populateViews makes a container visible only when a
     * deposit of that type exists and hides them all when the report has no deposits; with
     * deposits present, a type that is absent keeps whatever visibility it already had.
     */
    private ViewGroup creditCardLayout;
    private ViewGroup cashLayout;
    private ViewGroup debitCardLayout;
    private ViewGroup checkLayout;
    private ViewGroup giftCertificateLayout;
    private ViewGroup giftCardLayout;
    private ViewGroup ebtCardLayout;

    /**
     * Amount views inside the tender containers. They stay null until setupTenderLayout looks them
     * up for a deposit of that type, so only types whose has* flag is set in the view model may be
     * read; the over/short, totals and deposit code parse these texts back into amounts.
     */
    private TextView creditCardTotalText;
    private TextView creditCardDepositText;
    private TextView creditCardOverShortText;
    private TextView cashTotalText;
    private TextView cashDepositText;
    private TextView cashOverShortText;
    private TextView debitCardTotalText;
    private TextView debitCardDepositText;
    private TextView debitCardOverShortText;
    private TextView ebtTotalText;
    private TextView ebtDepositText;
    private TextView ebtOverShortText;
    private TextView checkTotalText;
    private TextView checkDepositText;
    private TextView checkOverShortText;
    private TextView giftCertificateTotalText;
    private TextView giftCertificateDepositText;
    private TextView giftCertificateOverShortText;
    private TextView giftCardTotalText;
    private TextView giftCardDepositText;
    private TextView giftCardOverShortText;

    /**
     * Holds one inflated row per custom tender deposit; each row's tag is the custom tender id,
     * which is how counted values and DTOs are matched to rows.
     */
    private LinearLayout customTendersContainer;
    private RelativeLayout adjustTipsContainer;
    private RelativeLayout countDrawerContainer;
    private View adjustTipsDivider;
    private View countDrawerDivider;

    /**
     * Checklist icons; updateToDoImage tells them apart by reference to decide which completion
     * rule applies.
     */
    private ImageView adjustTipsImage;
    private ImageView countDrawerImage;
    private ImageView zReportImage;

    private TextView transactionsFinalizedText;
    private TextView countDrawerTotalText;

    /**
     * Buttons are compared by reference in onClick to pick the action.
     */
    private iM3Button goToButton;
    private iM3Button countButton;
    private iM3Button printButton;
    private iM3Button closeRegisterButton;
    private iM3Button emailButton;

    //endregion

    private ReceiptBuilder receiptBuilder;
    /**
     * Obtained from ViewModelProviders for this fragment, so it outlives configuration changes; it
     * holds the has* tender flags, counted amounts, cash summary figures, the custom tender
     * wrapper and the pending tender cursor shared by nearly every method here.
     */
    private EndOfDayViewModel viewModel;


    //region Constructor

    public EndOfDayFragment() {
    }

    //endregion

    public static EndOfDayFragment newInstance() {
        return new EndOfDayFragment();
    }


    /**
     * Recomputes the whole screen from the current batch report. The order matters: populateViews
     * binds the tender views and sets the flags, over/short reads the bound deposit and total
     * texts, updateDeposits(false) copies those texts into the deposit DTOs without starting a
     * close, and updateTotals sums what is now displayed.
     */
    public void refresh() {
        PosLogger.logInvoked(Level.INFO, TAG);
        updateToDoImage(adjustTipsImage);
        populateViews(getBatchReport());
        updateOverShortAmounts();
        updateDeposits(false);
        updateTotals();
    }

    /**
     * Lets the host mark the Z report done; before onCreate has created the view model it only
     * logs and the flag is not stored.
     */
    public void setReportComplete(boolean b) {
        if(viewModel == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "ViewModel is null! (Fragment view has not been initialized)");
        }
        else {
            viewModel.zReportCompleted = b;
            updateToDoImage(zReportImage);
        }
    }


    //region ManagementMainActivity Interactions

    private BatchReport getBatchReport() {
        // These helpers delegate to the host activity, which owns the batch report, batch
        // transfers and database writer; the cast throws ClassCastException under any other host.
        return ((ManagementMainActivity) getActivity()).getBatchReport();
    }

    private List<TxDbBatchTransfer> getBatchTransfers() {
        return ((ManagementMainActivity) getActivity()).getBatchTransfers();
    }

    private CartDatabaseWriter getCartDatabaseWriter() {
        return ((ManagementMainActivity) getActivity()).getCartDatabaseWriter();
    }

    /**
     * Hands the pending tender chosen by processPendingTender to the host activity with a second
     * argument of true.
     */
    private void processTender(TxDbTender tender) {
        ((ManagementMainActivity) getActivity()).handleTender(tender, true);
    }

    //endregion


    //region BaseFragment Overrides


    //region Initialization

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before onContentViewReady, which resets its fields in
        // initThingsToDo and attaches observers to its LiveData.
        viewModel = initViewModel();
    }

    @Override
    protected void onContentViewReady(View view, Bundle savedInstanceState) {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Init Views
        registerNameText = (TextView) view.findViewById(R.id.register_name);
        batchNumberText = (TextView) view.findViewById(R.id.batch_number);
        totalRegisterAmountText = (TextView) view.findViewById(R.id.txt_total_register_amount);
        totalDepositAmountText = (TextView) view.findViewById(R.id.txt_total_deposit_amount);
        totalOverShortAmountText = (TextView) view.findViewById(R.id.txt_total_under_amount);
        totalOverShortLabel = (TextView) view.findViewById(R.id.total_over_short_label);
        noTenderTotalsText = (TextView) view.findViewById(R.id.no_tender_totals_present);

        // The fixed tender containers share one set of child ids, so setupTenderLayout searches
        // inside each container to tell their amount views apart.
        creditCardLayout = (ViewGroup) view.findViewById(R.id.credit_card_layout);
        cashLayout = (ViewGroup) view.findViewById(R.id.cash_layout);
        debitCardLayout = (ViewGroup) view.findViewById(R.id.debit_card_layout);
        checkLayout = (ViewGroup) view.findViewById(R.id.check_layout);
        giftCertificateLayout = (ViewGroup) view.findViewById(R.id.gift_certificate_layout);
        giftCardLayout = (ViewGroup) view.findViewById(R.id.gift_card_layout);
        ebtCardLayout = (ViewGroup) view.findViewById(R.id.ebt_card_layout);
        customTendersContainer = (LinearLayout) view.findViewById(R.id.custom_tenders_container);

        adjustTipsContainer = (RelativeLayout) view.findViewById(R.id.to_do_adjust_tips_container);
        adjustTipsDivider = view.findViewById(R.id.to_do_adjust_tips_divider);
        countDrawerContainer = (RelativeLayout) view.findViewById(R.id.to_do_count_drawer_container);
        countDrawerDivider = view.findViewById(R.id.to_do_count_drawer_divider);
        adjustTipsImage = (ImageView) view.findViewById(R.id.img_adjust_tips);
        countDrawerImage = (ImageView) view.findViewById(R.id.img_count_drawer);
        zReportImage = (ImageView) view.findViewById(R.id.img_z_report);

        transactionsFinalizedText = (TextView) view.findViewById(R.id.txt_transactions_finalized);
        countDrawerTotalText = (TextView) view.findViewById(R.id.txt_count_drawer_total);

        closeRegisterButton = (iM3Button) view.findViewById(R.id.btn_close_register);
        goToButton = (iM3Button) view.findViewById(R.id.btn_go_to);
        countButton = (iM3Button) view.findViewById(R.id.btn_count);
        printButton = (iM3Button) view.findViewById(R.id.btn_print);
        emailButton = (iM3Button) view.findViewById(R.id.btn_email);

        // All five buttons share this fragment's onClick, which ignores taps while the view is not
        // active.
        closeRegisterButton.setOnClickListener(this);
        countButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // Runs after the view lookups because it toggles the adjust-tips row and sets icons; it
        // also resets the counted amounts, so counts from an earlier view of this fragment are
        // discarded whenever the view is recreated.
        initThingsToDo();

        // Receipt builder used only for the Z report; it takes the account type, time zone,
        // location name and register name as they are when the view is created.
        receiptBuilder = new ReceiptBuilder(getActivity(), AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName())
                .setCashierName(AppSettings.getRegisterName());

        // Setup Orientation-Specific Components
        if(isPortrait()) {
            // Only portrait has the collapsible things-to-do panel and the email visibility rules
            // below; in landscape these views keep the visibility they were inflated with.
            PosLogger.logInvokedWith(Level.FINE, TAG, "[Portrait] Configuring portrait-style components");
            if (AppSettings.shouldHideThingsToDo()) {
                view.findViewById(R.id.things_to_do_layout).setVisibility(View.GONE);
            } else {
                final ImageView sliderController = (ImageView) view.findViewById(R.id.slider_controller);
                final ViewGroup secondaryContent = (ViewGroup) view.findViewById(R.id.secondary_content);

                // Toggles the secondary panel and turns the arrow: 180 degrees while the panel is
                // open, 0 while it is closed.
                sliderController.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (secondaryContent.getVisibility() == View.VISIBLE) {
                            secondaryContent.setVisibility(View.GONE);
                            sliderController.setRotation(0f);
                        } else {
                            secondaryContent.setVisibility(View.VISIBLE);
                            sliderController.setRotation(180f);
                        }
                    }
                });

                // PayAtTable devices always show the email button; Lite devices, or the hide
                // setting, remove it; any other device leaves the layout's default.
                if (AppSettings.getDeviceType() == DeviceType.AndroidPayAtTable) {
                    emailButton.setVisibility(View.VISIBLE);
                } else if (AppSettings.getDeviceType() == DeviceType.AndroidLite || AppSettings.shouldHideEmailButton()) {
                    emailButton.setVisibility(View.GONE);
                }
            }
        }

        // Both observers are bound to the fragment's lifecycle, so LiveData delivers upload and
        // terminal-close events only while the fragment is at least started and drops the
        // observers once it is destroyed.
        viewModel.getUploadStatus().observe(EndOfDayFragment.this, createUploadObserver());
        viewModel.getTerminalCloseStatus().observe(EndOfDayFragment.this, createTerminalCloseObserver());
        AnalyticsTracker.sendScreenView("End of Day");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.end_of_day_fragment;
    }

    //endregion


    //region ViewModel Setup

    private EndOfDayViewModel initViewModel() {
        // Assigns the field as well as returning it, so the assignment in onCreate stores the same
        // instance.
        viewModel = ViewModelProviders.of(this).get(EndOfDayViewModel.class);
        return viewModel;
    }

    //endregion


    //region View Population

    private void populateViews(BatchReport batchReport) {
        PosLogger.logInvoked(Level.FINE, TAG);

        // A negative local batch number is shown as the text Unavailable instead of a number.
        String batchNumber = BatchManager.getCurrentLocalBatchNumber() > -1
                ? String.valueOf(BatchManager.getCurrentLocalBatchNumber())
                : "Unavailable";
        String registerName = AppSettings.getRegisterName();

        // Cash summary figures are rebuilt from zero on every call so repeated refreshes do not
        // accumulate; starting cash comes from the current batch.
        viewModel.startingCash = BatchManager.getCurrentStartingCash();
        viewModel.cashIn = BigDecimal.ZERO;
        viewModel.cashOut = BigDecimal.ZERO;
        viewModel.safeDrop = BigDecimal.ZERO;
        viewModel.paidTips = BigDecimal.ZERO;
        viewModel.expectedRegisterTotal = BigDecimal.ZERO;
        viewModel.cashOrderAmount = BigDecimal.ZERO;
        // Only a cash deposit sets totalTips, and it is assigned rather than added; it feeds the
        // expected register total below.
        BigDecimal totalTips = BigDecimal.ZERO;

        // Deposits
        customTendersContainer.removeAllViews();
        // Custom rows were cleared just above so each refresh inflates them again without
        // duplicates. A null or empty deposit list takes the else branch, which hides every
        // tender.
        List<BatchDepositDto> deposits = batchReport.getDeposits();
        if (deposits != null && deposits.size() > 0) {
            for (BatchDepositDto deposit : deposits) {
                // Binds this type's amount views before the switch writes to them. The has* flags
                // set in the cases below are only ever set to true here, never cleared.
                setupTenderLayout(deposit);
                BigDecimal amount, orderAmount;
                switch (deposit.getPaymentType()) {
                    case Cash:
                        cashLayout.setVisibility(View.VISIBLE);
                        viewModel.hasCash = true;

                        // Cash total is the cash deposit total plus every batch transfer except
                        // safe drops. Example: a 100.00 cash total with a 20.00 CashIn and a 50.00
                        // SafeDrop shows 120.00. The deposit shows zero until a count arrives and
                        // updateCashDepositAmount recomputes it.
                        amount = BigDecimal.ZERO;
                        orderAmount = BigDecimal.ZERO;

                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        if (deposit.getOrderAmount() != null) {
                            orderAmount = deposit.getOrderAmount();
                        }

                        if (deposit.getTipAmount() != null) {
                            totalTips = deposit.getTipAmount();
                        }

                        // Calculate Payout Total
                        for (TxDbBatchTransfer batchTransfer : getBatchTransfers()) {
                            if (!batchTransfer.getTransferTypeId().equals(TransferType.SafeDrop)) {
                                amount = amount.add(batchTransfer.getAmount());
                            }
                        }

                        // Set Cash Amounts
                        cashTotalText.setText(CurrencyFormatter.format(true, amount));
                        cashDepositText.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));

                        // Set Expected Totals Values
                        viewModel.cashOrderAmount = orderAmount;
                        break;
                    case Check:
                        checkLayout.setVisibility(View.VISIBLE);
                        viewModel.hasCheck = true;

                        amount = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }
                        checkTotalText.setText(CurrencyFormatter.format(true, amount));

                        // Check deposit shows the last counted check amount held in the view
                        // model, or zero when none has been counted.
                        if (viewModel != null && viewModel.countedCheck != null) {
                            checkDepositText.setText(CurrencyFormatter.format(true, viewModel.countedCheck));
                        } else {
                            checkDepositText.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
                        }
                        break;
                    case CreditCard:
                        creditCardLayout.setVisibility(View.VISIBLE);
                        viewModel.hasCreditCard = true;

                        amount = BigDecimal.ZERO;
                        // Card-type deposits (credit, EBT, debit, gift card) take their deposit
                        // figure from the amount received on the DTO rather than from a drawer
                        // count.
                        BigDecimal deposited = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        if (deposit.getAmountReceived() != null) {
                            deposited = deposited.add(deposit.getAmountReceived());
                        }

                        creditCardTotalText.setText(CurrencyFormatter.format(true, amount));
                        creditCardDepositText.setText(CurrencyFormatter.format(true, deposited));
                        break;
                    case EbtCard:
                        ebtCardLayout.setVisibility(View.VISIBLE);
                        viewModel.hasEbt = true;

                        amount = BigDecimal.ZERO;
                        deposited = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        if (deposit.getAmountReceived() != null) {
                            deposited = deposited.add(deposit.getAmountReceived());
                        }
                        ebtTotalText.setText(CurrencyFormatter.format(true, amount));
                        ebtDepositText.setText(CurrencyFormatter.format(true, deposited));
                        break;
                    case DebitCard:
                        debitCardLayout.setVisibility(View.VISIBLE);
                        viewModel.hasDebitCard = true;

                        amount = BigDecimal.ZERO;
                        deposited = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        if (deposit.getAmountReceived() != null) {
                            deposited = deposited.add(deposit.getAmountReceived());
                        }
                        debitCardTotalText.setText(CurrencyFormatter.format(true, amount));
                        debitCardDepositText.setText(CurrencyFormatter.format(true, deposited));
                        break;
                    case GiftCertificate:
                        giftCertificateLayout.setVisibility(View.VISIBLE);
                        viewModel.hasGiftCertificate = true;

                        amount = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }
                        giftCertificateTotalText.setText(CurrencyFormatter.format(true, amount));

                        if (viewModel != null && viewModel.countedGiftCertificate != null) {
                            giftCertificateDepositText.setText(CurrencyFormatter.format(true, viewModel.countedGiftCertificate));
                        } else {
                            giftCertificateDepositText.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
                        }
                        break;
                    case GiftCard:
                        giftCardLayout.setVisibility(View.VISIBLE);
                        viewModel.hasGiftCard = true;

                        amount = BigDecimal.ZERO;
                        deposited = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        if (deposit.getAmountReceived() != null) {
                            deposited = deposited.add(deposit.getAmountReceived());
                        }
                        giftCardTotalText.setText(CurrencyFormatter.format(true, amount));
                        giftCardDepositText.setText(CurrencyFormatter.format(true, deposited));
                        break;
                    case CustomTender:
                        customTendersContainer.setVisibility(View.VISIBLE);
                        viewModel.hasCustomTender = true;

                        // Each custom tender gets its own row inflated from the shared
                        // tender-details layout; inflating with attachToRoot false still gives the
                        // view LinearLayout params, so the 4dp top and bottom margins can be set
                        // before addView.
                        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = vi.inflate(R.layout.end_of_day_fragment_tender_details_container, customTendersContainer, false);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        lp.setMargins(0, DisplayUtils.dpToPx(getActivity(), 4), 0, DisplayUtils.dpToPx(getActivity(), 4));
                        view.requestLayout();

                        // Get and Set Content for this Custom Tender
                        TextView tenderType = (TextView) view.findViewById(R.id.tender_payment_type);
                        tenderType.setText(deposit.getCustomTenderFields().getCustomTenderName());
                        ImageView tenderTypeImage = (ImageView) view.findViewById(R.id.tender_image);
                        tenderTypeImage.setImageResource(R.drawable.ic_customtender_40);
                        TextView tenderTypeOverallAmount = (TextView) view.findViewById(R.id.tender_total_amount);
                        TextView tenderTypeDepositAmount = (TextView) view.findViewById(R.id.tender_deposit_amount);

                        amount = BigDecimal.ZERO;
                        if (deposit.getTotalAmount() != null) {
                            amount = amount.add(deposit.getTotalAmount());
                        }

                        tenderTypeOverallAmount.setText(CurrencyFormatter.format(true, amount));
                        // Custom deposits start at zero here; updateCountedValues later writes the
                        // counted value from the wrapper.
                        tenderTypeDepositAmount.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
                        // The tag carries the custom tender id, the only link later code uses
                        // between this row, its DTO and the wrapper entry.
                        view.setTag(deposit.getCustomTenderFields().getCustomTenderId());
                        view.setVisibility(View.VISIBLE);

                        // Add to Custom Tender Holder if needed
                        if (viewModel.customTenderWrapper != null) {
                            if (viewModel.customTenderWrapper.getIds().size() > 0) {
                                boolean found = false;
                                for (Integer id : viewModel.customTenderWrapper.getIds()) {
                                    if (id != null && id.equals(deposit.getCustomTenderFields().getCustomTenderId())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    addCustomTenderToWrapper(deposit);
                                }
                            } else {
                                addCustomTenderToWrapper(deposit);
                            }
                        }

                        customTendersContainer.addView(view);
                        break;
                    default:
                }
            }

            noTenderTotalsText.setVisibility(View.GONE);
            viewModel.hasDeposits = true;
        } else {
            // No deposits: every tender block and the custom rows are removed from view and the
            // no-totals message shown; hasDeposits false makes the adjust-tips and count-drawer
            // buttons refuse with a toast.
            creditCardLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            debitCardLayout.setVisibility(View.GONE);
            ebtCardLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            giftCertificateLayout.setVisibility(View.GONE);
            giftCardLayout.setVisibility(View.GONE);
            customTendersContainer.setVisibility(View.GONE);

            // Remove Custom Tenders if needed
            customTendersContainer.removeAllViews();

            noTenderTotalsText.setVisibility(View.VISIBLE);
            viewModel.hasDeposits = false;
        }

        registerNameText.setText(registerName);
        batchNumberText.setText(String.format(getString(R.string.register_close_batch_number), batchNumber));

        // Expected register total is starting cash plus cash order amount plus cash tips, then
        // every batch transfer amount as stored, safe drops included. Example: 100.00 start,
        // 250.00 cash orders, 10.00 tips and one 20.00 CashIn give 380.00.
        viewModel.expectedRegisterTotal = viewModel.startingCash
                .add(viewModel.cashOrderAmount)
                .add(totalTips);

        // Calculate Cash In/Out and Expected Register Total
        for (TxDbBatchTransfer batchTransfer : getBatchTransfers()) {
            // The per-type sums only feed the cash summary printed on the Z report; transfer types
            // other than these four are logged, yet still added to the expected total below.
            switch (batchTransfer.getTransferTypeId()) {
                case CashIn:
                    viewModel.cashIn = viewModel.cashIn.add(batchTransfer.getAmount());
                    break;
                case CashOut:
                    viewModel.cashOut = viewModel.cashOut.add(batchTransfer.getAmount());
                    break;
                case SafeDrop:
                    viewModel.safeDrop = viewModel.safeDrop.add(batchTransfer.getAmount());
                    break;
                case PaidTips:
                    viewModel.paidTips = viewModel.paidTips.add(batchTransfer.getAmount());
                    break;
                default:
                    PosLogger.logConfigWithTag(TAG, "Populate Cash Summary Fields Default Transfer Type");
                    break;
            }
            viewModel.expectedRegisterTotal = viewModel.expectedRegisterTotal.add(batchTransfer.getAmount());
        }
        // Runs last because it reads the has* flags set in the deposit loop above.
        updateCountDrawerVisibility();
    }

    private void addCustomTenderToWrapper(BatchDepositDto deposit) {
        // Appends the id, name and a zero value at the same index in the wrapper's three parallel
        // lists; updateCountedValues relies on ids and values lining up by index. The extended
        // lists are written back through the setters.
        List<Integer> ids = viewModel.customTenderWrapper.getIds();
        List<String> names = viewModel.customTenderWrapper.getNames();
        List<BigDecimal> values = viewModel.customTenderWrapper.getValues();

        // Sync Wrapper
        ids.add(deposit.getCustomTenderFields().getCustomTenderId());
        names.add(deposit.getCustomTenderFields().getCustomTenderName());
        values.add(BigDecimal.ZERO);

        viewModel.customTenderWrapper.setIds(ids);
        viewModel.customTenderWrapper.setNames(names);
        viewModel.customTenderWrapper.setValues(values);
    }

    private void setupTenderLayout(BatchDepositDto deposit) {
        // Sets the label and icon of the fixed container for this payment type and rebinds its
        // three amount fields from the container's children. Custom tenders fall to the default
        // case because populateViews builds their rows inline.
        PaymentType type = deposit.getPaymentType();

        switch (type) {
            case Check:
                TextView tenderType = (TextView) checkLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_txt_check));

                ImageView tenderTypeImage = (ImageView) checkLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_check);

                checkTotalText = (TextView) checkLayout.findViewById(R.id.tender_total_amount);
                checkDepositText = (TextView) checkLayout.findViewById(R.id.tender_deposit_amount);
                checkOverShortText = (TextView) checkLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case Cash:
                tenderType = (TextView) cashLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_txt_cash));

                tenderTypeImage = (ImageView) cashLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_cash);

                cashTotalText = (TextView) cashLayout.findViewById(R.id.tender_total_amount);
                cashDepositText = (TextView) cashLayout.findViewById(R.id.tender_deposit_amount);
                cashOverShortText = (TextView) cashLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case CreditCard:
                tenderType = (TextView) creditCardLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_txt_credit_card));

                tenderTypeImage = (ImageView) creditCardLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_credit_card);

                creditCardTotalText = (TextView) creditCardLayout.findViewById(R.id.tender_total_amount);
                creditCardDepositText = (TextView) creditCardLayout.findViewById(R.id.tender_deposit_amount);
                creditCardOverShortText = (TextView) creditCardLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case GiftCertificate:
                tenderType = (TextView) giftCertificateLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_txt_gift_certificate));

                tenderTypeImage = (ImageView) giftCertificateLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_gift_certificate);

                giftCertificateTotalText = (TextView) giftCertificateLayout.findViewById(R.id.tender_total_amount);
                giftCertificateDepositText = (TextView) giftCertificateLayout.findViewById(R.id.tender_deposit_amount);
                giftCertificateOverShortText = (TextView) giftCertificateLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case GiftCard:
                tenderType = (TextView) giftCardLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_gift_card));

                tenderTypeImage = (ImageView) giftCardLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_gift_card_40);

                giftCardTotalText = (TextView) giftCardLayout.findViewById(R.id.tender_total_amount);
                giftCardDepositText = (TextView) giftCardLayout.findViewById(R.id.tender_deposit_amount);
                giftCardOverShortText = (TextView) giftCardLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case EbtCard:
                tenderType = (TextView) ebtCardLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_ebt_card));

                tenderTypeImage = (ImageView) ebtCardLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_ebt);

                ebtTotalText = (TextView) ebtCardLayout.findViewById(R.id.tender_total_amount);
                ebtDepositText = (TextView) ebtCardLayout.findViewById(R.id.tender_deposit_amount);
                ebtOverShortText = (TextView) ebtCardLayout.findViewById(R.id.tender_over_short_amount);
                break;
            case DebitCard:
                tenderType = (TextView) debitCardLayout.findViewById(R.id.tender_payment_type);
                tenderType.setText(getString(R.string.management_end_of_day_txt_debit_card));

                tenderTypeImage = (ImageView) debitCardLayout.findViewById(R.id.tender_image);
                tenderTypeImage.setImageResource(R.drawable.ic_debit);

                debitCardTotalText = (TextView) debitCardLayout.findViewById(R.id.tender_total_amount);
                debitCardDepositText = (TextView) debitCardLayout.findViewById(R.id.tender_deposit_amount);
                debitCardOverShortText = (TextView) debitCardLayout.findViewById(R.id.tender_over_short_amount);
                break;
            default:
        }
    }

    private void updateCountedValues() {
        // Applies newly counted amounts from the count-drawer result to the screen and to the
        // deposit DTOs, then refreshes the checklist icon and totals.
        PosLogger.logInvoked(Level.FINE, TAG);
        // Debug dump of every deposit's payment type, deposit amount and amount received, built
        // only when logging is enabled.
        if (PosLogger.isEnabled()) {
            List<BatchDepositDto> deposits = getBatchReport().getDeposits();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < deposits.size(); i++) {
                BatchDepositDto deposit = deposits.get(i);
                sb.append("\nDeposit[").append(i).append("]");
                sb.append(" PaymentType = ").append(deposit.getPaymentType());
                sb.append(" DepositAmount = ").append(deposit.getDepositAmount());
                sb.append(" AmountReceived = ").append(deposit.getAmountReceived());
            }
            PosLogger.log(Level.CONFIG, TAG, "updateCountedValues() :: " + (sb.length() != 0 ? sb.toString() : "No Deposits"));
        }

        // Cash over/short also rewrites the cash deposit text, so the DTO fill must come after it;
        // a null from getDeposit is only logged inside fillCashDeposit.
        if (viewModel.hasCash) {
            updateCashOverShort();
            fillCashDeposit(getBatchReport().getDeposit(PaymentType.Cash));
        }

        // For check and gift certificate the counted amount becomes the deposit text first,
        // because the over/short step reads that text and the DTO fill then reads the over/short
        // text.
        if (viewModel.hasCheck) {
            checkDepositText.setText(CurrencyFormatter.format(true, viewModel.countedCheck));
            updateCheckOverShort();
            fillCheckDeposit(getBatchReport().getDeposit(PaymentType.Check));
        }

        if (viewModel.hasGiftCertificate) {
            giftCertificateDepositText.setText(CurrencyFormatter.format(true, viewModel.countedGiftCertificate));
            updateGiftCertificateOverShort();
            fillGiftCertificateDeposit(getBatchReport().getDeposit(PaymentType.GiftCertificate));
        }

        if (viewModel.hasCustomTender) {
            // Sync TextView Values up with Members
            if (customTendersContainer.getChildCount() > 0) {
                for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) customTendersContainer.getChildAt(i);
                    TextView deposit = (TextView) child.findViewById(R.id.tender_deposit_amount);
                    // Lookup ID And Set Deposit Text View
                    List<Integer> ids = viewModel.customTenderWrapper.getIds();
                    List<BigDecimal> values = viewModel.customTenderWrapper.getValues();
                    for (int j = 0; j < ids.size(); j++) {
                        Integer id = ids.get(j);
                        if (id != null && id.equals(child.getTag())) {
                            deposit.setText(CurrencyFormatter.format(true, values.get(j)));
                            break;
                        }
                    }
                }
            }
            updateCustomTendersOverShort();

            // Populate DTO Deposits
            for (BatchDepositDto deposit : getBatchReport().getCustomTenderDeposits()) {
                fillCustomTenderDeposit(deposit);
            }
        }

        // The count-drawer icon is refreshed only when a hand-counted tender exists, the same
        // condition under which updateCountDrawerVisibility shows that row.
        if (viewModel.hasCash || viewModel.hasCheck || viewModel.hasGiftCertificate || viewModel.hasCustomTender) {
            updateToDoImage(countDrawerImage);
        }

        updateTotals();
    }

    private void updateOverShortAmounts() {
        if(viewModel == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "ViewModel is null! (Fragment view has not been initialized)");
        }
        else {
            // Recomputes the over/short line for every tender present. Card types, checks and gift
            // certificates use deposit minus total read back from the text views; cash uses
            // counted minus expected register total. Example: a debit deposit of 80.00 against a
            // 100.00 total gives -20.00 in scarlet; zero or above uses the normal text color.
            BigDecimal difference;

            if (viewModel.hasCreditCard) {
                updateCreditCardOverShort();
            }

            if (viewModel.hasCash) {
                updateCashOverShort();
            }

            if (viewModel.hasDebitCard) {
                difference = CurrencyFormatter.parse(debitCardDepositText.getText().toString())
                        .subtract(CurrencyFormatter.parse(debitCardTotalText.getText().toString()));

                debitCardOverShortText.setText(CurrencyFormatter.format(true, difference));
                if (difference.compareTo(BigDecimal.ZERO) < 0) {
                    debitCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                } else {
                    debitCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                }
            }

            if (viewModel.hasEbt) {
                difference = CurrencyFormatter.parse(ebtDepositText.getText().toString())
                        .subtract(CurrencyFormatter.parse(ebtTotalText.getText().toString()));

                ebtOverShortText.setText(CurrencyFormatter.format(true, difference));
                if (difference.compareTo(BigDecimal.ZERO) < 0) {
                    ebtOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                } else {
                    ebtOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                }
            }

            if (viewModel.hasGiftCard) {
                difference = CurrencyFormatter.parse(giftCardDepositText.getText().toString())
                        .subtract(CurrencyFormatter.parse(giftCardTotalText.getText().toString()));

                giftCardOverShortText.setText(CurrencyFormatter.format(true, difference));
                if (difference.compareTo(BigDecimal.ZERO) < 0) {
                    giftCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                } else {
                    giftCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                }
            }

            if (viewModel.hasGiftCertificate) {
                updateGiftCertificateOverShort();
            }

            if (viewModel.hasCheck) {
                updateCheckOverShort();
            }

            if (viewModel.hasCustomTender) {
                updateCustomTendersOverShort();
            }
        }
    }

    private void updateCreditCardOverShort() {
        // Difference is deposit minus total, both parsed from the displayed, formatted text, so
        // only what is on screen is compared.
        BigDecimal difference = CurrencyFormatter.parse(creditCardDepositText.getText().toString())
                .subtract(CurrencyFormatter.parse(creditCardTotalText.getText().toString()));

        creditCardOverShortText.setText(CurrencyFormatter.format(true, difference));
        if (difference.compareTo(BigDecimal.ZERO) < 0) {
            creditCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
        } else {
            creditCardOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
        }
    }

    private void updateCashOverShort() {
        // Cash is judged against the expected register total, not the displayed cash total.
        // Example: 370.00 counted against 380.00 expected gives -10.00 in scarlet.
        BigDecimal difference = viewModel.countedCash.subtract(viewModel.expectedRegisterTotal);

        cashOverShortText.setText(CurrencyFormatter.format(true, difference));
        if (difference.compareTo(BigDecimal.ZERO) < 0) {
            cashOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
        } else {
            cashOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
        }

        // The cash deposit is derived from this difference, so it changes whenever the count or
        // the expected total does.
        updateCashDepositAmount(difference);
    }

    private void updateCashDepositAmount(BigDecimal difference) {
        PosLogger.logInvokedWith(Level.CONFIG, TAG, difference);

        // Deposit is the displayed cash total plus the over/short. Example: a 120.00 total and a
        // -10.00 difference give 110.00. It falls back to zero when countedCash is exactly zero,
        // meaning nothing was counted, or when the sum would be negative.
        BigDecimal register = CurrencyFormatter.parse(cashTotalText.getText().toString()).add(difference);
        if (viewModel.countedCash.compareTo(BigDecimal.ZERO) != 0 && register.compareTo(BigDecimal.ZERO) >= 0) {
            cashDepositText.setText(CurrencyFormatter.format(true, register));
        } else {
            cashDepositText.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        }
    }

    private void updateCheckOverShort() {
        // Same deposit-minus-total rule as the card tenders, using the counted check amount
        // already written to the deposit text.
        BigDecimal difference = CurrencyFormatter.parse(checkDepositText.getText().toString())
                .subtract(CurrencyFormatter.parse(checkTotalText.getText().toString()));

        checkOverShortText.setText(CurrencyFormatter.format(true, difference));
        if (difference.compareTo(BigDecimal.ZERO) < 0) {
            checkOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
        } else {
            checkOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
        }
    }

    private void updateGiftCertificateOverShort() {
        BigDecimal difference = CurrencyFormatter.parse(giftCertificateDepositText.getText().toString())
                .subtract(CurrencyFormatter.parse(giftCertificateTotalText.getText().toString()));

        giftCertificateOverShortText.setText(CurrencyFormatter.format(true, difference));
        if (difference.compareTo(BigDecimal.ZERO) < 0) {
            giftCertificateOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
        } else {
            giftCertificateOverShortText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
        }
    }

    private void updateCustomTendersOverShort() {
        // Custom Tender
        for (BatchDepositDto batchDepositDto : getBatchReport().getCustomTenderDeposits()) {
            // For each custom tender DTO, finds the row whose tag matches its id and writes
            // deposit minus total into that row's over/short view; a DTO without a row changes
            // nothing.
            for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) customTendersContainer.getChildAt(i);
                if (batchDepositDto.getCustomTenderFields().getCustomTenderId() == (Integer) (viewGroup.getTag())) {
                    BigDecimal difference = CurrencyFormatter.parse(((TextView) viewGroup.findViewById(R.id.tender_deposit_amount)).getText().toString())
                            .subtract(CurrencyFormatter.parse(((TextView) viewGroup.findViewById(R.id.tender_total_amount)).getText().toString()));

                    TextView ctView = (TextView) viewGroup.findViewById(R.id.tender_over_short_amount);
                    ctView.setText(CurrencyFormatter.format(true, difference));
                    if (difference.compareTo(BigDecimal.ZERO) < 0) {
                        ctView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                    } else {
                        ctView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                    }
                }
            }
        }
    }

    private void updateTotals() {
        if(viewModel == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "ViewModel is null! (Fragment view has not been initialized)");
        }
        else {
            // Grand totals are sums of the parsed on-screen amounts of each present tender plus
            // every custom row, so they always agree with what the rows show, including the
            // derived cash deposit.
            BigDecimal overallAmount = BigDecimal.ZERO;
            BigDecimal totalOverShort = BigDecimal.ZERO;
            BigDecimal totalDeposit = BigDecimal.ZERO;

            // Var for UI Flexibility
            TextView overallAmountView;
            TextView overShortView;
            TextView depositView;

            if (viewModel.hasCreditCard) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(creditCardTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(creditCardOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(creditCardDepositText.getText().toString()));
            }

            if (viewModel.hasCash) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(cashTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(cashOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(cashDepositText.getText().toString()));
            }

            if (viewModel.hasDebitCard) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(debitCardTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(debitCardOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(debitCardDepositText.getText().toString()));
            }

            if (viewModel.hasEbt) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(ebtTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(ebtOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(ebtDepositText.getText().toString()));
            }

            if (viewModel.hasCheck) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(checkTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(checkOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(checkDepositText.getText().toString()));
            }

            if (viewModel.hasGiftCertificate) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(giftCertificateTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(giftCertificateOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(giftCertificateDepositText.getText().toString()));
            }

            if (viewModel.hasGiftCard) {
                overallAmount = overallAmount.add(CurrencyFormatter.parse(giftCardTotalText.getText().toString()));
                totalOverShort = totalOverShort.add(CurrencyFormatter.parse(giftCardOverShortText.getText().toString()));
                totalDeposit = totalDeposit.add(CurrencyFormatter.parse(giftCardDepositText.getText().toString()));
            }


            if (viewModel.hasCustomTender) {
                if (customTendersContainer.getChildCount() > 0) {
                    for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                        overallAmountView = (TextView) customTendersContainer.getChildAt(i).findViewById(R.id.tender_total_amount);

                        overShortView = (TextView) customTendersContainer.getChildAt(i).findViewById(R.id.tender_over_short_amount);
                        depositView = (TextView) customTendersContainer.getChildAt(i).findViewById(R.id.tender_deposit_amount);

                        overallAmount = overallAmount.add(CurrencyFormatter.parse(overallAmountView.getText().toString()));
                        totalOverShort = totalOverShort.add(CurrencyFormatter.parse(overShortView.getText().toString()));
                        totalDeposit = totalDeposit.add(CurrencyFormatter.parse(depositView.getText().toString()));
                    }
                }
            }

            // Set Overall, Overshort, and Deposit Total Views
            totalRegisterAmountText.setText(CurrencyFormatter.format(true, overallAmount));
            // Example: a cash over/short of -10.00 plus a check over/short of 5.00 gives -5.00, so
            // the label shows the short wording in scarlet; exactly zero hides the label, and
            // anything positive shows the over wording in the normal color.
            totalOverShortAmountText.setText(CurrencyFormatter.format(true, totalOverShort));
            totalDepositAmountText.setText(CurrencyFormatter.format(true, totalDeposit));

            // Set Total Over Or Under layout
            if (totalOverShort.compareTo(BigDecimal.ZERO) < 0) {
                totalOverShortAmountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                totalOverShortLabel.setText(getString(R.string.management_end_of_day_total_short_amount));
                totalOverShortLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_scarlet));
                totalOverShortLabel.setVisibility(View.VISIBLE);
            } else if (totalOverShort.compareTo(BigDecimal.ZERO) == 0) {
                totalOverShortAmountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                totalOverShortLabel.setVisibility(View.GONE);
            } else {
                totalOverShortAmountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                totalOverShortLabel.setText(getString(R.string.management_end_of_day_total_over_amount));
                totalOverShortLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_normal));
                totalOverShortLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initThingsToDo() {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Resets the counted amounts, the Z report flag and the custom tender wrapper; the zero
        // counts matter because the cash over/short and count-drawer total add them without null
        // checks.
        viewModel.countedCash = BigDecimal.ZERO;
        viewModel.countedCheck = BigDecimal.ZERO;
        viewModel.countedGiftCertificate = BigDecimal.ZERO;
        viewModel.zReportCompleted = false;

        viewModel.customTenderWrapper = new ValueListHolder();

        // Only the Restaurant tip method shows the adjust-tips row; Retail and None hide it, and
        // any other value is logged and leaves the layout default. PayAtTable devices then hide it
        // whatever the tip method.
        TipMethod tipMethod = AppSettings.getTipMethod();
        if (TipMethod.Restaurant.equals(tipMethod)) {
            adjustTipsContainer.setVisibility(View.VISIBLE);
            adjustTipsDivider.setVisibility(View.VISIBLE);
            updateToDoImage(adjustTipsImage);
        } else if (TipMethod.Retail.equals(tipMethod) || TipMethod.None.equals(tipMethod)) {
            adjustTipsContainer.setVisibility(View.GONE);
            adjustTipsDivider.setVisibility(View.GONE);
        } else {
            PosLogger.logConfigWithTag(TAG, "Whoops, Account Type is setup incorrectly");
        }

        if (AppSettings.getDeviceType() == DeviceType.AndroidPayAtTable) {
            adjustTipsContainer.setVisibility(View.GONE);
            adjustTipsDivider.setVisibility(View.GONE);
        }

        updateToDoImage(zReportImage);
    }

    private void updateCountDrawerVisibility() {
        PosLogger.logInvoked(Level.FINE, TAG);

        // The count-drawer step only applies to hand-counted tenders: cash, check, gift
        // certificate and custom tenders; card tenders alone never show it.
        if (!viewModel.hasCash && !viewModel.hasCheck && !viewModel.hasGiftCertificate && !viewModel.hasCustomTender) {
            countDrawerContainer.setVisibility(View.GONE);
            countDrawerDivider.setVisibility(View.GONE);
        } else {
            countDrawerContainer.setVisibility(View.VISIBLE);
            countDrawerDivider.setVisibility(View.VISIBLE);
            updateToDoImage(countDrawerImage);
        }
    }

    private void updateToDoImage(ImageView imageView) {
        PosLogger.logInvokedWith(Level.FINE, TAG, imageView);
        // Decides whether one checklist step is complete, tinting its icon mint when it is and the
        // default color otherwise. Any other image passed in is drawn as incomplete.
        boolean completed = false;
        if (imageView == countDrawerImage) {
            BigDecimal amount = BigDecimal.ZERO;
            // Count drawer is complete once counted cash, check, gift certificate and custom
            // values sum above zero. Example: 370.00 counted cash and nothing else shows a 370.00
            // total and a completed icon; a sum of zero or below stays incomplete.
            amount = amount.add(viewModel.countedCash).add(viewModel.countedCheck).add(viewModel.countedGiftCertificate);
            if (viewModel.hasCustomTender) {
                for (BigDecimal value : viewModel.customTenderWrapper.getValues()) {
                    amount = amount.add(value);
                }
            }

            countDrawerTotalText.setText(String.format(getString(R.string.management_end_of_day_txt_total_amount_counted), CurrencyFormatter.format(true, amount)));
            completed = amount.compareTo(BigDecimal.ZERO) > 0;

        } else if (imageView == adjustTipsImage) {
            // The host returns how many tenders still need finalizing: 0 marks the step complete
            // and still shows the count text, -1 hides the text and leaves it incomplete, any
            // other value shows the count and leaves it incomplete.
            int count = ((ManagementMainActivity) getActivity()).getTendersToFinalizeCount();
            if (count == 0) {
                showTendersToFinalize(count);
                completed = true;
            } else if (count != -1) {
                showTendersToFinalize(count);
            } else {
                transactionsFinalizedText.setVisibility(View.GONE);
            }
        } else if (imageView == zReportImage) {
            if (viewModel.zReportCompleted) {
                completed = true;
            }
        }

        if (completed) {
            imageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.end_of_day_bg_common_completed));
            imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_mint));
        } else {
            imageView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.end_of_day_bg_common));
            imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.drawable_default));
        }
    }

    private void showTendersToFinalize(int count) {
        // The plural form is chosen from count and count is also the format argument, so the same
        // number picks the wording and appears in it.
        transactionsFinalizedText.setText(String.format(getResources().getQuantityString(R.plurals.adjust_tips_tenders_to_finalize, count), count));
        transactionsFinalizedText.setVisibility(View.VISIBLE);
    }

    //endregion


    //region Event Handling

    @Override
    public void onClick(View v) {
        // Taps are ignored unless the view is active, so a click that lands after the view is gone
        // does nothing.
        if (isViewActive()) {
            if (v == goToButton) onAdjustTipsClicked();
            else if (v == countButton) onCountDrawerClicked();
            else if (v == printButton) onPrintClicked();
            else if (v == closeRegisterButton) onCloseRegisterClicked();
            else if (v == emailButton) onEmailClicked();
        }
    }


    //endregion


    //region End Of Day Actions

    private void onCloseRegisterClicked() {
        // Closing needs the TransactionsCloseBatch permission; without it only the permission
        // prompt is shown and the flow stops.
        if (UserHelper.hasPermission(Permission.TransactionsCloseBatch)) {
            showCloseRegisterConfirmation();
        } else {
            DialogHelper.showPermissionPrompt(getActivity(), Permission.TransactionsCloseBatch);
        }
    }



    //region Step 1: Adjust Tips

    private void onAdjustTipsClicked() {
        // Adjust tips needs at least one deposit and the Restaurant tip method; otherwise a toast
        // explains the refusal.
        if (!viewModel.hasDeposits) {
            DeviceHelper.showToast(getString(R.string.register_close_no_tender_totals_action_denied), Toast.LENGTH_SHORT);
        } else {
            TipMethod tipMethod = AppSettings.getTipMethod();
            if (tipMethod == TipMethod.Restaurant) {
                ((ManagementMainActivity) getActivity()).showAdjustTipsPage();
            } else {
                DeviceHelper.showToast(getString(R.string.tip_adjust_notrestaurant_message), Toast.LENGTH_LONG);
            }
        }
    }

    //endregion


    //region Step 2: Count Drawer

    private void onCountDrawerClicked() {
        if (!viewModel.hasDeposits) {
            DeviceHelper.showToast(getString(R.string.register_close_no_tender_totals_action_denied), Toast.LENGTH_SHORT);
        } else {
            // Send Deposit Currency Amounts
            Intent intent = new Intent(getContext(), CountDrawerActivity.class);
            // Tells the count-drawer screen which tender types to ask for and seeds it with the
            // current counts as decimal strings, the cash counter quantities and the custom tender
            // wrapper; the result returns to onActivityResult under request code 212 with the same
            // extra keys.
            intent.putExtra("end_of_day_needs_cash_deposit", viewModel.hasCash);
            intent.putExtra("end_of_day_needs_check_deposit", viewModel.hasCheck);
            intent.putExtra("end_of_day_needs_gift_certificate_deposit", viewModel.hasGiftCertificate);
            intent.putExtra("end_of_day_needs_custom_tenders_deposit", viewModel.hasCustomTender);
            intent.putExtra("count_drawer_cash_amount", CurrencyFormatter.formatDecimal(viewModel.countedCash));
            intent.putExtra("count_drawer_check_amount", CurrencyFormatter.formatDecimal(viewModel.countedCheck));
            intent.putExtra("count_drawer_gift_certificate_amount", CurrencyFormatter.formatDecimal(viewModel.countedGiftCertificate));
            intent.putExtra("cash_counter_quantities", viewModel.cashCounterQuantities);
            intent.putExtra("count_drawer_custom_tenders_wrapper", viewModel.customTenderWrapper);
            startActivityForResult(intent, 212);
        }
    }

    //endregion


    //region Step 3: Z Report

    private void onEmailClicked() {
        // Writes the current screen amounts into the deposit DTOs, without starting a close,
        // before the email screen opens.
        updateDeposits(false);

        Intent intent = new Intent(getActivity(), EnterEmailActivity.class);
        intent.putExtra("enter_email_action", EmailAction.AddressOnly);
        intent.putExtra("enter_email_management_report", true);

        UserResponseDto user = UserHelper.getUser(UserHelper.getUserId());
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            intent.putExtra("enter_email_customer", user.getEmail());
        }

        // Started from the activity, so the result with request code 229 goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 229);
    }

    private void onPrintClicked() {
        // With no register printer assigned only a toast is shown; otherwise the progress message
        // stays up until PrintCallback dismisses it.
        ReceiptPrinter printer = PrinterManager.getRegisterPrinter(getActivity(), new PrintCallback());
        if (printer != null) {
            DialogHelper.showProgressMessage(getActivity(), getString(R.string.management_end_of_day_printing_z_report));
            printZReport(printer);
        } else {
            DeviceHelper.showToast(getString(R.string.management_no_printer_assigned), Toast.LENGTH_LONG);
        }
    }

    /**
     * Printer outcome callbacks: onStatus is handled as a failure and onStart2 as completion; both
     * dismiss the progress message, and only onStart2 marks the Z report complete. onFinish does
     * nothing.
     */
    private class PrintCallback implements ReceiptCallback {
        @Override
        public void onFinish() {
        }

        @Override
        public void onStatus(String message) {
            PosLogger.logConfigWithTag(TAG, "Register printer error: " + message);
            DialogHelper.dismissProgress2(getActivity());
            DeviceHelper.showToast(getString(R.string.management_printer_error), Toast.LENGTH_LONG);
        }

        @Override
        public void onStart2() {
            PosLogger.logConfigWithTag(TAG, "Register receipt printing complete");
            DialogHelper.dismissProgress2(getActivity());
            DeviceHelper.showToast(getString(R.string.management_end_of_day_z_report_printed), Toast.LENGTH_SHORT);

            // Marking complete here turns the Z report checklist icon mint.
            viewModel.zReportCompleted = true;
            updateToDoImage(zReportImage);
        }
    }

    private void printZReport(ReceiptPrinter printer) {
        // One section with a cut after it. The tender name, total, deposit and over/short lists
        // must share one order, credit, cash, debit, check, gift certificate, gift card, EBT, then
        // custom tenders, because the receipt builder receives them as separate lists.
        ReceiptSection section = new ReceiptSection().setCutAfter(true);
        section.setItems(
                receiptBuilder.buildBatchCloseReceipt(
                        getString(R.string.management_end_of_day_z_report),
                        totalRegisterAmountText.getText().toString(),
                        getTotalLabels(),
                        getTenderNames(),
                        getTenderTotals(),
                        getTenderDeposits(),
                        getTenderOverShorts(),
                        getCashSummaryValues(),
                        getBatchTransfers()));

        printer.printSections(section);
    }

    private String[] getCashSummaryValues() {
        // Fixed order read by the receipt builder: starting cash, cash orders, cash in, cash out,
        // safe drop, paid tips, expected register total.
        return new String[]{
                CurrencyFormatter.format(true, viewModel.startingCash),
                CurrencyFormatter.format(true, viewModel.cashOrderAmount),
                CurrencyFormatter.format(true, viewModel.cashIn),
                CurrencyFormatter.format(true, viewModel.cashOut),
                CurrencyFormatter.format(true, viewModel.safeDrop),
                CurrencyFormatter.format(true, viewModel.paidTips),
                CurrencyFormatter.format(true, viewModel.expectedRegisterTotal)
        };
    }

    private List<String> getTotalLabels() {
        List<String> totals = new ArrayList<>();
        // Labels in the order deposit total, register total, over/short.
        totals.add(getString(R.string.management_end_of_day_total_deposit_total));
        totals.add(getString(R.string.management_end_of_day_total_register_total));
        totals.add(getString(R.string.management_end_of_day_total_over_short_amount));

        return totals;
    }

    private List<String> getTenderNames() {
        PosLogger.logInvoked(Level.FINE, TAG);
        List<String> types = new ArrayList<>();

        if (viewModel.hasCreditCard) {
            types.add(getString(R.string.management_end_of_day_txt_credit_card));
        }

        if (viewModel.hasCash) {
            types.add(getString(R.string.management_end_of_day_txt_cash));
        }

        if (viewModel.hasDebitCard) {
            types.add(getString(R.string.management_end_of_day_txt_debit_card));
        }

        if (viewModel.hasCheck) {
            types.add(getString(R.string.management_end_of_day_txt_check));
        }

        if (viewModel.hasGiftCertificate) {
            types.add(getString(R.string.management_end_of_day_txt_gift_certificate));
        }

        if (viewModel.hasGiftCard) {
            types.add(getString(R.string.management_end_of_day_gift_card));
        }

        if (viewModel.hasEbt) {
            types.add(getString(R.string.management_end_of_day_ebt_card));
        }

        // Custom Tender Tabs (Dynamic)
        if (viewModel.hasCustomTender) {
            // Custom tender names follow the batch report's deposit order, skipping deposits
            // without custom tender fields; populateViews added the custom rows to the container
            // in that same deposit order.
            for (BatchDepositDto batchDeposit : getBatchReport().getDeposits()) {
                if (batchDeposit.getCustomTenderFields() != null) {
                    types.add(batchDeposit.getCustomTenderFields().getCustomTenderName());
                }
            }
        }

        return types;
    }

    private List<String> getTenderTotals() {
        PosLogger.logInvoked(Level.FINE, TAG);
        List<String> totals = new ArrayList<>();

        if (viewModel.hasCreditCard) {
            totals.add(creditCardTotalText.getText().toString());
        }

        if (viewModel.hasCash) {
            totals.add(cashTotalText.getText().toString());
        }

        if (viewModel.hasDebitCard) {
            totals.add(debitCardTotalText.getText().toString());
        }

        if (viewModel.hasCheck) {
            totals.add(checkTotalText.getText().toString());
        }

        if (viewModel.hasGiftCertificate) {
            totals.add(giftCertificateTotalText.getText().toString());
        }

        if (viewModel.hasGiftCard) {
            totals.add(giftCardTotalText.getText().toString());
        }

        if (viewModel.hasEbt) {
            totals.add(ebtTotalText.getText().toString());
        }

        // Custom Tender Totals (Dynamic)
        if (viewModel.hasCustomTender) {
            // Custom totals are read from the container rows in child order.
            for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                TextView batchDepositTextView = ((TextView) ((ViewGroup) customTendersContainer.getChildAt(i)).findViewById(R.id.tender_total_amount));
                totals.add(batchDepositTextView.getText().toString());
            }
        }

        return totals;
    }

    private List<String> getTenderDeposits() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Same order as getTenderNames, reading deposit texts, which for cash is the derived
        // deposit and for card types the amount received.
        List<String> totals = new ArrayList<>();

        if (viewModel.hasCreditCard) {
            totals.add(creditCardDepositText.getText().toString());
        }

        if (viewModel.hasCash) {
            totals.add(cashDepositText.getText().toString());
        }

        if (viewModel.hasDebitCard) {
            totals.add(debitCardDepositText.getText().toString());
        }

        if (viewModel.hasCheck) {
            totals.add(checkDepositText.getText().toString());
        }

        if (viewModel.hasGiftCertificate) {
            totals.add(giftCertificateDepositText.getText().toString());
        }

        if (viewModel.hasGiftCard) {
            totals.add(giftCardDepositText.getText().toString());
        }

        if (viewModel.hasEbt) {
            totals.add(ebtDepositText.getText().toString());
        }

        // Custom Tender Totals (Dynamic)
        if (viewModel.hasCustomTender) {
            for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                TextView batchDepositTextView = ((TextView) ((ViewGroup) customTendersContainer.getChildAt(i)).findViewById(R.id.tender_deposit_amount));
                totals.add(batchDepositTextView.getText().toString());
            }
        }

        return totals;
    }

    private List<String> getTenderOverShorts() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Same order again, reading each over/short text as last computed.
        List<String> totals = new ArrayList<>();

        if (viewModel.hasCreditCard) {
            totals.add(creditCardOverShortText.getText().toString());
        }

        if (viewModel.hasCash) {
            totals.add(cashOverShortText.getText().toString());
        }

        if (viewModel.hasDebitCard) {
            totals.add(debitCardOverShortText.getText().toString());
        }

        if (viewModel.hasCheck) {
            totals.add(checkOverShortText.getText().toString());
        }

        if (viewModel.hasGiftCertificate) {
            totals.add(giftCertificateOverShortText.getText().toString());
        }

        if (viewModel.hasGiftCard) {
            totals.add(giftCardOverShortText.getText().toString());
        }

        if (viewModel.hasEbt) {
            totals.add(ebtOverShortText.getText().toString());
        }

        // Custom Tender Totals (Dynamic)
        if (viewModel.hasCustomTender) {
            for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
                TextView batchDepositTextView = ((TextView) ((ViewGroup) customTendersContainer.getChildAt(i)).findViewById(R.id.tender_over_short_amount));
                totals.add(batchDepositTextView.getText().toString());
            }
        }

        return totals;
    }

    //endregion


    //region Step 4: Close Register

    private void showCloseRegisterConfirmation() {
        DialogHelper.showTwoButtonAlert(getActivity(),
                getString(R.string.confirm_action),
                getString(R.string.register_close_confirmation_dialog_message),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isViewActive()) {
                            // On Yes: while the uploader runs or the current batch still has
                            // actionable transactions, requestBatchClose(false) is called when a
                            // network is available and the upload observer's events drive the next
                            // step; offline, the upload-failed dialog is shown. With nothing
                            // pending, an open batch for the primary transaction leads to the
                            // quarantine dialog, otherwise to the tip-adjust check.
                            if (TransactionUploader.isRunning() || BatchManager.hasActionableTransactions(BatchManager.getCurrentBatchNumber())) {
                                if (HttpClientUtils.isNetworkAvailable(getActivity(), false)) {
                                    viewModel.requestBatchClose(false);
                                } else {
                                    DialogHelper.dismissProgress2(getActivity());
                                    showUploadFailedDialog();
                                }
                            } else {
                                if (BatchManager.isBatchOpen(PrimaryCartManager.getPrimaryTransactionNumber())) {
                                    showQuarantineDialog();
                                } else {
                                    checkTipAdjustments();
                                }
                            }
                        }
                    }
                },
                getString(R.string.no), null);
    }

    private Observer<DisplayOptionsBuilder> createUploadObserver(){
        return new Observer<DisplayOptionsBuilder>() {
            @Override
            public void onChanged(final DisplayOptionsBuilder event) {
                // A null event is logged as an exception and otherwise ignored.
                if (event == null) {
                    PosLogger.logThrowableWithTag(TAG, new RuntimeException("Observed a null event emitted from lifecycle framework"));
                } else {
                    String eventName = event.getEventName();

                    if ("InProgress".equals(eventName)) {
                        PosLogger.logConfigWithTag(TAG,"UploadInProgress");
                        DialogHelper.showUploadCountProgress(getActivity(), event.getUploadedCount(), event.getTotalCount());
                    } else if ("InProgressRetry".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"UploadInProgressRetry");
                        // The retry count is shown plus one. Example: a retry count of 0 is shown
                        // as attempt 1.
                        DialogHelper.showUploadAttemptProgress(getActivity(), event.getUploadedCount(), event.getTotalCount(), event.getRetryCount() + 1);
                    } else if ("OnComplete".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"UploadOnComplete");
                        // When the status says complete but actionable transactions remain,
                        // requestBatchClose(false) is called again, repeating until none remain;
                        // then closing continues with the event's retry flag.
                        if (BatchManager.hasActionableTransactions(BatchManager.getCurrentBatchNumber())) {
                            viewModel.requestBatchClose(false);
                        } else {
                            continueBatchClose(event.isRetry());
                        }
                    } else if ("OnNoActionableTransactions".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"UploadOnNoActionableTransactions");
                        continueBatchClose(event.isRetry());
                    } else if ("OnConnectionError".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"UploadOnConnectionError");
                        DialogHelper.dismissProgress2(getActivity());
                        showUploadFailedDialog();
                    } else if ("OnError".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"UploadOnError");
                        DialogHelper.dismissProgress2(getActivity());
                        showUploadFailedDialog();
                    } else if ("OnCancelled".equals(eventName)){
                        // do nothing
                    } else if ("OnBusy".equals(eventName)){
                        // do nothing
                    } else if ("OnBatchNotOpen".equals(eventName)){
                        // do nothing
                    }
                }
            }
        };
    }

    private void showUploadFailedDialog() {
        DialogHelper.showTitledAlert(getActivity(),
                getString(R.string.management_close_batch_transactions_dialog_upload_failed_title),
                getString(R.string.management_close_batch_transactions_dialog_upload_failed_message));
    }

    private void continueBatchClose(boolean isRetry) {
        // The quarantine check comes first in every path; a retry then skips the tip-adjust check
        // and goes straight to writing deposits and closing.
        if (BatchManager.isBatchOpen(PrimaryCartManager.getPrimaryTransactionNumber())) {
            DialogHelper.dismissProgress2(getActivity());
            showQuarantineDialog();
        } else if (isRetry){
            saveDepositsAndCloseBatch();
        } else {
            checkTipAdjustments();
        }
    }

    private void showQuarantineDialog() {
        DialogHelper.showTwoButtonAlert(getActivity(),
                getString(R.string.management_close_batch_quarantine_transactions_dialog_title),
                getString(R.string.management_close_batch_quarantine_transactions_dialog_message),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isViewActive()) {
                            // Viewing quarantine needs TransactionsViewQuarantine; with it, the
                            // register screen opens on completed orders in quarantine. Neither
                            // branch resumes the close.
                            if (UserHelper.hasPermission(Permission.TransactionsViewQuarantine)) {
                                Intent intent = new Intent(getActivity(), RegisterMainActivity.class);
                                intent.putExtra("completed_orders_quarantine", true);
                                startActivity(intent);
                            } else {
                                DialogHelper.showPermissionPrompt(getActivity(), Permission.TransactionsViewQuarantine);
                            }
                        }
                    }
                },
                getString(R.string.no), null);
    }

    private void checkTipAdjustments() {
        int pendingItems;
        BatchReport report = getBatchReport();
        // Any tender still waiting on a tip adjust stops the close: the progress is dismissed and,
        // with TransactionsTipAdjust permission, the user is asked whether to adjust tips. With
        // zero pending, deposits are written and the batch closes.
        pendingItems = report.getTipAdjustTenderCount();
        if (pendingItems > 0) {
            DialogHelper.dismissProgress2(getActivity());
            if (UserHelper.hasPermission(Permission.TransactionsTipAdjust)) {
                showTipAdjustIncompleteDialog();
            } else {
                DialogHelper.showPermissionPrompt(getActivity(), Permission.TransactionsTipAdjust);
            }
        } else {
            saveDepositsAndCloseBatch();
        }
    }

    private void showTipAdjustIncompleteDialog() {
        String title = getString(R.string.register_close_tip_adjust_incomplete_title);
        String message = getString(R.string.register_close_tip_adjust_incomplete_message);
        String positiveButton = getString(R.string.yes);
        // Yes simulates a tap on the go-to button so the same active-view, deposit and tip-method
        // checks in onClick apply.
        DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // go to tip adjust
                goToButton.performClick();
            }
        };
        DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No continues with BatchManager's retry flag: true writes deposits and closes,
                // false runs the quarantine check and then checkTipAdjustments again.
                continueBatchClose(BatchManager.isBatchCloseRetry());
            }
        };
        String negativeButton = getString(R.string.no);
        DialogHelper.showTwoButtonAlert(getActivity(), title, message, positiveButton, positiveAction, negativeButton, negativeAction);
    }

    //endregion


    //region Terminal Capture

    public void processPendingTender() {
        TxDbTender tender;
        boolean isGatewaySupported;
        boolean isTerminalCaptureSupported;
        boolean isTipAdjustSupported;
        boolean skippedForTerminalCaptureOff = false;
        boolean skippedForMobileGatewayOff = false;
        // Works on the tender at the cursor's current row. A null cursor means nothing is pending,
        // so deposits are written and the batch closes.
        if (viewModel.pendingTenderCursor == null) {
            saveDepositsAndCloseBatch();
        } else {
            isGatewaySupported = AppSettings.isGatewayEnabled();
            isTerminalCaptureSupported = PaymentTerminalHelper.isTerminalCapture();
            isTipAdjustSupported = PaymentTerminalHelper.isTipAdjustSupported();
            tender = getCartDatabaseWriter().cursorToTender(viewModel.pendingTenderCursor);

            // A terminal-captured tender needs both terminal capture and tip-adjust support; any
            // other tender needs the gateway enabled. A skipped tender only shows a message: the
            // cursor is not advanced and no further tender is processed from here.
            if (tender.isTerminalCapture()) {
                if (!isTerminalCaptureSupported || !isTipAdjustSupported) {
                    skippedForTerminalCaptureOff = true;
                }
            } else {
                if (!isGatewaySupported) {
                    skippedForMobileGatewayOff = true;
                }
            }

            if (skippedForTerminalCaptureOff) {
                DialogHelper.showMessageAlert(getActivity(), getString(R.string.adjust_tips_tender_skipped_terminal_capture_message));
            } else if (skippedForMobileGatewayOff) {
                DialogHelper.showMessageAlert(getActivity(), getString(R.string.adjust_tips_tender_skipped_host_capture_message));
            } else {
                processTender(tender);
            }
        }
    }

    private void moveToNextTenderIfApplicable() {
        // Advances to the next pending tender; after the last one the cursor is closed and the
        // pending-transaction and quarantine checks run again, this time calling
        // requestBatchClose(true).
        if (viewModel.pendingTenderCursor != null) {
            if (viewModel.pendingTenderCursor.moveToNext()) {
                processPendingTender();
            } else {
                // Now Close the cursor as we have completed all pending tenders
                viewModel.pendingTenderCursor.close();
                // Check if another batch close is required or close existing batch
                if (TransactionUploader.isRunning() || BatchManager.hasActionableTransactions(BatchManager.getCurrentBatchNumber())) {
                    viewModel.requestBatchClose(true);
                } else {
                    if (BatchManager.isBatchOpen(PrimaryCartManager.getPrimaryTransactionNumber())) {
                        DialogHelper.dismissProgress2(getActivity());
                        showQuarantineDialog();
                    } else {
                        saveDepositsAndCloseBatch();
                    }
                }
            }
        } else {
            PosLogger.logConfigWithTag(TAG, "moveToNextTenderIfApplicable - Cursor is Null");
        }
    }

    public void finalizeTender(TxDbTender tender) {
        Date utcTime = new Date();
        CartDatabaseWriter dbWriter = getCartDatabaseWriter();
        // Records the tender as finalized and completed by the current user, using one timestamp
        // for both date arguments and keeping its auth code, additional info and tip amount. A
        // false return from either database update throws IllegalStateException, which is not
        // caught here, so the cursor is not advanced on failure.
        if (!dbWriter.updateTenderCompletion(tender.getTransactionNumber(),
                tender.getTenderNumber(),
                utcTime,
                UserHelper.getUserId(),
                utcTime,
                TenderRecordStatus.Finalized,
                TenderCreditStatusType.Completed,
                tender.getAuthCode(),
                tender.getAdditionalInfo(),
                tender.getTipAmount())) {
            throw new IllegalStateException("Update Unadjusted Tender failed");
        }
        // The owning transaction is then set to ReadyToUpload with the same timestamp and user.
        if (!getCartDatabaseWriter().updateTransactionRevisionStatus(tender.getTransactionNumber(), utcTime, UserHelper.getUserId(), TransactionRecordStatus.ReadyToUpload)) {
            throw new IllegalStateException("EndOfDayFragment : completeFinalizeTenderActions : Problem updating Transaction with revision dateTime");
        }

        moveToNextTenderIfApplicable();
    }

    public void onTenderOperationFailed(TxDbTender tender) {
        PosLogger.logConfigWithTag(TAG, "handleTenderOperationFailed() Invoked");
        DialogHelper.dismissProgress2(getActivity());

        String title = getString(R.string.register_close_unexpected_finalize_error_title);
        String message;

        if (tender != null) {
            String amount = CurrencyFormatter.format(true, tender.getOrderAmount());

            String dateTime = "";
            // The message names the tender's order amount and a time formatted in the app's time
            // zone as month/day/year at hour:minute with AM or PM: the gateway authorization time
            // if present, else the revision time, else an empty string.
            if (tender.getAdditionalInfo().getGatewayAuthDateTime() != null) {
                dateTime = TextFormatUtils.formatDate(tender.getAdditionalInfo().getGatewayAuthDateTime(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");
            } else if (tender.getRevisionDateTime() != null) {
                dateTime = TextFormatUtils.formatDate(tender.getRevisionDateTime(), AppSettings.getTimeZone(), "MM/dd/yy' @ 'h:mm a");
            }

            message = getString(R.string.register_close_finalize_error_message_format, amount, dateTime);
        } else {
            message = getString(R.string.register_close_unexpected_finalize_error_message);
        }

        DialogHelper.showTitledAlert(getActivity(), title, message);

        // The cursor is closed on failure, ending the pending-tender pass; the field still holds
        // the closed cursor.
        if (viewModel.pendingTenderCursor != null) {
            viewModel.pendingTenderCursor.close();
        }
    }

    public void releaseCursorAfterCancel() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Closes the pending tender cursor if one is held; the field is not cleared, and
        // releaseCursor below does exactly the same.
        if (viewModel.pendingTenderCursor != null) {
            viewModel.pendingTenderCursor.close();
        }
    }

    public void releaseCursor() {
        PosLogger.logInvoked(Level.FINE, TAG);
        if (viewModel.pendingTenderCursor != null) {
            viewModel.pendingTenderCursor.close();
        }
    }


    //region Handling Tender Operation Events

    @Override
    protected void onNoPendingTenders() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Clearing the cursor makes processPendingTender go straight to writing deposits and
        // closing the batch.
        viewModel.pendingTenderCursor = null;
        processPendingTender();
    }

    @Override
    protected void onPendingTendersLoaded(Cursor conversation) {
        PosLogger.logInvoked(Level.FINE, TAG);
        // The cursor is placed on its first row before processing, since processPendingTender
        // reads the current row.
        viewModel.pendingTenderCursor = conversation;
        viewModel.pendingTenderCursor.moveToFirst();
        processPendingTender();
    }

    /**
     * A failed load does nothing here, so the close flow does not continue from it.
     */
    @Override
    protected void onPendingTendersLoadFailed() {
    }

    //endregion


    //endregion


    private void saveDepositsAndCloseBatch() {
        // Writes the deposit DTOs and, because of true, starts the batch close.
        updateDeposits(true);
    }

    private void updateDeposits(boolean instantUpload) {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Every call stamps each deposit with a new number from UniqueNumberGenerator, the current
        // time for creation and revision, the current user and the current batch number, so
        // refreshes, the email path and the close each restamp the same DTOs.
        for (BatchDepositDto deposit : getBatchReport().getDeposits()) {
            Date creationDateTime = new Date();
            deposit.setBatchDepositNumber(UniqueNumberGenerator.next());
            deposit.setCreationDateTime(creationDateTime);
            deposit.setRevisionDateTime(creationDateTime);
            deposit.setCreationUserId(UserHelper.getUserId());
            deposit.setRevisionUserId(UserHelper.getUserId());
            deposit.setBatchNumber(BatchManager.getCurrentBatchNumber());

            // Deposit and over/short amounts are parsed from the displayed text for each type, the
            // same values shown on screen and printed on the Z report.
            switch (deposit.getPaymentType()) {
                case Cash:
                    fillCashDeposit(deposit);
                    break;
                case Check:
                    fillCheckDeposit(deposit);
                    break;
                case CreditCard:
                    deposit.setDepositAmount(CurrencyFormatter.parse(creditCardDepositText.getText().toString()));
                    deposit.setOverShortAmount(CurrencyFormatter.parse(creditCardOverShortText.getText().toString()));
                    break;
                case DebitCard:
                    deposit.setDepositAmount(CurrencyFormatter.parse(debitCardDepositText.getText().toString()));
                    deposit.setOverShortAmount(CurrencyFormatter.parse(debitCardOverShortText.getText().toString()));
                    break;
                case GiftCertificate:
                    fillGiftCertificateDeposit(deposit);
                    break;
                case GiftCard:
                    deposit.setDepositAmount(CurrencyFormatter.parse(giftCardDepositText.getText().toString()));
                    deposit.setOverShortAmount(CurrencyFormatter.parse(giftCardOverShortText.getText().toString()));
                    break;
                case EbtCard:
                    deposit.setDepositAmount(CurrencyFormatter.parse(ebtDepositText.getText().toString()));
                    deposit.setOverShortAmount(CurrencyFormatter.parse(ebtOverShortText.getText().toString()));
                    break;
                case CustomTender:
                    fillCustomTenderDeposit(deposit);
                    break;
                default:
            }
        }

        // Only the close path passes true; refresh and email just keep the DTOs current.
        if (instantUpload) {
            startBatchClose();
        }
    }

    private void fillCashDeposit(BatchDepositDto deposit) {
        PosLogger.logInvoked(Level.FINE, TAG);

        // A missing deposit of this type is logged at SEVERE and skipped.
        if (deposit == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "Deposit is null");

        } else {
            deposit.setDepositAmount(CurrencyFormatter.parse(cashDepositText.getText().toString()));
            deposit.setOverShortAmount(CurrencyFormatter.parse(cashOverShortText.getText().toString()));
        }
    }

    private void fillCheckDeposit(BatchDepositDto deposit) {
        PosLogger.logInvoked(Level.FINE, TAG);

        if (deposit == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "Deposit is null");
        } else {
            deposit.setDepositAmount(CurrencyFormatter.parse(checkDepositText.getText().toString()));
            deposit.setOverShortAmount(CurrencyFormatter.parse(checkOverShortText.getText().toString()));
        }
    }

    private void fillGiftCertificateDeposit(BatchDepositDto deposit) {
        PosLogger.logInvoked(Level.FINE, TAG);

        if (deposit == null) {
            PosLogger.logInvokedWith(Level.SEVERE, TAG, "Deposit is null");
        } else {
            deposit.setDepositAmount(CurrencyFormatter.parse(giftCertificateDepositText.getText().toString()));
            deposit.setOverShortAmount(CurrencyFormatter.parse(giftCertificateOverShortText.getText().toString()));
        }
    }

    private void fillCustomTenderDeposit(BatchDepositDto deposit) {
        PosLogger.logInvoked(Level.FINE, TAG);

        // Finds the row tagged with this deposit's custom tender id and copies its deposit and
        // over/short texts, stopping at the first match; with no matching row the DTO keeps its
        // values.
        for (int i = 0; i < customTendersContainer.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) customTendersContainer.getChildAt(i);
            TextView deposited = (TextView) viewGroup.findViewById(R.id.tender_deposit_amount);
            TextView overShort = (TextView) viewGroup.findViewById(R.id.tender_over_short_amount);
            if ((Integer) (viewGroup.getTag()) == deposit.getCustomTenderFields().getCustomTenderId()) {
                deposit.setDepositAmount(CurrencyFormatter.parse(deposited.getText().toString()));
                deposit.setOverShortAmount(CurrencyFormatter.parse(overShort.getText().toString()));
                break;
            }
        }
    }


    //region Batch Close API Call

    private void closeBatch() {
        PosLogger.logInvoked(Level.INFO, TAG);

        // The close DTO carries the current batch number, the current time, the current user, all
        // batch transfers and the deposits as last written by updateDeposits.
        final BatchCloseDto batchCloseDto = BatchManager.buildBatchCloseDto(
                BatchManager.getCurrentBatchNumber(),
                new Date(),
                UserHelper.getUserId(),
                getBatchTransfers(),
                getBatchReport().getDeposits());

        BatchCloseTask batchCloseTask = new BatchCloseTask(getActivity(), batchCloseDto, null) {
            @Override
            protected void onPostExecute(Response<BatchDto> response) {
                // AsyncTask runs onPostExecute on the main thread, so the dialogs and the finish
                // call happen on the UI thread. Success closes the batch locally with the DTO's
                // close time and user and then ends the host activity; failure logs the response
                // DTO and passes the response to the inherited callbacks.
                super.onPostExecute(response);
                DialogHelper.dismissProgress2(this.getActivity());
                if (response.isSuccessful()) {
                    BatchManager.closeBatch(BatchManager.getCurrentBatchNumber(), batchCloseDto.getCloseDateTime(), batchCloseDto.getCloseUserId());
                    onBatchClosed();
                } else {
                    DtoAuditLogger.logDtoEvent(TAG, response.getDto());
                    EndOfDayFragment.this.callbacks.onResponse(response);
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets the close run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        batchCloseTask.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void startBatchClose() {
        PosLogger.logInvoked(Level.CONFIG, TAG);
        // The progress message opened here stays up until the close result or a terminal error
        // event dismisses it.
        DialogHelper.showProgressMessage(getActivity(), getString(R.string.progress_dialog_closing_batch));

        // With terminal capture the terminal batch is settled first and closeBatch runs only on
        // the terminal's OnComplete event; otherwise the server close starts at once.
        if (PaymentTerminalHelper.isTerminalCapture()) {
            startTerminalBatchClose();
        } else {
            closeBatch();
        }
    }

    //endregion



    //region Terminal Batch Close

    private void startTerminalBatchClose() {
        PosLogger.logInvoked(Level.CONFIG, TAG);
        // Results arrive through the terminal close observer attached in onContentViewReady.
        viewModel.startTerminalClose(getActivity());
    }

    private Observer<ViewBuilder> createTerminalCloseObserver(){
        return new Observer<ViewBuilder>() {
            @Override
            public void onChanged(ViewBuilder event) {
                if (event == null) {
                    PosLogger.logThrowableWithTag(TAG, new RuntimeException("Observed a null event emitted from lifecycle framework"));
                } else {
                    String eventName = event.getEventName();

                    // Configuration error, error, cancel and busy events each end with a toast;
                    // the in-progress and Saf events are only logged and leave the progress
                    // message up; OnSafTendersNotFound is ignored.
                    if ("OnTerminalConfigurationError".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnTerminalConfigurationError");
                        DialogHelper.dismissProgress2(getActivity());
                        // Configuration errors, errors, cancels and busy states dismiss the
                        // progress dialog.
                        DeviceHelper.showToast("Terminal Configuration Error", Toast.LENGTH_SHORT);
                    } else if ("OnError".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnError");
                        DialogHelper.dismissProgress2(getActivity());
                        DeviceHelper.showToast("Terminal Batch Settlement Error - Try Again", Toast.LENGTH_LONG);
                    } else if ("OnCancelled".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnCancelled");
                        DialogHelper.dismissProgress2(getActivity());
                        DeviceHelper.showToast("Terminal Batch Settlement Cancelled", Toast.LENGTH_SHORT);
                    } else if ("OnBusy".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnBusy");
                        DialogHelper.dismissProgress2(getActivity());
                        DeviceHelper.showToast("Terminal Batch Settlement Busy - Try Again", Toast.LENGTH_LONG);
                    } else if ("OnInProgress".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnInProgress");
                    } else if ("OnSafUploadInProgress".equals(eventName)){
                        PosLogger.logConfigWithTag(TAG,"TerminalBatchCloseOnSafUploadInProgress");
                    } else if ("OnSafUploadComplete".equals(eventName)) {
                        PosLogger.logConfigWithTag(TAG, "TerminalBatchCloseOnSafUploadComplete");
                    } else if ("OnComplete".equals(eventName)) {
                        PosLogger.logConfigWithTag(TAG, "TerminalBatchCloseOnComplete");
                        // The terminal has settled, so the server close runs now under the
                        // progress message shown by startBatchClose.
                        closeBatch();
                    } else if ("OnSafTendersNotFound".equals(eventName)){
                        // do nothing
                    }
                }
            }
        };
    }

    //endregion



    private void onBatchClosed() {
        DeviceHelper.showToast(getString(R.string.register_close_success), Toast.LENGTH_SHORT);
        // Finishing the host activity leaves the end-of-day screen once the batch is closed.
        getActivity().finish();
    }

    //endregion


    //region Fragment Results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PosLogger.logInvokedWith(Level.FINE, TAG, requestCode, resultCode, intent);
        // Only a successful result for the count-drawer request code 212 is handled. The returned
        // strings are parsed into counted amounts and the parcelables replace the view model's
        // cash counter quantities and custom tender wrapper before the screen and deposit DTOs are
        // updated.
        if (requestCode == 212 && resultCode == Activity.RESULT_OK) {
            viewModel.countedCash = CurrencyFormatter.parse(intent.getStringExtra("count_drawer_cash_amount"));
            viewModel.countedCheck = CurrencyFormatter.parse(intent.getStringExtra("count_drawer_check_amount"));
            viewModel.countedGiftCertificate = CurrencyFormatter.parse(intent.getStringExtra("count_drawer_gift_certificate_amount"));
            viewModel.cashCounterQuantities = intent.getParcelableExtra("cash_counter_quantities");
            viewModel.customTenderWrapper = intent.getParcelableExtra("count_drawer_custom_tenders_wrapper");
            updateCountedValues();
        }
    }

    //endregion

}
