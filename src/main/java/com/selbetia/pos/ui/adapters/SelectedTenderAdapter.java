/*
 * Renders the tenders chosen for a refund, one row per TenderState, and totals their refund
 * amounts. getView picks the icon and description by payment type. For credit cards, the image
 * lookups write the shared cardBrand field as a side effect and the description is built from it
 * afterwards, so the lookup has to run before the text is formatted. Selected states override the
 * type and show their memo, and ready states show the tip separately and subtract it from the
 * displayed amount.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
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
import com.selbetia.pos.ui.misc.TenderState;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Backs the selected tender list. Shows the tender icon and
 * description, with specifics for card tenders, and the tip
 * amount where there is one.
 */
public class SelectedTenderAdapter extends ArrayAdapter<TenderState> {

    private static final String TAG = SelectedTenderAdapter.class.getName();

    /**
     * Upper-case brand name written by the two image lookups and read straight after in getView;
     * it is shared across rows, so it is cleared before each card tender is handled.
     */
    private String cardBrand;

    public SelectedTenderAdapter(Context context, List<TenderState> objects) {
        super(context, R.layout.refund_items_selected_tender_list_item, objects);
    }

    /**
     * Adds every entry's full refund amount, tips included, unlike the displayed amount in
     * getView, which subtracts the tip for ready states; an empty list gives zero.
     */
    public BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < getCount(); i++) {
            total = total.add(getItem(i).getRefundAmount());
        }
        return total;
    }

    private void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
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
     * Along with the icon, records the brand as the upper-cased enum name, for example Visa
     * becomes VISA and AmericanExpress becomes AMERICANEXPRESS; unlisted brands clear it and get
     * the generic icon.
     */
    private int getCardImageResource(PaymentCardType type) {
        int cardDrawable = -1;

        switch (type) {
            case Visa:              setCardBrand(PaymentCardType.Visa.name().toUpperCase());            cardDrawable = R.drawable.ic_visa_tender_50;         break;
            case MasterCard:        setCardBrand(PaymentCardType.MasterCard.name().toUpperCase());      cardDrawable = R.drawable.ic_mastercard_tender_50;   break;
            case AmericanExpress:   setCardBrand(PaymentCardType.AmericanExpress.name().toUpperCase()); cardDrawable = R.drawable.ic_amex_tender_50;         break;
            case Discover:          setCardBrand(PaymentCardType.Discover.name().toUpperCase());       cardDrawable = R.drawable.ic_discover_tender_50;     break;
            default:                setCardBrand((String)null);                                                  cardDrawable = R.drawable.ic_generic_tender_50;      break;
        }

        return cardDrawable;
    }

    /**
     * Number-based counterpart with the same brand side effect; checks run Visa, MasterCard, Amex,
     * Discover, the first match wins, and no match clears the brand.
     */
    private int getCardImageResourceFromNumber(String number) {
        int cardDrawable = -1;

        if (CardUtils.isVisa(number))               {setCardBrand(PaymentCardType.Visa.name().toUpperCase());             cardDrawable = R.drawable.ic_visa_tender_50;}
        else if (CardUtils.isMasterCard(number))    {setCardBrand(PaymentCardType.MasterCard.name().toUpperCase());       cardDrawable =R.drawable.ic_mastercard_tender_50;}
        else if (CardUtils.isAmex(number))          {setCardBrand(PaymentCardType.AmericanExpress.name().toUpperCase());  cardDrawable =R.drawable.ic_amex_tender_50;}
        else if (CardUtils.isDiscover(number))      {setCardBrand(PaymentCardType.Discover.name().toUpperCase());         cardDrawable =R.drawable.ic_discover_tender_50;}
        else                                        {setCardBrand((String)null);                                                cardDrawable =R.drawable.ic_generic_tender_50;}

        return cardDrawable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedTenderViewHolder holder;
        // A new row is inflated and its child views are cached only when no recycled view is
        // passed in; later binds read the holder from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.refund_items_selected_tender_list_item, parent, false);

            holder = new SelectedTenderViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.tender_image);
            holder.description = (TextView)convertView.findViewById(R.id.tender_desc);
            holder.amount = (TextView)convertView.findViewById(R.id.tender_amount);
            holder.tipContainer = (LinearLayout)convertView.findViewById(R.id.tip_details_container);
            holder.tipAmount = (TextView)convertView.findViewById(R.id.tip_amount);

            convertView.setTag(holder);
        } else {
            holder = (SelectedTenderViewHolder)convertView.getTag();
        }

        TenderState state = getItem(position);
        TxDbTender tender = state.getTender();

        /*
        Cash tenders and selected tenders show the cash icon;
        a selected tender shows its memo.
         */
        if (tender.getPaymentType() == PaymentType.Cash || state.isSelected()) {
            // Because this test comes first, a selected state never reaches the per-type branches,
            // whatever its payment type.
            holder.image.setImageResource(R.drawable.ic_cash_tender);
            if (state.isSelected()) {
                holder.description.setText(state.getMemo());
            } else {
                holder.description.setText(getContext().getString(R.string.payment_method_cash));
            }
        } else {
            /*
            For card tenders, determine the card brand, card
            last 4 and payment type.
             */
            if (tender.getPaymentType() == PaymentType.GiftCertificate){
                holder.image.setImageResource(R.drawable.ic_gift_certificate_tender);
                holder.description.setText(getContext().getString(R.string.payment_method_gift_certificate));
            } else if (tender.getPaymentType() == PaymentType.Check) {
                holder.image.setImageResource(R.drawable.ic_check_tender);
                holder.description.setText(getContext().getString(R.string.payment_method_check));
            } else if(tender.getPaymentType() == PaymentType.CustomTender) {
                holder.image.setImageResource(R.drawable.ic_customtender);
                // Custom tenders show their configured name rather than a fixed label.
                holder.description.setText(tender.getCustomFields().getCustomTenderName());
            }else if (tender.getPaymentType() == PaymentType.CreditCard ||
                    tender.getPaymentType() == PaymentType.DebitCard ||
                    tender.getPaymentType() == PaymentType.GiftCard) {
                // The brand is set below only for credit cards; start without one.
                setCardBrand(null);

                /*
                Use the card type enum when the tender has one,
                otherwise detect the brand from the redacted
                card number.
                 */
                if (tender.getPaymentType() == PaymentType.GiftCard) {
                    // Gift and debit cards get fixed icons and leave cardBrand null, so their
                    // description always uses the format without a brand.
                    holder.image.setImageResource(R.drawable.ic_gift_card_tender);
                } else if (tender.getPaymentType() == PaymentType.DebitCard) {
                    holder.image.setImageResource(R.drawable.ic_debit_tender);
                } else {
                    if(tender.getPaymentCardType() != null) {
                        holder.image.setImageResource(getCardImageResource(tender.getPaymentCardType()));
                    } else {
                        holder.image.setImageResource(getCardImageResourceFromNumber(tender.getRedactedInfo()));
                    }
                }

                // Starts with the unknown-digits placeholder and replaces it with the last four
                // characters of the redacted info when that is non-empty.
                String redactedInfo = getContext().getString(R.string.payment_method_card_unknown_last4digits);
                String typeName = getPaymentMethodName(tender.getPaymentType());

                if (!TextUtils.isEmpty(tender.getRedactedInfo())) {
                    redactedInfo = CardUtils.getLastFour(tender.getRedactedInfo());
                }

                String cardDescription;
                // With a brand, the name-and-number format takes brand, type label and last four;
                // without one, the shorter format takes only type label and last four.
                if (cardBrand != null) {
                    cardDescription = String.format(getContext().getString(R.string.payment_method_card_with_name_number), cardBrand, typeName, redactedInfo);
                } else {
                    cardDescription = String.format(getContext().getString(R.string.payment_method_card_with_number), typeName, redactedInfo);
                }

                holder.description.setText(cardDescription);
            }
        }

        BigDecimal displayAmount;
        // A ready state shows its tip in its own row and takes it off the amount: a 30.00 refund
        // with a 4.00 tip shows 26.00 and 4.00. Any other state shows the full refund and hides
        // the tip row.
        if (state.isReady()) {
            BigDecimal tipAmount = tender.getTipAmount();
            displayAmount = state.getRefundAmount().subtract(tipAmount);
            holder.tipAmount.setText(CurrencyFormatter.format(false, tipAmount));
            holder.tipContainer.setVisibility(View.VISIBLE);
        } else {
            displayAmount = state.getRefundAmount();
            holder.tipContainer.setVisibility(View.GONE);
        }
        holder.amount.setText(CurrencyFormatter.format(false, displayAmount));

        return convertView;
    }

    /*****************************************************************
     *                       View Holder                             *
     *****************************************************************/

    private class SelectedTenderViewHolder {
        public ImageView image;
        public TextView description;
        public TextView amount;
        public LinearLayout tipContainer;
        public TextView tipAmount;
    }
}
