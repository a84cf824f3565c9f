/*
 * Binds completed transactions from a database cursor into RecyclerView rows, reading columns by
 * name: completion time, user, order type, status, totals and transaction number. The constructor
 * picks one separator that both the date pattern and the tokenizer in bindViewHolder use, which
 * lets the bold span start exactly after the date. The transaction status sets the amount's
 * background, the indicator colour and which of three borders is visible. The row whose
 * transaction number equals selectedTransactionNumber is drawn selected. Clicks and long clicks
 * report the adapter position to optional listeners.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class CompletedOrdersAdapter extends CursorRecyclerAdapter<CompletedOrdersAdapter.CompletedOrderViewHolder> {

    private final SimpleDateFormat dateFormat;
    private Context context;
    /**
     * -1 means nothing is selected. A row is selected only when its TRANSACTIONNUMBER column
     * equals this value.
     */
    private long selectedTransactionNumber = -1;
    private String separator;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public CompletedOrdersAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
        // Three spaces keep the date and the time on one line; a newline puts the time on a second
        // line.
        this.separator = AppSettings.isHardwareSetupRequired() ? "   " : "\n";
        // The separator is quoted as a literal inside the pattern, so it appears unchanged between
        // the "MM/dd/yy" date and the "h:mm a" time.
        this.dateFormat = new SimpleDateFormat("MM/dd/yy" + "'" + separator + "'" + "h:mm a", Locale.getDefault());
        // Completion times are shown in the time zone from AppSettings, not the device default.
        dateFormat.setTimeZone(AppSettings.getTimeZone());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    @Override
    public CompletedOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CompletedOrderViewHolder viewHolder, Cursor cursor) {
        bindViewHolder(viewHolder, cursor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the selected state on the old row and
     * sets it on the new one.
     */
    public void setSelectedTransactionNumber(long selectedTransactionNumber) {
        this.selectedTransactionNumber = selectedTransactionNumber;
        notifyDataSetChanged();
    }

    public long getSelectedTransactionNumber() {
        return selectedTransactionNumber;
    }

    public class CompletedOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private iM3TextView dateTimeView;
        private iM3TextView serverNameView;
        private iM3TextView orderTypeView;
        private iM3TextView statusView;
        private iM3TextView amountView;
        private ViewGroup container;
        private iM3TextView transactionNumberView;
        private ImageView incompleteBorder;
        private ImageView cancelledBorder;
        private ImageView refundedBorder;
        private ImageView indicator;

        public CompletedOrderViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            dateTimeView = (iM3TextView) itemView.findViewById(R.id.date_time);
            transactionNumberView = (iM3TextView) itemView.findViewById(R.id.txt_transaction_number);
            serverNameView = (iM3TextView) itemView.findViewById(R.id.txt_server_name);
            orderTypeView = (iM3TextView) itemView.findViewById(R.id.txt_order_type);
            statusView = (iM3TextView) itemView.findViewById(R.id.txt_transaction_status);
            amountView = (iM3TextView) itemView.findViewById(R.id.txt_transaction_amount);
            incompleteBorder = (ImageView) itemView.findViewById(R.id.border_incomplete);
            cancelledBorder = (ImageView) itemView.findViewById(R.id.border_cancelled);
            refundedBorder = (ImageView) itemView.findViewById(R.id.border_refunded);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is ignored. When the holder has no position,
            // NO_POSITION (-1) is logged and still passed on, so the listener receives -1 in that
            // case.
            if (itemClickListener != null) {
                int pos = getAdapterPosition();
                if(pos == RecyclerView.NO_POSITION)
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, String.format("onClick() - getAdapterPosition() returned %s", String.valueOf(RecyclerView.NO_POSITION)));
                itemClickListener.onItemClick(pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only when a long-click listener exists, which consumes the event so no
            // ordinary click follows.
            boolean handled = false;
            if (itemLongClickListener != null) {
                int pos = getAdapterPosition();
                if(pos == RecyclerView.NO_POSITION)
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, String.format("onLongClick() - getAdapterPosition() returned %s", String.valueOf(RecyclerView.NO_POSITION)));
                itemLongClickListener.onItemLongClick(pos);
                handled = true;
            }
            return handled;
        }

    }

    public CompletedOrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_orders_transaction_list_item, parent, false);
        return new CompletedOrderViewHolder(view);
    }

    public void bindViewHolder(CompletedOrderViewHolder holder, Cursor cursor) {
        // validState is true only for the ReadyToUpload record status. It decides which background
        // the amount gets further down.
        boolean validState = TransactionRecordStatus.fromKey(cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"))) == TransactionRecordStatus.ReadyToUpload;
        // fromKey can yield null for an unmatched key, and every later use of completedStatus
        // checks for that.
        TransactionStatusType completedStatus = TransactionStatusType.fromKey(cursor.getInt(cursor.getColumnIndex("TRANSACTIONSTATUSTYPEID")));

        // Each text view is null-checked, so a layout may leave any of them out. The container,
        // indicator and borders are used without checks and must exist.
        if(holder.dateTimeView != null) {
            long completionDateTime = cursor.getLong(cursor.getColumnIndex("COMPLETIONDATETIME"));
            Date date = new Date(completionDateTime);
            SpannableString spannableString = new SpannableString(dateFormat.format(date));
            // StringTokenizer treats each separator character as a delimiter. The "MM/dd/yy" part
            // contains neither spaces nor newlines, so the first token is the eight-character date
            // and the bold span runs from index 8 to the end, covering the separator and the time.
            StringTokenizer stringTokenizer = new StringTokenizer(spannableString.toString(), separator);
            String date1 = stringTokenizer.nextToken();
            // Everything after the date part gets the bold typeface
            spannableString.setSpan(new FontSpan(FontSpan.loadBoldTypeface(context)), date1.length(), spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.dateTimeView.setText(spannableString);
        }

        if(holder.serverNameView != null) {
            String userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
            holder.serverNameView.setText(userName);
        }

        if(holder.orderTypeView != null) {
            String orderType = cursor.getString(cursor.getColumnIndex("ORDERTYPE"));
            // An empty or null order type shows "N/A".
            if (!TextUtils.isEmpty(orderType)) {
                holder.orderTypeView.setText(orderType);
            } else {
                holder.orderTypeView.setText("N/A");
            }
        }

        if(holder.statusView != null) {
            if (completedStatus != null) {
                holder.statusView.setText(completedStatus.displayName);
            } else {
                holder.statusView.setText("N/A");
            }
        }

        if(holder.amountView != null) {
            BigDecimal total = null;

            // A suspended order shows what is still owed. For example, a TOTALDUE of 20.00 with a
            // TOTALPAID of 7.50 shows 12.50. A due amount of zero or less leaves total null, so
            // "N/A" is shown. Every other status shows GRANDTOTAL.
            if (completedStatus == TransactionStatusType.Suspended) {
                BigDecimal totalDue = new BigDecimal(cursor.getString(cursor.getColumnIndex("TOTALDUE")));
                if (totalDue.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal paid = new BigDecimal(cursor.getString(cursor.getColumnIndex("TOTALPAID")));
                    if (paid.compareTo(BigDecimal.ZERO) > 0) {
                        totalDue = totalDue.subtract(paid);
                    }
                    total = totalDue;
                }
            } else {
                total = new BigDecimal(cursor.getString(cursor.getColumnIndex("GRANDTOTAL")));
            }

            if (total != null) {
                holder.amountView.setText(CurrencyFormatter.format(true, total));
            } else {
                holder.amountView.setText("N/A");
            }
            // ReadyToUpload records get the light background. Otherwise Cancelled and
            // PartiallyRefunded get the dark one, and all other statuses, including an unknown
            // one, get mint.
            if (validState) {
                holder.amountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_light_selector));
            } else {
                if (completedStatus != null) {
                    switch (completedStatus) {
                        case Cancelled:
                        case PartiallyRefunded:
                            holder.amountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_dark_selector));
                            break;
                        default:
                            holder.amountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_mint_selector));
                            break;
                    }
                } else {
                    holder.amountView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_mint_selector));
                }
            }
        }
        if(holder.transactionNumberView != null) {
            String transactionNumber = cursor.getString(cursor.getColumnIndex("TRANSACTIONNUMBER"));
            holder.transactionNumberView.setText(String.format(context.getString(R.string.completed_order_transaction_number), transactionNumber));
        }
        // The background is reset on every bind. The selection check reads TRANSACTIONNUMBER again
        // as a long so it can be compared with selectedTransactionNumber.
        holder.container.setBackground(ButtonSelectors.mintStates(context));
        if (cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")) == selectedTransactionNumber) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }

        // Cancelled shows an amber indicator with the cancelled border. Refunded and
        // PartiallyRefunded show burnt orange with the refunded border. Failed shows scarlet with
        // the incomplete border. Anything else hides all of them. Each branch sets all four views,
        // so a recycled row never keeps the previous row's marks.
        if (completedStatus != null && completedStatus.equals(TransactionStatusType.Cancelled)) {
            holder.indicator.setColorFilter(ContextCompat.getColor(context, R.color.color_amber));
            holder.indicator.setVisibility(View.VISIBLE);
            holder.refundedBorder.setVisibility(View.GONE);
            holder.cancelledBorder.setVisibility(View.VISIBLE);
            holder.incompleteBorder.setVisibility(View.GONE);
        } else if (completedStatus != null && (completedStatus.equals(TransactionStatusType.PartiallyRefunded)
                || completedStatus.equals(TransactionStatusType.Refunded))) {
            holder.indicator.setColorFilter(ContextCompat.getColor(context, R.color.color_burnt_orange));
            holder.indicator.setVisibility(View.VISIBLE);
            holder.refundedBorder.setVisibility(View.VISIBLE);
            holder.cancelledBorder.setVisibility(View.GONE);
            holder.incompleteBorder.setVisibility(View.GONE);
        } else if (completedStatus != null && completedStatus.equals(TransactionStatusType.Failed)) {
            holder.indicator.setColorFilter(ContextCompat.getColor(context, R.color.color_scarlet));
            holder.indicator.setVisibility(View.VISIBLE);
            holder.refundedBorder.setVisibility(View.GONE);
            holder.cancelledBorder.setVisibility(View.GONE);
            holder.incompleteBorder.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.refundedBorder.setVisibility(View.GONE);
            holder.cancelledBorder.setVisibility(View.GONE);
            holder.incompleteBorder.setVisibility(View.GONE);
        }
    }

}
