/*
 * Carries three value lists (integer ids, string names and decimal amounts) between Android
 * components as a Parcelable. Amounts go in and come out as BigDecimal but are stored as formatted
 * strings, converted with CurrencyFormatter on every set and get. writeToParcel and the Parcel
 * constructor must handle the lists in the same order.
 */
package com.selbetia.pos.ui.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.utils.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ValueListHolder implements Parcelable {

	private List<Integer> integers;
	private List<String> strings;
	// Amounts are kept as strings so they can be written as a string list.
	private List<String> amounts;

	/**
	 * The fields have no initialisers, so each null check is true here and all three lists start
	 * empty.
	 */
	public ValueListHolder() {
		if (this.integers == null) {
			this.integers = new ArrayList<>();
		}
		if (this.strings == null) {
			this.strings = new ArrayList<>();
		}
		if (this.amounts == null) {
			this.amounts = new ArrayList<>();
		}
	}

	/**
	 * Reads ids, names, then amounts, mirroring writeToParcel. Ids go through readList with the
	 * Integer class loader.
	 */
	public ValueListHolder(Parcel in) {
		this.integers = new ArrayList<>();
		in.readList(this.integers, Integer.class.getClassLoader());

		this.strings = new ArrayList<>();
		in.readStringList(this.strings);

		this.amounts = new ArrayList<>();
		in.readStringList(this.amounts);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.integers);
		dest.writeStringList(this.strings);
		dest.writeStringList(this.amounts);
	}

	public List<Integer> getIds() {
		return integers;
	}

	public void setIds(List<Integer> integers) {
		// Stores the caller's list reference rather than a copy, so the caller's later changes
		// show through.
		this.integers = integers;
	}

	public List<String> getNames() {
		return strings;
	}

	public void setNames(List<String> strings) {
		this.strings = strings;
	}

	/**
	 * Parses the stored strings into a new list on every call, so edits to the returned list do
	 * not change the holder.
	 */
	public List<BigDecimal> getValues() {
		List<BigDecimal> amounts = new ArrayList<>();
		for (String amount : this.amounts) {
			amounts.add(CurrencyFormatter.parse(amount));
		}
		return amounts;
	}

	/**
	 * Replaces rather than appends: previous amounts are discarded, and each decimal is formatted
	 * and stored in order.
	 */
	public void setValues(List<BigDecimal> amounts) {
		this.amounts = new ArrayList<>();
		for (BigDecimal decimal : amounts) {
			this.amounts.add(CurrencyFormatter.formatDecimal(decimal));
		}
	}

	/**
	 * Android rebuilds instances through createFromParcel and newArray, which forward to the
	 * Parcel constructor and to array allocation.
	 */
	public static final Parcelable.Creator<ValueListHolder> CREATOR = new Parcelable.Creator<ValueListHolder>() {
		public ValueListHolder readFromParcel(Parcel source) {
			return new ValueListHolder(source);
		}

		@Override
		public ValueListHolder createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public ValueListHolder[] newArrayOf(int newSize) {
			return new ValueListHolder[newSize];
		}

		@Override
		public ValueListHolder[] newArray(int newSize) {
			return newArrayOf(newSize);
		}
	};
}
