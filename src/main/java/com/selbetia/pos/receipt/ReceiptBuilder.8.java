package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

// Builds the lines of printed reports: cash counter, safe count, transfer, tender, totals and hours sections.
public class ReceiptBuilder {

    private static final String TAG = ReceiptBuilder.class.getName();

    private Context context;
    private List<ReceiptElement> lines;

    private String headerText;
    private String footerText;
    private String deviceName;

    private TimeZone timeZone;

    // ---------------------
    // - Section: Transfer -
    // ---------------------
    private void addTransferLines(List<TxDbBatchTransfer> transferList, Map<Integer, String> nameMap) {
        // The header and the entries are printed only when there is at least one transfer and the
        // name map is not empty. A null nameMap throws here, because the transfer list is checked
        // first and nameMap.size() is then called on it.
        if (transferList != null && transferList.size() > 0 && nameMap.size() > 0) {

            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText("Transfers");
            lines.add(line);

            addLineFeed();

            for (TxDbBatchTransfer transfer : transferList) {

                // Both fields start as "Not Available" so that an unrecognised transfer type still
                // prints. The default branch leaves them untouched, and so the row is labelled
                // without a user name lookup.
                String transferType = "Not Available";
                String userName = "Not Available";

                switch (transfer.getTransferTypeId()) {
                    case CashIn:
                        transferType = "Cash In";
                        // A creation user id with no entry in nameMap gives null here, which
                        // becomes the value of the time row below.
                        userName = nameMap.get(transfer.getCreationUserId());
                        break;
                    case CashOut:
                        transferType = "Cash Out";
                        userName = nameMap.get(transfer.getCreationUserId());
                        break;
                    case SafeDrop:
                        transferType = "Safe Drop";
                        userName = nameMap.get(transfer.getCreationUserId());
                        break;
                    case PaidTips:
                        transferType = "Paid Tips";
                        userName = nameMap.get(transfer.getCreationUserId());
                        break;
                    default:
                        PosLogger.logConfigWithTag(TAG, "BuildTransfersList Default Transfer Type");
                        break;
                }


                // Paid Tips transfers are left out on AndroidRegister devices. They still appear
                // on every other device type. The test matches the label text set in the switch
                // above, so renaming "Paid Tips" there would quietly stop this filter from
                // working.
                if (!(AppSettings.getDeviceType() == DeviceType.AndroidRegister && transferType.equals("Paid Tips"))) {

                    line = new ReceiptElement();

                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);

                    // Each transfer prints as two full-split rows. The first carries the date and
                    // type against the amount, and the second carries the time against the user
                    // name. Both timestamps are formatted in the builder's timeZone.
                    line.setLabel(formatDate(transfer.getCreationDateTime(), "MM/dd/yy") + "  " + transferType);
                    line.setValue(CurrencyFormatter.format(true, transfer.getAmount()));
                    lines.add(line);

                    line = new ReceiptElement();
                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                    line.setLabel(formatDate(transfer.getCreationDateTime(), "h:mm a"));
                    line.setValue(userName);
                    lines.add(line);

                    // The comment row appears only for a non-empty comment, so transfers without
                    // one take exactly two rows plus the line feed.
                    if (!TextUtils.isEmpty(transfer.getComment())) {
                        // Add the comment line for the transfer
                        line = new ReceiptElement();
                        line.setType(ReceiptElement.ElementType.Text);
                        line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                        line.setMagnification(ReceiptElement.TextMagnification.Normal);
                        line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                        line.setAlignment(ReceiptElement.TextAlignment.Left);
                        line.setText(transfer.getComment());
                        lines.add(line);
                    }

                    addLineFeed();
                }
            }
        }
    }


    // -----------------------------
    // - Section: Cash Counter -
    // -----------------------------
    private void addCashCounterItemLines(List<CashCounterActivity.CashCounterDenomination> itemList) {
        if (itemList != null) {
            for (CashCounterActivity.CashCounterDenomination denom : itemList) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLabel(denom.getDenominationName() + " x " + denom.getQuantity());
                line.setValue(CurrencyFormatter.format(true, denom.getSubtotal()));
                lines.add(line);
            }
        }
    }

    // -----------------------------
    // - Section: Tender -
    // -----------------------------
    private void addTenderLines(final List<String> labelList, final List<String> titleList,
                                final List<String> middleValueList, final List<String> topValueList,
                                final List<String> bottomValueList) {

        // All five lists must be non-null, or the whole tender section is skipped silently,
        // including the "no tenders" notice.
        if (labelList != null && titleList != null && middleValueList != null
                && topValueList != null && bottomValueList != null) {

            // If there were no tenders, print a line signifying this information
            // And don't enter the for loop
            if (titleList.size() == 0) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_no_tenders));
                lines.add(line);
            } else {
                for (int i = 0; i < titleList.size(); i++) {
                    ReceiptElement line = new ReceiptElement();
                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                    line.setAlignment(ReceiptElement.TextAlignment.Center);
                    line.setText(titleList.get(i));
                    lines.add(line);

                    line = new ReceiptElement();
                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                    // labelList is read only at indexes 0, 1 and 2, for every tender. The same
                    // three row labels repeat under each title, so labelList needs at least three
                    // entries. The values come in the order top, middle, bottom.
                    line.setLabel(labelList.get(0));
                    line.setValue(topValueList.get(i));
                    lines.add(line);

                    line = new ReceiptElement();
                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                    line.setLabel(labelList.get(1));
                    line.setValue(middleValueList.get(i));
                    lines.add(line);

                    line = new ReceiptElement();
                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                    line.setLabel(labelList.get(2));
                    line.setValue(bottomValueList.get(i));
                    lines.add(line);
                    addLineFeed();
                }
            }
        }
    }

    /**
     * Rows use displayNameList at indexes 0, 1 and 2, so a non-null list needs three entries. The
     * middle row always prints, and falls back to the cash counter total label when
     * displayNameList is null. labelList and valueList are checked for null but are never
     * otherwise read.
     */
    private void addTotalsSection(String total, List<String> displayNameList, List<String> labelList,
                                  List<String> valueList, List<String> kioskValueList, List<String> otherValueList) {
        // The first total row is the sum of kioskValueList, parsed back from formatted currency
        // strings. For example, "$1.50" and "$2.25" give $3.75. An empty list prints a total of
        // zero.
        if (hasList(displayNameList) && kioskValueList != null) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            line.setLabel(displayNameList.get(0));

            BigDecimal kisokTenderTotal = BigDecimal.ZERO;
            for (String value : kioskValueList) {
                kisokTenderTotal = kisokTenderTotal.add(CurrencyFormatter.parse(value));
            }

            line.setValue(CurrencyFormatter.format(true, kisokTenderTotal));
            lines.add(line);
        }

        ReceiptElement line = new ReceiptElement();
        line.setType(ReceiptElement.ElementType.Text);
        line.setSpacing(ReceiptElement.CharacterWidth.Normal);
        line.setMagnification(ReceiptElement.TextMagnification.Normal);
        line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        line.setAlignment(ReceiptElement.TextAlignment.FullSplit);

        if (hasList(displayNameList)) {
            line.setLabel(displayNameList.get(1));
        } else {
            line.setLabel(context.getString(R.string.printer_receipt_cash_counter_total));
        }

        line.setValue(total);
        lines.add(line);

        // The third row needs labelList, valueList and otherValueList all non-null, although only
        // otherValueList is summed.
        if (hasList(displayNameList) && labelList != null && valueList != null && otherValueList != null) {
            line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            line.setLabel(displayNameList.get(2) + " " + context.getString(R.string.printer_receipt_cash_counter_total));

            BigDecimal rightKisokTotal = BigDecimal.ZERO;
            for (String value : otherValueList) {
                rightKisokTotal = rightKisokTotal.add(CurrencyFormatter.parse(value));
            }

            line.setValue(CurrencyFormatter.format(true, rightKisokTotal));
            lines.add(line);
        }
    }

    /**
     * Lines are reset first, so each call returns a fresh list rather than appending to an earlier
     * report. The order is header, double divider, amounts, hours, then the banner.
     */
    public List<ReceiptElement> buildCashCounterReport(String header1, String header2, String header3, String header4,
                                                       List<String> left, List<String> center,
                                                       List<String> leftCol, List<String> rightCol) {

        resetLines();

        addHeaderLines(header1, header2, header3, header4);
        addDoubleDivider();
        addAmountLines(left, center);
        addHoursLines(leftCol, rightCol);

        addNotProductionBanner(true);
        return lines;
    }

    private void addHeaderLines(String header1, String header2, String header3, String header4) {
        addStoreName();
        addLineFeed();

        if (!TextUtils.isEmpty(header1)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(header1);
            lines.add(line);
            addLineFeed();
        }

        if (!TextUtils.isEmpty(header2)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(header2);
            lines.add(line);
            addLineFeed();
        }

        // The date range prints only when both header3 and header4 are present. If either one is
        // empty, the line is dropped entirely.
        if (!TextUtils.isEmpty(header3) && !TextUtils.isEmpty(header4)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(header3 + " - " + header4);
            lines.add(line);
        }
    }

    /**
     * center must have at least as many entries as left. Every row is followed by a line feed.
     */
    private void addAmountLines(List<String> left, List<String> center) {
        for (int i = 0; i < left.size(); i++) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);

            // A "Cash Tips" row is printed as one left-aligned "label - value" text line instead
            // of a split label and value.
            if (left.get(i).equals("Cash Tips")) {
                line.setAlignment(ReceiptElement.TextAlignment.Left);
                line.setText(left.get(i) + " - " + center.get(i));
            } else {
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLabel(left.get(i));
                line.setValue(center.get(i));
            }
            lines.add(line);
            addLineFeed();
        }
    }

    /**
     * right must be at least as long as left. The "Paid Hours" row is bolded to set it apart.
     * Unlike the amount rows, these rows have no line feeds between them.
     */
    private void addHoursLines(List<String> left, List<String> right) {
        for (int i = 0; i < left.size(); i++) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);

            if (left.get(i).equals("Paid Hours")) {
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            } else {
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            }
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            line.setLabel(left.get(i));
            line.setValue(right.get(i));
            lines.add(line);
        }
    }

    /**
     * Like the cash counter report, this resets lines first. Here the rows have a label plus a
     * "middle, right" value.
     */
    public List<ReceiptElement> buildSafeCountReport(String title, String line1, String line2,
                                                     List<String> left, List<String> middle, List<String> right,
                                                     List<String> colLeft, List<String> colRight) {

        resetLines();

        addSubheaderLines(title, line1, line2);
        addDoubleDivider();
        addPairedLines(left, middle, right);
        addHoursLines(colLeft, colRight);

        addNotProductionBanner(true);
        return lines;
    }

    private void addSubheaderLines(String title, String line1, String line2) {
        addStoreName();
        addLineFeed();

        if (!TextUtils.isEmpty(title)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(title);
            lines.add(line);
            addLineFeed();
        }

        if (!TextUtils.isEmpty(line1)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(line1);
            lines.add(line);
            addLineFeed();
        }

        if (!TextUtils.isEmpty(line2)) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.Center);
            line.setText(line2);
            lines.add(line);
        }
    }

    private void addPairedLines(List<String> left, List<String> middle, List<String> right) {
        for (int i = 0; i < left.size(); i++) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            // For "Cash Tips" only the right column is printed and the middle one is dropped.
            // Every other row joins middle and right with ", ".
            if (left.get(i).equals("Cash Tips")) {
                line.setAlignment(ReceiptElement.TextAlignment.Left);
                line.setText(left.get(i) + " - " + right.get(i));
            } else {
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLabel(left.get(i));
                line.setValue(middle.get(i) + ", " + right.get(i));
            }
            lines.add(line);
            addLineFeed();
        }
    }

    /**
     * This only tests for null, so an empty list counts as present and later get(0) calls throw.
     */
    private boolean hasList(List<String> data) {
        return data != null;
    }

    private void resetLines() {
        lines = new ArrayList<>();
    }

    /**
     * A new SimpleDateFormat is created on each call, because that class is not thread-safe. The
     * US locale keeps month and AM/PM text fixed whatever the device language is. A null date
     * throws.
     */
    private String formatDate(Date date, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    // --- Helpers Section -------------------------------------------

    private Map<Integer, String> buildUserNameMap(List<TxDbBatchTransfer> transferList) {
        // Each distinct creation user is looked up only once, however many transfers that user
        // made.
        Map<Integer, String> idMap = new HashMap<>();

        // Build a mapping between a user and the associated user's name
        int userId;
        for (TxDbBatchTransfer transfer : transferList) {
            userId = transfer.getCreationUserId();
            if (!idMap.containsKey(userId)) {
                idMap.put(userId, UserHelper.getUserDisplayName(userId, true));
            }
        }
        return idMap;
    }

    /**
     * The seven labels are in a fixed order. Callers that index into this array depend on that
     * order.
     */
    private String[] getReportLabels() {
        return new String[]{
                context.getString(R.string.management_x_report_txt_starting_cash),
                context.getString(R.string.management_x_report_order_total),
                context.getString(R.string.management_x_report_txt_cash_in_transfer),
                context.getString(R.string.management_x_report_txt_cash_out_transfer),
                context.getString(R.string.management_x_report_txt_safe_drop),
                context.getString(R.string.management_x_report_paid_tips),
                context.getString(R.string.management_x_report_txt_expected_cash)
        };
    }

    // Whether any custom tender has a field marked to print on the receipt
    private boolean hasPrintableCustomFields(List<TxDbTender> tenderList) {
        // Only CustomTender tenders with a non-empty field list are scanned. The method returns
        // true on the first field that is flagged to print. A null tenderList throws.
        for (TxDbTender tender : tenderList) {
            if (tender.getPaymentType() == PaymentType.CustomTender &&
                    tender.getCustomFields() != null &&
                    tender.getCustomFields().getFields() != null &&
                    tender.getCustomFields().getFields().size() > 0) {
                for (CustomTenderFieldDto field : tender.getCustomFields().getFields()) {
                    if (field.isPrintOnReceipt()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A credit card with no card type prints as "Card". Every payment type other than credit or
     * debit is labelled "Gift Card".
     */
    private String getTenderDisplayName(PaymentType paymentType, PaymentCardType paymentCardType) {
        String tenderDisplayName;
        if (paymentType == PaymentType.CreditCard) {
            if (paymentCardType == null) {
                tenderDisplayName = "Card";
            } else {
                tenderDisplayName = paymentCardType.displayName;
            }
        } else if (paymentType == PaymentType.DebitCard) {
            tenderDisplayName = "Debit Card";
        } else {
            tenderDisplayName = "Gift Card";
        }
        return tenderDisplayName;
    }

    private List<String> collectReceiptAds(List<TxDbTender> tenderList) {

        // A null input gives null, not an empty list, so callers must check for it. Ads come only
        // from Completed tenders. Duplicates are dropped by exact string match, and the order of
        // first appearance is kept.
        if (tenderList == null) {
            return null;
        }

        List<String> adElements = new ArrayList<>();
        boolean canAdd;

        for (TxDbTender tender : tenderList) {
            if (tender.getTenderStatusType() == TenderStatusType.Completed && tender.getCartMetaData() != null && tender.getCartMetaData().getBase64ReceiptAds() != null) {
                for (String adData : tender.getCartMetaData().getBase64ReceiptAds()) {
                    canAdd = true;
                    for (String current : adElements) {
                        if (current.equals(adData)) {
                            canAdd = false;
                            break;
                        }
                    }
                    if (canAdd) {
                        adElements.add(adData);
                    }
                }
            }
        }
        return adElements;
    }

    // ----------------------------------------------------------------
}
