/*
 * Holds cart-level data that Gson maps to JSON: a checkout state, a revenue level and a map from
 * Long to Long. The copy constructor makes a deep copy. It builds a new CheckoutState and a new
 * RevenueLevelDto through their copy constructors, and a new HashMap for the map. Sections that
 * are null in the source stay null in the copy.
 */
package com.selbetia.pos.library.domainobjects;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.RevenueLevelDto;

import java.util.HashMap;
import java.util.Map;

public class CartMetaData extends BaseDto
{
	/**
	 * The checkout state of the cart.
	 */
	@SerializedName("CheckoutState")
	private CheckoutState mCheckoutState;
	/**
	 * The revenue level of the cart.
	 */
	@SerializedName("RevenueLevel")
	private RevenueLevelDto mRevenueLevel;
	@SerializedName("AuxiliaryNumberMap")
	private Map<Long, Long> mAuxiliaryNumberMap;
	
	public CheckoutState getCheckoutState()
	{
		return mCheckoutState;
	}

	public void setCheckoutState(CheckoutState checkoutState)
	{
		mCheckoutState = checkoutState;
	}

	public RevenueLevelDto getRevenueLevel()
	{
		return mRevenueLevel;
	}

	public void setRevenueLevel(RevenueLevelDto revenueLevel)
	{
		mRevenueLevel = revenueLevel;
	}

	public Map<Long, Long> getAuxiliaryNumberMap()
	{
		return mAuxiliaryNumberMap;
	}

	public void setAuxiliaryNumberMap(Map<Long, Long> auxiliaryNumberMap)
	{
		mAuxiliaryNumberMap = auxiliaryNumberMap;
	}

	public CartMetaData()
	{
		// do nothing
	}
	
	/**
	 * Suppresses the Android lint hint to use SparseArray for Long keys, because the field is
	 * declared as Map<Long, Long>.
	 */
	@SuppressLint("UseSparseArrays")
	public CartMetaData(CartMetaData metaData)
	{
		if (metaData != null)
		{
			if (metaData.getCheckoutState() != null)
			{
				this.mCheckoutState = new CheckoutState(metaData.getCheckoutState());
			}
			if (metaData.getRevenueLevel() != null)
			{
				this.mRevenueLevel = new RevenueLevelDto(metaData.getRevenueLevel());
			}
			if (metaData.getAuxiliaryNumberMap() != null)
			{
				// A new map keeps later changes to this copy out of the source. A flat putAll is
				// enough because Long keys and values are immutable.
				mAuxiliaryNumberMap = new HashMap<>();
				mAuxiliaryNumberMap.putAll(metaData.getAuxiliaryNumberMap());
			}
		}
	}
}
