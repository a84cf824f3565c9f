/*
 * Records what a payment terminal setup can do as a set of independent boolean flags plus one
 * free-text provider description. Nothing is computed here: every flag starts false and is only
 * changed through its setter, and each setter returns the same instance so a caller can list all
 * supported features in one chained expression. Code that asks the object reads the flags back
 * through the matching is-methods.
 */
package com.selbetia.pos.library.domainobjects;

public class PaymentTerminalCapabilities
{
    /**
     * Every flag below defaults to false because the class has no constructor that sets them, so
     * an unset capability reads as unsupported.
     */
    private boolean mIsSemiIntegrated;
    private boolean mIsTerminalCapture;
    /**
     * The "required" flags express conditions a setup needs, unlike the "supported" flags, which
     * express features; both kinds share the same false default.
     */
    private boolean mIsSetupRequired;
    private boolean mIsProviderCredsRequired;
    /**
     * The only non-boolean field; it is null until setProviderDescription is called.
     */
    private String  mProviderDescription;
    private boolean mIsTransactionKeyRequired;
    private boolean mIsSilentSetupSupported;
    private boolean mIsSupportLogSupported;
    /**
     * The entry flags from here to the manual entry pair are kept apart, so any mix of them can be
     * true at once.
     */
    private boolean mIsLoyaltyEntrySupported;
    private boolean mIsTipEntrySupported;
    private boolean mIsSignatureEntrySupported;
    private boolean mIsEmailEntrySupported;
    /**
     * Terminal and app manual entry are separate flags; setting one does not change the other, so
     * both, one or neither may be on.
     */
    private boolean mIsTerminalManualEntrySupported;
    private boolean mIsAppManualEntrySupported;
    /**
     * The flags from here to the tokenization flag are independent of the entry flags above and of
     * each other.
     */
    private boolean mIsTipAdjustSupported;
    private boolean mIsCashDrawerSupported;
    private boolean mIsPrintingSupported;
    private boolean mIsCancelSupported;
    private boolean mIsLastTransactionSupported;
    private boolean mIsForceAuthSupported;
    private boolean mIsSafSupported;
    private boolean mIsTokenizationSupported;
    /**
     * The gift card flags are seven separate operations; supporting one, such as tender, says
     * nothing about the others, such as reload or unload.
     */
    private boolean mIsGiftCardCheckBalanceSupported;
    private boolean mIsGiftCardDeactivateSupported;
    private boolean mIsGiftCardReplaceSupported;
    private boolean mIsGiftCardActivateSupported;
    private boolean mIsGiftCardReloadSupported;
    private boolean mIsGiftCardTenderSupported;
    private boolean mIsGiftCardUnloadSupported;
    /**
     * Independent of the gift card tender flag, even though both describe tender support.
     */
    private boolean mIsEbtCardTenderSupported;
    /**
     * Named "Enabled" rather than "Supported", yet stored and defaulted the same way as the other
     * flags.
     */
    private boolean mIsGatewayPassThruEnabled;
    /**
     * The last three flags follow the same false-by-default pattern as the rest.
     */
    private boolean mIsBatteryLevelSupported;
    private boolean mIsSerialNumberSupported;
    private boolean mIsVirtualTerminalSupported;


    public boolean isSemiIntegrated( )
    {
        return mIsSemiIntegrated;
    }


    /**
     * Stores the flag and returns this, e.g. new
     * PaymentTerminalCapabilities().setSemiIntegrated(true).setTipEntrySupported(true) leaves one
     * object with both flags on and all others false.
     */
    public PaymentTerminalCapabilities setSemiIntegrated( final boolean pIsSemiIntegrated )
    {
        mIsSemiIntegrated = pIsSemiIntegrated;

        return this;
    }


    public boolean isTerminalCapture( )
    {
        return mIsTerminalCapture;
    }


    public PaymentTerminalCapabilities setTerminalCapture( final boolean pIsTerminalCapture )
    {
        mIsTerminalCapture = pIsTerminalCapture;

        return this;
    }


    public boolean isSetupRequired( )
    {
        return mIsSetupRequired;
    }


    /**
     * Only records the requirement; nothing in this class acts on it.
     */
    public PaymentTerminalCapabilities setSetupRequired( final boolean pIsSetupRequired )
    {
        mIsSetupRequired = pIsSetupRequired;

        return this;
    }


    public boolean isProviderCredsRequired( )
    {
        return mIsProviderCredsRequired;
    }


    public PaymentTerminalCapabilities setProviderCredsRequired( final boolean pIsProviderCredsRequired )
    {
        mIsProviderCredsRequired = pIsProviderCredsRequired;

        return this;
    }


    /**
     * Returns null when no description has been set.
     */
    public String getProviderDescription( )
    {
        return mProviderDescription;
    }


    /**
     * Accepts null, which reads back as null from getProviderDescription.
     */
    public PaymentTerminalCapabilities setProviderDescription( final String pProviderDescription )
    {
        mProviderDescription = pProviderDescription;

        return this;
    }


