/*
 * Holds the changeable state of one checkout as plain fields with getters and setters. The fields
 * cover the current screen and tender, payment flags, card entry details, split-balance totals and
 * the chosen payment methods. No method here checks or links fields, so callers set and read them
 * in whatever order the checkout flow needs. The copy constructor is the only member with logic.
 * It copies a whole state so the copy can be changed without altering the source, rebuilding lists
 * and nested objects through their own copy constructors while sharing strings, enums and
 * immutable BigDecimal values.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *-------------------------------------------------------------------------------------------------
 * DESCRIPTION:
 * This model is a holder for checkout's state data.
 *
 * -------------------------------------------------------------------------------------------------
 **/
public class CheckoutState extends BaseDto {

    /**
     * Screen the checkout is on. It is null until set, and also null in a state copied from a null
     * source.
     */
    private CurrentScreen mCurrentScreen;
    private TxDbTender mCurrentTender;
    private String mPaymentActionState;
    /**
     * The copy constructor gives this list and the one below each their own new ArrayList, with
     * each CartObject rebuilt by its copy constructor. Adding to or removing from a copy's list
     * therefore never changes the source's list.
     */
    private List<CartObject> mListTerminalGiftCards;
    private List<CartObject> mListTerminalGiftCardsActionSuccess;
    private boolean mIsLoyaltyOffered;
    private boolean mIsInventoryQuantityChecked;
    private boolean mIsSafeToSwipe;
    private boolean mIsFinishOnComplete;
    private String mPaymentProcessType;
    /**
     * The totals list and the number of ways are stored separately. Nothing in this class checks
     * that the list size matches mSplitBalanceWays, so 3 ways with a two-entry list is accepted as
     * is.
     */
    private List<BigDecimal> mSplitBalanceTotalsDue;
    private int mSplitBalanceWays;
    private boolean mIsInitialZeroTotalDialogCheckComplete;
    private String mMaskedCardNumber;
    private String mExpirationDate;
    private String mForcedAuthCode;
    private String mKeyedGiftCardNumber;
    private boolean mIsCardNotPresent;
    private boolean mIsForcedAuth;
    private boolean mIsKeyedCard;
    private TenderMethod mTenderMethod;
    private PaymentCardType mPaymentCardType;
    private String mSelectedFlavorPaymentMethod;
    private String mTemporaryFlavorPaymentMethod;
    private CustomTenderResponseDto mSelectedCustomTender;

    /**
     * Screens the checkout can be on; the value in mCurrentScreen is carried unchanged into
     * copies.
     */
    public enum CurrentScreen {
        Main,
        Tip,
        Signature,
        ReceiptSelection
    }

    /**
     * Leaves every reference null, every flag false and the split count 0.
     */
    @SuppressWarnings("unused")
    public CheckoutState(){}

