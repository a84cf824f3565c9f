/*
 * Renders point-of-sale batch reports as Android views appended in order to one caller-supplied
 * LinearLayout. Each public build method first lays out a shared header: merchant lines, the
 * generation time, the title and register, batch and user rows. It then adds a body specific to
 * that report. Short lines are described as TextFormat objects, which addTextFormat turns into
 * single text views or weighted horizontal rows. Longer lists become RecyclerViews backed by
 * adapters. The context, time zone and container are fixed at construction, and the title is read
 * when the header is built, so setReportTitle must come first. Nothing is ever removed from the
 * container, so every build call appends to whatever it already holds.
 */
package com.selbetia.pos.receipt;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.ui.adapters.BatchReportTipAdapter;
import com.selbetia.pos.ui.adapters.BatchTenderAdapter;
import com.selbetia.pos.ui.adapters.TaxListAdapter;
import com.selbetia.pos.ui.adapters.TransactionReportAdapter;
import com.selbetia.pos.ui.adapters.UserListAdapter;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds report views into a LinearLayout.
 */
public class ReceiptReportBuilder
{
    private static final String TAG = ReceiptReportBuilder.class.getName();

    /**
     * Builds every view and resolves all strings, colours, dimensions and fonts; every view
     * created here is tied to this context.
     */
    protected Context context;
    /**
     * The only output target: every add helper appends to it in call order. Building twice into
     * the same container stacks two reports one after the other.
     */
    protected LinearLayout container;
    /**
     * Read by the transaction, tenders, tips and users reports when their header is built; when
     * null or empty, addTitle adds no title line. buildCashCounterReport uses its own title
     * argument instead.
     */
    protected String reportTitle;
    /**
     * Applied to the generation timestamp in formatDate and also handed to
     * TransactionReportAdapter, so header time and row times use the same zone.
     */
    private TimeZone timeZone;

    /**
     * Only stores the shared collaborators; nothing is added to the container until a build method
     * runs.
     */
    public ReceiptReportBuilder(Context context, TimeZone timeZone, LinearLayout container) {
        this.context = context;
        this.timeZone = timeZone;
        this.container = container;
    }

