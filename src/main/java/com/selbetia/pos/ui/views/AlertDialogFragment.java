package com.selbetia.pos.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.h;
import android.view.View;

import com.selbetia.pos.library.utils.PosLogger;

/**
 * Dialog fragment that builds an AppCompat alert from values set through its chained setters,
 * usually from DialogBuilder.
 */
public class AlertDialogFragment extends h
{
	private String title, message;
	private int titleResId;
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

	private final String logTag = getClass().getName();

	@Override
	public Dialog d(Bundle savedInstanceState)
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

	private android.support.v7.app.b_2.a_2 alertBuilder;

	@Override
	public void a(Activity activity)
	{
		super.a(activity);
		PosLogger.logConfigWithTag(logTag, "onAttach");
	}

	@Override
	public void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		PosLogger.logConfigWithTag(logTag, "onCreate");
		// The builder is created here, so buildDialog works only after this has run.
		alertBuilder = new android.support.v7.app.b_2.a_2(r());
	}

	@Override
	public void e(Bundle savedInstanceState)
	{
		super.e(savedInstanceState);
		PosLogger.logConfigWithTag(logTag, "onActivityCreated");
	}

	@Override
	public void j()
	{
		super.j();
		PosLogger.logConfigWithTag(logTag, "onStart");

		// Buttons exist only after the dialog is shown, so their enabled state is applied here,
		// not in buildDialog.
		android.support.v7.app.b_2 alertDialog = (android.support.v7.app.b_2) g();
		if (alertDialog != null)
		{
			// Only buttons given text were added, so only those are looked up.
			if (positiveText != null)
				alertDialog.a(DialogInterface.BUTTON_POSITIVE).setEnabled(positiveEnabled);
			if (negativeText != null)
				alertDialog.a(DialogInterface.BUTTON_NEGATIVE).setEnabled(negativeEnabled);
			if (neutralText != null)
				alertDialog.a(DialogInterface.BUTTON_NEUTRAL).setEnabled(neutralEnabled);
		}
	}

	@Override
	public void F()
	{
		super.F();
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
	public void c()
	{
		super.c();
		PosLogger.logConfigWithTag(logTag, "onPause");
	}

	@Override
	public void d()
	{
		super.d();
		PosLogger.logConfigWithTag(logTag, "onStop");
	}

	@Override
	public void k()
	{
		// Removing the dismiss message while the instance is retained keeps the dialog from
		// sending it when the view is torn down.
		if (g() != null && C())
			g().setDismissMessage(null);
		super.k();
		PosLogger.logConfigWithTag(logTag, "onDestroyView");
	}

	@Override
	public void a()
	{
		super.a();
		PosLogger.logConfigWithTag(logTag, "onDestroy");
	}

	@Override
	public void i()
	{
		super.i();
		PosLogger.logConfigWithTag(logTag, "onDetach");
	}

	public android.support.v7.app.b_2 buildDialog(Bundle savedInstanceState)
	{
		PosLogger.logConfigWithTag(logTag, "onCreateDialog");

		// A non-zero resource id is applied first, but the title call that follows always replaces
		// it, falling back to the default alert title.
		if (titleResId != 0)
			alertBuilder.b(titleResId);
		if (title != null)
			alertBuilder.a(title);
		else
			alertBuilder.a(android.R.string.dialog_alert_title);
		if (message != null)
			alertBuilder.b(message);
		if (customView != null)
			alertBuilder.b(customView);

		if (positiveText != null)
		{
			if (positiveListener != null)
				alertBuilder.a(positiveText, positiveListener);
			else
				alertBuilder.a(positiveText, null);
		}

		if (negativeText != null)
		{
			if (negativeListener != null)
				alertBuilder.b(negativeText, negativeListener);
			else
				alertBuilder.b(negativeText, null);
		}

		if (neutralText != null)
		{
			if (neutralListener != null)
				alertBuilder.c(neutralText, neutralListener);
			else
				alertBuilder.c(neutralText, null);
		}

		if (items != null)
		{
			if (itemsListener != null)
				alertBuilder.a(items, itemsListener);
			else
				alertBuilder.a(items, null);
		}

		// Create the AlertDialog object and return it
		android.support.v7.app.b_2 alertDialog = alertBuilder.b();
		// Touch-outside cancel stays off unless it was set.
		alertDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		return alertDialog;
	}
}
