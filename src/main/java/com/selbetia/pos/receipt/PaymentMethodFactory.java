/*
 * Turns payment types into entries for the payment menu, each carrying a label, an icon, colour
 * selectors and its payment type. buildPaymentMethods first sorts the given list in place with the
 * UI comparator and then walks it. It skips cash on terminal devices outside training mode and
 * adds gift card and EBT entries only when settings and the terminal allow them.
 * getDefaultPaymentTypes supplies cash, check and gift certificate as a starting list.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentMethodFactory {

    /**
     * Builds a new mutable list on each call, so a caller can sort or extend it without affecting
     * other callers.
     */
    public static List<PaymentType> getDefaultPaymentTypes() {
        List<PaymentType> payments = new ArrayList<>();
        payments.add(PaymentType.Cash);
        payments.add(PaymentType.Check);
        payments.add(PaymentType.GiftCertificate);
        return payments;
    }

    /**
     * Returns null rather than an empty list for a null or empty input, but an empty list when
     * every type is filtered out. The sort reorders the caller's own list, and an unmodifiable
     * list makes it throw UnsupportedOperationException.
     */
    public static List<CustomMenuItem> buildPaymentMethods(android.support.v4.app.FragmentActivity activity, List<PaymentType> paymentMethods) {
        List<CustomMenuItem> paymentsMethodMenu = null;

        if (paymentMethods != null && paymentMethods.size() > 0) {
            paymentsMethodMenu = new ArrayList<>();

            // Sorting before building makes the menu order follow PaymentType's UI comparator
            // rather than the caller's order.
            Collections.sort(paymentMethods, PaymentType.getUiComparator());

            for (PaymentType methodType : paymentMethods) {
                // Cash is not offered on terminal devices outside of training mode
                if (AuthSettings.isTrainingMode() || !AppSettings.isTerminalDevice() || methodType != PaymentType.Cash) {
                    CustomMenuItem item = null;

                    if (methodType == PaymentType.CreditCard) {
                        // Credit
                        item = new CustomMenuItem();
                        // The label's string resource doubles as the ordinal and the icon's
                        // drawable resource as the tab index, so each entry is identified by its
                        // resources.
                        item.setOrdinal(R.string.payment_method_credit);
                        item.setTabIndex(R.drawable.ic_credit_card);
                        item.setName(activity.getString(R.string.payment_method_credit));
                        item.setIconDrawable(ButtonSelectors.lightBlueStates(activity));
                        item.setSelectedDrawable(ButtonSelectors.lightBlueDimStates(activity));
                        item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                        item.setPaymentType(PaymentType.CreditCard);
                    } else if (methodType == PaymentType.Cash) {
                        // Cash
                        item = new CustomMenuItem();
                        item.setOrdinal(R.string.payment_method_cash);
                        item.setTabIndex(R.drawable.ic_cash);
                        item.setName(activity.getString(R.string.payment_method_cash));
                        item.setIconDrawable(ButtonSelectors.mintStates(activity));
                        item.setSelectedDrawable(ButtonSelectors.mintDimStates(activity));
                        item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                        item.setPaymentType(PaymentType.Cash);
                    } else if (methodType == PaymentType.DebitCard) {
                        // Debit
                        item = new CustomMenuItem();
                        item.setOrdinal(R.string.payment_method_debit);
                        item.setTabIndex(R.drawable.ic_debit);
                        item.setName(activity.getString(R.string.payment_method_debit));
                        item.setIconDrawable(ButtonSelectors.amberStates(activity));
                        item.setSelectedDrawable(ButtonSelectors.amberDimStates(activity));
                        item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                        item.setPaymentType(PaymentType.DebitCard);
                    } else if (methodType == PaymentType.Check) {
                        // Check
                        item = new CustomMenuItem();
                        item.setOrdinal(R.string.payment_method_check);
                        item.setTabIndex(R.drawable.ic_check);
                        item.setName(activity.getString(R.string.payment_method_check));
                        item.setIconDrawable(ButtonSelectors.purpleStates(activity));
                        item.setSelectedDrawable(ButtonSelectors.purpleDimStates(activity));
                        item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                        item.setPaymentType(PaymentType.Check);
                    } else if (methodType == PaymentType.GiftCertificate) {
                        // Gift Certificate
                        item = new CustomMenuItem();
                        item.setOrdinal(R.string.payment_method_gift_certificate);
                        item.setTabIndex(R.drawable.ic_gift_certificate);
                        item.setName(activity.getString(R.string.payment_method_gift_certificate));
                        item.setIconDrawable(ButtonSelectors.aquaStates(activity));
                        item.setSelectedDrawable(ButtonSelectors.aquaDimStates(activity));
                        item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                        item.setPaymentType(PaymentType.GiftCertificate);
                    } else if (methodType == PaymentType.GiftCard) {
                        // Gift Card
                        // Only offered when gift cards are enabled and can be processed
                        boolean permitted = false;
                        // The feature must be enabled. With terminal processing, an attached
                        // terminal must support gift card tender, and having no terminal allows
                        // it. Without terminal processing, the account must be able to sell gift
                        // cards.
                        if (AppSettings.isGiftCardEnabled()) {
                            if (AppSettings.isTerminalGiftCardProcessing()) {
                                if (PaymentTerminalHelper.hasTerminalDevice()) {
                                    permitted = PaymentTerminalHelper.isGiftCardTenderSupported();
                                } else {
                                    permitted = true;
                                }
                            } else {
                                permitted = AppSettings.canSellGiftCards();
                            }
                        }

                        if (permitted) {
                            item = new CustomMenuItem();
                            item.setOrdinal(R.string.payment_method_gift_card);
                            item.setTabIndex(R.drawable.ic_gift_card_40);
                            item.setName(activity.getString(R.string.payment_method_gift_card));
                            item.setIconDrawable(ButtonSelectors.pinkStates(activity));
                            item.setSelectedDrawable(ButtonSelectors.pinkDimStates(activity));
                            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                            item.setPaymentType(PaymentType.GiftCard);
                        }
                    } else if (methodType == PaymentType.EbtCard) {
                        // Only display the EBT option if the terminal supports it
                        if (PaymentTerminalHelper.isEbtCardTenderSupported()) {
                            // EBT
                            item = new CustomMenuItem();
                            item.setOrdinal(R.string.payment_method_ebt_card);
                            item.setTabIndex(R.drawable.ic_ebt);
                            item.setName(activity.getString(R.string.payment_method_ebt_card));
                            item.setIconDrawable(ButtonSelectors.plumStates(activity));
                            item.setSelectedDrawable(ButtonSelectors.plumDimStates(activity));
                            item.setTextColors(ButtonSelectors.normalDrawableColors(activity));
                            item.setPaymentType(PaymentType.EbtCard);
                        }
                    }

                    // A type that no branch matches, or a gift card or EBT entry that is not
                    // permitted, leaves item null and is left out; duplicate input types produce
                    // duplicate entries.
                    if (item != null) {
                        paymentsMethodMenu.add(item);
                    }
                }
            }
        }

        return paymentsMethodMenu;
    }

}
