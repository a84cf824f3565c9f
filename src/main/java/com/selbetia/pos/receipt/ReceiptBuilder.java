package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.ItemAlertIndicatorDetail;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

public class ReceiptBuilder {
    private static final String TAG = ReceiptBuilder.class.getName();

    private Context context;
    private AccountType accountType;
    private TimeZone timeZone;
    private List<ReceiptElement> lines;

    private String logoPath;
    private String headerText;
    private String storeAddress;
    private String deviceName;
    private String cashierName;
    private SparseArray<ItemAlertIndicatorDetail> itemAlertIndicators;
    private String note;

    private int copyCount;
    private String footerText;
    private String footerMessage;

    public ReceiptBuilder(Context context, AccountType accountType, TimeZone timeZone) {
        if (context == null || accountType == null || timeZone == null) {
            throw new IllegalArgumentException("Context/AccountType/TimeZone required");
        }

        this.context = context;
        this.accountType = accountType;
        this.timeZone = timeZone;
    }

    public ReceiptBuilder setStoreName(String logoPath) {
        this.logoPath = logoPath;
        return this;
    }

    public ReceiptBuilder setStoreAddress(String headerText) {
        this.headerText = headerText;
        return this;
    }

    public ReceiptBuilder setStorePhone(String storeAddress) {
        this.storeAddress = storeAddress;
        return this;
    }

    public ReceiptBuilder setStoreEmail(String footerMessage) {
        this.footerMessage = footerMessage;
        return this;
    }

    public ReceiptBuilder setStoreFax(String footerText) {
        this.footerText = footerText;
        return this;
    }

