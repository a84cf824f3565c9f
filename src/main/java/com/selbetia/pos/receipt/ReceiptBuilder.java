/*
 * Turns carts, card tenders, kitchen orders, batch summaries, cash counts and management reports
 * into ordered lists of ReceiptElement objects. Each element describes a text row, divider, line
 * feed, bitmap or barcode that a printer renderer then draws. The chained setters store header and
 * footer strings on the instance. Each public build method replaces the shared lines list through
 * resetLines, appends sections through small private add helpers in a fixed top-to-bottom order,
 * and returns that list. Many helpers also read global state (AppSettings, AuthSettings,
 * FlavorUtils, BatchManager, AppConfig), so the same input can print differently by device type,
 * flavor, training mode or run mode.
 */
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
import android.graphics.Bitmap;
import com.selbetia.pos.library.domainobjects.BatchReportFee;
import com.selbetia.pos.library.domainobjects.BatchReportTax;
import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.domainobjects.BatchReportTip;
import com.selbetia.pos.library.domainobjects.BatchReportTransaction;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.services.receipt.ReceiptElement.CharacterWidth;
import com.selbetia.pos.library.services.receipt.ReceiptElement.ElementType;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextAlignment;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextEmphasis;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextMagnification;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.webservices.enums.BatchReportTransactionType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("HardCodedStringLiteral")
public class ReceiptBuilder {
    private static final String TAG = ReceiptBuilder.class.getName();

    /**
     * Used for every string resource lookup, including labels, placeholders and banners; the
     * constructor guarantees it is non-null.
     */
    private Context context;
    /**
     * Selects labels and layout in several helpers: Restaurant and Retail get 'Server' or
     * 'Associate' labels and a labelled transaction number, and Restaurant gets a large centred
     * order number instead of a two-column row.
     */
    private AccountType accountType;
    /**
     * Applied by formatDate to every printed date and time, so receipts show times in this zone
     * rather than in the device's default zone.
     */
    private TimeZone timeZone;
    /**
     * Output of the current build. It is null until the first build method calls resetLines, so
     * every add helper must only run inside a build method after that call.
     */
    private List<ReceiptElement> lines;

    /**
     * Filled by setStoreName; addLogo reads it as an image file path and only uses it when it is
     * non-empty and the file exists.
     */
    private String logoPath;
    /**
     * Filled by setStoreAddress and printed centred by addStoreName. That is the first text row of
     * itemized, terminal, voided, tender, cash count, cash counter and safe count receipts.
     */
    private String headerText;
    /**
     * Filled by setStorePhone and printed by addStoreAddress, which only the itemized receipt
     * calls.
     */
    private String storeAddress;
    /**
     * Filled by setStoreTaxId and printed by addFooter, which runs only under the signature
     * section of a tender receipt.
     */
    private String deviceName;
    /**
     * Read only by addReceiptHeader, together with copyCount, for the register row. The
     * cashierName argument of buildCashCountReceipt does not update this field.
     */
    private String cashierName;
    private SparseArray<ItemAlertIndicatorDetail> itemAlertIndicators;
    /**
     * Message id to alert detail lookup. addCartItems creates and fills it the first time a cart
     * item carries a printable message, and addTransactionNoteAlerts reads it later. Because
     * resetLines does not clear it, it keeps the details from the first such cart for every later
     * build on this instance.
     */
    private SparseArray<ItemAlertIndicatorDetail> alertIndicators;
    /**
     * Report title from setReportTitle; printHeader prints it between dividers on the
     * transactions, tenders, tips and users reports.
     */
    private String note;

    /**
     * Printed after 'Register:' by addReceiptHeader. It defaults to 0, and only the value -1
     * suppresses that row.
     */
    private int copyCount;
    /**
     * Filled by setStoreFax; addHeaderMessage prints it centred directly below the store name
     * line.
     */
    private String footerText;
    /**
     * Filled by setStoreEmail; addFooterMessage prints it after the loyalty section of the
     * itemized receipt.
     */
    private String footerMessage;

    /**
     * All three values are used later: context for string resources, account type for labels, and
     * time zone for dates. Rejecting nulls here stops a build from failing halfway through with a
     * partly filled list.
     */
    public ReceiptBuilder(Context context, AccountType accountType, TimeZone timeZone) {
        if (context == null || accountType == null || timeZone == null) {
            throw new IllegalArgumentException("Context/AccountType/TimeZone required");
        }

        this.context = context;
        this.accountType = accountType;
        this.timeZone = timeZone;
    }

    /**
     * Stores the value as logoPath. addLogo treats it as an image file path, so it should be a
     * readable file path rather than display text. Returns this so the setters can be chained.
     */
    public ReceiptBuilder setStoreName(String logoPath) {
        this.logoPath = logoPath;
        return this;
    }

    /**
     * Stores the value as headerText, the centred line printed by addStoreName at the top of most
     * transaction receipts.
     */
    public ReceiptBuilder setStoreAddress(String headerText) {
        this.headerText = headerText;
        return this;
    }

    /**
     * Stores the value as storeAddress, printed centred by addStoreAddress on itemized receipts
     * only.
     */
    public ReceiptBuilder setStorePhone(String storeAddress) {
        this.storeAddress = storeAddress;
        return this;
    }

    /**
     * Stores the value as footerMessage, printed by addFooterMessage near the bottom of the
     * itemized receipt, before the barcode.
     */
    public ReceiptBuilder setStoreEmail(String footerMessage) {
        this.footerMessage = footerMessage;
        return this;
    }

    /**
     * Stores the value as footerText. addHeaderMessage prints it right after the store name on
     * itemized, declined, voided and tender receipts.
     */
    public ReceiptBuilder setStoreFax(String footerText) {
        this.footerText = footerText;
        return this;
    }

    /**
     * Stores the value as deviceName, which addFooter prints under the signature line of a tender
     * receipt and nowhere else.
     */
    public ReceiptBuilder setStoreTaxId(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * Controls the register row of addReceiptHeader: any value other than -1 is printed there when
     * a cashier name is also set.
     */
    public ReceiptBuilder setCopyCount(int copyCount) {
        this.copyCount = copyCount;
        return this;
    }

    /**
     * The name only appears inside the register row of addReceiptHeader; an empty value omits that
     * row whatever copyCount holds.
     */
    public ReceiptBuilder setCashierName(String cashierName) {
        this.cashierName = cashierName;
        return this;
    }

    /**
     * The title is read when a batch report is built, so it has to be set before calling
     * buildTransactionsReport, buildTendersReport, buildTipsReport or buildUsersReport.
     */
    public ReceiptBuilder setReportTitle(String note) {
        this.note = note;
        return this;
    }

    /**
     * Builds the full customer receipt for a cart. includeTenders adds the payment lines. A
     * tenderGroup of -1 covers the whole transaction; any other value restricts both the Total
     * line and the listed tenders to tenders of that group, which suits split payments. Sections
     * run top to bottom: banners and store header, date, order or refund title, identity rows,
     * custom fields, items, alerts, discounts, taxes, subtotals, total, tenders, gift cards, tax
     * exempt note, custom tender fields, loyalty, footer, barcode and ads.
     */
    public List<ReceiptElement> buildItemizedReceipt(Cart txn, boolean includeTenders, int tenderGroup) {
        if (txn == null) {
            throw new IllegalStateException("buildItemizedReceipt: Cart cannot be null");
        }

        // Refund and OpenRefund share this flag. It changes the title, hides the identifier and
        // order name, and is passed on as the skip-discount flag of addCartItems and as the layout
        // flag of the summary sections.
        boolean isRefund = (txn.getTransactionType() == TransactionType.Refund) ||
                (txn.getTransactionType() == TransactionType.OpenRefund);

        resetLines();
        // The training banner appears twice: here at the very top without a leading blank line,
        // and again at the end with one.
        addTrainingModeBanner(false);
        // Logo, store name, header message and address are each skipped when their stored value is
        // empty, leaving only the line feeds between them.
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

        // Restaurant receipts put the refund title or the large centred order number above the
        // divider. Other account types put the refund title above the divider, but the order
        // number as a two-column row below it.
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

        if (FlavorUtils.isBookFairFlavor()) {
            addRegisterNumberRow();
        }

        // The server line also prints on refunds, while identifier and order name are for sales
        // only.
        addServerLine(txn.getTransactionUsername());
        if (!isRefund) {
            addIdentifierLine(txn.getTransactionIdentifierName());
            addOrderNameLine(txn.getTransactionOrderName());
        }

        // Terminal devices leave out the item count; instead they print the transaction custom
        // fields after the next divider.
        if (!AppSettings.isTerminalDevice()) {
            addItemCountLine(txn.getItemCountWithQty());
        }

        // Refunds show their own number as 'Refund #' and then the original sale's number in the
        // transaction row. Sales show their own number there. The false argument leaves the
        // 'Transaction #' label to the account type.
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
        // Custom fields print only on terminal devices. addCustomFields adds its own closing
        // divider when at least one field is marked for printing; the blank line here follows in
        // either case.
        if (AppSettings.isTerminalDevice() && customFields != null) {
            addCustomFields(customFields);
            addLineFeed();
        }

        // addCartItems has to run before addTransactionNoteAlerts, because the item loop is what
        // fills alertIndicators, and the alert section prints nothing while that lookup is absent
        // or empty.
        addCartItems(txn, isRefund);
        addLineFeed();

        // Outside the book-fair flavor, alert notes follow the items, between dividers; the
        // book-fair flavor prints them after the footer instead. The second divider is added only
        // when a note actually printed.
        if (!FlavorUtils.isBookFairFlavor()) {
            addDivider();
            if (addTransactionNoteAlerts(txn)) {
                addDivider();
            }
        }

        // addDiscounts and addTaxesAndFees report whether they printed anything, so a blank line
        // only follows a section that is present.
        if (addDiscounts(txn, isRefund)) {
            addLineFeed();
        }

        if (addTaxesAndFees(txn, isRefund)) {
            addLineFeed();
        }

        // Subtotals always print at least the Subtotal row, so the blank line after them is
        // unconditional.
        addSubtotals(txn, isRefund);
        addLineFeed();

        // With tenderGroup -1 the cart's grand total is printed; otherwise addTotal replaces it
        // with the sum of the paid tenders in that group, for refunds as well as sales.
        addTotal(txn.getGrandTotal(), txn.getPaidTenders(), tenderGroup);

        // Open refunds list every completed refund tender regardless of group. Other refunds list
        // all tenders of the group, and sales list the paid tenders of the group.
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

        // The blank line after the tax exempt row is skipped when a custom tender field will
        // print, because addCustomTenderFields starts with its own divider.
        if (addTaxExemptMessage(txn.getTransactionTaxExemptNumber())) {
            if (!this.hasPrintableCustomFields(txn.getPaidTenders()))
                addLineFeed();
        }

        addCustomTenderFields(txn.getPaidTenders());

        // LOYALTY
        LoyaltyProviderType loyaltyProviderType = LoyaltyHelper.getProviderType(txn);
        // The loyalty provider type picks the block. Loyalty prints member balances when a
        // customer is logged in, and otherwise an optional join promotion. LoyaltySwitch prints a
        // stored promotion on sales only. Other provider types add nothing here.
        switch (loyaltyProviderType) {
            case Loyalty:
                if (txn.hasLoyaltyCustomerLoggedIn(loyaltyProviderType)) {
                    addLineFeed();
                    // Balances print only when the loyalty metadata holds enough values for this
                    // kind of transaction; a blank line follows only then.
                    if (addLoyaltyMemberDetails(txn)) {
                        addLineFeed();
                    }
                } else {
                    if (LoyaltyHelper.shouldPrintLoyaltyMessage(txn)) {
                        addLineFeed();
                        // Besides printing, addLoyaltyPromotionMessage for the Loyalty provider
                        // stores the promotion text in the cart's loyalty metadata, so building a
                        // receipt changes the cart.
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

        // The footer message comes from setStoreEmail; the blank line after it is printed even
        // when the message is empty.
        addFooterMessage();
        addLineFeed();

        if (FlavorUtils.isBookFairFlavor()) {
            addDivider();
            if (addTransactionNoteAlerts(txn)) {
                addDivider();
            }
        }

        // The receipt identifier is printed as a Code128 barcode, and no barcode element is added
        // when it is empty.
        addBarcode(txn.getReceiptIdentifier());

        // Ads are base64 images taken, without duplicates, from completed paid tenders.
        // collectReceiptAds returns null only when the paid tender list itself is null, which the
        // size check covers.
        List<String> receiptAds = collectReceiptAds(txn.getPaidTenders());
        if (receiptAds != null && receiptAds.size() > 0) {
            addLineFeed();
            addBitmaps(receiptAds);
        }

        // Closing banners get a leading blank line so they stand apart from the barcode or ads
        // above them.
        addTrainingModeBanner(true);
        addNotProductionBanner(true);
        return this.lines;
    }

    /**
     * Adds two wide, bold, centred lines from string resources, but only while AuthSettings
     * reports training mode. requireLeadingSpace inserts a blank line first when the banner
     * follows other content.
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

    /**
     * Every public build method ends with this call. It prints only when AppConfig.runMode is
     * anything other than Production, so receipts printed in production never carry the banner.
     */
    private void addNotProductionBanner(boolean requireLeadingSpace) {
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
        // The count comes from Cart.getItemCountWithQty and is printed only on non-terminal
        // devices. The label and value setters give the same two-column FullSplit row as the other
        // key-value rows.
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
     * Builds a short declined-payment slip from a terminal response. It has a header,
     * authorisation date, clerk, transaction and batch numbers, card and entry rows, an inverse
     * DECLINED banner, and full EMV details including the card brand. It has no logo, address,
     * items or totals, and the response must be non-null.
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
        // The card row gets the redacted info exactly as the terminal returned it, whereas
        // buildVoidedTenderReceipt first cuts it down to the last four characters.
        addCardTypeLine(
                getTenderDisplayName(paymentTerminalResponse.getPaymentType(), paymentTerminalResponse.getPaymentCardType()),
                paymentTerminalResponse.getRedactedInfo());
        addEntryMethodLine(paymentTerminalResponse.getTenderMethod());
        addLineFeed();
        addBanner("DECLINED");
        addLineFeed();
        // false then true requests the indented, non-condensed EMV rows and the extra card brand
        // line, the same combination the voided slip uses.
        addCardDetails(paymentTerminalResponse.getReceiptMetaData(), paymentTerminalResponse.getPaymentCardType(),
                paymentTerminalResponse.getTenderMethod(), false, true);
        addNotProductionBanner(true);
        return lines;
    }

    /**
     * Same layout as the declined slip, filled from a stored tender and labelled VOIDED. The
     * authorisation date comes from the tender's additional info, so that object must be present.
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

    /**
     * Builds one copy of a card tender slip: header, date, optional bank, merchant and terminal
     * identifiers, clerk, transaction and batch rows, card and authorisation rows, condensed EMV
     * details, the amount, and depending on the tender a tip section, signature section and copy
     * label. Unlike the declined and voided slips, it carries no status banner.
     */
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

        // The three identifier rows need receipt metadata; each one is also skipped when its own
        // value is empty.
        if (receiptMetaData != null) {
            addBidLine(receiptMetaData.getBankIdentifier());
            addMerchantIdLine(receiptMetaData.getMerchantIdentifier());
            addTerminalNumberLine(receiptMetaData.getTerminalIdentifier());
        }

        addServerLine(clerk);
        // true forces the 'Transaction #' label whatever the account type.
        addOptionalTransactionNumber(transactionNumber, true);
        // false gives the long 'Batch Number' label; the declined and voided slips pass true for
        // 'Batch #'.
        addBatchNumber(batchNumber, false);
        addLineFeed();
        addCardTypeLine(getTenderDisplayName(paymentType, paymentCardType), redactedInfo);
        addAuthorizationLine(tenderMethod, authName);
        // Condensed two-column EMV rows without the separate brand line; for credit cards the Card
        // Type row above already shows the same display name.
        addCardDetails(receiptMetaData, paymentCardType, tenderMethod, true, false);
        addLineFeed();

        // A missing tip method is logged as a warning and treated as None, so such a tender can
        // never get a tip section.
        TipMethod tipMethod = tender.getTipMethod();
        if (tipMethod == null) {
            PosLogger.logNested(Level.WARNING, TAG, "Tender.TipMethod is null!");
            tipMethod = TipMethod.None;
        }

        boolean addTipSection = false;
        boolean addSignatureSection = false;

        // Force-auth tenders get neither a tip nor a signature section. As an example, a non-PIN
        // tender with TipMethod.None gets a signature section only when
        // AppSettings.isAboveSignatureThreshold accepts its total amount.
        if (!tender.isForceAuth()) {
            // PIN-verified tenders get a signature section only when the tender requires a signature
            if (PaymentMethodHelper.isPinVerified(tender)) {
                if (tender.isSignatureRequired()) {
                    if (TipMethod.Restaurant == tipMethod || TipMethod.Retail == tipMethod)
                        addTipSection = true;
                    addSignatureSection = true;
                }
            } else { // normal Sig or no Sig tender
                // On the non-PIN path, Restaurant and Retail tip methods add a tip section, and a
                // tip section always brings a signature section with it.
                if (TipMethod.Restaurant == tipMethod || TipMethod.Retail == tipMethod)
                    addTipSection = true;

                if (addTipSection || AppSettings.isAboveSignatureThreshold(tender.getTotalAmount())) {
                    addSignatureSection = true;
                }
            }
        }

        // The order amount heads the totals and is skipped when null; the tip section below then
        // adds the tip and the tender total.
        addAmountLine(tender.getOrderAmount());

        if (addTipSection) {
            addLineFeed(); // extra blank after amount line before tip section
            addTipSection(tipMethod, tender);
        }

        // This blank line always prints. One more is added before the signature when no tip
        // section supplied its own spacing, so the signature line keeps the same gap either way.
        addLineFeed();
        if (addSignatureSection) {
            if (!addTipSection) {
                addLineFeed();
            }
            addSignatureSection();

            // addFooter prints deviceName, and only here, so a slip without a signature section
            // has no footer.
            addFooter();
        }

        // A copy label such as 'Customer' becomes '*** Customer Copy ***' after two blank lines;
        // an empty or null label leaves it out.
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
        // Builds an order ticket, mostly in double-size text. When neither reprint nor canceled is
        // set, items already in printedItems are dropped, or, on a delta ticket, printed again
        // under a '* REPRINT *' line. When reprint or canceled is set, every item prints. Each
        // item gets a padded quantity column and title, indented modifier rows, an optional bold
        // comment row and a trailing blank line.
        resetLines();

        // three blank lines before the top header
        addLineFeed();
        addLineFeed();
        addLineFeed();

        addCenteredLine(ticketTitle);

        // The order number is formatted with the device's default locale, while the date line
        // below uses the fixed MM/dd/yy pattern in double size.
        addOrderHeader(orderNumber);

        // Reprints add a CANCEL ORDER row when canceled is true and CANCEL ITEMS otherwise.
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

        // The largest quantity over every item, including items skipped below, sets the width of
        // the quantity column so all titles start in the same place. For example, quantities 2 and
        // 12 give a column of max(4, 2 + 1) = 4 characters.
        BigDecimal maxQuantityValue = BigDecimal.ZERO;
        for (CartObject cartObject : items) {
            maxQuantityValue = (cartObject.getCartItem().getQuantity().compareTo(maxQuantityValue) > 0) ?
                    cartObject.getCartItem().getQuantity() : maxQuantityValue;
        }


        for (CartObject cartObject : items) {
            boolean shouldPrintReprintLine = false;
            // The filter only applies to normal tickets; contains relies on CartObject equality to
            // match items already printed.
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
            // For example, quantity 2 in a 4-wide column followed by the title gives '2   Burger'.
            // An empty title is printed as 'Unnamed Product' so the row is never blank.
            line.append(formatAmountColumn(cartObject.getCartItem().getQuantity(), maxQuantityValue));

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
            // Modifier and comment rows start with the same blank column plus two spaces, so they
            // sit indented under the item title.
            if (modifiers != null && modifiers.size() > 0)
                for (CartItemModifier cartItemModifier : modifiers) {
                    ReceiptElement elem4 = new ReceiptElement();
                    elem4.setType(ReceiptElement.ElementType.Text);
                    elem4.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    elem4.setMagnification(ReceiptElement.TextMagnification.Double);
                    elem4.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    elem4.setAlignment(ReceiptElement.TextAlignment.Left);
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

            // The blank line after every item, including the last, separates items on the ticket.
            addLineFeed();
        }

        addNotProductionBanner(true);
        return this.lines;
    }

    /*
     * BATCH REPORTS PRINTING
     */

    public List<ReceiptElement> buildTransactionsReport(BatchReportDetailed batchDetail) {
        // Null report data is rejected before resetLines, so an exception here leaves the lines
        // list of the previous build untouched.
        if (batchDetail == null) {
            throw new IllegalStateException("buildTransactionsReport: BatchReportDetailed cannot be null");
        }

        // Layout: report header with the stored title, then transactions (three rows each), the
        // tax and fee summary, and the batch totals, each block separated by a divider.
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
        // As in the other batch reports, the null check runs before resetLines.
        if (batchDetail == null) {
            throw new IllegalStateException("buildTendersReport: BatchReportDetailed cannot be null");
        }

        // Report header, then one block per tender with counts, amounts and their shares of the
        // batch.
        resetLines();
        printHeader(note);
        addDivider();
        addTenderSection(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }

    public List<ReceiptElement> buildTipsReport(BatchReportDetailed batchDetail) {
        if (batchDetail == null) {
            // As in the other batch reports, the null check runs before resetLines.
            throw new IllegalStateException("buildTipsReport: BatchReportDetailed cannot be null");
        }

        // Report header followed by the employee totals taken from the batch tip details.
        resetLines();
        printHeader(note);
        addDivider();
        addEmployeeTotalsSection(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }

    public List<ReceiptElement> buildUsersReport(List<BatchReportUser> batchDetail) {
        // An empty list passes this check and prints only the header and the banner.
        if (batchDetail == null) {
            throw new IllegalStateException("buildUsersReport: List<BatchReportUser> cannot be null");
        }

        // No divider is added after the header because addUserSections opens each user section
        // with one.
        resetLines();
        printHeader(note);
        addUserSections(batchDetail);
        addNotProductionBanner(true);
        return this.lines;
    }


    /**
     * For each user: the name, summary totals, tender summary, tender details, tips and tip
     * percentage, with dividers between the blocks and a fixed note at the end. Amounts are
     * formatted with CurrencyFormatter.format(false, ...), and every total is read from the user
     * object except the sums computed here.
     */
    private void addUserSections(List<BatchReportUser> userSummaries) {

        for (BatchReportUser user : userSummaries) {

            addDivider();

            // User name
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(user.getName().toUpperCase());
                lines.add(line);
            }

            addDivider();

            // Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_users_report_summary));
                lines.add(line);
            }

            addLineFeed();

            // Summary
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_subtotal));
                line.setRightText(CurrencyFormatter.format(false, user.getSubtotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_discount));
                line.setRightText(CurrencyFormatter.format(false, user.getDiscountTotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tax));
                line.setRightText(CurrencyFormatter.format(false, user.getTaxAndFeeTotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tips));
                // The tips row is the sum of collected and refunded tips, so a refunded tip stored
                // as a negative value lowers it.
                line.setRightText(CurrencyFormatter.format(false, user.getTipsCollectedTotal().add(user.getTipsRefundedTotal())));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_total));
                // Total is a plain sum of subtotal, discount, tax and fee, collected tips and
                // refunded tips as stored, so their signs must already be set in the data. For
                // example, 100.00, -10.00, 8.00, 15.00 and -2.00 give 111.00.
                line.setRightText(CurrencyFormatter.format(false, user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal()).add(user.getTipsCollectedTotal()).add(user.getTipsRefundedTotal())));
                lines.add(line);
            }

