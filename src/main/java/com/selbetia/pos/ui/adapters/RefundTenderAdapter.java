/*
 * Renders refund tender entries from a list of TenderState objects and totals how much of them can
 * be refunded. A zeroed entry is drawn as a section header, labeled refundable or non-refundable
 * by its split flag; any other entry is drawn as a tender row with an icon, description, tip,
 * paid, remaining and refund amount. Rows are recycled through a view holder, so both branches set
 * the visibility of the spacer, header and tender layouts. The split flag decides both the color
 * scheme of a row and whether its amount counts in getRefundableTotal, and the enabled flag sets
 * the row's selected state.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.TenderState;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Each item is either a section header or a tender row, decided in getView by the entry's zeroed
 * flag.
 */
public class RefundTenderAdapter extends ArrayAdapter<TenderState> {

    public RefundTenderAdapter(Context context, List<TenderState> objects) {
        // The layout id here is only ArrayAdapter's default; getView inflates
        // refund_items_tender_list_item itself and never calls the superclass view code.
        super(context, R.layout.refund_items_list_item, objects);
    }

    /**
     * Sums refund amounts over split, non-zeroed entries, so headers and unsplit tenders add
     * nothing. For a ready entry the tip is taken off: a 25.00 refund with a 5.00 tip adds 20.00,
     * and a null tip adds the full 25.00. Entries that are not ready always add their full refund
     * amount. An empty list gives zero.
     */
    public BigDecimal getRefundableTotal() {
        BigDecimal refundableTotal = BigDecimal.ZERO;
        for (int i = 0; i < getCount(); i++) {
            TenderState state = getItem(i);
            if (!state.isZeroed() && state.isSplit()) {
                BigDecimal amount = state.getRefundAmount();
                if (state.isReady()) {
                    refundableTotal = refundableTotal.add(state.getTender().getTipAmount() != null ? amount.subtract(state.getTender().getTipAmount()) : amount);
                } else {
                    refundableTotal = refundableTotal.add(amount);
                }
            }
        }
        return refundableTotal;
    }

    /**
     * Short label for the card types; anything other than debit or gift card, including credit,
     * gets the credit label.
     */
    private String getPaymentMethodName(PaymentType type) {
        String typeName = null;
        switch (type) {
            case CreditCard: typeName = getContext().getString(R.string.payment_method_credit_short); break;
            case DebitCard:  typeName = getContext().getString(R.string.payment_method_debit_short); break;
            case GiftCard:   typeName = getContext().getString(R.string.payment_method_gift_card_short); break;
            default:         typeName = getContext().getString(R.string.payment_method_credit_short); break;
        }

        return typeName;
    }

    /**
     * Chooses the brand icon from the card type enum; unlisted brands get the generic icon, so the
     * -1 start value is always replaced.
     */
    private int getCardImageResource(PaymentCardType type) {
        int cardDrawable = -1;

        switch (type) {
            case Visa:              cardDrawable = R.drawable.ic_visa_tender_50;         break;
            case MasterCard:        cardDrawable = R.drawable.ic_mastercard_tender_50;   break;
            case AmericanExpress:   cardDrawable = R.drawable.ic_amex_tender_50;         break;
            case Discover:          cardDrawable = R.drawable.ic_discover_tender_50;     break;
            default:                cardDrawable = R.drawable.ic_generic_tender_50;      break;
        }

        return cardDrawable;
    }

