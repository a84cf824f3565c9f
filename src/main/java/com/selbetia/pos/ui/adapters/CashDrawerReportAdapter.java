/*
 * Shows batch transfer wrappers as cash drawer report rows. Each row shows the creation date with
 * the time in bold, the creating user's name, a label and colour for the transfer type, the paid
 * user for paid tips, the signed amount, and a comment line that can expand. A wrapper's selected
 * flag decides whether the comment is shown and the details icon is turned. User display names are
 * looked up once per id and cached for the life of the adapter, and getUserNames returns that same
 * map, so changes a caller makes to it affect later lookups.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.misc.BatchTransferWrapper;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Converts a list of Tx Batch Transfers ({@link BatchTransferWrapper}) into items to be displayed
 * in a list.
 */
public class CashDrawerReportAdapter extends ArrayAdapter<BatchTransferWrapper> {

    /**
     * Same two-line pattern as the tips screen: the date, a newline, then "@ " and the time, which
     * getView makes bold by splitting at "@".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy'\n@ 'h:mm a", Locale.getDefault());

    /**
     * Cache of display names keyed by user id, filled on demand and never cleared here.
     */
    private Map<Integer, String> userNamesById;

    public CashDrawerReportAdapter(Context context, List<BatchTransferWrapper> items) {
        super(context, R.layout.cash_drawer_x_report_list_item, items);
        dateFormat.setTimeZone(AppSettings.getTimeZone());
        userNamesById = new HashMap<>();
    }

    public Map<Integer, String> getUserNames() {
        return userNamesById;
    }

    /**
     * On a cache hit it returns the stored name; on a miss it asks UserHelper and stores the
     * result. For ids 5, 5 and 7 it makes two lookups.
     */
    @NonNull
    private String getUserName(int userId) {
        String userName;
        if (userNamesById.containsKey(userId)) {
            userName = userNamesById.get(userId);
        } else {
            userName = UserHelper.getUserDisplayName(userId, true);
            userNamesById.put(userId, userName);
        }
        return userName;
    }

    /**
     * Only cash in, cash out, safe drop and paid tips get their own labels; any other type shows
     * the "not available" string.
     */
    @NonNull
    private String getTransferTypeLabel(TransferType transferType) {
        String label;
        switch (transferType) {
            case CashIn:
                label = getContext().getString(R.string.management_cash_in_grid_menu);
                break;
            case CashOut:
                label = getContext().getString(R.string.management_cash_out_grid_menu);
                break;
            case SafeDrop:
                label = getContext().getString(R.string.management_safe_drop_grid_menu);
                break;
            case PaidTips:
                label = getContext().getString(R.string.management_paid_tips_grid_menu);
                break;
            default:
                label = getContext().getString(R.string.not_available);
                break;
        }
        return label;
    }

    /**
     * Uses the same four types as the label helper, each with its own colour; any other type gets
     * the default drawable colour.
     */
    @ColorInt
    private int getTransferTypeColor(TransferType transferType) {
        int color;
        switch (transferType) {
            case CashIn:
                color = ContextCompat.getColor(getContext(), R.color.color_mint);
                break;
            case CashOut:
                color = ContextCompat.getColor(getContext(), R.color.color_purple);
                break;
            case SafeDrop:
                color = ContextCompat.getColor(getContext(), R.color.color_pink);
                break;
            case PaidTips:
                color = ContextCompat.getColor(getContext(), R.color.color_aqua);
                break;
            default:
                color = ContextCompat.getColor(getContext(), R.color.drawable_default);
        }
        return color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashDrawerViewHolder viewHolder;
        // Holder pattern: the child views are looked up once per inflated row and kept in the tag
        // for reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.cash_drawer_x_report_list_item, parent, false);

            viewHolder = new CashDrawerViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.transfer_date);
            viewHolder.serverView = (TextView) convertView.findViewById(R.id.server);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.transfer_type);
            viewHolder.paidTipsServerView = (TextView) convertView.findViewById(R.id.paid_tips_server);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.detailsView = (TextView) convertView.findViewById(R.id.transfer_details);
            viewHolder.detailsImageView = (ImageView) convertView.findViewById(R.id.details_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CashDrawerViewHolder) convertView.getTag();
        }

        BatchTransferWrapper wrapper = getItem(position);
        TxDbBatchTransfer transfer = wrapper.getTransfer();
        boolean selected = getItem(position).isSelected();

        // The first token is the 8 date characters plus the newline, so the bold span starts at
        // index 9 and covers "@ " and the time.
        SpannableString formattedDate = new SpannableString(dateFormat.format(transfer.getCreationDateTime()));
        StringTokenizer tokenizer = new StringTokenizer(formattedDate.toString(), "@");
        String dateToken1 = tokenizer.nextToken();
        FontSpan fontSpan = new FontSpan(FontSpan.loadBoldTypeface(getContext()));
        formattedDate.setSpan(fontSpan, dateToken1.length(), formattedDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.dateView.setText(formattedDate);

        viewHolder.serverView.setText(getUserName(transfer.getCreationUserId()));

        TransferType transferType = transfer.getTransferTypeId();
        viewHolder.typeView.setText(getTransferTypeLabel(transferType));
        viewHolder.typeView.setTextColor(getTransferTypeColor(transferType));

        // Only paid tips show a second name, the user who was paid; for other types that line is
        // hidden so recycled rows do not keep it.
        if (transferType.equals(TransferType.PaidTips)) {
            viewHolder.paidTipsServerView.setText(getUserName(transfer.getPaidUserId()));
            viewHolder.paidTipsServerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paidTipsServerView.setVisibility(View.GONE);
        }

        BigDecimal amount = transfer.getAmount();
        viewHolder.amountView.setText(CurrencyFormatter.format(true, amount));
        // Zero and positive amounts use the normal text colour, and only a negative amount such as
        // -20.00 is scarlet, unlike the tips screen, where zero is gray.
        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
            viewHolder.amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal));
        } else {
            viewHolder.amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_scarlet));
        }

        String comment = transfer.getComment();
        // With no comment the details text is cleared, so a recycled row does not keep the
        // previous comment, and the icon tint changes.
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.detailsView.setText(comment);
            viewHolder.detailsImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_amber));
        } else {
            viewHolder.detailsView.setText("");
            viewHolder.detailsImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.bg_divider_dark));
        }

        // A selected wrapper expands its row: the comment line is shown and the details icon is
        // rotated 180 degrees. Unselected rows hide the comment and reset the rotation.
        if (selected) {
            viewHolder.detailsImageView.setSelected(true);
            viewHolder.detailsView.setVisibility(View.VISIBLE);
            viewHolder.detailsImageView.setRotation(180);
        } else {
            viewHolder.detailsImageView.setSelected(false);
            viewHolder.detailsView.setVisibility(View.GONE);
            viewHolder.detailsImageView.setRotation(0);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; it is static, so it holds no reference to the adapter.
     */
    static class CashDrawerViewHolder {
        TextView dateView;
        TextView serverView;
        TextView typeView;
        TextView paidTipsServerView;
        TextView amountView;
        TextView detailsView;
        ImageView detailsImageView;
    }

}
