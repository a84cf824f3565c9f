/*
 * Fills an ArrayAdapter-backed list with shift actions, each showing its label and either a
 * currency amount or a time and date in the app's time zone. Rows are reused through a holder kept
 * in the view's tag, so inflation and findViewById run only for new rows.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.ui.misc.LabeledValue;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ShiftActionAdapter extends ArrayAdapter<LabeledValue> {

    /**
     * The pattern gives the hour without a leading zero, the minutes and the AM/PM marker, then a
     * comma and month/day/two-digit year; the constructor sets the time zone from AppSettings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a', 'M/d/yy", Locale.getDefault());

    public ShiftActionAdapter(Context context, List<LabeledValue> actions) {
        super(context, R.layout.time_clock_shift_action_list_item, actions);
        dateFormat.setTimeZone(AppSettings.getTimeZone());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShiftActionViewHolder viewHolder;

        // A null convertView means nothing can be reused, so a row is inflated and its holder is
        // stored as the view's tag; otherwise the stored holder is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.time_clock_shift_action_list_item, parent, false);

            viewHolder = new ShiftActionViewHolder();
            viewHolder.actionText = (TextView) convertView.findViewById(R.id.action);
            viewHolder.detailsText = (TextView) convertView.findViewById(R.id.details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShiftActionViewHolder) convertView.getTag();
        }

        LabeledValue action = getItem(position);
        viewHolder.actionText.setText(action.getLabel());
        // An amount takes precedence, formatted with the true flag of CurrencyFormatter; the date
        // is shown only when the amount is null.
        if (action.getAmount() != null) {
            viewHolder.detailsText.setText(CurrencyFormatter.format(true, action.getAmount()));
        } else {
            viewHolder.detailsText.setText(dateFormat.format(action.getDate()));
        }

        return convertView;
    }

    private class ShiftActionViewHolder {
        public TextView actionText, detailsText;
    }
}
