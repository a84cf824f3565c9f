/*
 * Builds a batch report by reading every transaction of one batch from the cart database and
 * folding in those that are neither Cancelled nor Pending. Each kept transaction's tenders are
 * merged into one deposit summary per payment type, or per custom tender id for custom tenders.
 * Its tip total is added to a per-user tip map. After the cursor is read, deposits whose total is
 * zero are removed and the report is returned from the loader's background call.
 */
package com.selbetia.pos.async.cart;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.BatchReport;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.transferobjects.BatchDepositDto;
import com.selbetia.pos.receipt.TenderUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class BatchReportLoader2 extends ParamsLoader {

  public static final String TAG = BatchReportLoader2.class.getName();

  /**
   * Created once in the constructor and filled in place, so each call to buildReport adds onto the
   * same deposits, tip-adjust count and tip totals.
   */
  private BatchReport report;
  private CartDatabaseWriter dao;
  private long batchNumber;

  public BatchReportLoader2(Context context, long batchNumber) {
    super(context, batchNumber);
    this.batchNumber = batchNumber;
    report = new BatchReport();
  }


  @Override
  public Object loadInBackground() {
    return buildReport();
  }

  /**
   * Returns the report unchanged when the batch has no rows. An exception while reading any row is
   * logged and swallowed, so the report keeps what earlier rows added and the cursor is still
   * closed below. Zero totals are filtered only after all rows are read, so a deposit whose
   * tenders sum to zero is dropped too.
   */
  public BatchReport buildReport() {
    if (dao == null) {
      dao = new CartDatabaseWriter(app);
    }

    Cursor cursor = dao.queryByBatch(batchNumber);
    if (cursor.getCount() == 0) {
      cursor.close();
      return report;
    }

    TxDbTransaction txTransaction;
    try {
      if (cursor.moveToFirst()) {
        do {
          txTransaction = dao.readTransaction(cursor);
          TransactionStatusType statusType = txTransaction.getTransactionStatusType();

          if (!statusType.equals(TransactionStatusType.Cancelled) && !statusType.equals(TransactionStatusType.Pending)) {
            addTenders(dao.getTenders(txTransaction.getTransactionNumber()));
            addUserTips(txTransaction);
          }
        }
        while (cursor.moveToNext());
      }
    }
    catch (Exception e) {
      PosLogger.logThrowableWithTag(TAG, e);
    }

    cursor.close();

    filterZeroDeposits();

    return report;
  }

  /**
   * Keeps negative totals as well as positive ones; signum ignores scale, so 0 and 0.00 are both
   * dropped while -5.00 stays.
   */
  private void filterZeroDeposits() {
    List<BatchDepositDto> depositsNonZero = new ArrayList<>();
    for (BatchDepositDto deposit : report.getDeposits()) {
      if (deposit.getTotalAmount().signum() != 0) {
        depositsNonZero.add(deposit);
      }
    }
    report.setDeposits(depositsNonZero);
  }

  private void addTenders(List<TxDbTender> tenders) {
    if (tenders == null) {
      PosLogger.logNested(Level.WARNING, TAG, "Tenders argument is null");
      return;
    }

    for (TxDbTender tender : tenders) {
      TenderStatusType tenderStatusType = tender.getTenderStatusType();
      TenderType tenderType = tender.getTenderType();

      // Skip tenders not in a final status, and unauthorized ones that were cancelled or voided
      if (!TenderUtils.isFinalStatus(tenderStatusType)
          || (TenderUtils.isNotAuthorized(tender) &&
          (TenderUtils.isCancelled(tender) ||
          TenderUtils.isVoided(tender)))) {
        continue;
      }

      // Counts credit card tenders of Normal or Split type that are Completed or PartiallyRefunded
      // and Authorized on the credit side; each such tender adds one, whether it joins an existing
      // deposit or starts a new one.
      if ((tenderType == TenderType.Normal || tenderType == TenderType.Split) &&
          (tenderStatusType.equals(TenderStatusType.Completed) || tenderStatusType.equals(TenderStatusType.PartiallyRefunded)) &&
          tender.getPaymentType() == PaymentType.CreditCard &&
          tender.getTenderCreditStatusType() == TenderCreditStatusType.Authorized) {

        int count = report.getTipAdjustTenderCount();
        report.setTipAdjustTenderCount(++count);
      }

      BatchDepositDto tenderSummary = null;
      boolean addToDeposits = true;

      // Finds the first deposit with the tender's payment type; for CustomTender the custom tender
      // id must also match, so custom tenders with ids A and B get separate deposits while two
      // credit card tenders share one.
      for (BatchDepositDto dto : report.getDeposits()) {

        if (!dto.getPaymentType().equals(tender.getPaymentType())) {
          continue;
        }

        if (dto.getPaymentType().equals(PaymentType.CustomTender)) {
          if (dto.getCustomTenderFields().getCustomTenderId().equals(tender.getCustomFields().getCustomTenderId())) {
            addToDeposits = false;
            tenderSummary = dto;
            break;
          }
          else {
            continue;
          }
        }

        addToDeposits = false;
        tenderSummary = dto;

        break;
      }

      // With no match, a new summary starts at zero in every amount; deposit and over/short
      // amounts are left at zero here.
      if (tenderSummary == null) {
        BatchDepositDto dto = new BatchDepositDto();
        dto.setPaymentType(tender.getPaymentType());
        dto.setOrderAmount(BigDecimal.ZERO);
        dto.setTipAmount(BigDecimal.ZERO);
        dto.setChangeAmount(BigDecimal.ZERO);
        dto.setTotalAmount(BigDecimal.ZERO);
        dto.setAmountReceived(BigDecimal.ZERO);
        dto.setDepositAmount(BigDecimal.ZERO);
        dto.setOverShortAmount(BigDecimal.ZERO);
        tenderSummary = dto;
      }

      // Null tender amounts are skipped rather than added. Example: a new summary takes order
      // 10.00, tip 2.00 and total 12.00; a later tender of the same type with order 5.00 and no
      // tip leaves order 15.00 and tip 2.00.
      if (tender.getOrderAmount() != null) {
        BigDecimal orderAmount = tenderSummary.getOrderAmount().add(tender.getOrderAmount());
        tenderSummary.setOrderAmount(orderAmount);
      }
      if (tender.getTipAmount() != null) {
        BigDecimal tipAmount = tenderSummary.getTipAmount().add(tender.getTipAmount());
        tenderSummary.setTipAmount(tipAmount);
      }
      if (tender.getChangeAmount() != null) {
        BigDecimal changeAmount = tenderSummary.getChangeAmount().add(tender.getChangeAmount());
        tenderSummary.setChangeAmount(changeAmount);
      }
      if (tender.getTotalAmount() != null) {
        BigDecimal totalAmount = tenderSummary.getTotalAmount().add(tender.getTotalAmount());
        tenderSummary.setTotalAmount(totalAmount);
      }
      if (tender.getAmountReceived() != null) {
        BigDecimal amountReceived = tenderSummary.getAmountReceived().add(tender.getAmountReceived());
        tenderSummary.setAmountReceived(amountReceived);
      }
      if (tender.getCustomFields() != null) {
        tenderSummary.setCustomTenderFields(tender.getCustomFields());
      }

      // Only a newly made summary is added; a matched one was updated in place.
      if (addToDeposits) {
        PosLogger.logNested(Level.FINE, TAG, "Adding deposit to Batch Report: " + tenderSummary);
        report.addDeposit(tenderSummary);
      }
    }
  }

  /**
   * Adds the transaction's tips to its user's running total; a null tip total counts as zero, so
   * the user still gets an entry. Example: user 7 with tips 1.50 and then 2.00 ends at 3.50.
   */
  private void addUserTips(TxDbTransaction transaction) {
    SparseArray<BigDecimal> userTipTotalMap = report.getUserTipTotalMap();
    int userTipKey = transaction.getUserId();

    BigDecimal totalTips = BigDecimal.ZERO;
    if (transaction.getTotalTips() != null) {
      totalTips = transaction.getTotalTips();
    }

    if (userTipTotalMap.get(userTipKey) == null) {
      userTipTotalMap.put(userTipKey, totalTips);
    }
    else {
      BigDecimal existingTotal = userTipTotalMap.get(userTipKey);
      userTipTotalMap.put(userTipKey, existingTotal.add(totalTips));
    }

    report.setUserTipTotalMap(userTipTotalMap);
  }

}
