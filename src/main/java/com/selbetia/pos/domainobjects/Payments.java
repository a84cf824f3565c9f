package com.selbetia.pos.domainobjects;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to help manage a list of TxDbTender objects.
 */
public class Payments extends BaseDto {

    // <editor-fold desc="Instance objects">
    private List<TxDbTender> mTenders;
    /**
     * Parallel to mTenders: the entry at index i is the split balance group of tender i, and -1
     * means no group. Both lists must change together or the indexes drift apart.
     */
    private List<Integer> mSplitBalanceGroups;
    // </editor-fold>

    // <editor-fold desc="Construction">

    public Payments() {
        super();
    }
    // </editor-fold>

    // <editor-fold desc="Tender helper methods">

    /**
     * Add a TxDbTender object to the list.
     *
     * @param tender
     */
    public void addTender(final TxDbTender tender) {
        // -1 stores the tender with no split balance group.
        addTender(tender, -1);
    }

    /**
     * Add a TxDbTender object to the list for a split balance group.
     *
     * @param tender
     */
    public void addTender(final TxDbTender tender, final int splitBalanceGroup) {
        // Both lists are created lazily and appended in the same call, which keeps their sizes
        // equal.
        if (mTenders == null) {
            mTenders = new ArrayList<>();
        }
        mTenders.add(tender);
        if (mSplitBalanceGroups == null) {
            mSplitBalanceGroups = new ArrayList<>();
        }
        mSplitBalanceGroups.add(splitBalanceGroup);
    }

    /**
     * Remove a TxDbTender object from the list.
     *
     * @param tender
     */
    public void removeTender(final TxDbTender tender) {
        if (mTenders != null) {
            // The index is taken before the removal because it is needed to drop the matching
            // group entry. List.remove removes the first equal tender, which is the same one
            // indexOf found.
            int tenderIndex = mTenders.indexOf(tender);
            mTenders.remove(tender);
            // A tender not in the list gives -1 and no group entry is removed.
            if (mSplitBalanceGroups != null && mSplitBalanceGroups.size() > 0 && tenderIndex >= 0) {
                mSplitBalanceGroups.remove(tenderIndex);
            }
        }
    }

    public boolean hasTenders() {
        return mTenders != null && mTenders.size() > 0;
    }

    public boolean hasTenders(final int splitBalanceGroup) {
        // Unlike the overloads that take -1 as every group, getTenders with -1 matches only
        // tenders stored with no group.
        return (mTenders != null && getTenders(splitBalanceGroup).size() > 0);
    }

    /**
     * Has tenders that needs to be authorized.
     *
     * @return
     */
    public boolean hasAuthTenders() {
        return hasAuthTenders(-1);
    }