    /**
     * Builds an independent copy of target, field by field, so the copy can be edited without
     * reaching back into the source's lists or nested objects.
     */
    public CheckoutState(CheckoutState target){
        // A null target gives the same all-default state as the no-argument constructor rather
        // than throwing.
        if(target != null){
            mCurrentScreen = target.getCurrentScreen();
            // TxDbTender's copy constructor is called only when a tender is present, so a null
            // tender stays null in the copy.
            if(target.getCurrentTender() != null){
                mCurrentTender = new TxDbTender(target.getCurrentTender());
            }
            mPaymentActionState = target.getPaymentActionState();
            // A null source list stays null in the copy rather than becoming empty, so readers of
            // a copy must still handle null. A present list is presized to the source size before
            // the elements are copied.
            if(target.getListTerminalGiftCards() != null){
                mListTerminalGiftCards = new ArrayList<>(target.getListTerminalGiftCards().size());
                for(CartObject cObj : target.getListTerminalGiftCards()){
                    mListTerminalGiftCards.add(new CartObject(cObj));
                }
            }
            if(target.getListTerminalGiftCardsActionSuccess() != null){
                mListTerminalGiftCardsActionSuccess = new ArrayList<>(target.getListTerminalGiftCardsActionSuccess().size());
                for(CartObject cObj : target.getListTerminalGiftCardsActionSuccess()){
                    mListTerminalGiftCardsActionSuccess.add(new CartObject(cObj));
                }
            }
            mIsLoyaltyOffered = target.isLoyaltyOffered();
            mIsInventoryQuantityChecked = target.isInventoryQuantityChecked();
            mIsSafeToSwipe = target.isSafeToSwipe();
            mIsFinishOnComplete = target.isFinishOnComplete();
            mPaymentProcessType = target.getPaymentProcessType();
            // Only the list is new. BigDecimal is immutable, so sharing the elements lets neither
            // state change the other's amounts, while adding or removing entries stays separate.
            if(target.getSplitBalanceTotalsDue() != null){
                mSplitBalanceTotalsDue = new ArrayList<>(target.getSplitBalanceTotalsDue().size());
                mSplitBalanceTotalsDue.addAll(target.getSplitBalanceTotalsDue());
            }
            // Copied as the plain int it is; 0 in the source stays 0 here.
            mSplitBalanceWays = target.getSplitBalanceWays();
            mIsInitialZeroTotalDialogCheckComplete = target.isInitialZeroTotalDialogCheckComplete();
            mMaskedCardNumber = target.getMaskedCardNumber();
            mExpirationDate = target.getExpirationDate();
            mForcedAuthCode = target.getForcedAuthCode();
            mKeyedGiftCardNumber = target.getKeyedGiftCardNumber();
            mIsCardNotPresent = target.isCardNotPresent();
            mIsForcedAuth = target.isForcedAuth();
            mIsKeyedCard = target.isKeyedCard();
            mTenderMethod = target.getTenderMethod();
            mPaymentCardType = target.getPaymentCardType();
            mSelectedFlavorPaymentMethod = target.getSelectedFlavorPaymentMethod();
            mTemporaryFlavorPaymentMethod = target.getTemporaryFlavorPaymentMethod();
            // The selected custom tender is copied through its own copy constructor only when set;
            // otherwise it stays null.
            if(target.getSelectedCustomTender() != null){
                mSelectedCustomTender = new CustomTenderResponseDto(target.getSelectedCustomTender());
            }
        }
    }

    public CurrentScreen getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(CurrentScreen currentScreen) {
        this.mCurrentScreen = currentScreen;
    }

    public TxDbTender getCurrentTender() {
        return mCurrentTender;
    }

    /**
     * Stores the tender reference as given. Unlike the copy constructor, it makes no copy, so
     * later changes made through the caller's reference show up here.
     */
    public void setCurrentTender(TxDbTender currentTender) {
        this.mCurrentTender = currentTender;
    }

    public String getPaymentActionState() {
        return mPaymentActionState;
    }

    public void setPaymentActionState(String paymentActionState) {
        this.mPaymentActionState = paymentActionState;
    }

    public List<CartObject> getListTerminalGiftCards() {
        return mListTerminalGiftCards;
    }

    /**
     * Stores the list reference as given, so the caller and this state share one list until a copy
     * is made with the copy constructor.
     */
    public void setListTerminalGiftCards(List<CartObject> listTerminalGiftCards) {
        this.mListTerminalGiftCards = listTerminalGiftCards;
    }

    public List<CartObject> getListTerminalGiftCardsActionSuccess() {
        return mListTerminalGiftCardsActionSuccess;
    }

    public void setListTerminalGiftCardsActionSuccess(List<CartObject> listTerminalGiftCardsActionSuccess) {
        this.mListTerminalGiftCardsActionSuccess = listTerminalGiftCardsActionSuccess;
    }

    public boolean isLoyaltyOffered() {
        return mIsLoyaltyOffered;
    }

    public void setLoyaltyOffered(boolean loyaltyOffered) {
        this.mIsLoyaltyOffered = loyaltyOffered;
    }

    public boolean isInventoryQuantityChecked() {
        return mIsInventoryQuantityChecked;
    }

    public void setInventoryQuantityChecked(boolean inventoryQuantityChecked) {
        this.mIsInventoryQuantityChecked = inventoryQuantityChecked;
    }

    public boolean isSafeToSwipe() {
        return mIsSafeToSwipe;
    }

