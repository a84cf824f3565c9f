/*
 * Thirty permissions, each paired with an int key; fromKey turns a key back into a constant by
 * comparing it with each key in declaration order.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Permissions a user's role grants, sent by the web service as keys.
 */
public enum Permission
{
    /**
     * Keys run without gaps from 100000 here to 100029 at InventoryAddEditDeactivateProduct, in
     * declaration order, so each constant's key is 100000 plus its ordinal.
     */
    AccessApp(100000),
    AccessPortal(100001),
    AccountLogout(100002),
    AccountAccessOrders(100003),
    AccountAccessTimeClock(100004),
    AccountAccessManagementAndBatchReports(100005),
    AccountAccessLoyaltyPortal(100006),
    RegisterSettings(100007),
    RegisterNoSale(100008),
    RegisterCashIn(100009),
    RegisterCashOut(100010),
    RegisterSafeDrop(100011),
    RegisterPaidTips(100012),
    RegisterTimeClockManagement(100013),
    RegisterSearchProductName(100014),
    RegisterManualItemEntry(100015),
    RegisterApplyManualDiscount(100016),
    RegisterEnterCashPayment(100017),
    RegisterEnterCreditDebitCardPayment(100018),
    RegisterEnterGiftPayment(100019),
    RegisterEnterGiftCertificatePayment(100020),
    RefundAnyWithCash(100021),
    TransactionsTipAdjust(100022),
    TransactionsViewQuarantine(100023),
    TransactionsCloseBatch(100024),
    TransactionsEmailCustomerReceipt(100025),
    TransactionsPrintCustomerReceipt(100026),
    TransactionsMerchantAnalyticsReports(100027),
    InventoryAccessManagement(100028),
    InventoryAddEditDeactivateProduct(100029);

    /**
     * Public and assigned only in the constructor; fromKey compares it with ==.
     */
    public int key;

    private Permission(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static Permission fromKey(int key)
    {
        for (Permission val : Permission.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
