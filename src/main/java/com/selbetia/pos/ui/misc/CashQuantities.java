/*
 * Holds one cash count per coin and bill, from pennies to hundred-dollar bills, as the text typed
 * in rather than as numbers. The object is written to a Parcel and read back field by field, so it
 * can be handed from one screen to another as an extra. Each field has a getter and a setter, and
 * the six bill counts can also be read under a second, shorter getter name. Nothing here parses,
 * totals or checks the counts; that is left to whoever reads them.
 */
package com.selbetia.pos.ui.misc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The counts the cash counter took, one per coin and bill, kept as the text the counter entered.
 * A denomination not counted is "0". It travels between the cash counter and the drawer count as a
 * Parcelable extra.
 */
public class CashQuantities implements Parcelable
{
	/**
	 * Every count starts as "0", so an object built with the no-argument constructor reads as
	 * nothing counted, not as null.
	 */
	private String pennies = "0";
	private String nickels = "0";
	private String dimes = "0";
	private String quarters = "0";
	private String halfDollars = "0";
	private String dollarCoins = "0";
	private String oneDollarBills = "0";
	private String fiveDollarBills = "0";
	private String tenDollarBills = "0";
	private String twentyDollarBills = "0";
	private String fiftyDollarBills = "0";
	private String hundredDollarBills = "0";

	public CashQuantities()
	{
	}

	/**
	 * Reads the twelve strings in exactly the order writeToParcel writes them, pennies first and
	 * hundreds last. A field added or moved in one method must be added or moved at the same
	 * position in the other, or every later count lands in the wrong denomination.
	 */
	protected CashQuantities(Parcel in)
	{
		// A string written as null comes back as null here, so a setter given null survives the
		// trip and the "0" default is lost.
		pennies = in.readString();
		nickels = in.readString();
		dimes = in.readString();
		quarters = in.readString();
		halfDollars = in.readString();
		dollarCoins = in.readString();
		oneDollarBills = in.readString();
		fiveDollarBills = in.readString();
		tenDollarBills = in.readString();
		twentyDollarBills = in.readString();
		fiftyDollarBills = in.readString();
		hundredDollarBills = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order is the layout that the Parcel constructor depends on.
		dest.writeString(pennies);
		dest.writeString(nickels);
		dest.writeString(dimes);
		dest.writeString(quarters);
		dest.writeString(halfDollars);
		dest.writeString(dollarCoins);
		dest.writeString(oneDollarBills);
		dest.writeString(fiveDollarBills);
		dest.writeString(tenDollarBills);
		dest.writeString(twentyDollarBills);
		dest.writeString(fiftyDollarBills);
		dest.writeString(hundredDollarBills);
	}

	@Override
	public int describeContents()
	{
		// The object holds only strings and no file descriptors, so there are no special contents
		// to report.
		return 0;
	}

	/**
	 * Parcelable needs this public static CREATOR to rebuild the object on the receiving side;
	 * createFromParcel hands the Parcel to the protected constructor.
	 */
	public static final Creator<CashQuantities> CREATOR = new Creator<CashQuantities>()
	{
		@Override
		public CashQuantities createFromParcel(Parcel in)
		{
			return new CashQuantities(in);
		}

		@Override
		public CashQuantities[] newArray(int size)
		{
			return new CashQuantities[size];
		}
	};

	public String getPennies()
	{
		return pennies;
	}

	public void setPennies(String pennies)
	{
		// The setters store the text exactly as given; "abc", an empty string or null are all kept
		// unchanged.
		this.pennies = pennies;
	}

	public String getNickels()
	{
		return nickels;
	}

	public void setNickels(String nickels)
	{
		this.nickels = nickels;
	}

	public String getDimes()
	{
		return dimes;
	}

	public void setDimes(String dimes)
	{
		this.dimes = dimes;
	}

	public String getQuarters()
	{
		return quarters;
	}

	public void setQuarters(String quarters)
	{
		this.quarters = quarters;
	}

	public String getHalfDollars()
	{
		return halfDollars;
	}

	public void setHalfDollars(String halfDollars)
	{
		this.halfDollars = halfDollars;
	}

	public String getDollarCoins()
	{
		return dollarCoins;
	}

	public void setDollarCoins(String dollarCoins)
	{
		this.dollarCoins = dollarCoins;
	}

	public String getOneDollarBills()
	{
		return oneDollarBills;
	}

	public void setOneDollarBills(String oneDollarBills)
	{
		this.oneDollarBills = oneDollarBills;
	}

	public String getFiveDollarBills()
	{
		return fiveDollarBills;
	}

	public void setFiveDollarBills(String fiveDollarBills)
	{
		this.fiveDollarBills = fiveDollarBills;
	}

	public String getTenDollarBills()
	{
		return tenDollarBills;
	}

	public void setTenDollarBills(String tenDollarBills)
	{
		this.tenDollarBills = tenDollarBills;
	}

	public String getTwentyDollarBills()
	{
		return twentyDollarBills;
	}

	public void setTwentyDollarBills(String twentyDollarBills)
	{
		this.twentyDollarBills = twentyDollarBills;
	}

	public String getFiftyDollarBills()
	{
		return fiftyDollarBills;
	}

	public void setFiftyDollarBills(String fiftyDollarBills)
	{
		this.fiftyDollarBills = fiftyDollarBills;
	}

	public String getHundredDollarBills()
	{
		return hundredDollarBills;
	}

	public void setHundredDollarBills(String hundredDollarBills)
	{
		this.hundredDollarBills = hundredDollarBills;
	}

	// The audit log reads the bills under their short names.

	public String getDollarBills()
	{
		// Each short-named getter returns the same field as its long-named one, for example
		// getDollarBills and getOneDollarBills, so the two can never disagree.
		return oneDollarBills;
	}

	public String getFives()
	{
		return fiveDollarBills;
	}

	public String getTens()
	{
		return tenDollarBills;
	}

	public String getTwenties()
	{
		return twentyDollarBills;
	}

	public String getFifties()
	{
		return fiftyDollarBills;
	}

	public String getHundreds()
	{
		return hundredDollarBills;
	}
}
