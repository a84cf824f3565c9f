/*
 * ArrayAdapter that shows legacy loyalty rewards with a remove button on each row and reports a
 * remove tap, with its row position and reward, to the listener given at construction. Rows reuse
 * inflated views through a holder stored in the view's tag.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.tmobile.pospro.R;

import java.util.List;

public class LoyaltyRewardAdapter extends ArrayAdapter<LegacyLoyaltyReward>
{
	private OnRewardRemoveListener listener;

	public LoyaltyRewardAdapter(Context context, List<LegacyLoyaltyReward> data, OnRewardRemoveListener listener)
	{
		super(context, R.layout.external_loyalty_list_item, data);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final RewardViewHolder holder;

		// A fresh view is inflated and its holder attached as the tag; a recycled view hands back
		// the holder it already carries.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.external_loyalty_list_item, parent, false);

			holder = new RewardViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.name);
			holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);

			convertView.setTag(holder);
		}
		else
		{
			holder = (RewardViewHolder) convertView.getTag();
		}

		final LegacyLoyaltyReward reward = getItem(position);
		// A reward with a null description shows the not_available string.
		holder.label.setText(reward.getDescription() == null ? getContext().getString(R.string.not_available) : reward.getDescription());

		holder.removeButton.setTextColor(ButtonSelectors.getRemoveTint(getContext()));
		// A new click listener is set on each bind and captures this bind's position and reward,
		// so a recycled row reports the reward it shows now.
		holder.removeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Called without a null check, so the listener given to the constructor has to be
				// non-null.
				listener.onRemove(position, reward);
			}
		});

		return convertView;
	}

	private class RewardViewHolder
	{
		public TextView label;
		private Button removeButton;
	}

	public interface OnRewardRemoveListener
	{
		void onRemove(int position, LegacyLoyaltyReward reward);
	}
}
