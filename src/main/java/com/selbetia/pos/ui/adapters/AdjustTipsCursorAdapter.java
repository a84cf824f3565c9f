/*
 * Binds each row of a tender cursor to a list item for adjusting tips, showing the creation date
 * with the time in bold, a card image, the transaction number on long screens, the last four card
 * digits, the order amount and the tip coloured by its state. One tender number is held as the
 * selection. setSelection stores it and rebinds the list, and bindView highlights the row whose
 * tender number matches it. newView only inflates the layout, so bindView sets every view in both
 * branches to keep recycled rows from carrying over old state. The two private helpers pick a card
 * drawable, first from the tender's card type and otherwise from its redacted number.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.StringTokenizer;

public class AdjustTipsCursorAdapter extends CursorAdapter {

    /**
     * Tender number of the highlighted row. The starting value 0 only matches a tender whose
     * number is 0.
     */
    private long selectedTenderNumber = 0;
    /**
     * The quoted part puts the date on the first line and "@ " plus the time on the second, and
     * bindView splits the text at "@" to make the time bold.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy'\n@ 'h:mm a", Locale.getDefault());

    public AdjustTipsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // Times are formatted in the time zone from the app settings, not the device default.
        dateFormat.setTimeZone(AppSettings.getTimeZone());
    }

    public void setSelection(long selectedTenderNumber) {
        this.selectedTenderNumber = selectedTenderNumber;
        // Rebinding the visible rows clears the old highlight and draws the new one, because
        // bindView reads this field on each bind.
        notifyDataSetChanged();
    }

    public long getSelection() {
        return selectedTenderNumber;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adjust_tips_tender_list_item, parent, false);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView dateView = (TextView) view.findViewById(R.id.transfer_date);
        TextView transactionNumberView = (TextView) view.findViewById(R.id.transaction_number);
        TextView cardNumberView = (TextView) view.findViewById(R.id.card_number);
        TextView orderAmountView = (TextView) view.findViewById(R.id.order_amount);
        TextView plusSignView = (TextView) view.findViewById(R.id.plus_sign);
        TextView tipAmountView = (TextView) view.findViewById(R.id.tip_amount);
        ImageView cardImageView = (ImageView) view.findViewById(R.id.card_image);
        ImageView errorBorderView = (ImageView) view.findViewById(R.id.error_border);
        ImageView errorIndicatorView = (ImageView) view.findViewById(R.id.error_indicator);
        RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.container);

        // Turns the cursor's current row into a tender object; a new writer is made on every bind.
        TxDbTender tender = new CartDatabaseWriter(context).cursorToTender(cursor);

        boolean selected = selectedTenderNumber == tender.getTenderNumber();
        boolean tenderHasAdjustedTip = tender.getAdditionalInfo().isTenderHasAdjustedTip();

        SpannableString formattedDate = new SpannableString(dateFormat.format(tender.getCreationDateTime()));
        // The first token runs up to "@". With this pattern it is the 8 date characters plus the
        // newline, so its length is 9 and the bold span covers index 9 to the end, which is "@ "
        // and the time.
        StringTokenizer tokenizer = new StringTokenizer(formattedDate.toString(), "@");
        String dateToken1 = tokenizer.nextToken();
        FontSpan fontSpan = new FontSpan(FontSpan.loadBoldTypeface(context));
        formattedDate.setSpan(fontSpan, dateToken1.length(), formattedDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateView.setText(formattedDate);

        // Gift cards always get the gift card icon. Other tenders use their stored card type when
        // it is set, and otherwise the brand is guessed from the redacted card number.
        if (tender.getPaymentType() == PaymentType.GiftCard) {
            cardImageView.setImageResource(R.drawable.ic_gift_card_tender);
        } else if (tender.getPaymentCardType() != null) {
            cardImageView.setImageResource(getCardImageResource(tender.getPaymentCardType()));
        } else {
            String redactedInfo = tender.getRedactedInfo();
            int res = getCardImageResourceForNumber(redactedInfo);
            cardImageView.setImageResource(res);
        }

        // The transaction number row is shown only on long screens and is hidden otherwise.
        if (DeviceHelper.isLongScreen()) {
            String transactionNumber = String.valueOf(tender.getTransactionNumber());
            transactionNumberView.setText(String.format(context.getString(R.string.adjust_tips_transaction_number_format), transactionNumber));
            transactionNumberView.setVisibility(View.VISIBLE);
        } else {
            transactionNumberView.setVisibility(View.GONE);
        }

        String cardNumber = tender.getRedactedInfo();
        // An empty or null redacted number shows the "not available" string where the last four
        // digits would go.
        String lastFour = TextUtils.isEmpty(cardNumber) ? context.getString(R.string.not_available) : CardUtils.getLastFour(cardNumber);
        cardNumberView.setText(String.format(context.getString(R.string.adjust_tips_card_number_format), lastFour));

        BigDecimal orderAmount = tender.getOrderAmount();
        orderAmountView.setText(CurrencyFormatter.format(true, orderAmount));

        // Only a positive order amount gets the normal text colour; zero or a negative amount is
        // shown in dark gray.
        if (orderAmount.compareTo(BigDecimal.ZERO) > 0) {
            orderAmountView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_selector_normal));
        } else {
            orderAmountView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_selector_dark_gray));
        }

        // A missing tip is shown as zero.
        BigDecimal tipAmount = (tender.getTipAmount() == null ? BigDecimal.ZERO : tender.getTipAmount());
        tipAmountView.setText(CurrencyFormatter.format(true, tipAmount));

        // An error message takes priority over an adjusted tip, so a tender that has both is drawn
        // in scarlet rather than mint.
        if (!TextUtils.isEmpty(tender.getAdditionalInfo().getErrorMessage())) {
            plusSignView.setTextColor(ButtonSelectors.scarletColors(context));
            tipAmountView.setTextColor(ButtonSelectors.scarletColors(context));
        } else if (tenderHasAdjustedTip) {
            plusSignView.setTextColor(ButtonSelectors.mintColors(context));
            tipAmountView.setTextColor(ButtonSelectors.mintColors(context));
        } else {
            plusSignView.setTextColor(ButtonSelectors.textDarkGrayColors(context));
            tipAmountView.setTextColor(ButtonSelectors.textDarkGrayColors(context));
        }

        // The same error test shows or hides the error border and indicator, so they always agree
        // with the scarlet tip colour.
        if (!TextUtils.isEmpty(tender.getAdditionalInfo().getErrorMessage())) {
            errorBorderView.setVisibility(View.VISIBLE);
            errorIndicatorView.setVisibility(View.VISIBLE);
        } else {
            errorBorderView.setVisibility(View.GONE);
            errorIndicatorView.setVisibility(View.GONE);
        }

        // The background selector is set on every bind, and the selected flag then picks its
        // selected or normal state.
        containerLayout.setBackground(ButtonSelectors.purpleStates(context));
        if (selected) {
            containerLayout.setSelected(true);
        } else {
            containerLayout.setSelected(false);
        }
    }

    /**
     * Maps the card type to its brand icon, using the 60 size on long screens and the 50 size
     * otherwise; any type not listed gets the generic icon.
     */
    @DrawableRes
    private int getCardImageResource(PaymentCardType paymentCardType) {
        int cardImageResource;
        switch (paymentCardType) {
            case AmericanExpress:
                cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_amex_tender_60 : R.drawable.ic_amex_tender_50;
                break;
            case Visa:
                cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_visa_tender_60 : R.drawable.ic_visa_tender_50;
                break;
            case MasterCard:
                cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_mastercard_tender_60 : R.drawable.ic_mastercard_tender_50;
                break;
            case Discover:
                cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_discover_tender_60 : R.drawable.ic_discover_tender_50;
                break;
            default:
                cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_generic_tender_60 : R.drawable.ic_generic_tender_50;
                break;
        }
        return cardImageResource;
    }

    /**
     * Tests the number in the order Visa, MasterCard, Amex, Discover and takes the first match; if
     * none match, the generic icon is used. Sizes follow the same long-screen rule as the
     * type-based helper.
     */
    @DrawableRes
    private int getCardImageResourceForNumber(String cardNumber) {
        int cardImageResource;
        if (CardUtils.isVisa(cardNumber)) {
            cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_visa_tender_60 : R.drawable.ic_visa_tender_50;
        } else if (CardUtils.isMasterCard(cardNumber)) {
            cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_mastercard_tender_60 : R.drawable.ic_mastercard_tender_50;
        } else if (CardUtils.isAmex(cardNumber)) {
            cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_amex_tender_60 : R.drawable.ic_amex_tender_50;
        } else if (CardUtils.isDiscover(cardNumber)) {
            cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_discover_tender_60 : R.drawable.ic_discover_tender_50;
        } else {
            cardImageResource = DeviceHelper.isLongScreen() ? R.drawable.ic_generic_tender_60 : R.drawable.ic_generic_tender_50;
        }
        return cardImageResource;
    }
}
