/*
 * Renders cart item wrappers in a list, each with a selection mark, name, quantity, price, comment
 * and modifier lines, and tracks which items are selected. Selection lives in two places: each
 * wrapper's own flag and the selectedItems list, which is created lazily and stays null until
 * something is selected. selectItem, deselectItem, selectAll and clearSelection change the flags
 * and the list, then refresh the list view. getView also adds each wrapper flagged as selected to
 * the list, skipping object numbers already present, so flags set elsewhere reach the list once
 * the row is drawn. getSelectedQuantity sums quantities over that list.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CartObjectWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts a list of {@link com.selbetia.pos.ui.misc.CartObjectWrapper} items into items
 * to be displayed in a list with selection functionality.
 */
public class CartItemsAdapter extends ArrayAdapter<CartObjectWrapper> {

    /**
     * The same list that the base adapter displays, kept so selectAll and clearSelection can walk
     * every item.
     */
    private List<CartObjectWrapper> items;
    /**
     * Stays null until the first selection, so getSelectedItems can return null.
     */
    private List<CartObjectWrapper> selectedItems;

    public CartItemsAdapter(Context context, List<CartObjectWrapper> items) {
        super(context, R.layout.cart_fragment_list_item, items);

        this.items = items;
    }

    /**
     * Get all of the selected items in this adapter
     *
     * @return The selected items in this adapter
     */
    public List<CartObjectWrapper> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Adds the raw quantities, not their absolute values, so quantities 2 and -1 give 1. A null
     * list gives zero.
     */
    public BigDecimal getSelectedQuantity() {
        BigDecimal total = BigDecimal.ZERO;

        if (selectedItems != null) {
            for (CartObjectWrapper wrapper : selectedItems) {
                total = total.add(wrapper.getCartObject().getCartItem().getQuantity());
            }
        }

        return total;
    }

