/*
 * Lists legacy loyalty rewards through an ArrayAdapter, reusing rows via a view holder stored in
 * each row's tag. The reward whose id equals LegacyLoyaltyDetailsActivity.continueWithoutRewardsId
 * is drawn as a full mint button with no use container, while every other reward shows its
 * description on a transparent label beside a separate mint-pressed use container.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;
import com.selbetia.pos.ui.activity.LegacyLoyaltyDetailsActivity;
import com.tmobile.pospro.R;

import java.util.List;

public class LegacyLoyaltyRewardAdapter extends ArrayAdapter<LegacyLoyaltyReward> {
    public LegacyLoyaltyRewardAdapter(Context context, List<LegacyLoyaltyReward> rewardList) {
        super(context, R.layout.legacy_loyalty_reward_item, rewardList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegacyRewardViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.legacy_loyalty_reward_item, parent, false);

            viewHolder = new LegacyRewardViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.useContainer = (LinearLayout) convertView.findViewById(R.id.use_container);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups in the branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LegacyRewardViewHolder) convertView.getTag();
        }

        // Both branches set visibility, backgrounds and text colour because a recycled row may
        // last have shown the other kind. The item's id must be non-null, since equals is called
        // on it.
        if (getItem(position).getId().equals(LegacyLoyaltyDetailsActivity.continueWithoutRewardsId)) {
            viewHolder.useContainer.setVisibility(View.GONE);
            viewHolder.label.setBackground(ButtonSelectors.mintDimPressedStates(getContext()));
            viewHolder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_inverse));
        } else {
            viewHolder.useContainer.setVisibility(View.VISIBLE);
            viewHolder.label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_bg_transparent_selector));
            viewHolder.useContainer.setBackground(ButtonSelectors.mintDimPressedStates(getContext()));
            viewHolder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal));
        }

        viewHolder.label.setText(getItem(position).getDescription());

        return convertView;
    }

    private class LegacyRewardViewHolder {
        public TextView label;
        public LinearLayout useContainer;
    }
}
