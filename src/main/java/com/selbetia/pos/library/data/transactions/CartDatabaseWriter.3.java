package com.selbetia.pos.library.data.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.selbetia.pos.library.data.transactions2.TransactionsDao;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartDiscountAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItemMetaData;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import java.math.BigDecimal;
import java.util.Date;

// Converts transaction records such as cart items, item modifiers, taxes and discounts to and
// from database rows: the column projections, the value builders for writing, and the cursor
// readers for loading.
public class CartDatabaseWriter extends TransactionsDao {

	/**
	 * Builds the row for one cart item. Decimals go in as strings from formatDecimal and booleans
	 * as ContentValues booleans, which cursorToCartItem reads back with parseDecimal and
	 * isFlagSet. Additional info and metadata are called with no null check, so both must be
	 * non-null on the item.
	 */
	public ContentValues toItemValues(long transactionNumber, CartObject obj) {
		// Cart object
		final long creationDateTime = obj.getCreationDateTime();
		final int creationUserId = obj.getCreationUserId();
		final long revisionDateTime = obj.getRevisionDateTime();
		final int revisionUserId = obj.getRevisionUserId();

		// Cart item
		final CartItem cartItem = obj.getCartItem();
		final long itemNumber = cartItem.getItemNumber();
		final long parentItemNumber = cartItem.getParentItemNumber();
		final String quantity = formatDecimal(cartItem.getQuantity());
		final boolean isAllowPartial = cartItem.isAllowPartial();
		final String refundedQuantity = formatDecimal(cartItem.getRefundedQuantity());
		final long inventoryId = cartItem.getInventoryId();
		final int categoryId = cartItem.getCategoryId();
		final String productCode = cartItem.getProductCode();
		final String partNumber = cartItem.getPartNumber();
		final String title = cartItem.getTitle();
		final String unitPrice = formatDecimal(cartItem.getUnitPrice());
		final boolean isDiscountable = cartItem.isDiscountable();
		final boolean isGiftCard = cartItem.isGiftCard();
		final String additionalInfoJson = cartItem.getAdditionalInfo().toJson();
		final int printStationId = cartItem.getPrintStationId();
		final Date printDateTime = cartItem.getPrintDateTime();
		final String comments = cartItem.getComments();
		final String metaDataJson = cartItem.getMetaData().toJson();
		final String cost = formatDecimal(cartItem.getCost());
		final boolean isTrackable = cartItem.isTrackable();

		final ContentValues values = new ContentValues();
		values.put("ITEMNUMBER", itemNumber);
		values.put("PARENTITEMNUMBER", parentItemNumber);
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("CREATIONDATETIME", creationDateTime);
		values.put("CREATIONUSERID", creationUserId);
		values.put("REVISIONDATETIME", revisionDateTime);
		values.put("REVISIONUSERID", revisionUserId);
		values.put("QUANTITY", quantity);
		values.put("ISALLOWPARTIAL", isAllowPartial);
		values.put("REFUNDEDQUANTITY", refundedQuantity);
		values.put("INVENTORYID", inventoryId);
		values.put("CATEGORYID", categoryId);
		values.put("PRODUCTCODE", productCode);
		values.put("PARTNUMBER", partNumber);
		values.put("TITLE", title);
		values.put("UNITPRICE", unitPrice);
		values.put("ISDISCOUNTABLE", isDiscountable);
		values.put("ISGIFTCARD", isGiftCard);
		values.put("ADDITIONALINFO", additionalInfoJson);
		values.put("PRINTSTATIONID", printStationId);
		// PRINTDATETIME is left out of the values when the item has not printed, so the column
		// keeps its existing or default value instead of being written.
		if (printDateTime != null) {
			values.put("PRINTDATETIME", printDateTime.getTime());
		}
		values.put("COMMENTS", comments);
		values.put("METADATA", metaDataJson);
		values.put("COST", cost);
		values.put("ISTRACKABLE", isTrackable);
		return values;
	}

