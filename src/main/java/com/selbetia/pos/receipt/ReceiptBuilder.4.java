package com.selbetia.pos.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Assembles receipts as ordered lists of ReceiptElement entries. Each public build method clears
 * the builder's own list and returns that same field, so the order of add calls is the printed
 * order.
 */
public class ReceiptBuilder {
    private static final String TAG = ReceiptBuilder.class.getName();

    private Context context;

    private AccountType accountType;

    private List<ReceiptElement> lines;

    private String logoPath;
    private String headerText;
    private String storeAddress;
    private String footerText;

    private String deviceName;
    private String note;

    /**
     * Cash count receipt: header, double-divided denomination lines, then the totals section with
     * only the note.
     */
    public List<ReceiptElement> buildCashCountReceipt(Date date, List<CashCounterActivity.CashCounterDenomination> denominations, String note, String cashierName, String terminalNumber) {
        // Must run first, or elements from an earlier build would be printed again.
        resetLines();

        addReceiptHeader("Cash Count", date, cashierName, terminalNumber);
        addDoubleDivider();
        addCashCounterItemLines(denominations);
        addDoubleDivider();
        // The five nulls leave only the note for the totals section, since a cash count has no
        // batch counts or net sales.
        addTotalsSection(note, null, null, null, null, null);
        addNotProductionBanner(true);

        return lines;
    }

    /**
     * The label and value lists are matched by position, so each label list must line up with its
     * value list.
     */
    public List<ReceiptElement> buildBatchCloseReceipt(String title, String note, List<String> currentBatchTransactionCountLabels, List<String> currentBatchTransactionCountValues, List<String> stationBatchNetsaleAmountLabels, List<String> stationBatchNetsaleAmountValues, List<String> currentBatchNetsaleAmountLabels, String[] currentBatchCashComponentValues, List<TxDbBatchTransfer> batchTransfers) {
        resetLines();

        printHeader(title);
        addDivider();

        // The same five lists feed both the tender lines and the totals section. The two sections
        // must read them the same way or the figures will differ.
        addTenderLines(currentBatchTransactionCountLabels, currentBatchTransactionCountValues,
                stationBatchNetsaleAmountLabels, stationBatchNetsaleAmountValues,
                currentBatchNetsaleAmountLabels);

        addDivider();

        addTotalsSection(note, currentBatchTransactionCountLabels, currentBatchTransactionCountValues,
                stationBatchNetsaleAmountLabels, stationBatchNetsaleAmountValues,
                currentBatchNetsaleAmountLabels);

        addDivider();

        // The cash component block is left out in lite, pay-at-table and terminal modes, along
        // with the divider after it.
        if (!AppSettings.isLiteOrPayAtTableOrTerminal()) {
            addKeyValueLines(getReportLabels(), currentBatchCashComponentValues, context.getString(R.string.z_report_cash_component_title));
            addDivider();
        }

        // Transfers are optional here: with a null list the transfer section is skipped and the
        // banner follows the last divider.
        if(batchTransfers != null) {
            Map<Integer, String> userNameMap = buildUserNameMap(batchTransfers);
            addTransferLines(batchTransfers, userNameMap);
        }

        addNotProductionBanner(true);

        return lines;
    }

    /**
     * X report. Unlike the batch close receipt, batchTransfers is used without a null check, so
     * callers must pass a list, which may be empty.
     */
    public List<ReceiptElement> buildXReceipt(String[] currentBatchValues, List<TxDbBatchTransfer> batchTransfers) {
        resetLines();

        printHeader(context.getString(R.string.management_x_report_header));
        addDivider();

        addKeyValueLines(getReportLabels(), currentBatchValues, context.getString(R.string.x_report_cash_component_title));

        addDivider();

        // The name map is built from the same transfers it is used with, so user ids in the
        // transfers can be resolved to names.
        Map<Integer, String> userNameMap = buildUserNameMap(batchTransfers);
        addTransferLines(batchTransfers, userNameMap);

        addNotProductionBanner(true);

        return lines;
    }

    /**
     * Order number header in double size, bold and centered. The number is formatted with the
     * device default locale, so its digits follow that locale.
     */
    private void addOrderHeader(int orderNumber) {
        ReceiptElement titleElement = new ReceiptElement();
        titleElement.setElementType(ReceiptElement.ElementType.Text);
        titleElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        titleElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
        titleElement.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
        titleElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
        titleElement.setText(String.format(Locale.getDefault(), "Order #%1$d", orderNumber));
        lines.add(titleElement);
    }

