/*
 * Shows a checkout's payments and order totals. The host activity must implement
 * PaymentFragmentCallbacks, and onViewCreated calls onFragmentReady so the host can push data.
 * Once that happens, the host can call showPayments with a live balance and tenders, or
 * updateCartView with a finished cart. The fragment binds its views once in onCreateView, then
 * shows or hides them on each update. A retained PaymentViewModel holds the current Cart and a
 * flag saying whether a tax breakdown exists. The tax-summary toggle reads that flag, and
 * confirmed tender removals go back to the host through removeTender2.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.ui.adapters.TenderListAdapter;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A Payments List Fragment
 * <p>
 * Activities that contain this fragment must implement the {@link PaymentFragmentCallbacks} interface
 * to handle interaction events.
 * Use the {@link PaymentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaymentFragment extends BaseFragment2
{
	/**
	 * Log tag for every message this class writes, including the one logged by the nested
	 * PaymentViewModel constructor.
	 */
	private static final                               String       TAG = PaymentFragment.class.getName();
    /**
     * Obtained through ViewModelProviders in onCreate, so the stored cart and tax flag outlive
     * view recreation, such as after a rotation.
     */
    private                                            PaymentViewModel viewModel;
    /**
     * Set in onAttach only when the activity implements the interface; onViewCreated and the
     * remove-tender dialog call through it.
     */
    private PaymentFragmentCallbacks paymentCallbacks;
	private TextView remainingBalanceAmount;
	private ListView paymentsList;
	private TextView emptyPaymentsLabel;
	private TextView transactionStatus;
	private TextView transactionDatetime;
	private TextView transactionError;
	private View divider;
	private RelativeLayout commonTotalsRoot;
	private TextView subtotalAmount;
	private View discountContainer;
	private TextView discountAmount;
	private TextView taxAmount;
	private View tipContainer;
	private TextView tipAmount;
	private TextView totalAmount;
	private TextView itemCount;
	private ImageView taxSummaryImage;
	private ScrollView taxSummaryScroll;
	private LinearLayout transactionDetailsContainer;
	private LinearLayout remainingBalanceContainer;
	private TextView trainingModeLabelTransactionTop;
	private TextView trainingModeLabelTransactionBottom;
	private TextView trainingModeLabelTop;
	private TextView trainingModeLabelBottom;
	/**
	 * Replaced with a new adapter each time showPayments or updateCartView has tenders to list.
	 */
	private TenderListAdapter tendersAdapter;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of PaymentFragment.
     */
    public static PaymentFragment newInstance()
    {
        // No arguments are passed; all content arrives later through showPayments or
        // updateCartView.
        return new PaymentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The view model is fetched here, before onCreateView, so the tax-summary click listener
        // and updateCartView can rely on it.
        super.onCreate(savedInstanceState);
        // Retrieve the ViewModel
        viewModel = initViewModel();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This makes sure that the container Activity has implemented
        // the callback interface. If not, it logs the problem
        try
        {
            // Fails with ClassCastException when the host does not implement
            // PaymentFragmentCallbacks; that case is only logged and the field keeps its previous
            // value.
            paymentCallbacks = (PaymentFragmentCallbacks) activity;
        } catch (ClassCastException e)
        {
            PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement PaymentFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Get the View
        View view = inflater.inflate(R.layout.payment_list_fragment, container, false);

        // Setup the table view
        paymentsList = (ListView) view.findViewById(R.id.payments_list);
        emptyPaymentsLabel = (TextView) view.findViewById(R.id.empty_payments_label);

        // The restricted branch is logged as portrait; in it, transaction status views live in the
        // host activity's layout instead of this fragment's.
        if (isRestrictedMode())
        {
            PosLogger.log(Level.FINE, TAG, "[Portrait] Configuring Transaction Status Views");

            // Retrieve controls from the hosting Activity
            if (!(getActivity() instanceof CheckoutMainActivity))
            {
                // When the host is CheckoutMainActivity these four fields stay null, and
                // updateCartView checks each of them for null before use.
                transactionDetailsContainer = (LinearLayout) getActivity().findViewById(R.id.completed_orders_transaction_details_container);
                transactionStatus = (TextView) getActivity().findViewById(R.id.transaction_status);
                transactionDatetime = (TextView) getActivity().findViewById(R.id.transaction_datetime);
                transactionError = (TextView) getActivity().findViewById(R.id.transaction_error);
                transactionError.setTextColor(ButtonSelectors.scarletColors(getActivity()));
            }
        } else
        {
            PosLogger.log(Level.FINE, TAG, "[Landscape] Configuring Transaction Status Views");

            // In the unrestricted layout the status views come from this fragment's own layout, so
            // they are non-null after this point.
            transactionDetailsContainer = (LinearLayout) view.findViewById(R.id.transaction_status_container);
            transactionStatus = (TextView) view.findViewById(R.id.transaction_status);
            transactionDatetime = (TextView) view.findViewById(R.id.transaction_datetime);
            transactionError = (TextView) view.findViewById(R.id.transaction_error);
            transactionError.setTextColor(ButtonSelectors.scarletColors(getActivity()));
        }

        // Retrieve control references
        divider = view.findViewById(R.id.divider);
        remainingBalanceContainer = (LinearLayout) view.findViewById(R.id.remaining_balance_container);
        remainingBalanceAmount = (TextView) view.findViewById(R.id.remaining_balance_amount);
        commonTotalsRoot = (RelativeLayout) view.findViewById(R.id.common_totals_root);
        subtotalAmount = (TextView) view.findViewById(R.id.receipt_subtotal_amount);
        discountContainer = view.findViewById(R.id.discount_container);
        discountAmount = (TextView) view.findViewById(R.id.receipt_discounttotal_amount);
        taxAmount = (TextView) view.findViewById(R.id.receipt_tax_amount);
        tipContainer = view.findViewById(R.id.tip_container);
        tipAmount = (TextView) view.findViewById(R.id.receipt_tip_amount);
        totalAmount = (TextView) view.findViewById(R.id.receipt_total_amount);
        itemCount = (TextView) view.findViewById(R.id.receipt_item_count);
        taxSummaryScroll = (ScrollView) view.findViewById(R.id.tax_summary_scroll_container);
        taxSummaryImage = (ImageView) view.findViewById(R.id.tax_summary_image);
        // The tint list comes from ButtonSelectors, and the icon's selected state is flipped when
        // the summary opens or closes.
        ImageViewCompat.setImageTintList(taxSummaryImage, ButtonSelectors.textNormalColors(getActivity()));
        taxSummaryImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the breakdown: an open panel closes. A closed panel opens only when the
                // last updateTaxSummary found taxes; otherwise a toast is shown instead.
                if (taxSummaryScroll.isShown())
                {
                    hideTaxSummary();
                } else if (viewModel.hasTaxes)
                {
                    // Rotating by 180 degrees flips the icon to signal the expanded state;
                    // hideTaxSummary resets it to 0.
                    taxSummaryImage.setRotation(180f);
                    taxSummaryImage.setSelected(true);
                    taxSummaryScroll.setVisibility(View.VISIBLE);
                } else
                {
                    DeviceHelper.showToast(getString(R.string.cart_no_tax_summary), Toast.LENGTH_SHORT);
                }
            }
		});

		// The training-mode labels are bound only under this exact condition, and updateCartView
		// repeats the same test before touching them.
		if (AuthSettings.isTrainingMode() && !isRestrictedMode())
		{
			trainingModeLabelTop = (TextView) view.findViewById(R.id.training_mode_label_top);
			trainingModeLabelBottom = (TextView) view.findViewById(R.id.training_mode_label_bottom);
			trainingModeLabelTransactionBottom = (TextView) view.findViewById(R.id.training_mode_label_transaction_bottom);
			trainingModeLabelTransactionTop = (TextView) view.findViewById(R.id.training_mode_label_transaction_top);
			// With no cart loaded yet, both transaction labels start visible; updateCartView
			// adjusts them once a cart arrives.
			trainingModeLabelTransactionBottom.setVisibility(View.VISIBLE);
			trainingModeLabelTransactionTop.setVisibility(View.VISIBLE);
		}

		return view;
    }

    /**
     * @return the ViewModel to be used by this Fragment
     */
    private PaymentViewModel initViewModel()
    {
        // Retrieve an instance of the ViewModel associated with this particular Fragment
        viewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        // Assigns the field as well as returning it, so onCreate's assignment stores the same
        // instance.
        return viewModel;
    }

    private void hideTaxSummary()
    {
        // Puts the icon and panel back in their collapsed state; updateCartView calls this before
        // rebuilding the tax rows.
        taxSummaryImage.setRotation(0f);
        taxSummaryImage.setSelected(false);
        taxSummaryScroll.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view field the host may trigger updates for is already
        // bound.
        paymentCallbacks.onFragmentReady(PaymentFragment.this);
    }

    public void onDataChanged()
    {
    }

    public void showPayments(BigDecimal remainingBalance, List<TxDbTender> tenders, final boolean isRefund)
    {
        // Builds a list of the given tenders whose credit status is neither Pending nor Voided. It
        // shows the balance, then lists those tenders with a remove action, or shows the empty
        // label when none remain. For example, tenders with Approved, Pending and Voided statuses
        // leave one row.
        PosLogger.logInvokedWith(Level.FINE, TAG, remainingBalance);

        // Save the Tenders
		List<TxDbTender> pendingTenders = null;

        // Apply the filter to the provided tenders
        if (tenders != null
            && tenders.size() > 0)
        {
            // Initialize the list we are going to track
            pendingTenders = new ArrayList<>();

            // Filter the tenders
            for (TxDbTender tender : tenders)
            {
                // Both Pending and Voided are excluded; a null or empty tenders argument leaves
                // the list null, which takes the empty-label path below.
                if (tender.getTenderCreditStatusType() != TenderCreditStatusType.Pending
                    && tender.getTenderCreditStatusType() != TenderCreditStatusType.Voided)
                {
                    pendingTenders.add(tender);
                }
            }
		}

		// Change the displayed balance to negative if we are processing a refund
		BigDecimal orderTotal = remainingBalance;
		// For refunds the sign is flipped for display only, so a remaining balance of 12.50 is
		// shown as -12.50.
		if (isRefund)
		{
			orderTotal = orderTotal.negate();
		}

        // Both the divider and the balance row are made visible here because updateCartView(null)
        // hides them.
        remainingBalanceAmount.setText(CurrencyFormatter.format(true, orderTotal));
        divider.setVisibility(View.VISIBLE);
        remainingBalanceContainer.setVisibility(View.VISIBLE);

        if (pendingTenders != null
            && pendingTenders.size() > 0)
        {
            // Each row's remove action goes through confirmRemoveTender with the same refund flag,
            // so the dialog amount gets the same sign as the list.
            tendersAdapter = new TenderListAdapter(getActivity(), pendingTenders, isRefund, new TenderListAdapter.TenderRemoveListener()
            {
                @Override
                public void onRemove(TxDbTender tender)
                {
                    confirmRemoveTender(tender, isRefund);
                }
            });
            paymentsList.setAdapter(tendersAdapter);
            emptyPaymentsLabel.setVisibility(View.GONE);
            paymentsList.setVisibility(View.VISIBLE);
            tendersAdapter.notifyDataSetChanged();
            // Passing the item count scrolls toward the last row, so the newest tender is in view.
            paymentsList.smoothScrollToPosition(tendersAdapter.getCount());
        } else
        {
            // The payments empty-label text differs from the completed-order one that
            // updateCartView uses.
            paymentsList.setVisibility(View.GONE);
            emptyPaymentsLabel.setText(getString(R.string.payment_method_empty_payments_label));
            emptyPaymentsLabel.setVisibility(View.VISIBLE);
        }
    }

    private void confirmRemoveTender(final TxDbTender tenderToRemove, final boolean isRefund)
    {
        // The order amount is negated for refunds, matching the sign shown in the list.
        BigDecimal orderAmount = tenderToRemove.getOrderAmount();

        if (isRefund)
        {
            // Change the displayed amount to negative
            orderAmount = orderAmount.negate();
        }

        String removeTenderDescription = "";
        // Builds the text inserted into the confirmation message; a payment type not matched by
        // any branch leaves it as an empty string.
        if (tenderToRemove.getPaymentType() == PaymentType.Cash
                || tenderToRemove.getPaymentType() == PaymentType.Check)
        {
            removeTenderDescription = tenderToRemove.getPaymentType()
                                                    .toString()
                    + " " + CurrencyFormatter.format(false, orderAmount);
        } else if (tenderToRemove.getPaymentType() == PaymentType.GiftCertificate)
        {
            removeTenderDescription = getString(R.string.payment_method_gift_certificate) + " "
                                      + CurrencyFormatter.format(false, orderAmount);
        } else if (tenderToRemove.getPaymentType() == PaymentType.CreditCard
                   || tenderToRemove.getPaymentType() == PaymentType.DebitCard)
        {
            PaymentCardType type = tenderToRemove.getPaymentCardType();

            // Card tenders read as card type, a space and an asterisk, then the last four digits
            // taken from the redacted info, then the amount. A null card type just drops the type
            // part, leaving the text to start with " *".
            removeTenderDescription = (type != null ? type.toString() : "")
                                      + " *" + CardUtils.getLastFour(tenderToRemove.getRedactedInfo())
                                      + " " + CurrencyFormatter.format(false, orderAmount);
        } else if (tenderToRemove.getPaymentType() == PaymentType.GiftCard)
        {
            removeTenderDescription = getString(R.string.payment_method_gift_card) + " *" + CardUtils.getLastFour(tenderToRemove.getRedactedInfo())
                                      + " " + CurrencyFormatter.format(false, orderAmount);
        } else if (tenderToRemove.getPaymentType() == PaymentType.CustomTender)
        {
            // Custom tenders use the name stored in their custom fields instead of the payment
            // type.
            removeTenderDescription = tenderToRemove.getCustomFields()
                                                    .getCustomTenderName()
                                      + " " + CurrencyFormatter.format(false, orderAmount);
        }
        String title = getString(R.string.please_confirm);
        // The dialog_removetender_message resource is a format string that receives the
        // description as its single argument.
        String message = String.format(getString(R.string.dialog_removetender_message), removeTenderDescription);
        String buttonText1 = getString(R.string.yes);
        DialogInterface.OnClickListener button1OnClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                paymentCallbacks.removeTender2(tenderToRemove);
            }
        };
        String buttonText2 = getString(R.string.cancel);
        // No listener is attached to Cancel, so only the Yes button reaches the host through
        // removeTender2.
        DialogInterface.OnClickListener button2OnClickListener = null;
        DialogHelper.showTwoButtonAlert(getActivity(), title, message, buttonText1, button1OnClickListener, buttonText2, button2OnClickListener);
    }

    public void clearCart()
    {
        // A null cart hides the totals and shows the empty payments label; the cart stored in the
        // view model is not reset.
        updateCartView(null);
    }

    public Cart getCart()
    {
        // Returns the last non-null cart given to updateCartView, since a null argument never
        // overwrites it.
        return viewModel.cart;
    }

    public void updateCartView(final Cart cart)
    {
        PosLogger.logInvoked(Level.FINE, TAG);

        // A non-null cart is stored in the view model, then drives the status line, the completion
        // time, the error indicator, the totals and the tax breakdown. A null cart hides the
        // transaction, balance and totals sections.
        if (cart != null)
        {
            // Store the provided Cart
            viewModel.cart = cart;

            // Build the Order Status
            String statusMsg = cart.getTransactionStatusType().displayName + " #" + cart.getTransactionNumber();

            // Update the Order Status
            if (transactionStatus != null)
            {
                transactionStatus.setText(statusMsg);
            }

            // Update the Transaction Datetime
            if (cart.getTransactionCompletionDateTime() != null)
            {
                // Formats the completion time in the app's configured time zone rather than the
                // device's, using the pattern month/day/year, then "@", then hour:minute am/pm.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy @ h:mm a", Locale.getDefault());
                sdf.setTimeZone(AppSettings.getTimeZone());

                if (transactionDatetime != null)
                {
                    transactionDatetime.setText(sdf.format(cart.getTransactionCompletionDateTime()));
                    transactionDatetime.setVisibility(View.VISIBLE);
                }
            } else if (transactionDatetime != null)
            {
                transactionDatetime.setVisibility(View.GONE);
            }

            // Update the Error text / container
            if (!isRestrictedMode())
            {
                // Only in the unrestricted layout is this container sure to exist; in restricted
                // mode it may be null or belong to the activity.
                transactionDetailsContainer.setVisibility(View.VISIBLE);
            }

            // A non-empty error message shows the error marker, and tapping the details container
            // then opens a dialog with the full message.
            if (!TextUtils.isEmpty(cart.getTransactionErrorMessage()))
            {
                if (transactionError != null)
                {
                    transactionError.setVisibility(View.VISIBLE);
                }

                // Setup error container click listener
                if (transactionDetailsContainer != null)
                {
                    // The listener captures this cart, which is why a cart without an error clears
                    // it below.
                    transactionDetailsContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            DialogHelper.showTitledAlert(getActivity(),
                                                         getString(R.string.error),
                                                         cart.getTransactionErrorMessage());
                        }
                    });
                }
            } else
            {
                if (transactionError != null)
                {
                    transactionError.setVisibility(View.GONE);
                }

                // Remove error container click listener
                if (transactionDetailsContainer != null)
                {
                    // Removing the listener stops a tap from showing the error of a cart loaded
                    // earlier.
                    transactionDetailsContainer.setOnClickListener(null);
                }
            }

            totalAmount.setText(CurrencyFormatter.format(true, cart.getGrandTotal()));

            // Terminal devices show only the grand total: subtotal and tax rows are removed, and
            // the tax icon is made INVISIBLE so it still keeps its space.
            if (AppSettings.isTerminalDevice())
            {
                getView().findViewById(R.id.subtotal_container).setVisibility(View.GONE);
                getView().findViewById(R.id.tax_container).setVisibility(View.GONE);
                // Because of this early branch, hasTaxes is not recomputed on terminal devices.
                taxSummaryImage.setVisibility(View.INVISIBLE);
            } else
            {
                subtotalAmount.setText(CurrencyFormatter.format(false, cart.getSubtotal()));

                if (cart.containsDiscounts())
                {
                    discountAmount.setText(CurrencyFormatter.format(false, cart.getDiscountTotal()));
                    discountContainer.setVisibility(View.VISIBLE);
                } else
                {
                    discountContainer.setVisibility(View.GONE);
                }
                taxAmount.setText(CurrencyFormatter.format(false, cart.getTaxAmount()));

                // Collapses any open breakdown so its rows can be rebuilt for the new cart.
                hideTaxSummary();

                // Only Show tips if we have something entered
                if (cart.getTotalTips().compareTo(BigDecimal.ZERO) != 0)
                {
                    // compareTo ignores scale, so a tip total of 0.00 counts as zero and the row
                    // stays hidden.
                    tipAmount.setText(CurrencyFormatter.format(false, cart.getTotalTips()));
                    tipContainer.setVisibility(View.VISIBLE);
                } else
                {
                    tipContainer.setVisibility(View.GONE);
                }

                // The item count chooses the plural form and also fills the format argument; for
                // example, a quantity of 3 picks the plural for 3 and gives it the value 3.
                itemCount.setText(String.format(getResources().getQuantityString(R.plurals.cart_item_count, cart.getItemCountWithQty().intValue()), Integer.valueOf(cart.getItemCountWithQty().intValue())));

                // Also sets viewModel.hasTaxes, which the tax-icon click listener reads.
                updateTaxSummary(cart);
            }

            // Both are shown again after a null cart may have hidden them.
            divider.setVisibility(View.VISIBLE);
            commonTotalsRoot.setVisibility(View.VISIBLE);
        } else
        {
            // Clearing hides the sections that the non-null branch shows; the tender list is
            // handled separately below.
            if (!isRestrictedMode())
            {
                transactionDetailsContainer.setVisibility(View.GONE);
            }
            remainingBalanceContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            commonTotalsRoot.setVisibility(View.GONE);
        }

		if (cart != null)
		{
			// Display the remaining tenders
			final List<TxDbTender> remainingTenders = cart.getValidHistoricalTenders();
			// Keeps the cart's valid historical tenders except those that are both not authorized
			// and cancelled; a tender that is only one of those stays listed.
			final List<TxDbTender> pendingTenders = new ArrayList<>();
			if (remainingTenders != null && remainingTenders.size() > 0)
			{
				for (TxDbTender remainingTender : remainingTenders)
				{
					// Both conditions must hold for a tender to be skipped.
					if (TenderUtils.isNotAuthorized(remainingTender) && TenderUtils.isCancelled(remainingTender))
					{
						continue;
					}
					pendingTenders.add(remainingTender);
				}
			}

			if (!pendingTenders.isEmpty())
			{
				// A completed order's list is read-only: the refund flag is false and there is no
				// remove listener.
				tendersAdapter = new TenderListAdapter(getActivity(), pendingTenders, false, null);
				paymentsList.setAdapter(tendersAdapter);
				emptyPaymentsLabel.setVisibility(View.GONE);
				paymentsList.setVisibility(View.VISIBLE);
				tendersAdapter.notifyDataSetChanged();
				paymentsList.smoothScrollToPosition(tendersAdapter.getCount());
			} else
			{
				paymentsList.setVisibility(View.GONE);
				// Used both when the cart has no listable tenders and when no cart is given.
				emptyPaymentsLabel.setText(getString(R.string.completed_order_no_payments_to_show));
				emptyPaymentsLabel.setVisibility(View.VISIBLE);
			}

        } else
        {
            paymentsList.setVisibility(View.GONE);
            emptyPaymentsLabel.setText(getString(R.string.completed_order_no_payments_to_show));
            emptyPaymentsLabel.setVisibility(View.VISIBLE);
        }

		// Matches the condition in onCreateView, so these label fields are bound whenever this
		// block runs.
		if(AuthSettings.isTrainingMode() && !isRestrictedMode())
		{
			if(cart != null)
			{
				// With a cart loaded, the top training label is shown and the upper transaction
				// label is hidden; with no cart, the reverse holds, and the lower transaction
				// label is visible in both cases.
				trainingModeLabelTop.setVisibility(View.VISIBLE);
				trainingModeLabelTransactionBottom.setVisibility(View.VISIBLE);
				trainingModeLabelTransactionTop.setVisibility(View.GONE);
			}
			else
			{
				trainingModeLabelTop.setVisibility(View.GONE);
				trainingModeLabelTransactionBottom.setVisibility(View.VISIBLE);
				trainingModeLabelTransactionTop.setVisibility(View.VISIBLE);
			}
		}
    }

    private void updateTaxSummary(Cart cart)
    {
        // Shows a row per tax only when the cart has taxes and no tax-exempt number; otherwise the
        // breakdown is emptied and marked as absent.
        List<CartTax> taxes = cart.getTaxes();

        if (taxes != null
            && taxes.size() > 0
            && TextUtils.isEmpty(cart.getTransactionTaxExemptNumber()))
        {
            // A non-empty tax-exempt number forces the else branch even when taxes are present, so
            // the icon click shows the no-summary toast.
            viewModel.hasTaxes = true;

            // Clear the Container
            clearTaxSummary();

            // Sort the taxes
            Collections.sort(taxes);

            // Create and add one view for each tax
            for (CartTax t : taxes)
            {
                // Inflate the View
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.cart_tax_summary_list_item, getTaxSummaryContainer(), false);

                // Fill in the text views
                ((TextView) v.findViewById(R.id.tax_name_and_rate)).setText(String.format(getString(R.string.cart_tax_summary_format), t.getName(), PercentFormatter.formatPercent(t.getRate())));
                ((TextView) v.findViewById(R.id.tax_amount)).setText(CurrencyFormatter.format(false, t.getAmount()));

                // Add it to the container
                getTaxSummaryContainer().addView(v);
            }
        } else
        {
            // Rows from a previous cart are removed here too, so an old breakdown never shows for
            // a new cart.
            viewModel.hasTaxes = false;
            clearTaxSummary();
        }
    }

    private LinearLayout getTaxSummaryContainer()
    {
        // A ScrollView holds a single direct child, and the tax rows are added to that child.
        return (LinearLayout) taxSummaryScroll.getChildAt(0);
    }

    private void clearTaxSummary()
    {
        // Called before the rows are rebuilt, so reloading the same cart does not duplicate them.
        getTaxSummaryContainer().removeAllViews();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface PaymentFragmentCallbacks
    {
        /**
         * Called from onViewCreated once the views are bound, so the host can start sending data.
         */
        void onFragmentReady(PaymentFragment fragment);

        /**
         * Called with the tender the user confirmed in the remove dialog; the host is left to do
         * the removal and refresh the list.
         */
        void removeTender2(TxDbTender tenderToRemove);
    }

    /**
     * The ViewModel to be used by the PaymentFragment
     */
    public static class PaymentViewModel extends ViewModel
    {
        /**
         * The last non-null cart passed to updateCartView; getCart returns it.
         */
        private Cart cart;
        /**
         * Set by updateTaxSummary and read by the tax-icon click listener to choose between
         * opening the breakdown and showing a toast.
         */
        private boolean hasTaxes;

        /**
         * Logs each new instance; the same instance is reused while the fragment's ViewModel store
         * lives.
         */
        public PaymentViewModel()
        {
            // Log that the ViewModel was constructed
            PosLogger.log(Level.FINE, TAG, "New ViewModel instance constructed = " + this);
        }
    }
}