    /**
     * When items is null, nothing is cleared and the view is not refreshed.
     */
    public void clearSelection() {
        if (items != null) {
            if (selectedItems != null) {
                selectedItems.clear();
            }

            for (CartObjectWrapper item : items) {
                item.setSelected(false);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Reuses the existing list after clearing it, so each item appears once and is flagged as
     * selected.
     */
    public void selectAll() {
        if (items != null) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            } else {
                selectedItems.clear();
            }

            for (CartObjectWrapper item : items) {
                item.setSelected(true);
                selectedItems.add(item);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Matches on object number rather than identity. The passed wrapper's flag is cleared and the
     * stored entry is removed. The break ends the loop right after the removal, so the for-each
     * iterator is not advanced over a changed list, which would throw
     * ConcurrentModificationException. If the list has no entry with that number, the flag is left
     * as it is.
     */
    public void deselectItem(CartObjectWrapper wrapper) {
        if (selectedItems != null) {
            for (CartObjectWrapper item : selectedItems) {
                if (item.getCartObject().getObjectNumber() == wrapper.getCartObject().getObjectNumber()) {
                    wrapper.setSelected(false);
                    selectedItems.remove(item);
                    break;
                }
            }
        } else {
            wrapper.setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Adds without a duplicate check, so selecting the same wrapper twice lists it twice, and
     * getSelectedQuantity counts it twice.
     */
    public void selectItem(CartObjectWrapper wrapper) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        wrapper.setSelected(true);
        selectedItems.add(wrapper);

        notifyDataSetChanged();
    }

    /**
     * Used by getView. It adds the wrapper only when no selected entry has the same object number,
     * and creates the list on first use.
     */
    private void addSelectedItem(CartObjectWrapper wrapper) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
            selectedItems.add(wrapper);
        } else {
            boolean addToList = true;
            for (CartObjectWrapper selected : selectedItems) {
                if (selected.getCartObject().getObjectNumber() == wrapper.getCartObject().getObjectNumber()) {
                    addToList = false;
                }
            }

            if (addToList) {
                selectedItems.add(wrapper);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Strings come from the application's resources, while views are inflated and coloured
        // with the adapter's context.
        Resources res = MainApplication.getInstance().getResources();
        CartItemViewHolder viewHolder;

        CartObjectWrapper wrapper = getItem(position);
        CartObject cartObject = wrapper.getCartObject();

        // Holder pattern: the child views are looked up once per inflated row and kept in the tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.cart_fragment_list_item, parent, false);

            viewHolder = new CartItemViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.receipt_item_desc);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.receipt_item_quantity);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.receipt_item_price);
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_image);
            viewHolder.commentView = (TextView) convertView.findViewById(R.id.receipt_item_comment);
            viewHolder.modifiersContainer = (LinearLayout) convertView.findViewById(R.id.receipt_item_modifiers_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CartItemViewHolder) convertView.getTag();
        }

        // The tint is applied on every bind, so a recycled row gets the same colours.
        ImageViewCompat.setImageTintList(viewHolder.selectedImage, ButtonSelectors.deepTealTextColors(getContext()));

        if (wrapper.isSelected()) {
            viewHolder.selectedImage.setSelected(true);
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
            // Drawing a selected row registers it in the selection list, which is how wrappers
            // flagged outside this adapter are picked up.
            addSelectedItem(wrapper);
        } else {
            viewHolder.selectedImage.setSelected(false);
            viewHolder.selectedImage.setVisibility(View.INVISIBLE);
        }

        CartItem item = cartObject.getCartItem();
        // The absolute value is used for both display and modifier totals, so a quantity of -2
        // shows as 2, and each modifier is priced at twice its unit price.
        BigDecimal quantity = item.getQuantity().abs();

        // Resets the colour on every bind, so recycled rows start from the normal text colour.
        viewHolder.applyTextColor(R.color.text_normal);

        String itemName = item.getTitle();
        // An empty or null title falls back to the manual item label.
        itemName = TextUtils.isEmpty(itemName) ? res.getString(R.string.label_manual_item) : itemName;

        viewHolder.nameView.setText(itemName);
        viewHolder.quantityView.setText(String.format(res.getString(R.string.cart_item_quantity), quantity.toString()));
        viewHolder.quantityView.setVisibility(View.VISIBLE);
        viewHolder.priceView.setText(CurrencyFormatter.format(false, item.getAdjustedTotal()));

        String comment = item.getComments();
        if (comment != null && comment.length() > 0) {
            viewHolder.commentView.setText(comment);
            viewHolder.commentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.commentView.setVisibility(View.GONE);
            viewHolder.commentView.setText("");
        }
        // Old modifier rows are removed first, because a recycled row may still hold another
        // item's modifiers.
        viewHolder.modifiersContainer.removeAllViews();
        List<CartItemModifier> cartItemModifiers = item.getModifiers();
        boolean hasModifiers = false;
        // Items with inventory id -1 get no modifier rows. In that case the container is left
        // empty and its visibility is not changed.
        if (!(item.getInventoryId() == -1)) {
            if (cartItemModifiers != null && cartItemModifiers.size() > 0) {
                for (CartItemModifier cartItemModifier : cartItemModifiers) {
                    LinearLayout ll_layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.
                            cart_fragment_list_item_modifiers, null);
                    TextView tv_modifierName = (TextView) ll_layout.findViewById(R.id.modifier_name);
                    TextView tv_modifierPrice = (TextView) ll_layout.findViewById(R.id.modifier_price);

                    tv_modifierName.setText(cartItemModifier.getTitle());
                    tv_modifierName.setVisibility(View.VISIBLE);

                    // A zero unit price shows only the modifier name. Otherwise the price is the
                    // unit price times the absolute quantity, so 0.50 with quantity 3 gives 1.50.
                    if (cartItemModifier.getUnitPrice().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal modifierTotal = cartItemModifier.getUnitPrice().multiply(quantity);
                        tv_modifierPrice.setText(CurrencyFormatter.format(false, modifierTotal));
                        tv_modifierPrice.setVisibility(View.VISIBLE);
                    }
                    viewHolder.modifiersContainer.addView(ll_layout);

                    hasModifiers = true;
                }

                if (hasModifiers) {
                    viewHolder.modifiersContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.modifiersContainer.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds a row's child views so getView can rebind them without another lookup.
     */
    private class CartItemViewHolder {
        TextView nameView;
        TextView quantityView;
        TextView priceView;
        TextView commentView;
        ImageView selectedImage;
        LinearLayout modifiersContainer;

        /**
         * Applies the same colour to the name, quantity and price only; the comment and modifier
         * views keep their own colours.
         */
        private void applyTextColor(@ColorRes int textColor) {
            nameView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            quantityView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            priceView.setTextColor(ContextCompat.getColor(getContext(), textColor));
        }
    }
}