    public boolean isTransactionKeyRequired( )
    {
        return mIsTransactionKeyRequired;
    }


    public PaymentTerminalCapabilities setTransactionKeyRequired( final boolean pIsTransactionKeyRequired )
    {
        mIsTransactionKeyRequired = pIsTransactionKeyRequired;

        return this;
    }


    public boolean isSilentSetupSupported( )
    {
        return mIsSilentSetupSupported;
    }


    public PaymentTerminalCapabilities setSilentSetupSupported( final boolean pIsSilentSetupSupported )
    {
        mIsSilentSetupSupported = pIsSilentSetupSupported;

        return this;
    }


    public boolean isSupportLogSupported( )
    {
        return mIsSupportLogSupported;
    }


    public PaymentTerminalCapabilities setSupportLogSupported( final boolean pIsSupportLogSupported )
    {
        mIsSupportLogSupported = pIsSupportLogSupported;

        return this;
    }


    public boolean isLoyaltyEntrySupported( )
    {
        return mIsLoyaltyEntrySupported;
    }


    public PaymentTerminalCapabilities setLoyaltyEntrySupported( final boolean pIsLoyaltyEntrySupported )
    {
        mIsLoyaltyEntrySupported = pIsLoyaltyEntrySupported;

        return this;
    }


    public boolean isTipEntrySupported( )
    {
        return mIsTipEntrySupported;
    }


    public PaymentTerminalCapabilities setTipEntrySupported( final boolean pIsTipEntrySupported )
    {
        mIsTipEntrySupported = pIsTipEntrySupported;

        return this;
    }


    public boolean isSignatureEntrySupported( )
    {
        return mIsSignatureEntrySupported;
    }


    public PaymentTerminalCapabilities setSignatureEntrySupported( final boolean pIsSignatureEntrySupported )
    {
        mIsSignatureEntrySupported = pIsSignatureEntrySupported;

        return this;
    }


    public boolean isEmailEntrySupported( )
    {
        return mIsEmailEntrySupported;
    }


    public PaymentTerminalCapabilities setEmailEntrySupported( final boolean pIsEmailEntrySupported )
    {
        mIsEmailEntrySupported = pIsEmailEntrySupported;

        return this;
    }


    public boolean isTerminalManualEntrySupported( )
    {
        return mIsTerminalManualEntrySupported;
    }


    /**
     * Changing this flag leaves isAppManualEntrySupported untouched.
     */
    public PaymentTerminalCapabilities setTerminalManualEntrySupported( final boolean pIsTerminalManualEntrySupported )
    {
        mIsTerminalManualEntrySupported = pIsTerminalManualEntrySupported;

        return this;
    }


    public boolean isAppManualEntrySupported( )
    {
        return mIsAppManualEntrySupported;
    }


    /**
     * Changing this flag leaves isTerminalManualEntrySupported untouched.
     */
    public PaymentTerminalCapabilities setAppManualEntrySupported( final boolean pIsAppManualEntrySupported )
    {
        mIsAppManualEntrySupported = pIsAppManualEntrySupported;

        return this;
    }


    public boolean isTipAdjustSupported( )
    {
        return mIsTipAdjustSupported;
    }


    /**
     * No check ties tip adjust to tip entry; either can be true without the other.
     */
    public PaymentTerminalCapabilities setTipAdjustSupported( final boolean pIsTipAdjustSupported )
    {
        mIsTipAdjustSupported = pIsTipAdjustSupported;

        return this;
    }


    public boolean isCashDrawerSupported( )
    {
        return mIsCashDrawerSupported;
    }


    /**
     * A plain flag; any cash drawer setting held elsewhere is not read or kept in step here.
     */
    public PaymentTerminalCapabilities setCashDrawerSupported( final boolean pIsCashDrawerSupported )
    {
        mIsCashDrawerSupported = pIsCashDrawerSupported;

        return this;
    }


    public boolean isPrintingSupported( )
    {
        return mIsPrintingSupported;
    }


    public PaymentTerminalCapabilities setPrintingSupported( final boolean pIsPrintingSupported )
    {
        mIsPrintingSupported = pIsPrintingSupported;

        return this;
    }


    public boolean isCancelSupported( )
    {
        return mIsCancelSupported;
    }


    public PaymentTerminalCapabilities setCancelSupported( final boolean pIsCancelSupported )
    {
        mIsCancelSupported = pIsCancelSupported;

        return this;
    }


    public boolean isLastTransactionSupported( )
    {
        return mIsLastTransactionSupported;
    }


    public PaymentTerminalCapabilities setLastTransactionSupported( final boolean pIsLastTransactionSupported )
    {
        mIsLastTransactionSupported = pIsLastTransactionSupported;

        return this;
    }


    public boolean isForceAuthSupported( )
    {
        return mIsForceAuthSupported;
    }


    /**
     * Stores the flag and returns this like every other setter here.
     */
    public PaymentTerminalCapabilities setForceAuthSupported( final boolean pIsForceAuthSupported )
    {
        mIsForceAuthSupported = pIsForceAuthSupported;

        return this;
    }


