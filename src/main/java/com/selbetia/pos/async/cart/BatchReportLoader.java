/*
 * Builds a detailed report for one batch by reading the batch's transactions from the cart
 * database and summing each counted transaction into per-tender, per-tax, per-fee, per-tip and
 * per-user totals. buildReport drives the pass. For each counted transaction it calls
 * addTransactionDetails first, which registers the user, and then the tax, fee, tender and tip
 * helpers, all of which add into shared SparseArray fields keyed by id. Once the cursor is
 * exhausted, those maps are flattened into sorted lists on the BatchReportDetailed, and tender
 * entries whose quantity nets to zero are dropped. loadInBackground runs the whole build on the
 * loader's worker thread.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.constants.enums.TransactionSortType;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportFee;
import com.selbetia.pos.library.domainobjects.BatchReportTax;
import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.domainobjects.BatchReportTip;
import com.selbetia.pos.library.domainobjects.BatchReportTransaction;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.CartValues;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.SparseArrayUtils;
import com.selbetia.pos.library.webservices.enums.BatchReportTransactionType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.receipt.UserHelper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the running aggregates in fields rather than locals, so the helper methods share them;
 * each buildReport call that finds rows replaces every map with a fresh one before adding.
 */
public class BatchReportLoader extends ParamsLoader
    {
    public static final String TAG = BatchReportLoader.class.getName();

    /**
     * Created lazily by buildReport from the inherited app field. getTransactionType and
     * isRefundMatched also use it to look up parent transactions and parent tenders.
     */
    private CartDatabaseWriter reportDataSource;
    private long batchNumber;
    /**
     * Holds the result of the latest buildReport call. The empty-batch path returns this field
     * unchanged, so it is null on a fresh loader and null again after a failed build.
     */
    private BatchReportDetailed report;
    private List<BatchReportTransaction> transactions;
    /**
     * Report-wide tender totals, keyed by getTenderId with the card type, so Visa, MasterCard,
     * Amex and Discover each get their own entry.
     */
    private SparseArray<BatchReportTender> tenders;
    /**
     * Keyed by tax inventory id; amounts from every counted transaction in the batch are summed
     * per id.
     */
    private SparseArray<BatchReportTax> taxes;
    /**
     * Keyed by user id, with one running sales and tips entry per user.
     */
    private SparseArray<BatchReportTip> tips;
    /**
     * Keyed by the fee type's key, so fees of the same type merge into one entry.
     */
    private SparseArray<BatchReportFee> fees;
    /**
     * Keyed by user id. addTransactionDetails puts an entry for each counted transaction, and the
     * later helpers read that entry without creating it again.
     */
    private SparseArray<BatchReportUser> users;

    // UserId / TenderDetails List
    private SparseArray<SparseArray<BatchReportTender>> userTenders;

    /**
     * The batch number is fixed for the loader's lifetime, so every buildReport call on this
     * instance queries the same batch.
     */
    public BatchReportLoader(Context context, long batchNumber)
        {
        super(context);
        this.batchNumber = batchNumber;
        }

    /**
     * The returned Object is either the BatchReportDetailed built for the batch or null (on an
     * empty first run or on any failure).
     */
    @Override
    public Object loadInBackground()
        {
        return buildReport();
        }

    /**
     * Walks the cursor once and lets the add* helpers fill the shared maps, then converts each map
     * to a sorted list on the report. It returns null if any step throws.
     */
    public BatchReportDetailed buildReport()
        {
        // Lazy creation means a data source set before the first call is kept and reused on later
        // calls.
        if(reportDataSource == null)
            {
            reportDataSource = new CartDatabaseWriter(app);
            }

        TransactionQuery query = new TransactionQuery();
        query.setTransactionBatchNumber(batchNumber);
        // Rows come back in descending batch order number. The transactions list is never
        // re-sorted, so the per-tender rows keep this newest-first order.
        query.setSortType(TransactionSortType.BatchOrderNumberDesc);

        Cursor cursor = reportDataSource.queryWithFilter(query, -1L);
        int itemCount = cursor.getCount();

        // With no rows, the maps are not reset and the current report field is returned, so a
        // second call on a now-empty batch returns the earlier report.
        if(itemCount == 0)
            {
            cursor.close();
            return report;
            }

        // Fresh maps on every non-empty run keep totals from a previous call from being added
        // twice.
        report = new BatchReportDetailed();
        transactions = new ArrayList<>();
        tenders = new SparseArray<>();
        taxes = new SparseArray<>();
        tips = new SparseArray<>();
        fees = new SparseArray<>();
        userTenders = new SparseArray<>();
        users = new SparseArray<>();

        try
            {
            if(cursor.moveToFirst())
                {
                do
                    {
                    // Each row only supplies the transaction number; the full transaction,
                    // tenders, taxes and fees are loaded separately per row.
                    long txNumber = reportDataSource.getTransactionNumber(cursor);
                    CartValues cartValues = reportDataSource.loadCartValues(txNumber);
                    TxDbTransaction tx = cartValues.getTransaction();
                    TransactionStatusType txStatusType = tx.getTransactionStatusType();

                    // Only these four statuses count toward the report. Transactions in any other
                    // status are skipped entirely and add nothing to any total or user.
                    if(txStatusType.equals(TransactionStatusType.Completed) || txStatusType.equals(TransactionStatusType.PartiallyRefunded)
                            || txStatusType.equals(TransactionStatusType.Refunded) || txStatusType.equals(TransactionStatusType.Resolved))
                        {
                        List<TxDbTender> unvoidedTenders = cartValues.getTenders();
                        List<CartTax> unvoidedCartTaxes = cartValues.getCartTaxes();
                        List<CartFee> unvoidedCartFees = cartValues.getCartFees();

                        // This call must come first: it puts the user into users, and
                        // addTipDetails reads that entry without a null check.
                        addTransactionDetails(tx, unvoidedTenders);

                        addTaxDetails(unvoidedCartTaxes, tx.getTotalTax(), tx.getUserId());
                        addFeeDetails(unvoidedCartFees, tx.getTotalFees(), tx.getUserId());

                        addTenderDetails(unvoidedTenders, tx.getUserId());

                        addTipDetails(tx);
                        }


                    }
                while(cursor.moveToNext());
                }

            }
        catch(Exception e)
            {
            // Any exception while building discards the partial maps: the cursor is closed, report
            // is cleared and the caller gets null.
            PosLogger.logThrowableWithTag(TAG, e);
            cursor.close();
            report = null;
            return null;
            }

        cursor.close();

        report.setTransactionDetails(transactions);
        List<BatchReportTax> taxDetails = SparseArrayUtils.toList(taxes);
        Collections.sort(taxDetails);
        report.setTaxDetails(taxDetails);

        // Zero-quantity tenders are removed here. A sale tender counted +1 and its matched refund
        // counted -1 net to 0 and do not appear.
        List<BatchReportTender> tenderDetails = toTenderList(tenders);
        Collections.sort(tenderDetails);
        report.setTenderDetails(tenderDetails);

        List<BatchReportTip> tipDetails = SparseArrayUtils.toList(tips);
        Collections.sort(tipDetails);
        report.setTipDetails(tipDetails);

        List<BatchReportFee> feeDetails = SparseArrayUtils.toList(fees);
        Collections.sort(feeDetails);
        report.setFeeDetails(feeDetails);

        // Per-user records are assembled only after all rows are processed, because each one needs
        // that user's finished tender map.
        List<BatchReportUser> userDetails = buildUserDetails();
        Collections.sort(userDetails);
        report.setUserDetails(userDetails);

        return report;
        }

    /**
     * Adds one report row per qualifying tender of the transaction. It then adds the transaction's
     * amounts to the report totals and updates the user's counts. A transaction with two
     * qualifying tenders yields two rows with the same order number.
     */
    private void addTransactionDetails(TxDbTransaction tx, List<TxDbTender> tenderList)
        {
        BatchReportTransactionType txType = getTransactionType(tx);

        for(TxDbTender tender : tenderList)
            {
            TenderStatusType tenderStatusType = tender.getTenderStatusType();

            // Tenders in any status other than Completed, Cancelled, Refunded, PartiallyRefunded
            // or Resolved produce no row.
            if(!(tenderStatusType.equals(TenderStatusType.Completed) || tenderStatusType.equals(TenderStatusType.Cancelled))
                    && !tenderStatusType.equals(TenderStatusType.Refunded) && !tenderStatusType.equals(TenderStatusType.PartiallyRefunded)
                    && !tenderStatusType.equals(TenderStatusType.Resolved))
                {
                continue;
                }

            // skip voided tenders that are neither gift cards nor authorized payments
            if(tender.getPaymentType() != PaymentType.GiftCard && !tender.getPaymentType().isAuthorized()
                    && tender.getTenderCreditStatusType() == TenderCreditStatusType.Voided)
                {
                continue;
                }

            // Tip and total on the row come from the tender, not the transaction, so split
            // payments show each tender's share.
            BatchReportTransaction details = new BatchReportTransaction();
            details.setOrderNumber(tx.getBatchOrderNumber());
            details.setTransactionDate(tx.getCompletionDateTime());
            details.setTransactionType(txType);
            details.setTenderPaymentType(tender.getPaymentType());
            applyTenderInfo(tender, details);
            details.setTransactionTip(tender.getTipAmount());
            details.setTransactionTotal(tender.getTotalAmount());
            transactions.add(details);
            }

        // Report-level totals are added once per transaction, outside the tender loop. This
        // happens even when every tender was skipped above.
        report.setSubtotal(report.getSubtotal().add(tx.getSubtotal()));
        report.setTaxAndFeeTotal(report.getTaxAndFeeTotal().add(tx.getTotalTax().add(tx.getTotalFees())));
        report.setTipTotal(report.getTipTotal().add(tx.getTotalTips()));
        report.setDiscountTotal(report.getDiscountTotal().add(tx.getDiscountAmount()));
        report.setSalesTotal(report.getSalesTotal().add(tx.getGrandTotal()));

        int userId = tx.getUserId();
        // This is the only place a new user record is created and also stored; the name is
        // resolved through getUserDisplayName with false.
        BatchReportUser user = users.get(userId);
        if(user == null)
            {
            user = new BatchReportUser(userId, UserHelper.getUserDisplayName(userId, false));
            }

        // getTransactionType returns only Sale, Refund or PartialRefund, so each counted
        // transaction increments exactly one of the two counts. A refund's grand total is added to
        // refundTotal as stored on the transaction.
        if(txType == BatchReportTransactionType.Refund || txType == BatchReportTransactionType.PartialRefund)
            {
            user.setRefundCount(user.getRefundCount() + 1);
            user.setRefundTotal(user.getRefundTotal().add(tx.getGrandTotal()));
            }
        else if(txType == BatchReportTransactionType.Sale)
            {
            user.setSalesCount(user.getSalesCount() + 1);
            user.setSalesTotal(user.getSalesTotal().add(tx.getGrandTotal()));
            }

        user.setSubtotal(user.getSubtotal().add(tx.getSubtotal()));
        user.setDiscountTotal(user.getDiscountTotal().add(tx.getDiscountAmount()));
        users.put(userId, user);
        }

    /**
     * Merges the transaction's taxes into the batch-wide map by inventory id. It then adds the
     * given total to the user's tax-and-fee figure; buildReport passes the transaction's total tax
     * here.
     */
    private void addTaxDetails(List<CartTax> cartTaxes, BigDecimal taxAndFeeTotal, int userId)
        {
        for(CartTax tax : cartTaxes)
            {
            BatchReportTax batchReportTax = taxes.get(tax.getInventoryId());

            // The name and rate are taken from the first tax seen for an inventory id; later taxes
            // with the same id only add their amount.
            if(batchReportTax == null)
                {
                batchReportTax = new BatchReportTax();
                batchReportTax.setInventoryId(tax.getInventoryId());
                batchReportTax.setName(tax.getName());
                batchReportTax.setAmount(tax.getAmount());
                batchReportTax.setRate(tax.getRate());
                }
            else
                {
                batchReportTax.setAmount(batchReportTax.getAmount().add(tax.getAmount()));
                }

            taxes.put(batchReportTax.getInventoryId(), batchReportTax);
            }

        // The user entry already exists from addTransactionDetails, so the added total lands on
        // the stored record.
        BatchReportUser user = users.get(userId);
        if(user == null)
            {
            user = new BatchReportUser(userId, UserHelper.getDisplayNameFor(userId));
            }
        user.setTaxAndFeeTotal(user.getTaxAndFeeTotal().add(taxAndFeeTotal));
        }

    /**
     * Works like addTaxDetails but is keyed by fee type, and buildReport passes the transaction's
     * total fees. When the fee list is null, neither the fee map nor the user's tax-and-fee total
     * changes.
     */
    private void addFeeDetails(List<CartFee> cartFees, BigDecimal taxAndFeeTotal, int userId)
        {
        if(cartFees != null)
            {
            for(CartFee fee : cartFees)
                {
                BatchReportFee batchReportFee = fees.get(fee.getType().key);

                if(batchReportFee == null)
                    {
                    batchReportFee = new BatchReportFee();
                    batchReportFee.setName(fee.getName());
                    batchReportFee.setAmount(fee.getAmount());

                    // The rate holds the percentage when one is set, and otherwise the flat
                    // amount. Both are shown through the same rate field.
                    BigDecimal feeRate = fee.getSetPercentage() != null ? fee.getSetPercentage() : fee.getSetAmount();
                    batchReportFee.setRate(feeRate);
                    }
                else
                    {
                    batchReportFee.setAmount(batchReportFee.getAmount().add(fee.getAmount()));
                    }

                fees.put(fee.getType().key, batchReportFee);
                }


            BatchReportUser user = users.get(userId);
            if(user == null)
                {
                user = new BatchReportUser(userId, UserHelper.getDisplayNameFor(userId));
                }
            user.setTaxAndFeeTotal(user.getTaxAndFeeTotal().add(taxAndFeeTotal));

            }

        }

    /**
     * Builds two tender aggregations from the same tenders: a report-wide one split by card brand,
     * and a per-user one grouped only by payment type. Both are accumulated with the same signed
     * quantity.
     */
    private void addTenderDetails(List<TxDbTender> tenderList, int userId)
        {
        for(TxDbTender tender : tenderList)
            {
            TenderStatusType tenderStatusType = tender.getTenderStatusType();

            // make sure the tender is not INCOMPLETE or CANCELLED/VOIDED by the time we add it up
            if(!TenderUtils.isFinalStatus(tenderStatusType))
                {
                continue;
                }

            // Tenders that are not authorized and were cancelled or voided are left out, even
            // though they passed the final-status check.
            if((TenderUtils.isNotAuthorized(tender) && TenderUtils.isCancelled(tender))
                    || (TenderUtils.isNotAuthorized(tender) && TenderUtils.isVoided(tender)))
                {
                continue;
                }

            // Each tender normally counts +1. A refund matched to its parent counts -1, so the
            // pair cancels in the quantity totals while the amounts still add.
            int quantity = 1;

            if(isRefundMatched(tender))
                {
                quantity = -1;
                }

            // calculate tenders based on detailed tender info
            String tenderName = getTenderName(tender.getPaymentType(), tender.getPaymentCardType(), tender.getCustomFields());
            int tenderId = getTenderId(tender.getPaymentType(), tender.getPaymentCardType(), tender.getCustomFields());

            // The first tender of an id creates the entry with its name; later tenders add to its
            // quantity and amount.
            BatchReportTender batchReportTender = tenders.get(tenderId);

            if(batchReportTender == null)
                {
                batchReportTender = new BatchReportTender();
                batchReportTender.setId(tenderId);
                batchReportTender.setName(tenderName);
                batchReportTender.setQuantity(quantity);
                batchReportTender.setTotalAmount(tender.getTotalAmount());
                }
            else
                {
                batchReportTender.setQuantity(batchReportTender.getQuantity() + quantity);
                batchReportTender.setTotalAmount(batchReportTender.getTotalAmount().add(tender.getTotalAmount()));
                }

            tenders.put(batchReportTender.getId(), batchReportTender);
            // The report's overall tender quantity uses the same signed count, so matched refunds
            // reduce it.
            report.setTenderQuantity(report.getTenderQuantity() + quantity);

            // calculate tenders for each user
            SparseArray<BatchReportTender> details = userTenders.get(userId);

            if(details == null)
                {
                details = new SparseArray<>();
                }

            // Passing a null card type groups every credit card brand under id 1 with the generic
            // credit card name for the per-user breakdown.
            tenderId = getTenderId(tender.getPaymentType(), null, tender.getCustomFields());
            tenderName = getTenderName(tender.getPaymentType(), null, tender.getCustomFields());

            BatchReportTender reportTender = details.get(tenderId);
            if(reportTender == null)
                {
                reportTender = new BatchReportTender();
                reportTender.setId(tenderId);
                reportTender.setName(tenderName);
                reportTender.setQuantity(quantity);
                reportTender.setTotalAmount(tender.getTotalAmount());
                }
            else
                {
                reportTender.setQuantity(reportTender.getQuantity() + quantity);
                reportTender.setTotalAmount(reportTender.getTotalAmount().add(tender.getTotalAmount()));
                }

            details.put(reportTender.getId(), reportTender);
            userTenders.put(userId, details);
            }

        }

    /**
     * Adds the transaction's grand total and tips to the user's tip entry. It then sorts the tip
     * amount into collected or refunded on the user record by its sign.
     */
    private void addTipDetails(TxDbTransaction tx)
        {
        BatchReportTip batchReportTip = tips.get(tx.getUserId());

        if(batchReportTip == null)
            {
            batchReportTip = new BatchReportTip();
            batchReportTip.setUserId(tx.getUserId());
            batchReportTip.setUserName(UserHelper.getDisplayNameFor(tx.getUserId()));
            batchReportTip.setSalesTotal(tx.getGrandTotal());
            batchReportTip.setTipsCollected(tx.getTotalTips());

            }
        else
            {
            batchReportTip.setSalesTotal(batchReportTip.getSalesTotal().add(tx.getGrandTotal()));
            batchReportTip.setTipsCollected(batchReportTip.getTipsCollected().add(tx.getTotalTips()));
            }

        tips.put(batchReportTip.getUserId(), batchReportTip);

        int userId = tx.getUserId();
        // The user comes from addTransactionDetails, which must already have run for this
        // transaction.
        BatchReportUser user = users.get(userId);

        // A positive tip total counts as collected and a negative one as refunded. A zero tip
        // changes neither count. For example, tips of 5.00 and -5.00 give one collected and one
        // refunded, each with its own total.
        if(tx.getTotalTips().compareTo(BigDecimal.ZERO) > 0)
            {
            user.setTipsCollectedTotal(user.getTipsCollectedTotal().add(tx.getTotalTips()));
            user.setTipsCollectedCount(user.getTipsCollectedCount() + 1);
            }
        else if(tx.getTotalTips().compareTo(BigDecimal.ZERO) < 0)
            {
            user.setTipsRefundedTotal(user.getTipsRefundedTotal().add(tx.getTotalTips()));
            user.setTipsRefundedCount(user.getTipsRefundedCount() + 1);
            }

        users.put(userId, user);
        }

    /**
     * Turns each user record into a report entry with its own sorted tender list. When the app has
     * more than one user, it also builds an extra record (id -1) that sums every user.
     */
    private List<BatchReportUser> buildUserDetails()
        {
        List<BatchReportUser> details = new ArrayList<>();

        if(users.size() > 0)
            {
            BatchReportUser summary = null;
            // for multiple users, add a summary record
            SparseArray<BatchReportTender> allUserTenders = null;
            // The check uses UserHelper's user count, not the number of users in this batch. A
            // batch with a single active user still gets the summary record when more users exist.
            if(UserHelper.getUserCount() > 1)
                {
                summary = new BatchReportUser(-1, getResourceString(R.string.reports_fragment_all));
                allUserTenders = new SparseArray<>();
                }

            BatchReportUser user;
            for(int x = 0; x < users.size(); x++)
                {
                user = users.valueAt(x);
                // build this users tenderList details
                SparseArray<BatchReportTender> sparseUserTenders = userTenders.get(user.getId());
                // toTenderList returns an empty list for a user with no tender map, and drops
                // tenders that net to zero.
                List<BatchReportTender> tenderList = toTenderList(sparseUserTenders);
                Collections.sort(tenderList);
                user.setTenders(tenderList);

                details.add(user);

                if(summary != null)
                    {
                    summary.setTipsCollectedCount(summary.getTipsCollectedCount() + user.getTipsCollectedCount());
                    summary.setTipsCollectedTotal(summary.getTipsCollectedTotal().add(user.getTipsCollectedTotal()));

                    summary.setTipsRefundedCount(summary.getTipsRefundedCount() + user.getTipsRefundedCount());
                    summary.setTipsRefundedTotal(summary.getTipsRefundedTotal().add(user.getTipsRefundedTotal()));

                    summary.setRefundCount(summary.getRefundCount() + user.getRefundCount());
                    summary.setRefundTotal(summary.getRefundTotal().add(user.getRefundTotal()));

                    summary.setSalesCount(summary.getSalesCount() + user.getSalesCount());
                    summary.setSalesTotal(summary.getSalesTotal().add(user.getSalesTotal()));
                    summary.setSubtotal(summary.getSubtotal().add(user.getSubtotal()));
                    summary.setDiscountTotal(summary.getDiscountTotal().add(user.getDiscountTotal()));
                    summary.setTaxAndFeeTotal(summary.getTaxAndFeeTotal().add(user.getTaxAndFeeTotal()));

                    // The summary's tenders are merged from each user's already-filtered list, so
                    // zero-quantity tenders never reach it.
                    if(sparseUserTenders != null && sparseUserTenders.size() > 0)
                        {
                        // append tenders
                        for(BatchReportTender tender : tenderList)
                            {
                            BatchReportTender summaryTender = allUserTenders.get(tender.getId());

                            if(summaryTender == null)
                                {
                                summaryTender = new BatchReportTender(tender.getId(), tender.getName());
                                }

                            summaryTender.setQuantity(summaryTender.getQuantity() + tender.getQuantity());
                            summaryTender.setTotalAmount(summaryTender.getTotalAmount().add(tender.getTotalAmount()));

                            allUserTenders.put(summaryTender.getId(), summaryTender);
                            }
                        }
                    }
                }

            // add summary record
            if(summary != null)
                {
                List<BatchReportTender> tenderList = toTenderList(allUserTenders);
                Collections.sort(tenderList);
                summary.setTenders(tenderList);
                details.add(summary);
                }

            }

        // The final order, including where the summary record lands, depends on BatchReportUser's
        // comparison.
        Collections.sort(details);
        return details;
        }

    /**
     * Sets the short display name, redacted info and entry method shown on a single transaction
     * row. The entry method is set only for custom, credit, gift card, gift certificate and debit
     * tenders.
     */
    private void applyTenderInfo(TxDbTender tender, BatchReportTransaction details)
        {
        String tenderName = null;
        TenderMethod tenderEntryMethod = null;
        String tenderInfo = tender.getRedactedInfo();
        TenderMethod tenderMethod = tender.getTenderMethod();

        if(tender.getPaymentType() == PaymentType.CustomTender)
            {
            tenderName = tender.getCustomFields().getCustomTenderName();
            tenderEntryMethod = tenderMethod;
            }
        else if(tender.getPaymentType() == PaymentType.CreditCard)
            {
            if(tender.getPaymentCardType() == null)
                {
                tenderName = getResourceString(R.string.payment_method_credit_short);
                }
            else
                {
                // There is no default branch: a card type outside these four leaves the tender
                // name null.
                switch(tender.getPaymentCardType())
                    {
                    case Visa:
                        tenderName = getResourceString(R.string.reports_fragment_tender_credit_visa);
                        break;

                    case MasterCard:
                        tenderName = getResourceString(R.string.reports_fragment_tender_credit_mastercard);
                        break;

                    case AmericanExpress:
                        tenderName = getResourceString(R.string.reports_fragment_tender_credit_amex);
                        break;

                    case Discover:
                        tenderName = getResourceString(R.string.reports_fragment_tender_credit_discover);
                        break;
                    }
                }
            tenderEntryMethod = tenderMethod;
            }
        else if(tender.getPaymentType() == PaymentType.GiftCard)
            {
            tenderName = getResourceString(R.string.reports_fragment_tender_gift_card);
            tenderEntryMethod = tenderMethod;
            }
        else if(tender.getPaymentType() == PaymentType.GiftCertificate)
            {
            tenderName = getResourceString(R.string.reports_fragment_tender_gift_certificate);
            tenderEntryMethod = tenderMethod;
            }
        else if(tender.getPaymentType() == PaymentType.DebitCard)
            {
            tenderName = getResourceString(R.string.reports_fragment_tender_debit_card);
            tenderEntryMethod = tenderMethod;
            }
        else
            {
            // Any other payment type uses the enum's toString as the name and leaves the entry
            // method null.
            tenderName = tender.getPaymentType().toString();
            }

        details.setTenderName(tenderName);
        details.setTenderInfo(tenderInfo);
        details.setTenderEntryMethod(tenderEntryMethod);
        }

    /**
     * Flattens a tender map into a list, keeping only entries whose net quantity is non-zero; a
     * null map yields an empty list.
     */
    private List<BatchReportTender> toTenderList(SparseArray<BatchReportTender> tenders)
        {
        List<BatchReportTender> tenderList = new ArrayList<>();

        if(tenders != null)
            {
            for(int x = 0; x < tenders.size(); x++)
                {
                if(tenders.valueAt(x).getQuantity() != 0)
                    {
                    tenderList.add(tenders.valueAt(x));
                    }
                }
            }

        return tenderList;
        }

    private String getResourceString(int id)
        {
        return getContext().getString(id);
        }

    /**
     * Maps a tender to the id used to group totals. Cash is 0 and credit brands are 1 to 4; custom
     * tenders offset the CustomTender key by their own id, and every other type uses its enum key.
     */
    private int getTenderId(PaymentType type, PaymentCardType cardType, CustomTenderFieldsDto customTenderFieldsDto)
        {
        if(type == PaymentType.Cash)
            {
            return 0;
            }
        else if(type == PaymentType.CreditCard)
            {
            if(cardType == PaymentCardType.AmericanExpress)
                {
                return 1;
                }
            else if(cardType == PaymentCardType.Discover)
                {
                return 2;
                }
            else if(cardType == PaymentCardType.MasterCard)
                {
                return 3;
                }
            else if(cardType == PaymentCardType.Visa)
                {
                return 4;
                }

            // An unknown or null card type shares id 1 with American Express, so both add into the
            // same entry.
            return 1;
            }
        else if(type == PaymentType.CustomTender)
            {
            // Each custom tender id becomes a separate group. For example, custom tender 3 groups
            // under the CustomTender key plus 3.
            return PaymentType.CustomTender.key + customTenderFieldsDto.getCustomTenderId().intValue();
            }

        return type.key;
        }

    /**
     * Gives the long name shown for a grouped tender: the custom tender's name, a full card brand
     * name, or the enum name.
     */
    private String getTenderName(PaymentType type, PaymentCardType cardType, CustomTenderFieldsDto customTenderFieldsDto)
        {
        if(type == PaymentType.CustomTender)
            {
            return customTenderFieldsDto.getCustomTenderName();
            }
        else if(type == PaymentType.CreditCard)
            {
            if(cardType == PaymentCardType.AmericanExpress)
                {
                return getContext().getString(R.string.reports_fragment_tender_credit_amex_full);
                }
            else if(cardType == PaymentCardType.MasterCard)
                {
                return getContext().getString(R.string.reports_fragment_tender_credit_mastercard_full);
                }
            else
                {
                // With a null card type this returns the CreditCard toString, which is the name
                // per-user tenders get.
                return cardType != null ? cardType.displayName : PaymentType.CreditCard.toString();
                }
            }
        else
            {
            return type.name();
            }
        }

    /**
     * Non-refunds are Sales and open refunds are full Refunds. A linked refund is Partial when its
     * absolute subtotal is below the parent's. For example, a -5.00 refund of a 20.00 sale gives 5
     * < 20, so PartialRefund; a -20.00 refund gives equal values, so Refund.
     */
    private BatchReportTransactionType getTransactionType(TxDbTransaction tx)
        {
        BatchReportTransactionType txType = BatchReportTransactionType.Sale;

        if(tx.getTransactionType() == TransactionType.Refund)
            {
            // A Refund must have a parent transaction the data source can load, because its
            // subtotal is read with no null check.
            TxDbTransaction parentTx = reportDataSource.getTransaction(tx.getParentTransactionNumber());
            txType = tx.getSubtotal().abs().compareTo(parentTx.getSubtotal().abs()) < 0 ? BatchReportTransactionType.PartialRefund
                    : BatchReportTransactionType.Refund;
            }
        else if(tx.getTransactionType() == TransactionType.OpenRefund)
            {
            txType = BatchReportTransactionType.Refund;
            }

        return txType;
        }

    /**
     * Determine if this tender is a matching Refund tender (i.e. the parent tender was cancelled, or its entire
     * amount was refunded within the same batch).
     * This is used to determine the quantity of refunds 1 for a regular tender, or -1 for a refund tender
     */
    private boolean isRefundMatched(TxDbTender tender)
        {
        boolean result = false;

        if(tender.getTenderType() == TenderType.Refund)
            {
            // The parent tender is looked up within the same transaction number as the refund
            // tender, using the parent tender number.
            TxDbTender parentTender = reportDataSource.getTender(tender.getTransactionNumber(), tender.getParentTenderNumber());

            if(parentTender != null)
                {
                if(parentTender.getTenderStatusType() == TenderStatusType.Cancelled)
                    {
                    result = true;
                    }
                else if(parentTender.getTenderStatusType() == TenderStatusType.PartiallyRefunded)
                    {
                    result = false;
                    }
                else if(parentTender.getTenderStatusType() == TenderStatusType.Refunded)
                    {
                    result = false;

                    // A fully refunded parent only matches when both tenders are in the same batch
                    // with equal absolute amounts. For example, 20.00 and -20.00 in one batch
                    // match, while a 20.00 parent refunded in a later batch does not.
                    if(tender.getBatchNumber() == parentTender.getBatchNumber()
                            && tender.getTotalAmount().abs().compareTo(parentTender.getTotalAmount().abs()) == 0)
                        {
                        result = true;
                        }
                    }
                }
            }

        return result;
        }
    }
