/*
 * Builds a support AlertDialog from values stored by chained setters, each returning the fragment
 * so the calls can be strung together before the fragment is shown. The builder is created in
 * onCreate from the host activity. onCreateDialog hands off to buildDialog, which feeds the stored
 * title, message, view, buttons and list into that builder. onStart then sets the enabled state of
 * the buttons the shown dialog now has. The setters must run before the dialog is created, because
 * buildDialog reads the fields only when it runs, and the other lifecycle overrides only log their
 * name.
 */
package com.selbetia.pos.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selbetia.pos.library.utils.PosLogger;

public class AlertDialogFragment extends DialogFragment
{
	/**
	 * Null means unset: buildDialog skips a null message, and for a null title it falls back to
	 * titleResId or to the platform alert title.
	 */
	private String title, message;
	/**
	 * Zero means no resource; buildDialog treats any non-zero value as a string resource id for
	 * the title.
	 */
	private int titleResId;
	private View customView;
	/**
	 * A null text leaves that button out of the dialog and also keeps onStart from touching its
	 * enabled state; the same holds for the negative and neutral texts.
	 */
	private java.lang.String positiveText;
	private OnClickListener positiveListener;
	private java.lang.String negativeText;
	private OnClickListener negativeListener;
	private java.lang.String neutralText;
	private OnClickListener neutralListener;
	private String[] items;
	private OnClickListener itemsListener;
	private boolean cancelableOnTouchOutside;
	/**
	 * These default to false, so a button given text but no setXxxEnabled(true) call is shown
	 * disabled once onStart runs.
	 */
	private boolean positiveEnabled;
	private boolean negativeEnabled;
	private boolean neutralEnabled;

	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String logTag = getClass().getName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return buildDialog(savedInstanceState);
	}

	public AlertDialogFragment setTitleResId(int title)
	{
		this.titleResId = title;
		return this;
	}

	public AlertDialogFragment setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public AlertDialogFragment setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public AlertDialogFragment setCustomView(View customView)
	{
		this.customView = customView;
		return this;
	}

	public AlertDialogFragment setPositiveText(java.lang.String positiveText)
	{
		this.positiveText = positiveText;
		return this;
	}

	public AlertDialogFragment setPositiveListener(OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
		return this;
	}

	public AlertDialogFragment setPositiveEnabled(boolean positiveEnabled)
	{
		this.positiveEnabled = positiveEnabled;
		return this;
	}

	public AlertDialogFragment setNegativeText(java.lang.String negativeText)
	{
		this.negativeText = negativeText;
		return this;
	}

	public AlertDialogFragment setNegativeListener(OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
		return this;
	}

	public AlertDialogFragment setNegativeEnabled(boolean negativeEnabled)
	{
		this.negativeEnabled = negativeEnabled;
		return this;
	}

	public AlertDialogFragment setNeutralText(java.lang.String neutralText)
	{
		this.neutralText = neutralText;
		return this;
	}

	public AlertDialogFragment setNeutralListener(OnClickListener neutralListener)
	{
		this.neutralListener = neutralListener;
		return this;
	}

	public AlertDialogFragment setNeutralEnabled(boolean neutralEnabled)
	{
		this.neutralEnabled = neutralEnabled;
		return this;
	}

	public AlertDialogFragment setItems(String[] items)
	{
		this.items = items;
		return this;
	}

	public AlertDialogFragment setItemsListener(OnClickListener itemsListener)
	{
		this.itemsListener = itemsListener;
		return this;
	}

	public AlertDialogFragment setCancelableOnTouchOutside(boolean cancelableOnTouchOutside)
	{
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		return this;
	}

	/**
	 * Created in onCreate and reused by buildDialog; a buildDialog call before onCreate would find
	 * this still null.
	 */
	private android.support.v7.app.AlertDialog.Builder alertBuilder;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		PosLogger.logConfigWithTag(logTag, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PosLogger.logConfigWithTag(logTag, "onCreate");
		alertBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		PosLogger.logConfigWithTag(logTag, "onActivityCreated");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		PosLogger.logConfigWithTag(logTag, "onStart");

		// getDialog is null when the fragment is not shown as a dialog, hence the check; the cast
		// holds because onCreateDialog returns what buildDialog creates.
		android.support.v7.app.AlertDialog alertDialog = (android.support.v7.app.AlertDialog) getDialog();
		if (alertDialog != null)
		{
			// super.onStart has already shown the dialog, so its button views exist now; they do
			// not before it is shown, which is why the enabled flags are applied here and not in
			// buildDialog.
			if (positiveText != null)
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(positiveEnabled);
			if (negativeText != null)
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(negativeEnabled);
			if (neutralText != null)
				alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(neutralEnabled);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		PosLogger.logConfigWithTag(logTag, "onResume");
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		PosLogger.logConfigWithTag(logTag, "onCancel");
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		PosLogger.logConfigWithTag(logTag, "onDismiss");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PosLogger.logConfigWithTag(logTag, "onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		PosLogger.logConfigWithTag(logTag, "onStop");
	}

	@Override
	public void onDestroyView()
	{
		// For a retained fragment the dialog outlives this view teardown; clearing its dismiss
		// message keeps the teardown from dismissing the fragment, so the dialog comes back after
		// a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
		PosLogger.logConfigWithTag(logTag, "onDestroyView");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PosLogger.logConfigWithTag(logTag, "onDestroy");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		PosLogger.logConfigWithTag(logTag, "onDetach");
	}

	/**
	 * Each call adds to the same builder, so values set by an earlier call stay unless
	 * overwritten. With no button texts and no items the dialog shows only the title and any
	 * message or view.
	 */
	public android.support.v7.app.AlertDialog buildDialog(Bundle savedInstanceState)
	{
		PosLogger.logConfigWithTag(logTag, "onCreateDialog");

		// A non-zero resource id is applied first, a title string replaces it, and the default
		// alert title is used only when neither was set.
		if (titleResId != 0)
			alertBuilder.setTitle(titleResId);
		if (title != null)
			alertBuilder.setTitle(title);
		else if (titleResId == 0)
			alertBuilder.setTitle(android.R.string.dialog_alert_title);
		if (message != null)
			alertBuilder.setMessage(message);
		if (customView != null)
			alertBuilder.setView(customView);

		// A null listener still adds the button; a click then only dismisses the dialog, which is
		// the AlertDialog default.
		if (positiveText != null)
		{
			if (positiveListener != null)
				alertBuilder.setPositiveButton(positiveText, positiveListener);
			else
				alertBuilder.setPositiveButton(positiveText, null);
		}

		if (negativeText != null)
		{
			if (negativeListener != null)
				alertBuilder.setNegativeButton(negativeText, negativeListener);
			else
				alertBuilder.setNegativeButton(negativeText, null);
		}

		if (neutralText != null)
		{
			if (neutralListener != null)
				alertBuilder.setNeutralButton(neutralText, neutralListener);
			else
				alertBuilder.setNeutralButton(neutralText, null);
		}

		// The listener, if set, receives the tapped item's index as its which argument.
		if (items != null)
		{
			if (itemsListener != null)
				alertBuilder.setItems(items, itemsListener);
			else
				alertBuilder.setItems(items, null);
		}

		// Create the AlertDialog object and return it
		android.support.v7.app.AlertDialog alertDialog = alertBuilder.create();
		// Set after create because the flag belongs to the Dialog, not the builder; it stays false
		// unless setCancelableOnTouchOutside(true) was called.
		alertDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		return alertDialog;
	}
}
