/*
 * Renders refund candidates in a ListView, reusing row views through a holder kept in each view's
 * tag. Each wrapper becomes one of two forms of the same layout. A wrapper flagged fully refunded
 * shows only a header, whose text depends on whether it is included. Any other wrapper shows the
 * item detail with price, quantity, total, remaining quantity and refund amount, colored by its
 * included flag. The selected flag is applied last, to the item layout, for either form.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CartItemWrapper;
import com.tmobile.pospro.R;

import java.util.List;

public class RefundItemsAdapter extends ArrayAdapter<CartItemWrapper>
{
	public RefundItemsAdapter(Context context, List<CartItemWrapper> paymentItemList)
	{
		super(context, R.layout.refund_items_list_item, paymentItemList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RefundItemViewHolder holder;

		// A fresh row looks up its views once and stores them in the tag; recycled rows read the
		// holder back instead of searching the tree again.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.refund_items_list_item,
					parent, false);							
			
			holder = new RefundItemViewHolder();		
			holder.headerSpacer = convertView.findViewById(R.id.header_spacer);
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
			holder.remainingText = (TextView) convertView.findViewById(R.id.remaining);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);			
			holder.itemTypeText = (TextView) convertView.findViewById(R.id.item_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);			
			holder.modifiersText = (TextView) convertView.findViewById(R.id.modifiers);
			holder.priceText = (TextView) convertView.findViewById(R.id.item_price);
			holder.quantityText = (TextView) convertView.findViewById(R.id.item_quantity);
			holder.totalText = (TextView) convertView.findViewById(R.id.item_total);
			holder.remainingQuantityText = (TextView) convertView.findViewById(R.id.item_remaining);
			holder.refundText = (TextView) convertView.findViewById(R.id.item_refund);
			
			convertView.setTag(holder);
		} else
		{
			holder = (RefundItemViewHolder) convertView.getTag();
		}
		
		final CartItemWrapper cartItemWrapper = getItem(position);
		CartItem cartItem = cartItemWrapper.getCartItem();
		
		// The remaining-quantity view may be missing from the inflated layout. It and its label
		// are touched only when that view was found.
		if (holder.remainingQuantityText != null)
		{
			if (cartItemWrapper.isEditable())
			{
				holder.remainingText.setVisibility(View.VISIBLE);
				holder.remainingQuantityText.setVisibility(View.VISIBLE);
			} else
			{
				holder.remainingText.setVisibility(View.GONE);
				holder.remainingQuantityText.setVisibility(View.GONE);
			}
		}
		
		// Fully refunded wrappers render as a header row and hide the detail layout. The else
		// branch fills the detail, and its unit price adds the modifier total, so a unit price of
		// 5.00 with 1.50 of modifiers shows as 6.50. The total shown is the cart item's adjusted
		// total with modifiers and discounts.
		if (cartItemWrapper.isFullyRefunded())
		{
			if (cartItemWrapper.isIncluded())
			{
				holder.itemTypeText.setText(getContext().getString(R.string.refund_items_refundable_items));
			} else
			{
				holder.itemTypeText.setText(getContext().getString(R.string.refund_items_non_refundable_items));
			}	
			
			holder.itemLayout.setVisibility(View.GONE);
			holder.headerSpacer.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			
		} else
		{
			// Name
			holder.nameText.setText(cartItem.getTitle());
			
			// Modifiers
			String modsTotal = cartItemWrapper.getModifierSummary();
			// The modifier line is hidden when the summary is null or empty, so rows without
			// modifiers take no space for it.
			if (!TextUtils.isEmpty(modsTotal))
			{
				holder.modifiersText.setText(modsTotal);
				holder.modifiersText.setVisibility(View.VISIBLE);
			} else
			{
				holder.modifiersText.setVisibility(View.GONE);
			}
			
			// Price
			holder.priceText.setText(CurrencyFormatter.format(true,
					cartItem.getUnitPrice().add(cartItemWrapper.getModifierTotal())));
			
			// Quantity
			holder.quantityText.setText(TextFormatUtils.toPlainDecimal(cartItem.getQuantity()));
			
			// Total
			holder.totalText.setText(CurrencyFormatter.format(true, cartItem.getAdjustedTotalWithModifiersAndDiscounts()));									
			
			// Remaining
			if (holder.remainingQuantityText != null)
			{
				// Remaining shows the wrapper's quantity, while the quantity column above shows
				// the cart item's quantity.
				holder.remainingQuantityText.setText(TextFormatUtils.toPlainDecimal(
					cartItemWrapper.getQuantity()));
			}
			
			// Refund
			if (cartItemWrapper.isIncluded())
			{
				// An included row shows the wrapper's extended price through String.valueOf, not
				// the currency formatter. An excluded row shows the empty-refund string.
				holder.refundText.setText(String.valueOf(cartItemWrapper.getExtendedPrice()));
			} else
			{
				holder.refundText.setText(getContext().getString(R.string.refund_items_empty));
			}			
			
			// Colors and the mint state background are reapplied on every bind, so a recycled row
			// takes on the current included state.
			holder.setTextColors(cartItemWrapper.isIncluded());			
			holder.itemLayout.setBackground(ButtonSelectors.mintStates(getContext()));
			
			holder.headerSpacer.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
		}
		// Set after both branches, so a recycled view's selection always matches this wrapper
		// whichever form was drawn.
		if (cartItemWrapper.isSelected())
		{
			holder.itemLayout.setSelected(true);
		} else
		{
			holder.itemLayout.setSelected(false);
		}
			
		return convertView;
	}
	
	/**
	 * An inner class, so setTextColors can call the adapter's getContext.
	 */
	private class RefundItemViewHolder
	{		
		public LinearLayout headerLayout;
		public TextView remainingText;
		public TextView itemTypeText;		
		public LinearLayout itemLayout;
		public TextView nameText;
		public TextView modifiersText;
		public TextView priceText;
		public TextView quantityText;
		public View headerSpacer;
		public TextView remainingQuantityText;
		public TextView totalText;
		public TextView refundText;
		
		/**
		 * Included rows use the normal selector for price, quantity, total and remaining, and dark
		 * gray for the refund column. Excluded rows use scarlet for all of them. The
		 * remaining-quantity view is null-checked for the same reason as in getView.
		 */
		private void setTextColors(boolean included)
		{
			if (included)
			{
				ColorStateList normalTextColorSelector = ContextCompat.getColorStateList(getContext(),
						R.color.text_selector_normal);
				ColorStateList darkGrayTextColorSelector = ContextCompat.getColorStateList(getContext(),
						R.color.text_selector_dark_gray);
				
				priceText.setTextColor(normalTextColorSelector);
				quantityText.setTextColor(normalTextColorSelector);
				totalText.setTextColor(normalTextColorSelector);
				if (remainingQuantityText != null)
				{
					remainingQuantityText.setTextColor(normalTextColorSelector);
				}
				refundText.setTextColor(darkGrayTextColorSelector);
			} else
			{
				ColorStateList scarletTextColorSelector = ButtonSelectors.scarletColors(getContext());
				priceText.setTextColor(scarletTextColorSelector);
				quantityText.setTextColor(scarletTextColorSelector);
				totalText.setTextColor(scarletTextColorSelector);
				if (remainingQuantityText != null)
				{
					remainingQuantityText.setTextColor(scarletTextColorSelector);
				}
				refundText.setTextColor(scarletTextColorSelector);
			}	
		}
	}
}
