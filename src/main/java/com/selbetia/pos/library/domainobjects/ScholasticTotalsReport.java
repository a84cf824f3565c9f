/*
 * Holds one set of point-of-sale sales totals and moves it between Android components through a
 * Parcel. Every money amount is a BigDecimal that starts at zero and is set only through its
 * setter, and none is computed from the others here. A report can carry nested daily reports of
 * the same type, tender and item detail lists, and a SparseArray of sales details. writeToParcel
 * and the Parcel constructor must handle the fields in the same order. Reports sort by date, and
 * the getters for tender details and daily reports sort those lists in place on every call.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Plain data holder: apart from the two sorting getters, every method only stores or returns a
 * field, so all totals, counts and lists must be filled in and kept consistent by the caller.
 */
public class ScholasticTotalsReport implements Parcelable, Comparable<ScholasticTotalsReport> {

    /**
     * Starts as true in the default constructor and is parceled as the first value; this class
     * reads it nowhere else.
     */
    private boolean mIsSelected;
    private double mCalculationTime;
    private int mTransactionCount;
    /**
     * Sort key for compareTo and so for the order of the daily reports; it is never set by the
     * default constructor and stays null until setDateTime is called.
     */
    private Date mDateTime;

    /**
     * Every BigDecimal field is non-null after either constructor that sets it to zero or parses
     * it, and must stay non-null for writeToParcel to produce a readable parcel.
     */
    private BigDecimal mGrandTotal;
    private BigDecimal mRefundTotal;
    private BigDecimal mSchoolRevenueTotal;

    /**
     * The taxable and tax-exempt subtotals are stored apart from the matching total; nothing here
     * checks that the two subtotals add up to the total, so a caller that changes one must update
     * the others itself.
     */
    private BigDecimal mBookSalesTaxableSubTotal;
    private BigDecimal mBookSalesTaxExemptSubTotal;
    private BigDecimal mBookSalesTotal;

    private BigDecimal mNonBookSalesTaxableSubTotal;
    private BigDecimal mNonBookSalesTaxExemptSubTotal;
    private BigDecimal mNonBookSalesTotal;

    private BigDecimal mAllForBooksDonations;
    private BigDecimal mAllForBooksUsed;
    private BigDecimal mAllForBooksRemaining;

    private BigDecimal mScholasticDollarsEarned;
    private BigDecimal mScholasticDollarsUsed;
    private BigDecimal mScholasticDollarsRemaining;

    private BigDecimal mScholasticDiscountTotal;
    private BigDecimal mScholasticTaxTotal;
    private BigDecimal mScholasticGrandTotal;

    private BigDecimal mNonScholasticDiscountTotal;
    private BigDecimal mNonScholasticOtherDiscountSubTotal;
    private BigDecimal mNonScholasticSalesTotal;
    private BigDecimal mNonScholasticGrandTotal;

    private BigDecimal mFairGrandTotal;

    private BigDecimal mCreditCardTotal;
    private BigDecimal mChangeAmountTotal;

    private BigDecimal mGiftCertificatesPurchased;
    private BigDecimal mGiftCertificatesRedeemed;

    private BigDecimal mTaxesInGiftCertificatesPurchases;

    /**
     * These six fields split discounts and dollars between taxable and tax-exempt sales; like the
     * other amounts they are plain values with no link to the totals above.
     */
    private BigDecimal mScholasticDiscountsInTaxableSales;
    private BigDecimal mScholasticDiscountsInTaxExemptSales;
    private BigDecimal mScholasticDollarsInTaxableSales;
    private BigDecimal mScholasticDollarsInTaxExemptSales;
    private BigDecimal mNonScholasticDiscountsInTaxableSales;
    private BigDecimal mNonScholasticDiscountsInTaxExemptSales;

