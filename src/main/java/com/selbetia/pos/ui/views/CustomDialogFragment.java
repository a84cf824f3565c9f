/*
 * Shows a plain Dialog inflated from a caller-supplied layout and fills in its icon, title,
 * message, custom content and up to three buttons by looking up fixed view ids. Any part whose
 * view id is absent from the layout, or whose value is unset, is left out. Settings come from
 * chained setters that must be called before the dialog is created. Button clicks, and BACK or
 * ENTER presses passed to onKey2, dismiss the fragment and then call the matching listener with
 * this fragment as the DialogInterface argument. Because the fragment implements DialogInterface
 * itself, a listener can close it through cancel or dismiss.
 */
package com.selbetia.pos.ui.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.dialog.BaseDialogFragment;
import com.tmobile.pospro.R;

public class CustomDialogFragment extends BaseDialogFragment implements DialogInterface
{
	/**
	 * Zero means unset for all three: layoutResId is the whole dialog layout, iconResId the image
	 * for the icon view, and customLayoutResId a layout inflated into the content area when no
	 * customView is given.
	 */
	private int layoutResId, iconResId, customLayoutResId;
	private String title, message;
	private View customView;
	private java.lang.String positiveText;
	private OnClickListener positiveListener;
	private java.lang.String negativeText;
	private OnClickListener negativeListener;
	private java.lang.String neutralText;
	private OnClickListener neutralListener;
	private String[] items;
	private OnClickListener itemsListener;
	private boolean cancelableOnTouchOutside;
	private boolean positiveEnabled;
	private boolean negativeEnabled;
	private boolean neutralEnabled;
	/**
	 * Told once the dialog has been built, just before onCreateDialog returns it.
	 */
	private DialogCreatedListener createdListener;

	private final String logTag = getClass().getName();

	public CustomDialogFragment setLayoutResId(int layout)
	{
		this.layoutResId = layout;
		return this;
	}

	public CustomDialogFragment setIconResId(int icon)
	{
		this.iconResId = icon;
		return this;
	}

	public CustomDialogFragment setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public CustomDialogFragment setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public CustomDialogFragment setCustomView(View customView)
	{
		this.customView = customView;
		return this;
	}

	public CustomDialogFragment setPositiveText(java.lang.String positiveText)
	{
		this.positiveText = positiveText;
		return this;
	}

	public CustomDialogFragment setPositiveListener(OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
		return this;
	}

	public CustomDialogFragment setPositiveEnabled(boolean positiveEnabled)
	{
		this.positiveEnabled = positiveEnabled;
		return this;
	}

	public CustomDialogFragment setNegativeText(java.lang.String negativeText)
	{
		this.negativeText = negativeText;
		return this;
	}

	public CustomDialogFragment setNegativeListener(OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
		return this;
	}

	public CustomDialogFragment setNegativeEnabled(boolean negativeEnabled)
	{
		this.negativeEnabled = negativeEnabled;
		return this;
	}

	public CustomDialogFragment setNeutralText(java.lang.String neutralText)
	{
		this.neutralText = neutralText;
		return this;
	}

	public CustomDialogFragment setNeutralListener(OnClickListener neutralListener)
	{
		this.neutralListener = neutralListener;
		return this;
	}

	public CustomDialogFragment setNeutralEnabled(boolean neutralEnabled)
	{
		this.neutralEnabled = neutralEnabled;
		return this;
	}

	public CustomDialogFragment setItems(String[] items)
	{
		this.items = items;
		return this;
	}

	public CustomDialogFragment setItemsListener(OnClickListener itemsListener)
	{
		this.itemsListener = itemsListener;
		return this;
	}

	public CustomDialogFragment setCancelableOnTouchOutside(boolean cancelableOnTouchOutside)
	{
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		return this;
	}

