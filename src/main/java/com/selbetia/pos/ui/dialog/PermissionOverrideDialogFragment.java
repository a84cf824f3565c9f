/*
 * Asks for a PIN, looks up the user who owns it, and checks that user against the discount or the
 * permission list set before the dialog is shown. The setters must run before the view is created,
 * because onCreateView builds the message from them only once. A match logs the granting user,
 * dismisses the dialog, and then tells the positive button listener and the override listener in
 * that order. A miss clears the PIN and shows which way it failed.
 */
package com.selbetia.pos.ui.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Asks for the PIN of a user who may do what the current user may not: hold every given permission, or be assigned
 * the given discount. A matching PIN grants the override once.
 */
public class PermissionOverrideDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = PermissionOverrideDialogFragment.class.getName();

    /**
     * Told once a user with the needed rights has entered their PIN; the wrapper is the discount the override was
     * asked for, or null for permissions.
     */
    public interface OverrideListener {
        void onOverrideGranted(DiscountWrapper discountWrapper);
    }

    /**
     * Never null: it starts empty and setPermissions swaps null for an empty list, so the join and
     * the loop need no null check.
     */
    private List<Permission> permissions = new ArrayList<>();
    /**
     * When set, the discount takes precedence over the permissions, both in the message and in the
     * check.
     */
    private DiscountWrapper discount;
    private OnClickListener positiveButtonListener;
    private OverrideListener listener;

    private EditText pinEdit;
    private TextView errorText;
    private Button positiveButton;
    private Button negativeButton;

    public static PermissionOverrideDialogFragment newInstance() {
        return new PermissionOverrideDialogFragment();
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions == null ? new ArrayList<Permission>() : permissions;
    }

    public void setPositiveButtonListener(OnClickListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
    }

    public void setListener(OverrideListener listener) {
        this.listener = listener;
    }

    public void setDiscount(DiscountWrapper discount) {
        this.discount = discount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_override_dialog_fragment, container, false);
        TextView messageText = (TextView) view.findViewById(R.id.permission_override_message);
        pinEdit = (EditText) view.findViewById(R.id.permission_override_pin);
        errorText = (TextView) view.findViewById(R.id.permission_override_error);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        if (discount != null) {
            messageText.setText(getString(R.string.permission_override_discount_message, discount.getDiscount().getName()));
        } else {
            // Example: permissions [A, B] with no discount put "A, B" into the message, each
            // permission given in its string form.
            messageText.setText(getString(R.string.permission_override_permission_message, TextUtils.join(", ", permissions)));
        }
        errorText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that the base class does not allow are dropped before either button is handled.
        if (!isClickAllowed()) {
            return;
        }
        if (v == negativeButton) {
            dismiss();
        } else if (v == positiveButton) {
            // Surrounding spaces are trimmed, so " 1234 " is looked up as "1234"; a null result
            // means no user has that code.
            UserResponseDto user = UserHelper.findUserByCode(pinEdit.getText().toString().trim());
            if (user != null && isOverrideAllowed(user.getUserId())) {
                PosLogger.logNested(Level.INFO, TAG, "Override granted by user " + user.getUserId());
                // The dialog is dismissed before the listeners run, and the positive button
                // listener is always told before the override listener.
                dismiss();
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                if (listener != null) {
                    // Passes the discount, or null when the override was for permissions.
                    listener.onOverrideGranted(discount);
                }
            } else {
                // The PIN field is emptied on either failure, so a wrong code is not left for the
                // next try.
                pinEdit.setText("");
                // An unknown PIN and a known user without the rights get different messages.
                errorText.setText(user == null ? R.string.permission_override_invalid_pin : R.string.permission_override_not_allowed);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A discount needs a user assigned to it; otherwise the user must hold every listed permission.
     */
    private boolean isOverrideAllowed(int userId) {
        if (discount != null) {
            return UserHelper.canActOn(userId, discount.getDiscount().getDiscountId());
        }
        // With no permissions listed, the loop never runs and any user found by the PIN passes;
        // otherwise the first missing permission ends the check with false.
        for (Permission permission : permissions) {
            if (!UserHelper.hasPermissionFor(userId, permission)) {
                return false;
            }
        }
        return true;
    }
}
