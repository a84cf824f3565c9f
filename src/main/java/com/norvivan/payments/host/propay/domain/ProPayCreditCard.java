/*
 * Holds one card capture (holder and number, track and emulated-track data, KSN, encryption and
 * reader type, offline-capture state, payer and payment-method ids) and moves it between three
 * forms: a fresh swipe, a row of the encrypted "CrediCard" table, and an Android Parcel.
 * createCreditCardInfoSwipe builds a card from reader output, saveToDatabase inserts or updates
 * its row, and createCreditCardFromCursor rebuilds it from a query result, so the column names in
 * those two methods must stay identical. writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order. The private swipe constructor also records the newest
 * swiped card in a static field that clearCurrentCreditCard resets.
 */
package com.norvivan.payments.host.propay.domain;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvivan.payments.host.propay.database.SQLiteHelper;
import com.norvivan.payments.host.propay.enums.ProPayEncryptingDeviceType;
import com.norvivan.payments.host.propay.service.merchant.client.contracts.BaseCreditCard;
import com.norvivan.payments.host.propay.utils.ProPayCardHelper;
import com.norvivan.payments.library.enums.EncryptionType;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ProPayCreditCard extends BaseCreditCard implements Parcelable {

	/**
	 * Each constant carries the int code written to the CaptureOffline column and to the parcel,
	 * so the codes, not the ordinals, are what must stay stable.
	 */
	public enum CaptureOfflineStatus {

		OFFLINE(1),

		SYNCED(0),

		FAILED(-1),

		NONE(-2);

		// Unknown values fall back to OFFLINE.
		public static CaptureOfflineStatus parseInt(int value) {
			CaptureOfflineStatus result = OFFLINE;

			// Linear scan over the four constants, e.g. parseInt(-1) returns FAILED and
			// parseInt(7) matches nothing, leaving the initial result.
			for (CaptureOfflineStatus status : CaptureOfflineStatus.values()) {
				if (status.getIntValue() == value) {
					result = status;
					break;
				}
			}

			return result;
		}

		public final int value;

		private CaptureOfflineStatus(int value) {
			this.value = value;
		}

		public int getIntValue() {
			return value;
		}
	}

	private static final String TAG = ProPayCreditCard.class.getSimpleName();

	/**
	 * Set from the cursor's rowid column, from the insert result in saveToDatabase, or from the
	 * parcel, so a copy passed between components still updates the same row.
	 */
	private long mRowId = 0;

	private long mCaptureTime;

	private String mName;

	private String mCardNumber;

	/**
	 * Int code from ProPayCardHelper.getCreditCardType on the swipe path; getCardName turns it
	 * back into a display name.
	 */
	private int mCardType;

	private String mZipCode;

	private String mExpirationDate;

	private String mTrack1;

	private String mTrack2;

	private String mEmulatedTrackData;

	private String mKsn;

	private EncryptionType mEncryptionType = EncryptionType.NONE;

	private ProPayEncryptingDeviceType mProPayEncryptingDeviceType = ProPayEncryptingDeviceType.Unknown;

	private String mTag;

	/**
	 * Defaults to OFFLINE, so a newly swiped card is saved with code 1 unless the status is
	 * changed first.
	 */
	private CaptureOfflineStatus mCaptureOfflineStatus = CaptureOfflineStatus.OFFLINE;

	private long mPayerID;

	private String mPaymentMethodID;

	/**
	 * Assigned each time the five-argument constructor runs, so it refers to the most recently
	 * swiped card until clearCurrentCreditCard sets it to null; cursor and parcel construction do
	 * not touch it.
	 */
	private static ProPayCreditCard sCurrentProPayCreditCard;

	public ProPayCreditCard() {
		super();
	}

	/**
	 * The card type is derived here from the number, so callers do not pass it.
	 */
	private ProPayCreditCard(String cardNumber, String name, long captureTime, String zipCode, String expirationDate) {
		this.mCardNumber = cardNumber;
		this.mName = name;
		this.mCaptureTime = captureTime;
		this.mZipCode = zipCode;
		this.mExpirationDate = expirationDate;
		this.mCardType = ProPayCardHelper.getCreditCardType(mCardNumber);

		sCurrentProPayCreditCard = this;
	}

	public static ProPayCreditCard createCreditCardInfoSwipe(String track1,
															 String track2,
															 String name,
															 String cardNumber,
															 String expirationDate,
															 String ksn,
															 EncryptionType encryptionType,
															 String emulatedTrackData,
															 ProPayEncryptingDeviceType proPayEncryptingDeviceType) {

		// Stamps the capture time with the wall clock at the moment of the call, then delegates to
		// the overload that takes an explicit time.
		return createCreditCardInfoSwipe(track1, track2, name, cardNumber,
				expirationDate, ksn, System.currentTimeMillis(), encryptionType, emulatedTrackData,
				proPayEncryptingDeviceType);
	}

	private static ProPayCreditCard createCreditCardInfoSwipe(String track1,
															  String track2,
															  String name,
															  String cardNumber,
															  String expirationDate,
															  String ksn,
															  long captureTime,
															  EncryptionType encryptionType,
															  String emulatedTrackData,
															  ProPayEncryptingDeviceType proPayEncryptingDeviceType) {

		// A swipe carries no postal code, so the zip starts as an empty string rather than null.
		ProPayCreditCard creditCard = new ProPayCreditCard(cardNumber, name, captureTime, "", expirationDate);
		creditCard.setTrack1(track1);
		creditCard.setTrack2(track2);
		creditCard.setKsn(ksn);
		creditCard.setEncryptionType(encryptionType);
		creditCard.mEmulatedTrackData = emulatedTrackData;
		creditCard.mProPayEncryptingDeviceType = proPayEncryptingDeviceType;

		return creditCard;
	}

	public static ProPayCreditCard createCreditCardFromCursor(Cursor cursor) {
		ProPayCreditCard creditCard = new ProPayCreditCard();
		// Each column is looked up by name and skipped when absent (-1), so a query that selects
		// only some columns yields a card whose other fields keep their defaults.
		int index = cursor.getColumnIndex("rowid");
		if (index != -1) {
			creditCard.mRowId = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("CaptureTime");
		if (index != -1) {
			creditCard.mCaptureTime = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("CardHolderName");
		if (index != -1) {
			creditCard.mName = cursor.getString(index);
		}
		index = cursor.getColumnIndex("CardNumber");
		if (index != -1) {
			creditCard.mCardNumber = cursor.getString(index);
		}
		index = cursor.getColumnIndex("CardType");
		if (index != -1) {
			creditCard.mCardType = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("Zip");
		if (index != -1) {
			creditCard.mZipCode = cursor.getString(index);
		}
		index = cursor.getColumnIndex("ExpirationDate");
		if (index != -1) {
			creditCard.mExpirationDate = cursor.getString(index);
		}
		index = cursor.getColumnIndex("Track1");
		if (index != -1) {
			creditCard.mTrack1 = cursor.getString(index);
		}
		index = cursor.getColumnIndex("Track2");
		if (index != -1) {
			creditCard.mTrack2 = cursor.getString(index);
		}
		index = cursor.getColumnIndex("EmulatedTrack");
		if (index != -1) {
			creditCard.mEmulatedTrackData = cursor.getString(index);
		}
		index = cursor.getColumnIndex("KSN");
		if (index != -1) {
			creditCard.mKsn = cursor.getString(index);
		}
		index = cursor.getColumnIndex("EncryptionType");
		if (index != -1) {
			// The encryption type is stored as the enum name; an unknown name or a null column
			// value falls back to NONE instead of failing the read.
			try {
				creditCard.mEncryptionType = EncryptionType.valueOf(cursor.getString(index));
			} catch (IllegalArgumentException | NullPointerException e) {
				creditCard.mEncryptionType = EncryptionType.NONE;
			}
		}
		index = cursor.getColumnIndex("PropayReaderType");
		if (index != -1) {
			// The reader type is stored as the enum ordinal, so reordering
			// ProPayEncryptingDeviceType constants changes the meaning of stored rows, and a value
			// outside the range throws ArrayIndexOutOfBoundsException.
			creditCard.mProPayEncryptingDeviceType = ProPayEncryptingDeviceType.values()[cursor.getInt(index)];
		}
		// The column name is spelled "CrediCardTag" in both reader and writer; changing one
		// without the other drops the tag.
		index = cursor.getColumnIndex("CrediCardTag");
		if (index != -1) {
			creditCard.mTag = cursor.getString(index);
		}
		index = cursor.getColumnIndex("CaptureOffline");
		if (index != -1) {
			// Unrecognised codes become OFFLINE through parseInt.
			creditCard.mCaptureOfflineStatus = CaptureOfflineStatus.parseInt(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("PayerId");
		if (index != -1) {
			creditCard.mPayerID = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("PaymentMethodId");
		if (index != -1) {
			creditCard.mPaymentMethodID = cursor.getString(index);
		}
		return creditCard;
	}

	/**
	 * Opens the database with the key from SQLiteHelper, fills one ContentValues with every
	 * persisted field, then inserts or updates depending on mRowId and closes both database and
	 * helper before returning.
	 */
	public void saveToDatabase(Context context) {
		Log.v(TAG, "saveToDatabase");
		SQLiteHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase(helper.getEncryptionKey());

		ContentValues contentValues = new ContentValues();

		contentValues.put("CaptureTime", getCaptureTime());
		contentValues.put("CardHolderName", getCardHolderName());
		contentValues.put("CardNumber", getCardNumber());
		contentValues.put("CardType", getCardType());
		contentValues.put("ExpirationDate", getExpirationDate());
		contentValues.put("Zip", getZipCode());
		contentValues.put("Track1", getTrack1());
		contentValues.put("Track2", getTrack2());
		contentValues.put("EmulatedTrack", getEmulatedTrackData());
		contentValues.put("KSN", getKsn());
		// Written by name to match the valueOf read in createCreditCardFromCursor.
		contentValues.put("EncryptionType", getEncryptionType().name());
		// Written as an ordinal to match the values()[...] lookup on read.
		contentValues.put("PropayReaderType", getProPayEncryptingDeviceType().ordinal());
		contentValues.put("CrediCardTag", getTag());
		contentValues.put("CaptureOffline", mCaptureOfflineStatus.getIntValue());
		contentValues.put("PayerId", mPayerID);
		contentValues.put("PaymentMethodId", mPaymentMethodID);

		// A row id of 0 marks a card not yet stored; after a successful insert the returned id is
		// kept, so a second save updates that row rather than inserting again.
		if (mRowId == 0) {
			Log.i(TAG, TAG + ": store new card");
			long rowId = db.insert("CrediCard", null, contentValues);
			if (rowId != -1) {
				mRowId = rowId;
			} else {
				Log.e(TAG, TAG + ": failed to store new card");
			}
		} else {
			Log.i(TAG, TAG + ": update card with id " + mRowId);
			// The row is matched by SQLite rowid, with the id bound as a string argument.
			String whereClause = "rowid" + "=?";
			ArrayList<String> whereArgs = new ArrayList<String>();
			whereArgs.add(mRowId + "");
			db.update("CrediCard", contentValues, whereClause, whereArgs.toArray(new String[]{}));
		}

		// A new helper and database handle are opened for every save, so both are closed here
		// rather than kept.
		db.close();
		helper.close();
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeLong(this.mRowId);
		destination.writeLong(this.mCaptureTime);
		destination.writeString(this.mName);
		destination.writeString(this.mCardNumber);
		destination.writeInt(this.mCardType);
		destination.writeString(this.mExpirationDate);
		destination.writeString(this.mZipCode);
		destination.writeString(this.mTrack1);
		destination.writeString(this.mTrack2);
		destination.writeString(this.mEmulatedTrackData);
		destination.writeString(this.mKsn);
		destination.writeString(this.mEncryptionType.name());
		destination.writeInt(this.mProPayEncryptingDeviceType.ordinal());
		destination.writeString(this.mTag);
		destination.writeInt(this.mCaptureOfflineStatus.getIntValue());
		destination.writeLong(this.mPayerID);
		destination.writeString(this.mPaymentMethodID);
	}


	/**
	 * Android uses this static CREATOR to rebuild cards from a Parcel and to allocate arrays of
	 * them.
	 */
	public static final Creator<ProPayCreditCard> CREATOR = new Creator<ProPayCreditCard>() {
		@Override
		public ProPayCreditCard createFromParcel(Parcel in) {
			return new ProPayCreditCard(in);
		}

		@Override
		public ProPayCreditCard[] newArray(int size) {
			return new ProPayCreditCard[size];
		}
	};

	/**
	 * Mirrors writeToParcel field by field; like the cursor reader, it maps an unknown or null
	 * encryption name to NONE, and it uses parseInt for the offline code.
	 */
	private ProPayCreditCard(Parcel in) {
		this.mRowId = in.readLong();
		this.mCaptureTime = in.readLong();
		this.mName = in.readString();
		this.mCardNumber = in.readString();
		this.mCardType = in.readInt();
		this.mExpirationDate = in.readString();
		this.mZipCode = in.readString();
		this.mTrack1 = in.readString();
		this.mTrack2 = in.readString();
		this.mEmulatedTrackData = in.readString();
		this.mKsn = in.readString();
		try {
			this.mEncryptionType = EncryptionType.valueOf(in.readString());
		} catch (IllegalArgumentException | NullPointerException e) {
			this.mEncryptionType = EncryptionType.NONE;
		}
		this.mProPayEncryptingDeviceType = ProPayEncryptingDeviceType.values()[in.readInt()];
		this.mTag = in.readString();
		this.mCaptureOfflineStatus = CaptureOfflineStatus.parseInt(in.readInt());
		this.mPayerID = in.readLong();
		this.mPaymentMethodID = in.readString();
	}

	public long getRowId() {
		return this.mRowId;
	}

	/**
	 * Maps the stored int type to a name through ProPayCardHelper; the result depends only on
	 * mCardType, so a card built from a cursor without a CardType column gets the name for type 0.
	 */
	public String getCardName() {
		String result = ProPayCardHelper.getCardName(mCardType);
		return result;
	}

	public long getCaptureTime() {
		return this.mCaptureTime;
	}

	public void setCaptureTime(long captureTime) {
		this.mCaptureTime = captureTime;
	}

	@Override
	public String getCardHolderName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	@Override
	public String getCardNumber() {
		return mCardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.mCardNumber = cardNumber;
	}

	public int getCardType() {
		return this.mCardType;
	}

	public void setCardType(int mCardType) {
		this.mCardType = mCardType;
	}

	public String getZipCode() {
		return this.mZipCode;
	}

	public void setZipCode(String zipCode) {
		this.mZipCode = zipCode;
	}

	@Override
	public String getExpirationDate() {
		return this.mExpirationDate;
	}

	public void setRowId(long rowID) {
		this.mRowId = rowID;
	}

	public void setExpirationDate(String expirationDate) {
		this.mExpirationDate = expirationDate;
	}


	public String getTrack1() {
		return this.mTrack1;
	}

	public void setTrack1(String track1) {
		this.mTrack1 = track1;
	}

	public String getTrack2() {
		return this.mTrack2;
	}

	public void setTrack2(String track2) {
		this.mTrack2 = track2;
	}

	public String getEmulatedTrackData() {
		return mEmulatedTrackData;
	}

	public void setEmulatedTrackData(String emulatedTrackData) {
		this.mEmulatedTrackData = emulatedTrackData;
	}

	public String getKsn() {
		return this.mKsn;
	}

	public void setKsn(String ksn) {
		this.mKsn = ksn;
	}

	public EncryptionType getEncryptionType() {
		return mEncryptionType;
	}

	public void setEncryptionType(EncryptionType mEncryptionType) {
		this.mEncryptionType = mEncryptionType;
	}

	public ProPayEncryptingDeviceType getProPayEncryptingDeviceType() {
		return mProPayEncryptingDeviceType;
	}

	public void setProPayEncryptingDeviceType(ProPayEncryptingDeviceType mProPayEncryptingDeviceType) {
		this.mProPayEncryptingDeviceType = mProPayEncryptingDeviceType;
	}

	@Override
	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public CaptureOfflineStatus getCaptureOfflineStatus() {
		return mCaptureOfflineStatus;
	}

	public void setCaptureOfflineStatus(CaptureOfflineStatus mCaptureOfflineStatus) {
		this.mCaptureOfflineStatus = mCaptureOfflineStatus;
	}

	public long getPayerID() {
		return mPayerID;
	}

	public void setPayerID(long mPayerID) {
		this.mPayerID = mPayerID;
	}

	public String getPaymentMethodID() {
		return mPaymentMethodID;
	}

	public void setPaymentMethodID(String mPaymentMethodID) {
		this.mPaymentMethodID = mPaymentMethodID;
	}

	/**
	 * Only resets the static reference; no card or database row is changed.
	 */
	public static void clearCurrentCreditCard() {
		sCurrentProPayCreditCard = null;
	}

	@Override
	public String toString() {
		// Includes row id, capture time, name, card number, type, zip, expiration and offline
		// status; track data, KSN, tag and the payer and payment-method ids are left out.
		return "CreditCard [rowID=" + mRowId + ", CaptureTime=" + mCaptureTime + ", Name=" + mName + ", CardNumber="
				+ mCardNumber + ", CardType=" + mCardType + ", ZipCode=" + mZipCode + ", ExpirationDate="
				+ mExpirationDate + ", CaptureOfflineStatus=" + mCaptureOfflineStatus + "]";
	}
}
