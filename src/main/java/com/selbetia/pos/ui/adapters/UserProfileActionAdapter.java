/*
 * Shows the profile screen's actions as tappable tiles and passes the tapped ProfileAction to the
 * hosting context. The constructor casts the context to OnActionSelectedListener, so a context
 * that does not implement it fails with ClassCastException at construction. Each bind colours the
 * tile background, icon tint and label from the action's colour resource through ButtonSelectors.
 * It also sets the icon, icon background and text from the action's other resource ids. Before any
 * lookup, a click is checked against the bounds of the actions list.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.activity.UserProfileMainActivity;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class UserProfileActionAdapter extends RecyclerView.Adapter<UserProfileActionAdapter.ActionViewHolder>
{
    private static final String TAG = UserProfileActionAdapter.class.getName();
    private Context context;
    private OnActionSelectedListener listener;
    private List<UserProfileMainActivity.ProfileAction> actions;

    public UserProfileActionAdapter(Context context, List<UserProfileMainActivity.ProfileAction> actions)
    {
        this.context = context;
        // A null context casts to null, and onClick then logs instead of calling the listener.
        this.listener = (OnActionSelectedListener)context;
        this.actions = actions;
    }

    public interface OnActionSelectedListener
    {
        void onActionSelected(UserProfileMainActivity.ProfileAction action);
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ViewGroup container;
        ImageView icon;
        iM3TextView label;

        public ActionViewHolder(View view)
        {
            super(view);
            container = view.findViewById(R.id.container);
            container.setOnClickListener(this);
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
        }

        @Override
        public void onClick(View view)
        {
            int position = this.getAdapterPosition();

            // Rejects -1, which getAdapterPosition returns when the holder has no current
            // position, and any stale index at or past the list's end. It logs and returns without
            // calling the listener.
            if (position < 0 || position >= actions.size()) {
                AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + String.valueOf(position));
                return;
            }

            if (listener != null) {
                listener.onActionSelected(actions.get(position));
            } else {
                PosLogger.logConfigWithTag(TAG, "onClick() mListener is null");
            }
        }
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateActionView(viewGroup, i);
    }

    public ActionViewHolder inflateActionView(ViewGroup viewGroup, int i)
    {
        // Inflates with the constructor's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.user_profile_action_item, viewGroup, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder actionViewHolder, int i)
    {
        bindActionView(actionViewHolder, i);

    }

    public void bindActionView(ActionViewHolder actionViewHolder, int i)
    {
        // Position i maps directly to actions.get(i). This list is the same one onClick checks
        // against.
        UserProfileMainActivity.ProfileAction action = actions.get(i);

        // The tile background, the icon tint and the label colour are all built from
        // action.colorResId, so the three colours match.
        actionViewHolder.container.setBackground(ButtonSelectors.resourceStates(context, action.colorResId));
        actionViewHolder.icon.setImageResource(action.iconResId);
        actionViewHolder.icon.setBackground(ContextCompat.getDrawable(context, action.backgroundResId));
        ImageViewCompat.setImageTintList(actionViewHolder.icon, ButtonSelectors.resourceColors(context, action.colorResId));
        actionViewHolder.label.setText(context.getString(action.textResId));
        actionViewHolder.label.setTextColor(ButtonSelectors.resourceColors(context, action.colorResId));
    }

    @Override
    public int getItemCount()
    {
        // The count is the size of the action list as passed.
        return actions.size();
    }
}
