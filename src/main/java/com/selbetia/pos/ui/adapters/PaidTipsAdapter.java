/*
 * Lists UserWrapper entries in an ArrayAdapter as paid-tip rows, each showing the server's
 * formatted name, a currency amount and a status icon. Rows whose amount is above zero get the
 * done icon with mint tint and normal text colour; zero or negative amounts get the plain icon and
 * dark grey text. Selection is a flag on each wrapper plus a selectedTip reference kept by the
 * adapter. selectTip and clearSelection change both without calling notifyDataSetChanged, so
 * callers must refresh the list themselves.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.misc.UserWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class PaidTipsAdapter extends ArrayAdapter<UserWrapper> {

    /**
     * Besides selectTip, getView also reassigns this whenever it draws a wrapper flagged as
     * selected.
     */
    private UserWrapper selectedTip;

    public PaidTipsAdapter(Context context, List<UserWrapper> list) {
        super(context, R.layout.cash_drawer_paid_tips_list_item, list);
    }

    public UserWrapper getSelectedTip() {
        return selectedTip;
    }

    /**
     * Does not unset an earlier selected wrapper; call clearSelection first to keep only one
     * selected.
     */
    public void selectTip(UserWrapper tip) {
        tip.setSelected(true);
        selectedTip = tip;
    }

    public void clearSelection() {
        if (null != selectedTip) {
            selectedTip.setSelected(false);
            selectedTip = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaidTipViewHolder holder;

        // Views are looked up once per inflated row and stored in its tag, and recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cash_drawer_paid_tips_list_item, parent, false);
            holder = new PaidTipViewHolder();

            holder.container = (LinearLayout)convertView.findViewById(R.id.container);
            holder.serverLabel = (TextView)convertView.findViewById(R.id.server);
            holder.amountLabel = (TextView)convertView.findViewById(R.id.paid_tip_amount);
            holder.tipImage = (ImageView)convertView.findViewById(R.id.paid_tip_image);

            convertView.setTag(holder);
        } else {
            holder = (PaidTipViewHolder)convertView.getTag();
        }

        final UserWrapper list = getItem(position);
        UserResponseDto server = list.getUser();
        boolean selected = list.isSelected();

        holder.serverLabel.setText(UserHelper.formatName(server.getFirstName(), server.getLastName(), false));

        // Must be non-null, since both the formatter and compareTo below use it.
        BigDecimal paidTipAmount = list.getPrimaryAmount();
        holder.amountLabel.setText(CurrencyFormatter.format(true, paidTipAmount));

        // A positive amount means the tip has been paid
        if (paidTipAmount.compareTo(BigDecimal.ZERO) > 0) {
            holder.amountLabel.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_selector_normal));
            holder.tipImage.setImageResource(R.drawable.ic_paid_tips_done_40);
            ImageViewCompat.setImageTintList(holder.tipImage, ButtonSelectors.mintDividerColors(getContext()));
        } else {
            // Reached for zero and negative amounts; compareTo ignores scale, so 0.00 counts as
            // zero here.
            holder.amountLabel.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_selector_dark_gray));
            holder.tipImage.setImageResource(R.drawable.ic_paid_tips);
            ImageViewCompat.setImageTintList(holder.tipImage, ButtonSelectors.defaultDrawableColors(getContext()));
        }

        // The background is set on every call so recycled rows always carry the purple states.
        holder.container.setBackground(ButtonSelectors.purpleStates(getContext()));

        // Both branches set the state because a recycled row may still be marked selected from
        // another wrapper.
        if (selected) {
            selectedTip = list;
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }

        return convertView;
    }

    static class PaidTipViewHolder {

        LinearLayout container;
        TextView serverLabel;
        TextView amountLabel;
        ImageView tipImage;

    }

}