    public boolean isSafSupported( )
    {
        return mIsSafSupported;
    }


    public PaymentTerminalCapabilities setSafSupported( final boolean pIsSafSupported )
    {
        mIsSafSupported = pIsSafSupported;

        return this;
    }


    public boolean isTokenizationSupported( )
    {
        return mIsTokenizationSupported;
    }


    public PaymentTerminalCapabilities setTokenizationSupported( final boolean pIsTokenizationSupported )
    {
        mIsTokenizationSupported = pIsTokenizationSupported;

        return this;
    }


    public boolean isGiftCardCheckBalanceSupported( )
    {
        return mIsGiftCardCheckBalanceSupported;
    }


    /**
     * Each gift card setter touches only its own flag, so several calls are needed to declare a
     * full set of gift card operations.
     */
    public PaymentTerminalCapabilities setGiftCardCheckBalanceSupported( final boolean pIsGiftCardCheckBalanceSupported )
    {
        mIsGiftCardCheckBalanceSupported = pIsGiftCardCheckBalanceSupported;

        return this;
    }


    public boolean isGiftCardDeactivateSupported( )
    {
        return mIsGiftCardDeactivateSupported;
    }


    public PaymentTerminalCapabilities setGiftCardDeactivateSupported( final boolean pIsGiftCardDeactivateSupported )
    {
        mIsGiftCardDeactivateSupported = pIsGiftCardDeactivateSupported;

        return this;
    }


    public boolean isGiftCardReplaceSupported( )
    {
        return mIsGiftCardReplaceSupported;
    }


    public PaymentTerminalCapabilities setGiftCardReplaceSupported( final boolean pIsGiftCardReplaceSupported )
    {
        mIsGiftCardReplaceSupported = pIsGiftCardReplaceSupported;

        return this;
    }


    public boolean isGiftCardActivateSupported( )
    {
        return mIsGiftCardActivateSupported;
    }


    public PaymentTerminalCapabilities setGiftCardActivateSupported( final boolean pIsGiftCardActivateSupported )
    {
        mIsGiftCardActivateSupported = pIsGiftCardActivateSupported;

        return this;
    }


    public boolean isGiftCardReloadSupported( )
    {
        return mIsGiftCardReloadSupported;
    }


    public PaymentTerminalCapabilities setGiftCardReloadSupported( final boolean pIsGiftCardReloadSupported )
    {
        mIsGiftCardReloadSupported = pIsGiftCardReloadSupported;

        return this;
    }


    public boolean isGiftCardTenderSupported( )
    {
        return mIsGiftCardTenderSupported;
    }


    /**
     * Does not affect the separate EBT tender flag.
     */
    public PaymentTerminalCapabilities setGiftCardTenderSupported( final boolean pIsGiftCardTenderSupported )
    {
        mIsGiftCardTenderSupported = pIsGiftCardTenderSupported;

        return this;
    }


    public boolean isGiftCardUnloadSupported( )
    {
        return mIsGiftCardUnloadSupported;
    }


    public PaymentTerminalCapabilities setGiftCardUnloadSupported( final boolean pIsGiftCardUnloadSupported )
    {
        mIsGiftCardUnloadSupported = pIsGiftCardUnloadSupported;

        return this;
    }


    public boolean isEbtCardTenderSupported( )
    {
        return mIsEbtCardTenderSupported;
    }


    public PaymentTerminalCapabilities setEbtCardTenderSupported( final boolean pIsEbtCardTenderSupported )
    {
        mIsEbtCardTenderSupported = pIsEbtCardTenderSupported;

        return this;
    }


    public boolean isGatewayPassThruEnabled( )
    {
        return mIsGatewayPassThruEnabled;
    }


    /**
     * Stored exactly like the "Supported" flags, despite the different wording in its name.
     */
    public PaymentTerminalCapabilities setGatewayPassThruEnabled( final boolean pIsGatewayPassThruEnabled )
    {
        mIsGatewayPassThruEnabled = pIsGatewayPassThruEnabled;

        return this;
    }


    public boolean isBatteryLevelSupported( )
    {
        return mIsBatteryLevelSupported;
    }


    public PaymentTerminalCapabilities setBatteryLevelSupported( final boolean pIsBatteryLevelSupported )
    {
        mIsBatteryLevelSupported = pIsBatteryLevelSupported;

        return this;
    }


    public boolean isSerialNumberSupported( )
    {
        return mIsSerialNumberSupported;
    }


    public PaymentTerminalCapabilities setSerialNumberSupported( final boolean pIsSerialNumberSupported )
    {
        mIsSerialNumberSupported = pIsSerialNumberSupported;

        return this;
    }


    public boolean isVirtualTerminalSupported( )
    {
        return mIsVirtualTerminalSupported;
    }


    /**
     * The last setter in the chain pattern; it too returns this so further calls can follow.
     */
    public PaymentTerminalCapabilities setVirtualTerminalSupported( final boolean pIsVirtualTerminalSupported )
    {
        mIsVirtualTerminalSupported = pIsVirtualTerminalSupported;

        return this;
    }
}