    /**
     * Adds nothing, not even the feed, when the text is null or empty.
     */
    private void addCenteredLineWithFeed(String string) {
        if(!TextUtils.isEmpty(string)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            valueElement.setText(string);
            lines.add(valueElement);
            // The blank line goes after the text only, so an empty value leaves no gap.
            addLineFeed();
        }
    }

    private void addBoldCenteredLine(String string) {
        if(!TextUtils.isEmpty(string)) {
            ReceiptElement titleElement = new ReceiptElement();
            titleElement.setElementType(ReceiptElement.ElementType.Text);
            titleElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            titleElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            titleElement.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
            titleElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            titleElement.setText(string);
            lines.add(titleElement);
        }
    }

    /**
     * Passes the amount as the width reference with no value, so the result is blanks only.
     * Example: 9.99 gives width max(4, 4 + 1) = 5, which is five spaces, used to indent by one
     * amount column.
     */
    private String padAmount(BigDecimal amount) {
        return formatAmountColumn(null, amount);
    }

    // Left-aligns the amount in a column at least one character wider than maxAmount (minimum 4).
    private String formatAmountColumn(BigDecimal amount, BigDecimal maxAmount) {
        // A null maxAmount becomes the text "null", width 4 + 1 = 5. An amount longer than the
        // column is not cut; it only loses the padding.
        int maxLength = Math.max(4, String.valueOf(maxAmount).length() + 1);

        if (amount == null) {
            return String.format("%-" + maxLength + "s", "");
        }

        return String.format("%-" + maxLength + "s", String.valueOf(amount));
    }

    /**
     * One blank line; the count is fixed at 1 for every caller.
     */
    private void addLineFeed() {
        ReceiptElement emptyElement = new ReceiptElement();
        emptyElement.setElementType(ReceiptElement.ElementType.LineFeed);
        emptyElement.setLineFeedCount(1);

        lines.add(emptyElement);
    }

    /**
     * addDivider and addDoubleDivider differ only in the style number passed to the renderer. Keep
     * each caller on the style it uses now, or the printed separators will change.
     */
    private void addDivider() {
        ReceiptElement line = new ReceiptElement();
        line.setElementType(ReceiptElement.ElementType.Divider);
        line.setDividerStyle(2);

        lines.add(line);
    }

    private void addDoubleDivider() {
        ReceiptElement line = new ReceiptElement();
        line.setElementType(ReceiptElement.ElementType.Divider);
        line.setDividerStyle(4);

        lines.add(line);
    }

    /**
     * Unlike the other dividers, this type carries text settings, which keep it in normal width,
     * size and emphasis.
     */
    private void addUnderscoreDivider() {
        ReceiptElement dividerLine = new ReceiptElement();
        dividerLine.setElementType(ReceiptElement.ElementType.UnderscoreDivider);
        dividerLine.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        dividerLine.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        dividerLine.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);

