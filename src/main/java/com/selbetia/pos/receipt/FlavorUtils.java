/*
 * Gates flavor-specific POS behavior: most methods test isBookFairFlavor() and then either
 * delegate to FlavorHelperBridge or fall back to a default such as null, an empty list, a new
 * object or a no-op. The flavor checks compare fixed string literals, so their results never vary:
 * isBookFairFlavor(), usesClearBatch() and isFirstPayFlavor() are always false and the fourth is
 * always true. Every isBookFairFlavor() gate therefore takes its non-fair branch. A second group
 * calls the bridge with no flavor check at all. Three permission methods near the end combine
 * UserHelper and AppSettings checks for the non-fair path.
 */
package com.selbetia.pos.receipt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.device.ComponentMarker;
import com.selbetia.pos.device.helper.FlavorHelperBridge;
import com.selbetia.pos.domainobjects.CustomTenderPaymentMethod;
import com.selbetia.pos.domainobjects.FlavorPaymentMethod;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.FairType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FlavorUtils
{
    private final static String logTag = FlavorUtils.class.getName();

    public static boolean isBookFairFlavor() {
        boolean isScholastic = false;
        // Both operands are literals that differ, so this always returns false.
        if("tmobile".equalsIgnoreCase("scholastic")) {
            isScholastic = true;
        }
        return isScholastic;
    }

    public static boolean usesClearBatch() {
        boolean isTsys = false;
        // The literals differ, so usesClearBatch() is always false.
        if("tmobile".equalsIgnoreCase("tsys")) {
            isTsys = true;
        }
        return isTsys;
    }

    public static boolean isTmobileFlavor() {
        boolean isTmobile = false;
        // Identical literals compared ignoring case, so this always returns true.
        if("tmobile".equalsIgnoreCase("tmobile")) {
            isTmobile = true;
        }
        return isTmobile;
    }

    public static boolean isFirstPayFlavor() {
        boolean isFirstPay = false;
        // Always false, for the same reason as the checks above.
        if("tmobile".equalsIgnoreCase("firstpay")) {
            isFirstPay = true;
        }
        return isFirstPay;
    }

    /**
     * Returns true when running in the fair flavor and
     * the fair still needs to be provisioned.
     */
    public static boolean requiresSyncRestart(){
        // The && short-circuits, so outside the fair flavor the bridge is never asked about
        // provisioning.
        return isBookFairFlavor() && !FlavorHelperBridge.isFairProvisioned();
    }

    /**
     * Returns true outside the fair flavor, or when
     * product taxes should be cached.
     */
    public static boolean completeFlavorCaching(){
        // Outside the fair flavor this is true without consulting the bridge; inside, it depends
        // on whether product taxes are to be cached.
        return !isBookFairFlavor() || FlavorHelperBridge.shouldCacheProductTaxes();
    }

    public static boolean isConfigPushEnabled(){
        // Config push and transaction sync share one rule: both are enabled exactly when not in
        // the fair flavor.
        return !isBookFairFlavor();
    }

    public static boolean isTransactionSyncEnabled() {
        return !isBookFairFlavor();
    }

    /**
     * Same body as shouldPruneTransactions: both return true outside the flavor or once the fair
     * is provisioned.
     */
    public static boolean isUserTosSyncEnabled(){
        return !isBookFairFlavor() || FlavorHelperBridge.isFairProvisioned();
    }

    /**
     * Returns true outside the fair flavor, or once
     * the fair has been provisioned.
     */
    public static boolean shouldPruneTransactions(){
        return !isBookFairFlavor() || FlavorHelperBridge.isFairProvisioned();
    }

    public static CartBehavior getCartBehavior() {
        if (isBookFairFlavor()) {
            return FlavorHelperBridge.getCartBehavior();
        } else {
            // A freshly constructed default CartBehavior is returned on each call, so callers
            // never share an instance.
            return new CartBehavior();
        }
    }

    public static Map<String, String> getFlavorMap(){
        // Null, not an empty map, outside the fair flavor; callers must check before reading.
        Map<String, String> toReturn = null;
        if (FlavorUtils.isBookFairFlavor()) {
            toReturn = FlavorHelperBridge.getBatchMetaData();
        }
        return toReturn;
    }

    public static List<String> getFlavorList(){
        // Likewise null outside the fair flavor.
        List<String> toReturn = null;
        if(FlavorUtils.isBookFairFlavor()){
            toReturn = FlavorHelperBridge.getCustomTerminalRequestData();
        }
        return toReturn;
    }

    public static List<CartObject> getCartObjects(Cart currentCart) {
        if (isBookFairFlavor() ){
            return FlavorHelperBridge.applyReceiptItemSort(currentCart);
        } else {
            // The non-fair path returns the cart's own getCartObjects() result with no receipt
            // sorting applied.
            return currentCart.getCartObjects();
        }
    }

    public static void applyCartRules(Cart currentCart) {
        if (isBookFairFlavor()) {
            FlavorHelperBridge.removeAutomaticallyAppliedCartObjects(currentCart);
        }
    }
    public static void refreshCart(Cart currentCart) {
        if (isBookFairFlavor() ){
            FlavorHelperBridge.removePromotions(currentCart);
        }
    }


    public static List<CartObject> getItemsForCart(Cart currentCart) {
        if (isBookFairFlavor() ){
            return  FlavorHelperBridge.parseCartItemListForPromotionApplication(currentCart);
        } else {
            // Copies the items into a new ArrayList, so adding or removing entries in the result
            // leaves the list from getItems() untouched.
            return new ArrayList<>(currentCart.getItems());
        }
    }

    public static List<FlavorPaymentMethod> getPaymentMethods(Context context) {
        if (isBookFairFlavor() ){
            return FlavorHelperBridge.getFlavorPaymentMethods(context);
        } else {
            // Null signals that no flavor payment methods exist.
            return null;
        }
    }

    public static void addPayment(Context context, Cart currentCart, FlavorPaymentMethod flavorPaymentMethod){
        // addPayment, addPaymentWithAmount and clearCartPayments change the cart only in the fair
        // flavor; elsewhere they return without effect.
        if (isBookFairFlavor()) {
            FlavorHelperBridge.determineScholasticDollarRemainingBalance(context, currentCart, flavorPaymentMethod);
        }
    }

    public static void addPaymentWithAmount(Context context, Cart currentCart, FlavorPaymentMethod flavorPaymentMethod, BigDecimal amount){
        if (isBookFairFlavor()) {
            FlavorHelperBridge.addOrEditFlavorPaymentMethod(context, currentCart, flavorPaymentMethod, amount);

        }
    }

    public static void clearCartPayments(Cart cart){
        if (isBookFairFlavor()) {
            FlavorHelperBridge.removeFlavorPaymentMethods(cart);
        }
    }

    public static List<CartObject> getDiscountObjects(Cart cart) {
        if (isBookFairFlavor()) {
            return FlavorHelperBridge.getObjectsForFlavorMethodRemoval(cart);
        } else {
            // Returns an empty list here, unlike getFlavorMap and getFlavorList, so callers can
            // iterate without a null check.
            return new ArrayList<>();
        }
    }
    public static List<CartObject> getCustomTenderObjects(Cart cart, CustomTenderResponseDto customTenderResponseDto) {
        if (isBookFairFlavor()) {
            return FlavorHelperBridge.getObjectsForCustomTenderRemoval(cart,customTenderResponseDto);
        } else {
            return new ArrayList<>();
        }
    }

    public static BigDecimal getCartItemQuantity(CartObject cartObject) {
        if (isBookFairFlavor()) {
            return FlavorHelperBridge.getItemQuantity(cartObject);
        } else {
            // Partial-quantity items count as one unit: an allowPartial item with quantity 2.5
            // yields 1, while a whole item with quantity 3 yields 3.
            return  cartObject.getCartItem().isAllowPartial() ? BigDecimal.ONE : cartObject.getCartItem().getQuantity();
        }

    }

    public static CustomTenderPaymentMethod createCustomTenderMethod(Context context, CustomTenderResponseDto customTenderResponseDto) {
        CustomTenderPaymentMethod method = null;
        if (isBookFairFlavor()) {
            method = FlavorHelperBridge.getCustomTenderPaymentMethod(context, customTenderResponseDto);
        }else{
            // Outside the fair flavor this simply wraps the response DTO through the chained
            // setCustomTender.
            method = new CustomTenderPaymentMethod().setCustomTender(customTenderResponseDto);
        }
        return method;
    }

    public static void onScholasticStart(){
        // Starts background sync only outside the fair flavor, and the stop hook below does the
        // reverse, so for any flavor exactly one of the two triggers a sync.
        if (!isBookFairFlavor()) {
            BackgroundSync.startSync();
        }
    }

    public static void onScholasticStop(){
        if (isBookFairFlavor()){
            BackgroundSync.startSync();
        }
    }

    public static boolean isFeatureEnabled(){
        boolean showOption = false;
        if (isBookFairFlavor()){
            // The option stays hidden outside the fair flavor.
            showOption = FlavorHelperBridge.showFindEWalletOption();
        }
        return showOption;
    }
    public static void startFindEWalletActivity(FragmentActivity context){
        if (isBookFairFlavor()){
            FlavorHelperBridge.startFindEWalletActivity(context);

        }
    }
    public static void onFlavorPause(FragmentActivity context){
        if (isBookFairFlavor()){
            // In the fair flavor a pause launches the find e-wallet activity for a result;
            // otherwise nothing happens.
            FlavorHelperBridge.startFindEWalletActivityForResult(context);
        }
    }

    public static void clearFlavorState() {
        if (isBookFairFlavor()){
            // In the fair flavor this writes revenue-level metadata to the cart; elsewhere it does
            // nothing.
            FlavorHelperBridge.writeRevenueLevelMetaDataToCart();
        }
    }

    public static String getFlavorLabel(){
        String label;
        if (isBookFairFlavor()){
            label = FlavorHelperBridge.getReferenceNumber();
        }else{
            // Non-fair labels are the account ID with a hash prefix, so account 42 gives "#42".
            label =  "#"+String.valueOf(AppSettings.getAccountId());
        }
        return label;
    }

    public static boolean isFlavorLoggedIn(){
        // This method and the next two query the bridge with no flavor check, so they run in every
        // flavor.
        return FlavorHelperBridge.isUserAdmin();
    }

    public static boolean isFlavorReady(){
        return FlavorHelperBridge.isUserBFC();
    }

    public static int getFlavorIndex(){
        return FlavorHelperBridge.getOrderTypeSchoolIndex();
    }

    public static String getIndexedString(){
        String orderTypeName;
        String[] orderTypeArray = AppSettings.getOrderTypeNames();
        // Only indexes below the array length are read; for example, index 3 against three names
        // is logged at SEVERE and yields null.
        int index = getFlavorIndex();
        if(index < orderTypeArray.length)
        {
            orderTypeName = orderTypeArray[index];
        } else {
            PosLogger.logNested(Level.SEVERE, logTag, "Illegal Index = " + index + " / Array.Length = " + orderTypeArray.length);
            orderTypeName = null;
        }
        return orderTypeName;
    }



    public static FairType getFairType(){
        return FlavorHelperBridge.getFairType();
    }

    public static boolean isCawseOrEmployeeFair(){
        boolean onCawseOrEmployee = false;
        // The answer is false outside the fair flavor or when there is no fair type; CAWSE and
        // Employee fall through to the same true case.
        if(isBookFairFlavor() && getFairType() != null){
            switch(getFairType()){
                case CAWSE:
                case Employee:
                    onCawseOrEmployee = true;
                    break;
            }
        }
        return onCawseOrEmployee;
    }


    public static int getFlavorCount(){
        // Returns a discount ID from the bridge in every flavor.
        return FlavorHelperBridge.getScholasticDollarsDiscountId();
    }

    public static boolean isProductAllowed(ProductResponseDto productResponse){
        return FlavorHelperBridge.isAllForBooksProduct(productResponse);
    }

    /**
     * Each intent getter from here down to getReportingIntent delegates to a bridge factory
     * unconditionally, so every flavor gets whatever the bridge builds.
     */
    public static Intent getEndOfFairIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createEndOfFairTotalsIntent(launchingActivity);
    }
    public static Intent getFairCloseoutIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createEndOfFairTransactionUploadIntent(launchingActivity);
    }
    public static Intent getOneTimePasswordIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createOneTimePasswordIntent(launchingActivity);
    }
    public static Intent getProvisioningIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createFairProvisioningIntent(launchingActivity);
    }
    public static Intent getHomeIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createFairConfirmationMainIntent(launchingActivity);
    }
    public static Intent getAdminIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createFairCustomerSelectionIntent(launchingActivity);
    }
    public static Intent getFairInfoIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createFairInfoIntent(launchingActivity);
    }
    public static Intent getFlavorIntentJ(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createFairRegistrationBarcodeIntent(launchingActivity);
    }
    public static Intent getReportingIntent(FragmentActivity launchingActivity){
        return FlavorHelperBridge.createReportIntent(launchingActivity);
    }

    /** Flavor view launchers */

    public static void showFlavorDialog(FragmentActivity activity, String address, BigDecimal amount, long sendAmount, long taxOnAmount, ComponentMarker marker){
        // Only the fair flavor shows the checkout e-wallet dialog; other flavors return without
        // showing anything.
        if(isBookFairFlavor()){
            FlavorHelperBridge.startCheckoutEWalletDialogFragment(activity, address, amount,sendAmount, taxOnAmount, marker);
        }
    }

    public static boolean isFlavorRoutingEnabled(){
        // Unconditional: reports whether the fair configuration was accepted.
        return FlavorHelperBridge.isFairConfigurationAccepted();
    }

    /**
     * Returns whether the fair has been provisioned.
     */
    public static boolean isProvisioned(){
        return FlavorHelperBridge.isFairProvisioned();
    }

    /**
     * After a fair sign-in, a user whose only access is the time clock skips the fair home.
     */
    public static boolean isTimeClockOnly(){
        int userId = UserHelper.getUserId();
        // True for a user who holds the time clock account permission while TimeClockHelper
        // reports no time clock access for the same ID.
        return UserHelper.hasPermissionFor(userId, Permission.AccountAccessTimeClock) && !TimeClockHelper.hasTimeClockAccess(userId);
    }

    /**
     * True when the signed-in user has to pass the time clock prompt first.
     */
    public static boolean isTimeClockFlow(){
        // A non-null destination from TimeClockHelper is what marks the time clock flow.
        return TimeClockHelper.getTimeClockDestination(UserHelper.getUserId()) != null;
    }

    /**
     * The fair is at its end once its close has been started and not finished.
     */
    public static boolean isEndOfFair(){
        // False outside the fair flavor, without asking the bridge.
        return isBookFairFlavor() && FlavorHelperBridge.isFairCloseInterrupted();
    }

    /**
     * Calculates the fair totals and sets the current revenue level.
     */
    public static void setFlavorTime(long sendVal){
        // Calls the bridge in every flavor and passes sendVal through unchanged.
        FlavorHelperBridge.calculateScholasticTotalsAndSetCurrentRevenueLevel(sendVal);
    }

    public static boolean isCartFlavorValid(Cart cart){
        return FlavorHelperBridge.cartHasAllForBooksProduct(cart);
    }

    public static int getFlavorLimit(){
        // Returns a promotion ID from the bridge in every flavor.
        return FlavorHelperBridge.getBogoPromotionId();
    }

    public static ProductResponseDto getFlavorProduct(FragmentActivity context){
        return FlavorHelperBridge.getAllForBooksProduct(context);
    }

    public static BigDecimal getFlavorAmount(){

        // Returns the bridge's tax rate in every flavor.
        return FlavorHelperBridge.getTaxRate();


    }

    public static boolean canUseTender(Context context, TxDbTender tender){
        boolean canUse = false;

        if(isBookFairFlavor()){

            // Only the fair flavor can accept a tender, and only when the bridge sees it as an
            // offline prepaid card.
            canUse = FlavorHelperBridge.isOfflinePrepaidCard(context, tender);
        }

        return canUse;
    }

    public static boolean isFlavorActiveD(){
        boolean isActive = false;
        if(isBookFairFlavor()){
            // False outside the fair flavor; inside, it reflects whether an offline prepaid card
            // void operation is under way.
            isActive = FlavorHelperBridge.isOfflinePrepaidCardVoidOperation();
        }
        return isActive;
    }

    public static void resetFlavor(){
        if(isBookFairFlavor()){
            // resetFlavor and refreshFlavor are no-ops outside the fair flavor.
            FlavorHelperBridge.cleanupVariables();
        }
    }

    public static void refreshFlavor(){
        if(isBookFairFlavor()){
            FlavorHelperBridge.terminateCalculationTask();
        }
    }
    public static void showTenderDialog(FragmentActivity context, TxDbTender txDbTender, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener){
        if(isBookFairFlavor()){

            // Both listeners are passed to the bridge dialog untouched; outside the fair flavor
            // neither is handed anywhere from here.
            FlavorHelperBridge.showOfflinePrepaidCardDialog(context,txDbTender,positiveClickListener, negativeClickListener);

        }
    }

    public static void applyRegisterCategory(TransactionItemDto transactionItemDto) {
        if (isBookFairFlavor()) {
            FlavorHelperBridge.updateManualItemRequest(transactionItemDto);
        } else {
            // Non-fair manual items get "Register" as category, sub-category and group; the fair
            // flavor lets the bridge fill the request instead.
            transactionItemDto.setCategoryName("Register");
            transactionItemDto.setSubCategoryName("Register");
            transactionItemDto.setGroupName("Register");
        }
    }

    public static void syncFlavor(){
        if(isBookFairFlavor()){
            FlavorHelperBridge.setTaxExemptNumber();
        }
    }
    public static String getFlavorName(){
        // An empty string, not null, is the non-fair default for the tax exempt number here and
        // for the wallet voucher key below.
        String name = "";
        if(isBookFairFlavor()){
            name = FlavorHelperBridge.getTaxExemptNumber();
        }
        return name;
    }
    public static void setFlavorFlag(boolean flag){
        if(isBookFairFlavor()){
            FlavorHelperBridge.updateTaxExemptState(flag);
        }
    }
    public static boolean isFlavorOptionOn(){
        boolean optionStatus = false;
        if(isBookFairFlavor()){
            optionStatus = FlavorHelperBridge.isAutomaticallyMarkSaleTaxExempt();
        }
         return optionStatus;
    }
    public static String getFlavorText(){
        String text= "";
        if(isBookFairFlavor()){
            text = FlavorHelperBridge.getWalletVoucherResponseKey();
        }
        return text;
    }

    // Checks whether the user can access the portal
    public static boolean canAccessPortal(){
        boolean canAccess = false;
        if(isBookFairFlavor()){
            canAccess = FlavorHelperBridge.isEnableLaunchButtonAdmin();
        }else{
            // Outside the fair flavor, the portal needs the AccessPortal permission on a device
            // that is neither a terminal nor pay-at-table.
            if(UserHelper.hasPermission(Permission.AccessPortal)
                    && !AppSettings.isTerminalDevice()
                    && !AppSettings.isPayAtTableDevice()){
                return true;
            }
        }
        return canAccess;
    }

    // Checks whether the user can view the analytics reports
    public static boolean canViewAnalytics(){
        boolean canView = false;
        if(isBookFairFlavor()){
            canView = FlavorHelperBridge.isEnableLaunchButtonReporting();
        }else{
            // Uses the same device rules as canAccessPortal, plus the merchant analytics reports
            // permission.
            if(UserHelper.hasPermission(Permission.AccessPortal)
                    && UserHelper.hasPermission(Permission.TransactionsMerchantAnalyticsReports)
                    && !AppSettings.isTerminalDevice()
                    && !AppSettings.isPayAtTableDevice()){
                canView = true;
            }
        }
        return canView;
    }

    // Checks whether the user can access the inventory management
    public static boolean canManageInventory(){
        boolean canManage = false;
        // Never true in the fair flavor; otherwise the device must be AndroidPro, AndroidRegister
        // or AndroidLite and the user must hold all three permissions.
        if(!isBookFairFlavor()) {
            DeviceType deviceType = AppSettings.getDeviceType();
            if ((deviceType == DeviceType.AndroidPro || deviceType == DeviceType.AndroidRegister || deviceType == DeviceType.AndroidLite)
                    && UserHelper.hasPermission(Permission.AccessPortal)
                    && UserHelper.hasPermission(Permission.InventoryAddEditDeactivateProduct)
                    && UserHelper.hasPermission(Permission.InventoryAccessManagement)) {
                canManage = true;
            }
        }
        return canManage;
    }

    /**
     * Method to check the availability to set Donation status
     */
    public static boolean isFlavorActiveN(){
        boolean isAllForBooksDonation = false;
        if(isBookFairFlavor()){
            // False outside the fair flavor; inside, it follows whether the donation prompt is
            // enabled.
            isAllForBooksDonation = FlavorHelperBridge.isAllForBooksDonationPromptEnabled();
        }
        return isAllForBooksDonation;
    }
}