	/**
	 * Writes isBackEnabled, a field inherited from BaseDialogFragment; this class does not read it
	 * itself.
	 */
	public CustomDialogFragment setCancelableOnBack(boolean cancelableOnBack)
	{
		this.isBackEnabled = cancelableOnBack;
		return this;
	}

	public CustomDialogFragment setCustomLayoutResId(int id)
	{
		this.customLayoutResId = id;
		return this;
	}

	@Override
	public void onDestroyView()
	{
		// Only a retained fragment keeps its Dialog past this teardown, so only then is the
		// dismiss message cleared and the custom view detached.
		if (getDialog() != null && getRetainInstance())
		{
			getDialog().setDismissMessage(null);

			// Remove customView so it can be added again in case the dialog is being re-shown
			if (customView != null)
			{
				// A View can have only one parent; detaching it lets the next onCreateDialog add
				// the same customView to a fresh container without addView throwing
				// IllegalStateException.
				FrameLayout customViewContainer = (FrameLayout) getDialog().findViewById(R.id.custom_view_container);
				customViewContainer.removeView(customView);
			}
		}
		super.onDestroyView();
		PosLogger.logConfigWithTag(logTag, "onDestroyView");
	}

	public interface DialogCreatedListener
	{
		void onDialogCreated(CustomDialogFragment dialogFragment);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		PosLogger.logConfigWithTag(logTag, "onCreateDialog");
		// requestFeature must come before setContentView, so the window title bar is dropped first
		// and the layout's own title view is used instead.
		Dialog dialog = new Dialog(getActivity());

		if (dialog.getWindow() != null)
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Without a layout every findViewById below returns null, so the dialog has no content and
		// only the audit entry is written.
		if (layoutResId != 0)
			dialog.setContentView(layoutResId);
		else
			AuditLogger.logDebug(logTag, AuditEvent.Generic, "onCreateDialog() mLayoutResource is not valid");

		// Do Icon
		ImageView imageView = (ImageView) dialog.findViewById(R.id.icon);
		// Set when an icon or title is shown, so the title container is made visible only when it
		// has something to show.
		boolean hasDialogHead = false;
		if (imageView != null && iconResId != 0)
		{
			imageView.setImageResource(iconResId);
			imageView.setVisibility(View.VISIBLE);
			hasDialogHead = true;
		}

		// Do Title
		TextView textView = (TextView) dialog.findViewById(R.id.title);
		if (textView != null)
		{

			// A null title still writes the platform alert title text, but leaves the view's
			// visibility as the layout declares it and does not count toward the header.
			if (title != null)
			{
				textView.setText(title);
				textView.setVisibility(View.VISIBLE);
				hasDialogHead = true;
				AuditLogger.logDebug(logTag, AuditEvent.Generic, "Title: " + title);
			}
			else
				textView.setText(android.R.string.dialog_alert_title);
		}
		if (hasDialogHead)
		{
			LinearLayout titleContainer = (LinearLayout) dialog.findViewById(R.id.title_container);
			if (titleContainer != null)
				titleContainer.setVisibility(View.VISIBLE);

		}

		// Do Message
		textView = (TextView) dialog.findViewById(R.id.message);
		if (textView != null)
		{
			if (message != null)
			{
				textView.setText(message);
				textView.setVisibility(View.VISIBLE);
				AuditLogger.logDebug(logTag, AuditEvent.Generic, "Message: " + message);
			}
			else
				textView.setVisibility(View.GONE);
		}

		// Do Custom View or LayoutResource
		FrameLayout customViewContainer = (FrameLayout) dialog.findViewById(R.id.custom_view_container);
		if (customViewContainer != null)
		{
			// A caller-supplied customView wins over customLayoutResId. An inflated layout is
			// stored back in customView, so onDestroyView can detach it and a later rebuild reuses
			// that view instead of inflating again.
			if (customView != null)
			{
				customViewContainer.addView(customView);
				customViewContainer.setVisibility(View.VISIBLE);
			}
			else if (customLayoutResId != 0)
			{
				// Passing the container with attachToRoot false gives the inflated root the
				// container's layout params; addView then attaches it.
				customView = LayoutInflater.from(getContext()).inflate(customLayoutResId, customViewContainer, false);
				customViewContainer.addView(customView);
				customViewContainer.setVisibility(View.VISIBLE);
			}
			else
				customViewContainer.setVisibility(View.GONE);
		}

