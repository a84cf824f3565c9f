/*
 * Shows one open order from the local transaction store and lets the cashier combine other orders
 * into it, print a check and send items to station printers. setCart fills the order header,
 * station print status and an embedded CartFragment, and switches between the cart and empty
 * views, while showLoading covers the wait before it. In combine mode, showCombineList keeps a
 * list of transactions in step with a list of transaction numbers, with the first entry as the
 * order being combined into, and passes selections to the host through
 * OpenOrdersTransactionCallbacks. Views are bound in onContentViewReady, so the public view
 * methods need the content inflated first.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetia.pos.async.tasks.StationPrinter;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.devices.StationUtils;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.adapters.CombineOrderAdapter;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OpenOrdersTransactionFragment extends ViewStubFragment
		implements View.OnClickListener {

	public static final String TAG = OpenOrdersTransactionFragment.class.getName();

	/**
	 * Host hooks: a transaction picked from the combine list, other than the first entry, goes to
	 * onTransactionSelected, and onCartPrinted fires once station printing leaves the cart with no
	 * unprinted items.
	 */
	public interface OpenOrdersTransactionCallbacks {
		void onTransactionSelected(TxDbTransaction transaction);
		void onCartPrinted(Cart cart);
	}

	/**
	 * Set by setCallbacks or, if that was not called, taken from the activity in onAttach; stays
	 * null if neither applies.
	 */
	private OpenOrdersTransactionCallbacks callbacks;

	/**
	 * Order currently shown; null means the empty state. Check printing and station printing also
	 * use this cart.
	 */
	private Cart cart;
	/**
	 * Combine list; index 0 is the original order that the others are combined into.
	 * syncCombineTransactions edits this same object in place, so the adapter built with it is
	 * refreshed with notifyDataSetChanged.
	 */
	private List<TxDbTransaction> transactions;
	private CombineOrderAdapter combineAdapter;
	/**
	 * Created on the first database lookup and reused afterwards.
	 */
	private CartDatabaseWriter transactionLoader;

	private LinearLayout statusContainer;
	private TextView orderNumberText;
	private TextView identifierText;
	private TextView creationTimeText;
	private TextView stationPrintStatusText;
	private RelativeLayout transactionContainer;
	private FrameLayout cartContainer;
	private RelativeLayout combineContainer;
	private ListView combineListView;
	private TextView combineTotalText;
	private TextView emptyCartLabel;
	private CartFragment tempCartFragment;
	private ProgressBar progressBar;
	private TextView trainingTopLabel;
	private TextView trainingBottomLabel;
	private ImageView sliderController;

	private SimpleDateFormat dateFormat;
	/**
	 * Assigned by startCheckPrint and then used by printCheck, so printCheck runs only after a
	 * printer was obtained.
	 */
	private ReceiptPrinter printerService;

	public static OpenOrdersTransactionFragment newInstance() {
		OpenOrdersTransactionFragment fragment = new OpenOrdersTransactionFragment();
		return fragment;
	}

	public OpenOrdersTransactionFragment() {
	}

	public void setCallbacks(OpenOrdersTransactionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public Cart getCart() {
		return cart;
	}

	/**
	 * Returns numbers in combine-list order, so the first is the original order. The list exists
	 * only after showCombineList has run.
	 */
	public List<Long> getTransactionNumbers() {
		List<Long> transactionNumbers = new ArrayList<>();
		for (TxDbTransaction t : transactions) {
			transactionNumbers.add(t.getTransactionNumber());
		}
		return transactionNumbers;
	}

	/**
	 * Syncs the list first, then swaps the order view for the combine view. The adapter is built
	 * on the first call only; later calls just notify it, which works because the list stays the
	 * same object.
	 */
	public void showCombineList(List<Long> transactionNumbers) {
		syncCombineTransactions(transactionNumbers);
		transactionContainer.setVisibility(View.GONE);
		combineContainer.setVisibility(View.VISIBLE);

		if (combineAdapter == null) {
			// A delete tap and a long press both go through onTransactionSelected, which refuses
			// the original order at index 0.
			combineAdapter = new CombineOrderAdapter(getContext(), transactions,
					new CombineOrderAdapter.OnOrderDeleteListener() {
						@Override
						public void onOrderDelete(TxDbTransaction combinedTransaction) {
							onTransactionSelected(combinedTransaction);
						}
					});
			combineListView.setAdapter(combineAdapter);
			combineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					onTransactionSelected((TxDbTransaction) combineAdapter.getItem(position));
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		} else {
			combineAdapter.notifyDataSetChanged();
		}

		// Scrolling to getCount() moves to the end of the list, where newly loaded orders are
		// appended.
		combineListView.smoothScrollToPosition(combineAdapter.getCount());
		// The total is taken again from the adapter after each sync.
		combineTotalText.setText(CurrencyFormatter.format(false, combineAdapter.getTotal()));
	}

	/**
	 * Works in two passes: it drops entries whose number is not in transactionNumbers, then loads
	 * each number not yet present and appends it, so kept entries keep their positions. Example:
	 * the list holds 101 and 102 and the numbers are [102, 103]; 101 is removed and 103 is loaded,
	 * giving [102, 103]. A number repeated in the input is loaded once, because the second pass
	 * finds the copy it added earlier.
	 */
	private void syncCombineTransactions(List<Long> transactionNumbers) {
		if (transactions == null) {
			transactions = new ArrayList<>();
		}

		if (transactions.size() > 0) {
			// Iterator.remove lets entries be dropped during the loop without a
			// ConcurrentModificationException.
			Iterator<TxDbTransaction> iterator = transactions.iterator();
			while (iterator.hasNext()) {
				TxDbTransaction existing = iterator.next();
				boolean found = false;
				for (long transactionNumber : transactionNumbers) {
					if (existing.getTransactionNumber() == transactionNumber) {
						found = true;
						break;
					}
				}
				if (!found) {
					iterator.remove();
				}
			}
		}

		for (long transactionNumber : transactionNumbers) {
			boolean found = false;
			for (TxDbTransaction existing : transactions) {
				if (existing.getTransactionNumber() == transactionNumber) {
					found = true;
					break;
				}
			}

			if (!found) {
				if (transactionLoader == null) {
					transactionLoader = new CartDatabaseWriter(application);
				}
				// A missing record is skipped, so no null entry is left in the list.
				TxDbTransaction loaded = transactionLoader.getTransaction(transactionNumber);
				if (loaded != null) {
					transactions.add(loaded);
				}
			}
		}
	}

	/**
	 * Ignores a null transaction and an empty list. The match is by transaction number, so any
	 * object carrying the original's number is refused.
	 */
	private void onTransactionSelected(TxDbTransaction transaction) {
		if (transaction == null || transactions == null || transactions.size() == 0) {
			return;
		}

		// Index 0 is the order being combined into and cannot be removed from its own combine; the
		// user gets a toast instead.
		if (transaction.getTransactionNumber() == transactions.get(0).getTransactionNumber()) {
			DeviceHelper.showToast(getString(R.string.open_orders_transaction_container_combine_original_selection_required), 0);
		} else {
			callbacks.onTransactionSelected(transaction);
		}
	}

	/**
	 * Leaves combine mode and empties the list in place, so the adapter shows no rows and the
	 * total is reset from it. The adapter must already exist, which showCombineList ensures.
	 */
	public void resetCombine() {
		combineContainer.setVisibility(View.GONE);
		transactionContainer.setVisibility(View.VISIBLE);
		if (transactions != null) {
			transactions.clear();
		}
		combineAdapter.notifyDataSetChanged();
		combineTotalText.setText(CurrencyFormatter.format(false, combineAdapter.getTotal()));
	}

	/**
	 * Reads the shown cart again from the store; if its record no longer exists the screen falls
	 * back to the empty state. Does nothing before the view is inflated or when no cart is shown.
	 */
	public void reloadCombineTransactions() {
		if (!isContentInflated() || cart == null) {
			return;
		}

		if (transactionLoader == null) {
			transactionLoader = new CartDatabaseWriter(application);
		}

		if (transactionLoader.exists(cart.getTransactionNumber())) {
			setCart(PrimaryCartManager.loadCart(cart.getTransactionNumber()));
		} else {
			setCart((Cart) null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host set through setCallbacks takes priority; otherwise the activity is used if it
		// implements the interface, and a mismatch is only logged.
		if (callbacks == null) {
			try {
				callbacks = (OpenOrdersTransactionCallbacks) activity;
			} catch (ClassCastException e) {
				PosLogger.logConfigWithTag(TAG, activity.toString()
						+ " doesn't implement OpenOrdersTransactionFragmentCallbacks");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Creation-time pattern: two-digit month/day/year, a literal " @ ", then 12-hour time with
		// AM/PM, in the app's configured time zone rather than the device's.
		dateFormat = new SimpleDateFormat("MM/dd/yy' @ 'h:mm a", Locale.getDefault());
		dateFormat.setTimeZone(AppSettings.getTimeZone());
	}

	@Override
	protected void onContentViewReady(View rootView, Bundle savedInstanceState) {
		// Binds every view that setCart, showLoading and the slider methods use; these fields stay
		// null until this runs.
		transactionContainer = (RelativeLayout) rootView.findViewById(R.id.transaction_container);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		statusContainer = (LinearLayout) rootView.findViewById(R.id.transaction_status_container);
		orderNumberText = (TextView) rootView.findViewById(R.id.transaction_order_type_order_number);
		identifierText = (TextView) rootView.findViewById(R.id.transaction_identifier);
		creationTimeText = (TextView) rootView.findViewById(R.id.transaction_creation_time);
		stationPrintStatusText = (TextView) rootView.findViewById(R.id.station_print_status);
		emptyCartLabel = (TextView) rootView.findViewById(R.id.empty_cart_label);
		// The empty label is built from the sale label resource and shown upper-cased.
		emptyCartLabel.setText(getString(R.string.completed_orders_transaction_container_empty,
				getString(AppSettings.getSaleLabelRes(false))).toUpperCase());

		combineContainer = (RelativeLayout) rootView.findViewById(R.id.combine_container);
		combineListView = (ListView) rootView.findViewById(R.id.combine_order_list_view);
		combineTotalText = (TextView) rootView.findViewById(R.id.combine_total_amount);

		sliderController = (ImageView) rootView.findViewById(R.id.open_order_transaction_slider_controller);
		// The slider control is absent from some layouts, so the click listener is attached only
		// when it exists.
		if (sliderController != null) {
			sliderController.setOnClickListener(this);
		}

		// Training labels are bound only in training mode, and setCart touches them only under the
		// same check.
		if (AuthSettings.isTrainingMode()) {
			trainingTopLabel = (TextView) rootView.findViewById(R.id.open_order_training_mode_label_top);
			trainingBottomLabel = (TextView) rootView.findViewById(R.id.open_order_training_mode_label_bottom);
			trainingTopLabel.setVisibility(View.VISIBLE);
			trainingBottomLabel.setVisibility(View.VISIBLE);
		}

		cartContainer = (FrameLayout) rootView.findViewById(R.id.open_orders_cart_fragment_container);
		// Looks the cart fragment up by tag first, so building this view again reuses the existing
		// CartFragment instead of adding a second one to the container.
		tempCartFragment = (CartFragment) getFragmentManager().findFragmentByTag("OPEN_ORDER_TEMP_CART"); 
		
		if (tempCartFragment == null) {
			tempCartFragment = CartFragment.newInstance();
			getFragmentManager().beginTransaction()
				.add(R.id.open_orders_cart_fragment_container, tempCartFragment, "OPEN_ORDER_TEMP_CART")
				.commit();
		}
		
		tempCartFragment.setShowSelection(true);

		TextView combineTitle = (TextView) rootView.findViewById(R.id.txt_combine_header_title);
		combineTitle.setText(getString(R.string.open_orders_transaction_container_combine_header_title,
				getString(AppSettings.getSaleLabelRes(true))));

		TextView combineBody = (TextView) rootView.findViewById(R.id.txt_combine_header_body);
		combineBody.setText(getString(R.string.open_orders_transaction_container_combine_header_body,
				getString(AppSettings.getSaleLabelRes(true)), getString(AppSettings.getSaleLabelRes(false))));
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.open_orders_transaction_fragment;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any slider change.
		if (!isDebouncedClickAllowed()) {
			return;
		}

		if (v == sliderController) {
			toggleSlider();
		}
	}

	/**
	 * Hides the cart, the empty label and, on devices that manage it, the status container while
	 * the spinner shows; setCart hides the spinner again.
	 */
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		if (!AppSettings.isLiteOrPayAtTableDevice()
				&& !AppSettings.isRegisterHardwareSetup()) {
			statusContainer.setVisibility(View.GONE);
		}
		cartContainer.setVisibility(View.GONE);
		emptyCartLabel.setVisibility(View.GONE);
	}

	public void clearCart() {
		setCart((Cart) null);
	}

	/**
	 * A null cart shows the empty state. On a pay-at-table device, a cart that is not Suspended is
	 * not shown; the screen backs out, and a toast appears only if isOpenOrdersShown returns
	 * true.
	 */
	public void setCart(Cart cart) {
		// Assigned before the pay-at-table check, so a cart that returns early still becomes the
		// field value that getCart returns.
		this.cart = cart;

		// These defaults apply to a null cart and make the status fall through to the "none to
		// send" message.
		boolean hasStationItems = false;
		boolean hasUnprintedItems = false;
		Date mostRecentStationPrintDateTime = null;
		int unprintedItemCount = 0;

		if (this.cart != null) {
			// The cast requires the host activity to be RegisterMainActivity.
			if (AppSettings.isPayAtTableDevice()
					&& this.cart.getTransactionStatusType() != TransactionStatusType.Suspended) {
				RegisterMainActivity activity = (RegisterMainActivity) getActivity();
				if (activity.isOpenOrdersShown()) {
					activity.getHeaderBar().getBackButton().performClick();
					DeviceHelper.showToast(R.string.open_order_has_been_opened_on_another_register, 0);
				}
				return;
			}

			hasStationItems = this.cart.hasStationItems();
			hasUnprintedItems = this.cart.hasUnprintedItems();
			mostRecentStationPrintDateTime = this.cart.getMostRecentStationPrintDateTime();
			unprintedItemCount = this.cart.getUnprintedItemCount();

			tempCartFragment.setCart(this.cart, false);

			orderNumberText.setText(getString(R.string.open_order_transaction_order_type_order_number,
					getString(AppSettings.getSaleLabelRes(false)), this.cart.getTransactionOrderType(),
					this.cart.getBatchOrderNumber()));

			String identifierName = this.cart.getTransactionIdentifierName();
			if (!TextUtils.isEmpty(identifierName)) {
				identifierText.setText(identifierName);
				identifierText.setVisibility(View.VISIBLE);
			} else {
				identifierText.setVisibility(View.GONE);
			}

			creationTimeText.setText(String.format(getString(R.string.open_order_created_at),
					dateFormat.format(this.cart.getTransactionCreationDateTime())));
		}

		// Chooses one of three states: station items with some unprinted (red, with a count), all
		// sent (gray, with the last print time), or nothing to send. The plural suffix is "" for 1
		// item and "s" for 3.
		if (hasStationItems && hasUnprintedItems) {
			stationPrintStatusText.setText(String.format(
					getString(R.string.open_orders_transaction_container_not_sent_station),
					unprintedItemCount, unprintedItemCount > 1 ? "s" : ""));
			stationPrintStatusText.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_firebrick));

		} else if (hasStationItems) {
			// Fixed US locale with hour:minute AM/PM "on" month/day; no time zone is set here, so
			// the device's default zone applies, unlike dateFormat.
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a 'on' M/d", Locale.US);
			String printTime = sdf.format(mostRecentStationPrintDateTime);

			stationPrintStatusText.setText(String.format(
					getString(R.string.open_orders_transaction_container_sent_station), printTime));
			stationPrintStatusText.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.text_dark_gray));

		} else {
			stationPrintStatusText.setText(getString(R.string.open_orders_transaction_container_none_to_send_station));
			stationPrintStatusText.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.text_dark_gray));
		}

		// Reached for every cart except one rejected by the pay-at-table check, which returns
		// early and leaves the loading state as it was.
		progressBar.setVisibility(View.GONE);
		if (this.cart != null) {
			emptyCartLabel.setVisibility(View.GONE);
			// The status container is managed only on devices that are neither lite/pay-at-table
			// nor register-hardware, the same condition showLoading uses.
			if (!AppSettings.isLiteOrPayAtTableDevice()
					&& !AppSettings.isRegisterHardwareSetup()) {
				statusContainer.setVisibility(View.VISIBLE);
			}
			cartContainer.setVisibility(View.VISIBLE);
			updateStationStatusVisibility();
			// Training banners are hidden while a cart is shown and shown again on the empty
			// state.
			if (AuthSettings.isTrainingMode()) {
				trainingTopLabel.setVisibility(View.GONE);
				trainingBottomLabel.setVisibility(View.GONE);
			}

		} else {
			if (!AppSettings.isLiteOrPayAtTableDevice()
					&& !AppSettings.isRegisterHardwareSetup()) {
				statusContainer.setVisibility(View.GONE);
			}
			cartContainer.setVisibility(View.GONE);
			emptyCartLabel.setVisibility(View.VISIBLE);
			if (AuthSettings.isTrainingMode()) {
				trainingTopLabel.setVisibility(View.VISIBLE);
				trainingBottomLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Installs the background tap listener again on each toggle, then flips the state based on the
	 * status container's visibility. A background tap collapses only while the order view, not the
	 * combine view, is visible.
	 */
	private void toggleSlider() {
		// Allows the user to tap anywhere to minimize the slider
		getView().findViewById(R.id.open_orders_transaction_background)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (transactionContainer.getVisibility() == View.VISIBLE) {
							collapseSlider();
						}
					}
				});

		if (statusContainer.getVisibility() == View.VISIBLE) {
			collapseSlider();
		} else {
			expandSlider();
		}
	}

	/**
	 * Station print status is shown only on AndroidPro and AndroidRegister devices.
	 */
	private void updateStationStatusVisibility() {
		DeviceType deviceType = AppSettings.getDeviceType();

		if (deviceType == DeviceType.AndroidPro
				|| deviceType == DeviceType.AndroidRegister) {
			stationPrintStatusText.setVisibility(View.VISIBLE);
		} else {
			stationPrintStatusText.setVisibility(View.GONE);
		}
	}

	/**
	 * Rotation 0 here and 180 in expandSlider flip the slider arrow, and the host activity is told
	 * of each change, which requires it to be RegisterMainActivity.
	 */
	public void collapseSlider() {
		View openOrderTranBg = getView().findViewById(R.id.open_orders_transaction_background);

		statusContainer.setVisibility(View.GONE);
		openOrderTranBg.setVisibility(View.GONE);
		sliderController.setRotation(0);

		((RegisterMainActivity) getActivity()).onSliderCollapsed();
	}

	private void expandSlider() {
		View openOrderTranBg = getView().findViewById(R.id.open_orders_transaction_background);

		statusContainer.setVisibility(View.VISIBLE);
		openOrderTranBg.setVisibility(View.VISIBLE);
		// The background is shown at 40% opacity to dim the screen behind the expanded panel.
		openOrderTranBg.setAlpha(0.4f);
		sliderController.setRotation(180);

		((RegisterMainActivity) getActivity()).onSliderExpanded();
	}

	/**
	 * Gets the register printer on every call; PrinterListener reports completion and errors as
	 * toasts.
	 */
	public void startCheckPrint() {
		printerService = PrinterManager.getRegisterPrinter(getActivity(), new PrinterListener());
		if (printerService != null) {
			DeviceHelper.showToast("Printing Check", 0);
			printCheck();
		} else {
			DeviceHelper.showToast("Register Printer Not Available", 0);
		}
	}

	/**
	 * Prints the current cart as one itemized receipt section with a cut after it; the builder is
	 * seeded with receipt settings from AppSettings.
	 */
	private void printCheck() {
		ReceiptBuilder builder = new ReceiptBuilder(getActivity(),
				AppSettings.getAccountType(),
				AppSettings.getTimeZone())
				.setStoreName(AppSettings.getReceiptImagePath())
				.setStoreAddress(AppSettings.getLocationName())
				.setStorePhone(AppSettings.getReceiptHeader())
				.setStoreFax(AppSettings.getReceiptContactInfo())
				.setStoreEmail(AppSettings.getReceiptFooter());

		ReceiptSection itemizedReceipt = new ReceiptSection()
				.setItems(builder.buildItemizedReceipt(cart, false, -1))
				.setCutAfter(true);

		printerService.printSections(itemizedReceipt);
	}

	/**
	 * Needs a shown cart. The StationPrinter instance is not kept, so results reach this fragment
	 * only through StationPrintListener.
	 */
	public void printStationItems() {
		if (!cart.hasPrintableItems()) {
			DeviceHelper.showToast("No Printable Items", 0);

		} else {
			DeviceHelper.showToast("Printing Station Items", 0);
			new StationPrinter(cart, new StationPrintListener());
		}
	}

	/**
	 * onStart2 reports completion, onStatus is treated as a printer error, and onFinish does
	 * nothing.
	 */
	private class PrinterListener implements ReceiptCallback {

		@Override
		public void onStart2() {
			PosLogger.logConfigWithTag(TAG, "Printing complete");
			DeviceHelper.showToast("Printing Complete", 0);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onStatus(String status) {
			PosLogger.logConfigWithTag(TAG, "Printing error: " + status);
			DeviceHelper.showToast("Register Printer Error", 0);
		}
	}

	private class StationPrintListener implements StationPrinter.StationPrintListener {

		/**
		 * Acts only when print times were written: the cart joins the current batch, is marked
		 * ReadyToUpload, the uploader is prompted and a database-updated broadcast goes out. The
		 * host gets onCartPrinted only when no items remain unprinted.
		 */
		@Override
		public void onCartFinished(Cart cart, boolean printTimesUpdated) {
			PosLogger.logConfigWithTag(TAG,
					"onPrintJobComplete: printTimesUpdated: " + printTimesUpdated);
			if (cart != null && printTimesUpdated) {
				cart.setBatchNumber(BatchManager.getCurrentBatchNumber());
				cart.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);
				pokeTransactionUploaderNow();
				AppEventBroadcasts.notifyTransactionDbUpdated();

				if (callbacks != null && !cart.hasUnprintedItems()) {
					callbacks.onCartPrinted(cart);
				}
			}
		}

		@Override
		public void onStationStarted(StationDto station) {
			PosLogger.logConfigWithTag(TAG,
					StationUtils.getDisplayName(station) + " onPrintBegin");
		}

		@Override
		public void onStationPrinted(StationDto station) {
			PosLogger.logConfigWithTag(TAG,
					StationUtils.getDisplayName(station) + " onPrintSuccess");
		}

		/**
		 * Skipped and failed stations both show the station's own status message as a toast.
		 */
		@Override
		public void onStationSkipped(StationDto station) {
			DeviceHelper.showToast(StationUtils.getStationStatusMessage(station), 0);
		}

		@Override
		public void onStationError(StationDto station) {
			DeviceHelper.showToast(StationUtils.getStationStatusMessage(station), 0);
		}
	}
}