    /**
     * Has tenders that needs to be authorized for a split balance group.
     *
     * @return
     */
    public boolean hasAuthTenders(final int splitBalanceGroup) {
        boolean authTenders = false;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                // -1 means every group. Only credit and debit card tenders count as needing
                // authorization.
                if ((splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) && (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard)) {
                    authTenders = true;
                    break;
                }
            }
        }
        return authTenders;
    }

    /**
     * Has tenders that need terminal capture.
     *
     * @return
     */
    public boolean hasTerminalCaptureTenders() {
        return hasTerminalCaptureTenders(-1);
    }

    /**
     * Has tenders that need terminal capture for a split balance group.
     *
     * @return
     */
    public boolean hasTerminalCaptureTenders(final int splitBalanceGroup) {
        boolean terminalTenders = false;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                if ((splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) && tender.isTerminalCapture()) {
                    terminalTenders = true;
                    break;
                }
            }
        }
        return terminalTenders;
    }

    /**
     * Get the list of TxDbTender objects.
     *
     * @return
     */
    public List<TxDbTender> getTenders() {
        // Returns the live list, or null if no tender was ever added; changes made through it
        // bypass the group list.
        return mTenders;
    }

    /**
     * Get the list of TxDbTender objects for a split balance group.
     *
     * @return
     */
    public List<TxDbTender> getTenders(final int splitBalanceGroup) {
        // Always returns a new list, empty rather than null when nothing matches. -1 here selects
        // ungrouped tenders, not all tenders.
        List<TxDbTender> filteredTenders = new ArrayList<>();
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                if (splitBalanceGroup == getTenderSplitBalanceGroup(tender)) {
                    filteredTenders.add(tender);
                }
            }
        }
        return filteredTenders;
    }

    /**
     * Get tenders that need terminal capture, or null if there are none.
     *
     * @return
     */
    public List<TxDbTender> getTerminalCaptureTenders() {
        return getTerminalCaptureTenders(-1);
    }

    /**
     * Get tenders that need terminal capture for a split balance group, or null if there are none.
     *
     * @return
     */
    public List<TxDbTender> getTerminalCaptureTenders(final int splitBalanceGroup) {
        // Returns null, not an empty list, when no tender matches, so callers must check for null.
        List<TxDbTender> terminalTenders = null;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                if ((splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) && tender.isTerminalCapture()) {
                    if (terminalTenders == null) {
                        terminalTenders = new ArrayList<>();
                    }
                    terminalTenders.add(tender);
                }
            }
        }
        return terminalTenders;
    }

    /**
     * Looks up the group by position, using the first tender equal to the argument. It assumes the
     * tender is in mTenders and that both lists have the same length.
     */
    private int getTenderSplitBalanceGroup(final TxDbTender tender) {
        int splitBalanceGroup = -1;
        if (mSplitBalanceGroups != null) {
            int tenderIndex = mTenders.indexOf(tender);
            splitBalanceGroup = mSplitBalanceGroups.get(tenderIndex);
        }
        return splitBalanceGroup;
    }
    // </editor-fold>

    // <editor-fold desc="Totals helper methods">

    /**
     * Get total order amount tendered
     *
     * @return
     */
    public BigDecimal getTotalPaid() {
        return getTotalPaid(-1);
    }

    /**
     * Get total order amount tendered for a split balance group.
     *
     * @return
     */
    public BigDecimal getTotalPaid(final int splitBalanceGroup) {
        BigDecimal amount = BigDecimal.ZERO;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                if (splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) {
                    // Adds order amounts only; tips are totalled by getTotalTips.
                    amount = amount.add(tender.getOrderAmount());
                }
            }
        }
        return amount;
    }

    /**
     * Get total card tip amount tendered.
     *
     * @return
     */
    public BigDecimal getTotalTips() {
        return getTotalTips(-1);
    }

    /**
     * Get total card tip amount tendered for a split balance group.
     *
     * @return
     */
    public BigDecimal getTotalTips(final int splitBalanceGroup) {
        BigDecimal amount = BigDecimal.ZERO;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                // Only card tenders with a non-null tip are added, so a missing tip counts as
                // zero.
                if ((tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard) && (splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) && tender.getTipAmount() != null) {
                    amount = amount.add(tender.getTipAmount());
                }
            }
        }
        return amount;
    }

    /**
     * Get total tender change amount.
     *
     * @return
     */
    public BigDecimal getTotalChange() {
        return getTotalChange(-1);
    }

    /**
     * Get total tender change amount for a split balance group.
     *
     * @return
     */
    public BigDecimal getTotalChange(final int splitBalanceGroup) {
        BigDecimal amount = BigDecimal.ZERO;
        if (mTenders != null) {
            for (TxDbTender tender : mTenders) {
                // Only cash and gift card tenders are counted, and a null change amount is
                // skipped.
                if ((tender.getPaymentType() == PaymentType.Cash || tender.getPaymentType() == PaymentType.GiftCard) && (splitBalanceGroup == -1 || splitBalanceGroup == getTenderSplitBalanceGroup(tender)) && tender.getChangeAmount() != null) {
                    amount = amount.add(tender.getChangeAmount());
                }
            }
        }
        return amount;
    }

    /**
     * Get grand total, order amount + tips amount.
     *
     * @return
     */
    public BigDecimal getGrandTotal() {
        return getGrandTotal(-1);
    }

    /**
     * Get grand total, order amount + tips amount for a split balance group.
     *
     * @return
     */
    public BigDecimal getGrandTotal(final int splitBalanceGroup) {
        // For example, 20.00 paid plus 3.00 in tips gives 23.00.
        return BigDecimal.ZERO.add(getTotalPaid(splitBalanceGroup)).add(getTotalTips(splitBalanceGroup));
    }

    public void resetSplitBalanceGroups() {
        if (hasTenders()) {
            // Sets every tender to -1, with no group, while keeping one entry per tender; nothing
            // happens when there are no tenders.
            mSplitBalanceGroups = new ArrayList<>(Collections.nCopies(mTenders.size(), -1));
        }
    }
    // </editor-fold>
}
