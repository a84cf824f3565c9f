/*
 * Shows one details card for each report user: summary totals, counts and amounts for sales,
 * refunds and tips, a tip percentage, and a breakdown by tender. bindUserView works out the
 * derived figures from the user's BigDecimal totals. It then rebuilds the tender rows by inflating
 * one child view per tender into tendersContainer, followed by a bold total row. The user whose id
 * is -1 is labelled as the totals for all users. Views are inflated with the parent's context, so
 * the adapter holds no Context of its own.
 */
package com.selbetia.pos.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class UserDetailsAdapter extends RecyclerView.Adapter<UserDetailsAdapter.UserDetailsViewHolder>
{
    /**
     * Kept as passed. Position i always shows users.get(i).
     */
    private List<BatchReportUser> users;

    public UserDetailsAdapter(List<BatchReportUser> users)
    {
        this.users = users;
    }

    public class UserDetailsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView userName;
        private TextView subtotalValue;
        private TextView discountValue;
        private TextView taxFeeValue;
        private TextView tipsValue;
        private TextView summaryTotalValue;
        private TextView salesCount;
        private TextView salesAmount;
        private TextView refundsCount;
        private TextView refundsAmount;
        private TextView tipsCollectedCount;
        private TextView tipsCollectedAmount;
        private TextView tipsRefundedCount;
        private TextView tipsRefundedAmount;
        private TextView tipsPercentValue;
        private ViewGroup tendersContainer;

        public UserDetailsViewHolder(View view)
        {
            super(view);
            userName = view.findViewById(R.id.user_name);
            subtotalValue = view.findViewById(R.id.subtotal_value);
            discountValue = view.findViewById(R.id.discount_value);
            taxFeeValue = view.findViewById(R.id.tax_fee_value);
            tipsValue = view.findViewById(R.id.tips_value);
            summaryTotalValue = view.findViewById(R.id.summary_total_value);
            salesCount = view.findViewById(R.id.sales_count);
            salesAmount = view.findViewById(R.id.sales_amount);
            refundsCount = view.findViewById(R.id.refunds_count);
            refundsAmount = view.findViewById(R.id.refunds_amount);
            tipsCollectedCount = view.findViewById(R.id.tips_collected_count);
            tipsCollectedAmount = view.findViewById(R.id.tips_collected_amount);
            tipsRefundedCount = view.findViewById(R.id.tips_refunded_count);
            tipsRefundedAmount = view.findViewById(R.id.tips_refunded_amount);
            tipsPercentValue = view.findViewById(R.id.tips_percent_value);
            tendersContainer = view.findViewById(R.id.tenders_container);
        }
    }

    @Override
    public UserDetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateUserView(viewGroup, i);
    }

    public UserDetailsViewHolder inflateUserView(ViewGroup viewGroup, int i)
    {
        // Uses the parent's context, as the adapter has none of its own.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_report_user_details_item, viewGroup, false);
        return new UserDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserDetailsViewHolder userViewHolder, int i)
    {
        bindUserView(userViewHolder, i);
    }

    /**
     * Fills every summary field from the user at position i, then replaces the tender breakdown.
     */
    public void bindUserView(UserDetailsViewHolder userViewHolder, int i)
    {
        BatchReportUser user = users.get(i);

        // An id of -1 marks the aggregate row for all users
        if(user.getId() == -1) {
            userViewHolder.userName.setText(R.string.reports_fragment_totals_for_all);
        } else {
            userViewHolder.userName.setText(user.getName());
        }
        userViewHolder.subtotalValue.setText(CurrencyFormatter.format(false, user.getSubtotal()));
        userViewHolder.discountValue.setText(CurrencyFormatter.format(false, user.getDiscountTotal()));
        userViewHolder.taxFeeValue.setText(CurrencyFormatter.format(false, user.getTaxAndFeeTotal()));
        // The tips shown are collected tips plus refunded tips.
        userViewHolder.tipsValue.setText(CurrencyFormatter.format(false, user.getTipsCollectedTotal().add(user.getTipsRefundedTotal())));
        // Summary total = subtotal + discount + tax and fee + collected tips + refunded tips. For
        // example, 100.00 + 0 + 8.00 + 15.00 + 0 gives 123.00.
        userViewHolder.summaryTotalValue.setText(CurrencyFormatter.format(false, user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal()).add(user.getTipsCollectedTotal()).add(user.getTipsRefundedTotal())));
        userViewHolder.salesCount.setText(String.valueOf(user.getSalesCount()));
        // The sales amount leaves out collected tips. A sales total of 115.00 with 15.00 in tips
        // shows 100.00.
        userViewHolder.salesAmount.setText(CurrencyFormatter.format(false, user.getSalesTotal().subtract(user.getTipsCollectedTotal())));
        userViewHolder.refundsCount.setText(String.valueOf(user.getRefundCount()));
        // The refund amount removes refunded tips in the same way.
        userViewHolder.refundsAmount.setText(CurrencyFormatter.format(false, user.getRefundTotal().subtract(user.getTipsRefundedTotal())));
        userViewHolder.tipsCollectedCount.setText(String.valueOf(user.getTipsCollectedCount()));
        userViewHolder.tipsCollectedAmount.setText(CurrencyFormatter.format(false, user.getTipsCollectedTotal()));
        userViewHolder.tipsRefundedCount.setText(String.valueOf(user.getTipsRefundedCount()));
        userViewHolder.tipsRefundedAmount.setText(CurrencyFormatter.format(false, user.getTipsRefundedTotal()));
        // The tip percentage compares tips with the amount spent before tips.
        BigDecimal totalTips = user.getTipsCollectedTotal().add(user.getTipsRefundedTotal());
        BigDecimal totalSpent = user.getSubtotal().add(user.getDiscountTotal()).add(user.getTaxAndFeeTotal());
        // The division runs only when both values are above zero, so a zero total spent never
        // reaches BigDecimal.divide, which would throw. In every other case the percentage shows
        // zero. With 15.00 in tips and 108.00 spent, the ratio of about 0.139 is cut to
        // CurrencyFormatter's scale and rounding mode.
        if (totalTips.compareTo(BigDecimal.ZERO) > 0 && totalSpent.compareTo(BigDecimal.ZERO) > 0) {
            userViewHolder.tipsPercentValue.setText(TextFormatUtils.formatPercent(totalTips.divide(totalSpent, CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode())));
        } else {
            userViewHolder.tipsPercentValue.setText(TextFormatUtils.formatPercent(BigDecimal.ZERO));
        }
        // Running totals over the user's tenders, used by the closing total row.
        int totalTenderCount = 0;
        BigDecimal totalTenderAmount = BigDecimal.ZERO;
        // Each bind clears tendersContainer first, so a recycled holder drops the rows from its
        // earlier bind.
        userViewHolder.tendersContainer.removeAllViews();
        for (BatchReportTender tender : user.getTenders()) {
            totalTenderCount += tender.getQuantity();
            totalTenderAmount = totalTenderAmount.add(tender.getTotalAmount());
            addTenderRow(userViewHolder.tendersContainer, tender.getName(), tender.getQuantity(), tender.getTotalAmount(), -1);
        }
        // The total row is always added, even when the user has no tenders; in that case it shows
        // a count of 0 and a zero amount.
        addTenderRow(userViewHolder.tendersContainer, userViewHolder.tendersContainer.getContext().getString(R.string.reports_fragment_total), totalTenderCount, totalTenderAmount, R.style.TextView_Bold_Medium);
    }

    @Override
    public int getItemCount()
    {
        return users.size();
    }

    // A style of -1 keeps the layout's default text appearance
    private void addTenderRow(ViewGroup tendersContainer, String tenderName, int count, BigDecimal amount, int bookStyle)
    {
        // Each row is inflated without attaching and then added at the end of the container, so
        // rows appear in the order they are added.
        View view = LayoutInflater.from(tendersContainer.getContext()).inflate(R.layout.users_report_user_details_tender_item, tendersContainer, false);

        // The same style is applied to the label, quantity and amount so the three cells of a row
        // match.
        TextView label = view.findViewById(R.id.label);
        label.setText(tenderName);
        if (bookStyle != -1) {
            label.setTextAppearance(label.getContext(), bookStyle);
        }

        TextView quantity = view.findViewById(R.id.quantity);
        quantity.setText(String.valueOf(count));
        if (bookStyle != -1) {
            quantity.setTextAppearance(quantity.getContext(), bookStyle);
        }

        TextView tenderAmount = view.findViewById(R.id.amount);
        tenderAmount.setText(CurrencyFormatter.format(false, amount));
        if (bookStyle != -1) {
            tenderAmount.setTextAppearance(tenderAmount.getContext(), bookStyle);
        }

        tendersContainer.addView(view);
    }
}
