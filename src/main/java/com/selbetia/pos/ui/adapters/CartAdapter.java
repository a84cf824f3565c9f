/*
 * Draws each cart entry, either a sold item or a discount, as one list row. Each row caches its
 * child views in a holder stored in the view's tag, so recycled rows are refilled instead of
 * inflated again. getView first applies the display mode: editable rows show a delete button,
 * multi-select rows a check mark, and other rows collapse the action area into a compact layout.
 * It then fills text, colors and nested modifier and discount views from the cart object.
 * Selection lives on the wrappers in the shared list; changing the display mode or unprinted flag
 * redraws, while setCart and setTransactionType only apply on the next redraw.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.ui.fragment.CartFragment;
import com.selbetia.pos.ui.misc.CartObjectWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends ArrayAdapter<CartObjectWrapper> {

    private static final String TAG = CartAdapter.class.getName();

    /**
     * Used only to look up discount objects by number when totaling item-level discounts in the
     * BookFair flavor.
     */
    private Cart cart;
    /**
     * The same list is handed to the ArrayAdapter superclass, so the selection flags on these
     * wrappers are what getView and getSelectedItems read.
     */
    private List<CartObjectWrapper> items;

    /**
     * When true, items sent to a print station but not yet printed get a scarlet-tinted marker.
     */
    private boolean showUnprinted;

    private CartFragment.SelectionMode displayMode;
    private OnCartItemDeleteListener deleteListener;

    /**
     * Refund and OpenRefund suppress the per-item savings line.
     */
    private TransactionType transactionType;

    /**
     * Arguments are only stored here. The layout id passed to the superclass goes unused because
     * getView inflates the row layout itself.
     */
    public CartAdapter(Context context, final Cart cart, List<CartObjectWrapper> items, boolean showUnprinted, CartFragment.SelectionMode displayMode, TransactionType transactionType, OnCartItemDeleteListener deleteListener) {
        super(context, R.layout.cart_fragment_list_item, items);

        this.cart = cart;
        this.items = items;

        this.showUnprinted = showUnprinted;

        this.displayMode = displayMode;

        this.deleteListener = deleteListener;

        this.transactionType = transactionType;
    }

    /**
     * A mode change redraws at once, since it switches which action icons and margins every row
     * uses.
     */
    public void setDisplayMode(CartFragment.SelectionMode displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    public void setShowUnprinted(boolean showUnprinted) {
        this.showUnprinted = showUnprinted;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new cart is consulted only on the next getView
     * pass.
     */
    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void setTransactionType (TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public List<CartObjectWrapper> getItems() {
        return items;
    }

    /**
     * Returns null, not an empty list, when items is null or nothing is selected, so callers must
     * null-check. Selected wrappers keep their list order.
     */
    public List<CartObjectWrapper> getSelectedItems() {
        List<CartObjectWrapper> selected = null;

        if (items != null) {
            for (CartObjectWrapper wrapper : items) {
                if (wrapper.isSelected()) {
                    if (selected == null) {
                        selected = new ArrayList<>();
                    }

                    selected.add(wrapper);
                }
            }
        }

        return selected;
    }

    /**
     * Matches by object number rather than identity, so a separate CartObject instance with the
     * same number counts as selected. The selected list is rebuilt on each call.
     */
    public boolean isCartObjectSelected(CartObject cartObject) {
        List<CartObjectWrapper> selected = getSelectedItems();

        if (selected != null) {
            for (CartObjectWrapper selectedWrapper : selected) {
                if (selectedWrapper.getCartObject().getObjectNumber() == cartObject.getObjectNumber()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a null list nothing is cleared and no redraw happens.
     */
    public void clearSelection() {
        if (items != null) {
            for (CartObjectWrapper wrapper : items) {
                wrapper.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reads getCartDiscount without a null check, so this is only called from the discount branch
     * of getView.
     */
    private BigDecimal getCartDiscountAmount(final CartObject object) {
        return object.getCartDiscount().getAmount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = MainApplication.getInstance().getResources();
        final CartObjectWrapper cartObjectWrapper = getItem(position);
        final CartObject cartObject = cartObjectWrapper.getCartObject();

        final CartItemViewHolder viewHolder;

        // The first use of a row inflates the layout and caches every child view in a holder.
        // Recycled rows reuse that holder, so each view touched below is reset on each path, or an
        // earlier row's text and visibility would show through.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cart_fragment_list_item, parent, false);

            viewHolder = new CartItemViewHolder();

            viewHolder.descriptionView = (TextView)convertView.findViewById(R.id.receipt_item_desc);
            viewHolder.quantityView = (TextView)convertView.findViewById(R.id.receipt_item_quantity);
            viewHolder.partialQuantityView = (TextView)convertView.findViewById(R.id.receipt_item_partial_quantity);
            viewHolder.priceView = (TextView)convertView.findViewById(R.id.receipt_item_price);
            viewHolder.actionContainer = (FrameLayout)convertView.findViewById(R.id.item_action_container);
            viewHolder.unprintedImage = (ImageView)convertView.findViewById(R.id.receipt_item_unprinted_image);
            viewHolder.deleteImage = (ImageView)convertView.findViewById(R.id.receipt_item_delete_image);
            viewHolder.selectedImage = (ImageView)convertView.findViewById(R.id.selected_image);
            viewHolder.commentView = (TextView)convertView.findViewById(R.id.receipt_item_comment);
            viewHolder.modifiersContainer = (LinearLayout)convertView.findViewById(R.id.receipt_item_modifiers_container);
            viewHolder.discountsContainer = (LinearLayout)convertView.findViewById(R.id.item_level_discounts_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CartItemViewHolder)convertView.getTag();
        }

        // In Editable mode a selected row shows the check mark in place of the delete button.
        if (displayMode == CartFragment.SelectionMode.Editable) {
            viewHolder.actionContainer.setVisibility(View.VISIBLE);

            if (cartObjectWrapper.isSelected()) {
                viewHolder.deleteImage.setVisibility(View.GONE);
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteImage.setVisibility(View.VISIBLE);
                viewHolder.selectedImage.setVisibility(View.GONE);
            }

            viewHolder.setCompactLayout(false);

            // Listeners are set again on each bind, so a recycled row deletes the object it shows
            // now, not the one it was first built for.
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(cartObject);
                    }
                }
            });
            // On press the delete icon takes the default tint. Returning false lets the click
            // listener still receive the event.
            viewHolder.deleteImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ImageViewCompat.setImageTintList(viewHolder.deleteImage, ButtonSelectors.defaultDrawableColors(getContext()));
                    }

                    return false;
                }
            });

        } else if (displayMode == CartFragment.SelectionMode.MultiSelect) {
            // MultiSelect hides delete. An unselected row keeps the check mark's space as
            // INVISIBLE, so rows stay aligned.
            viewHolder.actionContainer.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setVisibility(View.GONE);

            if (cartObjectWrapper.isSelected()) {
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedImage.setVisibility(View.INVISIBLE);
            }

            viewHolder.setCompactLayout(false);

        } else {
            // Any other mode hides the action area and switches to the compact layout, which adds
            // right margins to price and modifiers.
            viewHolder.actionContainer.setVisibility(View.GONE);

            viewHolder.setCompactLayout(true);
        }

        if (cartObject.isItem()) {
            CartItem cartItem = cartObject.getCartItem();

            viewHolder.setTextColors(R.color.text_normal);

            String desc = cartItem.getTitle();

            // An item with an empty or null title is labeled as a manual item.
            if (TextUtils.isEmpty(desc)) {
                desc = resources.getString(R.string.label_manual_item);
            }

            viewHolder.descriptionView.setText(desc);

            // Partial items show quantity and unit price on a second line and a fixed 1 in the
            // quantity column. abs() drops the sign, so a quantity of -2.5 displays as 2.5.
            if (cartItem.isAllowPartial()) {
                viewHolder.partialQuantityView.setVisibility(View.VISIBLE);
                viewHolder.partialQuantityView.setText(String.format(resources.getString(R.string.cart_item_partial_quantity), TextFormatUtils.toPlainDecimal(cartItem.getQuantity().abs()), CurrencyFormatter.format(true, cartItem.getUnitPrice())));

                viewHolder.quantityView.setText(String.format(resources.getString(R.string.cart_item_quantity),"1"));
            } else {
                viewHolder.partialQuantityView.setVisibility(View.GONE);

                viewHolder.quantityView.setText(String.format(resources.getString(R.string.cart_item_quantity), TextFormatUtils.toPlainDecimal(cartItem.getQuantity().abs())));
            }

            viewHolder.quantityView.setVisibility(View.VISIBLE);

            // The price column shows the item's adjusted total, not unit price times quantity.
            viewHolder.priceView.setText(CurrencyFormatter.format(false, cartItem.getAdjustedTotal()));
            viewHolder.priceView.setVisibility(View.VISIBLE);

            String comments = cartItem.getComments();

            // Empty comments also clear the text so a recycled row cannot keep an old one.
            if (comments != null && comments.length() > 0) {
                viewHolder.commentView.setText(comments);
                viewHolder.commentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentView.setVisibility(View.GONE);
                viewHolder.commentView.setText("");
            }

            // The marker shows only when all three hold: the flag is on, the print station id is
            // above 0, and there is no print time yet.
            if (showUnprinted) {
                if (cartItem.getPrintStationId() > 0) {
                    if (cartItem.getPrintDateTime() == null) {
                        ImageViewCompat.setImageTintList(viewHolder.unprintedImage, ButtonSelectors.scarletColors(getContext()));
                        viewHolder.unprintedImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.unprintedImage.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.unprintedImage.setVisibility(View.GONE);
                }
            } else {
                viewHolder.unprintedImage.setVisibility(View.GONE);
            }

            boolean hasModifiers = false;
            // Old modifier rows are removed before rebuilding, since the container comes from a
            // recycled holder.
            viewHolder.modifiersContainer.removeAllViews();

            List<CartItemModifier> modifiers = cartItem.getModifiers();
            // Items with inventory id -1 get no modifier rows even when the list is non-empty.
            if (cartItem.getInventoryId() != -1 && modifiers != null && modifiers.size() > 0) {
                hasModifiers = true;

                for (CartItemModifier modifier : modifiers) {
                    LinearLayout cartItemModifiersContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.cart_fragment_list_item_modifiers, null);
                    TextView tvModifierName = (TextView) cartItemModifiersContainer.findViewById(R.id.modifier_name);
                    TextView tvModifierPrice = (TextView) cartItemModifiersContainer.findViewById(R.id.modifier_price);;

                    tvModifierName.setText(modifier.getTitle());
                    tvModifierName.setVisibility(View.VISIBLE);
                    // Zero-priced modifiers leave the price view as the layout inflates it. Others
                    // show unit price times item quantity, e.g. 0.50 on quantity 3 shows 1.50.
                    if (modifier.getUnitPrice().compareTo(BigDecimal.ZERO) != 0) {
                        tvModifierPrice.setText(CurrencyFormatter.format(false, modifier.getUnitPrice().multiply(cartItem.getQuantity())));
                        tvModifierPrice.setVisibility(View.VISIBLE);
                    }
                    viewHolder.modifiersContainer.addView(cartItemModifiersContainer);
                }
            }

            if(hasModifiers) {
                viewHolder.modifiersContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.modifiersContainer.setVisibility(View.GONE);
            }
            // The savings line is rebuilt from scratch on every bind, like the modifiers.
            viewHolder.discountsContainer.removeAllViews();
            boolean hasItemLevelDiscounts = false;

            // The loop reads getAssociatedDiscountNumbers at the same index i, so that list and
            // these amounts are expected to line up entry by entry.
            List<BigDecimal> list = cartItem.getAssociatedDiscountAmounts();

            if(list != null && list.size() > 0 && transactionType != TransactionType.Refund && transactionType != TransactionType.OpenRefund) {
                BigDecimal totalItemLevelDiscount = BigDecimal.ZERO;

                // In the BookFair flavor an amount is added only if its discount is found in the
                // cart and that discount's inventory id differs from FlavorUtils.getFlavorCount().
                // Otherwise every amount is summed.
                boolean isCustomFlavor = FlavorUtils.isBookFairFlavor();
                for (int i = 0; i < list.size(); i++) {

                    if(isCustomFlavor) {
                        CartObject obj = cart.getDiscountByCartObjectNumber(cartItem.getAssociatedDiscountNumbers().get(i));

                        if(obj != null && obj.getCartDiscount().getInventoryId() != FlavorUtils.getFlavorCount()) {
                            totalItemLevelDiscount = totalItemLevelDiscount.add(list.get(i));
                        }
                    } else {
                        totalItemLevelDiscount = totalItemLevelDiscount.add(list.get(i));
                    }
                }
                // One view holds the combined total and is added only when the total is non-zero.
                // It shows the absolute value, so amounts -1.00 and -0.50 display as a 1.50
                // saving.
                TextView cartItemDiscountTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cart_fragment_list_item_discounts, null);
                if (totalItemLevelDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    cartItemDiscountTextView.setText(String.format(getContext().getString(R.string.discount_details_you_saved_item), CurrencyFormatter.format(true, totalItemLevelDiscount.abs())));
                    viewHolder.discountsContainer.addView(cartItemDiscountTextView);
                    hasItemLevelDiscounts = true;
                }

            }

            if(hasItemLevelDiscounts) {
                viewHolder.discountsContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discountsContainer.setVisibility(View.GONE);
            }
        } else if (cartObject.isDiscount()) {
            CartDiscount cartDiscount = cartObject.getCartDiscount();
            // Promotion discounts are drawn light blue; every other mode uses the orange color.
            switch(cartDiscount.getMode()) {
                case Promotion:
                    viewHolder.setTextColors(R.color.color_light_blue);
                    break;
                default:
                    viewHolder.setTextColors(R.color.color_im3orange);
                    break;
            }

            String manualCartDiscountName = "";
            // The label falls back from name to description to the manual-discount string. Empty
            // and null both count as missing.
            if(!TextUtils.isEmpty(cartDiscount.getName()))
                manualCartDiscountName = cartDiscount.getName();
            else if (!TextUtils.isEmpty(cartDiscount.getDescription()))
                manualCartDiscountName =  cartDiscount.getDescription();
            else
                manualCartDiscountName = resources.getString(R.string.label_manual_discount);
            viewHolder.descriptionView.setText(manualCartDiscountName);
            // Percentage discounts show the percent in the quantity column and the computed amount
            // as price. Fixed-amount discounts hide the quantity column; discounts with neither
            // value hide the price.
            if (cartDiscount.getSetPercentage() != null) {
                String displayPercentage = PercentFormatter.formatPercent(cartDiscount.getSetPercentage()) + resources.getString(R.string.percent_sign);

                // The BookFair flavor treats the stored percentage as a fraction and rounds it to
                // a whole number: 0.125 becomes 12.5, rounded half-up to 13%.
                if(FlavorUtils.isBookFairFlavor()) {
                    BigDecimal percentageAmount = cartDiscount.getSetPercentage();
                    BigDecimal amount = percentageAmount.multiply(new BigDecimal("100"));
                    int integerValue = amount.setScale(0, RoundingMode.HALF_UP).intValue();
                    displayPercentage = integerValue + resources.getString(R.string.percent_sign);
                }
                viewHolder.quantityView.setText(displayPercentage);
                viewHolder.quantityView.setVisibility(View.VISIBLE);
                viewHolder.priceView.setText(CurrencyFormatter.format(false, getCartDiscountAmount(cartObject)));
                viewHolder.priceView.setVisibility(View.VISIBLE);
            } else if (cartDiscount.getSetAmount() != null) {
                viewHolder.quantityView.setVisibility(View.INVISIBLE);
                viewHolder.priceView.setText(CurrencyFormatter.format(false, getCartDiscountAmount(cartObject)));
                viewHolder.priceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.priceView.setVisibility(View.INVISIBLE);
            }

            // Discount rows never show comment, modifiers, savings or partial quantity. All are
            // hidden and emptied so nothing remains from a recycled item row.
            viewHolder.commentView.setVisibility(View.GONE);
            viewHolder.commentView.setText("");

            viewHolder.modifiersContainer.setVisibility(View.GONE);
            viewHolder.modifiersContainer.removeAllViews();

            viewHolder.discountsContainer.setVisibility(View.GONE);
            viewHolder.discountsContainer.removeAllViews();

            viewHolder.partialQuantityView.setVisibility(View.GONE);
            viewHolder.partialQuantityView.setText("");
        }

        return convertView;
    }

    /**
     * Called with the row's cart object when its delete icon is tapped in Editable mode.
     */
    public interface OnCartItemDeleteListener {

        public void onDelete(CartObject object);

    }

    /**
     * Holds a row's child views, found once at inflation. As an inner class it can use the
     * adapter's getContext for colors and dp conversion.
     */
    private class CartItemViewHolder {

        TextView descriptionView;
        TextView quantityView;
        TextView priceView;
        TextView commentView;
        TextView partialQuantityView;

        FrameLayout actionContainer;
        ImageView selectedImage;
        ImageView deleteImage;
        ImageView unprintedImage;

        LinearLayout modifiersContainer;
        LinearLayout discountsContainer;

        /**
         * Applies one color resource to description, quantity and price; comment and
         * partial-quantity text keep their layout colors.
         */
        private void setTextColors(int colorResId) {
            descriptionView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            quantityView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            priceView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }

        /**
         * When show is true (compact, no action area) price and modifiers get a right margin; when
         * false the right margins are zero. Values are dp converted to pixels; without hardware
         * setup, compact modifiers get 8dp left, 24dp top and 16dp right.
         */
        private void setCompactLayout(boolean show) {
            final int unscaledMarginTop;
            final int unscaledMarginRight;

            // Adjust margins if the hardware setup is required
            if (AppSettings.isHardwareSetupRequired()) {
                unscaledMarginTop = 8;
                unscaledMarginRight = 8;
            } else {
                unscaledMarginTop = 24;
                unscaledMarginRight = 16;
            }

            // A zero base width with a 0.35 weight sizes the price view by weight, which assumes a
            // horizontal LinearLayout parent.
            LinearLayout.LayoutParams priceViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.35f);
            if (show) {
                priceViewLayoutParams.setMargins(0, 0, DisplayUtils.dpToPx(getContext(), unscaledMarginRight), 0);
            } else {
                priceViewLayoutParams.setMargins(0, 0, 0, 0);
            }
            priceView.setLayoutParams(priceViewLayoutParams);

            LinearLayout.LayoutParams modifiersContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (show) {
                modifiersContainerLayoutParams.setMargins(DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), unscaledMarginTop), DisplayUtils.dpToPx(getContext(), unscaledMarginRight), 0);
            } else {
                modifiersContainerLayoutParams.setMargins(DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), unscaledMarginTop), 0, 0);
            }
            modifiersContainer.setLayoutParams(modifiersContainerLayoutParams);
        }
    }

}
