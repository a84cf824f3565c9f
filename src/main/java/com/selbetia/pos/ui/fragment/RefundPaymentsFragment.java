/*
 * Holds the payments chosen to receive a refund and shows them in a list with their combined
 * total. The host activity implements the callback interface and is told once the views exist.
 * Each call to updateSelectedPayment adds, replaces or removes one payment, matched by tender
 * number, then builds a new adapter over the list and recomputes the total from that adapter.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.adapters.SelectedTenderAdapter;
import com.selbetia.pos.ui.misc.TenderState;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RefundPaymentsFragment extends BaseFragment2 {

    private RefundPaymentsFragmentCallbacks callbacks;

    private ListView paymentList;
    private TextView emptyView;
    private TextView refundTotalView;

    private SelectedTenderAdapter adapter;
    /**
     * Null until the first non-null payment is passed; getSelectedPayments returns this same list
     * object, so the caller sees later changes.
     */
    private List<TenderState> selectedPayments;

    public List<TenderState> getSelectedPayments() {

        return selectedPayments;
    }

    public static RefundPaymentsFragment newInstance() {
        RefundPaymentsFragment fragment = new RefundPaymentsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            callbacks = (RefundPaymentsFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            PosLogger.logConfigWithTag(tag, activity.toString() + " doesn't implement RefundItemsPaymentFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.refund_items_tender_payments_fragment, container, false);

        paymentList = (ListView) v.findViewById(R.id.selected_payments_list);
        emptyView = (TextView) v.findViewById(R.id.empty_selected_payments);
        refundTotalView = (TextView)v.findViewById(R.id.refund_total);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The views are found in onCreateView before this call, so the host may call
        // updateSelectedPayment from the callback.
        callbacks.onPaymentsFragmentReady(this);
    }

    /**
     * A null payment shows the empty view without changing selectedPayments; the total is then
     * recomputed from whatever adapter was last set.
     */
    public void updateSelectedPayment(TenderState payment, boolean removing) {

        if (payment == null) {
            paymentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            if (selectedPayments == null) {
                selectedPayments = new ArrayList<TenderState>();
            }

            // Only the first payment with a matching tender number is removed, and nothing changes
            // if none matches; the break right after remove ends the for-each loop before its
            // iterator is used again.
            if (removing) {
                // Remove the selected payment that has the same tender number
                for (TenderState p : selectedPayments) {

                    if (p.getTender().getTenderNumber() == payment.getTender().getTenderNumber()) {
                        selectedPayments.remove(p);
                        break;
                    }
                }
            }
            else {

                // A match keeps its position: with [A#1, B#2], a new B#2 gives [A#1, newB#2],
                // while C#3 gives [A#1, B#2, C#3].
                boolean replaced = false;

                // Replace the selected payment that has the same tender number at its
                // position, or append the payment if none matches.
                //
                for (int i = 0; i < selectedPayments.size(); i++) {
                    TenderState ts = selectedPayments.get(i);

                    if (ts.getTender().getTenderNumber() == payment.getTender().getTenderNumber()) {
                        selectedPayments.remove(i);
                        selectedPayments.add(i, payment);
                        replaced = true;
                        break;
                    }
                }

                if (!replaced) {
                    selectedPayments.add(payment);
                }
            }

            // A new adapter is created on every call rather than notifying the existing one.
            if (selectedPayments.size() > 0) {
                adapter = new SelectedTenderAdapter(getActivity(), selectedPayments);
                paymentList.setAdapter(adapter);
                emptyView.setVisibility(View.GONE);
                paymentList.setVisibility(View.VISIBLE);
            }
            else {
                paymentList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        updateTotal();
    }

    /**
     * Zero is shown until an adapter has been set; after that the total is whatever the current
     * adapter computes.
     */
    private void updateTotal() {

        BigDecimal total = BigDecimal.ZERO;

        if (adapter != null) {
            total = adapter.getTotal();
        }

        refundTotalView.setText(CurrencyFormatter.format(true, total));
    }

    public interface RefundPaymentsFragmentCallbacks {
        public void onPaymentsFragmentReady(RefundPaymentsFragment refundPaymentsFragment);
    }
}
