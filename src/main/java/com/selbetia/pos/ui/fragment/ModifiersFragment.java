/*
 * Lets the cashier edit one cart line's quantity, note and modifiers. setCartObject must be called
 * before the view is built, because setupQuantityField and loadModifiers read the cart item
 * without a null check. Quantity changes go through validateQuantity for clamping and then
 * applyQuantity. applyQuantity finds item or bundle discounts the change would break and asks for
 * confirmation before writing the value to both the field and the cart item. Modifier sets come
 * from the product's set associations. Choosing a set fills the modifier grid, and each tap
 * toggles a CartItemModifier on the item and notifies the activity through CartActionListener.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.cache.store.ModifierSetTable;
import com.selbetia.pos.library.cache.store.ProductModifierSetAssnDao;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.UnionModifier;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.CustomTabAdapter;
import com.selbetia.pos.ui.adapters.ModifierCursorAdapter;
import com.selbetia.pos.ui.adapters.ModifierSetGridAdapter;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.dialog.AmountPromptDialog;
import com.selbetia.pos.ui.misc.ModifierWrapper;
import com.selbetia.pos.ui.views.ContentHeader;
import com.selbetia.pos.ui.views.SwipeMenuLayout;
import com.selbetia.pos.ui.views.SwipelessLinearLayoutManager;
import com.selbetia.toolkit.views.iM3Button;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModifiersFragment extends BaseFragment2 {
	public static final String TAG = ModifiersFragment.class.getName();
	private LinearLayout qtyNotesContainer;
	private EditText quantityField;
	private ImageView decrementButton;
	private ImageView incrementButton;
	private EditText noteField;
	private iM3Button doneButton;
	private LinearLayout modifiersContainer;
	private RecyclerView modifierSetsList;
	private RecyclerView modifiersGrid;
	private iM3Button editQuantityButton;
	/**
	 * True while the user types a whole-number quantity directly into the field; while set,
	 * validateQuantity skips the lower clamp so an empty or half-typed field is not forced back to
	 * 1.
	 */
	private boolean editingQuantity;
	private CartObject cartObject;
	private ProductModifierSetAssnDao inventoryModifierDao;
	private ModifierSetTable modifierSetDao;
	private CartActionListener cartCallbacks;
	private TextWatcher quantityWatcher;
	private ModifierSetGridAdapter modifierSetAdapter;
	private ModifierCursorAdapter modifierAdapter;
	private CustomTabAdapter swipeModifierSetAdapter;
	private SwipelessLinearLayoutManager swipeLayoutManager;
	private SwipeMenuLayout swipeMenuLayout;
	/**
	 * -1 means no set has been chosen yet. loadModifiers picks an initial set only while it is -1,
	 * and selectModifierSet ignores a tap on the set already shown.
	 */
	private int selectedModifierSetId = -1;
	private ContentHeader contentHeader;
	/**
	 * 1 shows quantity and notes, 2 shows modifiers, 3 calls showNoTab; any other value falls back
	 * to quantity and notes.
	 */
	private int initialTab;
	private TextView selectionRequiredText;
	/**
	 * For a single-select set this holds every modifier of the shown set; for other sets it stays
	 * empty, which makes toggleModifier skip its exclusive-selection handling.
	 */
	private List<UnionModifier> selectedModifiers;
	/**
	 * Created lazily, and only when a required set is found, so null and empty both mean nothing
	 * is required.
	 */
	private List<ModifierSetResponseDto> requiredModifierSets;

	public static ModifiersFragment newInstance() {
		ModifiersFragment fragment = new ModifiersFragment();
		return fragment;
	}

	/**
	 * Must be set before onCreateView runs, since the quantity field, note field and modifier
	 * query all read this object's cart item.
	 */
	public void setCartObject(CartObject cartObject) {
		this.cartObject = cartObject;
	}

	public void setInitialTab(int tab) {
		this.initialTab = tab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRestrictedMode(true);
		inventoryModifierDao = new ProductModifierSetAssnDao(application);
		modifierSetDao = new ModifierSetTable(application);
		// One watcher instance is kept so the same object can be removed and re-added around
		// programmatic setText calls; each user edit runs validateQuantity.
		quantityWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				validateQuantity();
			}
		};

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement CartActionListener, only a log entry is written and
		// cartCallbacks stays null.
		try {
			cartCallbacks = (CartActionListener) activity;
		} catch (ClassCastException e) {
			PosLogger.logConfigWithTag(TAG, activity.toString() + " doesn't implement CartAttachedContentCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_information_fragment, container, false);
		qtyNotesContainer = view.findViewById(R.id.qty_notes_container);
		quantityField = view.findViewById(R.id.qty);
		decrementButton = view.findViewById(R.id.btn_decrement);
		incrementButton = view.findViewById(R.id.btn_increment);
		noteField = view.findViewById(R.id.note);
		modifiersContainer = view.findViewById(R.id.modifiers_container);
		modifierSetsList = view.findViewById(R.id.modifier_sets_list_view);
		modifiersGrid = view.findViewById(R.id.modifiers_grid_view);
		editQuantityButton = view.findViewById(R.id.btn_edit_quantity);
		doneButton = view.findViewById(R.id.btn_main_done);
		selectionRequiredText = view.findViewById(R.id.txt_selection_required);
		swipeMenuLayout = view.findViewById(R.id.swipe_menu_layout);

		// setupHeader adds only the quantity tab. loadModifiers runs after it and rebuilds the
		// tabs with the modifiers tab when the product has sets, so this order matters.
		setupHeader(view);
		setupQuantityField();
		loadModifiers();

		// 1: qty & notes tab, 2: modifiers tab, 3: no tab
		if (initialTab == 1) {
			showQtyNotesTab();
		} else if (initialTab == 2) {
			showModifiersTab();
		} else if (initialTab == 3) {
			showNoTab();
		} else {
			showQtyNotesTab();
		}

		DeviceHelper.hideSoftKeyboard(getActivity());

		return view;
	}

	/**
	 * Returns true when nothing is required; otherwise every required set needs one effective
	 * choice. A non-default modifier counts when selected. A default modifier counts when it is
	 * not selected, which means it is being kept. Example: for a required set {Cheese default,
	 * Bacon} with nothing tapped, Cheese is unselected, so the set is satisfied.
	 */
	public boolean hasRequiredModifiersSelected() {
		if (requiredModifierSets == null || requiredModifierSets.isEmpty()) {
			return true;
		}
		for (ModifierSetResponseDto set : requiredModifierSets) {
			Cursor modifiers = modifierSetDao.queryUnionModifiers(set.getId());
			boolean foundSelectedModifier = false;
			// A required set whose cursor has no rows leaves foundSelectedModifier false, so the
			// method returns false.
			if (modifiers.moveToFirst()) {
				//Loop through to see if one of them is selected for this set
				do {
					UnionModifier unionModifier = modifierSetDao.toUnionModifier(modifiers);
					if (unionModifier.isDefault()) {
						foundSelectedModifier = !modifierAdapter.isPositionSelected(unionModifier.getId());
						if (foundSelectedModifier) {
							break;
						}
					} else {
						foundSelectedModifier = modifierAdapter.isPositionSelected(unionModifier.getId());
						if (foundSelectedModifier) {
							break;
						}
					}
				} while (modifiers.moveToNext());
			}
			// The cursor is closed on both the early-return path and the continue path.
			if (!foundSelectedModifier) {
				//If any of the required modifier sets has no selection, return false
				modifiers.close();
				return false;
			}
			modifiers.close();
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		// These cursors belong to the adapters; they are closed here because the adapters keep
		// them open for the view's lifetime.
		if (modifierSetAdapter != null) {
			modifierSetAdapter.getCursor().close();
		}
		if (modifierAdapter != null) {
			modifierAdapter.getCursor().close();
		}
		super.onDestroyView();
	}

	private void setupHeader(View view) {
		contentHeader = view.findViewById(R.id.content_header);
		contentHeader.setTitle(buildHeaderTitle());
		contentHeader.showDoneButton();
		contentHeader.getBtnDone().setText(getString(R.string.done));
		contentHeader.getBtnDone().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is blocked with a toast until each required set has a choice. Clearing
				// editingQuantity first lets validateQuantity apply the lower clamp before the
				// final quantity is written.
				if (isDebouncedClickAllowed()) {
					if (!hasRequiredModifiersSelected()) {
						DeviceHelper.showToast(getString(R.string.item_information_modifiers_required), Toast.LENGTH_LONG);
					} else {
						editingQuantity = false;
						validateQuantity();
						applyQuantity(getQuantity());
						cartCallbacks.onCartRefreshRequested();
						cartCallbacks.onCartCleared();
					}
				}
			}
		});
		setupTabs(false);
	}

	/**
	 * Starts with resetTabs; setupHeader calls this with false, and loadModifiers calls it again
	 * with true when modifier sets exist.
	 */
	private void setupTabs(boolean showModifiers) {
		contentHeader.resetTabs(R.color.button_action_color_default);
		contentHeader.addTab(R.string.item_information_qty_notes, false, true, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQtyNotesTab();
			}
		});
		if (showModifiers) {
			contentHeader.addTab(R.string.item_information_modifiers, true, false, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showModifiersTab();
				}
			});
		}
	}

	/**
	 * Produces the item title, ": " and the formatted adjusted total including modifiers; returns
	 * an empty string when there is no cart object or item.
	 */
	private String buildHeaderTitle() {
		if (cartObject != null && cartObject.getCartItem() != null) {
			return cartObject.getCartItem().getTitle() + ": " + CurrencyFormatter.format(true, cartObject.getCartItem().getAdjustedTotalWithModifiers());
		} else {
			return "";
		}
	}

	private void showQtyNotesTab() {
		DeviceHelper.hideSoftKeyboard(getActivity());
		contentHeader.setTabSelected(R.string.item_information_qty_notes);
		qtyNotesContainer.setVisibility(View.VISIBLE);
		modifiersContainer.setVisibility(View.GONE);
	}

	private void showModifiersTab() {
		DeviceHelper.hideSoftKeyboard(getActivity());
		contentHeader.setTabSelected(R.string.item_information_modifiers);
		modifiersContainer.setVisibility(View.VISIBLE);
		qtyNotesContainer.setVisibility(View.GONE);
	}

	private void showNoTab() {
	}

	private View.OnClickListener quantityClickListener;

	/**
	 * The stored quantity is written with the watcher detached, so loading it does not run
	 * validation or show toasts.
	 */
	private void setupQuantityField() {
		quantityField.removeTextChangedListener(quantityWatcher);
		quantityField.setText(String.valueOf(cartObject.getCartItem().getQuantity()));
		quantityField.addTextChangedListener(quantityWatcher);
		quantityField.setOnClickListener(quantityClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Partial-quantity items are edited through the amount dialog. Other items clear
				// the field and open the keyboard; the watcher is detached during the clear so
				// validateQuantity does not run on the empty text.
				if (isPartialQuantityAllowed()) {
					showPartialQuantityDialog();
				} else {
					editingQuantity = true;
					quantityField.setFocusableInTouchMode(true);
					quantityField.removeTextChangedListener(quantityWatcher);
					quantityField.getText().clear();
					quantityField.addTextChangedListener(quantityWatcher);
					quantityField.requestFocus();
					DeviceHelper.showSoftKeyboardFor(getActivity(), quantityField);
				}
			}
		});
		quantityField.setImeActionLabel(getString(R.string.done), EditorInfo.IME_ACTION_DONE);
		quantityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Done ends editing, so an empty field, read as zero, is clamped to 1 by
				// validateQuantity before the value is applied.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					DeviceHelper.hideSoftKeyboard(getActivity());
					editingQuantity = false;
					validateQuantity();
					applyQuantity(getQuantity());
					quantityField.setFocusableInTouchMode(false);
					handled = true;
				}
				return handled;
			}
		});

		//If partial quantities are allowed, the +/- buttons are replaced by the edit quantity button
		if (isPartialQuantityAllowed()) {
			incrementButton.setVisibility(View.GONE);
			decrementButton.setVisibility(View.GONE);
			editQuantityButton.setVisibility(View.VISIBLE);
		}

		decrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceHelper.hideSoftKeyboard(getActivity());
				quantityField.setFocusableInTouchMode(false);
				editingQuantity = false;
				// A quantity of exactly -1 is not stepped. validateQuantity runs instead, and for
				// whole-number items it resets the value to 1 because editingQuantity was just
				// cleared.
				if (getQuantity().compareTo(BigDecimal.ONE.negate()) == 0) {
					validateQuantity();
				}
				else {
					decrementQuantity();
				}
			}
		});
		incrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceHelper.hideSoftKeyboard(getActivity());
				quantityField.setFocusableInTouchMode(false);
				editingQuantity = false;
				if (getQuantity().compareTo(BigDecimal.ONE.negate()) == 0) {
					validateQuantity();
				}
				else {
					incrementQuantity();
				}
			}
		});

		editQuantityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDebouncedClickAllowed()) {
					showPartialQuantityDialog();
				}
			}
		});

		noteField.setText(cartObject.getCartItem().getComments());
		noteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Saves the note when focus leaves the field, unless isBeingDestroyed is set
				// during teardown.
				if (hasFocus == false && !isBeingDestroyed) {
					saveComments();
				}
			}
		});

		noteField.setImeActionLabel(getString(R.string.done), EditorInfo.IME_ACTION_DONE);
		noteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveComments();
					DeviceHelper.hideSoftKeyboard(getActivity());
					handled = true;
				}
				return handled;
			}
		});

		// doneButton may be absent from the layout. After saving, it closes the screen by clicking
		// the main navigation's back button, which requires the host to be a RegisterMainActivity.
		if (doneButton != null) {
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDebouncedClickAllowed()) {
						if (!hasRequiredModifiersSelected()) {
							DeviceHelper.showToast(getString(R.string.item_information_modifiers_required), Toast.LENGTH_LONG);
						} else {
							editingQuantity = false;
							validateQuantity();
							applyQuantity(getQuantity());
							((RegisterMainActivity) getActivity()).getMainNavigation().getBackButton().performClick();
						}
					}
				}
			});
		}
	}

	/**
	 * Partial quantities need both the item's allow-partial flag and
	 * AppSettings.isHardwareSetupRequired() returning false.
	 */
	private boolean isPartialQuantityAllowed() {
		return (cartObject.getCartItem().isAllowPartial() && !AppSettings.isHardwareSetupRequired());
	}

	/**
	 * The dialog is prefilled with the current quantity. onAmountSet writes the field, where the
	 * watcher's validateQuantity only moves the cursor because partial is allowed, and then
	 * applies the value. Cancel changes nothing.
	 */
	private void showPartialQuantityDialog() {
		AmountPromptDialog amountDialog = AmountPromptDialog.newInstance();
		amountDialog.setTitle(getString(R.string.register_item_partial_quantity_title));
		amountDialog.setMessage(getString(R.string.register_item_partial_quantity_message));
		amountDialog.setType(AmountPromptDialog.AmountPromptType.Quantity);
		amountDialog.setAmount(cartObject.getCartItem().getQuantity());
		amountDialog.setListener(new AmountPromptDialog.AmountPromptListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onAmountSet(BigDecimal value) {
				quantityField.setText(String.valueOf(value));
				applyQuantity(getQuantity());
			}
		});
		amountDialog.show(getFragmentManager(), AmountPromptDialog.TAG);
	}

	/**
	 * Clamping applies only to whole-number items. Below 1 is raised to 1 unless the user is
	 * mid-edit. Above AppConstants.maxQuantity is lowered to the maximum even while editing. Both
	 * cases show a toast. The cursor is then moved to the end of the text.
	 */
	private void validateQuantity() {
		if (!isPartialQuantityAllowed()) {
			if (getQuantity().compareTo(BigDecimal.ONE) < 0 && !editingQuantity) {
				applyQuantity(BigDecimal.ONE);
				DeviceHelper.showToast(String.format(getString(R.string.item_information_qty_decrement_denied),
						String.valueOf(1)), Toast.LENGTH_SHORT);
			}
			else if (getQuantity().compareTo(AppConstants.maxQuantity) > 0) {
				applyQuantity(AppConstants.maxQuantity);
				DeviceHelper.showToast(String.format(getString(R.string.item_information_qty_increment_denied),
						String.valueOf(AppConstants.maxQuantity)), Toast.LENGTH_SHORT);
			}
		}
		quantityField.setSelection(quantityField.getText().length());
	}

	/**
	 * Stores the trimmed note on the cart item and then notifies the listener with this cart
	 * object.
	 */
	private void saveComments() {
		cartObject.getCartItem().setComments(noteField.getText().toString().trim());
		cartCallbacks.onCartItemRemoved(cartObject);
	}

	private BigDecimal getQuantity() {
		String s = quantityField.getText().toString().trim();
		// An empty field reads as zero; text that is not a number makes the BigDecimal constructor
		// throw NumberFormatException.
		return !TextUtils.isEmpty(s) ? new BigDecimal(s) : BigDecimal.ZERO;
	}

	private void decrementQuantity() {
		// Stepping down is allowed only above 1: a quantity of 2 becomes 1, while a quantity of 1
		// shows the denial toast.
		if (canDecrement()) {
			applyQuantity(getQuantity().subtract(BigDecimal.ONE));
		} else {
			DeviceHelper.showToast(String.format(getString(R.string.item_information_qty_decrement_denied),
					String.valueOf(1)), Toast.LENGTH_SHORT);
		}
	}

	private void incrementQuantity() {
		// Stepping up is allowed only below AppConstants.maxQuantity; at the maximum, the denial
		// toast names that limit.
		if (canIncrement()) {
			applyQuantity(getQuantity().add(BigDecimal.ONE));
		} else {
			DeviceHelper.showToast(String.format(getString(R.string.item_information_qty_increment_denied),
					String.valueOf(AppConstants.maxQuantity)), Toast.LENGTH_SHORT);
		}
	}

	private boolean canDecrement() {
		return getQuantity().compareTo(BigDecimal.ONE) > 0;
	}

	private boolean canIncrement() {
		return getQuantity().compareTo(AppConstants.maxQuantity) < 0;
	}

	/**
	 * With no affected discounts, the value is written and the listener gets the empty list.
	 * Otherwise a confirmation dialog is shown: OK writes the value and passes the affected
	 * discounts, while Cancel has no listener and leaves the cart item's quantity unchanged.
	 */
	private void applyQuantity(final BigDecimal quantity) {
		final List<CartObject> affected = getDiscountsToRemove(quantity);
		if (affected == null || affected.size() == 0) {
			setQuantityValue(quantity);
			cartCallbacks.onCartItemsUpdated(cartObject, affected);
		} else {
			DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setQuantityValue(quantity);
					cartCallbacks.onCartItemsUpdated(cartObject, affected);
				}
			};
			DialogHelper.showTwoButtonAlert(getActivity(),
					getString(R.string.please_confirm),
					getString(R.string.item_information_quantity_adjust_alert_message),
					getString(R.string.ok),
					positiveClick,
					getString(R.string.cancel),
					null);
		}
	}

	/**
	 * The watcher is detached so this programmatic set does not re-run validateQuantity and loop
	 * back into applyQuantity.
	 */
	private void setQuantityValue(final BigDecimal quantity) {
		quantityField.removeTextChangedListener(quantityWatcher);
		quantityField.setText(String.valueOf(quantity));
		quantityField.addTextChangedListener(quantityWatcher);
		cartObject.getCartItem().setQuantity(quantity);
	}

	/**
	 * Lists the discounts tied to this item that the new quantity would invalidate, measured
	 * against the quantity currently stored on the cart item. The check runs only when both the
	 * associated discount numbers and amounts are non-null, and each number is matched against the
	 * primary cart's discounts by object number.
	 */
	private List<CartObject> getDiscountsToRemove(BigDecimal comparisonQuantity) {
		Cart cart = PrimaryCartManager.getPrimaryCart();
		List<CartObject> discountsToRemove = new ArrayList<>();
		BigDecimal originalQuantity = cartObject.getCartItem().getQuantity();
		if (cartObject.getCartItem().getAssociatedDiscountNumbers() != null && cartObject.getCartItem().getAssociatedDiscountAmounts() != null) {
			List<CartObject> discounts = cart.getDiscounts();
			for (Long associatedDiscountNumber : cartObject.getCartItem().getAssociatedDiscountNumbers()) {
				CartObject discountObject = null;
				for (CartObject discount : discounts) {
					if (discount.getObjectNumber() == associatedDiscountNumber.longValue()) {
						discountObject = discount;
						break;
					}
				}
				CartDiscount cartDiscount = discountObject.getCartDiscount();
				switch (cartDiscount.getLevelType()) {
					// Item-level discounts tied to this item are listed whenever the new quantity
					// differs from the current one.
					case Item: {
						// Example: an item-level discount on a line going from 2 to 3 is listed;
						// going from 2 to 2 is not.
						if (comparisonQuantity.compareTo(originalQuantity) != 0) {
							discountsToRemove.add(discountObject);
						}
						break;
					}
					case Bundle: {
						//Loop through the associated item numbers and see if the combined quantity for qualifying is matched
						//If it no longer qualifies, store the discount object
						BigDecimal total = BigDecimal.ZERO;
						// Sums the current quantities of every associated item and then adds this
						// item's change. Example: associated items total 4 with this line at 2; a
						// new quantity of 1 gives a comparison total of 4 + (1 - 2) = 3.
						for (Long itemNumber : cartDiscount.getAssociatedItemNumbers()) {
							total = total.add(cart.getItemByCartObjectNumber(itemNumber.longValue()).getCartItem().getQuantity());
						}
						BigDecimal comparisonTotal = total.add(comparisonQuantity.subtract(originalQuantity));
						Integer minQty = cartDiscount.getMinItems() == null ? -1 : cartDiscount.getMinItems();
						Integer maxQty = cartDiscount.getMaxItems() == null ? -1 : cartDiscount.getMaxItems();
						boolean qualifies = false;
						BigDecimal minQtyBigDecimal = new BigDecimal(String.valueOf(minQty));
						BigDecimal maxQtyBigDecimal = new BigDecimal(String.valueOf(maxQty));
						// With both bounds positive, equal bounds need an exact match and unequal
						// bounds an inclusive range; for min 3 and max 5, a total of 3 qualifies.
						// With only a positive minimum, the total must reach it. With no positive
						// minimum, qualifies stays false and the discount is listed.
						if (minQty > 0 && maxQty > 0) {
							//If the minimum amount equals the maximum amount the quantity must equal that in order to qualify.
							if (minQty == maxQty) {
								qualifies = comparisonTotal.compareTo(minQtyBigDecimal) == 0;
							}
							else {
								//Quantity must be between the minimum and maximum quantity in order to qualify
								if (comparisonTotal.compareTo(minQtyBigDecimal) >= 0 && comparisonTotal.compareTo(maxQtyBigDecimal) <= 0) {
									qualifies = true;
								}
							}
						} else if (minQty > 0) {
							//Quantity must be equal or greater than the minimum quantity in order to qualify
							qualifies = comparisonTotal.compareTo(minQtyBigDecimal) >= 0;
						}
						if (!qualifies) {
							discountsToRemove.add(discountObject);
						}
						break;
					}
					// Discounts of any other level type are never listed.
					default: {
					}
				}
			}
		}
		return discountsToRemove;
	}

	/**
	 * Builds the modifier selection UI
	 */
	private void loadModifiers() {
		// This cursor becomes the set adapter's cursor, so it is not closed here; onDestroyView
		// closes it through modifierSetAdapter.
		Cursor modifierSets = inventoryModifierDao.getByProductId(cartObject.getCartItem().getInventoryId());
		//If the current inventory item has modifiers, show the tabs
		ModifierSetResponseDto defaultModifierSet = null;
		BigDecimal unitPrice = null;
		// With no sets, the modifiers tab is not added, no adapters are created, and
		// requiredModifierSets stays null.
		if (modifierSets.getCount() > 0) {
			setupTabs(true);
			//Grab the first modifier set
			if (modifierSets.moveToFirst()) {
				//True until a required set has been picked as the initial set
				boolean useDefaultSet = true;
				do {
					// The same cursor row is read both as a set and, when the set has no price, as
					// the product-set association.
					ModifierSetResponseDto modifierSet = modifierSetDao.fromCursor(modifierSets);
					//Keep track if there are any required modifier sets
					if (modifierSet.isRequired()) {
						if (requiredModifierSets == null) {
							requiredModifierSets = new ArrayList<>();
						}
						requiredModifierSets.add(modifierSet);
					}
					//Keep track of the modifier set that will be used initially
					if (selectedModifierSetId == -1) {
						//Get the initial modifier set based on this scenario:
						//If there is at least one required set, use the first required set found
						//Otherwise use the first modifier set
						if (defaultModifierSet == null) {
							// Initial choice: the first row is taken, and the first required row
							// after it replaces it. Example: A optional, B required, C required
							// selects B. The unit price is the set's own price, or the
							// association's price when that is null.
							defaultModifierSet = modifierSet;
							unitPrice = modifierSet.getUnitPrice();
							if (unitPrice == null) {
								com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnResponseDto pmsaDto = inventoryModifierDao
										.fromCursor(modifierSets);
								unitPrice = pmsaDto.getUnitPrice();
							}
						}
						else if (modifierSet.isRequired() && useDefaultSet){
							defaultModifierSet = modifierSet;
							unitPrice = modifierSet.getUnitPrice();
							if (unitPrice == null) {
								com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnResponseDto pmsaDto = inventoryModifierDao
										.fromCursor(modifierSets);
								unitPrice = pmsaDto.getUnitPrice();
								useDefaultSet = false;
							}
							else {
								useDefaultSet = false;
							}
						}
					}
				} while (modifierSets.moveToNext());
			}
			// When hardware setup is required, sets are shown as swipeable tabs through
			// CustomTabAdapter; otherwise they appear in a vertical list through
			// ModifierSetGridAdapter. Each adapter is built once, and later loads only swap its
			// cursor.
			if (AppSettings.isHardwareSetupRequired()) {
				if (swipeModifierSetAdapter == null) {
					swipeMenuLayout.setMenuSize(modifierSets.getCount());
					swipeMenuLayout.setSwipeListener(new SwipeMenuLayout.SwipeListener() {
						@Override
						public void onPositionChanged(int position) {
							modifierSetsList.scrollToPosition(position);
							// Swipe and tap both map the position back to the raw cursor row and
							// go through selectModifierSet.
							Cursor selectedPositionCursor = (Cursor) swipeModifierSetAdapter.getRawItem(position);
							selectModifierSet(selectedPositionCursor);
						}
					});
					swipeModifierSetAdapter = new CustomTabAdapter(getActivity(), modifierSets, 1);
					swipeModifierSetAdapter.setOnPositionSelectedListener(new CustomTabAdapter.OnPositionSelectedListener() {
						@Override
						public void onPositionSelected(int position) {
							modifierSetsList.scrollToPosition(position);
							Cursor selectedPositionCursor = (Cursor) swipeModifierSetAdapter.getRawItem(position);
							selectModifierSet(selectedPositionCursor);
						}
					});
					swipeLayoutManager = new SwipelessLinearLayoutManager(getActivity(), swipeModifierSetAdapter, swipeMenuLayout);
					modifierSetsList.setLayoutManager(swipeLayoutManager);
					modifierSetsList.setAdapter(swipeModifierSetAdapter);
				} else {
					swipeModifierSetAdapter.swapCursor(modifierSets);
				}
			} else {
				if (modifierSetAdapter == null) {
					modifierSetAdapter = new ModifierSetGridAdapter(getActivity(), modifierSets);
					modifierSetsList.setAdapter(modifierSetAdapter);
					modifierSetsList.setLayoutManager(new LinearLayoutManager(getActivity()));
					SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.recycler_view_grid_item_decoration_space);
					modifierSetsList.addItemDecoration(spacingItemDecoration);
					modifierSetAdapter.setClickListener(new ModifierSetGridAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							Cursor rawItem = modifierSetAdapter.getCursorAt(position);
							selectModifierSet(rawItem);
						}
					});
				} else {
					modifierSetAdapter.swapCursor(modifierSets);
				}
			}
			// Runs only on the first load. It marks the set in the list or scrolls the swipe tabs
			// to it, records its id so later loads keep the user's choice, fills the modifier grid
			// and shows the required hint.
			if (selectedModifierSetId == -1) {
				if (defaultModifierSet != null) {
					if (modifierSetAdapter != null) {
						modifierSetAdapter.setSelectedId(defaultModifierSet.getId());
					} else {
						//Scroll the swipe tabs to the initial modifier set
						int position = swipeModifierSetAdapter.findPositionById(defaultModifierSet.getId());
						if (position != -1) {
							modifierSetsList.scrollToPosition(position);
						}
					}
					selectedModifierSetId = defaultModifierSet.getId();
					setupModifierList(defaultModifierSet.getId(), unitPrice, defaultModifierSet.getFormattedColor(), defaultModifierSet.isSingleSelect(), defaultModifierSet.getModifierPrintType());
					if (selectionRequiredText != null) {
						if (defaultModifierSet.isRequired()) {
							selectionRequiredText.setVisibility(View.VISIBLE);
						} else {
							selectionRequiredText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * An id of -1 hides the grid and drops the adapter; any other id queries that set's modifiers.
	 */
	private void setupModifierList(int modifierSetId, BigDecimal unitPrice, int color, boolean singleSelect, ModifierPrintType printType) {
		if (modifierSetId != -1) {
			modifiersGrid.setVisibility(View.VISIBLE);
			Cursor allowedModifiers = modifierSetDao.queryUnionModifiers(modifierSetId);
			if (selectedModifiers == null) {
				selectedModifiers = new ArrayList<>();
			}
			selectedModifiers.clear();
			// For single-select sets, every row is read into selectedModifiers; the same cursor is
			// then handed to the adapter.
			if (singleSelect) {
				if (allowedModifiers.moveToFirst()) {
					//Keep the set's modifiers in a list for single select handling
					do {
						UnionModifier unionModifier = modifierSetDao.toUnionModifier(allowedModifiers);
						selectedModifiers.add(unionModifier);
					} while (allowedModifiers.moveToNext());
				}
			}
			// The first call creates the adapter, a list layout on phones or a grid with its
			// column count from resources elsewhere, the spacing and the click listener. Later
			// calls only swap the cursor, so the decoration is added once.
			if (modifierAdapter == null) {
				modifierAdapter = new ModifierCursorAdapter(getActivity(), allowedModifiers);
				SpacingItemDecoration spacingItemDecoration;
				if (DeviceHelper.isPhone()) {
					LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
					modifiersGrid.setLayoutManager(layoutManager);
					spacingItemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.recycler_view_linear_item_decoration_space);
				} else {
					int columnCount = getResources().getInteger(R.integer.grid_item_column_width);
					modifiersGrid.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
					spacingItemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.recycler_view_grid_item_decoration_space);
				}
				modifiersGrid.setAdapter(modifierAdapter);
				modifiersGrid.addItemDecoration(spacingItemDecoration);
				modifierAdapter.setClickListener(new ModifierCursorAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Cursor clickCursor = modifierAdapter.getCursorAt(position);
						if (clickCursor == null) {
							AuditLogger.logDebug(TAG, AuditEvent.Generic, "clickCursor is null, ignoring click");
							return;
						}
						// The wrapper captures the tapped row together with the set's current
						// price, colour and print type held by the adapter.
						final ModifierWrapper wrapper = new ModifierWrapper(clickCursor, modifierAdapter.getAmount(), modifierAdapter.getSelectedValue(), modifierAdapter.getPrintType());
						// Time-of-use amount modifiers work only on the AndroidPro device type;
						// other devices get a toast.
						if (wrapper.isAmountTimeOfUse() && AppSettings.getDeviceType() != DeviceType.AndroidPro) {
							DeviceHelper.showToast(getString(R.string.feature_not_available), Toast.LENGTH_SHORT);
						} else {
							// Selecting such a modifier first prompts for a price and toggles it
							// only once an amount is set, so Cancel leaves it unselected.
							// Deselecting one toggles it directly.
							if (wrapper.isAmountTimeOfUse() && !modifierAdapter.isPositionSelected(wrapper.getId())) {
								AmountPromptDialog amountDialog = AmountPromptDialog.newInstance();
								amountDialog.setType(AmountPromptDialog.AmountPromptType.Price);
								amountDialog.setListener(new AmountPromptDialog.AmountPromptListener() {
									@Override
									public void onCancel() {
									}

									@Override
									public void onAmountSet(BigDecimal newPrice) {
										wrapper.setPrice(newPrice);
										toggleModifier(wrapper);
									}
								});
								amountDialog.show(getFragmentManager(), AmountPromptDialog.TAG);
							} else {
								toggleModifier(wrapper);
							}
						}
					}
				});
			} else {
				modifierAdapter.swapCursor(allowedModifiers);
			}
			// Applies the set's colour, price and print type, then reselects any modifiers already
			// on the cart item.
			updateModifierSelection(color, unitPrice, printType);
		} else {
			modifiersGrid.setVisibility(View.GONE);
			modifierAdapter = null;
		}
	}

	/**
	 * Reads the set from the row, falling back to the association price as loadModifiers does. In
	 * swipe mode modifierSetAdapter is null, so only selectedModifierSetId tracks the choice.
	 */
	private void selectModifierSet(Cursor selectedCursor) {
		ModifierSetResponseDto modifierSet = modifierSetDao.fromCursor(selectedCursor);
		int modifierSetId = modifierSet.getId();
		BigDecimal unitPrice = modifierSet.getUnitPrice();
		boolean singleSelect = modifierSet.isSingleSelect();
		ModifierPrintType printType = modifierSet.getModifierPrintType();
		if (unitPrice == null) {
			com.selbetia.pos.library.webservices.transferobjects.ProductModifierSetAssnResponseDto pmsaDto = inventoryModifierDao
					.fromCursor(selectedCursor);
			unitPrice = pmsaDto.getUnitPrice();
		}
		if (modifierSetId != selectedModifierSetId) {
			if (modifierSetAdapter != null) {
				modifierSetAdapter.setSelectedId(modifierSetId);
			}
			selectedModifierSetId = modifierSetId;
			setupModifierList(modifierSetId, unitPrice, modifierSet.getFormattedColor(), singleSelect, printType);
			if (selectionRequiredText != null) {
				if (modifierSet.isRequired()) {
					selectionRequiredText.setVisibility(View.VISIBLE);
				} else {
					selectionRequiredText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * When selecting in a single-select set, every non-default modifier is deselected and removed,
	 * and each other default modifier not yet selected is selected and added as a negated entry.
	 * Example with {Cheese default, Bacon, Ham}: tapping Bacon removes Ham, adds a negated Cheese
	 * entry and then adds Bacon.
	 */
	private void toggleModifier(ModifierWrapper wrapper) {
		int modifierId = wrapper.getId();
		if (!modifierAdapter.isPositionSelected(modifierId)) {
			//When adding a modifier, check if the modifier set operates as single select
			if (!selectedModifiers.isEmpty()) {
				//Loop through and deselect all non default records and perform a cart removal
				//Other default modifiers that are not selected are selected again and added to the cart
				for (UnionModifier unionModifier : selectedModifiers) {
					if (unionModifier.isDefault()) {
						if (unionModifier.getId() != modifierId) {
							if (!modifierAdapter.isPositionSelected(unionModifier.getId())) {
								modifierAdapter.selectPosition(unionModifier.getId());
								addModifierToCart(unionModifier, modifierAdapter.getAmount(), modifierAdapter.getPrintType());
							}
						}
					} else {
						modifierAdapter.deselectPosition(unionModifier.getId());
						removeModifierFromCart(unionModifier.getId());
					}
				}
			}
			modifierAdapter.selectPosition(modifierId);
			addSelectedModifierToCart(wrapper);
			modifierAdapter.refresh();
		} else {
			// In a single-select set, deselecting a default modifier also deselects and removes
			// every other modifier of the set before removing the tapped one.
			if (!selectedModifiers.isEmpty()) {
				//Deselecting a default modifier in a single select set also clears the other modifiers
				if (wrapper.isDefault()) {
					for (UnionModifier unionModifier : selectedModifiers) {
						if (unionModifier.getId() != modifierId) {
							modifierAdapter.deselectPosition(unionModifier.getId());
							removeModifierFromCart(unionModifier.getId());
						}
					}
				}
			}
			modifierAdapter.deselectPosition(modifierId);
			removeModifierFromCart(modifierId);
			modifierAdapter.refresh();
		}
		// The listener is notified after every toggle, whether a modifier was added or removed.
		cartCallbacks.onCartItemAdded(cartObject);
	}

	/**
	 * The adapter's selection is rebuilt from the cart item's modifiers by inventory id; when the
	 * item has no modifier list, it is only refreshed.
	 */
	private void updateModifierSelection(int color, BigDecimal unitPrice, ModifierPrintType printType) {
		modifierAdapter.setSelectedValue(color);
		modifierAdapter.setAmount(unitPrice);
		modifierAdapter.setPrintType(printType);

		//Query the cart item for the modifiers
		if (cartObject.getCartItem().getModifiers() == null) {
			modifierAdapter.refresh();
		} else {
			//Loop through and store ids
			List<Integer> modifierIds = null;
			for (CartItemModifier modifier : cartObject.getCartItem().getModifiers()) {
				if (modifierIds == null) {
					modifierIds = new ArrayList<>();
				}
				modifierIds.add(modifier.getInventoryId());
			}
			modifierAdapter.setSelectedPositions(modifierIds);
			modifierAdapter.refresh();
		}
	}

	/**
	 * Price priority: the association price if present, otherwise the passed price, otherwise the
	 * modifier's own unit price. Example: with no association price, no passed price and a unit
	 * price of 1.50, the entry gets 1.50, or -1.50 if the modifier is a default.
	 */
	private void addModifierToCart(UnionModifier unionModifier, BigDecimal newPrice, ModifierPrintType printType) {
		BigDecimal unitPrice = unionModifier.getUnitPrice();
		if (unionModifier.getAssnUnitPrice() != null) {
			newPrice = unionModifier.getAssnUnitPrice();
		} else {
			if (newPrice == null) {
				newPrice = unitPrice;
			}
		}
		CartItemModifier cartModifier = new CartItemModifier();
		cartModifier.setInventoryId(unionModifier.getId());
		cartModifier.setDefault(unionModifier.isDefault());
		// A selected default modifier is stored as a negated entry: its title uses the
		// cart_negated_modifier format and its price is negative, so 0.75 becomes -0.75.
		if (unionModifier.isDefault()) {
			cartModifier.setTitle(String.format(getString(R.string.cart_negated_modifier), unionModifier.getName()));
			cartModifier.setUnitPrice(newPrice.negate());
		} else {
			cartModifier.setTitle(unionModifier.getName());
			cartModifier.setUnitPrice(newPrice);
		}
		cartModifier.setProduct(unionModifier.isProduct());
		cartModifier.setModifierPrintType(printType);
		cartObject.getCartItem().addModifier(cartModifier);
	}

	/**
	 * Builds the entry like addModifierToCart, but the price comes from the wrapper, which the
	 * amount dialog may have set, and no association price overrides it.
	 */
	private void addSelectedModifierToCart(ModifierWrapper selectedModifier) {
		CartItemModifier cartModifier = new CartItemModifier();
		cartModifier.setInventoryId(selectedModifier.getId());
		cartModifier.setDefault(selectedModifier.isDefault());
		if (selectedModifier.isDefault()) {
			cartModifier.setTitle(String.format(getString(R.string.cart_negated_modifier), selectedModifier.getName()));
			cartModifier.setUnitPrice(selectedModifier.getPrice().negate());
		} else {
			cartModifier.setTitle(selectedModifier.getName());
			cartModifier.setUnitPrice(selectedModifier.getPrice());
		}
		cartModifier.setProduct(selectedModifier.isProduct());
		cartModifier.setModifierPrintType(selectedModifier.getPrintType());
		cartObject.getCartItem().addModifier(cartModifier);
	}

	/**
	 * Removes every entry with this inventory id, duplicates included; iterator.remove avoids a
	 * ConcurrentModificationException during the loop.
	 */
	private void removeModifierFromCart(int modifierId) {
		if (cartObject.getCartItem().getModifiers() != null) {
			for (Iterator<CartItemModifier> iterator = cartObject.getCartItem().getModifiers().iterator(); iterator.hasNext(); ) {
				CartItemModifier modifier = iterator.next();
				if (modifier.getInventoryId() == modifierId) {
					iterator.remove();
				}
			}
		}
	}
}
