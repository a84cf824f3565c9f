/*
 * Shows a list of discount wrappers as grid cells, coloring each cell by the one scope given at
 * construction and filling its label and value from the wrapped discount. Selected and
 * auto-applied state are read from each wrapper at bind time, not kept in the adapter. Taps go
 * from a view holder to the listener as an adapter position, which getItem turns back into a
 * wrapper; findItem looks a wrapper up by discount id instead.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.tmobile.pospro.R;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>
{
	/**
	 * The caller's list, stored by reference and not copied, so the caller's own changes show once
	 * the adapter is notified.
	 */
	private final List<DiscountWrapper> items;
	/**
	 * The view holder's click handler calls this without a null check, so it has to be set before
	 * the first tap.
	 */
	private OnDiscountClickListener listener;
	/**
	 * One scope for the whole adapter; it picks the background, value text color and indicator
	 * color of every cell.
	 */
	private DiscountScope scope;
	private Context context;

	public DiscountAdapter(Context context, List<DiscountWrapper> items, DiscountScope scope)
	{
		this.context = context;
		this.items = items;
		this.scope = scope;
	}

	public void setListener(OnDiscountClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.grid_item_complex, parent, false);

		return new DiscountViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DiscountViewHolder holder, int position)
	{
		DiscountWrapper wrapper = items.get(position);
		boolean selected = wrapper.isSelected();
		DiscountDto dto = wrapper.getDiscount();
		boolean autoApplied = wrapper.isAutoApplied();

		// The indicator view is optional in the layout, so it is colored only when findViewById
		// found it.
		switch (scope)
		{
			case Order:
				holder.container.setBackground(ButtonSelectors.getOrderDiscountBackground(context));
				holder.value.setTextColor(ButtonSelectors.getOrderDiscountTextColor(context));

				if (holder.indicator != null)
				{
					holder.indicator.setBackground(ButtonSelectors.getColorDrawable(holder.label.getContext(), R.color.color_burnt_orange));
				}

				break;
			case Item:
				holder.container.setBackground(ButtonSelectors.getItemDiscountBackground(context));
				holder.value.setTextColor(ButtonSelectors.getItemDiscountTextColor(context));

				if (holder.indicator != null)
				{
					holder.indicator.setBackground(ButtonSelectors.getColorDrawable(holder.label.getContext(), R.color.color_im3orange));
				}
				break;
			case Loyalty:
				holder.container.setBackground(ButtonSelectors.getLoyaltyDiscountBackground(context));
				holder.value.setTextColor(ButtonSelectors.getLoyaltyDiscountTextColor(context));

				if (holder.indicator != null)
				{
					holder.indicator.setBackground(ButtonSelectors.getColorDrawable(holder.label.getContext(), R.color.color_blue));
				}
				break;
		}

		android.support.v4.widget.ImageViewCompat.setImageTintList(holder.negateIcon, ButtonSelectors.getRemoveTint(context));

		holder.label.setText(dto.getName());

		// The value is shown only when the type carries a set value: a non-null percentage for
		// Percentage, a non-null amount for Amount, and never for ItemPrice or TotalPrice. The
		// default branch only logs, so a recycled holder keeps whatever value visibility its
		// previous bind left.
		switch (dto.getDiscountType())
		{
			case Percentage:
				if (dto.getSetPercentage() != null)
				{
					holder.value.setText(String.format(context.getString(R.string.percentage_string), PercentFormatter.formatPercent(dto.getSetPercentage())));
					holder.showDetails();
				}
				else
				{
					holder.hideDetails();
				}
				break;
			case Amount:
				if (dto.getSetAmount() != null)
				{
					holder.value.setText(CurrencyFormatter.format(true, dto.getSetAmount()));
					holder.showDetails();
				}
				else
				{
					holder.hideDetails();
				}
				break;
			case ItemPrice:
				holder.hideDetails();
				break;
			case TotalPrice:
				holder.hideDetails();
				break;
			default:
				PosLogger.logConfig("Discount Adapter: Discount has Unknown DiscountType");
		}

		if (selected)
		{
			holder.container.setSelected(true);
		}
		else
		{
			holder.container.setSelected(false);
		}

		// The remove icon shows only when the discount is neither auto-applied nor selected; for
		// example autoApplied false and selected false gives VISIBLE, and either one true gives
		// GONE.
		if(autoApplied) {
			holder.negateIcon.setVisibility(View.GONE);
		} else {
			if(selected)
				holder.negateIcon.setVisibility(View.GONE);
			else
				holder.negateIcon.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Linear scan that returns the first wrapper whose discount id matches, or null when none
	 * does.
	 */
	public DiscountWrapper findItem(DiscountDto discount)
	{
		for(DiscountWrapper wrapper : items)
		{
			if(wrapper.getDiscount().getDiscountId() == discount.getDiscountId())
			{
				return wrapper;
			}
		}

		return null;
	}

	/**
	 * Returns null when the list is null or the position is at or past its size.
	 */
	public DiscountWrapper getItem(int position)
	{
		return (items != null) && (items.size() > position) ? items.get(position) : null;
	}

	public class DiscountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private ViewGroup container;
		private View divider;
		private View indicator;
		private TextView label;
		private TextView value;
		private ImageView negateIcon;

		public DiscountViewHolder(View view)
		{
			super(view);

			// divider and indicator may be absent from the layout and stay null, which is why
			// every use of them is null-checked.
			container = (ViewGroup) view.findViewById(R.id.container);
			divider = view.findViewById(R.id.divider);
			indicator = view.findViewById(R.id.item_indicator);
			label = (TextView) view.findViewById(R.id.label);
			value = (TextView) view.findViewById(R.id.value);
			negateIcon = (ImageView) view.findViewById(R.id.negate_icon);

			view.setOnClickListener(this);
		}

		/**
		 * The value and its divider are shown or hidden together.
		 */
		public void showDetails()
		{
			if (divider != null)
			{
				divider.setVisibility(View.VISIBLE);
			}

			value.setVisibility(View.VISIBLE);
		}

		public void hideDetails()
		{
			if (divider != null)
			{
				divider.setVisibility(View.GONE);
			}

			value.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v)
		{
			// The position is passed on as returned, which RecyclerView reports as NO_POSITION
			// (-1) while the holder has no settled position.
			int position = getAdapterPosition();

			listener.onItemClick(position);
		}
	}

	public interface OnDiscountClickListener
	{
		void onItemClick(int position);
	}

	public enum DiscountScope
	{
		Order, Item, Loyalty
	}
}