    /**
     * Same choice as getCardImageResource but detected from the card number text through
     * CardUtils, tested in the order Visa, MasterCard, Amex, Discover; the first match wins and no
     * match gives the generic icon.
     */
    private int getCardImageResourceFromNumber(String number) {
        return CardUtils.isVisa(number) ? R.drawable.ic_visa_tender_50 :
                CardUtils.isMasterCard(number) ? R.drawable.ic_mastercard_tender_50 :
                        CardUtils.isAmex(number) ? R.drawable.ic_amex_tender_50 :
                                CardUtils.isDiscover(number) ? R.drawable.ic_discover_tender_50 :
                       R.drawable.ic_generic_tender_50;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TenderViewHolder holder;
        // A new row is inflated and its child views are cached in a holder only when no recycled
        // view is passed in; later binds fetch that holder from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.refund_items_tender_list_item, parent, false);

            holder = new TenderViewHolder();
            holder.headerSpacer = convertView.findViewById(R.id.header_spacer);
            holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.header_layout);
            holder.refundableType = (TextView)convertView.findViewById(R.id.tender_refundable_type);
            holder.totalRemaining = (TextView)convertView.findViewById(R.id.total_remaining);
            holder.tenderLayout = (LinearLayout)convertView.findViewById(R.id.tender_layout);
            holder.image = (ImageView)convertView.findViewById(R.id.tender_image);
            holder.description = (TextView)convertView.findViewById(R.id.tender_description);
            holder.tips = (TextView)convertView.findViewById(R.id.tender_tips);
            holder.paid = (TextView)convertView.findViewById(R.id.tender_paid);
            holder.remaining = (TextView)convertView.findViewById(R.id.tender_remaining);
            holder.refund = (TextView)convertView.findViewById(R.id.tender_refund);

