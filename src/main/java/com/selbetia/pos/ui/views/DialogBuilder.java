/*
 * Collects dialog settings through chained setters and turns them into a new retained
 * AlertDialogFragment with build, or a CustomDialogFragment with buildCustom, copying each field
 * onto the fragment's matching setter. The builder keeps its values after building, so it can
 * produce several fragments, and each one receives the same listener and View references, not
 * copies.
 */
package com.selbetia.pos.ui.views;

import android.content.DialogInterface.OnClickListener;
import android.view.View;

import java.util.List;

public class DialogBuilder
{
	private String title, message;
	private int titleResId;
	private View customView;
	private String positiveText;
	private OnClickListener positiveListener;
	private String negativeText;
	private OnClickListener negativeListener;
	private String neutralText;
	private OnClickListener neutralListener;
	private String[] items;
	private OnClickListener itemsListener;
	private int layoutResId;
	private boolean cancelableOnTouchOutside;
	private boolean cancelableOnBack;
	/**
	 * All three default to false, so each button that should be clickable needs its
	 * setXxxEnabled(true) call.
	 */
	private boolean positiveEnabled;
	private boolean negativeEnabled;
	private boolean neutralEnabled;
	/**
	 * Becomes the fragment's cancelable setting in both build methods.
	 */
	private boolean keepOpen;

	public DialogBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public DialogBuilder setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public DialogBuilder setCustomView(View customView)
	{
		this.customView = customView;
		return this;
	}

	public DialogBuilder setPositiveText(String positiveText)
	{
		this.positiveText = positiveText;
		return this;
	}

	public DialogBuilder setPositiveListener(OnClickListener positiveListener)
	{
		this.positiveListener = positiveListener;
		return this;
	}

	public DialogBuilder setPositiveEnabled(boolean positiveEnabled)
	{
		this.positiveEnabled = positiveEnabled;
		return this;
	}

	public DialogBuilder setNegativeText(String negativeText)
	{
		this.negativeText = negativeText;
		return this;
	}

	public DialogBuilder setNegativeListener(OnClickListener negativeListener)
	{
		this.negativeListener = negativeListener;
		return this;
	}

	public DialogBuilder setNegativeEnabled(boolean negativeEnabled)
	{
		this.negativeEnabled = negativeEnabled;
		return this;
	}

	public DialogBuilder setNeutralText(String neutralText)
	{
		this.neutralText = neutralText;
		return this;
	}

	public DialogBuilder setNeutralListener(OnClickListener neutralListener)
	{
		this.neutralListener = neutralListener;
		return this;
	}

	public DialogBuilder setNeutralEnabled(boolean neutralEnabled)
	{
		this.neutralEnabled = neutralEnabled;
		return this;
	}

	public DialogBuilder setItems(List<String> itemsList)
	{
		// The list is copied into a new array, so later changes to the list do not reach the
		// dialog; a null list throws NullPointerException here.
		this.items = itemsList.toArray(new String[itemsList.size()]);
		return this;
	}

	public DialogBuilder setItemsListener(OnClickListener itemsListener)
	{
		this.itemsListener = itemsListener;
		return this;
	}

	public DialogBuilder setKeepOpen(boolean keepOpen)
	{
		this.keepOpen = keepOpen;
		return this;
	}

	public DialogBuilder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside)
	{
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		return this;
	}

	public DialogBuilder setCancelableOnBack(boolean cancelableOnBack)
	{
		this.cancelableOnBack = cancelableOnBack;
		return this;
	}

	/**
	 * Retaining the instance keeps the fragment's fields, including listeners and the custom View,
	 * across configuration changes, and makes the fragment's onDestroyView clear the dismiss
	 * message so the dialog reappears.
	 */
	public AlertDialogFragment build()
	{
		AlertDialogFragment dialogFragment = new AlertDialogFragment()
				.setTitleResId(titleResId)
				.setTitle(title)
				.setMessage(message)
				.setCustomView(customView)
				.setPositiveText(positiveText)
				.setPositiveListener(positiveListener)
				.setPositiveEnabled(positiveEnabled)
				.setNegativeText(negativeText)
				.setNegativeListener(negativeListener)
				.setNegativeEnabled(negativeEnabled)
				.setNeutralText(neutralText)
				.setNeutralListener(neutralListener)
				.setNeutralEnabled(neutralEnabled)
				.setItems(items)
				.setItemsListener(itemsListener)
				.setCancelableOnTouchOutside(cancelableOnTouchOutside);
		// Passed straight to setCancelable on the fragment, alongside the title, button and item settings
		// above.
		dialogFragment.setCancelable(keepOpen);
		dialogFragment.setRetainInstance(true);
		return dialogFragment;
	}

	/**
	 * layoutResource is the whole dialog layout and must contain the ids CustomDialogFragment
	 * looks up. Here titleResId goes to the icon and layoutResId to the custom content layout, and
	 * cancelableOnBack is passed on, unlike in build.
	 */
	public CustomDialogFragment buildCustom(int layoutResource)
	{
		CustomDialogFragment dialogFragment = new CustomDialogFragment()
				.setLayoutResId(layoutResource)
				.setIconResId(titleResId)
				.setTitle(title)
				.setMessage(message)
				.setCustomView(customView)
				.setCustomLayoutResId(layoutResId)
				.setPositiveText(positiveText)
				.setPositiveListener(positiveListener)
				.setPositiveEnabled(positiveEnabled)
				.setNegativeText(negativeText)
				.setNegativeListener(negativeListener)
				.setNegativeEnabled(negativeEnabled)
				.setNeutralText(neutralText)
				.setNeutralListener(neutralListener)
				.setNeutralEnabled(neutralEnabled)
				.setItems(items)
				.setItemsListener(itemsListener)
				.setCancelableOnBack(cancelableOnBack)
				.setCancelableOnTouchOutside(cancelableOnTouchOutside);
		dialogFragment.setCancelable(keepOpen);
		// Retained for the same reason as in build; CustomDialogFragment's onDestroyView also
		// detaches the custom view, so the retained fragment can rebuild its dialog.
		dialogFragment.setRetainInstance(true);
		return dialogFragment;
	}
}
