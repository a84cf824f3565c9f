/*
 * Shows a grid of user names taken from the report's user details and reports taps to an
 * OnUserSelectedListener as adapter positions. The report's list is read on every call, so the
 * item count, bind and getUser all index the same list. The listener is set after construction
 * through setOnUserSelectedListener. A tap while no listener is set is only logged.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

public class UserGridAdapter extends RecyclerView.Adapter<UserGridAdapter.UserViewHolder>
{
    private OnUserSelectedListener listener;
    /**
     * An instance field taken from the runtime class, used as the tag for the missing-listener
     * log.
     */
    private final String TAG = getClass().getName();
    private BatchReportDetailed report;

    public UserGridAdapter(BatchReportDetailed report)
    {
        this.report = report;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ViewGroup container;
        private TextView label;

        public UserViewHolder(View view)
        {
            super(view);
            container = view.findViewById(R.id.container);
            label = view.findViewById(R.id.label);
            // Only the container is made clickable, not the whole item view.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (listener != null) {
                // getAdapterPosition returns -1 when the holder has no current position. That
                // value is logged below but still passed to the listener, so the listener sees -1
                // in that case.
                int position = this.getAdapterPosition();

                if (position == -1)
                {
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + String.valueOf(-1));
                }

                listener.onUserSelected(position);
            } else {
                PosLogger.logConfigWithTag(TAG, "onClick() - mListener is null");
            }
        }
    }

    public interface OnUserSelectedListener
    {
        void onUserSelected(int position);
    }

    public void setOnUserSelectedListener(OnUserSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateUserView(viewGroup, i);
    }

    public UserViewHolder inflateUserView(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_tag, viewGroup, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder userViewHolder, int i)
    {
        bindUserView(userViewHolder, i);
    }

    public void bindUserView(UserViewHolder userViewHolder, int i)
    {
        BatchReportUser user = report.getUserDetails().get(i);
        userViewHolder.label.setText(user.getName());
        // The grid text style is reapplied on every bind.
        userViewHolder.label.setTextAppearance(userViewHolder.label.getContext(), R.style.TextView_Grid_Item_Normal);
    }

    @Override
    public int getItemCount()
    {
        return report.getUserDetails().size();
    }

    /**
     * Returns the user for a position reported by onUserSelected. It reads the same list the grid
     * binds from, so indexes line up.
     */
    public BatchReportUser getUser(int position)
    {
        return report.getUserDetails().get(position);
    }
}