    public ReceiptBuilder setStoreTaxId(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public ReceiptBuilder setCopyCount(int copyCount) {
        this.copyCount = copyCount;
        return this;
    }

    public ReceiptBuilder setCashierName(String cashierName) {
        this.cashierName = cashierName;
        return this;
    }

    public ReceiptBuilder setReportTitle(String note) {
        this.note = note;
        return this;
    }

    /**
     * Builds the full customer receipt for a cart. Throws IllegalStateException on a null cart.
     * When includeTenders is false the total still prints but no tender lines do. tenderGroup
     * selects which tenders are listed and totalled.
     */
    public List<ReceiptElement> buildItemizedReceipt(Cart txn, boolean includeTenders, int tenderGroup) {
        if (txn == null) {
            throw new IllegalStateException("buildItemizedReceipt: Cart cannot be null");
        }

        // Open refunds count as refunds too, so everything keyed on isRefund treats Refund and
        // OpenRefund alike unless the type is checked again.
        boolean isRefund = (txn.getTransactionType() == TransactionType.Refund) ||
                (txn.getTransactionType() == TransactionType.OpenRefund);

        // Each build starts from a fresh line list, so one builder can be reused for several
        // receipts. Each call returns only the lines of its own receipt.
        resetLines();
        // Passing false means the top banner gets no leading blank line; the closing banner at the
        // end of the receipt passes true.
        addTrainingModeBanner(false);
        addLogo();
        addStoreName();
        addHeaderMessage();
        addLineFeed();
        addStoreAddress();
        addLineFeed();

        // Fall back to the revision date when there is no completion date
        Date txnDate = txn.getTransactionCompletionDateTime() != null // completion
                ? txn.getTransactionCompletionDateTime() : txn.getTransactionRevisionDateTime(); // revision
        addDateLine(txnDate, "MMMM d, yyyy 'at' h:mm a");

        // Restaurant receipts put a blank line before the title or order number and a divider
        // after it. Other accounts print the divider before the order number, and show the refund
        // title only after a blank line.
        if (accountType == AccountType.Restaurant) {
            addLineFeed();
            if (isRefund) {
                addRefundTitle();
            } else {
                addOrderNumber(txn.getBatchOrderNumber());
            }
            addDivider();
        } else {
            if (isRefund) {
                addLineFeed();
                addRefundTitle();
                addDivider();
            } else {
                addDivider();
                addOrderNumber(txn.getBatchOrderNumber());
            }
        }

        if (FlavorUtils.isAlternateReceiptFlavor()) {
            addRegisterNumberRow();
        }

        addServerLine(txn.getTransactionUsername());
        if (!isRefund) {
            addIdentifierLine(txn.getTransactionIdentifierName());
            addOrderNameLine(txn.getTransactionOrderName());
        }

        if (!AppSettings.isTerminalDevice()) {
            addItemCountLine(txn.getItemCountWithQty());
        }

        // Refunds show their own number first, then the parent sale number. An open refund has no
        // parent to reference, so it prints a fixed line instead.
        if (isRefund) {
            addRefundNumber(txn.getTransactionNumber());

            // Open refunds print their own line instead of the parent transaction number
            if (txn.getTransactionType() == TransactionType.OpenRefund) {
                addOpenRefundLine();
            } else {
                addOptionalTransactionNumber(txn.getParentTransactionNumber(), false);
            }
        } else { // Sale
            addOptionalTransactionNumber(txn.getTransactionNumber(), false);
        }

        addDivider();
        List<TransactionCustomFieldDto> customFields = txn.getTransactionCustomFields();
        // Custom fields print only on terminal devices, and only when the list is not null. An
        // empty list still adds the trailing blank line.
        if (AppSettings.isTerminalDevice() && customFields != null) {
            addCustomFields(customFields);
            addLineFeed();
        }

        addCartItems(txn, isRefund);
        addLineFeed();

        // Note alerts print here on the standard flavor and after the footer on the alternate
        // flavor (see below). Exactly one of the two blocks runs. The closing divider is added
        // only when at least one alert was written.
        if (!FlavorUtils.isAlternateReceiptFlavor()) {
            addDivider();
            if (addTransactionNoteAlerts(txn)) {
                addDivider();
            }
        }

        // Each add* that returns a boolean reports whether it wrote anything. The blank separator
        // line is added only when it did, so empty sections leave no gaps.
        if (addDiscounts(txn, isRefund)) {
            addLineFeed();
        }

        if (addTaxesAndFees(txn, isRefund)) {
            addLineFeed();
        }

        addSubtotals(txn, isRefund);
        addLineFeed();

        // The total is computed against the paid tenders for the selected group, whatever tenders
        // are listed below it.
        addTotal(txn.getGrandTotal(), txn.getPaidTenders(), tenderGroup);

        // Open refunds list every tender. Other refunds list all tenders filtered to the group.
        // Sales list only paid tenders in the group.
        if (includeTenders) {
            if (isRefund) {
                if (txn.getTransactionType() == TransactionType.OpenRefund) {
                    addAllTenders(txn.getAllTenders());
                } else {
                    addTendersForGroup(txn.getAllTenders(), tenderGroup);
                }
            } else {
                addTendersForGroup(txn.getPaidTenders(), tenderGroup);
            }
        }

        addLineFeed();

        if (addGiftCardDetails(txn)) {
            addLineFeed();
        }

        // The blank line after the tax-exempt message is skipped when printable tender custom
        // fields follow, since that block supplies its own spacing.
        if (addTaxExemptMessage(txn.getTransactionTaxExemptNumber())) {
            if (!this.hasPrintableCustomFields(txn.getPaidTenders()))
                addLineFeed();
        }

        addCustomTenderFields(txn.getPaidTenders());

        // LOYALTY
        LoyaltyProviderType loyaltyProviderType = LoyaltyHelper.getProviderType(txn);
        // Only the Loyalty and LoyaltySwitch providers print anything here. Every other provider
        // type adds no loyalty lines.
        switch (loyaltyProviderType) {
            case Loyalty:
                // A logged-in member sees their member details. Otherwise a promotion message
                // prints, and only when the helper says it should.
                if (txn.hasLoyaltyCustomerLoggedIn(loyaltyProviderType)) {
                    addLineFeed();
                    if (addLoyaltyMemberDetails(txn)) {
                        addLineFeed();
                    }
                } else {
                    if (LoyaltyHelper.shouldPrintLoyaltyMessage(txn)) {
                        addLineFeed();
                        if (addLoyaltyPromotionMessage(txn)) {
                            addLineFeed();
                        }
                    }
                }
                break;
            case LoyaltySwitch:
                addLineFeed();
                if (!isRefund) {
                    // loyalty promotions are for purchases only
                    if (addLoyaltyPromotionMessage(txn)) {
                        addLineFeed();
                    }
                }
                break;
        }

        addFooterMessage();
        addLineFeed();

        if (FlavorUtils.isAlternateReceiptFlavor()) {
            addDivider();
            if (addTransactionNoteAlerts(txn)) {
                addDivider();
            }
        }

        addBarcode(txn.getReceiptIdentifier());

        // Receipt ads come from the paid tenders. A null or empty list adds neither the blank line
        // nor the images.
        List<String> receiptAds = collectReceiptAds(txn.getPaidTenders());
        if (receiptAds != null && receiptAds.size() > 0) {
            addLineFeed();
            addBitmaps(receiptAds);
        }

        // Both banners are appended last, each preceded by a blank line, so they always close the
        // receipt.
        addTrainingModeBanner(true);
        addNotProductionBanner(true);
        return this.lines;
    }

    /**
     * Adds two bold, wide, centered warning lines, but only while training mode is on.
     * requireLeadingSpace inserts a blank line first.
     */
    private void addTrainingModeBanner(boolean requireLeadingSpace) {
        if (AuthSettings.isTrainingMode()) {
            if (requireLeadingSpace) {
                addLineFeed();
            }

            ReceiptElement elem1 = new ReceiptElement();
            elem1.setType(ReceiptElement.ElementType.Text);
            elem1.setSpacing(ReceiptElement.CharacterWidth.Normal);
            elem1.setMagnification(ReceiptElement.TextMagnification.Wide);
            elem1.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            elem1.setAlignment(ReceiptElement.TextAlignment.Center);
            elem1.setText(context.getString(R.string.training_mode_warning_text_receipt_1));
            lines.add(elem1);

            ReceiptElement elem2 = new ReceiptElement();
            elem2.setType(ReceiptElement.ElementType.Text);
            elem2.setSpacing(ReceiptElement.CharacterWidth.Normal);
            elem2.setMagnification(ReceiptElement.TextMagnification.Wide);
            elem2.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            elem2.setAlignment(ReceiptElement.TextAlignment.Center);
            elem2.setText(context.getString(R.string.training_mode_warning_text_receipt_2));
            lines.add(elem2);
        }
    }

    private void addNotProductionBanner(boolean requireLeadingSpace) {
        // This banner appears on every receipt type whenever the run mode is anything other than
        // Production.
        if (AppConfig.runMode != AppConstants.Environment.Production) {
            if (requireLeadingSpace) {
                addLineFeed();
            }

            ReceiptElement elem1 = new ReceiptElement();
            elem1.setType(ReceiptElement.ElementType.Text);
            elem1.setSpacing(ReceiptElement.CharacterWidth.Normal);
            elem1.setMagnification(ReceiptElement.TextMagnification.Normal);
            elem1.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            elem1.setAlignment(ReceiptElement.TextAlignment.Center);
            elem1.setText("Internal Use Only - Not for Production");
            lines.add(elem1);
        }
    }

    /**
     * Add the Item Count
     * @param TxnItemCount
     */
    private void addItemCountLine(BigDecimal TxnItemCount){
        ReceiptElement elem1 = new ReceiptElement();
        elem1.setType(ReceiptElement.ElementType.Text);
        elem1.setSpacing(ReceiptElement.CharacterWidth.Normal);
        elem1.setMagnification(ReceiptElement.TextMagnification.Normal);
        elem1.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        elem1.setAlignment(ReceiptElement.TextAlignment.FullSplit);
        elem1.setLabel(context.getString(R.string.printer_receipt_item_count));
        elem1.setValue(TextFormatUtils.toPlainDecimal(TxnItemCount));
        lines.add(elem1);
    }

    /**
     * Builds the receipt for a terminal response that was declined. The card number is printed as
     * returned in the response's redacted info.
     */
    public List<ReceiptElement> buildPaymentTerminalReceipt (
            PaymentTerminalResponse paymentTerminalResponse, String clerk, long transactionNumber, int batchNumber) {
        resetLines();
        addStoreName();
        addHeaderMessage();
        addLineFeed();
        addDateLine(paymentTerminalResponse.getGatewayAuthDateTime(), "MMMM d, yyyy 'at' h:mm a");
        addLineFeed();
        addServerLine(clerk);
        addTransactionNumber(transactionNumber);
        addBatchNumber(batchNumber, true);
        addLineFeed();
        addCardTypeLine(
                getTenderDisplayName(paymentTerminalResponse.getPaymentType(), paymentTerminalResponse.getPaymentCardType()),
                paymentTerminalResponse.getRedactedInfo());
        addEntryMethodLine(paymentTerminalResponse.getTenderMethod());
        addLineFeed();
        addBanner("DECLINED");
        addLineFeed();
        addCardDetails(paymentTerminalResponse.getReceiptMetaData(), paymentTerminalResponse.getPaymentCardType(),
                paymentTerminalResponse.getTenderMethod(), false, true);
        addNotProductionBanner(true);
        return lines;
    }

    /**
     * Builds the receipt for a voided tender. Only the last four digits of the redacted card info
     * are printed. The date comes from the tender's additional info, so that object must be
     * present.
     */
    public List<ReceiptElement> buildVoidedTenderReceipt (
            TxDbTender tender, String clerk, long transactionNumber, int batchNumber) {
        resetLines();
        addStoreName();
        addHeaderMessage();
        addLineFeed();
        addDateLine(tender.getAdditionalInfo().getGatewayAuthDateTime(), "MMMM d, yyyy 'at' h:mm a");
        addLineFeed();
        addServerLine(clerk);
        addTransactionNumber(transactionNumber);
        addBatchNumber(batchNumber, true);
        addLineFeed();
        addCardTypeLine(getTenderDisplayName(tender.getPaymentType(), tender.getPaymentCardType()),
                CardUtils.getLastFour(tender.getRedactedInfo()));
        addEntryMethodLine(tender.getTenderMethod());
        addLineFeed();
        addBanner("VOIDED");
        addLineFeed();
        addCardDetails(tender.getReceiptMetaData(), tender.getPaymentCardType(), tender.getTenderMethod(), false, true);
        addNotProductionBanner(true);
        return this.lines;
    }

    public List<ReceiptElement> buildTenderReceipt(
            Date date,
            String clerk,
            long transactionNumber,
            int batchNumber,
            PaymentCardType paymentCardType, String redactedInfo,
            TenderMethod tenderMethod, String authName,
            ReceiptMetaDataDto receiptMetaData,
            TxDbTender tender,
            String copyHeader,
            PaymentType paymentType) {

        resetLines();
        addStoreName();
        addHeaderMessage();
        addLineFeed();
        addDateLine(date, "MMMM d, yyyy 'at' h:mm a");

        // The bank, merchant and terminal identifier lines print only when metadata is supplied.
        // Without metadata the section is skipped.
        if (receiptMetaData != null) {
            addBidLine(receiptMetaData.getBankIdentifier());
            addMerchantIdLine(receiptMetaData.getMerchantIdentifier());
            addTerminalNumberLine(receiptMetaData.getTerminalIdentifier());
        }

        addServerLine(clerk);
        addOptionalTransactionNumber(transactionNumber, true);
        addBatchNumber(batchNumber, false);
        addLineFeed();
        addCardTypeLine(getTenderDisplayName(paymentType, paymentCardType), redactedInfo);
        addAuthorizationLine(tenderMethod, authName);
        addCardDetails(receiptMetaData, paymentCardType, tenderMethod, true, false);
        addLineFeed();

        TipMethod tipMethod = tender.getTipMethod();
        // A missing tip method is logged and treated as None, so the receipt builds without a tip
        // section instead of failing.
        if (tipMethod == null) {
            PosLogger.logNested(Level.WARNING, TAG, "Tender.TipMethod is null!");
            tipMethod = TipMethod.None;
        }

        boolean addTipSection = false;
        boolean addSignatureSection = false;

        // Force-auth tenders never get a tip or signature section.
        if (!tender.isForceAuth()) {
            // PIN-verified tenders get a signature section only when the tender requires a signature
            if (PaymentMethodHelper.isPinVerified(tender)) {
                if (tender.isSignatureRequired()) {
                    if (TipMethod.Restaurant == tipMethod || TipMethod.Retail == tipMethod)
                        addTipSection = true;
                    addSignatureSection = true;
                }
            } else { // normal Sig or no Sig tender
                if (TipMethod.Restaurant == tipMethod || TipMethod.Retail == tipMethod)
                    addTipSection = true;

                // A signature is required whenever a tip line is printed, or when the tender total
                // is above the signature threshold.
                if (addTipSection || AppSettings.isAboveSignatureThreshold(tender.getTotalAmount())) {
                    addSignatureSection = true;
                }
            }
        }

        addAmountLine(tender.getOrderAmount());

        // The spacing keeps the gap before the signature the same in both layouts. With a tip
        // section there is one extra blank before the tips. Without one there are two blanks
        // directly before the signature.
        if (addTipSection) {
            addLineFeed(); // extra blank after amount line before tip section
            addTipSection(tipMethod, tender);
        }

        addLineFeed();
        if (addSignatureSection) {
            if (!addTipSection) {
                addLineFeed();
            }
            addSignatureSection();

            // The footer prints only on receipts that carry a signature section.
            addFooter();
        }

        // The copy header (for example a merchant or customer copy label) is added after two blank
        // lines, and only when it is non-empty.
        if (!TextUtils.isEmpty(copyHeader)) {
            addLineFeed();
            addLineFeed();
            addCopyHeader(copyHeader);
        }
        addNotProductionBanner(true);
        return this.lines;
    }

    /*
     * ORDER TICKET PRINTING
     */

    public List<ReceiptElement> buildCartReceipt(
            String ticketTitle,
            String headerTitle,
            Date date,
            List<CartObject> items,
            List<CartObject> printedItems,
            int orderNumber,
            String employeeName,
            String orderId,
            String orderName,
            boolean delta,
            boolean reprint,
            boolean canceled) {
        resetLines();

        // three blank lines before the top header
        addLineFeed();
        addLineFeed();
        addLineFeed();

        addCenteredLine2(ticketTitle);

        addOrderHeader(orderNumber);

        if (reprint) {
            addLineFeed();
            addCancelRow(canceled);
        }

        addServerDoubleLine(employeeName);
        addOrderNameDoubleLine(orderName);
        addIdentifierDoubleLine(orderId);
        addDateLine(date);

        addLineFeed();
        addDivider();
        addLineFeed();
        addBoldCenteredLine(headerTitle);
        addLineFeed();
        addDivider();
        addLineFeed();

        // The largest quantity sets the width of the quantity column, so item titles line up
        // across lines. If the item list is empty, the loop does not run and the value stays zero.
        // Each item is assumed to have a non-null quantity.
        BigDecimal maxQuantityValue = BigDecimal.ZERO;
        for (CartObject cartObject : items) {
            maxQuantityValue = (cartObject.getCartItem().getQuantity().compareTo(maxQuantityValue) > 0) ?
                    cartObject.getCartItem().getQuantity() : maxQuantityValue;
        }


        for (CartObject cartObject : items) {
            boolean shouldPrintReprintLine = false;
            // On a normal ticket, items already printed are left out so that only new items go to
            // the kitchen. On a delta ticket they are kept but flagged as reprints. Reprint and
            // canceled tickets print every item. The contains check relies on CartObject equality.
            if (!reprint && !canceled && printedItems != null && printedItems.contains(cartObject)) {
                // an item that was already printed is shown again only on a delta ticket,
                // marked as a reprint; otherwise it is skipped
                if (delta)
                    shouldPrintReprintLine = true;
                else
                    continue;
            }

            if (shouldPrintReprintLine) {
                ReceiptElement elem2 = new ReceiptElement();
                elem2.setType(ReceiptElement.ElementType.Text);
                elem2.setSpacing(ReceiptElement.CharacterWidth.Normal);
                elem2.setMagnification(ReceiptElement.TextMagnification.Double);
                elem2.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                elem2.setAlignment(ReceiptElement.TextAlignment.Center);
                elem2.setText("* REPRINT *");
                lines.add(elem2);
            }

            // product line
            StringBuilder line = new StringBuilder();
            line.append(formatAmountColumn(cartObject.getCartItem().getQuantity(), maxQuantityValue));

            // An item with an empty title prints a placeholder, so the line is never blank.
            if (!TextUtils.isEmpty(cartObject.getCartItem().getTitle())) {
                line.append(cartObject.getCartItem().getTitle());
            } else {
                line.append("Unnamed Product");
            }

            ReceiptElement elem3 = new ReceiptElement();
            elem3.setType(ReceiptElement.ElementType.Text);
            elem3.setSpacing(ReceiptElement.CharacterWidth.Normal);
            elem3.setMagnification(ReceiptElement.TextMagnification.Double);
            elem3.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            elem3.setAlignment(ReceiptElement.TextAlignment.Left);
            elem3.setText(line.toString());
            lines.add(elem3);

            // modifiers
            List<CartItemModifier> modifiers = cartObject.getCartItem().getModifiers();
            if (modifiers != null && modifiers.size() > 0)
                for (CartItemModifier cartItemModifier : modifiers) {
                    ReceiptElement elem4 = new ReceiptElement();
                    elem4.setType(ReceiptElement.ElementType.Text);
                    elem4.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    elem4.setMagnification(ReceiptElement.TextMagnification.Double);
                    elem4.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    elem4.setAlignment(ReceiptElement.TextAlignment.Left);
                    // Modifiers and comments are indented by the width of the quantity column plus
                    // two spaces. This places them under the item title.
                    elem4.setText(padAmount(maxQuantityValue) + "  " + cartItemModifier.getTitle());
                    lines.add(elem4);
                }

            // comments
            if (!TextUtils.isEmpty(cartObject.getCartItem().getComments())) {
                ReceiptElement elem5 = new ReceiptElement();
                elem5.setType(ReceiptElement.ElementType.Text);
                elem5.setSpacing(ReceiptElement.CharacterWidth.Normal);
                elem5.setMagnification(ReceiptElement.TextMagnification.Double);
                elem5.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                elem5.setAlignment(ReceiptElement.TextAlignment.Left);
                elem5.setText(padAmount(maxQuantityValue)
                        + "  Comment: " + cartObject.getCartItem().getComments());
                lines.add(elem5);
            }

            addLineFeed();
        }

        addNotProductionBanner(true);
        return this.lines;
    }

    /*
     * BATCH REPORTS PRINTING
     */

    public List<ReceiptElement> buildTransactionsReport(BatchReportDetailed batchDetail) {
        // All batch reports throw IllegalStateException on null input and use the report title as
        // their header.
        if (batchDetail == null) {
            throw new IllegalStateException("buildTransactionsReport: BatchReportDetailed cannot be null");
        }

        resetLines();
        printHeader(note);
        addDivider();
        addTransactionSection(batchDetail);
        addDivider();
        addTaxAndFeeSection(batchDetail);
        addDivider();
        addTotalsSection(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }

    public List<ReceiptElement> buildTendersReport(BatchReportDetailed batchDetail) {
        if (batchDetail == null) {
            throw new IllegalStateException("buildTendersReport: BatchReportDetailed cannot be null");
        }

        resetLines();
        printHeader(note);
        addDivider();
        addTenderSection(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }

    public List<ReceiptElement> buildTipsReport(BatchReportDetailed batchDetail) {
        if (batchDetail == null) {
            throw new IllegalStateException("buildTipsReport: BatchReportDetailed cannot be null");
        }

        resetLines();
        printHeader(note);
        addDivider();
        addEmployeeTotalsSection(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }

    /**
     * Unlike the other reports, no divider follows the header here. The user sections follow it
     * directly.
     */
    public List<ReceiptElement> buildUsersReport(List<BatchReportUser> batchDetail) {
        if (batchDetail == null) {
            throw new IllegalStateException("buildUsersReport: List<BatchReportUser> cannot be null");
        }

        resetLines();
        printHeader(note);
        addUserSections(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }
}