            convertView.setTag(holder);
        } else {
            holder = (TenderViewHolder)convertView.getTag();
        }

        TenderState state = getItem(position);
        TxDbTender tender = state.getTender();

        // totalRemaining and remaining are shown only for locked states, and only when the layout
        // has a totalRemaining view; remaining is touched only inside this check.
        if (holder.totalRemaining != null) {
            if (state.isLocked()) {
                holder.totalRemaining.setVisibility(View.VISIBLE);
                holder.remaining.setVisibility(View.VISIBLE);
            } else {
                holder.totalRemaining.setVisibility(View.GONE);
                holder.remaining.setVisibility(View.GONE);
            }
        }

        // A zeroed entry stands for a section header rather than a real tender; its split flag
        // chooses between the refundable and non-refundable label.
        if (state.isZeroed()) {
            // Put up a tab/header wall!
            if (state.isSplit()) {
                holder.refundableType.setText(getContext().getString(R.string.refund_items_refundable_tenders));
            } else {
                holder.refundableType.setText(getContext().getString(R.string.refund_items_non_refundable_tenders));
            }

            holder.tenderLayout.setVisibility(View.GONE);
            holder.headerSpacer.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
        } else {
            // Bring it on! All tenders!
            if (tender.getPaymentType() == PaymentType.Cash) {
                // image is null-checked on every branch, so a layout without the icon view still
                // binds.
                if (holder.image != null) {
                    holder.image.setImageResource(R.drawable.ic_cash_tender);
                }
                holder.description.setText(getContext().getString(R.string.payment_method_cash));
            } else if (tender.getPaymentType() == PaymentType.GiftCertificate) {
                if (holder.image != null) {
                    holder.image.setImageResource(R.drawable.ic_gift_certificate_tender);
                }
                holder.description.setText(getContext().getString(R.string.payment_method_gift_certificate));
            }else if (tender.getPaymentType() == PaymentType.Check) {
                if (holder.image != null) {
                    holder.image.setImageResource(R.drawable.ic_check_tender);
                }
                holder.description.setText(getContext().getString(R.string.payment_method_check));
            }else if (tender.getPaymentType() == PaymentType.CustomTender) {
                if (holder.image != null) {
                    holder.image.setImageResource(R.drawable.ic_customtender);
                }
                // Custom tenders show their configured name rather than a fixed label.
                holder.description.setText(tender.getCustomFields().getCustomTenderName());
            }
            else if (tender.getPaymentType() == PaymentType.CreditCard ||
                    tender.getPaymentType() == PaymentType.DebitCard ||
                    tender.getPaymentType() == PaymentType.GiftCard) {
                /*
                Use the card type enum when the tender has one,
                otherwise detect the brand from the redacted
                card number.
                 */
                if (holder.image != null) {
                    // Gift and debit cards get fixed icons whatever their brand; the brand lookup
                    // runs for credit cards only.
                    if (tender.getPaymentType() == PaymentType.GiftCard) {
                        holder.image.setImageResource(R.drawable.ic_gift_card_tender);
                    } else if (tender.getPaymentType() == PaymentType.DebitCard) {
                        holder.image.setImageResource(R.drawable.ic_debit_tender);
                    } else {
                        if (tender.getPaymentCardType() != null) {
                            holder.image.setImageResource(getCardImageResource(tender.getPaymentCardType()));
                        } else {
                            holder.image.setImageResource(getCardImageResourceFromNumber(tender.getRedactedInfo()));
                        }
                    }
                }

                // Starts with the unknown-digits placeholder and replaces it with the last four
                // characters of the redacted info when that is non-empty, so a card without stored
                // info still gets a full description.
                String redactedInfo = getContext().getString(R.string.payment_method_card_unknown_last4digits);
                String typeName = getPaymentMethodName(tender.getPaymentType());

                if (!TextUtils.isEmpty(tender.getRedactedInfo())) {
                    redactedInfo = CardUtils.getLastFour(tender.getRedactedInfo());
                }

                holder.description.setText(String.format(getContext().getString(R.string.refund_items_tender_auth_description), typeName, redactedInfo));
            }

            // Fill in the tip, paid, remaining and refund amounts
            BigDecimal tipAmount = tender.getTipAmount();
            // Only a positive tip is shown as currency; a null or zero tip shows the empty
            // placeholder.
            if (tipAmount != null && tipAmount.compareTo(BigDecimal.ZERO) > 0) {
                holder.tips.setText(CurrencyFormatter.format(true, tipAmount));
            } else {
                holder.tips.setText(getContext().getString(R.string.refund_items_empty));
            }

            // Paid is the tender's order amount, shown on every tender row whatever its split or
            // ready state.
            holder.paid.setText(CurrencyFormatter.format(true, tender.getOrderAmount()));

            if (holder.remaining != null) {
                holder.remaining.setText(CurrencyFormatter.format(true, state.getRemainingAmount()));
            }

            // Only split tenders show a refund amount, matching getRefundableTotal, which counts
            // only split entries.
            if (state.isSplit()) {
                holder.refund.setText(CurrencyFormatter.format(true, state.getRefundAmount()));
            } else {
                holder.refund.setText(getContext().getString(R.string.refund_items_empty));
            }

            // Colors follow the split flag: split rows get the normal and dark-gray selectors,
            // unsplit rows the scarlet set.
            holder.applyTextColors(state.isSplit());
            // The background is reapplied from ButtonSelectors on every bind of a tender row.
            holder.tenderLayout.setBackground(ButtonSelectors.mintStates(getContext()));

            // Turn off the tab/header wall!
            holder.headerSpacer.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.tenderLayout.setVisibility(View.VISIBLE);
        }

        // Runs for both headers and tender rows; a ViewGroup passes its selected state down to its
        // children, so state-based backgrounds and text colors can react to it.
        if (state.isEnabled()) {
            holder.tenderLayout.setSelected(true);
        } else {
            holder.tenderLayout.setSelected(false);
        }

        return convertView;
    }

    /*****************************************************************
     *                       View Holder                             *
     *****************************************************************/

    private class TenderViewHolder {
        /**
         * Header views, shown only for zeroed entries.
         */
        public View headerSpacer;
        public LinearLayout headerLayout;
        public TextView refundableType;
        public TextView totalRemaining;

        /**
         * Tender row views, shown only for non-zeroed entries.
         */
        public LinearLayout tenderLayout;
        public ImageView image;
        public TextView description;
        public TextView tips;
        public TextView paid;
        public TextView remaining;
        public TextView refund;

        /**
         * The argument is the state's split flag: true gives tips, paid and remaining the normal
         * selector and refund the dark-gray one, while false gives every amount the scarlet
         * colors. remaining is null-checked because the layout may not contain it.
         */
        private void applyTextColors(boolean tenderEnabled) {
            if (tenderEnabled) {
                ColorStateList normalStates = ContextCompat.getColorStateList(getContext(), R.color.text_selector_normal);
                ColorStateList darkStates = ContextCompat.getColorStateList(getContext(), R.color.text_selector_dark_gray);

                tips.setTextColor(normalStates);
                paid.setTextColor(normalStates);

                if (remaining != null) {
                    remaining.setTextColor(normalStates);
                }

                refund.setTextColor(darkStates);
            } else {
                ColorStateList states = ButtonSelectors.scarletColors(getContext());

                tips.setTextColor(states);
                paid.setTextColor(states);

                if (remaining != null) {
                    remaining.setTextColor(states);
                }

                refund.setTextColor(states);
            }
        }
    }
}
