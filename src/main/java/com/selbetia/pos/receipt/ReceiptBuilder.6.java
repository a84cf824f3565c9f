package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptElement.CharacterWidth;
import com.selbetia.pos.library.services.receipt.ReceiptElement.ElementType;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextAlignment;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextEmphasis;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextMagnification;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.ItemAlertIndicatorDetail;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("HardCodedStringLiteral")
public class ReceiptBuilder {

    private static final String TAG = ReceiptBuilder.class.getName();

    private SparseArray<ItemAlertIndicatorDetail> alertIndicators;
    private Context context;
    private List<ReceiptElement> lines;

    /**
     * Appends one left-aligned alert line per transaction note whose message is enabled for
     * receipts, has alert text, and has a non-null indicator in alertIndicators, keyed by the
     * message id. Returns true only if at least one such line was added, so callers can tell
     * whether anything printed.
     */
    private boolean addTransactionNoteAlerts(Cart cart) {
        MessageDto message;
        boolean notesPrinted;
        notesPrinted = false;

        // Skipped entirely when there are no indicators or no notes, so without indicators no note
        // ever prints, even if it is enabled for receipts.
        if(alertIndicators != null && alertIndicators.size() != 0 && cart.getTransactionNotes() != null) {
            ReceiptElement line;
            for(TxDbNote note : cart.getTransactionNotes()) {
                // Each note's metadata is parsed as JSON into a MessageDto, with a fresh Gson
                // instance for every note.
                message = GsonHelper.createGson().fromJson(note.getMetaData(), MessageDto.class);
                if(message.isEnableOnReceipt() && !TextUtils.isEmpty(message.getReceiptAlertText())) {
                    // The lookup by message id runs twice, here and on the next line. A message id
                    // with no entry in alertIndicators is silently skipped.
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
                            // Printed as the indicator, one space, then the alert text. For
                            // example, indicator "*" and text "Age check" give "* Age check".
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
     * Prints a "Discount Summary" heading followed by one label/amount row per cart discount.
     * Returns true only when those rows were written.
     */
    private boolean addDiscounts(Cart cart, boolean isFullWidth) {
        List<CartObject> discountList = cart.getDiscounts();

        // In the partner flavor, a cart whose only discount is the partner credit object prints a
        // "Partner Credit Summary" block instead. It then returns false even though lines were
        // added, so callers treat it as "no discount summary".
        if(FlavorUtils.isPartnerFlavor()) {
            CartObject partnerCreditObject = cart.getDiscountByInventoryId(FlavorUtils.getFlavorCount());
            // The partner block is used only when the discount list holds exactly one entry. With
            // more entries, the partner credit is listed among the ordinary discounts.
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
                // The name is preferred, and the description is used only when the name is null or
                // empty.
                discDescription = cartDiscount.getName();
                if(TextUtils.isEmpty(discDescription)) {
                    discDescription = cartDiscount.getDescription();
                }
                // Percentage discounts show their rate in the label. For example, a name "Promo"
                // with a 10 percent rate gives "  Promo (10%) ", subject to PercentFormatter's
                // output. Fixed-amount discounts show only the name.
                if(cartDiscount.getSetPercentage() != null) {
                    line.setLabel("  " + discDescription + " (" + PercentFormatter.formatPercent(cartDiscount.getSetPercentage()) + "%) ");
                } else {
                    line.setLabel("  " + discDescription);
                }
                // Full-width receipts get a trailing space after discount amounts, and narrow ones
                // do not. This is the reverse of the tax, fee and subtotal rows, so column
                // alignment depends on keeping each method's choice as it is.
                if(isFullWidth) {
                    line.setValue(CurrencyFormatter.formatCurrency(false, cartDiscount.getAmount()) + " ");
                } else {
                    line.setValue(CurrencyFormatter.formatCurrency(false, cartDiscount.getAmount()));
                }
                lines.add(line);
            }
            discountsAdded = true;
        }

        return discountsAdded;
    }

    /**
     * Writes the heading, one row for the given discount, and then a blank line feed. The row is
     * formatted the same way as a row in addDiscounts.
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
            line.setValue(CurrencyFormatter.formatCurrency(false, cartDiscount.getAmount()) + " ");
        } else {
            line.setValue(CurrencyFormatter.formatCurrency(false, cartDiscount.getAmount()));
        }
        lines.add(line);

        addLineFeed();
    }

    /**
     * Prints a single summary heading when there is at least one tax or one fee, then tax rows in
     * list order, then merged fee rows. Returns true whenever the heading was written.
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
                    // When the cart carries a tax-exempt number, every tax row still prints its
                    // name and rate, but the amount shown is zero.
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
                    // Here the trailing space goes on narrow receipts, not full-width ones, which
                    // is the opposite of the discount rows.
                    if(isFullWidth) {
                        line.setValue(CurrencyFormatter.formatCurrency(false, taxAmount));
                    } else {
                        line.setValue(CurrencyFormatter.formatCurrency(false, taxAmount) + " ");
                    }
                    lines.add(line);
                }
            }
            if(feeDetails != null) {
                String key;
                BigDecimal amount;
                Map<String, BigDecimal> feeTotals;
                // TreeMap keeps the merged fee rows sorted by their formatted label, not by the
                // order they appear in the cart.
                feeTotals = new TreeMap<>();

                for(CartFee feeDetail : feeDetails) {
                    // add together fees that share a name and percentage
                    key = String.format(context.getString(R.string.cart_tax_summary_format), feeDetail.getName(), PercentFormatter.formatPercent(feeDetail.getSetPercentage()));
                    // Merging example: two "Bag fee (5%)" entries of 0.10 and 0.15 produce one row
                    // showing 0.25.
                    if(feeTotals.containsKey(key)) {
                        feeTotals.put(key, feeTotals.get(key).add(feeDetail.getAmount()));
                    } else {
                        amount = feeDetail.getAmount();
                        // A null amount on the first fee for a key is stored as zero, so the row
                        // prints 0.00 rather than failing in the formatter.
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
                        line.setValue(CurrencyFormatter.formatCurrency(false, feeTotals.get(taxName)));
                    } else {
                        line.setValue(CurrencyFormatter.formatCurrency(false, feeTotals.get(taxName)) + " ");
                    }
                    lines.add(line);
                }
            }
            taxOrFeeLinesAdded = true;
        }

        return taxOrFeeLinesAdded;
    }

    /**
     * Always prints Subtotal. Discount Total, the tax total and Tip are added only when they
     * apply, and always in that order.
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
            line.setValue(CurrencyFormatter.formatCurrency(false, cart.getSubtotal()));
        } else {
            line.setValue(CurrencyFormatter.formatCurrency(false, cart.getSubtotal()) + " ");
        }
        lines.add(line);
        // The discount total row is shown only when the value is non-null and not equal to zero.
        // compareTo is used so that 0.00 counts as zero regardless of scale.
        if(cart.getDiscountTotal() != null && cart.getDiscountTotal().compareTo(BigDecimal.ZERO) != 0) {
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel("Discount Total");
            if(isFullWidth) {
                line.setValue(CurrencyFormatter.formatCurrency(false, cart.getDiscountTotal()) + " ");
            } else {
                line.setValue(CurrencyFormatter.formatCurrency(false, cart.getDiscountTotal()));
            }
            lines.add(line);
        }
        // The tax total row appears only when the cart has taxes, but its value is the tax amount
        // plus total fees. For example, 1.60 tax and 0.25 fees show 1.85. A cart with fees and no
        // taxes gets no such row.
        if(cart.getTaxes() != null && cart.getTaxes().size() > 0) {
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            line.setMagnification(TextMagnification.Normal);
            line.setEmphasis(TextEmphasis.Normal);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel(context.getString(R.string.printer_receipt_cart_tax_total));
            if(isFullWidth) {
                line.setValue(CurrencyFormatter.formatCurrency(false, cart.getTaxAmount().add(cart.getTotalFees())));
            } else {
                line.setValue(CurrencyFormatter.formatCurrency(false, cart.getTaxAmount().add(cart.getTotalFees())) + " ");
            }
            lines.add(line);
        }
        // The tip is compared directly, so getTotalTips must not return null here. A zero tip
        // prints no row.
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
                line.setValue(CurrencyFormatter.formatCurrency(false, tip));
            } else {
                line.setValue(CurrencyFormatter.formatCurrency(false, tip) + " ");
            }
            lines.add(line);
        }
    }

    /**
     * A null total prints nothing. With groupId -1 the passed total is printed as given. For any
     * other groupId, the passed value is replaced by the sum of the totals of the tenders in that
     * group. For example, group tenders of 10.00 and 5.50 print 15.50.
     */
    private void addTotal(BigDecimal total, List<TxDbTender> tenderList, int groupId) {
        if(total != null) {
            ReceiptElement line;
            // tenderList is read only when a group is given, and it must be non-null in that case.
            if(groupId != -1) {
                total = BigDecimal.ZERO;
                for(TxDbTender tender : tenderList) {
                    total = tender.getGroupId() == groupId ? total.add(tender.getTotalAmount()) : total;
                }
            }
            line = new ReceiptElement();
            line.setType(ElementType.Text);
            line.setSpacing(CharacterWidth.Normal);
            // The Total row is wide and bold to stand out from the normal-size summary rows above
            // it.
            line.setMagnification(TextMagnification.Wide);
            line.setEmphasis(TextEmphasis.Bold);
            line.setAlignment(TextAlignment.FullSplit);
            line.setLabel("Total");
            line.setValue(CurrencyFormatter.formatCurrency(false, total));
            lines.add(line);
        }
    }

    /**
     * With forceAll true and no group, only completed refund tenders across all groups are
     * printed.
     */
    private void addAllTenders(List<TxDbTender> tenders) {
        addTenders(tenders, -1, true);
    }

    /**
     * Prints every tender in the given group, whatever its type or status.
     */
    private void addTendersForGroup(List<TxDbTender> tenders, int groupId) {
        addTenders(tenders, groupId, false);
    }

    /**
     * groupId -1 means any group. forceAll restricts output to completed refunds. A null list
     * prints nothing. Tenders whose payment type is not handled below produce no lines.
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
                            title = tender.getTenderName() == null ? "Cash" : tender.getTenderName();
                        } else if(tender.getPaymentType() == PaymentType.CustomTender) {
                            // Custom tenders take their title from the custom fields, so
                            // getCustomFields must be non-null for this payment type.
                            title = tender.getCustomFields().getCustomTenderName();
                        } else {
                            title = "Gift Certificate";
                        }
                        changeAmount = tender.getChangeAmount();
                        amountReceived = tender.getAmountReceived();
                        // When change is due, the row shows the amount handed over rather than the
                        // tender total, and a Change Due row follows it. For example, 20.00
                        // received on a 17.50 sale prints "Cash 20.00", then "Change Due 2.50".
                        if(changeAmount != null && changeAmount.compareTo(BigDecimal.ZERO) > 0) {
                            amount = CurrencyFormatter.formatCurrency(false, amountReceived);
                        } else {
                            amount = CurrencyFormatter.formatCurrency(false, tender.getTotalAmount());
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
                            line.setValue(CurrencyFormatter.formatCurrency(false, changeAmount));
                            lines.add(line);
                        }
                    } else if(tender.getPaymentType() == PaymentType.CreditCard
                            || tender.getPaymentType() == PaymentType.DebitCard
                            || tender.getPaymentType() == PaymentType.GiftCard
                            || tender.getPaymentType() == PaymentType.EbtCard) {
                        // Credit cards without a card type keep the generic title "Card".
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
                        // "????" stands in for the last four digits when there is no redacted card
                        // info. The title then reads, for example, "Debit Card *????".
                        amount = "????";
                        if(!TextUtils.isEmpty(tender.getRedactedInfo())) {
                            amount = CardUtils.getLastFour(tender.getRedactedInfo());
                        }
                        // Produces titles such as "Gift Card *1234". The amount variable is reused
                        // afterwards for the formatted tender total.
                        title += " *" + amount;
                        amount = CurrencyFormatter.formatCurrency(false, tender.getTotalAmount());
                        line = new ReceiptElement();
                        line.setType(ElementType.Text);
                        line.setSpacing(CharacterWidth.Normal);
                        line.setMagnification(TextMagnification.Wide);
                        line.setEmphasis(TextEmphasis.Bold);
                        line.setAlignment(TextAlignment.FullSplit);
                        line.setLabel(title);
                        line.setValue(amount);
                        lines.add(line);
                        // A positive change amount on a gift card is printed as an indented
                        // "Cashback" row, not as "Change Due".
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
                            line.setValue(CurrencyFormatter.formatCurrency(false, tender.getChangeAmount()));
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
                        // Card details follow the auth code line. Both boolean flags are false on
                        // this path.
                        addCardDetails(tender.getReceiptMetaData(), tender.getPaymentCardType(), tender.getTenderMethod(), false, false);
                    } else if(tender.getPaymentType() == PaymentType.Check) {
                        // The check row uses the enum's toString as its title. The check number
                        // line is added only when a description is present.
                        title = PaymentType.Check.toString();
                        amount = CurrencyFormatter.formatCurrency(false, tender.getTotalAmount());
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
}
