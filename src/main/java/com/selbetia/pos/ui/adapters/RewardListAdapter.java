/*
 * Shows loyalty rewards in a RecyclerView list, each row bound from a RewardWrapper that pairs a
 * RewardDto with a selected flag. Binding picks the row's display name and mirrors the wrapper's
 * selection on the container and indicator. Taps pass the wrapper to the listener given in the
 * constructor; the adapter never changes a wrapper's selection itself, so any change shows only
 * once the adapter is notified and rebinds.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbetia.pos.library.webservices.transferobjects.RewardDto;
import com.selbetia.pos.ui.misc.RewardWrapper;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.RewardViewHolder> {
    private Context context;
    private RewardSelectionListener listener;
    /**
     * Held by reference and read on every bind and tap, so a caller that changes it must notify
     * the adapter.
     */
    private List<RewardWrapper> items;

    public RewardListAdapter(Context context, List<RewardWrapper> items, RewardSelectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.loyalty_reward_list_item, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        RewardWrapper reward = items.get(position);
        RewardDto isPubRewardDto = reward.getReward();

        // Fall back from name to description to the default reward name
        String rewardName = context.getResources().getString(R.string.loyalty_customer_info_default_reward_name);
        // TextUtils.isEmpty treats null and an empty string alike, so a reward with a null name
        // but a description of "Free coffee" shows "Free coffee".
        if (!TextUtils.isEmpty(isPubRewardDto.getName())) {
            rewardName = isPubRewardDto.getName();
        } else if (!TextUtils.isEmpty(isPubRewardDto.getDescription())) {
            rewardName = isPubRewardDto.getDescription();
        }

        holder.rewardName.setText(rewardName);

        // Both branches set both views because holders are recycled; setSelected puts the
        // container in the selected state that its drawables can react to.
        if (reward.isSelected()) {
            holder.mainContainer.setSelected(true);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.mainContainer.setSelected(false);
            holder.selectedIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        iM3TextView rewardName;
        ImageView selectedIndicator;
        RelativeLayout mainContainer;

        public RewardViewHolder(View itemView) {
            super(itemView);
            rewardName = (iM3TextView) itemView.findViewById(R.id.reward_name);
            selectedIndicator = (ImageView) itemView.findViewById(R.id.selected_image);
            mainContainer = (RelativeLayout) itemView.findViewById(R.id.main_container);

            // The listener sits on the whole row view, not only on the main container.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the holder's current position so the reward matches the row tapped; a tap during
            // a layout change (NO_POSITION) is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onRewardSelected(items.get(position));
            }
        }
    }

    /**
     * Receives the tapped row's wrapper; it is called from the click handler on the main thread.
     */
    public interface RewardSelectionListener {
        void onRewardSelected(RewardWrapper reward);
    }
}