    /**
     * The three lists and the SparseArray are null after the default constructor and never null
     * after reading from a Parcel.
     */
    private List<TenderDetail> mTenderDetails;
    private List<ItemDetail> mItemDetails;
    /**
     * Nested reports of the same type, parceled recursively with the same CREATOR, so each nested
     * report can hold its own daily reports.
     */
    private List<ScholasticTotalsReport> mDailyReports;
    /**
     * Keyed by int; the SparseArray is written and read as a whole, with its values handled
     * through Parcel.writeValue.
     */
    private SparseArray<SalesDetails> mSalesDetails;

    /**
     * Gives a report that can be parceled at once: all amounts are zero, the count and calculation
     * time are 0, and the date and collections stay null.
     */
    public ScholasticTotalsReport() {
        // New reports count as selected unless a caller clears the flag.
        mIsSelected = true;
        mGrandTotal = BigDecimal.ZERO;
        mRefundTotal = BigDecimal.ZERO;
        mSchoolRevenueTotal = BigDecimal.ZERO;

        mBookSalesTaxableSubTotal = BigDecimal.ZERO;
        mBookSalesTaxExemptSubTotal = BigDecimal.ZERO;
        mBookSalesTotal = BigDecimal.ZERO;

        mNonBookSalesTaxableSubTotal = BigDecimal.ZERO;
        mNonBookSalesTaxExemptSubTotal = BigDecimal.ZERO;
        mNonBookSalesTotal = BigDecimal.ZERO;

        mAllForBooksDonations = BigDecimal.ZERO;
        mAllForBooksUsed = BigDecimal.ZERO;
        mAllForBooksRemaining = BigDecimal.ZERO;

        mScholasticDollarsEarned = BigDecimal.ZERO;
        mScholasticDollarsUsed = BigDecimal.ZERO;
        mScholasticDollarsRemaining = BigDecimal.ZERO;

        mScholasticDiscountTotal = BigDecimal.ZERO;
        mScholasticTaxTotal = BigDecimal.ZERO;
        mScholasticGrandTotal = BigDecimal.ZERO;

        mNonScholasticDiscountTotal = BigDecimal.ZERO;
        mNonScholasticOtherDiscountSubTotal = BigDecimal.ZERO;
        mNonScholasticSalesTotal = BigDecimal.ZERO;
        mNonScholasticGrandTotal = BigDecimal.ZERO;

        mFairGrandTotal = BigDecimal.ZERO;

        mCreditCardTotal = BigDecimal.ZERO;
        mChangeAmountTotal = BigDecimal.ZERO;

        mGiftCertificatesPurchased = BigDecimal.ZERO;
        mGiftCertificatesRedeemed = BigDecimal.ZERO;

        mTaxesInGiftCertificatesPurchases = BigDecimal.ZERO;

        mScholasticDiscountsInTaxableSales = BigDecimal.ZERO;
        mScholasticDiscountsInTaxExemptSales = BigDecimal.ZERO;
        mScholasticDollarsInTaxableSales = BigDecimal.ZERO;
        mScholasticDollarsInTaxExemptSales = BigDecimal.ZERO;
        mNonScholasticDiscountsInTaxableSales = BigDecimal.ZERO;
        mNonScholasticDiscountsInTaxExemptSales = BigDecimal.ZERO;
    }

