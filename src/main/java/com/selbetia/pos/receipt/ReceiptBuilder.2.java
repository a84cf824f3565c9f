package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportFee;
import com.selbetia.pos.library.domainobjects.BatchReportTax;
import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Builds the printed batch report as an ordered list of ReceiptElement rows; rows print in the
 * order they are added to lines, so the order of the add calls is the layout.
 */
public class ReceiptBuilder {

    private static final String TAG = ReceiptBuilder.class.getName();
    private Context context;

    private List<ReceiptElement> lines;

    private String footerText;

    /**
     * Appends one block per user, in list order: name banner, summary totals, tender summary,
     * tender details, tips and tip percentage. An empty list adds nothing, and a null list throws
     * on iteration.
     */
    private void addUserSections(List<BatchReportUser> userSummaries) {

        // Each user block opens with its own divider, so consecutive users stay visually separated
        // without a trailing divider after the last one.
        for (BatchReportUser user : userSummaries) {

            addDivider();

            // User name
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                // toUpperCase() uses the device default locale, so casing can differ by locale; a
                // null name throws here.
                line.setText(user.getName().toUpperCase());
                lines.add(line);
            }

            addDivider();

            // Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_users_report_summary));
                lines.add(line);
            }

            addLineFeed();

            // Summary
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_subtotal));
                line.setRightText(CurrencyFormatter.format(false, user.getSubtotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_discount));
                line.setRightText(CurrencyFormatter.format(false, user.getDiscountTotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tax));
                line.setRightText(CurrencyFormatter.format(false, user.getTaxAndFeeTotal()));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_tips));
                // Collected and refunded tips are added, not subtracted. The same sum feeds the
                // Total row and the tip percentage, so any change to how refunded tips are signed
                // has to change all three places together.
                line.setRightText(CurrencyFormatter.format(false, user.getTipsCollectedTotal().add(user.getTipsRefundedTotal())));
                lines.add(line);
            }
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_total));
                // Total adds every component as stored, including discount and refunded tips. For
                // example, if discount is held as -10.00 and refunded tips as -2.00, then 100.00 +
                // (-10.00) + 8.00 + 15.00 + (-2.00) = 111.00.
                line.setRightText(CurrencyFormatter.format(false, user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal()).add(user.getTipsCollectedTotal()).add(user.getTipsRefundedTotal())));
                lines.add(line);
            }

            addDivider();

            // Tender Summary Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tender_summary));
                lines.add(line);
            }

            // Tender count and amount restart at zero for each user, so the Total row below covers
            // only this user's tenders.
            int tenderTotalCount = 0;
            BigDecimal tenderTotalAmount = BigDecimal.ZERO;
            // Each tender row is also folded into the running totals, so the Total row always
            // matches the sum of the rows printed above it.
            for (BatchReportTender tender : user.getTenders()) {
                tenderTotalCount += tender.getQuantity();
                tenderTotalAmount = tenderTotalAmount.add(tender.getTotalAmount());

                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(tender.getName());
                line.setCenterColumnText(String.valueOf(tender.getQuantity()));
                line.setRightColumnText(CurrencyFormatter.format(false, tender.getTotalAmount()));
                lines.add(line);
            }

            // Tender Summary Total
            {
                // Printed even when the user has no tenders, showing a count of 0 and a zero
                // amount.
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(context.getString(R.string.reports_fragment_total));
                line.setCenterColumnText(String.valueOf(tenderTotalCount));
                line.setRightColumnText(CurrencyFormatter.format(false, tenderTotalAmount));
                lines.add(line);
            }

            addDivider();

            // Tender Details Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tender_details));
                lines.add(line);
            }

            // Sales
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(context.getString(R.string.reports_fragment_users_report_sales));
                line.setCenterColumnText(String.valueOf(user.getSalesCount()));
                // Tips collected are taken out of the sales amount because they are listed
                // separately under Tips. For example, 120.00 in sales that includes 15.00 of tips
                // prints as 105.00.
                line.setRightColumnText(CurrencyFormatter.format(false, user.getSalesTotal().subtract(user.getTipsCollectedTotal())));
                lines.add(line);
            }

            // Refunds
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(context.getString(R.string.reports_fragment_users_report_refunds));
                line.setCenterColumnText(String.valueOf(user.getRefundCount()));
                // Refunded tips are removed from the refund amount in the same way as for sales,
                // so they are not counted both here and in the Tips section.
                line.setRightColumnText(CurrencyFormatter.format(false, user.getRefundTotal().subtract(user.getTipsRefundedTotal())));
                lines.add(line);
            }

            addDivider();

            // Tips Header
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_tips));
                lines.add(line);
            }

            // Tips Collected
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(context.getString(R.string.reports_fragment_tips_collected));
                line.setCenterColumnText(String.valueOf(user.getTipsCollectedCount()));
                line.setRightColumnText(CurrencyFormatter.format(false, user.getTipsCollectedTotal()));
                lines.add(line);
            }

            // Tips Refunded
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullThreeSplit);
                line.setLeftColumnText(context.getString(R.string.reports_fragment_tips_refunded));
                line.setCenterColumnText(String.valueOf(user.getTipsRefundedCount()));
                line.setRightColumnText(CurrencyFormatter.format(false, user.getTipsRefundedTotal()));
                lines.add(line);
            }

            // Tip Percentage
            {
                addLineFeed();

                // Uses the same collected-plus-refunded sum as the Tips summary row.
                BigDecimal totalTips = user.getTipsCollectedTotal().add(user.getTipsRefundedTotal());
                // The percentage base leaves tips out so they are not measured against themselves.
                // For example, with a subtotal of 100.00, a discount of -10.00 and tax of 13.00,
                // the base is 103.00.
                BigDecimal totalSales = user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal());

                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_user_tip_percentage));

                // Both values must be strictly positive before dividing: this avoids division by
                // zero when there are no sales and prints 0 whenever the net tips or the base are
                // zero or negative.
                if (totalTips.compareTo(BigDecimal.ZERO) > 0 && totalSales.compareTo(BigDecimal.ZERO) > 0) {
                    // The ratio is rounded to the currency scale and rounding mode, not to a
                    // percentage precision. With a scale of 2, 13.00 / 103.00 gives 0.13 before
                    // formatting.
                    line.setRightText(TextFormatUtils.formatPercentage(totalTips.divide(totalSales, CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode())));
                } else {
                    line.setRightText(TextFormatUtils.formatPercentage(BigDecimal.ZERO));
                }

                lines.add(line);
            }

            // Keeps the disclaimer separated from the percentage line it qualifies.
            addLineFeed();

            // Tip Percentage Disclaimer
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.Left);
                line.setText(context.getString(R.string.reports_fragment_user_tip_percentage_note));
                lines.add(line);
            }
        }
    }

    /**
     * Lays out the report header: store rows, a generation timestamp taken at build time, the
     * batch number between two dividers, then the register details.
     */
    private void printHeader(String batchNumber) {
        addStoreHeaderRows();
        addLineFeed();
        addGeneratedOnLabel(context);
        // The pattern is passed through to date formatting, so the quoted 'at' prints as literal
        // text between the date and the time.
        addDateLine(new Date(), "MMMM d, yyyy 'at' h:mm a");
        addLineFeed();
        addDivider();
        addCenteredLine(batchNumber);
        addDivider();
        addRegisterInfoRows();
    }

    /**
     * Lists each tax, then each fee, with its rate and amount under a single tax heading.
     */
    private void addTaxAndFeeSection(BatchReportDetailed batchSummary) {

        // Header
        {
            ReceiptElement line = new ReceiptElement();
            line.setElementType(ReceiptElement.ElementType.Text);
            line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
            line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
            line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
            line.setTextAlignment(ReceiptElement.TextAlignment.Left);
            line.setText(context.getString(R.string.reports_fragment_tax_summary));
            lines.add(line);
        }

        // The "no taxes" line appears only when both lists are empty. If either list has entries,
        // both loops run and an empty one simply adds no rows.
        if (batchSummary.getTaxDetails().size() == 0 && batchSummary.getFeeDetails().size() == 0) {

            // No Taxes
            {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.Center);
                line.setText(context.getString(R.string.reports_fragment_no_taxes));
                lines.add(line);
            }
        } else {
            for (BatchReportTax batchTaxSummary : batchSummary.getTaxDetails()) {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(String.format(context.getString(R.string.reports_fragment_transaction_formatted_tax),
                        batchTaxSummary.getName(),
                        PercentFormatter.formatRate(batchTaxSummary.getRate(), true)));
                line.setRightText(CurrencyFormatter.format(false, batchTaxSummary.getAmount()));
                lines.add(line);
            }

            for (BatchReportFee batchFeeSummary : batchSummary.getFeeDetails()) {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Normal);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                // Fees reuse the tax row format string, so fee rows look the same as tax rows,
                // with a name and rate on the left.
                line.setLeftText(String.format(context.getString(R.string.reports_fragment_transaction_formatted_tax),
                        batchFeeSummary.getName(),
                        PercentFormatter.formatRate(batchFeeSummary.getRate(), true)));
                line.setRightText(CurrencyFormatter.format(false, batchFeeSummary.getAmount()));
                lines.add(line);
            }
        }
    }

    /**
     * Prints the batch-wide subtotal, tax, tip and discount, then a divider and the sales total.
     */
    private void addTotalsSection(BatchReportDetailed batchSummary) {

        // Subtotal
        {
            String amount = CurrencyFormatter.format(false, batchSummary.getSubtotal());
            // A row is added only when the formatter returns text. An empty result drops the whole
            // row, label included, rather than printing a blank amount.
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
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
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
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
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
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
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_discount));
                line.setRightText(amount);
                lines.add(line);
            }
        }

        // The divider is added unconditionally, so it still prints even if every row above was
        // skipped.
        addDivider();

        // Total
        {
            // The Total row shows the batch sales total as supplied, not a sum of the rows printed
            // above. It can therefore differ from them if the source values disagree.
            String amount = CurrencyFormatter.format(false, batchSummary.getSalesTotal());
            if (!TextUtils.isEmpty(amount)) {
                ReceiptElement line = new ReceiptElement();
                line.setElementType(ReceiptElement.ElementType.Text);
                line.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
                line.setTextMagnification(ReceiptElement.TextMagnification.Normal);
                line.setTextEmphasis(ReceiptElement.TextEmphasis.Bold);
                line.setTextAlignment(ReceiptElement.TextAlignment.FullSplit);
                line.setLeftText(context.getString(R.string.reports_fragment_total));
                line.setRightText(amount);
                lines.add(line);
            }
        }
    }

}