	/**
	 * Columns are matched by name, so any projection works: a column that is missing leaves its
	 * field at the CartItem default, and the five cart-object header fields stay 0. Names that
	 * match no branch are skipped, so the "_id" alias never reaches the item.
	 */
	public CartObject cursorToCartItem(final Cursor cursor) {
		long transactionNumber = 0;
		long creationDateTime = 0;
		int creationUserId = 0;
		long revisionDateTime = 0;
		int revisionUserId = 0;

		final CartItem item = new CartItem();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("ITEMNUMBER")) {
				item.setItemNumber(cursor.getLong(cursor.getColumnIndex("ITEMNUMBER")));
			} else if (name.equals("PARENTITEMNUMBER")) {
				item.setParentItemNumber(cursor.getLong(cursor.getColumnIndex("PARENTITEMNUMBER")));
			} else if (name.equals("TRANSACTIONNUMBER")) {
				transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
			} else if (name.equals("CREATIONDATETIME")) {
				creationDateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
			} else if (name.equals("CREATIONUSERID")) {
				creationUserId = cursor.getInt(cursor.getColumnIndex("CREATIONUSERID"));
			} else if (name.equals("REVISIONDATETIME")) {
				revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
			} else if (name.equals("REVISIONUSERID")) {
				revisionUserId = cursor.getInt(cursor.getColumnIndex("REVISIONUSERID"));
			} else if (name.equals("QUANTITY")) {
				item.setQuantity(parseDecimal(cursor.getString(cursor.getColumnIndex("QUANTITY"))));
			} else if (name.equals("ISALLOWPARTIAL")) {
				item.setAllowPartial(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISALLOWPARTIAL"))));
			} else if (name.equals("REFUNDEDQUANTITY")) {
				item.setRefundedQuantity(parseDecimal(cursor.getString(cursor.getColumnIndex("REFUNDEDQUANTITY"))));
			} else if (name.equals("INVENTORYID")) {
				item.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("CATEGORYID")) {
				item.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORYID")));
			} else if (name.equals("PRODUCTCODE")) {
				item.setProductCode(cursor.getString(cursor.getColumnIndex("PRODUCTCODE")));
			} else if (name.equals("PARTNUMBER")) {
				item.setPartNumber(cursor.getString(cursor.getColumnIndex("PARTNUMBER")));
			} else if (name.equals("TITLE")) {
				item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			} else if (name.equals("UNITPRICE")) {
				item.setUnitPrice(parseDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
			} else if (name.equals("ISDISCOUNTABLE")) {
				item.setDiscountable(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISDISCOUNTABLE"))));
			} else if (name.equals("ISGIFTCARD")) {
				item.setGiftCard(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISGIFTCARD"))));
			} else if (name.equals("ADDITIONALINFO")) {
				// Empty or null JSON leaves the default additional-info object on the item, so
				// toItemValues can always call toJson on it when the item is saved again.
				final String json = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
				if (!TextUtils.isEmpty(json)) {
					item.setAdditionalInfo((CartItemAdditionalInfo) new CartItemAdditionalInfo().fromJson(json));
				}
			} else if (name.equals("PRINTSTATIONID")) {
				item.setPrintStationId(cursor.getInt(cursor.getColumnIndex("PRINTSTATIONID")));
			} else if (name.equals("PRINTDATETIME")) {
				// A null column comes back from getLong as 0, and 0 or a negative value is read as
				// "never printed", so the print date stays unset. This mirrors the write side,
				// which skips the column when the date is null.
				final long printDateTimeLong = cursor.getLong(cursor.getColumnIndex("PRINTDATETIME"));
				if (printDateTimeLong > 0) {
					item.setPrintDateTime(new Date(printDateTimeLong));
				}
			} else if (name.equals("COMMENTS")) {
				item.setComments(cursor.getString(cursor.getColumnIndex("COMMENTS")));
			} else if (name.equals("METADATA")) {
				final String json = cursor.getString(cursor.getColumnIndex("METADATA"));
				if (!TextUtils.isEmpty(json)) {
					item.setMetaData((CartItemMetaData) new CartItemMetaData().fromJson(json));
				}
			} else if (name.equals("COST")) {
				// Unlike the other decimals, a null COST is kept as a null cost, so an unknown
				// cost is not turned into a parsed value.
				final String costStr = cursor.getString(cursor.getColumnIndex("COST"));
				BigDecimal cost = null;
				if (costStr != null) {
					cost = parseDecimal(costStr);
				}
				item.setCost(cost);
			} else if (name.equals("ISTRACKABLE")) {
				item.setTrackable(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISTRACKABLE"))));
			}
		}

		// The header fields are collected during the loop and set only after the loop, because the
		// CartObject can only be built once the item is filled in.
		final CartObject obj = new CartObject(item);
		obj.setTransactionNumber(transactionNumber);
		obj.setCreationDateTime(creationDateTime);
		obj.setCreationUserId(creationUserId);
		obj.setRevisionDateTime(revisionDateTime);
		obj.setRevisionUserId(revisionUserId);

		return obj;
	}

	/**
	 * The first entry aliases ROWID to _id, the column name Android cursor adapters expect. The
	 * reader methods ignore it.
	 */
	public String[] modifierProjection() {
		return new String[] {"ROWID AS _id", "MODIFIERNUMBER", "PARENTMODIFIERNUMBER", "ITEMNUMBER",
				"INVENTORYID", "ISPRODUCT", "TITLE", "UNITPRICE",
				"ISDEFAULT", "PRINTTYPE"};
	}
	/**
	 * Builds the row for one modifier, owned by the given item number.
	 */
	public ContentValues toModifierValues(long itemNumber, CartItemModifier obj) {
		final long modifierNumber = obj.getModifierNumber();
		final long parentModifierNumber = obj.getParentModifierNumber();
		final long inventoryId = obj.getInventoryId();
		final boolean isProduct = obj.isProduct();
		final String title = obj.getTitle();
		final String unitPrice = formatDecimal(obj.getUnitPrice());
		final boolean isDefault = obj.isDefault();
		// Print type is stored as its integer key, and cursorToModifier turns it back with
		// ModifierPrintType.fromKey. The keys must therefore stay stable for rows already saved.
		final int printType = obj.getModifierPrintType().key;

		final ContentValues values = new ContentValues();
		values.put("MODIFIERNUMBER", modifierNumber);
		// A parent number of 0 or less means a top-level modifier, and PARENTMODIFIERNUMBER is
		// then left out of the row. When it is read back, getLong on a null column gives 0, so the
		// modifier again has no parent.
		if (parentModifierNumber > 0) {
			values.put("PARENTMODIFIERNUMBER", parentModifierNumber);
		}
		values.put("ITEMNUMBER", itemNumber);
		values.put("INVENTORYID", inventoryId);
		values.put("ISPRODUCT", isProduct);
		values.put("TITLE", title);
		values.put("UNITPRICE", unitPrice);
		values.put("ISDEFAULT", isDefault);
		values.put("PRINTTYPE", printType);
		return values;
	}

	/**
	 * Reads whichever modifier columns the cursor has. ITEMNUMBER is in the projection but is not
	 * copied onto the modifier, so the caller keeps the link to the owning item.
	 */
	public CartItemModifier cursorToModifier(final Cursor cursor) {
		final CartItemModifier modifier = new CartItemModifier();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("MODIFIERNUMBER")) {
				modifier.setModifierNumber(cursor.getLong(cursor.getColumnIndex("MODIFIERNUMBER")));
			} else if (name.equals("PARENTMODIFIERNUMBER")) {
				modifier.setParentModifierNumber(cursor.getLong(cursor.getColumnIndex("PARENTMODIFIERNUMBER")));
			} else if (name.equals("INVENTORYID")) {
				modifier.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("ISPRODUCT")) {
				modifier.setProduct(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISPRODUCT"))));
			} else if (name.equals("TITLE")) {
				modifier.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			} else if (name.equals("UNITPRICE")) {
				modifier.setUnitPrice(parseDecimal(cursor.getString(cursor.getColumnIndex("UNITPRICE"))));
			} else if (name.equals("ISDEFAULT")) {
				modifier.setDefault(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISDEFAULT"))));
			} else if (name.equals("PRINTTYPE")) {
				modifier.setModifierPrintType(ModifierPrintType.fromKey(cursor.getInt(cursor.getColumnIndex("PRINTTYPE"))));
			}
		}

		return modifier;
	}

	public String[] taxProjection() {
		return new String[] {"ROWID AS _id", "TAXNUMBER", "PARENTTAXNUMBER",
				"TRANSACTIONNUMBER", "INVENTORYID", "NAME",
				"RATE", "AMOUNT"};
	}
	/**
	 * Unlike the modifier parent number, PARENTTAXNUMBER is always written, even when it is 0.
	 */
	public ContentValues toTaxValues(long transactionNumber, CartTax obj) {
		final long taxNumber = obj.getTaxNumber();
		final long parentTaxNumber = obj.getParentTaxNumber();
		final int inventoryId = obj.getInventoryId();
		final String name = obj.getName();
		final String rate = formatDecimal(obj.getRate());
		final String amount = formatDecimal(obj.getAmount());

		final ContentValues values = new ContentValues();
		values.put("TAXNUMBER", taxNumber);
		values.put("PARENTTAXNUMBER", parentTaxNumber);
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("INVENTORYID", inventoryId);
		values.put("NAME", name);
		values.put("RATE", rate);
		values.put("AMOUNT", amount);
		return values;
	}

	/**
	 * TRANSACTIONNUMBER is projected but not set on the tax, so the caller tracks which
	 * transaction the tax belongs to.
	 */
	public CartTax cursorToTax(final Cursor cursor) {
		final CartTax tax = new CartTax();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("TAXNUMBER")) {
				tax.setTaxNumber(cursor.getLong(cursor.getColumnIndex("TAXNUMBER")));
			} else if (name.equals("PARENTTAXNUMBER")) {
				tax.setParentTaxNumber(cursor.getLong(cursor.getColumnIndex("PARENTTAXNUMBER")));
			} else if (name.equals("INVENTORYID")) {
				tax.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("NAME")) {
				tax.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			} else if (name.equals("RATE")) {
				tax.setRate(parseDecimal(cursor.getString(cursor.getColumnIndex("RATE"))));
			} else if (name.equals("AMOUNT")) {
				tax.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
			}
		}

		return tax;
	}

	public String[] discountProjection() {
		return new String[] {"ROWID AS _id", "DISCOUNTNUMBER", "PARENTDISCOUNTNUMBER",
				"TRANSACTIONNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
				"REVISIONDATETIME", "REVISIONUSERID", "INVENTORYID", "NAME",
				"CODE", "DESCRIPTION", "SKU", "TYPEID",
				"LEVELTYPEID", "METHODTYPEID", "MODEID", "MINITEMS",
				"MAXITEMS", "AMOUNT", "SETAMOUNT", "SETPERCENTAGE",
				"ISLOYALTYREWARD", "ADDITIONALINFO"};
	}
	/**
	 * The four enum fields are stored by their integer keys and the cursor reader restores them
	 * with fromKey. MINITEMS and MAXITEMS are boxed Integers, so a null limit is stored as SQL
	 * NULL instead of 0.
	 */
	public ContentValues toDiscountValues(long transactionNumber, CartObject obj) {
		// Cart object
		final long creationDateTime = obj.getCreationDateTime();
		final int creationUserId = obj.getCreationUserId();
		final long revisionDateTime = obj.getRevisionDateTime();
		final int revisionUserId = obj.getRevisionUserId();

		// Cart discount
		final CartDiscount cartDiscount = obj.getCartDiscount();
		final long discountNumber = cartDiscount.getDiscountNumber();
		final long parentDiscountNumber = cartDiscount.getParentDiscountNumber();
		final long inventoryId = cartDiscount.getInventoryId();
		final String name = cartDiscount.getName();
		final String code = cartDiscount.getCode();
		final String description = cartDiscount.getDescription();
		final String sku = cartDiscount.getSku();
		final int typeId = cartDiscount.getType().key;
		final int levelTypeId = cartDiscount.getLevelType().key;
		final int methodTypeId = cartDiscount.getMethodType().key;
		final int modeId = cartDiscount.getMode().key;
		final Integer minItems = cartDiscount.getMinItems();
		final Integer maxItems = cartDiscount.getMaxItems();
		final String amount = formatDecimal(cartDiscount.getAmount());
		final String setAmount = formatDecimal(cartDiscount.getSetAmount());
		final String setPercentage = formatDecimal(cartDiscount.getSetPercentage());
		final boolean isLoyaltyReward = cartDiscount.isLoyaltyReward();
		final String additionalInfoJson = cartDiscount.getAdditionalInfo().toJson();

		final ContentValues values = new ContentValues();
		values.put("PARENTDISCOUNTNUMBER", parentDiscountNumber);
		values.put("DISCOUNTNUMBER", discountNumber);
		values.put("TRANSACTIONNUMBER", transactionNumber);
		values.put("CREATIONDATETIME", creationDateTime);
		values.put("CREATIONUSERID", creationUserId);
		values.put("REVISIONDATETIME", revisionDateTime);
		values.put("REVISIONUSERID", revisionUserId);
		values.put("INVENTORYID", inventoryId);
		values.put("NAME", name);
		values.put("CODE", code);
		values.put("DESCRIPTION", description);
		values.put("SKU", sku);
		values.put("TYPEID", typeId);
		values.put("LEVELTYPEID", levelTypeId);
		values.put("METHODTYPEID", methodTypeId);
		values.put("MODEID", modeId);
		values.put("MINITEMS", minItems);
		values.put("MAXITEMS", maxItems);
		values.put("AMOUNT", amount);
		values.put("SETAMOUNT", setAmount);
		values.put("SETPERCENTAGE", setPercentage);
		values.put("ISLOYALTYREWARD", isLoyaltyReward);
		values.put("ADDITIONALINFO", additionalInfoJson);
		return values;
	}

	/**
	 * Same name-driven read as cursorToCartItem, so missing columns keep their CartDiscount
	 * defaults and the header fields stay 0.
	 */
	public CartObject cursorToDiscount(final Cursor cursor) {
		long transactionNumber = 0;
		long creationDateTime = 0;
		int creationUserId = 0;
		long revisionDateTime = 0;
		int revisionUserId = 0;

		final CartDiscount discount = new CartDiscount();

		final String[] columnNames = cursor.getColumnNames();
		for (String name : columnNames) {
			if (name.equals("DISCOUNTNUMBER")) {
				discount.setDiscountNumber(cursor.getLong(cursor.getColumnIndex("DISCOUNTNUMBER")));
			} else if (name.equals("PARENTDISCOUNTNUMBER")) {
				discount.setParentDiscountNumber(cursor.getLong(cursor.getColumnIndex("PARENTDISCOUNTNUMBER")));
			} else if (name.equals("TRANSACTIONNUMBER")) {
				transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
			} else if (name.equals("CREATIONDATETIME")) {
				creationDateTime = cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
			} else if (name.equals("CREATIONUSERID")) {
				creationUserId = cursor.getInt(cursor.getColumnIndex("CREATIONUSERID"));
			} else if (name.equals("REVISIONDATETIME")) {
				revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
			} else if (name.equals("REVISIONUSERID")) {
				revisionUserId = cursor.getInt(cursor.getColumnIndex("REVISIONUSERID"));
			} else if (name.equals("INVENTORYID")) {
				discount.setInventoryId(cursor.getInt(cursor.getColumnIndex("INVENTORYID")));
			} else if (name.equals("NAME")) {
				discount.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			} else if (name.equals("CODE")) {
				discount.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
			} else if (name.equals("DESCRIPTION")) {
				discount.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
			} else if (name.equals("SKU")) {
				discount.setSku(cursor.getString(cursor.getColumnIndex("SKU")));
			} else if (name.equals("TYPEID")) {
				discount.setType(DiscountType.fromKey(cursor.getInt(cursor.getColumnIndex("TYPEID"))));
			} else if (name.equals("LEVELTYPEID")) {
				discount.setLevelType(DiscountLevelType.fromKey(cursor.getInt(cursor.getColumnIndex("LEVELTYPEID"))));
			} else if (name.equals("METHODTYPEID")) {
				discount.setMethodType(DiscountMethodType.fromKey(cursor.getInt(cursor.getColumnIndex("METHODTYPEID"))));
			} else if (name.equals("MODEID")) {
				discount.setMode(DiscountMode.fromKey(cursor.getInt(cursor.getColumnIndex("MODEID"))));
			} else if (name.equals("MINITEMS")) {
				// getNullableInt is used so that a NULL limit is read back as "no limit" rather
				// than 0, matching how toDiscountValues writes the boxed value.
				discount.setMinItems(getNullableInt(cursor, "MINITEMS"));
			} else if (name.equals("MAXITEMS")) {
				discount.setMaxItems(getNullableInt(cursor, "MAXITEMS"));
			} else if (name.equals("AMOUNT")) {
				discount.setAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("AMOUNT"))));
			} else if (name.equals("SETAMOUNT")) {
				discount.setSetAmount(parseDecimal(cursor.getString(cursor.getColumnIndex("SETAMOUNT"))));
			} else if (name.equals("SETPERCENTAGE")) {
				discount.setSetPercentage(parseDecimal(cursor.getString(cursor.getColumnIndex("SETPERCENTAGE"))));
			} else if (name.equals("ISLOYALTYREWARD")) {
				discount.setLoyaltyReward(isFlagSet(cursor.getInt(cursor.getColumnIndex("ISLOYALTYREWARD"))));
			} else if (name.equals("ADDITIONALINFO")) {
				// Empty or null JSON keeps the default additional-info object, which
				// toDiscountValues needs to be non-null.
				final String json = cursor.getString(cursor.getColumnIndex("ADDITIONALINFO"));
				if (!TextUtils.isEmpty(json)) {
					discount.setAdditionalInfo((CartDiscountAdditionalInfo) new CartDiscountAdditionalInfo().fromJson(json));
				}
			}
		}

		final CartObject obj = new CartObject(discount);
		obj.setTransactionNumber(transactionNumber);
		obj.setCreationDateTime(creationDateTime);
		obj.setCreationUserId(creationUserId);
		obj.setRevisionDateTime(revisionDateTime);
		obj.setRevisionUserId(revisionUserId);

		return obj;
	}

	/**
	 * Projection for note rows. Its first entry is the same ROWID to _id alias used by the other
	 * projections.
	 */
	public String[] noteProjection() {
		return new String[] {"ROWID AS _id", "NOTENUMBER", "PARENTNOTENUMBER",
				"TRANSACTIONNUMBER", "CREATIONDATETIME", "CREATIONUSERID",
				"REVISIONDATETIME", "REVISIONUSERID", "NOTE", "TYPEID",
				"METADATA"};
	}
}
