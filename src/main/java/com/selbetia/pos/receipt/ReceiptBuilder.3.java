package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.domainobjects.BatchReportTip;
import com.selbetia.pos.library.domainobjects.BatchReportTransaction;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptElement.CharacterWidth;
import com.selbetia.pos.library.services.receipt.ReceiptElement.ElementType;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextAlignment;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextEmphasis;
import com.selbetia.pos.library.services.receipt.ReceiptElement.TextMagnification;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.BatchReportTransactionType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Builds a receipt as an ordered list of ReceiptElement rows. Each add method appends to the list,
 * so the call order is the print order.
 */
public class ReceiptBuilder
{
    private static final String TAG = ReceiptBuilder.class.getName();

    private Context context;
    private List<ReceiptElement> lines;
    private String headerText;
    private String footerText;

    // start BatchHistoryReport Receipts

	private void addTransactionSection(BatchReportDetailed detailedBatch)
	{
        // This flag is read once, so the header row and every transaction row agree on whether the
        // left column of the third row holds a tip. When tips are off, both sides get an empty
        // label, keeping the columns aligned.
        boolean showTip = AppSettings.getTipMethod() != TipMethod.None;

		ReceiptElement element;

		// Add column headers
		element = new ReceiptElement();
		element.setType(ElementType.Text);
		element.setSpacing(CharacterWidth.Normal);
		element.setMagnification(TextMagnification.Normal);
		element.setEmphasis(TextEmphasis.Bold);
		element.setAlignment(TextAlignment.FullSplit);

		// The order-number header includes the upper-cased sale label, taken from settings, so the
		// column title follows that configured wording.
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

		// An empty transaction list prints a single centered message in place of rows. The three
		// header rows above are printed either way.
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
			// Each transaction emits a divider and then exactly three FullSplit rows, in the same
			// order as the three header rows: order number/date, tender/entry method, tip/total.
			// Adding or reordering a row here must be mirrored in the headers.
			for (BatchReportTransaction transaction : detailedBatch.getTransactionDetails())
			{
				// Add row divider
				addDivider();

				// Resolve the transaction type label and prepend it to the date
				String transactionTypeText = null;

				// Only Sale, Refund and PartialRefund get a type label. Any other type leaves the
				// text null, so the row falls back to the date alone.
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
                // The tender name is required before any card detail is shown. Only the last four
                // characters of the tender info are derived and printed next to the name. A
                // missing name prints the placeholder even if tender info exists.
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
                // A null entry method prints the placeholder rather than the text "null".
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
                    // A null tip prints the placeholder rather than a formatted zero, so "no tip
                    // recorded" stays distinguishable from a zero tip.
                    if (transaction.getTransactionTip() != null) {
                        element.setLabel(CurrencyFormatter.formatCurrency(false, transaction.getTransactionTip()));
                    } else {
                        element.setLabel(context.getString(R.string.common_empty_placeholder));
                    }
                } else {
                    element.setLabel("");
                }

				element.setValue(CurrencyFormatter.formatCurrency(false, transaction.getTransactionTotal()));

				lines.add(element);
			}
		}
	}

	/**
	 * Register, batch and user rows are each added only when they have text, so this can
	 * contribute zero to three rows.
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
        // Batch numbers above -1 are printed. Anything at or below -1 is treated as having no
        // current local batch and prints the unavailable text.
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

	/**
	 * Empty or null text adds nothing, so callers need not check before calling.
	 */
	private void addCenteredLine(String text)
	{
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
	 * The store name prints bold and the contact info prints normal weight. Either is omitted when
	 * empty.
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

	private void addTenderSection(BatchReportDetailed detailedBatch)
	{
		// An empty tender list prints one centered message instead of per-tender blocks.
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
			// Each tender block is a bold centered name, four FullSplit rows (payments, percent of
			// payments, total, percent of total) and a trailing divider.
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
					// The cast to double forces floating-point division. Without it, integer
					// division would truncate, and 3 of 12 payments would give 0 instead of 0.25.
					// A zero batch quantity is guarded against so no Infinity or NaN reaches the
					// formatter.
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
				element.setValue(CurrencyFormatter.formatCurrency(false, tender.getTotalAmount()));

				lines.add(element);

				// Add percent of total
				element = new ReceiptElement();
				element.setType(ElementType.Text);
				element.setSpacing(CharacterWidth.Normal);
				element.setMagnification(TextMagnification.Normal);
				element.setEmphasis(TextEmphasis.Normal);
				element.setAlignment(TextAlignment.FullSplit);

				element.setLabel(context.getString(R.string.reports_fragment_tenders_percent_of_total));
				// Dividing with an explicit scale and rounding mode is required, because
				// BigDecimal.divide without them throws ArithmeticException when the quotient does
				// not terminate (for example, 25 / 75). The zero check comes first because
				// dividing by a zero sales total also throws. The result is a fraction, such as
				// 0.33 for 25 of 75, which formatPercent then renders.
				if (tender.getTotalAmount() != null && detailedBatch.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
				{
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

		// With no tip details, a message is printed instead of per-employee blocks. The section
		// header and line feed above are printed in both cases.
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
				// An empty user name falls back to the placeholder so the employee block still has
				// a heading line.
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
				// Null and zero sales both print a formatted zero, so a missing total reads as 0
				// here, unlike the placeholder used elsewhere.
				if (tip.getSalesTotal() != null && tip.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
				{
					element.setValue(CurrencyFormatter.formatCurrency(false, tip.getSalesTotal()));
				}
				else
				{
					element.setValue(CurrencyFormatter.formatCurrency(false, BigDecimal.ZERO));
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
					element.setValue(CurrencyFormatter.formatCurrency(false, tip.getTipsCollected()));
				}
				else
				{
					element.setValue(CurrencyFormatter.formatCurrency(false, BigDecimal.ZERO));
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
					// Same scaled division as the tender section. For example, an employee with
					// 40.00 of 160.00 batch sales gives 0.25. A null employee total or a zero
					// batch total falls through to a zero percentage rather than dividing.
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

    /**
     * Printed at double magnification and bold, so it stands out from the normal-size rows around
     * it. The flag only selects between the order and items wording.
     */
    private void addCancelRow(boolean cancelOrder) {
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

}
