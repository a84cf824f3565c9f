/*
 * Renders a transaction's tenders as list rows, each with an icon, a description, an amount, an
 * optional tip line and an optional remove button. getView picks the icon and description by
 * payment type. For card tenders, the icon lookup also records a brand name in the shared
 * cardBrand field, which the description step reads right after, so the two steps must run in that
 * order within one bind. Amounts are negated for display when the adapter was built with
 * negateAmounts, and the remove button appears only when a listener was given.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class TenderListAdapter extends ArrayAdapter<TxDbTender>
{
	private static final String TAG = TenderListAdapter.class.getName();

	private TenderRemoveListener removeListener;
	/**
	 * When true, both the order amount and the tip are shown with their sign flipped; for example,
	 * 12.50 displays as -12.50.
	 */
	private boolean negateAmounts;
	/**
	 * Scratch value for one card row. It is cleared at the start of the card branch, may be set by
	 * an icon lookup, and is then read to choose the description format.
	 */
	private String cardBrand;

	public TenderListAdapter(Context context, List<TxDbTender> tenderList, boolean negateAmounts,
			TenderRemoveListener removeListener)
	{
		super(context, R.layout.checkout_main_payments_container_list_item, tenderList);

		this.negateAmounts = negateAmounts;
		this.removeListener = removeListener;
	}

	private void setCardBrand(String brand)
	{
		this.cardBrand = brand;
	}

	/**
	 * Only the four card types reach this from getView; any other type falls back to the credit
	 * label.
	 */
	private String getPaymentTypeLabel(PaymentType type)
	{
		String typeStr;
		switch (type)
		{
		case CreditCard:
			typeStr = getContext().getString(R.string.payment_method_credit_short);
			break;
		case DebitCard:
			typeStr = getContext().getString(R.string.payment_method_debit_short);
			break;
		case GiftCard:
			typeStr = getContext().getString(R.string.payment_method_gift_card_short);
			break;
		case EbtCard:
			typeStr = getContext().getString(R.string.payment_method_ebt_card_short);
			break;
		default:
			typeStr = getContext().getString(R.string.payment_method_credit_short);
			break;
		}
		return typeStr;
	}

	/**
	 * Besides returning the drawable, this sets cardBrand to the upper-cased display name of the
	 * matching constant. A type without its own icon sets it to null.
	 */
	private int getCardIconResource(PaymentCardType cardType)
	{
		int icon;
		switch (cardType)
		{
		case Visa:
			icon = R.drawable.ic_visa_tender_50;
			setCardBrand(PaymentCardType.Visa.displayName.toUpperCase());
			break;
		case MasterCard:
			icon = R.drawable.ic_mastercard_tender_50;
			setCardBrand(PaymentCardType.MasterCard.displayName.toUpperCase());
			break;
		case AmericanExpress:
			icon = R.drawable.ic_amex_tender_50;
			setCardBrand(PaymentCardType.AmericanExpress.displayName.toUpperCase());
			break;
		case Discover:
			icon = R.drawable.ic_discover_tender_50;
			setCardBrand(PaymentCardType.Discover.displayName.toUpperCase());
			break;
		default:
			icon = R.drawable.ic_generic_tender_50;
			setCardBrand(null);
		}
		return icon;
	}

	/**
	 * Used when the tender has no card type, so the brand is inferred from the redacted number.
	 * The checks run Visa, MasterCard, Amex, then Discover, and the first match wins. Unlike
	 * getCardIconResource, cardBrand takes the upper-cased constant name rather than the display
	 * name.
	 */
	private int getCardIconForNumber(String redactedCard)
	{
		int icon;

		if (CardUtils.isVisa(redactedCard))
		{
			icon = R.drawable.ic_visa_tender_50;
			setCardBrand(PaymentCardType.Visa.name().toUpperCase());
		} else if (CardUtils.isMasterCard(redactedCard))
		{
			icon = R.drawable.ic_mastercard_tender_50;
			setCardBrand(PaymentCardType.MasterCard.name().toUpperCase());
		} else if (CardUtils.isAmex(redactedCard))
		{
			icon = R.drawable.ic_amex_tender_50;
			setCardBrand(PaymentCardType.AmericanExpress.name().toUpperCase());
		} else if (CardUtils.isDiscover(redactedCard))
		{
			icon = R.drawable.ic_discover_tender_50;
			setCardBrand(PaymentCardType.Discover.name().toUpperCase());
		} else
		{
			icon = R.drawable.ic_generic_tender_50;
			setCardBrand(null);
		}

		return icon;
	}

	/**
	 * Builds a bold-typeface span, loading the typeface from the context on each call.
	 */
	private FontSpan createFontSpan()
	{
		return new FontSpan(FontSpan.loadBoldTypeface(getContext()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TenderViewHolder holder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.checkout_main_payments_container_list_item, parent, false);

			holder = new TenderViewHolder();
			holder.tenderImage = (ImageView) convertView.findViewById(R.id.tender_image);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.tender_desc);
			holder.amountText = (TextView) convertView.findViewById(R.id.tender_amount);
			holder.removeImage = (ImageView) convertView.findViewById(R.id.tender_remove_image);
			holder.tipText = (TextView) convertView.findViewById(R.id.tip_amount);

			convertView.setTag(holder);
		} else
		{
			holder = (TenderViewHolder) convertView.getTag();
		}

		final TxDbTender tender = getItem(position);
		BigDecimal tenderAmount;
		// The tip line starts hidden on every bind, so a recycled row from a card tender does not
		// keep it; only the card branch can show it again.
		holder.tipText.setVisibility(View.GONE);

		// ---------------------------------
		// Set the description
		// ---------------------------------

		if (tender.getPaymentType() == PaymentType.Cash)
		{
			holder.tenderImage.setImageResource(R.drawable.ic_cash_tender);
			// Cash rows use the tender's own name when present, else the localized cash label,
			// upper-cased either way.
			if (tender.getTenderName() == null)
			{
				holder.descriptionText.setText(getContext().getString(R.string.payment_method_cash)
						.toUpperCase());
			} else
			{
				holder.descriptionText.setText(tender.getTenderName().toUpperCase());
			}
		} else if (tender.getPaymentType() == PaymentType.GiftCertificate)
		{
			holder.tenderImage.setImageResource(R.drawable.ic_gift_certificate_tender);
			holder.descriptionText.setText(getContext()
					.getString(R.string.payment_method_gift_certificate).toUpperCase());
		} else if (tender.getPaymentType() == PaymentType.Check)
		{
			holder.tenderImage.setImageResource(R.drawable.ic_check_tender);
			holder.descriptionText.setText(getContext()
					.getString(R.string.payment_method_check).toUpperCase());
		}  else if (tender.getPaymentType() == PaymentType.CustomTender)
		{
			holder.tenderImage.setImageResource(R.drawable.ic_customtender);
			holder.descriptionText.setText(tender.getCustomFields().getCustomTenderName().toUpperCase());
		} else if (tender.getPaymentType() == PaymentType.CreditCard || tender.getPaymentType() == PaymentType.DebitCard
				|| tender.getPaymentType() == PaymentType.GiftCard || tender.getPaymentType() == PaymentType.EbtCard)
		{

			// Set the card description
			setCardBrand(null);

			// Gift, debit and EBT cards get fixed icons and leave cardBrand null, so their
			// description uses the brand-less format. Other card rows pick a branded icon from the
			// card type when it is set, otherwise from the redacted number.
			if (tender.getPaymentType() == PaymentType.GiftCard)
			{
				holder.tenderImage.setImageResource(R.drawable.ic_gift_card_tender);
				
			} else if (tender.getPaymentType() == PaymentType.DebitCard)
			{
				holder.tenderImage.setImageResource(R.drawable.ic_debit_tender);
			}  else if (tender.getPaymentType() == PaymentType.EbtCard)
			{
				holder.tenderImage.setImageResource(R.drawable.ic_ebt_tender_50);
			}else if (tender.getPaymentCardType() != null)
			{
				holder.tenderImage.setImageResource(getCardIconResource(tender.getPaymentCardType()));
			} else
			{
				holder.tenderImage.setImageResource(getCardIconForNumber(tender.getRedactedInfo()));
			}

			String descFormat;

			String cardType = getPaymentTypeLabel(tender.getPaymentType());
			// The last four digits fall back to the unknown-digits string when the redacted info
			// is null or empty.
			String last4 = getContext().getString(R.string.payment_method_card_unknown_last4digits);
			if (!TextUtils.isEmpty(tender.getRedactedInfo()))
			{
				last4 = CardUtils.getLastFour(tender.getRedactedInfo());
			}

			// With a brand, the format takes three arguments (type, brand, last four); without
			// one, it takes two.
			if (cardBrand != null)
			{
				descFormat = getContext().getString(R.string.payment_method_card_with_name_number);
				descFormat = String.format(descFormat, cardType, cardBrand, last4);
			} else
			{
				descFormat = getContext().getString(R.string.payment_method_card_with_number);
				descFormat = String.format(descFormat, cardType, last4);
			}

			SpannableString descriptionSs = new SpannableString(descFormat);
			// The bold span starts at an offset equal to the type label's length and runs to the
			// end of the text. For a five-character label it covers index 5 onward, so if the
			// label leads the formatted text, everything after it is bold.
			descriptionSs.setSpan(createFontSpan(), cardType.length(), descFormat.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.descriptionText.setText(descriptionSs);

			// Set the tip amount if applicable

			if (!AppSettings.isTerminalDevice() && AppSettings.getTipMethod() != TipMethod.None)
			{
				if (tender.getTipAmount() != null)
				{
					tenderAmount = tender.getTipAmount();
					if (negateAmounts)
					{
						tenderAmount = tenderAmount.negate();
					}
					String tipFormat = getContext().getString(
						R.string.payment_method_tip);
					tipFormat = String.format(tipFormat, CurrencyFormatter.format(
							false, tenderAmount));
					holder.tipText.setText(tipFormat);
					holder.tipText.setVisibility(View.VISIBLE);
				} else
				{
					holder.tipText.setVisibility(View.GONE);
				}
			} else
			{
				// Only card rows reach this branch. Cash, check and other rows have tipText
				// hidden before the description is set.
				holder.tipText.setVisibility(View.GONE);
			}
		}

		// ---------------------------------
		// Set the amount
		// ---------------------------------

		tenderAmount = tender.getOrderAmount();
		// The order amount is formatted for every row, card or not, with the same negation rule as
		// the tip.
		if (negateAmounts)
		{
			tenderAmount = tenderAmount.negate();
		}
		holder.amountText.setText(CurrencyFormatter.format(false, tenderAmount));

		// ---------------------------------
		// Set the remove image (if allowed)
		// ---------------------------------

		if (removeListener != null)
		{
			holder.removeImage.setVisibility(View.VISIBLE);
			ImageViewCompat.setImageTintList(
					holder.removeImage, ButtonSelectors.defaultDrawableColors(getContext()));
			// A new listener is set on every bind and captures this row's tender, so a recycled
			// row never reports the tender it showed before.
			holder.removeImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PosLogger.logConfigWithTag(TAG, "ONCLICK: tenderRemove");

					removeListener.onRemove(tender);
				}
			});
		} else
		{
			holder.removeImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class TenderViewHolder
	{
		public ImageView tenderImage;
		public ImageView removeImage;
		public TextView descriptionText;
		public TextView amountText;
		public TextView tipText;
	}

	public interface TenderRemoveListener
	{
		public void onRemove(TxDbTender tender);
	}
}