    /**
     * Returns this so it chains into a build call, e.g. new ReceiptReportBuilder(ctx, tz,
     * layout).setReportTitle(t).buildTendersReport(r); it must come before the build because the
     * title is read while the header is laid out.
     */
    public ReceiptReportBuilder setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
        return this;
    }

    /**
     * Sequence is header, spacer, transactions, divider, taxes and fees, divider, totals. The
     * dividers separate the sections whether each one shows a list or its empty-state message.
     */
    public void buildTransactionReport(BatchReportDetailed report) {
        // Thrown before anything is appended, so a rejected call leaves the container untouched.
        if (report == null)
            throw new IllegalArgumentException("buildTransactionReport: BatchReportDetailed cannot be null");

        addHeader(reportTitle);
        addSpacer(container);

        addTransactionList(report);
        addDivider(container);

        addTaxList(report);
        addDivider(container);

        addTotals(report);
    }

    /**
     * Header and spacer, then either a no-tenders message or a tender list whose adapter receives
     * the whole report.
     */
    public void buildTendersReport(BatchReportDetailed report) {
        if (report == null)
            throw new IllegalArgumentException("buildTendersReport: BatchReportDetailed cannot be null");

        addHeader(reportTitle);
        addSpacer(container);

        addTenderList(report);
    }

    /**
     * Same shape as the tenders report, with the tip section as its body.
     */
    public void buildTipsReport(BatchReportDetailed report) {
        if (report == null)
            throw new IllegalArgumentException("buildTransactionReport: BatchReportDetailed cannot be null");

        addHeader(reportTitle);
        addSpacer(container);

        addTipList(report);
    }

    /**
     * Unlike the other reports, no spacer follows the header, so the user list sits directly under
     * the session rows.
     */
    public void buildUsersReport(List<BatchReportUser> users) {
        if (users == null)
            throw new IllegalStateException("buildUsersReport: List<BatchReportUser> cannot be null");

        addHeader(reportTitle);

        // A LinearLayoutManager built from just a context stacks the adapter's rows vertically.
        RecyclerView.LayoutManager userListLayoutManager = new LinearLayoutManager(context);
        UserListAdapter userListAdapter = new UserListAdapter(users);

        RecyclerView listView = new RecyclerView(context);
        // Full container width and a height that wraps its rows, so the list takes the space of
        // its content rather than a fixed height.
        listView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        listView.setLayoutManager(userListLayoutManager);
        listView.setAdapter(userListAdapter);

        container.addView(listView);
    }

    /**
     * Shared by every report. The order is merchant lines, spacer, generated-on label, current
     * time, spacer, divider, title, divider, session rows. The time shown is taken when this runs,
     * not from any report data.
     */
    private void addHeader(String title) {
        addMerchantHeader();
        addSpacer(container);
        addGeneratedLabel(context);
        // The pattern prints the full month name, day, four-digit year, the literal word at, then
        // 12-hour time with an AM/PM marker. formatDate applies Locale.US and the builder's time
        // zone.
        addDate(new Date(), "MMMM d, yyyy 'at' h:mm a");
        addSpacer(container);
        addDivider(container);
        addTitle(title);
        addDivider(container);
        addSessionInfo();
    }

    /**
     * The lists run in parallel. valueList holds one heading per tender, and index i of
     * openingValues, closingValues and variances belongs to that same tender. titleList holds the
     * three row labels for opening, counted and variance. The body is per-tender blocks between
     * two dividers, then a spacer and the summary rows.
     */
    public void buildCashCounterReport(String title,
                                   String cashCounterTotal,
                                   List<String> titleList,
                                   List<String> valueList,
                                   List<String> closingValues,
                                   List<String> openingValues,
                                   List<String> variances) {
        // Uses the title argument, so reportTitle is not consulted for this report.
        addHeader(title);
        addDivider(container);
        addTenderRows(titleList, valueList, closingValues, openingValues, variances);
        addDivider(container);
        addSpacer(container);
        addCashCounterSection(cashCounterTotal, titleList, valueList, closingValues, openingValues, variances);
    }

    /**
     * Up to three summary rows: total opening cash, total cash at the register and total variance.
     * Only the middle row is always added; the other two depend on which lists are non-null.
     */
    private void addCashCounterSection(
            String cashCounterTotal,
            List<String> titleList,
            List<String> valueList,
            List<String> closingValues,
            List<String> openingValues,
            List<String> variances)
    {
        // add cash opening amount, if available
        if (hasList(titleList) && openingValues != null) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(titleList.get(0)); // 1st item reserved for opening(was counted/was expected)
            BigDecimal totalOpeningCash = BigDecimal.ZERO;
            // Parses and sums every opening value, e.g. values parsing to 10.00 and 5.50 give
            // 15.50, which is then formatted back into a label. An empty list yields zero.
            // Starting from BigDecimal.ZERO keeps the sum in exact decimal arithmetic.
            for (String v : openingValues) totalOpeningCash = totalOpeningCash.add(CurrencyFormatter.parse(v));
            String totalOpeningCashLabel = CurrencyFormatter.format(true, totalOpeningCash);
            textFormat.setFooter(totalOpeningCashLabel);
            addTextFormat(textFormat, container);
        }

        // add total cash at register
        TextFormat textFormat = new TextFormat();
        textFormat.setType(TextFormat.TextKind.Text);
        textFormat.setSize(TextFormat.TextSize.Medium);
        textFormat.setStyle(TextFormat.FontStyle.Regular);
        textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
        // With a non-null titleList its second label is read, so such a list needs at least two
        // entries here and three for the variance row. Without one, the fallback string resource
        // labels the row.
        if (hasList(titleList)) {
            textFormat.setHint(titleList.get(1)); // 2nd item reserved for counted(was counted/was expected)
        } else {
            textFormat.setHint(context.getString(R.string.printer_receipt_cash_counter_total));
        }
        // The caller's total is printed as given; it is not recomputed from closingValues.
        textFormat.setFooter(cashCounterTotal);
        addTextFormat(textFormat, container);

        // add total variance, if available
        if (hasList(titleList) && valueList != null && closingValues != null && variances != null) {
            TextFormat varianceTextFormat = new TextFormat();
            varianceTextFormat.setType(TextFormat.TextKind.Text);
            varianceTextFormat.setSize(TextFormat.TextSize.Medium);
            varianceTextFormat.setStyle(TextFormat.FontStyle.Regular);
            varianceTextFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            // The hint joins the variance label and the total label with a single space.
            varianceTextFormat.setHint(titleList.get(2) + " " + context.getString(R.string.printer_receipt_cash_counter_total));
            BigDecimal totalVariance = BigDecimal.ZERO;
            // Same summation as the opening total, e.g. variances parsing to -2.00 and 0.50 total
            // -1.50.
            for (String v : variances) totalVariance = totalVariance.add(CurrencyFormatter.parse(v));
            String totalVarianceLabel = CurrencyFormatter.format(true, totalVariance);
            varianceTextFormat.setFooter(totalVarianceLabel);
            addTextFormat(varianceTextFormat, container);
        }
    }

    /**
     * Tests only for null, so an empty list still counts as present.
     */
    private boolean hasList(List<String> list) {
        return list != null;
    }

    /**
     * Emits one block per tender: a bold centred heading, then opening, counted and variance rows,
     * then a spacer.
     */
    private void addTenderRows(List<String> titleList,
                               List<String> valueList,
                               List<String> closingValues,
                               List<String> openingValues,
                               List<String> variances) {
        // Any null list means nothing at all is added, not even the no-tenders message, so the
        // space between the surrounding dividers stays blank.
        if (titleList == null ||
                valueList == null ||
                closingValues == null ||
                openingValues == null ||
                variances == null)
            return;

        // Emptiness is judged on valueList alone.
        if (valueList.size() == 0) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(context.getString(R.string.reports_fragment_no_tenders));
            addTextFormat(textFormat, container);
        }
        else {
            // The loop bound comes from valueList, and the same i indexes openingValues,
            // closingValues and variances. Each of those needs at least valueList.size() entries,
            // or get(i) throws IndexOutOfBoundsException, and titleList needs three entries.
            // Example: two tenders produce two blocks, each a heading, three rows and a spacer.
            for (int i = 0; i < valueList.size(); i++) {
                TextFormat title = new TextFormat();
                title.setType(TextFormat.TextKind.Text);
                title.setSize(TextFormat.TextSize.Medium);
                title.setStyle(TextFormat.FontStyle.Bold);
                title.setAlignment(TextFormat.TextAlignment.Center);
                // Entries of valueList are used as the block heading, not as amounts.
                title.setText(valueList.get(i));
                addTextFormat(title, container);

                // add opening value
                TextFormat openingTextFormat = new TextFormat();
                openingTextFormat.setType(TextFormat.TextKind.Text);
                openingTextFormat.setSize(TextFormat.TextSize.Medium);
                openingTextFormat.setStyle(TextFormat.FontStyle.Regular);
                openingTextFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
                openingTextFormat.setHint(titleList.get(0)); // 1st item reserved for opening(was counted/was expected)
                openingTextFormat.setFooter(openingValues.get(i));
                addTextFormat(openingTextFormat, container);

                // add closing value
                TextFormat closingTextFormat = new TextFormat();
                closingTextFormat.setType(TextFormat.TextKind.Text);
                closingTextFormat.setSize(TextFormat.TextSize.Medium);
                closingTextFormat.setStyle(TextFormat.FontStyle.Regular);
                closingTextFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
                closingTextFormat.setHint(titleList.get(1)); // 2nd item reserved for counted(was counted/was expected)
                closingTextFormat.setFooter(closingValues.get(i));
                addTextFormat(closingTextFormat, container);

                // add variance
                TextFormat varianceTextFormat = new TextFormat();
                varianceTextFormat.setType(TextFormat.TextKind.Text);
                varianceTextFormat.setSize(TextFormat.TextSize.Medium);
                varianceTextFormat.setStyle(TextFormat.FontStyle.Regular);
                varianceTextFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
                varianceTextFormat.setHint(titleList.get(2)); // 3rd item reserved for variance(was counted/was expected)
                varianceTextFormat.setFooter(variances.get(i));
                addTextFormat(varianceTextFormat, container);

                // Separates consecutive blocks; the last block also gets one before the divider
                // that follows in buildCashCounterReport.
                addSpacer(container);
            }
        }
    }

    /**
     * The transaction detail list must be non-null, since its size is read directly. An empty list
     * shows a centred message instead of an empty RecyclerView.
     */
    private void addTransactionList(BatchReportDetailed report) {
        if (report.getTransactionDetails().size() == 0) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(context.getString(R.string.reports_fragment_no_transactions));
            addTextFormat(textFormat, container);
        }
        else {
            RecyclerView.LayoutManager transactionLayoutManager = new LinearLayoutManager(context);
            // Gets the builder's time zone so row times line up with the header timestamp.
            TransactionReportAdapter transactionReportAdapter = new TransactionReportAdapter(context, report.getTransactionDetails(), timeZone);

            RecyclerView listView = new RecyclerView(context);
            listView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            listView.setLayoutManager(transactionLayoutManager);
            listView.setAdapter(transactionReportAdapter);

            container.addView(listView);
        }
    }

    /**
     * The empty message appears only when both tax and fee lists are empty. If either list has
     * entries, a heading is followed by one list built from both.
     */
    private void addTaxList(BatchReportDetailed report) {
        if (report.getTaxDetails().size() == 0 &&
                report.getFeeDetails().size() == 0) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(context.getString(R.string.reports_fragment_no_taxes));
            addTextFormat(textFormat, container);
        }
        else {
            TextFormat taxTitle = new TextFormat();
            taxTitle.setType(TextFormat.TextKind.Text);
            taxTitle.setSize(TextFormat.TextSize.Medium);
            taxTitle.setStyle(TextFormat.FontStyle.Bold);
            taxTitle.setAlignment(TextFormat.TextAlignment.Left);
            // Uses the getString helper, which resolves through the same context as the direct
            // context.getString calls elsewhere.
            taxTitle.setText(getString(R.string.reports_fragment_tax_summary));
            addTextFormat(taxTitle, container);

            RecyclerView.LayoutManager taxListLayoutManager = new LinearLayoutManager(context);
            // The adapter receives both the tax and the fee lists.
            TaxListAdapter taxListAdapter = new TaxListAdapter(context, report.getTaxDetails(), report.getFeeDetails());

            RecyclerView listView = new RecyclerView(context);
            listView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            listView.setLayoutManager(taxListLayoutManager);
            listView.setAdapter(taxListAdapter);

            container.addView(listView);
        }
    }

    /**
     * The emptiness test reads getTenderDetails, but the adapter is given the whole report to
     * render from.
     */
    private void addTenderList(BatchReportDetailed report) {
        if (report.getTenderDetails().size() == 0) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(context.getString(R.string.reports_fragment_no_tenders));
            addTextFormat(textFormat, container);
        }
        else {
            RecyclerView.LayoutManager tenderLayoutManager = new LinearLayoutManager(context);
            BatchTenderAdapter tenderAdapter = new BatchTenderAdapter(context, report);

            RecyclerView listView = new RecyclerView(context);
            listView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            listView.setLayoutManager(tenderLayoutManager);
            listView.setAdapter(tenderAdapter);

            container.addView(listView);
        }
    }

    /**
     * When tips exist, a bold centred employee-totals heading and a spacer come before a list
     * whose adapter receives the whole report.
     */
    private void addTipList(BatchReportDetailed report) {
        if (report.getTipDetails().size() == 0) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(context.getString(R.string.reports_fragment_no_user_tips));
            addTextFormat(textFormat, container);
        }
        else {
            TextFormat tipTitle = new TextFormat();
            tipTitle.setType(TextFormat.TextKind.Text);
            tipTitle.setSize(TextFormat.TextSize.Medium);
            tipTitle.setStyle(TextFormat.FontStyle.Bold);
            tipTitle.setAlignment(TextFormat.TextAlignment.Center);
            tipTitle.setText(context.getString(R.string.reports_fragment_employee_totals));
            addTextFormat(tipTitle, container);
            addSpacer(container);

            RecyclerView.LayoutManager tipListLayoutManager = new LinearLayoutManager(context);
            BatchReportTipAdapter tipAdapter = new BatchReportTipAdapter(context, report);

            RecyclerView listView = new RecyclerView(context);
            listView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            listView.setLayoutManager(tipListLayoutManager);
            listView.setAdapter(tipAdapter);

            container.addView(listView);
        }
    }

    /**
     * Label/amount rows for subtotal, tax and fees, tip and discount, then a divider and the sales
     * total. Each row appears only when CurrencyFormatter.format returns non-empty text for its
     * value. These calls pass false as the first argument, while the cash counter sums pass true.
     */
    private void addTotals(BatchReportDetailed report) {
        String subtotalLabel = CurrencyFormatter.format(false, report.getSubtotal());
        if (!TextUtils.isEmpty(subtotalLabel)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_subtotal));
            textFormat.setFooter(subtotalLabel);
            addTextFormat(textFormat, container);
        }

        // Shows the combined tax and fee total, matching addTaxList, which lists both kinds.
        String taxLabel = CurrencyFormatter.format(false, report.getTaxAndFeeTotal());
        if (!TextUtils.isEmpty(taxLabel)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_tax));
            textFormat.setFooter(taxLabel);
            addTextFormat(textFormat, container);
        }

        String tipLabel = CurrencyFormatter.format(false, report.getTipTotal());
        if (!TextUtils.isEmpty(tipLabel)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_tip));
            textFormat.setFooter(tipLabel);
            addTextFormat(textFormat, container);
        }

        String discountLabel = CurrencyFormatter.format(false, report.getDiscountTotal());
        if (!TextUtils.isEmpty(discountLabel)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_discount));
            textFormat.setFooter(discountLabel);
            addTextFormat(textFormat, container);
        }

        // Added unconditionally, so the divider appears even when every row above it was skipped.
        addDivider(container);

        String totalLabel = CurrencyFormatter.format(false, report.getSalesTotal());
        if (!TextUtils.isEmpty(totalLabel)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_total));
            textFormat.setFooter(totalLabel);
            addTextFormat(textFormat, container);
        }
    }

    /**
     * Register, batch and user rows, each added only when its text is non-empty. The values are
     * read from AppSettings, BatchManager and UserHelper at the moment the header is built.
     */
    private void addSessionInfo() {
        String registerName = AppSettings.getRegisterName();
        String batchRef;
        // Any number above -1 is printed as is, e.g. 0 prints 0 and 7 prints 7; -1 or less prints
        // the unavailable label. The number is fetched twice, once for the test and once for the
        // value.
        if (BatchManager.getCurrentLocalBatchNumber() > -1)
            batchRef = String.valueOf(BatchManager.getCurrentLocalBatchNumber());
        else
            batchRef = getString(R.string.reports_fragment_unavailable);
        String associateName = UserHelper.getDisplayName();

        if (!TextUtils.isEmpty(registerName)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_register));
            textFormat.setFooter(registerName);
            addTextFormat(textFormat, container);
        }

        if (!TextUtils.isEmpty(batchRef)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_batch));
            textFormat.setFooter(batchRef);
            addTextFormat(textFormat, container);
        }

        if (!TextUtils.isEmpty(associateName)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.TwoWaySplit);
            textFormat.setHint(getString(R.string.reports_fragment_user));
            textFormat.setFooter(associateName);
            addTextFormat(textFormat, container);
        }
    }

    /**
     * Bold centred merchant name, then a regular centred contact line; either one is skipped when
     * its setting is empty.
     */
    private void addMerchantHeader() {
        // name
        String merchantName = AppSettings.getLocationName();
        if (!TextUtils.isEmpty(merchantName)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(merchantName);
            addTextFormat(textFormat, container);
        }

        // ie merchant contact information
        String merchantContact = AppSettings.getReceiptContactInfo();
        if (!TextUtils.isEmpty(merchantContact)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(merchantContact);
            addTextFormat(textFormat, container);
        }
    }

    /**
     * Large bold centred text. A null or empty title adds nothing, so the header goes straight
     * from one divider to the next.
     */
    private void addTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Large);
            textFormat.setStyle(TextFormat.FontStyle.Bold);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(title);
            addTextFormat(textFormat, container);
        }
    }

    /**
     * The context parameter shadows the field; addHeader passes the field, so both refer to the
     * same object.
     */
    private void addGeneratedLabel(Context context) {
        TextFormat textFormat = new TextFormat();
        textFormat.setType(TextFormat.TextKind.Text);
        textFormat.setSize(TextFormat.TextSize.Medium);
        textFormat.setStyle(TextFormat.FontStyle.Regular);
        textFormat.setAlignment(TextFormat.TextAlignment.Center);
        textFormat.setText(context.getString(R.string.printer_receipt_label_generated_on));
        addTextFormat(textFormat, container);
    }

    /**
     * Skipped when the date is null or the pattern is empty, so no blank line is added.
     */
    private void addDate(Date date, String formatString) {
        if(date != null && !TextUtils.isEmpty(formatString)) {
            TextFormat textFormat = new TextFormat();
            textFormat.setType(TextFormat.TextKind.Text);
            textFormat.setSize(TextFormat.TextSize.Medium);
            textFormat.setStyle(TextFormat.FontStyle.Regular);
            textFormat.setAlignment(TextFormat.TextAlignment.Center);
            textFormat.setText(formatDate(date, formatString));
            addTextFormat(textFormat, container);
        }
    }

    /**
     * A fresh SimpleDateFormat per call keeps no formatter state between calls. Locale.US fixes
     * month names and the AM/PM marker to English whatever the device locale; the time zone comes
     * from the constructor.
     */
    protected String formatDate(Date date, String formatString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    // Format linear layout
    protected void addTextFormat(TextFormat textFormat, LinearLayout container) {
        // Left, Right and Center put getText into a single wrap-content view with START, END or
        // CENTER_HORIZONTAL gravity. The split kinds ignore the text and build a weighted row from
        // hint, subtitle and footer, with TwoWaySplit using only hint and footer. An alignment not
        // listed here adds nothing.
        switch (textFormat.getAlignment()) {
            case Left:
                container.addView(createTextView(
                        textFormat.getText(),
                        Gravity.START,
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;
            case Right:
                container.addView(createTextView(
                        textFormat.getText(),
                        Gravity.END,
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;
            case Center:
                container.addView(createTextView(
                        textFormat.getText(),
                        Gravity.CENTER_HORIZONTAL,
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;
            case ThreeWaySplit:
                container.addView(createThreeWayRow(
                        textFormat.getHint(),
                        textFormat.getSubtitle(),
                        textFormat.getFooter(),
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;
            case ThreeWaySplitCentered:
                container.addView(createCenteredThreeWayRow(
                        textFormat.getHint(),
                        textFormat.getSubtitle(),
                        textFormat.getFooter(),
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;
            case TwoWaySplit:
                container.addView(createTwoWayRow(
                        textFormat.getHint(),
                        textFormat.getFooter(),
                        textFormat.getSize(),
                        textFormat.getStyle())
                );
                break;

        }
    }

    /**
     * An invisible gap: same height and margins as addDivider but with no background, so it only
     * adds vertical space.
     */
    protected void addSpacer(LinearLayout container) {
        View v = new View(context);
        // The height and the top and bottom margins come from DisplayUtils.pxToDp applied to 2 and
        // 8.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.pxToDp(this.context, 2.0f));
        layoutParams.setMargins(0, DisplayUtils.pxToDp(this.context, 8.0f), 0 ,DisplayUtils.pxToDp(this.context, 8.0f));

        v.setLayoutParams(layoutParams);
        container.addView(v);
    }

    /**
     * Same geometry as addSpacer, but filled with the bg_divider colour, so it draws a full-width
     * line.
     */
    protected void addDivider(LinearLayout container) {
        View v = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.pxToDp(this.context, 2.0f));
        layoutParams.setMargins(0,DisplayUtils.pxToDp(this.context, 8.0f), 0,DisplayUtils.pxToDp(this.context, 8.0f));

        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_divider));
        container.addView(v);
    }

    /**
     * Shorthand for resolving a string resource through the builder's context.
     */
    protected String getString(int stringId) {
        return context.getString(stringId);
    }

    /**
     * The gravity is used twice: as layout gravity, which places the wrap-content view across the
     * vertical container, and as text gravity inside the view. The size is applied in SP from
     * getTextSize, the font name comes from getFontName, and the colour is text_normal.
     */
    private iM3TextView createTextView(String text, int gravity, TextFormat.TextSize fontTextSize, TextFormat.FontStyle fontStyle) {
        iM3TextView textView = new iM3TextView(context);
        textView.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(fontTextSize));
        textView.setFont(getFontName(fontStyle));
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        textView.setGravity(gravity);
        return textView;
    }

    /**
     * A width of 0 with a weight makes the parent LinearLayout share horizontal space by the
     * weight ratio instead of by content width.
     */
    private iM3TextView createWeightedTextView(String text, float weight, int gravity, TextFormat.TextSize fontTextSize, TextFormat.FontStyle fontStyle) {
        iM3TextView textView = new iM3TextView(context);
        textView.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        layoutParams.gravity = gravity;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(fontTextSize));
        textView.setFont(getFontName(fontStyle));
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        textView.setGravity(gravity);
        return textView;
    }

    /**
     * Weights 0.5, 0.25 and 0.25 mean that in a row 400 units wide the hint gets 200 and subtitle
     * and footer get 100 each. The footer is aligned to the end edge.
     */
    private LinearLayout createThreeWayRow(String hint, String subtitle, String footer, TextFormat.TextSize fontTextSize, TextFormat.FontStyle fontStyle) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView hintionTextView = createWeightedTextView(hint, 0.5f, Gravity.START, fontTextSize, fontStyle);
        TextView subtitleTextView = createWeightedTextView(subtitle, 0.25f, Gravity.START, fontTextSize, fontStyle);
        TextView footerTextView = createWeightedTextView(footer, 0.25f, Gravity.END, fontTextSize, fontStyle);

        linearLayout.addView(hintionTextView);
        linearLayout.addView(subtitleTextView);
        linearLayout.addView(footerTextView);
        return linearLayout;
    }

    /**
     * Weights 0.33, 0.34 and 0.33 split the row into near-equal thirds, with the middle text
     * centred.
     */
    private LinearLayout createCenteredThreeWayRow(String hint, String subtitle, String footer, TextFormat.TextSize fontTextSize, TextFormat.FontStyle fontStyle) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView hintTextView = createWeightedTextView(hint, 0.33f, Gravity.START, fontTextSize, fontStyle);
        TextView subtitleTextView = createWeightedTextView(subtitle, 0.34f, Gravity.CENTER, fontTextSize, fontStyle);
        TextView footerTextView = createWeightedTextView(footer, 0.33f, Gravity.END, fontTextSize, fontStyle);

        linearLayout.addView(hintTextView);
        linearLayout.addView(subtitleTextView);
        linearLayout.addView(footerTextView);
        return linearLayout;
    }

    /**
     * Two equal halves, label at the start and value at the end. Every label/amount row in these
     * reports goes through here.
     */
    private LinearLayout createTwoWayRow(
            String hint,
            String footer,
            TextFormat.TextSize fontTextSize,
            TextFormat.FontStyle fontStyle
    ) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView hintTextView = createWeightedTextView(
                hint,
                0.5f,
                Gravity.START,
                fontTextSize,
                fontStyle
        );

        TextView footerTextView = createWeightedTextView(
                footer,
                0.5f,
                Gravity.END,
                fontTextSize,
                fontStyle
        );

        linearLayout.addView(hintTextView);
        linearLayout.addView(footerTextView);
        return linearLayout;
    }

    /**
     * getDimension returns pixels, and dividing by density gives a dp-scaled number that
     * createTextView applies as SP. Example: a dimension resolving to 36 px at density 3.0 becomes
     * 12, set as 12 sp. Any value other than Small or Medium, including Large and null, uses
     * text_large.
     */
    private float getTextSize(TextFormat.TextSize fontTextSize) {
        float size;
        if (fontTextSize == TextFormat.TextSize.Small)
        {
            size = context.getResources().getDimension(R.dimen.text_small);
        }
        else if (fontTextSize == TextFormat.TextSize.Medium)
        {
            size = context.getResources().getDimension(R.dimen.text_medium);
        }
        else
        {
            size = context.getResources().getDimension(R.dimen.text_large);
        }
        float density = context.getResources().getDisplayMetrics().density;
        return size/density;
    }

    /**
     * Maps a style to a font-name string resource for iM3TextView.setFont. Bold and Italic have
     * their own strings; Regular, null and any other value get font_regular.
     */
    private String getFontName(TextFormat.FontStyle fontStyle) {
        String fontName;
        if (fontStyle == TextFormat.FontStyle.Bold) {
            fontName = getString(R.string.font_bold);
        } else if (fontStyle == TextFormat.FontStyle.Italic) {
            fontName = getString(R.string.font_italic);
        } else {
            fontName = getString(R.string.font_regular);
        }
        return fontName;
    }
}
