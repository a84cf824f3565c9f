/*
 * Lists the wrappers chosen for refund, one row each showing the item title, a quantity line, the
 * wrapper's adjustment as currency, and a stack of modifier names. Rows are reused through a
 * holder kept in the view tag. getItems returns the list reference the adapter was built with.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.ui.misc.CartItemWrapper;
import com.tmobile.pospro.R;

import java.util.List;

public class SelectedRefundItemsAdapter extends ArrayAdapter<CartItemWrapper>
{
	/**
	 * Holds the list passed to the constructor, the same reference handed to the superclass.
	 */
	private List<CartItemWrapper> items;
	
	public SelectedRefundItemsAdapter(Context context, List<CartItemWrapper> paymentItemList)		
	{
		super(context, R.layout.refund_items_list_item, paymentItemList);
		
		items = paymentItemList;
	}
	
	public List<CartItemWrapper> getItems()
	{
		return items;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SelectedItemViewHolder holder;

		if (convertView == null)
		{
			// Inflates the selected-item layout; its views are found once here and kept in the tag
			// for reuse.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.refund_items_selected_item_list_item,
					parent, false);							
			
			holder = new SelectedItemViewHolder();		
			holder.modifiersContainer = (LinearLayout) convertView.findViewById(R.id.modifiers_container);
			holder.itemNameText = (TextView) convertView.findViewById(R.id.item_name);
			holder.itemQuantityText = (TextView) convertView.findViewById(R.id.item_quantity);
			holder.itemAmountText = (TextView) convertView.findViewById(R.id.item_amount);
			
			convertView.setTag(holder);
		} else
		{
			holder = (SelectedItemViewHolder) convertView.getTag();
		}
		
		final CartItemWrapper cartItemWrapper = getItem(position);
		// The quantity line below formats the absolute value of the wrapper's extended price, so a
		// value of -2 prints as 2 through the quantity format string.
		CartItem cartItem = cartItemWrapper.getCartItem();
		
		// Name
		holder.itemNameText.setText(cartItem.getTitle());
		
		// Quantity
		holder.itemQuantityText.setText(String.format(
				getContext().getString(R.string.cart_item_quantity), 
				TextFormatUtils.toPlainDecimal(cartItemWrapper.getExtendedPrice().abs())));
					
		// Amount
		holder.itemAmountText.setText(
				CurrencyFormatter.format(true,
						cartItemWrapper.getAdjustment()));
			
		// Modifiers
		if (cartItem.getModifiers() != null && cartItem.getModifiers().size() > 0)
		{
			// The container is emptied first because a recycled row still holds the modifier views
			// of its previous item. One inflated row per modifier is then appended.
			LinearLayout modifiersContainer = holder.modifiersContainer;
			modifiersContainer.removeAllViews();
			
			for (CartItemModifier modifier : cartItem.getModifiers())
			{
				// Inflated with no parent, so the layout's own root parameters are not applied;
				// addView then gives it the container's default parameters.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
						R.layout.cart_fragment_list_item_modifiers, null);
				TextView modifierText = (TextView) layout.findViewById(R.id.modifier_name);
				modifierText.setText(modifier.getTitle());
				modifierText.setVisibility(View.VISIBLE);		
				
				modifiersContainer.addView(layout);
			}
			modifiersContainer.setVisibility(View.VISIBLE);
		} else
		{
			// Hidden without clearing, so old modifier views stay in the container but are not
			// shown.
			holder.modifiersContainer.setVisibility(View.GONE);
		}	
			
		return convertView;
	}
		
	private class SelectedItemViewHolder
	{		
		public TextView itemNameText;
		public LinearLayout modifiersContainer;
		public TextView itemQuantityText;
		public TextView itemAmountText;
	}
}