    /**
     * Shallow copy: the BigDecimal and Date references are shared with the source, and the four
     * collections are the same objects, so adding to a list in the copy also changes the source.
     */
    public ScholasticTotalsReport(ScholasticTotalsReport report) {
        mIsSelected = report.isSelected();
        mCalculationTime = report.getCalculationTime();
        mTransactionCount = report.getTransactionCount();
        mDateTime = report.getDateTime();

        mGrandTotal = report.getGrandTotal();
        mRefundTotal = report.getRefundTotal();
        mSchoolRevenueTotal = report.getSchoolRevenueTotal();

        mBookSalesTaxableSubTotal = report.getBookSalesTaxableSubTotal();
        mBookSalesTaxExemptSubTotal = report.getBookSalesTaxExemptSubTotal();
        mBookSalesTotal = report.getBookSalesTotal();

        mNonBookSalesTaxableSubTotal = report.getNonBookSalesTaxableSubTotal();
        mNonBookSalesTaxExemptSubTotal = report.getNonBookSalesTaxExemptSubTotal();
        mNonBookSalesTotal = report.getNonBookSalesTotal();

        mAllForBooksDonations = report.getAllForBooksDonations();
        mAllForBooksUsed = report.getAllForBooksUsed();
        mAllForBooksRemaining = report.getAllForBooksRemaining();

        mScholasticDollarsEarned = report.getScholasticDollarsEarned();
        mScholasticDollarsUsed = report.getScholasticDollarsUsed();
        mScholasticDollarsRemaining = report.getScholasticDollarsRemaining();

        mScholasticDiscountTotal = report.getScholasticDiscountTotal();
        mScholasticTaxTotal = report.getScholasticTaxTotal();
        mScholasticGrandTotal = report.getScholasticGrandTotal();

        mNonScholasticDiscountTotal = report.getNonScholasticDiscountTotal();
        mNonScholasticOtherDiscountSubTotal = report.getNonScholasticOtherDiscountSubTotal();
        mNonScholasticSalesTotal = report.getNonScholasticSalesTotal();
        mNonScholasticGrandTotal = report.getNonScholasticGrandTotal();

        mFairGrandTotal = report.getFairGrandTotal();

        mCreditCardTotal = report.getCreditCardTotal();
        mChangeAmountTotal = report.getChangeAmountTotal();

        mGiftCertificatesPurchased = report.getGiftCertificatesPurchased();
        mGiftCertificatesRedeemed = report.getGiftCertificatesRedeemed();

        mTaxesInGiftCertificatesPurchases = report.getTaxesInGiftCertificatesPurchases();

        mScholasticDiscountsInTaxableSales = report.getScholasticDiscountsInTaxableSales();
        mScholasticDiscountsInTaxExemptSales = report.getScholasticDiscountsInTaxExemptSales();
        mScholasticDollarsInTaxableSales = report.getScholasticDollarsInTaxableSales();
        mScholasticDollarsInTaxExemptSales = report.getScholasticDollarsInTaxExemptSales();
        mNonScholasticDiscountsInTaxableSales = report.getNonScholasticDiscountsInTaxableSales();
        mNonScholasticDiscountsInTaxExemptSales = report.getNonScholasticDiscountsInTaxExemptSales();

        // Reading through the getters here sorts the source's tender list and daily report list in
        // place as a side effect of copying.
        mTenderDetails = report.getTenderDetails();
        mItemDetails = report.getItemDetails();
        mDailyReports = report.getDailyReports();
        // The SparseArray is taken by reference as well, so both reports see any change made to it
        // later.
        mSalesDetails = report.getSalesDetails();

    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public Date getDateTime() {
        return mDateTime;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public double getCalculationTime() {
        return mCalculationTime;
    }

    public void setCalculationTime(double calculationTime) {
        mCalculationTime = calculationTime;
    }

    public int getTransactionCount() {
        return mTransactionCount;
    }

    public void setTransactionCount(int transactionCount) {
        mTransactionCount = transactionCount;
    }

    public BigDecimal getGrandTotal() {
        return mGrandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        mGrandTotal = grandTotal;
    }

    public BigDecimal getRefundTotal() {
        return mRefundTotal;
    }

    public void setRefundTotal(BigDecimal refundTotal) {
        mRefundTotal = refundTotal;
    }

    public BigDecimal getSchoolRevenueTotal() {
        return mSchoolRevenueTotal;
    }

    public void setSchoolRevenueTotal(BigDecimal schoolRevenueTotal) {
        mSchoolRevenueTotal = schoolRevenueTotal;
    }

    public BigDecimal getBookSalesTaxableSubTotal() {
        return mBookSalesTaxableSubTotal;
    }

    public void setBookSalesTaxableSubTotal(BigDecimal bookSalesTaxableSubTotal) {
        mBookSalesTaxableSubTotal = bookSalesTaxableSubTotal;
    }

    public BigDecimal getBookSalesTaxExemptSubTotal() {
        return mBookSalesTaxExemptSubTotal;
    }

    public void setBookSalesTaxExemptSubTotal(BigDecimal bookSalesTaxExemptSubTotal) {
        mBookSalesTaxExemptSubTotal = bookSalesTaxExemptSubTotal;
    }

    public BigDecimal getBookSalesTotal() {
        return mBookSalesTotal;
    }

    public void setBookSalesTotal(BigDecimal bookSalesTotal) {
        mBookSalesTotal = bookSalesTotal;
    }

    public BigDecimal getNonBookSalesTaxableSubTotal() {
        return mNonBookSalesTaxableSubTotal;
    }

    public void setNonBookSalesTaxableSubTotal(BigDecimal nonBookSalesTaxableSubTotal) {
        mNonBookSalesTaxableSubTotal = nonBookSalesTaxableSubTotal;
    }

    public BigDecimal getNonBookSalesTaxExemptSubTotal() {
        return mNonBookSalesTaxExemptSubTotal;
    }

    public void setNonBookSalesTaxExemptSubTotal(BigDecimal nonBookSalesTaxExemptSubTotal) {
        mNonBookSalesTaxExemptSubTotal = nonBookSalesTaxExemptSubTotal;
    }

    public BigDecimal getNonBookSalesTotal() {
        return mNonBookSalesTotal;
    }

    public void setNonBookSalesTotal(BigDecimal nonBookSalesTotal) {
        mNonBookSalesTotal = nonBookSalesTotal;
    }

    public BigDecimal getAllForBooksDonations() {
        return mAllForBooksDonations;
    }

    public void setAllForBooksDonations(BigDecimal allForBooksDonations) {
        mAllForBooksDonations = allForBooksDonations;
    }

    public BigDecimal getAllForBooksUsed() {
        return mAllForBooksUsed;
    }

    public void setAllForBooksUsed(BigDecimal allForBooksUsed) {
        mAllForBooksUsed = allForBooksUsed;
    }

    public BigDecimal getAllForBooksRemaining() {
        return mAllForBooksRemaining;
    }

    public void setAllForBooksRemaining(BigDecimal allForBooksRemaining) {
        mAllForBooksRemaining = allForBooksRemaining;
    }

    public BigDecimal getScholasticDollarsEarned() {
        return mScholasticDollarsEarned;
    }

    public void setScholasticDollarsEarned(BigDecimal scholasticDollarsEarned) {
        mScholasticDollarsEarned = scholasticDollarsEarned;
    }

    public BigDecimal getScholasticDollarsUsed() {
        return mScholasticDollarsUsed;
    }

    public void setScholasticDollarsUsed(BigDecimal scholasticDollarsUsed) {
        mScholasticDollarsUsed = scholasticDollarsUsed;
    }

    public BigDecimal getScholasticDollarsRemaining() {
        return mScholasticDollarsRemaining;
    }

    public void setScholasticDollarsRemaining(BigDecimal scholasticDollarsRemaining) {
        mScholasticDollarsRemaining = scholasticDollarsRemaining;
    }

    public BigDecimal getScholasticDiscountTotal() {
        return mScholasticDiscountTotal;
    }

    public void setScholasticDiscountTotal(BigDecimal scholasticDiscountTotal) {
        mScholasticDiscountTotal = scholasticDiscountTotal;
    }

    public BigDecimal getScholasticTaxTotal() {
        return mScholasticTaxTotal;
    }

    public void setScholasticTaxTotal(BigDecimal scholasticTaxTotal) {
        mScholasticTaxTotal = scholasticTaxTotal;
    }

    public BigDecimal getScholasticGrandTotal() {
        return mScholasticGrandTotal;
    }

    public void setScholasticGrandTotal(BigDecimal scholasticGrandTotal) {
        mScholasticGrandTotal = scholasticGrandTotal;
    }

    public BigDecimal getNonScholasticDiscountTotal() {
        return mNonScholasticDiscountTotal;
    }

    public void setNonScholasticDiscountTotal(BigDecimal nonScholasticDiscountTotal) {
        mNonScholasticDiscountTotal = nonScholasticDiscountTotal;
    }

    public BigDecimal getNonScholasticOtherDiscountSubTotal() {
        return mNonScholasticOtherDiscountSubTotal;
    }

    public void setNonScholasticOtherDiscountSubTotal(BigDecimal nonScholasticOtherDiscountSubTotal) {
        mNonScholasticOtherDiscountSubTotal = nonScholasticOtherDiscountSubTotal;
    }

    public BigDecimal getNonScholasticSalesTotal() {
        return mNonScholasticSalesTotal;
    }

    public void setNonScholasticSalesTotal(BigDecimal nonScholasticSalesTotal) {
        mNonScholasticSalesTotal = nonScholasticSalesTotal;
    }

    public BigDecimal getNonScholasticGrandTotal() {
        return mNonScholasticGrandTotal;
    }

    public void setNonScholasticGrandTotal(BigDecimal nonScholasticGrandTotal) {
        mNonScholasticGrandTotal = nonScholasticGrandTotal;
    }

    public BigDecimal getFairGrandTotal() {
        return mFairGrandTotal;
    }

    public void setFairGrandTotal(BigDecimal fairGrandTotal) {
        mFairGrandTotal = fairGrandTotal;
    }

    public BigDecimal getCreditCardTotal() {
        return mCreditCardTotal;
    }

    public void setCreditCardTotal(BigDecimal creditCardTotal) {
        mCreditCardTotal = creditCardTotal;
    }

    public BigDecimal getChangeAmountTotal() {
        return mChangeAmountTotal;
    }

    public void setChangeAmountTotal(BigDecimal changeAmountTotal) {
        mChangeAmountTotal = changeAmountTotal;
    }

    public BigDecimal getGiftCertificatesPurchased() {
        return mGiftCertificatesPurchased;
    }

    public void setGiftCertificatesPurchased(BigDecimal giftCertificatesPurchased) {
        mGiftCertificatesPurchased = giftCertificatesPurchased;
    }

    public BigDecimal getGiftCertificatesRedeemed() {
        return mGiftCertificatesRedeemed;
    }

    public void setGiftCertificatesRedeemed(BigDecimal giftCertificatesRedeemed) {
        mGiftCertificatesRedeemed = giftCertificatesRedeemed;
    }

    public BigDecimal getTaxesInGiftCertificatesPurchases() {
        return mTaxesInGiftCertificatesPurchases;
    }

    public void setTaxesInGiftCertificatesPurchases(BigDecimal taxesInGiftCertificatesPurchases) {
        mTaxesInGiftCertificatesPurchases = taxesInGiftCertificatesPurchases;
    }

    public BigDecimal getScholasticDiscountsInTaxableSales() {
        return mScholasticDiscountsInTaxableSales;
    }

    public void setScholasticDiscountsInTaxableSales(BigDecimal scholasticDiscountsInTaxableSales) {
        mScholasticDiscountsInTaxableSales = scholasticDiscountsInTaxableSales;
    }

    public BigDecimal getScholasticDiscountsInTaxExemptSales() {
        return mScholasticDiscountsInTaxExemptSales;
    }

    public void setScholasticDiscountsInTaxExemptSales(BigDecimal scholasticDiscountsInTaxExemptSales) {
        mScholasticDiscountsInTaxExemptSales = scholasticDiscountsInTaxExemptSales;
    }

    public BigDecimal getScholasticDollarsInTaxableSales() {
        return mScholasticDollarsInTaxableSales;
    }

    public void setScholasticDollarsInTaxableSales(BigDecimal scholasticDollarsInTaxableSales) {
        mScholasticDollarsInTaxableSales = scholasticDollarsInTaxableSales;
    }

    public BigDecimal getScholasticDollarsInTaxExemptSales() {
        return mScholasticDollarsInTaxExemptSales;
    }

    public void setScholasticDollarsInTaxExemptSales(BigDecimal scholasticDollarsInTaxExemptSales) {
        mScholasticDollarsInTaxExemptSales = scholasticDollarsInTaxExemptSales;
    }

    public BigDecimal getNonScholasticDiscountsInTaxableSales() {
        return mNonScholasticDiscountsInTaxableSales;
    }

    public void setNonScholasticDiscountsInTaxableSales(BigDecimal nonScholasticDiscountsInTaxableSales) {
        mNonScholasticDiscountsInTaxableSales = nonScholasticDiscountsInTaxableSales;
    }

    public BigDecimal getNonScholasticDiscountsInTaxExemptSales() {
        return mNonScholasticDiscountsInTaxExemptSales;
    }

    public void setNonScholasticDiscountsInTaxExemptSales(BigDecimal nonScholasticDiscountsInTaxExemptSales) {
        mNonScholasticDiscountsInTaxExemptSales = nonScholasticDiscountsInTaxExemptSales;
    }

    /**
     * Sorts the stored list itself, not a copy, on every call, so the caller gets it in
     * TenderDetail's natural order and the field keeps that order afterwards. A list that cannot
     * be modified makes Collections.sort throw UnsupportedOperationException; a null list is
     * returned as null without sorting.
     */
    public List<TenderDetail> getTenderDetails() {
        if (mTenderDetails != null) {
            Collections.sort(mTenderDetails);
        }
        return mTenderDetails;
    }

    /**
     * Stores the caller's list as is; it is sorted only when the getter is next called.
     */
    public void setTenderDetails(List<TenderDetail> tenderDetails) {
        mTenderDetails = tenderDetails;
    }

    public List<ItemDetail> getItemDetails() {
        return mItemDetails;
    }

    public void setItemDetails(List<ItemDetail> itemDetails) {
        mItemDetails = itemDetails;
    }

    /**
     * Sorts the nested reports in place by compareTo, i.e. by date ascending. Every nested report
     * therefore needs a non-null date, or the sort throws NullPointerException from compareTo.
     */
    public List<ScholasticTotalsReport> getDailyReports() {
        if (mDailyReports != null) {
            Collections.sort(mDailyReports);
        }
        return mDailyReports;
    }

    public void setDailyReports(List<ScholasticTotalsReport> dailyReports) {
        mDailyReports = dailyReports;
    }

    public SparseArray<SalesDetails> getSalesDetails() {
        return mSalesDetails;
    }

    public void setSalesDetails(SparseArray<SalesDetails> salesDetails) {
        mSalesDetails = salesDetails;
    }

    /**
     * Orders reports by mDateTime only, so two reports with equal dates compare as 0 whatever
     * their totals. Example: a report dated one day before another returns a negative value and
     * sorts first.
     */
    @Override
    public int compareTo(ScholasticTotalsReport another) {
        // Throws NullPointerException if this report's date is null; a null date on the other
        // report fails inside Date.compareTo.
        return mDateTime.compareTo(another.getDateTime());
    }

    /**
     * Used by Android to rebuild reports from a Parcel, and also by the Parcel constructor itself
     * to read the nested daily reports.
     */
    public static final Parcelable.Creator<ScholasticTotalsReport> CREATOR = new Parcelable.Creator<ScholasticTotalsReport>() {
        public ScholasticTotalsReport createFromParcel(Parcel in) {
            return new ScholasticTotalsReport(in);
        }

        public ScholasticTotalsReport[] newArray(int size) {
            return new ScholasticTotalsReport[size];
        }
    };

    /**
     * 0 tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format: the Parcel constructor reads the same fields in
     * the same order, so adding, removing or moving a field needs the same change in both places
     * or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with iM3ParcelHelper and read back with its matching readBoolean, so the two
        // calls must stay paired.
        iM3ParcelHelper.writeBoolean(dest, mIsSelected);
        dest.writeDouble(mCalculationTime);
        dest.writeInt(mTransactionCount);
        // Parcel.writeValue accepts null and Date is Serializable, so an unset date survives the
        // round trip as null.
        dest.writeValue(mDateTime);
        // Each amount travels as its String form. String.valueOf turns a null field into the text
        // "null", which the Parcel constructor cannot parse, so amounts must not be null when this
        // runs.
        dest.writeString(String.valueOf(mGrandTotal));
        dest.writeString(String.valueOf(mRefundTotal));
        dest.writeString(String.valueOf(mSchoolRevenueTotal));
        dest.writeString(String.valueOf(mBookSalesTaxableSubTotal));
        dest.writeString(String.valueOf(mBookSalesTaxExemptSubTotal));
        dest.writeString(String.valueOf(mBookSalesTotal));
        dest.writeString(String.valueOf(mNonBookSalesTaxableSubTotal));
        dest.writeString(String.valueOf(mNonBookSalesTaxExemptSubTotal));
        dest.writeString(String.valueOf(mNonBookSalesTotal));
        dest.writeString(String.valueOf(mAllForBooksDonations));
        dest.writeString(String.valueOf(mAllForBooksUsed));
        dest.writeString(String.valueOf(mAllForBooksRemaining));
        dest.writeString(String.valueOf(mScholasticDollarsEarned));
        dest.writeString(String.valueOf(mScholasticDollarsUsed));
        dest.writeString(String.valueOf(mScholasticDollarsRemaining));
        dest.writeString(String.valueOf(mScholasticDiscountTotal));
        dest.writeString(String.valueOf(mScholasticTaxTotal));
        dest.writeString(String.valueOf(mScholasticGrandTotal));
        dest.writeString(String.valueOf(mNonScholasticDiscountTotal));
        dest.writeString(String.valueOf(mNonScholasticOtherDiscountSubTotal));
        dest.writeString(String.valueOf(mNonScholasticSalesTotal));
        dest.writeString(String.valueOf(mNonScholasticGrandTotal));
        dest.writeString(String.valueOf(mFairGrandTotal));
        dest.writeString(String.valueOf(mCreditCardTotal));
        dest.writeString(String.valueOf(mChangeAmountTotal));
        dest.writeString(String.valueOf(mGiftCertificatesPurchased));
        dest.writeString(String.valueOf(mGiftCertificatesRedeemed));
        dest.writeString(String.valueOf(mTaxesInGiftCertificatesPurchases));
        dest.writeString(String.valueOf(mScholasticDiscountsInTaxableSales));
        dest.writeString(String.valueOf(mScholasticDiscountsInTaxExemptSales));
        dest.writeString(String.valueOf(mScholasticDollarsInTaxableSales));
        dest.writeString(String.valueOf(mScholasticDollarsInTaxExemptSales));
        dest.writeString(String.valueOf(mNonScholasticDiscountsInTaxableSales));
        dest.writeString(String.valueOf(mNonScholasticDiscountsInTaxExemptSales));
        // Each element is written by its own writeToParcel; a null list is written as a null
        // marker and is read back into the empty list the constructor creates.
        dest.writeTypedList(mTenderDetails);
        dest.writeTypedList(mItemDetails);
        // Writes each daily report through this same method, so the whole tree of nested reports
        // is flattened into one parcel.
        dest.writeTypedList(mDailyReports);
        // The SparseArray keeps its int keys; its SalesDetails values go through
        // Parcel.writeValue, so they must be a type that Parcel can write.
        dest.writeSparseArray(mSalesDetails);
    }

    /**
     * Mirrors writeToParcel field for field and is reached through CREATOR, so the read order here
     * must match the write order exactly.
     */
    protected ScholasticTotalsReport(Parcel in) {
        mIsSelected = iM3ParcelHelper.readBoolean(in);
        mCalculationTime = in.readDouble();
        mTransactionCount = in.readInt();
        // readValue needs a ClassLoader to rebuild the Serializable Date; the cast is safe for any
        // value writeToParcel put here, including null.
        mDateTime = (Date) in.readValue(Date.class.getClassLoader());
        // Parsing the String keeps the exact value and scale. Example: 12.50 is written as "12.50"
        // and read back with scale 2, so it still equals the original under BigDecimal.equals,
        // which checks scale. Any text that is not a number, such as "null", makes this
        // constructor throw NumberFormatException.
        mGrandTotal = new BigDecimal(in.readString());
        mRefundTotal = new BigDecimal(in.readString());
        mSchoolRevenueTotal = new BigDecimal(in.readString());
        mBookSalesTaxableSubTotal = new BigDecimal(in.readString());
        mBookSalesTaxExemptSubTotal = new BigDecimal(in.readString());
        mBookSalesTotal = new BigDecimal(in.readString());
        mNonBookSalesTaxableSubTotal = new BigDecimal(in.readString());
        mNonBookSalesTaxExemptSubTotal = new BigDecimal(in.readString());
        mNonBookSalesTotal = new BigDecimal(in.readString());
        mAllForBooksDonations = new BigDecimal(in.readString());
        mAllForBooksUsed = new BigDecimal(in.readString());
        mAllForBooksRemaining = new BigDecimal(in.readString());
        mScholasticDollarsEarned = new BigDecimal(in.readString());
        mScholasticDollarsUsed = new BigDecimal(in.readString());
        mScholasticDollarsRemaining = new BigDecimal(in.readString());
        mScholasticDiscountTotal = new BigDecimal(in.readString());
        mScholasticTaxTotal = new BigDecimal(in.readString());
        mScholasticGrandTotal = new BigDecimal(in.readString());
        mNonScholasticDiscountTotal = new BigDecimal(in.readString());
        mNonScholasticOtherDiscountSubTotal = new BigDecimal(in.readString());
        mNonScholasticSalesTotal = new BigDecimal(in.readString());
        mNonScholasticGrandTotal = new BigDecimal(in.readString());
        mFairGrandTotal = new BigDecimal(in.readString());
        mCreditCardTotal = new BigDecimal(in.readString());
        mChangeAmountTotal = new BigDecimal(in.readString());
        mGiftCertificatesPurchased = new BigDecimal(in.readString());
        mGiftCertificatesRedeemed = new BigDecimal(in.readString());
        mTaxesInGiftCertificatesPurchases = new BigDecimal(in.readString());
        mScholasticDiscountsInTaxableSales = new BigDecimal(in.readString());
        mScholasticDiscountsInTaxExemptSales = new BigDecimal(in.readString());
        mScholasticDollarsInTaxableSales = new BigDecimal(in.readString());
        mScholasticDollarsInTaxExemptSales = new BigDecimal(in.readString());
        mNonScholasticDiscountsInTaxableSales = new BigDecimal(in.readString());
        mNonScholasticDiscountsInTaxExemptSales = new BigDecimal(in.readString());
        // Each list is created before it is filled, because readTypedList adds into an existing
        // list; this is why a report read from a Parcel never has null lists.
        mTenderDetails = new ArrayList<>();
        in.readTypedList(mTenderDetails, TenderDetail.CREATOR);
        mItemDetails = new ArrayList<>();
        in.readTypedList(mItemDetails, ItemDetail.CREATOR);
        mDailyReports = new ArrayList<>();
        // Rebuilds each nested report by calling this constructor again through CREATOR.
        in.readTypedList(mDailyReports, ScholasticTotalsReport.CREATOR);
        // The SalesDetails ClassLoader is passed so the values written by writeSparseArray can be
        // rebuilt as their own class.
        mSalesDetails = in.readSparseArray(SalesDetails.class.getClassLoader());
    }
}