        lines.add(dividerLine);
    }

    private void addLogo() {
        // Both a path and an existing file are required, so a missing logo adds no element rather
        // than an empty bitmap.
        if(!TextUtils.isEmpty(logoPath) && FileHelper.fileExists(logoPath)) {
            Bitmap image = FileHelper.loadBitmap(logoPath, false);
            ReceiptElement headerElement = new ReceiptElement();
            headerElement.setElementType(ReceiptElement.ElementType.Bitmap);
            headerElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            headerElement.setBitmap(image);
            lines.add(headerElement);
        }
    }

    /**
     * Prints headerText, not a separate store name field; an empty header adds no line.
     */
    private void addStoreName() {
        if(!TextUtils.isEmpty(headerText)) {
            ReceiptElement headerElement = new ReceiptElement();
            headerElement.setElementType(ReceiptElement.ElementType.Text);
            headerElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            headerElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            headerElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            headerElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            headerElement.setText(headerText);
            lines.add(headerElement);
        }
    }

    private void addStoreAddress() {
        if(!TextUtils.isEmpty(storeAddress)) {
            ReceiptElement addressElement = new ReceiptElement();
            addressElement.setElementType(ReceiptElement.ElementType.Text);
            addressElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            addressElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            addressElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            addressElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            addressElement.setText(storeAddress);
            lines.add(addressElement);
        }
    }

    /**
     * Uses the passed context, not the field, to look up the label string.
     */
    private void addGeneratedOnLabel(Context context) {
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setElementType(ReceiptElement.ElementType.Text);
        headerElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        headerElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
        headerElement.setText(context.getString(R.string.printer_receipt_label_generated_on));
        lines.add(headerElement);
    }

    private void addDateLine(Date date, String format) {
        // A null date or empty format adds no line.
        if(date != null && !TextUtils.isEmpty(format)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            valueElement.setText(formatDate(date, format));
            lines.add(valueElement);
        }
    }

    private void addDateTimeLine(Date date) {
        if(date != null) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            // Fixed pattern: two-digit month, day and year, the word "at", then a 12-hour time
            // with AM/PM. It is printed double size, unlike addDateLine.
            valueElement.setText(formatDate(date,"MM/dd/yy 'at' h:mm a"));
            lines.add(valueElement);
        }
    }

    /**
     * The refund number is always printed, with no empty check, because it is a primitive long.
     */
    private void addRefundNumber(long refundNumber) {
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setElementType(ReceiptElement.ElementType.Text);
        headerElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        headerElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
        headerElement.setLeftText("Refund #");
        headerElement.setRightText(String.valueOf(refundNumber));
        lines.add(headerElement);
    }

    private void addOptionalTransactionNumber(long transactionNumber, boolean includeTransactionNumber) {
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setElementType(ReceiptElement.ElementType.Text);
        headerElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        headerElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);

        // The "Transaction #" label is set only for Retail and Restaurant accounts or when the
        // flag is true. Otherwise only the number appears, on the right.
        if(accountType == AccountType.Retail || accountType == AccountType.Restaurant || includeTransactionNumber) {
            headerElement.setLeftText("Transaction #");
        }

        headerElement.setRightText(String.valueOf(transactionNumber));
        lines.add(headerElement);
    }

    /**
     * customFields must not be null. Fields not marked for the receipt are skipped, though their
     * values are still formatted.
     */
    private void addCustomFields(List<TransactionCustomFieldDto> customFields) {
        boolean isCustomFieldsPresent = false;

        for(TransactionCustomFieldDto customField : customFields) {
            String value = CustomFieldBuilder.formatFieldValue(customField);

            if(customField.isPrintOnReceipt()) {
                isCustomFieldsPresent = true;
                ReceiptElement nameElement = new ReceiptElement();
                nameElement.setElementType(ReceiptElement.ElementType.Text);
                nameElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                nameElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                nameElement.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                nameElement.setTextAlignment(ReceiptElement.TextAlignment.Left);
                nameElement.setText(customField.getFieldName());
                lines.add(nameElement);

                ReceiptElement valueElement = new ReceiptElement();
                valueElement.setElementType(ReceiptElement.ElementType.Text);
                valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                valueElement.setTextAlignment(ReceiptElement.TextAlignment.Left);
                // An empty formatted value prints "--" so the name line is never left without a
                // value.
                valueElement.setText(TextUtils.isEmpty(value) ? "--" : value);
                lines.add(valueElement);
                addLineFeed();
            }
        }

        // The divider is added only after at least one printed field, so a list with nothing
        // printable leaves no stray separator.
        if(isCustomFieldsPresent) {
            addDivider();
        }
    }

    /**
     * Used when a refund has no original transaction. The localized open refund text takes the
     * place of the number.
     */
    private void addOpenRefundLine() {
        ReceiptElement orderNumberElement = new ReceiptElement();
        orderNumberElement.setElementType(ReceiptElement.ElementType.Text);
        orderNumberElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        orderNumberElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        orderNumberElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        orderNumberElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
        orderNumberElement.setLeftText("Transaction #");
        orderNumberElement.setRightText(context.getString(R.string.open_refund));
        lines.add(orderNumberElement);
    }

    private void addRefundTitle() {
        ReceiptElement titleElement = new ReceiptElement();
        titleElement.setElementType(ReceiptElement.ElementType.Text);
        titleElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        titleElement.setTextMagnification(ReceiptElement.TextMagnification.OneHalf);
        titleElement.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
        titleElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
        titleElement.setText("REFUND RECEIPT");
        lines.add(titleElement);
    }

    private void addOrderNumber(int orderNumber) {
        ReceiptElement orderNumberElement = new ReceiptElement();
        orderNumberElement.setElementType(ReceiptElement.ElementType.Text);
        orderNumberElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);

        // Restaurant receipts show one centered, wide, bold line with the number inside the
        // string. Other account types use a label/value split with the number on the right.
        if(accountType == AccountType.Restaurant) {
            orderNumberElement.setTextMagnification(ReceiptElement.TextMagnification.Wide);
            orderNumberElement.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
            orderNumberElement.setTextAlignment(ReceiptElement.TextAlignment.Center);
            // The sale label is read from settings, so this line's wording changes with that
            // setting. The number is passed to the string resource as a format argument.
            orderNumberElement.setText(context.getString(R.string.printer_receipt_label_order_number, context.getString(AppSettings.getSaleLabelRes(false)), orderNumber));
        } else {
            orderNumberElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            orderNumberElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            orderNumberElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            orderNumberElement.setLeftText(context.getString(R.string.printer_receipt_label_ordernumber, context.getString(AppSettings.getSaleLabelRes(false))));
            orderNumberElement.setRightText(String.valueOf(orderNumber));
        }

        lines.add(orderNumberElement);
    }

    private void addTransactionNumber(long transactionNumber) {
        ReceiptElement TransactionNumberElement = new ReceiptElement();
        TransactionNumberElement.setElementType(ReceiptElement.ElementType.Text);
        TransactionNumberElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        TransactionNumberElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        TransactionNumberElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        TransactionNumberElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
        TransactionNumberElement.setLeftText("Transaction #");
        TransactionNumberElement.setRightText(String.valueOf(transactionNumber));
        lines.add(TransactionNumberElement);
    }

    /**
     * A null or empty bid adds no line.
     */
    private void addBidLine(String bid) {
        if(!TextUtils.isEmpty(bid)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("BID:");
            valueElement.setRightText(bid);
            lines.add(valueElement);
        }
    }

    private void addMerchantIdLine(String merchantId) {
        if(!TextUtils.isEmpty(merchantId)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Merchant ID");
            valueElement.setRightText(merchantId);
            lines.add(valueElement);
        }
    }

    private void addTerminalNumberLine(String terminalNumber) {
        if(!TextUtils.isEmpty(terminalNumber)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Terminal Number:");
            valueElement.setRightText(terminalNumber);
            lines.add(valueElement);
        }
    }

    private void addServerLine(String value) {
        // Needs both a non-empty value and the show-user-name setting.
        if(!TextUtils.isEmpty(value) && AppSettings.isReceiptShowUserName()) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);

            // Only Restaurant and Retail get a label. Other account types print the name with no
            // left text.
            if(accountType == AccountType.Restaurant) {
                valueElement.setLeftText("Server");
            } else if(accountType == AccountType.Retail) {
                valueElement.setLeftText("Associate");
            }

            valueElement.setRightText(value);
            lines.add(valueElement);
        }
    }

    /**
     * Same rules as addServerLine, printed double size.
     */
    private void addServerDoubleLine(String value) {
        if(!TextUtils.isEmpty(value) && AppSettings.isReceiptShowUserName()) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);

            if(accountType == AccountType.Restaurant) {
                valueElement.setLeftText("Server");
            } else if(accountType == AccountType.Retail) {
                valueElement.setLeftText("Associate");
            }

            valueElement.setRightText(value);
            lines.add(valueElement);
        }
    }

    private void addIdentifierLine(String identifier) {
        if(!TextUtils.isEmpty(identifier)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Identifier");
            valueElement.setRightText(identifier);
            lines.add(valueElement);
        }
    }

    /**
     * Same as addIdentifierLine, printed double size.
     */
    private void addIdentifierDoubleLine(String identifier) {
        if(!TextUtils.isEmpty(identifier)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Identifier");
            valueElement.setRightText(identifier);
            lines.add(valueElement);
        }
    }

    private void addOrderNameLine(String orderName) {
        if(!TextUtils.isEmpty(orderName)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Order Name");
            valueElement.setRightText(orderName);
            lines.add(valueElement);
        }
    }

    /**
     * Same as addOrderNameLine, printed double size.
     */
    private void addOrderNameDoubleLine(String orderName) {
        if(!TextUtils.isEmpty(orderName)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Order Name");
            valueElement.setRightText(orderName);
            lines.add(valueElement);
        }
    }


    /**
     * The batch number is always printed. The flag only picks the shorter label.
     */
    private void addBatchNumber(int batchNumber, boolean shortenTitle) {
        ReceiptElement valueElement = new ReceiptElement();
        valueElement.setElementType(ReceiptElement.ElementType.Text);
        valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
        valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
        valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
        valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);

        if(!shortenTitle) {
            valueElement.setLeftText("Batch Number");
        } else {
            valueElement.setLeftText("Batch #");
        }

        valueElement.setRightText(String.valueOf(batchNumber));
        lines.add(valueElement);
    }

    private void addCardTypeLine(String entryMethod, String last4) {
        // Both entry method and last four digits are needed; if either is missing, the line is
        // left out rather than printed half empty.
        if(!TextUtils.isEmpty(entryMethod) && !TextUtils.isEmpty(last4)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setElementType(ReceiptElement.ElementType.Text);
            valueElement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            valueElement.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Card Type:");
            // Right text is the entry method, a space, an asterisk, then the last digits as given.
            valueElement.setRightText(entryMethod + " *" + last4);
            lines.add(valueElement);
        }
    }

}