            addDivider();

            // Tender Summary Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tender_summary));
                lines.add(line);
            }

            // Running count and amount over the user's tenders feed the bold Total row after the
            // loop. Counts add as ints and amounts as BigDecimal, so there is no rounding until
            // formatting.
            int tenderTotalCount = 0;
            BigDecimal tenderTotalAmount = BigDecimal.ZERO;
            for (BatchReportTender tender : user.getTenders()) {
                tenderTotalCount += tender.getQuantity();
                tenderTotalAmount = tenderTotalAmount.add(tender.getTotalAmount());

                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(tender.getName());
                line.setRightText(String.valueOf(tender.getQuantity()));
                line.setFooter(CurrencyFormatter.format(false, tender.getTotalAmount()));
                lines.add(line);
            }

            // Tender Summary Total
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_total));
                line.setRightText(String.valueOf(tenderTotalCount));
                line.setFooter(CurrencyFormatter.format(false, tenderTotalAmount));
                lines.add(line);
            }

            addDivider();

            // Tender Details Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tender_details));
                lines.add(line);
            }

            // Sales
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_users_report_sales));
                line.setRightText(String.valueOf(user.getSalesCount()));
                // Sales leave out collected tips and refunds leave out refunded tips, because the
                // tips block below shows them separately. For example, sales of 115.00 with 15.00
                // of tips print 100.00.
                line.setFooter(CurrencyFormatter.format(false, user.getSalesTotal().subtract(user.getTipsCollectedTotal())));
                lines.add(line);
            }

            // Refunds
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_users_report_refunds));
                line.setRightText(String.valueOf(user.getRefundCount()));
                line.setFooter(CurrencyFormatter.format(false, user.getRefundTotal().subtract(user.getTipsRefundedTotal())));
                lines.add(line);
            }

            addDivider();

            // Tips Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tips));
                lines.add(line);
            }

            // Tips Collected
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tips_collected));
                line.setRightText(String.valueOf(user.getTipsCollectedCount()));
                line.setFooter(CurrencyFormatter.format(false, user.getTipsCollectedTotal()));
                lines.add(line);
            }

            // Tips Refunded
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tips_refunded));
                line.setRightText(String.valueOf(user.getTipsRefundedCount()));
                line.setFooter(CurrencyFormatter.format(false, user.getTipsRefundedTotal()));
                lines.add(line);
            }

            // Tip Percentage
            {
                addLineFeed();

                // Tip percentage = (collected + refunded tips) / (subtotal + discount + tax and
                // fee), divided at the currency formatter's scale and rounding mode. For example,
                // 15.00 / 100.00 gives 0.15. Zero is printed unless both parts are positive, which
                // also keeps the division from ever seeing a zero divisor.
                BigDecimal totalTips = user.getTipsCollectedTotal().add(user.getTipsRefundedTotal());
                BigDecimal totalSales = user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal());

                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_user_tip_percentage));

                if (totalTips.compareTo(BigDecimal.ZERO) > 0 && totalSales.compareTo(BigDecimal.ZERO) > 0) {
                    line.setRightText(TextFormatUtils.formatPercent(totalTips.divide(totalSales, CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode())));
                } else {
                    line.setRightText(TextFormatUtils.formatPercent(BigDecimal.ZERO));
                }

                lines.add(line);
            }

            addLineFeed();

            // Tip Percentage Disclaimer
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.Left);
                line.setText(context.getString(R.string.reports_fragment_user_tip_percentage_note));
                lines.add(line);
            }
        }
    }

    /**
     * Shared header of the batch and management reports: location name and contact info, a
     * 'generated on' label with the current time, the title between dividers, then the register,
     * batch and user rows. The parameter is the title text; when it is empty, the two dividers
     * print with nothing between them.
     */
    private void printHeader(String batchNumber) {
        addStoreHeaderRows();
        addLineFeed();
        addGeneratedOnLabel(context);
        addDateLine(new Date(), "MMMM d, yyyy 'at' h:mm a");
        addLineFeed();
        addDivider();
        addCenteredLine(batchNumber);
        addDivider();
        addRegisterInfoRows();
    }

    /**
     * Tax rows print first and fee rows second, and both use the same formatted 'name and rate'
     * label resource. The placeholder row appears only when both lists are empty.
     */
    private void addTaxAndFeeSection(BatchReportDetailed batchSummary) {

        // Header
        {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            line.setAlignment(ReceiptElement.TextAlignment.Left);
            line.setText(context.getString(R.string.reports_fragment_tax_summary));
            lines.add(line);
        }

        if (batchSummary.getTaxDetails().size() == 0 && batchSummary.getFeeDetails().size() == 0) {

            // No Taxes
            {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_no_taxes));
                lines.add(line);
            }
        } else {
            for (BatchReportTax batchTaxSummary : batchSummary.getTaxDetails()) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(String.format(context.getString(R.string.reports_fragment_transaction_formatted_tax),
                        batchTaxSummary.getName(),
                        PercentFormatter.formatPercent(batchTaxSummary.getRate(), true)));
                line.setRightText(CurrencyFormatter.format(false, batchTaxSummary.getAmount()));
                lines.add(line);
            }

            for (BatchReportFee batchFeeSummary : batchSummary.getFeeDetails()) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(String.format(context.getString(R.string.reports_fragment_transaction_formatted_tax),
                        batchFeeSummary.getName(),
                        PercentFormatter.formatPercent(batchFeeSummary.getRate(), true)));
                line.setRightText(CurrencyFormatter.format(false, batchFeeSummary.getAmount()));
                lines.add(line);
            }
        }
    }

    /**
     * Each row is skipped when its formatted amount is empty; the divider before Total prints
     * regardless. Amounts are shown exactly as stored in the batch summary, with no arithmetic
     * here.
     */
    private void addTotalsSection(BatchReportDetailed batchSummary) {

        // Subtotal
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getSubtotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_subtotal));
                line.setRightText(amount);
                lines.add(line);
            }
        }

        // Taxes
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getTaxAndFeeTotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tax));
                line.setRightText(amount);
                lines.add(line);
            }
        }

        // Tip Total
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getTipTotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tip));
                line.setRightText(amount);
                lines.add(line);
            }
        }

        // Discount
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getDiscountTotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_discount));
                line.setRightText(amount);
                lines.add(line);
            }
        }

        addDivider();

        // Total
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getSalesTotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_total));
                line.setRightText(amount);
                lines.add(line);
            }
        }
    }


    // start BatchHistoryReport Receipts

	private void addTransactionSection(BatchReportDetailed detailedBatch)
	{
        // The tip column is blank in the header and in every row when the app-wide tip method is
        // None, so each transaction still takes exactly three rows.
        boolean showTip = AppSettings.getTipMethod() != TipMethod.None;

		ReceiptElement element;

		// Add column headers
		element = new ReceiptElement();
		element.setType(ElementType.Text);
		element.setSpacing(CharacterWidth.Normal);
		element.setMagnification(TextMagnification.Normal);
		element.setEmphasis(TextEmphasis.Bold);
		element.setAlignment(TextAlignment.FullSplit);

		// The three header rows mirror the three rows printed for each transaction: order number
		// and date, then tender and entry method, then tip and total.
		element.setLabel(context.getString(R.string.reports_fragment_transaction_order_number, context.getString(AppSettings.getSaleLabelRes(false)).toUpperCase()));
		element.setValue(context.getString(R.string.reports_fragment_transaction_date));

		lines.add(element);

        element = new ReceiptElement();
        element.setType(ElementType.Text);
        element.setSpacing(CharacterWidth.Normal);
        element.setMagnification(TextMagnification.Normal);
        element.setEmphasis(TextEmphasis.Bold);
        element.setAlignment(TextAlignment.FullSplit);

        element.setLabel(context.getString(R.string.reports_fragment_transaction_tender));
        element.setValue(context.getString(R.string.reports_fragment_transaction_tender_entry));

        lines.add(element);
        // Add tip and total column headers
		element = new ReceiptElement();
		element.setType(ElementType.Text);
		element.setSpacing(CharacterWidth.Normal);
		element.setMagnification(TextMagnification.Normal);
		element.setEmphasis(TextEmphasis.Bold);
		element.setAlignment(TextAlignment.FullSplit);
        if (showTip) {
            element.setLabel(context.getString(R.string.reports_fragment_transaction_tip));
        } else {
            element.setLabel("");
        }
        element.setValue(context.getString(R.string.reports_fragment_transaction_total));

		lines.add(element);

		if (detailedBatch.getTransactionDetails().size() ==  0)
		{
			element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Normal);
			element.setAlignment(TextAlignment.Center);

			element.setText(context.getString(R.string.reports_fragment_no_transactions));
			lines.add(element);
		}
		else
		{
			for (BatchReportTransaction transaction : detailedBatch.getTransactionDetails())
			{
				// Add row divider
				addDivider();

				// Resolve the transaction type label and prepend it to the date
				String transactionTypeText = null;

				// Only Sale, Refund and PartialRefund get a type label before the date; any other
				// type prints the MM/dd/yy date alone.
				if (transaction.getTransactionType() == BatchReportTransactionType.Sale)
				{	
					transactionTypeText = context.getString(R.string.reports_fragment_transaction_sale);
				}
				else if (transaction.getTransactionType() == BatchReportTransactionType.Refund)
				{
					transactionTypeText = context.getString(R.string.reports_fragment_transaction_refund);
				}
				else if (transaction.getTransactionType() == BatchReportTransactionType.PartialRefund)
				{
					transactionTypeText = context.getString(R.string.reports_fragment_transaction_partial_refund);
				}

				String transactionDateText;
				if (!TextUtils.isEmpty(transactionTypeText))
				{
					transactionDateText = String.format(context.getString(R.string.reports_fragment_transaction_date_transaction_type),
							                            transactionTypeText, formatDate(transaction.getTransactionDate(),"MM/dd/yy"));
				}
				else
				{
					transactionDateText = formatDate(transaction.getTransactionDate(),"MM/dd/yy");
				}

				// Create element and populate with compound data
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);
				element.setLabel(String.valueOf(transaction.getOrderNumber()));
				element.setValue(transactionDateText);

				lines.add(element);

                String tenderInfo;
                // The tender column shows the name with the last four characters of the tender
                // info when that info exists, the name alone without it, and the empty placeholder
                // when there is no name.
                if (!TextUtils.isEmpty(transaction.getTenderName())) {
                    if (!TextUtils.isEmpty(transaction.getTenderInfo())) {
                        tenderInfo = String.format(context.getString(R.string.reports_fragment_transaction_tender_info),
                                                   transaction.getTenderName(), CardUtils.getLastFour(transaction.getTenderInfo()));
                    } else {
                        tenderInfo = transaction.getTenderName();
                    }
                } else {
                    tenderInfo = context.getString(R.string.common_empty_placeholder);
                }
                element = new ReceiptElement();
                element.setType(ElementType.Text);
                element.setSpacing(CharacterWidth.Normal);
                element.setMagnification(TextMagnification.Normal);
                element.setEmphasis(TextEmphasis.Normal);
                element.setAlignment(TextAlignment.FullSplit);
                element.setLabel(tenderInfo);
                // The entry method prints through the enum's toString, and a missing method prints
                // the empty placeholder.
                if (transaction.getTenderEntryMethod() != null) {
                    element.setValue(transaction.getTenderEntryMethod().toString());
                } else {
                    element.setValue(context.getString(R.string.common_empty_placeholder));
                }
                lines.add(element);

				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);
                if (showTip) {
                    if (transaction.getTransactionTip() != null) {
                        element.setLabel(CurrencyFormatter.format(false, transaction.getTransactionTip()));
                    } else {
                        element.setLabel(context.getString(R.string.common_empty_placeholder));
                    }
                } else {
                    element.setLabel("");
                }

				element.setValue(CurrencyFormatter.format(false, transaction.getTransactionTotal()));

				lines.add(element);
			}
		}
	}

	/**
	 * These rows read live app state rather than the report data, so a report printed later shows
	 * the register, batch and user that are current at print time. Each row is skipped when its
	 * value is empty.
	 */
	private void addRegisterInfoRows()
	{
		String registerName = AppSettings.getRegisterName();
        if (!TextUtils.isEmpty(registerName))
        {
            ReceiptElement element = new ReceiptElement();
            element.setType(ElementType.Text);
            element.setSpacing(CharacterWidth.Normal);
            element.setMagnification(TextMagnification.Normal);
            element.setEmphasis(TextEmphasis.Normal);
            element.setAlignment(TextAlignment.FullSplit);
            element.setLabel(context.getString(R.string.reports_fragment_register));
            element.setValue(registerName);

            lines.add(element);
        }

        String batchNumber;
        // A negative local batch number prints the 'unavailable' string instead of the number.
        if (BatchManager.getCurrentLocalBatchNumber() > -1)
        {
            batchNumber = String.valueOf(BatchManager.getCurrentLocalBatchNumber());
        }
        else
        {
            batchNumber = context.getString(R.string.reports_fragment_unavailable);
        }
        if (!TextUtils.isEmpty(batchNumber))
        {
            ReceiptElement element = new ReceiptElement();
            element.setType(ElementType.Text);
            element.setSpacing(CharacterWidth.Normal);
            element.setMagnification(TextMagnification.Normal);
            element.setEmphasis(TextEmphasis.Normal);
            element.setAlignment(TextAlignment.FullSplit);
            element.setLabel(context.getString(R.string.reports_fragment_batch));
            element.setValue(batchNumber);

            lines.add(element);
        }

        String user = UserHelper.getDisplayName();
        if (!TextUtils.isEmpty(user))
        {
            ReceiptElement element = new ReceiptElement();
            element.setType(ElementType.Text);
            element.setSpacing(CharacterWidth.Normal);
            element.setMagnification(TextMagnification.Normal);
            element.setEmphasis(TextEmphasis.Normal);
            element.setAlignment(TextAlignment.FullSplit);
            element.setLabel(context.getString(R.string.reports_fragment_user));
            element.setValue(user);

            lines.add(element);
        }
	}

	private void addCenteredLine(String text)
	{
		// Empty text adds nothing, so no blank row is left in its place.
		if (!TextUtils.isEmpty(text))
		{
			ReceiptElement element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Bold);
			element.setAlignment(TextAlignment.Center);
			element.setText(text);

			lines.add(element);
		}
	}

	/**
	 * Reads the location name and receipt contact info from AppSettings, unlike addStoreName,
	 * which prints the headerText set through the builder.
	 */
	private void addStoreHeaderRows()
	{
		// Add store's name to header
		String storeName = AppSettings.getLocationName();
        if (!TextUtils.isEmpty(storeName))
        {
			ReceiptElement element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Bold);
			element.setAlignment(TextAlignment.Center);
			element.setText(storeName);

			lines.add(element);
		}

		// Add store's contact info to header
		String storeContactInfo = AppSettings.getReceiptContactInfo();
        if (!TextUtils.isEmpty(storeContactInfo))
        {
			ReceiptElement element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Normal);
			element.setAlignment(TextAlignment.Center);
			element.setText(storeContactInfo);

			lines.add(element);
		}
	}

	/**
	 * For each tender: a bold centred name, the payment count, its share of payments, its amount
	 * and its share of the sales total, followed by a divider. With no tenders, a single centred
	 * placeholder row prints instead.
	 */
	private void addTenderSection(BatchReportDetailed detailedBatch)
	{
		if (detailedBatch.getTenderDetails().size() == 0)
		{
			ReceiptElement element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Normal);
			element.setAlignment(TextAlignment.Center);
			element.setText(context.getString(R.string.reports_fragment_no_tenders));
			lines.add(element);
		}
		else
		{
			for (BatchReportTender tender : detailedBatch.getTenderDetails())
			{
				// Add tender type
				ReceiptElement element = new ReceiptElement();

				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Bold);
				element.setAlignment(TextAlignment.Center);
				element.setText(tender.getName());
				lines.add(element);

				// Add total payments
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);

				element.setLabel(context.getString(R.string.reports_fragment_tenders_payments));
				element.setValue(String.valueOf(tender.getQuantity()));

				lines.add(element);

				// Add percent of payments
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);

				element.setLabel(context.getString(R.string.reports_fragment_tenders_percent_of_payments));
				if (detailedBatch.getTenderQuantity() != 0)
				{
					// The share of payments divides counts as doubles; 3 of 12 payments gives
					// 0.25. A zero total quantity prints the placeholder instead of dividing.
					double percent = tender.getQuantity() / (double)detailedBatch.getTenderQuantity();

					element.setValue(TextFormatUtils.formatPercent(percent));
				}
				else
				{
					element.setValue(context.getString(R.string.common_empty_placeholder));
				}

				lines.add(element);

				// Add total amount
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);

				element.setLabel(context.getString(R.string.reports_fragment_tenders_total));
				element.setValue(CurrencyFormatter.format(false, tender.getTotalAmount()));

				lines.add(element);

				// Add percent of total
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);

				element.setLabel(context.getString(R.string.reports_fragment_tenders_percent_of_total));
				if (tender.getTotalAmount() != null && detailedBatch.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
				{
					// The share of total divides the tender amount by the batch sales total at the
					// currency formatter's scale; for example, 25.00 of 100.00 gives 0.25. A null
					// amount or a zero sales total prints the placeholder.
					BigDecimal percent = tender.getTotalAmount().divide(detailedBatch.getSalesTotal(), CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode());
					element.setValue(TextFormatUtils.formatPercent(percent));
				}
				else
				{
					element.setValue(context.getString(R.string.common_empty_placeholder));
				}
				lines.add(element);

				// Add row divider
				addDivider();
			}
		}
	}

	/**
	 * A bold header, then for each employee with tip details: the name (placeholder when empty),
	 * the sales total, the tips collected and the share of batch sales, each employee followed by
	 * a divider.
	 */
	private void addEmployeeTotalsSection(BatchReportDetailed detailedBatch)
	{
		ReceiptElement element;

		// Add employee totals header
		element = new ReceiptElement();
		element.setType(ElementType.Text);
		element.setSpacing(CharacterWidth.Normal);
		element.setMagnification(TextMagnification.Normal);
		element.setEmphasis(TextEmphasis.Bold);
		element.setAlignment(TextAlignment.Center);
		element.setText(context.getString(R.string.reports_fragment_employee_totals));
		lines.add(element);

		// Add line feed
		addLineFeed();

		if (detailedBatch.getTipDetails().size() == 0)
		{
			// Set no user tips element
			element = new ReceiptElement();
			element.setType(ElementType.Text);
			element.setSpacing(CharacterWidth.Normal);
			element.setMagnification(TextMagnification.Normal);
			element.setEmphasis(TextEmphasis.Normal);
			element.setAlignment(TextAlignment.Center);
			element.setText(context.getString(R.string.reports_fragment_no_user_tips));
			lines.add(element);
		}
		else
		{
			// Add user totals
			for (BatchReportTip tip : detailedBatch.getTipDetails())
			{
				// Set employee name
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Bold);
				element.setAlignment(TextAlignment.Center);
				if (!TextUtils.isEmpty(tip.getUserName()))
				{
					element.setText(tip.getUserName());
				}
				else
				{
					element.setText(context.getString(R.string.common_empty_placeholder));
				}
				lines.add(element);

				// Set employee total sales
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);
				element.setLabel(context.getString(R.string.reports_fragment_user_tip_sales));
				// A null or zero employee sales total prints a formatted zero rather than an empty
				// value.
				if (tip.getSalesTotal() != null && tip.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
				{
					element.setValue(CurrencyFormatter.format(false, tip.getSalesTotal()));
				}
				else
				{
					element.setValue(CurrencyFormatter.format(false, BigDecimal.ZERO));
				}
				lines.add(element);

				// Set employee tips collected
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);
				element.setLabel(context.getString(R.string.reports_fragment_user_tip_tips));
				if (tip.getTipsCollected() != null)
				{
					element.setValue(CurrencyFormatter.format(false, tip.getTipsCollected()));
				}
				else
				{
					element.setValue(CurrencyFormatter.format(false, BigDecimal.ZERO));
				}
				lines.add(element);

				// Set percent of sales
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);
				element.setLabel(context.getString(R.string.reports_fragment_user_tip_percent_of_sales));
				if (tip.getSalesTotal() != null && detailedBatch.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
				{
					// The share of sales is the employee's sales divided by the batch sales total
					// at currency scale. The zero fallback in the else branch goes through
					// PercentFormatter.formatPercent with true, not through TextFormatUtils as the
					// computed branch does.
					BigDecimal percentage = tip.getSalesTotal().divide(detailedBatch.getSalesTotal(), CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode());
					element.setValue(TextFormatUtils.formatPercent(percentage));
				}
                else
                {
					element.setValue(PercentFormatter.formatPercent(BigDecimal.ZERO, true));
                }
				lines.add(element);

				// Add row divider
				addDivider();
			}
		}
	}

	// end BatchReportReceipt Print

    private void addRegisterNumberRow() {
        // Called only for the book-fair flavor; prints the register serial number from AppSettings
        // as a two-column row.
        ReceiptElement element = new ReceiptElement();
        element.setType(ElementType.Text);
        element.setSpacing(CharacterWidth.Normal);
        element.setMagnification(TextMagnification.Normal);
        element.setEmphasis(TextEmphasis.Normal);
        element.setAlignment(TextAlignment.FullSplit);
        element.setLabel(context.getString(R.string.scholastic_receipt_register));
        element.setValue(String.valueOf(AppSettings.getRegisterSerialNumber()));
        lines.add(element);
    }

    private void addCancelRow(boolean cancelOrder) {
        // Double-size bold row printed on reprinted order tickets under the order header.
        ReceiptElement element = new ReceiptElement();
        element.setType(ElementType.Text);
        element.setSpacing(CharacterWidth.Normal);
        element.setMagnification(TextMagnification.Double);
        element.setEmphasis(TextEmphasis.Bold);
        element.setAlignment(TextAlignment.Center);
        if (cancelOrder) {
            element.setText("CANCEL ORDER");
        } else {
            element.setText("CANCEL ITEMS");
        }
        lines.add(element);
    }


    /**
     * Cash count slip: header, denomination rows between heavier dividers, and a single total row.
     * The arguments reach addReceiptHeader by position: cashierName is printed as the 'Batch:'
     * line, terminalNumber as the information line, and note becomes the value of the cash counter
     * total row.
     */
    public List<ReceiptElement> buildCashCountReceipt(Date date, List<CashCounterActivity.CashCounterDenomination> denominations, String note, String cashierName, String terminalNumber) {
        resetLines();

        addReceiptHeader("Cash Count", date, cashierName, terminalNumber);
        addDoubleDivider();
        addCashCounterItemLines(denominations);
        addDoubleDivider();
        // With every list null, addTotalsSection prints only the middle row, labelled with the
        // cash counter total resource and valued with note.
        addTotalsSection(note, null, null, null, null, null);
        addNotProductionBanner(true);

        return lines;
    }

    /**
     * Batch close report: report header with the given title, tender blocks, totals, the cash
     * component block (skipped for lite, pay-at-table or terminal setups), then transfers when a
     * list is given. The lists are handed to addTenderLines and addTotalsSection by position, so
     * their order decides which list supplies labels, titles and values.
     */
    public List<ReceiptElement> buildBatchCloseReceipt(String title, String note, List<String> currentBatchTransactionCountLabels, List<String> currentBatchTransactionCountValues, List<String> stationBatchNetsaleAmountLabels, List<String> stationBatchNetsaleAmountValues, List<String> currentBatchNetsaleAmountLabels, String[] currentBatchCashComponentValues, List<TxDbBatchTransfer> batchTransfers) {
        resetLines();

        printHeader(title);
        addDivider();

        addTenderLines(currentBatchTransactionCountLabels, currentBatchTransactionCountValues,
                stationBatchNetsaleAmountLabels, stationBatchNetsaleAmountValues,
                currentBatchNetsaleAmountLabels);

        addDivider();

        addTotalsSection(note, currentBatchTransactionCountLabels, currentBatchTransactionCountValues,
                stationBatchNetsaleAmountLabels, stationBatchNetsaleAmountValues,
                currentBatchNetsaleAmountLabels);

        addDivider();

        if (!AppSettings.isLiteOrPayAtTableOrTerminal()) {
            // getReportLabels returns seven labels, so currentBatchCashComponentValues needs at
            // least seven entries, in the same order.
            addKeyValueLines(getReportLabels(), currentBatchCashComponentValues, context.getString(R.string.z_report_cash_component_title));
            addDivider();
        }

        // The transfer list is optional here; when it is null, the section and the name lookup are
        // both skipped.
        if(batchTransfers != null) {
            Map<Integer, String> userNameMap = buildUserNameMap(batchTransfers);
            addTransferLines(batchTransfers, userNameMap);
        }

        addNotProductionBanner(true);

        return lines;
    }

    /**
     * Management X report: report header, the seven cash component label and value pairs, and the
     * transfer list. Unlike buildBatchCloseReceipt, batchTransfers is not checked here, and
     * buildUserNameMap iterates it, so a non-null list is required.
     */
    public List<ReceiptElement> buildXReceipt(String[] currentBatchValues, List<TxDbBatchTransfer> batchTransfers) {
        resetLines();

        printHeader(context.getString(R.string.management_x_report_header));
        addDivider();

        addKeyValueLines(getReportLabels(), currentBatchValues, context.getString(R.string.x_report_cash_component_title));

        addDivider();

        Map<Integer, String> userNameMap = buildUserNameMap(batchTransfers);
        addTransferLines(batchTransfers, userNameMap);

        addNotProductionBanner(true);

        return lines;
    }

    private void addOrderHeader(int orderNumber) {
        // For example, order 42 prints 'Order #42' in double-size bold.
        ReceiptElement titleElement = new ReceiptElement();
        titleElement.setType(ReceiptElement.ElementType.Text);
        titleElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        titleElement.setMagnification(ReceiptElement.TextMagnification.Double);
        titleElement.setEmphasis(ReceiptElement.TextEmphasis.Bold);
        titleElement.setAlignment(ReceiptElement.TextAlignment.Center);
        titleElement.setText(String.format(Locale.getDefault(), "Order #%1$d", orderNumber));
        lines.add(titleElement);
    }

    private void addCenteredLineWithFeed(String string) {
        if(!TextUtils.isEmpty(string)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.Center);
            valueElement.setText(string);
            lines.add(valueElement);
            addLineFeed();
        }
    }

    /**
     * Double-size bold centred row used for the header title of order tickets; empty text adds
     * nothing.
     */
    private void addBoldCenteredLine(String string) {
        if(!TextUtils.isEmpty(string)) {
            ReceiptElement titleElement = new ReceiptElement();
            titleElement.setType(ReceiptElement.ElementType.Text);
            titleElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            titleElement.setMagnification(ReceiptElement.TextMagnification.Double);
            titleElement.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            titleElement.setAlignment(ReceiptElement.TextAlignment.Center);
            titleElement.setText(string);
            lines.add(titleElement);
        }
    }

    /**
     * Returns only spaces, exactly as wide as the quantity column for that maximum, by passing a
     * null amount to formatAmountColumn.
     */
    private String padAmount(BigDecimal amount) {
        return formatAmountColumn(null, amount);
    }

    // Left-aligns the amount in a column at least one character wider than maxAmount (minimum 4).
    private String formatAmountColumn(BigDecimal amount, BigDecimal maxAmount) {
        // For example, maxAmount 12 gives max(4, 2 + 1) = 4, so amount 2 becomes '2   '; maxAmount
        // 100.5 gives a width of 6. A value longer than the width is not cut, it only pushes the
        // title to the right.
        int maxLength = Math.max(4, String.valueOf(maxAmount).length() + 1);

        if (amount == null) {
            return String.format("%-" + maxLength + "s", "");
        }

        return String.format("%-" + maxLength + "s", String.valueOf(amount));
    }

    private void addLineFeed() {
        // A LineFeed element with repeat count 1 stands for one blank line; sections add several
        // in a row when they need more space.
        ReceiptElement emptyElement = new ReceiptElement();
        emptyElement.setType(ReceiptElement.ElementType.LineFeed);
        emptyElement.setRepeatCount(1);

        lines.add(emptyElement);
    }

    private void addDivider() {
        // Standard section divider; addDoubleDivider differs only by asking for 4 copies instead
        // of 2.
        ReceiptElement line = new ReceiptElement();
        line.setType(ReceiptElement.ElementType.Divider);
        line.setCopies(2);

        lines.add(line);
    }

    private void addDoubleDivider() {
        // Heavier divider used by the cash count, cash counter and safe count slips to set the
        // header apart.
        ReceiptElement line = new ReceiptElement();
        line.setType(ReceiptElement.ElementType.Divider);
        line.setCopies(4);

        lines.add(line);
    }

    private void addUnderscoreDivider() {
        // Used only by addSignatureSection as the line to sign on, with normal text settings.
        ReceiptElement dividerLine = new ReceiptElement();
        dividerLine.setType(ReceiptElement.ElementType.UnderscoreDivider);
        dividerLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
        dividerLine.setMagnification(ReceiptElement.TextMagnification.Normal);
        dividerLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);

        lines.add(dividerLine);
    }

    private void addLogo() {
        // The existence check means a stale or empty path simply leaves the logo out. The loaded
        // bitmap is centred, and only the itemized receipt calls this.
        if(!TextUtils.isEmpty(logoPath) && FileHelper.fileExists(logoPath)) {
            Bitmap image = FileHelper.loadBitmap(logoPath, false);
            ReceiptElement headerElement = new ReceiptElement();
            headerElement.setType(ReceiptElement.ElementType.Bitmap);
            headerElement.setAlignment(ReceiptElement.TextAlignment.Center);
            headerElement.setImage(image);
            lines.add(headerElement);
        }
    }

    private void addStoreName() {
        // Prints the headerText set through setStoreAddress, centred in normal text, and adds
        // nothing when it is empty.
        if(!TextUtils.isEmpty(headerText)) {
            ReceiptElement headerElement = new ReceiptElement();
            headerElement.setType(ReceiptElement.ElementType.Text);
            headerElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            headerElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            headerElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            headerElement.setAlignment(ReceiptElement.TextAlignment.Center);
            headerElement.setText(headerText);
            lines.add(headerElement);
        }
    }

    private void addStoreAddress() {
        // Prints the storeAddress set through setStorePhone; empty means nothing is added.
        if(!TextUtils.isEmpty(storeAddress)) {
            ReceiptElement addressElement = new ReceiptElement();
            addressElement.setType(ReceiptElement.ElementType.Text);
            addressElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            addressElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            addressElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            addressElement.setAlignment(ReceiptElement.TextAlignment.Center);
            addressElement.setText(storeAddress);
            lines.add(addressElement);
        }
    }

    /**
     * The label takes the context passed in, which the report header supplies from the field, and
     * is placed right above the current time.
     */
    private void addGeneratedOnLabel(Context context) {
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setType(ReceiptElement.ElementType.Text);
        headerElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        headerElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setAlignment(ReceiptElement.TextAlignment.Center);
        headerElement.setText(context.getString(R.string.printer_receipt_label_generated_on));
        lines.add(headerElement);
    }

    private void addDateLine(Date date, String format) {
        // Both the date and the pattern must be present. Formatting goes through formatDate, so
        // the builder's time zone and US month names apply.
        if(date != null && !TextUtils.isEmpty(format)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.Center);
            valueElement.setText(formatDate(date, format));
            lines.add(valueElement);
        }
    }

    /**
     * Fixed-pattern, double-size variant used on order tickets.
     */
    private void addDateLine(Date date) {
        if(date != null) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.Center);
            // Fixed pattern: two-digit month, day and year, the word "at", then a 12-hour time
            // with AM/PM. It is printed double size, unlike addDateLine(Date, String).
            valueElement.setText(formatDate(date,"MM/dd/yy 'at' h:mm a"));
            lines.add(valueElement);
        }
    }

    private void addRefundNumber(long refundNumber) {
        // Two-column row with the refund's own number on the right, printed only on itemized
        // refund receipts.
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setType(ReceiptElement.ElementType.Text);
        headerElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        headerElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
        headerElement.setLeftText("Refund #");
        headerElement.setRightText(String.valueOf(refundNumber));
        lines.add(headerElement);
    }

    /**
     * includeTransactionNumber forces the 'Transaction #' label. Without it, account types other
     * than Retail and Restaurant get a row with the number on the right and no label.
     */
    private void addOptionalTransactionNumber(long transactionNumber, boolean includeTransactionNumber) {
        ReceiptElement headerElement = new ReceiptElement();
        headerElement.setType(ReceiptElement.ElementType.Text);
        headerElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        headerElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        headerElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        headerElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);

        if(accountType == AccountType.Retail || accountType == AccountType.Restaurant || includeTransactionNumber) {
            headerElement.setLeftText("Transaction #");
        }

        headerElement.setRightText(String.valueOf(transactionNumber));
        lines.add(headerElement);
    }

    /**
     * Each value is formatted by CustomFieldBuilder before the print check; empty values print
     * '--'. Every printed field takes a bold name row, a value row and a blank line, and a divider
     * closes the block only when at least one field printed.
     */
    private void addCustomFields(List<TransactionCustomFieldDto> customFields) {
        boolean isCustomFieldsPresent = false;

        for(TransactionCustomFieldDto customField : customFields) {
            String value = CustomFieldBuilder.formatFieldValue(customField);

            if(customField.isPrintOnReceipt()) {
                isCustomFieldsPresent = true;
                ReceiptElement nameElement = new ReceiptElement();
                nameElement.setType(ReceiptElement.ElementType.Text);
                nameElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
                nameElement.setMagnification(ReceiptElement.TextMagnification.Normal);
                nameElement.setEmphasis(ReceiptElement.TextEmphasis.Bold);
                nameElement.setAlignment(ReceiptElement.TextAlignment.Left);
                nameElement.setText(customField.getFieldName());
                lines.add(nameElement);

                ReceiptElement valueElement = new ReceiptElement();
                valueElement.setType(ReceiptElement.ElementType.Text);
                valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
                valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
                valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                valueElement.setAlignment(ReceiptElement.TextAlignment.Left);
                valueElement.setText(TextUtils.isEmpty(value) ? "--" : value);
                lines.add(valueElement);
                addLineFeed();
            }
        }

        if(isCustomFieldsPresent) {
            addDivider();
        }
    }

    private void addOpenRefundLine() {
        // Open refunds have no parent sale, so the transaction row shows the open refund string
        // instead of a number.
        ReceiptElement orderNumberElement = new ReceiptElement();
        orderNumberElement.setType(ReceiptElement.ElementType.Text);
        orderNumberElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        orderNumberElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        orderNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        orderNumberElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
        orderNumberElement.setLeftText("Transaction #");
        orderNumberElement.setRightText(context.getString(R.string.open_refund));
        lines.add(orderNumberElement);
    }

    private void addRefundTitle() {
        // One-and-a-half size bold centred title used at the top of both refund kinds.
        ReceiptElement titleElement = new ReceiptElement();
        titleElement.setType(ReceiptElement.ElementType.Text);
        titleElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        titleElement.setMagnification(ReceiptElement.TextMagnification.OneHalf);
        titleElement.setEmphasis(ReceiptElement.TextEmphasis.Bold);
        titleElement.setAlignment(ReceiptElement.TextAlignment.Center);
        titleElement.setText("REFUND RECEIPT");
        lines.add(titleElement);
    }

    /**
     * Restaurant gets one wide, bold, centred line from a formatted resource holding the sale
     * label and number. Other account types get a two-column row with the label on the left and
     * the number on the right.
     */
    private void addOrderNumber(int orderNumber) {
        ReceiptElement orderNumberElement = new ReceiptElement();
        orderNumberElement.setType(ReceiptElement.ElementType.Text);
        orderNumberElement.setSpacing(ReceiptElement.CharacterWidth.Normal);

        if(accountType == AccountType.Restaurant) {
            orderNumberElement.setMagnification(ReceiptElement.TextMagnification.Wide);
            orderNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Bold);
            orderNumberElement.setAlignment(ReceiptElement.TextAlignment.Center);
            orderNumberElement.setText(context.getString(R.string.printer_receipt_label_order_number, context.getString(AppSettings.getSaleLabelRes(false)), orderNumber));
        } else {
            orderNumberElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            orderNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            orderNumberElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            orderNumberElement.setLeftText(context.getString(R.string.printer_receipt_label_ordernumber, context.getString(AppSettings.getSaleLabelRes(false))));
            orderNumberElement.setRightText(String.valueOf(orderNumber));
        }

        lines.add(orderNumberElement);
    }

    private void addTransactionNumber(long transactionNumber) {
        // Always labelled, unlike addOptionalTransactionNumber; used by the declined and voided
        // slips.
        ReceiptElement TransactionNumberElement = new ReceiptElement();
        TransactionNumberElement.setType(ReceiptElement.ElementType.Text);
        TransactionNumberElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        TransactionNumberElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        TransactionNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        TransactionNumberElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
        TransactionNumberElement.setLeftText("Transaction #");
        TransactionNumberElement.setRightText(String.valueOf(transactionNumber));
        lines.add(TransactionNumberElement);
    }

    private void addBidLine(String bid) {
        // Each identifier row (this one and the merchant and terminal rows below) is skipped when
        // empty, so a tender slip with partial metadata shows only the identifiers it has.
        if(!TextUtils.isEmpty(bid)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("BID:");
            valueElement.setRightText(bid);
            lines.add(valueElement);
        }
    }

    private void addMerchantIdLine(String merchantId) {
        if(!TextUtils.isEmpty(merchantId)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Merchant ID");
            valueElement.setRightText(merchantId);
            lines.add(valueElement);
        }
    }

    private void addTerminalNumberLine(String terminalNumber) {
        if(!TextUtils.isEmpty(terminalNumber)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Terminal Number:");
            valueElement.setRightText(terminalNumber);
            lines.add(valueElement);
        }
    }

    private void addServerLine(String value) {
        // Needs a non-empty name and the receipt 'show user name' setting. Restaurant labels the
        // row 'Server' and Retail 'Associate'; any other account type gets the name with no label.
        if(!TextUtils.isEmpty(value) && AppSettings.isReceiptShowUserName()) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);

            if(accountType == AccountType.Restaurant) {
                valueElement.setLeftText("Server");
            } else if(accountType == AccountType.Retail) {
                valueElement.setLeftText("Associate");
            }

            valueElement.setRightText(value);
            lines.add(valueElement);
        }
    }

    private void addServerDoubleLine(String value) {
        // Double-size copy of addServerLine for order tickets, with the same conditions and
        // labels.
        if(!TextUtils.isEmpty(value) && AppSettings.isReceiptShowUserName()) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);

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
        // Shown on sale receipts only and skipped when empty; the double-size copy below is used
        // on order tickets.
        if(!TextUtils.isEmpty(identifier)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Identifier");
            valueElement.setRightText(identifier);
            lines.add(valueElement);
        }
    }

    private void addIdentifierDoubleLine(String identifier) {
        if(!TextUtils.isEmpty(identifier)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Identifier");
            valueElement.setRightText(identifier);
            lines.add(valueElement);
        }
    }

    private void addOrderNameLine(String orderName) {
        // Shown on sale receipts only and skipped when empty; the double-size copy below is used
        // on order tickets.
        if(!TextUtils.isEmpty(orderName)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Order Name");
            valueElement.setRightText(orderName);
            lines.add(valueElement);
        }
    }

    private void addOrderNameDoubleLine(String orderName) {
        if(!TextUtils.isEmpty(orderName)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Double);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Order Name");
            valueElement.setRightText(orderName);
            lines.add(valueElement);
        }
    }


    private void addBatchNumber(int batchNumber, boolean shortenTitle) {
        // shortenTitle chooses 'Batch #' over 'Batch Number'; the number is printed as given, even
        // when negative.
        ReceiptElement valueElement = new ReceiptElement();
        valueElement.setType(ReceiptElement.ElementType.Text);
        valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
        valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
        valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
        valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);

        if(!shortenTitle) {
            valueElement.setLeftText("Batch Number");
        } else {
            valueElement.setLeftText("Batch #");
        }

        valueElement.setRightText(String.valueOf(batchNumber));
        lines.add(valueElement);
    }

    private void addCardTypeLine(String entryMethod, String last4) {
        // Both the tender name and the card digits must be non-empty, or the whole row is dropped.
        // For example, 'Card' and '1234' give 'Card *1234'.
        if(!TextUtils.isEmpty(entryMethod) && !TextUtils.isEmpty(last4)) {
            ReceiptElement valueElement = new ReceiptElement();
            valueElement.setType(ReceiptElement.ElementType.Text);
            valueElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
            valueElement.setMagnification(ReceiptElement.TextMagnification.Normal);
            valueElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            valueElement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            valueElement.setLeftText("Card Type:");
            valueElement.setRightText(entryMethod + " *" + last4);
            lines.add(valueElement);
        }
    }



	private void addEntryMethodLine(TenderMethod tenderMethod) {
		// Prints the enum constant's name, for example 'Entry: EMV'; a null method adds nothing.
		if (tenderMethod != null) {

			ReceiptElement element = new ReceiptElement();
			element.setType(ReceiptElement.ElementType.Text);
			element.setSpacing(ReceiptElement.CharacterWidth.Normal);
			element.setMagnification(ReceiptElement.TextMagnification.Normal);
			element.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			element.setAlignment(ReceiptElement.TextAlignment.Left);
			element.setText(String.format("Entry: %1$s", tenderMethod.name()));
			lines.add(element);

		}
	}

	private void addAuthorizationLine(TenderMethod tenderMethod, String authCode) {
		// Both the entry method and the auth code must be present. The code comes from the
		// authName argument of buildTenderReceipt and shares one two-column row with the entry
		// method.
		if (tenderMethod != null && !TextUtils.isEmpty(authCode)) {

			ReceiptElement element = new ReceiptElement();
			element.setType(ReceiptElement.ElementType.Text);
			element.setSpacing(ReceiptElement.CharacterWidth.Normal);
			element.setMagnification(ReceiptElement.TextMagnification.Normal);
			element.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			element.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			element.setLeftText(String.format("Entry: %1$s", tenderMethod.name()));
			element.setRightText(String.format("Auth: %1$s", authCode));
			lines.add(element);

		}
	}

	private void addBanner(String message) {
		// Two spaces on each side widen the inverse block; 'DECLINED' prints as '  DECLINED  '.
		ReceiptElement banner = new ReceiptElement();
		banner.setType(ReceiptElement.ElementType.Text);
		banner.setSpacing(ReceiptElement.CharacterWidth.Normal);
		banner.setMagnification(ReceiptElement.TextMagnification.Normal);
		banner.setEmphasis(ReceiptElement.TextEmphasis.Inverse);
		banner.setAlignment(ReceiptElement.TextAlignment.Center);
		banner.setText(String.format("  %1$s  ", message));
		lines.add(banner);
	}

	/**
	 * Prints the EMV fields present in the receipt metadata, filtered by card type. condensedMode
	 * picks two-column label and value rows over indented single-line text. creditCardEntry adds a
	 * card brand line and changes the EMV chip rule. Null metadata adds nothing.
	 */
	private void addCardDetails(ReceiptMetaDataDto metaData, PaymentCardType cardType, TenderMethod entryMethod, boolean condensedMode, boolean creditCardEntry) {

		if (null == metaData) { return; }

		// Details print only for chip (EMV) entry or when the entry method is unknown; every other
		// entry method gets none of these rows.
		if (null == entryMethod || TenderMethod.EMV.equals(entryMethod)) {

			// The brand line prints only when the card type is known and the caller asked for it;
			// among the callers, only the declined and voided slips do.
			if(null != cardType && creditCardEntry) { // Display Card Brand

				ReceiptElement cardName = new ReceiptElement();
				cardName.setType(ReceiptElement.ElementType.Text);
				cardName.setSpacing(ReceiptElement.CharacterWidth.Normal);
				cardName.setMagnification(ReceiptElement.TextMagnification.Normal);
				cardName.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				cardName.setAlignment(ReceiptElement.TextAlignment.Left);
				cardName.setText(cardType.displayName);
				lines.add(cardName);

			}

			if (!TextUtils.isEmpty(metaData.getAid())) {
				ReceiptElement aid = new ReceiptElement();
				aid.setType(ReceiptElement.ElementType.Text);
				aid.setSpacing(ReceiptElement.CharacterWidth.Normal);
				aid.setMagnification(ReceiptElement.TextMagnification.Normal);
				aid.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				// Condensed rows put the label left and the value right; otherwise the value
				// follows the label on one line indented by two spaces. Every field below follows
				// the same rule.
				if (condensedMode) {
					aid.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					aid.setLeftText("AID:");
					aid.setRightText(metaData.getAid());
				} else {
					aid.setAlignment(ReceiptElement.TextAlignment.Left);
					aid.setText("  AID: " + metaData.getAid());
				}
				lines.add(aid);
			}

			// && binds tighter than ||, so the chip indicator prints when the card type is
			// unknown, or for American Express when creditCardEntry is false, as long as the
			// indicator is non-empty.
			if ((null == cardType || PaymentCardType.AmericanExpress.equals(cardType) && !creditCardEntry) && !TextUtils.isEmpty(metaData.getEmvChipIndicator())) {

				ReceiptElement emvChip = new ReceiptElement();
				emvChip.setType(ReceiptElement.ElementType.Text);
				emvChip.setSpacing(ReceiptElement.CharacterWidth.Normal);
				emvChip.setMagnification(ReceiptElement.TextMagnification.Normal);
				emvChip.setEmphasis(ReceiptElement.TextEmphasis.Normal);

				if (condensedMode) {
					emvChip.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					emvChip.setLeftText("EMV Chip:");
					emvChip.setRightText(metaData.getEmvChipIndicator());
				} else {
					emvChip.setAlignment(ReceiptElement.TextAlignment.Left);
					emvChip.setText("  EMV Chip: " + metaData.getEmvChipIndicator());
				}
				lines.add(emvChip);
			}

			// the application label is printed only when no preferred name was
			boolean isAppPrefName  =  false;
			if (!TextUtils.isEmpty(metaData.getApplicationPrefName())) {
				ReceiptElement appPrefName = new ReceiptElement();
				appPrefName.setType(ReceiptElement.ElementType.Text);
				appPrefName.setSpacing(ReceiptElement.CharacterWidth.Normal);
				appPrefName.setMagnification(ReceiptElement.TextMagnification.Normal);
				appPrefName.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					appPrefName.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					appPrefName.setLeftText("Appl Pref Name:");
					appPrefName.setRightText(metaData.getApplicationPrefName());
				} else {
					appPrefName.setAlignment(ReceiptElement.TextAlignment.Left);
					appPrefName.setText("  Appl Pref Name: " + metaData.getApplicationPrefName());
				}
				lines.add(appPrefName);
				isAppPrefName = true;
			}

			if(!TextUtils.isEmpty(metaData.getApplicationLabel()) && !isAppPrefName) {

				ReceiptElement appLabel = new ReceiptElement();
				appLabel.setType(ReceiptElement.ElementType.Text);
				appLabel.setSpacing(ReceiptElement.CharacterWidth.Normal);
				appLabel.setMagnification(ReceiptElement.TextMagnification.Normal);
				appLabel.setEmphasis(ReceiptElement.TextEmphasis.Normal);

				if(condensedMode) {
					appLabel.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					appLabel.setLeftText("Appl Label:");
					appLabel.setRightText(metaData.getApplicationLabel());
				}else {
					appLabel.setAlignment(ReceiptElement.TextAlignment.Left);
					appLabel.setText("  Appl Label: " + metaData.getApplicationLabel());
				}

				lines.add(appLabel);

			}

			// The PIN statement prints for an unknown card type, American Express or Discover, and
			// only when the statement is non-empty.
			if ((null == cardType || PaymentCardType.AmericanExpress.equals(cardType) || PaymentCardType.Discover.equals(cardType)) && !TextUtils.isEmpty(metaData.getPinStatement())) {

				ReceiptElement pinStatement = new ReceiptElement();
				pinStatement.setType(ReceiptElement.ElementType.Text);
				pinStatement.setSpacing(ReceiptElement.CharacterWidth.Normal);
				pinStatement.setMagnification(ReceiptElement.TextMagnification.Normal);
				pinStatement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					pinStatement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					pinStatement.setLeftText("PIN Statement:");
					pinStatement.setRightText(metaData.getPinStatement());
				} else {
					pinStatement.setAlignment(ReceiptElement.TextAlignment.Left);
					pinStatement.setText("  PIN Statement: " + metaData.getPinStatement());
				}

				lines.add(pinStatement);

			}

			// The cryptogram prints for every card type except Visa, including an unknown type,
			// when present.
			if ((null == cardType || !PaymentCardType.Visa.equals(cardType)) && !TextUtils.isEmpty(metaData.getCryptogram())) {

				ReceiptElement cryptogram = new ReceiptElement();
				cryptogram.setType(ReceiptElement.ElementType.Text);
				cryptogram.setSpacing(ReceiptElement.CharacterWidth.Normal);
				cryptogram.setMagnification(ReceiptElement.TextMagnification.Normal);
				cryptogram.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					cryptogram.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					cryptogram.setLeftText("Cryptogram:");
					cryptogram.setRightText(metaData.getCryptogram());
				} else {
					cryptogram.setAlignment(ReceiptElement.TextAlignment.Left);
					cryptogram.setText("  Cryptogram: " + metaData.getCryptogram());
				}

				lines.add(cryptogram);

			}

			// TVR and TSI print whenever present, whatever the card type.
			if (!TextUtils.isEmpty(metaData.getTerminalVerificationResults())) {

				ReceiptElement terminalVerificationResults = new ReceiptElement();
				terminalVerificationResults.setType(ReceiptElement.ElementType.Text);
				terminalVerificationResults.setSpacing(ReceiptElement.CharacterWidth.Normal);
				terminalVerificationResults.setMagnification(ReceiptElement.TextMagnification.Normal);
				terminalVerificationResults.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					terminalVerificationResults.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					terminalVerificationResults.setLeftText("TVR:");
					terminalVerificationResults.setRightText(metaData.getTerminalVerificationResults());
				} else {
					terminalVerificationResults.setAlignment(ReceiptElement.TextAlignment.Left);
					terminalVerificationResults.setText("  TVR: " + metaData.getTerminalVerificationResults());
				}

				lines.add(terminalVerificationResults);

			}

			if (!TextUtils.isEmpty(metaData.getTransactionStatusInformation())) {

				ReceiptElement tsi = new ReceiptElement();
				tsi.setType(ReceiptElement.ElementType.Text);
				tsi.setSpacing(ReceiptElement.CharacterWidth.Normal);
				tsi.setMagnification(ReceiptElement.TextMagnification.Normal);
				tsi.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					tsi.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					tsi.setLeftText("TSI:");
					tsi.setRightText(metaData.getTransactionStatusInformation());
				} else {
					tsi.setAlignment(ReceiptElement.TextAlignment.Left);
					tsi.setText("  TSI: " + metaData.getTransactionStatusInformation());
				}

				lines.add(tsi);

			}

		}
	}

	private void addAmountLine(BigDecimal amount) {
		// Bold AMOUNT row formatted with the true flag, the same flag the tip and total rows use;
		// a null amount adds nothing.
		if(null != amount) { //If amount Present...

			ReceiptElement totalAmount = new ReceiptElement();
			totalAmount.setType(ReceiptElement.ElementType.Text);
			totalAmount.setSpacing(ReceiptElement.CharacterWidth.Normal);
			totalAmount.setMagnification(ReceiptElement.TextMagnification.Normal);
			totalAmount.setEmphasis(ReceiptElement.TextEmphasis.Bold);
			totalAmount.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			totalAmount.setLeftText("AMOUNT");
			totalAmount.setRightText(CurrencyFormatter.format(true, amount));
			lines.add(totalAmount);

		}
	}

	/**
	 * TIP and TOTAL rows in bold with a blank line between them. The Restaurant tip method, or any
	 * tender without a recorded tip, gets underscore fields to fill in by hand. Retail with a
	 * recorded tip prints the tip and the tender's total amount.
	 */
	private void addTipSection(TipMethod tipMethod, TxDbTender tender) {

		BigDecimal tip;
		BigDecimal total;

		ReceiptElement tipSection = new ReceiptElement();
		tipSection.setType(ReceiptElement.ElementType.Text);
		tipSection.setSpacing(ReceiptElement.CharacterWidth.Normal);
		tipSection.setMagnification(ReceiptElement.TextMagnification.Normal);
		tipSection.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		tipSection.setAlignment(ReceiptElement.TextAlignment.FullSplit);
		tipSection.setLeftText("TIP");

		if(TipMethod.Restaurant == tipMethod || null == tender.getTipAmount()) {
			tipSection.setRightText("____________________");
		}else {
			tip = tender.getTipAmount();
			tipSection.setRightText((CurrencyFormatter.format(true, tip)));
		}

		lines.add(tipSection);
		addLineFeed();

		ReceiptElement totalSection = new ReceiptElement();
		totalSection.setType(ReceiptElement.ElementType.Text);
		totalSection.setSpacing(ReceiptElement.CharacterWidth.Normal);
		totalSection.setMagnification(ReceiptElement.TextMagnification.Normal);
		totalSection.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		totalSection.setAlignment(ReceiptElement.TextAlignment.FullSplit);
		totalSection.setLeftText("TOTAL");

		if(TipMethod.Restaurant == tipMethod || null == tender.getTipAmount()) {
			totalSection.setRightText("____________________");
		}else {
			total = tender.getTotalAmount();
			totalSection.setRightText((CurrencyFormatter.format(true, total)));
		}

		lines.add(totalSection);

	}

	private void addSignatureSection() {
		// A blank line, an underscore line to sign on, then the bold centred 'Signature' caption
		// under it.
		addLineFeed();
		addUnderscoreDivider();

		ReceiptElement signature = new ReceiptElement();
		signature.setType(ReceiptElement.ElementType.Text);
		signature.setSpacing(ReceiptElement.CharacterWidth.Normal);
		signature.setMagnification(ReceiptElement.TextMagnification.Normal);
		signature.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		signature.setAlignment(ReceiptElement.TextAlignment.Center);
		signature.setText("Signature");
		lines.add(signature);
	}

	private void addFooter() {

		// Prints deviceName, set through setStoreTaxId, and only when it is non-empty.
		if (!TextUtils.isEmpty(deviceName)) {

			ReceiptElement footer = new ReceiptElement();
			footer.setType(ReceiptElement.ElementType.Text);
			footer.setSpacing(ReceiptElement.CharacterWidth.Normal);
			footer.setMagnification(ReceiptElement.TextMagnification.Normal);
			footer.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			footer.setAlignment(ReceiptElement.TextAlignment.Center);
			footer.setText(deviceName);
			lines.add(footer);

		}

	}

	private void addCopyHeader(String copyName) {

		// Empty names add nothing, though the caller has already added its two blank lines by
		// then.
		if(!TextUtils.isEmpty(copyName)) {

			ReceiptElement copiesHeader = new ReceiptElement();
			copiesHeader.setType(ReceiptElement.ElementType.Text);
			copiesHeader.setSpacing(ReceiptElement.CharacterWidth.Normal);
			copiesHeader.setMagnification(ReceiptElement.TextMagnification.Normal);
			copiesHeader.setEmphasis(ReceiptElement.TextEmphasis.Bold);
			copiesHeader.setAlignment(ReceiptElement.TextAlignment.Center);
			copiesHeader.setText(String.format("*** %1$s Copy ***", copyName));
			lines.add(copiesHeader);

		}
	}

	/**
	 * Prints each item of the cart with its price, partial quantity, modifiers and savings.
	 * skipDiscount is the refund flag, so refund receipts never show 'You Saved' rows. Prices
	 * carry a 'T' when the item has tax and a space otherwise, which keeps taxed and untaxed
	 * amounts aligned in the right column.
	 */
	private void addCartItems(Cart cart, boolean skipDiscount) {
		// FlavorUtils decides which cart objects to list; non-item objects are skipped here and
		// the discounts among them print in addDiscounts.
		for (CartObject cartObject : FlavorUtils.getCartObjects(cart)) {
			if (cartObject.isItem()) {

				CartItem cartItem = cartObject.getCartItem();
				String itemTitle = cartItem.getTitle();

				if(itemTitle.length() == 0) { itemTitle = "Unnamed Product"; }

				// Check if item qty > 1
				BigDecimal quantity = cartItem.getQuantity();
				// Forcing the quantity to one suppresses the 'x qty @ price' suffix for partial
				// items, whose exact quantity prints on its own row below.
				if(cartItem.isAllowPartial()) {
					// partial quantities are printed on their own line below
					quantity = BigDecimal.ONE;
				}
				// abs makes refunds with negative quantities qualify too. For example, quantity 3
				// gives 'Coffee x 3 @ ' plus the formatted unit price, while a quantity of 1 or -1
				// shows the title alone.
				if(quantity.abs().compareTo(BigDecimal.ONE) > 0) {
					itemTitle += " x ";
					itemTitle += quantity  + " @ ";
					itemTitle += CurrencyFormatter.format(false, cartItem.getUnitPrice());
				}
				TransactionMetaDataDto transactionMetaDataDto = cart.getTransactionMetaData();
				CartItemAdditionalInfo cartItemAdditionalInfo = cartObject.getCartItem().getAdditionalInfo();

				// Check for a likely Item Alert
				String alertIndicator = null;
				// An alert indicator is looked up only for items whose additional info has a
				// positive message id and asks to print the message on the receipt.
				if (cartItemAdditionalInfo != null && cartItemAdditionalInfo.getMessageId() > 0 && cartItemAdditionalInfo.isPrintMessageOnReceipt()) {
					// Created once, on the first alerted item, from the transaction metadata's
					// alert details keyed by message id. Later items reuse it, and so does
					// addTransactionNoteAlerts.
					if (alertIndicators == null) {
						// init
						alertIndicators = new SparseArray<ItemAlertIndicatorDetail>();
						if (transactionMetaDataDto != null && transactionMetaDataDto.getItemAlertIndicatorDetails() != null && transactionMetaDataDto.getItemAlertIndicatorDetails().size() > 0) {
							for(ItemAlertIndicatorDetail detail : transactionMetaDataDto.getItemAlertIndicatorDetails()) {
								alertIndicators.put(detail.getMessageId(), detail);
							}
						}
					}
					// check for it in the sparse array
					if (alertIndicators.get(cartItemAdditionalInfo.getMessageId()) != null) {
						alertIndicator = alertIndicators.get(cartItemAdditionalInfo.getMessageId()).getIndicator();
					}
				}

				// Check if any indicators are present
				if(null != alertIndicator) {
					// The indicator is appended to the title so items can be matched with the
					// alert notes printed further down.
					itemTitle += " " + alertIndicator;
				}

				// See if tax is associated so we can put a T at the end
				boolean hasTax = cartItem.getAssociatedItemTaxAmounts() != null && cartItem.getAssociatedItemTaxAmounts().size() > 0;

				// The price column shows the item's adjusted total, not unit price times quantity.
				String cost = CurrencyFormatter.format(false, cartItem.getAdjustedTotal());
				if(hasTax) {
					cost += "T";
				} else {
					cost  += " ";
				}

				addItemLine(itemTitle, cost);

				// See if partial count is true and print out the quantity if true
				if(cartItem.isAllowPartial()) {

					String qty = TextFormatUtils.toPlainDecimal(cartItem.getQuantity());
					String unitCost = CurrencyFormatter.format(true, cartItem.getUnitPrice());

					addQuantityLine(qty, unitCost);

				}

				//modifier line
				List<CartItemModifier> modifiers = cartItem.getModifiers();
				// Modifiers are listed only for items whose inventory id is not -1. Modifiers
				// marked Never are skipped, and modifiers with a zero unit price print as indented
				// notes with no amount.
				if (cartItem.getInventoryId() != -1 && modifiers != null && modifiers.size() > 0) {

					for(CartItemModifier itemModifier : modifiers) {

						if (itemModifier.getModifierPrintType() != ModifierPrintType.Never) {
							// only add the price if not zero (no price)
							if(itemModifier.getUnitPrice().compareTo(BigDecimal.ZERO) != 0) {

								// The modifier total is unit price times item quantity; for
								// example, 0.50 times 3 gives 1.50. The quantity is copied through
								// its string form into a new BigDecimal of the same value, and the
								// amount takes the same 'T' or space suffix as the item.
								BigDecimal modifierQuantity = new BigDecimal(String.valueOf(cartItem.getQuantity()));
								BigDecimal total = itemModifier.getUnitPrice().multiply(modifierQuantity);

								String modifierCost = CurrencyFormatter.format(false, total);

								if(hasTax) { // See tax earlier, if so, show "T" on the line....
									modifierCost += "T";
								} else {
									modifierCost += " ";
								}

								addIndentedLine(itemModifier.getTitle(), modifierCost);

							} else {
								addNoteLine(itemModifier.getTitle());
							}
						}

					}

				}

				//check if we want to print out discount of this item
				if(!skipDiscount) {

					//saved lines
					if (cartItem.getAssociatedDiscountAmounts() != null && cartItem.getAssociatedDiscountAmounts().size() > 0) {
						//let's now count the discounts
						BigDecimal discountSum = BigDecimal.ZERO;

						// In the book-fair flavor, discounts whose cart discount has inventory id
						// FlavorUtils.getFlavorCount() are left out of the sum, as are discount
						// numbers with no matching discount object. That is the same discount
						// addDiscounts can print as a partner credit.
						boolean excludeDiscounts = FlavorUtils.isBookFairFlavor();
						for (int i=0; i<cartItem.getAssociatedDiscountAmounts().size(); i++) {
							if (excludeDiscounts) {
								CartObject discountCartObject = cart.getDiscountByCartObjectNumber(cartItem.getAssociatedDiscountNumbers().get(i));
								if (discountCartObject != null && discountCartObject.getCartDiscount().getInventoryId() != FlavorUtils.getFlavorCount()) {
									discountSum = discountSum.add(cartItem.getAssociatedDiscountAmounts().get(i));
								}
							} else {
								discountSum = discountSum.add(cartItem.getAssociatedDiscountAmounts().get(i));
							}
						}

						// For example, associated amounts of -1.00 and -0.50 sum to -1.50, printed
						// as 'You Saved' plus the formatted 1.50 thanks to abs. A zero sum prints
						// nothing.
						if(discountSum.compareTo(BigDecimal.ZERO) != 0) { //If a Discount was tallied for this Cart item...

							addNoteLine(String.format("You Saved %1$s", CurrencyFormatter.format(true, discountSum.abs())));

						}

					}

				}

			}
		}
	}

	private void addQuantityLine(String quantity, String unitPrice) {
		// Indented row for partial-quantity items, for example '  1.25 * ' followed by the unit
		// price formatted with the true flag.
		ReceiptElement quantityLineItem = new ReceiptElement();
		quantityLineItem.setType(ReceiptElement.ElementType.Text);
		quantityLineItem.setSpacing(ReceiptElement.CharacterWidth.Normal);
		quantityLineItem.setMagnification(ReceiptElement.TextMagnification.Normal);
		quantityLineItem.setEmphasis(ReceiptElement.TextEmphasis.Normal);
		quantityLineItem.setAlignment(ReceiptElement.TextAlignment.Left);
		quantityLineItem.setText("  " + quantity + " * " + unitPrice);
		lines.add(quantityLineItem);
	}

	private void addItemLine(String name, String cost) {
		// An empty name or cost drops the row entirely; cost always holds a suffix character from
		// addCartItems, so it is never empty there.
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cost)) {

			ReceiptElement itemLine = new ReceiptElement();
			itemLine.setType(ReceiptElement.ElementType.Text);
			itemLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
			itemLine.setMagnification(ReceiptElement.TextMagnification.Normal);
			itemLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			itemLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			itemLine.setLeftText(name);
			itemLine.setRightText(cost);
			lines.add(itemLine);

		}
	}

	private void addNoteLine(String note) {
		// A note is an indented row with no right column, used for zero-price modifiers and
		// savings.
		addIndentedLine(note, null);
	}

	/**
	 * With a right value the row is a two-column split; without one it is left-aligned text. Both
	 * get a two-space indent, and an empty left text adds nothing.
	 */
	private void addIndentedLine(String leftColumnText, String rightColumnText) {
		if(!TextUtils.isEmpty(leftColumnText)) {

			ReceiptElement noteLine = new ReceiptElement();
			noteLine.setType(ReceiptElement.ElementType.Text);
			noteLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
			noteLine.setMagnification(ReceiptElement.TextMagnification.Normal);
			noteLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			if(!TextUtils.isEmpty(rightColumnText)) {

				noteLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
				noteLine.setLeftText("  " + leftColumnText);
				noteLine.setRightText(rightColumnText);

			}else{
				noteLine.setAlignment(ReceiptElement.TextAlignment.Left);
				noteLine.setText("  " + leftColumnText);
			}
			lines.add(noteLine);

		}
	}

    /**
     * Prints indicator and alert text for each transaction note whose metadata parses into a
     * MessageDto enabled for receipts, with non-empty alert text and a matching entry in
     * alertIndicators. Returns whether anything printed, so the caller adds the closing divider
     * only then. When alertIndicators was never filled, the method prints nothing.
     */
    private boolean addTransactionNoteAlerts(Cart cart) {
        MessageDto message;
        boolean notesPrinted;
        notesPrinted = false;

        if(alertIndicators != null && alertIndicators.size() != 0 && cart.getTransactionNotes() != null) {
            ReceiptElement line;
            for(TxDbNote note : cart.getTransactionNotes()) {
                // Each note's metadata string is parsed as JSON into a MessageDto by a new Gson
                // from GsonHelper on every call.
                message = GsonHelper.createGson().fromJson(note.getMetaData(), MessageDto.class);
                if(message.isEnableOnReceipt() && !TextUtils.isEmpty(message.getReceiptAlertText())) {
                    if(alertIndicators.get(message.getId()) != null) {
                        String indicator = alertIndicators.get(message.getId()).getIndicator();
                        if(indicator != null) {
                            notesPrinted = true;

                            line = new ReceiptElement();
                            line.setType(ElementType.Text);
                            line.setSpacing(CharacterWidth.Normal);
                            line.setMagnification(TextMagnification.Normal);
                            line.setEmphasis(TextEmphasis.Normal);
                            line.setAlignment(TextAlignment.Left);
                            line.setText(indicator + " " + message.getReceiptAlertText());
                            lines.add(line);
                        }
                    }

                }
            }
        }
        return notesPrinted;
    }

    /**
     * isFullWidth is the refund flag from buildItemizedReceipt, and when it is true each amount
     * gets a trailing space. Returns whether a discount summary printed, which decides the blank
     * line after it.
     */
    private boolean addDiscounts(Cart cart, boolean isFullWidth) {
        List<CartObject> discountList = cart.getDiscounts();

        // In the book-fair flavor, a cart whose only discount is the one with inventory id
        // FlavorUtils.getFlavorCount() prints the partner credit summary instead. The method then
        // returns false because that summary adds its own blank line.
        if(FlavorUtils.isBookFairFlavor()) {
            CartObject partnerCreditObject = cart.getDiscountByInventoryId(FlavorUtils.getFlavorCount());
            if(partnerCreditObject != null && discountList != null && discountList.size() == 1) {
                addPartnerCreditSummary(partnerCreditObject, isFullWidth);
                return false;
            }
        }

        boolean discountsAdded;
        discountsAdded = false;
        if(discountList != null && discountList.size() > 0) {
            ReceiptElement line;
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.Left);
            line.setText("Discount Summary");
            lines.add(line);
            for(CartObject discount : discountList) {
                CartDiscount cartDiscount;
                String discDescription;
                cartDiscount = discount.getCartDiscount();
                line = new ReceiptElement();
                line.setType(ElementType.Text);
                line.setSpacing(CharacterWidth.Normal);
                line.setMagnification(TextMagnification.Normal);
                line.setEmphasis(TextEmphasis.Normal);
                line.setAlignment(TextAlignment.FullSplit);
                discDescription = cartDiscount.getName();
                // The discount name falls back to its description when empty.
                if(TextUtils.isEmpty(discDescription)) {
                    discDescription = cartDiscount.getDescription();
                }
                // A percentage discount shows its rate from PercentFormatter in parentheses with a
                // percent sign; fixed-amount discounts show the name only.
                if(cartDiscount.getSetPercentage() != null) {
                    line.setLabel("  " + discDescription + " (" + PercentFormatter.formatPercent(cartDiscount.getSetPercentage()) + "%) ");
                } else {
                    line.setLabel("  " + discDescription);
                }
                if(isFullWidth) {
                    line.setValue(CurrencyFormatter.format(false, cartDiscount.getAmount()) + " ");
                } else {
                    line.setValue(CurrencyFormatter.format(false, cartDiscount.getAmount()));
                }
                lines.add(line);
            }
            discountsAdded = true;
        }

        return discountsAdded;
    }

    /**
     * Same label and amount rules as a single row of addDiscounts, under a 'Partner Credit
     * Summary' heading and followed by its own blank line.
     */
    private void addPartnerCreditSummary(CartObject discount, boolean isFullWidth) {
        ReceiptElement line;
        line = new ReceiptElement();
        line.setType(ElementType.Text);
        line.setSpacing(CharacterWidth.Normal);
        line.setMagnification(TextMagnification.Normal);
        line.setEmphasis(TextEmphasis.Normal);
        line.setAlignment(TextAlignment.Left);
        line.setText("Partner Credit Summary");
        lines.add(line);

        CartDiscount cartDiscount;
        String discDescription;
        cartDiscount = discount.getCartDiscount();
        line = new ReceiptElement();
        line.setType(ElementType.Text);
        line.setSpacing(CharacterWidth.Normal);
        line.setMagnification(TextMagnification.Normal);
        line.setEmphasis(TextEmphasis.Normal);
        line.setAlignment(TextAlignment.FullSplit);
        discDescription = cartDiscount.getName();
        if(TextUtils.isEmpty(discDescription)) {
            discDescription = cartDiscount.getDescription();
        }
        if(cartDiscount.getSetPercentage() != null) {
            line.setLabel("  " + discDescription + " (" + PercentFormatter.formatPercent(cartDiscount.getSetPercentage()) + "%) ");
        } else {
            line.setLabel("  " + discDescription);
        }
        if(isFullWidth) {
            line.setValue(CurrencyFormatter.format(false, cartDiscount.getAmount()) + " ");
        } else {
            line.setValue(CurrencyFormatter.format(false, cartDiscount.getAmount()));
        }
        lines.add(line);

        addLineFeed();
    }

    /**
     * Prints a heading, one row per tax, then fees merged by name and rate. Unlike discounts,
     * amounts get a trailing space when isFullWidth (the refund flag) is false. Returns whether
     * the section printed at all, which happens when either list has entries.
     */
    private boolean addTaxesAndFees(Cart cart, boolean isFullWidth) {
        List<CartTax> taxDetails = cart.getTaxes();
        List<CartFee> feeDetails = cart.getFees();

        boolean taxOrFeeLinesAdded;
        taxOrFeeLinesAdded = false;
        if((taxDetails != null && taxDetails.size() > 0) || (feeDetails != null && feeDetails.size() > 0)) {
            ReceiptElement line;
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.Left);
            line.setText(context.getString(R.string.cart_tax_summary));
            lines.add(line);
            if(taxDetails != null) {
                for(CartTax taxDetail : taxDetails) {
                    BigDecimal taxAmount;
                    taxAmount = taxDetail.getAmount();
                    // A non-empty tax exempt number on the cart prints every tax as zero while
                    // keeping its name and rate visible.
                    if(!TextUtils.isEmpty(cart.getTransactionTaxExemptNumber())) {
                        taxAmount = BigDecimal.ZERO;
                    }
                    line = new ReceiptElement();
                    line.setType(ElementType.Text);
                    line.setSpacing(CharacterWidth.Normal);
                    line.setMagnification(TextMagnification.Normal);
                    line.setEmphasis(TextEmphasis.Normal);
                    line.setAlignment(TextAlignment.FullSplit);
                    line.setLabel("  " + taxDetail.getName() + " (" + PercentFormatter.formatPercent(taxDetail.getRate()) + "%) ");
                    if(isFullWidth) {
                        line.setValue(CurrencyFormatter.format(false, taxAmount));
                    } else {
                        line.setValue(CurrencyFormatter.format(false, taxAmount) + " ");
                    }
                    lines.add(line);
                }
            }
            if(feeDetails != null) {
                String key;
                BigDecimal amount;
                Map<String, BigDecimal> feeTotals;
                feeTotals = new TreeMap<>();

                for(CartFee feeDetail : feeDetails) {
                    // add together fees that share a name and percentage
                    key = String.format(context.getString(R.string.cart_tax_summary_format), feeDetail.getName(), PercentFormatter.formatPercent(feeDetail.getSetPercentage()));
                    // Fees with the same formatted name and rate key are added together, and the
                    // TreeMap prints the keys in sorted order. For example, two fees keyed as the
                    // same bag fee with 0.10 and 0.20 print as one row of 0.30.
                    if(feeTotals.containsKey(key)) {
                        feeTotals.put(key, feeTotals.get(key).add(feeDetail.getAmount()));
                    } else {
                        amount = feeDetail.getAmount();
                        // A null amount counts as zero only for the first fee under a key; later
                        // fees are added to the running value as they are.
                        if(amount == null) {
                            amount = BigDecimal.ZERO;
                        }
                        feeTotals.put(key, amount);
                    }
                }
                for(String taxName : feeTotals.keySet()) {
                    line = new ReceiptElement();
                    line.setType(ElementType.Text);
                    line.setSpacing(CharacterWidth.Normal);
                    line.setMagnification(TextMagnification.Normal);
                    line.setEmphasis(TextEmphasis.Normal);
                    line.setAlignment(TextAlignment.FullSplit);
                    line.setLabel("  " + taxName);
                    if(isFullWidth) {
                        line.setValue(CurrencyFormatter.format(false, feeTotals.get(taxName)));
                    } else {
                        line.setValue(CurrencyFormatter.format(false, feeTotals.get(taxName)) + " ");
                    }
                    lines.add(line);
                }
            }
            taxOrFeeLinesAdded = true;
        }

        return taxOrFeeLinesAdded;
    }

    /**
     * Subtotal always prints; the discount total, tax total and tip rows only when they apply.
     * Trailing spaces depend on isFullWidth, the refund flag, and the discount row uses the
     * opposite rule from the others.
     */
    private void addSubtotals(Cart cart, boolean isFullWidth) {
        ReceiptElement line;
        line = new ReceiptElement();
        line.setType(ElementType.Text);
        line.setSpacing(CharacterWidth.Normal);
        line.setMagnification(TextMagnification.Normal);
        line.setEmphasis(TextEmphasis.Normal);
        line.setAlignment(TextAlignment.FullSplit);
        line.setLabel("Subtotal");
        if(isFullWidth) {
            line.setValue(CurrencyFormatter.format(false, cart.getSubtotal()));
        } else {
            line.setValue(CurrencyFormatter.format(false, cart.getSubtotal()) + " ");
        }
        lines.add(line);
        // The discount total row is skipped when the total is null or exactly zero.
        if(cart.getDiscountTotal() != null && cart.getDiscountTotal().compareTo(BigDecimal.ZERO) != 0) {
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel("Discount Total");
            if(isFullWidth) {
                line.setValue(CurrencyFormatter.format(false, cart.getDiscountTotal()) + " ");
            } else {
                line.setValue(CurrencyFormatter.format(false, cart.getDiscountTotal()));
            }
            lines.add(line);
        }
        // The tax total row depends only on the cart having taxes, yet its value adds the fees to
        // the tax amount. A cart with fees and no taxes therefore shows no combined row.
        if(cart.getTaxes() != null && cart.getTaxes().size() > 0) {
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel(context.getString(R.string.printer_receipt_cart_tax_total));
            if(isFullWidth) {
                line.setValue(CurrencyFormatter.format(false, cart.getTaxAmount().add(cart.getTotalFees())));
            } else {
                line.setValue(CurrencyFormatter.format(false, cart.getTaxAmount().add(cart.getTotalFees())) + " ");
            }
            lines.add(line);
        }
        // The tip row prints for any non-zero total tip, including a negative one.
        BigDecimal tip = cart.getTotalTips();
        if(tip.compareTo(BigDecimal.ZERO) != 0) {
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel("Tip");
            if(isFullWidth) {
                line.setValue(CurrencyFormatter.format(false, tip));
            } else {
                line.setValue(CurrencyFormatter.format(false, tip) + " ");
            }
            lines.add(line);
        }
    }

    /**
     * A null grand total suppresses the row even when a group is given. For any group other than
     * -1, the printed total is rebuilt from the tenders in that group; for example, tenders of
     * 10.00 in group 1 and 5.00 in group 2 with groupId 2 print 5.00.
     */
    private void addTotal(BigDecimal total, List<TxDbTender> tenderList, int groupId) {
        if(total != null) {
            ReceiptElement line;
            if(groupId != -1) {
                total = BigDecimal.ZERO;
                for(TxDbTender tender : tenderList) {
                    total = tender.getGroupId() == groupId ? total.add(tender.getTotalAmount()) : total;
                }
            }
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Wide);
            line.setEmphasis(TextEmphasis.Bold);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel("Total");
            line.setValue(CurrencyFormatter.format(false, total));
            lines.add(line);
        }
    }

    /**
     * forceAll narrows the list to completed refund tenders across every group; it serves open
     * refunds.
     */
    private void addAllTenders(List<TxDbTender> tenders) {
        addTenders(tenders, -1, true);
    }

    private void addTendersForGroup(List<TxDbTender> tenders, int groupId) {
        addTenders(tenders, groupId, false);
    }

    /**
     * A tender is listed when it is in the group (or the group is -1) and, if forceAll is set, it
     * is a completed refund. Cash, gift certificate and custom tenders print amount and change;
     * card types print name, last four, cashback, auth code and EMV details; checks print the
     * amount and check number. Any other payment type prints nothing.
     */
    private void addTenders(List<TxDbTender> tenders, int groupId, boolean forceAll) {
        ReceiptElement line;
        if(tenders != null) {
            BigDecimal amountReceived;
            BigDecimal changeAmount;
            String amount;
            String title;
            for(TxDbTender tender : tenders) {
                if((groupId == -1 || groupId == tender.getGroupId())
                        && (!forceAll || (tender.getTenderType() == TenderType.Refund
                                            && tender.getTenderStatusType() == TenderStatusType.Completed))) {
                    if(tender.getPaymentType() == PaymentType.Cash
                            || tender.getPaymentType() == PaymentType.GiftCertificate
                            || tender.getPaymentType() == PaymentType.CustomTender) {
                        if(tender.getPaymentType() == PaymentType.Cash) {
                            // Cash uses the tender's own name when set and 'Cash' otherwise;
                            // custom tenders use the custom tender name from their custom fields.
                            title = tender.getTenderName() == null ? "Cash" : tender.getTenderName();
                        } else if(tender.getPaymentType() == PaymentType.CustomTender) {
                            title = tender.getCustomFields().getCustomTenderName();
                        } else {
                            title = "Gift Certificate";
                        }
                        changeAmount = tender.getChangeAmount();
                        amountReceived = tender.getAmountReceived();
                        // With positive change the row shows the amount handed over, followed by a
                        // 'Change Due' row. For example, 20.00 received for 13.50 with 6.50 change
                        // prints 20.00, then Change Due 6.50. Without change the tender total is
                        // printed.
                        if(changeAmount != null && changeAmount.compareTo(BigDecimal.ZERO) > 0) {
                            amount = CurrencyFormatter.format(false, amountReceived);
                        } else {
                            amount = CurrencyFormatter.format(false, tender.getTotalAmount());
                        }
                        line = new ReceiptElement();
                        line.setType(ElementType.Text);
                        line.setSpacing(CharacterWidth.Normal);
                        line.setMagnification(TextMagnification.Wide);
                        line.setEmphasis(TextEmphasis.Bold);
                        line.setAlignment(TextAlignment.FullSplit);
                        line.setLabel(title);
                        line.setValue(amount);
                        lines.add(line);
                        if(changeAmount != null && changeAmount.compareTo(BigDecimal.ZERO) > 0) {
                            line = new ReceiptElement();
                            line.setType(ElementType.Text);
                            line.setSpacing(CharacterWidth.Normal);
                            line.setMagnification(TextMagnification.Wide);
                            line.setEmphasis(TextEmphasis.Bold);
                            line.setAlignment(TextAlignment.FullSplit);
                            line.setLabel("Change Due");
                            line.setValue(CurrencyFormatter.format(false, changeAmount));
                            lines.add(line);
                        }
                    } else if(tender.getPaymentType() == PaymentType.CreditCard
                            || tender.getPaymentType() == PaymentType.DebitCard
                            || tender.getPaymentType() == PaymentType.GiftCard
                            || tender.getPaymentType() == PaymentType.EbtCard) {
                        title = "Card";
                        if(tender.getPaymentType() == PaymentType.CreditCard) {
                            if(tender.getPaymentCardType() != null) {
                                title = tender.getPaymentCardType().displayName;
                            }
                        } else if(tender.getPaymentType() == PaymentType.DebitCard) {
                            title = "Debit Card";
                        } else if(tender.getPaymentType() == PaymentType.GiftCard) {
                            title = "Gift Card";
                        } else if(tender.getPaymentType() == PaymentType.EbtCard) {
                            title = "EBT Card";
                        }
                        // '????' stands in when no redacted card info exists; otherwise the last
                        // four characters follow the card name after an asterisk.
                        amount = "????";
                        if(!TextUtils.isEmpty(tender.getRedactedInfo())) {
                            amount = CardUtils.getLastFour(tender.getRedactedInfo());
                        }
                        title += " *" + amount;
                        amount = CurrencyFormatter.format(false, tender.getTotalAmount());
                        line = new ReceiptElement();
                        line.setType(ElementType.Text);
                        line.setSpacing(CharacterWidth.Normal);
                        line.setMagnification(TextMagnification.Wide);
                        line.setEmphasis(TextEmphasis.Bold);
                        line.setAlignment(TextAlignment.FullSplit);
                        line.setLabel(title);
                        line.setValue(amount);
                        lines.add(line);
                        // Only gift cards show positive change, and it is labelled as an indented
                        // cashback row.
                        if(tender.getPaymentType() == PaymentType.GiftCard
                                && tender.getChangeAmount() != null
                                && tender.getChangeAmount().compareTo(BigDecimal.ZERO) > 0) {
                            line = new ReceiptElement();
                            line.setType(ElementType.Text);
                            line.setSpacing(CharacterWidth.Normal);
                            line.setMagnification(TextMagnification.Normal);
                            line.setEmphasis(TextEmphasis.Normal);
                            line.setAlignment(TextAlignment.FullSplit);
                            line.setLabel("  Cashback");
                            line.setValue(CurrencyFormatter.format(false, tender.getChangeAmount()));
                            lines.add(line);
                        }
                        if(!TextUtils.isEmpty(tender.getAuthCode())) {
                            line = new ReceiptElement();
                            line.setType(ElementType.Text);
                            line.setSpacing(CharacterWidth.Normal);
                            line.setMagnification(TextMagnification.Normal);
                            line.setEmphasis(TextEmphasis.Normal);
                            line.setAlignment(TextAlignment.Left);
                            line.setText("  Auth Code: " + tender.getAuthCode());
                            lines.add(line);
                        }
                        // Non-condensed EMV details without the brand line, because the brand
                        // already forms the title of this tender row.
                        addCardDetails(tender.getReceiptMetaData(), tender.getPaymentCardType(), tender.getTenderMethod(), false, false);
                    } else if(tender.getPaymentType() == PaymentType.Check) {
                        // The check title is the enum constant's toString, and the optional
                        // description prints after the check number label.
                        title = PaymentType.Check.toString();
                        amount = CurrencyFormatter.format(false, tender.getTotalAmount());
                        line = new ReceiptElement();
                        line.setType(ElementType.Text);
                        line.setSpacing(CharacterWidth.Normal);
                        line.setMagnification(TextMagnification.Wide);
                        line.setEmphasis(TextEmphasis.Bold);
                        line.setAlignment(TextAlignment.FullSplit);
                        line.setLabel(title);
                        line.setValue(amount);
                        lines.add(line);
                        if(!TextUtils.isEmpty(tender.getDescription())) {
                            line = new ReceiptElement();
                            line.setType(ElementType.Text);
                            line.setSpacing(CharacterWidth.Normal);
                            line.setMagnification(TextMagnification.Normal);
                            line.setEmphasis(TextEmphasis.Normal);
                            line.setAlignment(TextAlignment.Left);
                            line.setText("  " + context.getString(R.string.payment_method_check_check_number) + " " + tender.getDescription());
                            lines.add(line);
                        }
                    }
                }
            }
        }
    }


	/**
	 * Walks all cart objects directly, not the flavor-filtered list, and prints a title, amount
	 * and card number for each gift card item. The gift card action in the item's additional info
	 * switches to activation or reload wording; any other action keeps the defaults. Returns
	 * whether any gift card printed.
	 */
	private boolean addGiftCardDetails(Cart cart)
	{
		boolean addedGiftCardItem = false;
		for (CartObject objCart : cart.getCartObjects()) {
			if (objCart.isItem() && objCart.getCartItem().isGiftCard()) {
				CartItem cartItem = objCart.getCartItem();
				String amount = CurrencyFormatter.format(false, cartItem.getAdjustedTotal());

				// '????' stands in when the item has no stored card digits; otherwise an asterisk
				// precedes the last four characters.
				String cardNumber = "????";
				if (!TextUtils.isEmpty(cartItem.getAdditionalInfo().getLast4Digits())) {
					cardNumber = "*" + CardUtils.getLastFour(cartItem.getAdditionalInfo().getLast4Digits());
				}

				String gcTitle;
				String gcAmountTitle;

				// these are defaults
				gcTitle = "Gift Card";
				gcAmountTitle = "Amount";

				if (!TextUtils.isEmpty(cartItem.getAdditionalInfo().getGiftCardAction())) {
					// The action is stored as text and parsed to an integer key here. Activate and
					// Reload change both titles, and every other type keeps 'Gift Card' and
					// 'Amount'.
					switch (GiftCardMetaDataType.fromKey(Integer.valueOf(cartItem.getAdditionalInfo().getGiftCardAction()))) {
						case Activate:
							gcTitle = "Gift Card Activation";
							gcAmountTitle = "Activation Amount";
							break;
						case Reload:
							gcTitle = "Gift Card Reload";
							gcAmountTitle = "Reload Amount";
							break;
					}
				}

				ReceiptElement title = new ReceiptElement();
				{
					title.setType(ReceiptElement.ElementType.Text);
					title.setSpacing(ReceiptElement.CharacterWidth.Normal);
					title.setMagnification(ReceiptElement.TextMagnification.Normal);
					title.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					title.setAlignment(ReceiptElement.TextAlignment.Left);
					title.setText(gcTitle);

					lines.add(title);
				}

				ReceiptElement amountLine = new ReceiptElement();
				{
					amountLine.setType(ReceiptElement.ElementType.Text);
					amountLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
					amountLine.setMagnification(ReceiptElement.TextMagnification.Normal);
					amountLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					amountLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					amountLine.setLabel("  " + gcAmountTitle);
					amountLine.setValue(amount);

					lines.add(amountLine);
				}

				ReceiptElement cardNumberLine = new ReceiptElement();
				{
					cardNumberLine.setType(ReceiptElement.ElementType.Text);
					cardNumberLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
					cardNumberLine.setMagnification(ReceiptElement.TextMagnification.Normal);
					cardNumberLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					cardNumberLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					cardNumberLine.setLabel("  Card Number");
					cardNumberLine.setValue(cardNumber);

					lines.add(cardNumberLine);
				}

				addedGiftCardItem = true;
			}
		}

		return addedGiftCardItem;
	}

	/**
	 * Prints the name and value of every custom tender field marked for the receipt, each followed
	 * by a blank line. needToAddDivider makes sure just one divider precedes the first printed
	 * field, and none when no field prints. Empty values print the empty placeholder.
	 */
	private void addCustomTenderFields(List<TxDbTender> txDbTenderList)
	{
		boolean needToAddDivider = true;
		for (TxDbTender txDbTender : txDbTenderList) {
			if (txDbTender.getPaymentType() == PaymentType.CustomTender) {
				if (txDbTender.getCustomFields() != null && txDbTender.getCustomFields().getFields() != null && txDbTender.getCustomFields().getFields().size() > 0) {
					for (CustomTenderFieldDto field : txDbTender.getCustomFields().getFields()) {
						if (field.isPrintOnReceipt()) {

							if (needToAddDivider) {
								addDivider();
								needToAddDivider = false;
							}

							ReceiptElement fieldName = new ReceiptElement();
							{
								fieldName.setType(ReceiptElement.ElementType.Text);
								fieldName.setSpacing(ReceiptElement.CharacterWidth.Normal);
								fieldName.setMagnification(ReceiptElement.TextMagnification.Normal);
								fieldName.setEmphasis(ReceiptElement.TextEmphasis.Bold);
								fieldName.setAlignment(ReceiptElement.TextAlignment.Left);
								fieldName.setText(field.getFieldName());

								lines.add(fieldName);
							}

							ReceiptElement fieldValue = new ReceiptElement();
							{
								fieldValue.setType(ReceiptElement.ElementType.Text);
								fieldValue.setSpacing(ReceiptElement.CharacterWidth.Normal);
								fieldValue.setMagnification(ReceiptElement.TextMagnification.Normal);
								fieldValue.setEmphasis(ReceiptElement.TextEmphasis.Normal);
								fieldValue.setAlignment(ReceiptElement.TextAlignment.Left);
								fieldValue.setText(!TextUtils.isEmpty(field.getFieldValue()) ? field.getFieldValue() : context.getString(R.string.common_empty_placeholder));

								lines.add(fieldValue);
							}

							addLineFeed();
						}
					}
				}
			}
		}
	}

	private void addHeaderMessage()
	{
		// Prints footerText, set through setStoreFax, centred right under the store name; empty
		// means nothing is added.
		if (!TextUtils.isEmpty(footerText)) {
			ReceiptElement headerMessage = new ReceiptElement();
			headerMessage.setType(ReceiptElement.ElementType.Text);
			headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
			headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
			headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
			headerMessage.setText(footerText);

			lines.add(headerMessage);
		}
	}

	/**
	 * Prints a fixed resource label, not the exemption number itself, and returns true only when
	 * the number is non-empty, so the caller knows whether to add spacing.
	 */
	private boolean addTaxExemptMessage(String exemptMessage)
	{
		boolean addedExemptItem = false;
		if (exemptMessage != null) {
			if (!TextUtils.isEmpty(exemptMessage)) {
				ReceiptElement headerMessage = new ReceiptElement();
				headerMessage.setType(ReceiptElement.ElementType.Text);
				headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
				headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
				headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
				headerMessage.setText(context.getString(R.string.printer_receipt_label_tax_exempt));

				lines.add(headerMessage);
				addedExemptItem = true;
			}
		}
		return addedExemptItem;
	}

	/**
	 * For Loyalty, it builds a join promotion from the program name, point value and redemption
	 * threshold, prints it, and saves it into the cart's loyalty metadata, creating the metadata
	 * objects when they are absent. For LoyaltySwitch, it prints the promotion already stored in
	 * that metadata. Other provider types only log. Returns whether a promotion printed.
	 */
	private boolean addLoyaltyPromotionMessage(Cart cart)
	{
		boolean addedPromotion = false;

		if (cart != null) {

			switch (LoyaltyHelper.getProviderType(cart)) {

				case Loyalty:
					// The Loyalty promotion needs a program name, a point value and a threshold
					// other than -1; if any is missing, nothing prints and the cart is left as it
					// was.
					if (!TextUtils.isEmpty(LoyaltyHelper.getProgramName(cart)) && LoyaltyHelper.getPointValue(cart) != null && LoyaltyHelper.getRedemptionThreshold(cart) != -1) {

						// Reward value = point value times redemption threshold; for example, 0.01
						// per point and a 500-point threshold give 5.00 off, as in 'Join <program>
						// and get 5.00 off when you earn 500 points!'.
						BigDecimal rewardValue = LoyaltyHelper.getPointValue(cart).multiply(new BigDecimal(String.valueOf(LoyaltyHelper.getRedemptionThreshold(cart))));
						String rewardValueAsCurrency = CurrencyFormatter.format(true, rewardValue);

						String promoMessage = String.format("Join %1$s and get %2$s off when you earn %3$s points!", LoyaltyHelper.getProgramName(cart), rewardValueAsCurrency, LoyaltyHelper.getRedemptionThreshold(cart));

						ReceiptElement headerMessage = new ReceiptElement();
						{
							headerMessage.setType(ReceiptElement.ElementType.Text);
							headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
							headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
							headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
							headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
							headerMessage.setText(promoMessage);

							lines.add(headerMessage);
						}

						// Storing the text on the cart is a side effect of printing, so the
						// message stays with the transaction after this receipt is built.
						TransactionMetaDataDto transactionMetaDataDto = cart.getTransactionMetaData();
						if (transactionMetaDataDto == null)
							transactionMetaDataDto = new TransactionMetaDataDto();

						LoyaltyMetaDataDto loyaltyMetaDataDto = transactionMetaDataDto.getLoyaltyMetaData();
						if (loyaltyMetaDataDto == null)
							loyaltyMetaDataDto = new LoyaltyMetaDataDto();

						loyaltyMetaDataDto.setPromoMessage(promoMessage);
						transactionMetaDataDto.setLoyaltyMetaData(loyaltyMetaDataDto);

						cart.setTransactionMetaData(transactionMetaDataDto);
						addedPromotion = true;
					}
					break;

				case LoyaltySwitch:
					if (cart.getTransactionMetaData() != null && cart.getTransactionMetaData().getLoyaltyMetaData() != null && !TextUtils.isEmpty(cart.getTransactionMetaData().getLoyaltyMetaData().getPromoMessage())) {
						ReceiptElement headerMessage = new ReceiptElement();
						{
							headerMessage.setType(ReceiptElement.ElementType.Text);
							headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
							headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
							headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
							headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
							headerMessage.setText(cart.getTransactionMetaData().getLoyaltyMetaData().getPromoMessage());

							lines.add(headerMessage);
						}

						addedPromotion = true;
					}
					break;

				default:
					PosLogger.logConfigWithTag(TAG, "addLoyaltyPromotionMessage - Uh oh, unhandled Loyalty Provider Type - returning false immediately and running away (forever)");
					break;
			}
		}

		return addedPromotion;
	}

	/**
	 * Determine if sufficient information exists to show Loyalty Member Details section.  If so, add those!
	 */
	private boolean addLoyaltyMemberDetails(Cart cart)
	{
		boolean addedLoyaltyDetails = false;

		// Needs cart, transaction metadata and loyalty metadata. Refunds need an added or deducted
		// value; sales need at least one of opening balance, closing balance, earned or redeemed.
		// On success, a bold heading and four balance rows are printed and true is returned.
		if (cart != null && cart.getTransactionMetaData() != null && cart.getTransactionMetaData().getLoyaltyMetaData() != null) {
			LoyaltyMetaDataDto loyaltyDto = cart.getTransactionMetaData().getLoyaltyMetaData();

			// Verify enough info exists to add member details (Is refund or not?)
			boolean validateInfo = cart.isRefundTransaction() ? (!TextUtils.isEmpty(loyaltyDto.getAdded()) || !TextUtils.isEmpty(loyaltyDto.getDeducted()))
					: (!TextUtils.isEmpty(loyaltyDto.getOpeningBalance()) || !TextUtils.isEmpty(loyaltyDto.getClosingBalance()) || !TextUtils.isEmpty(loyaltyDto.getEarned()) || !TextUtils.isEmpty(loyaltyDto.getRedeemed()));

			if (validateInfo) {
				// Add RP Summary
				ReceiptElement rpSummary = new ReceiptElement();
				{
					rpSummary.setType(ReceiptElement.ElementType.Text);
					rpSummary.setSpacing(ReceiptElement.CharacterWidth.Normal);
					rpSummary.setMagnification(ReceiptElement.TextMagnification.Normal);
					rpSummary.setEmphasis(ReceiptElement.TextEmphasis.Bold);
					rpSummary.setAlignment(ReceiptElement.TextAlignment.Left);
					rpSummary.setText("Reward Points Summary");

					lines.add(rpSummary);
				}

				// Add Details
				String openingBalance = TextUtils.isEmpty(loyaltyDto.getOpeningBalance()) ? "N/A" : loyaltyDto.getOpeningBalance();
				// Each value is parsed as an integer and reformatted with
				// TextFormatUtils.formatNumber; 'N/A' or non-integer text fails to parse, is
				// logged, and prints as it was. The same pattern repeats for the earned, redeemed
				// and closing values.
				try {
					openingBalance = TextFormatUtils.formatNumber(Integer.valueOf(openingBalance));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				// On refunds the earned and redeemed rows show the added and deducted values, with
				// labels switched to 'Points Added' and 'Points Deducted'.
				String earned = cart.isRefundTransaction() ? (TextUtils.isEmpty(loyaltyDto.getAdded()) ? "N/A" : loyaltyDto.getAdded()) : ((TextUtils.isEmpty(loyaltyDto.getEarned()) ? "N/A" : loyaltyDto.getEarned()));
				try {
					earned = TextFormatUtils.formatNumber(Integer.valueOf(earned));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				String redeemed = cart.isRefundTransaction() ? (TextUtils.isEmpty(loyaltyDto.getDeducted()) ? "N/A" : loyaltyDto.getDeducted()) : ((TextUtils.isEmpty(loyaltyDto.getRedeemed()) ? "N/A" : loyaltyDto.getRedeemed()));
				try {
					redeemed = TextFormatUtils.formatNumber(Integer.valueOf(redeemed));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				String closingBalance = TextUtils.isEmpty(loyaltyDto.getClosingBalance()) ? "N/A" : loyaltyDto.getClosingBalance();
				try {
					closingBalance = TextFormatUtils.formatNumber(Integer.valueOf(closingBalance));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				ReceiptElement detailsOpeningBalance = new ReceiptElement();
				{
					detailsOpeningBalance.setType(ReceiptElement.ElementType.Text);
					detailsOpeningBalance.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsOpeningBalance.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsOpeningBalance.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsOpeningBalance.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsOpeningBalance.setLabel("Opening Balance");
					detailsOpeningBalance.setValue(openingBalance);

					lines.add(detailsOpeningBalance);
				}

				ReceiptElement detailsOpeningEarned = new ReceiptElement();
				{
					detailsOpeningEarned.setType(ReceiptElement.ElementType.Text);
					detailsOpeningEarned.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsOpeningEarned.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsOpeningEarned.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsOpeningEarned.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsOpeningEarned.setLabel(cart.isRefundTransaction() ? "Points Added" : "Earned this Visit");
					detailsOpeningEarned.setValue(earned);

					lines.add(detailsOpeningEarned);
				}

				ReceiptElement detailsRedeemed = new ReceiptElement();
				{
					detailsRedeemed.setType(ReceiptElement.ElementType.Text);
					detailsRedeemed.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsRedeemed.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsRedeemed.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsRedeemed.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsRedeemed.setLabel(cart.isRefundTransaction() ? "Points Deducted" : "Redeemed this Visit");
					detailsRedeemed.setValue(redeemed);

					lines.add(detailsRedeemed);
				}

				ReceiptElement detailsClosingBalance = new ReceiptElement();
				{
					detailsClosingBalance.setType(ReceiptElement.ElementType.Text);
					detailsClosingBalance.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsClosingBalance.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsClosingBalance.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsClosingBalance.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsClosingBalance.setLabel("Closing Balance");
					detailsClosingBalance.setValue(closingBalance);

					lines.add(detailsClosingBalance);
				}

				addedLoyaltyDetails = true;
			}
		}

		return addedLoyaltyDetails;
	}

	private void addFooterMessage()
	{
		// Prints footerMessage, set through setStoreEmail; empty means nothing is added.
		if (!TextUtils.isEmpty(footerMessage)) {
			ReceiptElement headerMessage = new ReceiptElement();
			headerMessage.setType(ReceiptElement.ElementType.Text);
			headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
			headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
			headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
			headerMessage.setText(footerMessage);

			lines.add(headerMessage);
		}
	}

	private void addBarcode(String barcodeData)
	{
		// The barcode element carries the raw identifier text as Code128 data; an empty identifier
		// adds nothing.
		if (!TextUtils.isEmpty(barcodeData)) {
			ReceiptElement barcode = new ReceiptElement();
			barcode.setType(ReceiptElement.ElementType.Barcode);
			barcode.setBarcodeType(ReceiptElement.BarcodeType.Code128);
			barcode.setBarcodeData(barcodeData);

			lines.add(barcode);
		}
	}

	private void addBitmaps(List<String> encodedBitmaps)
	{
		// Each string is decoded from base64 into a centred bitmap element, in the order
		// collectReceiptAds returned them.
		for (String encodedBitmap : encodedBitmaps) {
			Bitmap image = DisplayUtils.decodeBase64Bitmap(encodedBitmap);

			ReceiptElement receiptElement = new ReceiptElement();
			{
				receiptElement.setType(ReceiptElement.ElementType.Bitmap);
				receiptElement.setAlignment(ReceiptElement.TextAlignment.Center);
				receiptElement.setImage(image);

				lines.add(receiptElement);
			}
		}
	}

	/**
	 * Header for the cash count slip: store name, a centred description, the long-form date, the
	 * register row, a 'Batch:' row and an information row, each skipped when its value is missing.
	 */
	private void addReceiptHeader(String merchantDescription, Date txDate, String batchNumber, String informationMessage)
	{
		addStoreName();

		if (!TextUtils.isEmpty(merchantDescription)) {
			ReceiptElement merchantDescriptionElement = new ReceiptElement();
			merchantDescriptionElement.setType(ReceiptElement.ElementType.Text);
			merchantDescriptionElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			merchantDescriptionElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			merchantDescriptionElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			merchantDescriptionElement.setAlignment(ReceiptElement.TextAlignment.Center);
			merchantDescriptionElement.setText(merchantDescription);

			lines.add(merchantDescriptionElement);
		}

		addDateLine(txDate, "MMMM d, yyyy 'at' h:mm a");

		// The register row uses the copyCount and cashierName fields. Since copyCount defaults to
		// 0, setting only a cashier name gives 'Register: 0 (name)'; setting copyCount to -1
		// removes the row.
		if (copyCount != -1 && !TextUtils.isEmpty(cashierName)) {
			ReceiptElement registerCopyCountElement = new ReceiptElement();
			registerCopyCountElement.setType(ReceiptElement.ElementType.Text);
			registerCopyCountElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			registerCopyCountElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			registerCopyCountElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			registerCopyCountElement.setAlignment(ReceiptElement.TextAlignment.Center);
			registerCopyCountElement.setText("Register: " + copyCount + " (" + cashierName + ")");

			lines.add(registerCopyCountElement);
		}

		if (!TextUtils.isEmpty(batchNumber)) {
			ReceiptElement batchNumberElement = new ReceiptElement();
			batchNumberElement.setType(ReceiptElement.ElementType.Text);
			batchNumberElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			batchNumberElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			batchNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			batchNumberElement.setAlignment(ReceiptElement.TextAlignment.Center);
			batchNumberElement.setText("Batch: " + batchNumber);

			lines.add(batchNumberElement);
		}

		if (!TextUtils.isEmpty(informationMessage)) {
			ReceiptElement infoMessageElement = new ReceiptElement();
			infoMessageElement.setType(ReceiptElement.ElementType.Text);
			infoMessageElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			infoMessageElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			infoMessageElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			infoMessageElement.setAlignment(ReceiptElement.TextAlignment.Center);
			infoMessageElement.setText(informationMessage);

			lines.add(infoMessageElement);
		}
	}

	/**
	 * Prints a centred title and a blank line, then one label and value row per key. values needs
	 * at least as many entries as keys; the title prints even when it is empty, and a null array
	 * skips the whole block.
	 */
	private void addKeyValueLines(String[] keys, String[] values, String title)
	{
		if (keys == null || values == null) return;

		ReceiptElement titleElement = new ReceiptElement();
		{
			titleElement.setType(ReceiptElement.ElementType.Text);
			titleElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			titleElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			titleElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			titleElement.setAlignment(ReceiptElement.TextAlignment.Center);
			titleElement.setText(title);
			lines.add(titleElement);
		}

		addLineFeed();

		for (int i = 0; i < keys.length; i++) {
			// With the seven labels from getReportLabels, a divider goes before the last label;
			// index 8 is only reached with longer arrays. The divider check runs before the device
			// check, so it still prints on devices that skip a row.
			if (i == 6 || i == 8) {
				addDivider();
			}

			// Android registers skip the sixth line
			if (AppSettings.getDeviceType() == DeviceType.AndroidRegister && i == 5) {
				continue;
			}

			ReceiptElement keyValueLine = new ReceiptElement();
			{
				keyValueLine.setType(ReceiptElement.ElementType.Text);
				keyValueLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
				keyValueLine.setMagnification(ReceiptElement.TextMagnification.Normal);
				keyValueLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				keyValueLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
				keyValueLine.setLabel(keys[i]);
				keyValueLine.setValue(values[i]);

				lines.add(keyValueLine);
			}
		}
	}

    // Builds the lines of printed reports: cash counter, safe count, transfer, tender, totals and hours sections.

    // ---------------------
    // - Section: Transfer -
    // ---------------------
    private void addTransferLines(List<TxDbBatchTransfer> transferList, Map<Integer, String> nameMap) {
        // Needs a non-empty transfer list and a non-empty name map; buildUserNameMap gives an
        // empty map only for an empty list.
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

                String transferType = "Not Available";
                String userName = "Not Available";

                // Each known transfer type gets its label and the creator's display name from the
                // map; an unknown type logs and prints 'Not Available' for both.
                switch (transfer.getTransferTypeId()) {
                    case CashIn:
                        transferType = "Cash In";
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


                // Android register devices leave out Paid Tips transfers, the same device rule
                // that drops the paid tips label in addKeyValueLines.
                if (!(AppSettings.getDeviceType() == DeviceType.AndroidRegister && transferType.equals("Paid Tips"))) {

                    line = new ReceiptElement();

                    line.setType(ReceiptElement.ElementType.Text);
                    line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    line.setMagnification(ReceiptElement.TextMagnification.Normal);
                    line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                    line.setAlignment(ReceiptElement.TextAlignment.FullSplit);

                    // Each transfer prints two rows: date, two spaces and type with the amount,
                    // then the creation time with the user name. The optional comment and a blank
                    // line follow.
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
        // Each denomination prints as its name, ' x ' and its quantity on the left and its
        // subtotal on the right; a null list prints nothing.
        if (itemList != null) {
            for (CashCounterActivity.CashCounterDenomination denom : itemList) {
                ReceiptElement line = new ReceiptElement();
                line.setType(ReceiptElement.ElementType.Text);
                line.setSpacing(ReceiptElement.CharacterWidth.Normal);
                line.setMagnification(ReceiptElement.TextMagnification.Normal);
                line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLabel(denom.getName2() + " x " + denom.getQuantity());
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

        // All five lists must be non-null, or nothing prints. The first three entries of labelList
        // label the three rows of every block; titleList sets the number of blocks and the other
        // three lists need at least as many entries.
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
                // Each block is a bold title, then rows labelled labelList[0], [1] and [2] with
                // values from topValueList, middleValueList and bottomValueList at the same index,
                // then a blank line.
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
     * Prints up to three rows: a summed first row, a middle row holding the total text as given,
     * and a summed third row. The summed rows need non-null lists, and displayNameList then needs
     * at least three entries. With null lists only the middle row prints, labelled with the cash
     * counter total resource.
     */
    private void addTotalsSection(String total, List<String> displayNameList, List<String> labelList,
                                  List<String> valueList, List<String> kioskValueList, List<String> otherValueList) {
        if (hasList(displayNameList) && kioskValueList != null) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
            line.setAlignment(ReceiptElement.TextAlignment.FullSplit);
            line.setLabel(displayNameList.get(0));

            // Each value string is parsed back with CurrencyFormatter.parse and added up; for
            // example, '10.00' and '5.50' give 15.50, reformatted with the true flag.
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

        // The middle row's value is printed exactly as passed and is never parsed or summed.
        if (hasList(displayNameList)) {
            line.setLabel(displayNameList.get(1));
        } else {
            line.setLabel(context.getString(R.string.printer_receipt_cash_counter_total));
        }

        line.setValue(total);
        lines.add(line);

        // The third row is labelled with the third display name followed by the cash counter total
        // resource, and sums otherValueList the same way as the first row.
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
     * Cash counter report: store name and optional headers, a heavier divider, amount rows, then
     * hours rows. left and center must have equal lengths, as must leftCol and rightCol; non-null
     * lists are required because no null check is made.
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

    /**
     * header1 and header2 each take a blank line after them, header2 in bold. header3 and header4
     * print only together, as 'header3 - header4'.
     */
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
     * The row labelled exactly 'Cash Tips' joins label and value into one left-aligned text; every
     * other row is a two-column split. A blank line follows each row.
     */
    private void addAmountLines(List<String> left, List<String> center) {
        for (int i = 0; i < left.size(); i++) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);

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
     * The row labelled exactly 'Paid Hours' is bold; rows have no blank lines between them, unlike
     * the amount rows.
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
     * Safe count report: store name and subheaders, a heavier divider, paired value rows, then
     * hours rows. All lists must be non-null, with matching lengths inside each group.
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

    /**
     * Title and line1 each take a blank line after them, line1 in bold, and line2 prints last
     * without one; empty values add nothing.
     */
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

    /**
     * Regular rows show the middle and right values joined by ', '; the 'Cash Tips' row shows the
     * label and the right value as one left-aligned text.
     */
    private void addPairedLines(List<String> left, List<String> middle, List<String> right) {
        for (int i = 0; i < left.size(); i++) {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Text);
            line.setSpacing(ReceiptElement.CharacterWidth.Normal);
            line.setMagnification(ReceiptElement.TextMagnification.Normal);
            line.setEmphasis(ReceiptElement.TextEmphasis.Normal);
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
     * Checks only for null, so an empty list still counts as present and a later get(0) on it
     * would fail.
     */
    private boolean hasList(List<String> data) {
        return data != null;
    }

    private void resetLines() {
        // A new list instead of clear(), so lists returned by earlier builds keep their content.
        lines = new ArrayList<>();
    }

    private String formatDate(Date date, String pattern) {
        // A new formatter on every call, with US locale and the builder's time zone, so month
        // names are always English and no formatter state is shared. The date must be non-null.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    // --- Helpers Section -------------------------------------------

    private Map<Integer, String> buildUserNameMap(List<TxDbBatchTransfer> transferList) {
        // Looks up each distinct creator id once, through UserHelper.getUserDisplayName with true.
        // For example, transfers by users 5, 5 and 7 produce two lookups and two map entries.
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
     * The seven labels are in a fixed order that the callers' value arrays must follow. Index 5 is
     * the paid tips label that Android registers skip, and index 6 is the one preceded by a
     * divider.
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
        // Mirrors the checks in addCustomTenderFields, so it returns true exactly when that method
        // will print its opening divider.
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
     * Credit cards use the brand's display name, or 'Card' when the brand is unknown; debit is
     * 'Debit Card'; every other payment type, whatever it is, gets 'Gift Card'.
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

    /**
     * Collects base64 ad images from completed tenders that have cart metadata, keeping the first
     * occurrence of each string in order. Duplicates are found by comparing with every entry kept
     * so far. A null tender list gives null rather than an empty list.
     */
    private List<String> collectReceiptAds(List<TxDbTender> tenderList) {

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