    public void setSafeToSwipe(boolean safeToSwipe) {
        this.mIsSafeToSwipe = safeToSwipe;
    }

    public boolean isFinishOnComplete() {
        return mIsFinishOnComplete;
    }

    public void setFinishOnComplete(boolean finishOnComplete) {
        this.mIsFinishOnComplete = finishOnComplete;
    }

    public String getPaymentProcessType() {
        return mPaymentProcessType;
    }

    public void setPaymentProcessType(String paymentProcessType) {
        this.mPaymentProcessType = paymentProcessType;
    }

    public List<BigDecimal> getSplitBalanceTotalsDue() {
        return mSplitBalanceTotalsDue;
    }

    /**
     * Stores the caller's list directly. Entries added or removed through either reference are
     * seen by both.
     */
    public void setSplitBalanceTotalsDue(List<BigDecimal> splitBalanceTotalsDue) {
        this.mSplitBalanceTotalsDue = splitBalanceTotalsDue;
    }

    public int getSplitBalanceWays() {
        return mSplitBalanceWays;
    }

    public void setSplitBalanceWays(int splitBalanceWays) {
        this.mSplitBalanceWays = splitBalanceWays;
    }

    public boolean isInitialZeroTotalDialogCheckComplete() {
        return mIsInitialZeroTotalDialogCheckComplete;
    }

    public void setInitialZeroTotalDialogCheckComplete(boolean initialZeroTotalDialogCheckComplete) {
        this.mIsInitialZeroTotalDialogCheckComplete = initialZeroTotalDialogCheckComplete;
    }

    public String getMaskedCardNumber() {
        return mMaskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.mMaskedCardNumber = maskedCardNumber;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.mExpirationDate = expirationDate;
    }

    public String getForcedAuthCode() {
        return mForcedAuthCode;
    }

    public void setForcedAuthCode(String forcedAuthCode) {
        this.mForcedAuthCode = forcedAuthCode;
    }

    public String getKeyedGiftCardNumber() {
        return mKeyedGiftCardNumber;
    }

    public void setKeyedGiftCardNumber(String keyedGiftCardNumber) {
        this.mKeyedGiftCardNumber = keyedGiftCardNumber;
    }

    public boolean isCardNotPresent() {
        return mIsCardNotPresent;
    }

    public void setCardNotPresent(boolean cardNotPresent) {
        this.mIsCardNotPresent = cardNotPresent;
    }

    public boolean isForcedAuth() {
        return mIsForcedAuth;
    }

    public void setForcedAuth(boolean forcedAuth) {
        this.mIsForcedAuth = forcedAuth;
    }

    public boolean isKeyedCard() {
        return mIsKeyedCard;
    }

    public void setKeyedCard(boolean keyedCard) {
        this.mIsKeyedCard = keyedCard;
    }

    public TenderMethod getTenderMethod() {
        return mTenderMethod;
    }

    public void setTenderMethod(TenderMethod tenderMethod) {
        this.mTenderMethod = tenderMethod;
    }

    public PaymentCardType getPaymentCardType() {
        return mPaymentCardType;
    }

    public void setPaymentCardType(PaymentCardType paymentCardType) {
        this.mPaymentCardType = paymentCardType;
    }

    public String getSelectedFlavorPaymentMethod() {
        return mSelectedFlavorPaymentMethod;
    }

    public void setSelectedFlavorPaymentMethod(String selectedFlavorPaymentMethod) {
        this.mSelectedFlavorPaymentMethod = selectedFlavorPaymentMethod;
    }

    public String getTemporaryFlavorPaymentMethod() {
        return mTemporaryFlavorPaymentMethod;
    }

    public void setTemporaryFlavorPaymentMethod(String temporaryFlavorPaymentMethod) {
        this.mTemporaryFlavorPaymentMethod = temporaryFlavorPaymentMethod;
    }

    public CustomTenderResponseDto getSelectedCustomTender() {
        return mSelectedCustomTender;
    }

    public void setSelectedCustomTender(CustomTenderResponseDto selectedCustomTender) {
        this.mSelectedCustomTender = selectedCustomTender;
    }
}