		// Do Positive Button
		Button button = (Button) dialog.findViewById(R.id.btn_positive);
		// The enabled flag defaults to false, so a button with text stays disabled unless
		// setPositiveEnabled(true) was called; the same holds for the other two buttons.
		if (button != null && positiveText != null)
		{
			button.setText(positiveText);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPositiveClicked();
				}
			});
			button.setEnabled(positiveEnabled);
			button.setVisibility(View.VISIBLE);
		}

		// Do Negative Button
		button = (Button) dialog.findViewById(R.id.btn_negative);
		if (button != null && negativeText != null)
		{
			button.setText(negativeText);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onNegativeClicked();
				}
			});
			button.setEnabled(negativeEnabled);
			button.setVisibility(View.VISIBLE);
		}

		// Do Neutral Button
		button = (Button) dialog.findViewById(R.id.btn_neutral);
		if (button != null && neutralText != null)
		{
			button.setText(neutralText);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onNeutralClicked();
				}
			});
			button.setEnabled(neutralEnabled);
			button.setVisibility(View.VISIBLE);
		}

		// Unsupported
		if (items != null)
		{
			PosLogger.logConfigWithTag(logTag, "ItemLists are not yet supported in CustomDialogFragment.");
		}

		// Defaults to false, so an outside touch leaves the dialog open unless
		// setCancelableOnTouchOutside(true) was called.
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

		if (createdListener != null)
			createdListener.onDialogCreated(this);

		return dialog;
	}

	/**
	 * The fragment is dismissed before the listener runs, so the listener cannot keep the dialog
	 * open. The audit entry is written last, after the listener returns.
	 */
	private void onPositiveClicked()
	{
		dismiss();
		if (positiveListener != null)
			positiveListener.onClick(this, BUTTON_POSITIVE);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "onClick POSITIVE: " + positiveText);
	}

	/**
	 * Same order as onPositiveClicked, reporting BUTTON_NEGATIVE; onNeutralClicked does the same
	 * with BUTTON_NEUTRAL.
	 */
	private void onNegativeClicked()
	{
		dismiss();
		if (negativeListener != null)
			negativeListener.onClick(this, BUTTON_NEGATIVE);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "onClick NEGATIVE: " + negativeText);
	}

	private void onNeutralClicked()
	{
		dismiss();
		if (neutralListener != null)
			neutralListener.onClick(this, BUTTON_NEUTRAL);
		AuditLogger.logDebug(logTag, AuditEvent.Generic, "onClick NEUTRAL: " + neutralText);
	}

	/**
	 * A listener that cancels the DialogInterface it receives closes the fragment exactly as
	 * dismiss would.
	 */
	@Override
	public void cancel()
	{
		dismiss();
	}

	/**
	 * BACK acts as the negative button and ENTER as the positive one, each only if that button was
	 * given text. The enabled flags are not checked here, so a disabled button's action still runs
	 * from its key. Other keys are ignored.
	 */
	@Override
	public void onKey2(KeyEvent keyEvent)
	{
		// Only ACTION_DOWN passes, so one ENTER press fires onPositiveClicked once.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			PosLogger.logConfigWithTag(logTag, "Handling KeyEvent: " + KeyEvent.keyCodeToString(keyEvent.getKeyCode()));
			switch (keyEvent.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:
					if (negativeText != null)
						onNegativeClicked();
					break;
				case KeyEvent.KEYCODE_ENTER:
					if (positiveText != null)
						onPositiveClicked();
					break;
			}
		}
	}
}
