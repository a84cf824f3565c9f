/*
 * Holds a named revenue band with low and high amounts and a rate, all as BigDecimal so that
 * decimal values keep their exact scale when read from JSON.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RevenueLevelDto extends BaseDto {
	
	@SerializedName("Name")
	private String mName;
	
	@SerializedName("LowAmount")
	private BigDecimal mLowAmount;
	
	@SerializedName("HighAmount")
	private BigDecimal mHighAmount;
	
	@SerializedName("Rate")
	private BigDecimal mRate;

	public RevenueLevelDto() {
		
	}
	
	/**
	 * Copies the four fields from the source. BigDecimal is immutable, so sharing the same
	 * instances keeps the two objects independent. A null source leaves every field null.
	 */
	public RevenueLevelDto(RevenueLevelDto revenueLevelDto) {
		if (revenueLevelDto != null) {
			this.mName = revenueLevelDto.getName();
			this.mLowAmount = revenueLevelDto.getLowAmount();
			this.mHighAmount = revenueLevelDto.getHighAmount();
			this.mRate = revenueLevelDto.getRate();
		}
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public BigDecimal getLowAmount() {
		return mLowAmount;
	}

	public void setLowAmount(BigDecimal lowAmount) {
		this.mLowAmount = lowAmount;
	}

	public BigDecimal getHighAmount() {
		return mHighAmount;
	}

	public void setHighAmount(BigDecimal highAmount) {
		this.mHighAmount = highAmount;
	}

	public BigDecimal getRate() {
		return mRate;
	}

	public void setRate(BigDecimal rate) {
		this.mRate = rate;
	}
	
}
