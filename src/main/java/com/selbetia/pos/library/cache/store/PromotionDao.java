/*
 * Mirrors promotion data from transfer objects into four SQLite tables: promotions,
 * promotion-to-product links, sales events and sales-event-to-promotion links. The `to*Values`
 * methods flatten a DTO into `ContentValues` keyed by column name, and `readPromotion` rebuilds a
 * `PromotionDto` from the current cursor row. Each `replace*` method holds `dbLock`, calls
 * `openDatabase`, deletes and/or inserts inside a transaction, calls `onClose`, and reports
 * success as a boolean. `getPromotion` is the only read path and uses the projection from
 * `getColumns`. Promotion and sales-event tables are always wiped first; the two link tables are
 * wiped only when the caller passes `clear`.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.MonthlyIntervalType;
import com.selbetia.pos.library.webservices.enums.ScheduleType;
import com.selbetia.pos.library.webservices.transferobjects.PromotionDto;
import com.selbetia.pos.library.webservices.transferobjects.PromotionProductAssnDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventDto;
import com.selbetia.pos.library.webservices.transferobjects.SalesEventPromotionAssnDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class PromotionDao extends BaseDao {

    private static final String TAG = PromotionDao.class.getName();

    public PromotionDao(Context context) {
        super(context);
    }

    /**
     * Projection used by `getPromotion`. SQLite's implicit ROWID is aliased to `_id`, the column
     * name Android cursor adapters look for; `readPromotion` has no branch for `_id`, so it is
     * ignored there. Every other name here must match a key written by `toPromotionValues` and a
     * branch in `readPromotion`, including the spelling `MINIMUMORDERAMOUN`.
     */
    public String[] getColumns() {
        return new String[] {
                "ROWID AS _id",
                "ID",
                "REVISIONDATETIME",
                "NAME",
                "CODE",
                "DESCRIPTION",
                "ISACTIVE",
                "SKU",
                "TYPEID",
                "LEVELTYPEID",
                "METHODTYPEID",
                "MINITEMS",
                "MAXITEMS",
                "SETAMOUNT",
                "SETPERCENTAGE",
                "CANBECOMBINED",
                "MAXOFFERSPERORDER",
                "REQUIREMINIMUMPURCHASE",
                "MINIMUMORDERAMOUN",
                "VARYINGADDITIONALORDERAMOUNT",
                "DISCOUNTSETID"
        };
    }

    /**
     * Preconditions: the revision date and the three discount enums must be non-null, because
     * `getTime()` and `.key` are called on them unconditionally and a null throws
     * `NullPointerException`. When that happens inside `replacePromotions`, the exception is
     * caught there and the batch is rolled back.
     */
    public ContentValues toPromotionValues(PromotionDto promotion) {
        int id = promotion.getPromotionId();
        // Stored as epoch milliseconds. A `Date` 1000 ms after the epoch is written as 1000, and
        // `readPromotion` turns it back with `new Date(1000)`.
        long revisionDateTime = promotion.getRevisionDateTime().getTime();
        String name = promotion.getName();
        String code = promotion.getCode();
        String description = promotion.getDescription();
        boolean isActive = promotion.isActive();
        String sku = promotion.getSku();
        // Enums are persisted by their integer `key`. `readPromotion` maps them back with
        // `fromKey`, so the keys must stay stable across releases.
        int typeId = promotion.getDiscountType().key;
        int levelTypeId = promotion.getDiscountLevelType().key;
        int methodTypeId = promotion.getDiscountMethodType().key;
        int minItems = promotion.getMinimumItems();
        int maxItems = promotion.getMaximumItems();
        // Decimals are stored as text through the `BaseDao` helper and read back with
        // `stringToDecimal`.
        String setAmount = decimalToString(promotion.getSetAmount());
        String setPercentage = decimalToString(promotion.getSetPercentage());
        boolean canBeCombined = promotion.isCanBeCombined();
        int maxOffersPerOrder = promotion.getMaxOffersPerOrder();
        boolean requireMinimumPurchase = promotion.isRequireMinimumPurchase();
        BigDecimal minimumOrderAmount = promotion.getMinimumOrderAmount();
        BigDecimal varyingAdditionalOrderAmount = promotion.getVaryingAdditionalOrderAmount();
        int discountSetId = promotion.getDiscountSetId();

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("NAME", name);
        values.put("CODE", code);
        values.put("DESCRIPTION", description);
        // Android binds a boolean as integer 1 or 0, which is why the read side uses
        // `intToBoolean`.
        values.put("ISACTIVE", isActive);
        values.put("SKU", sku);
        values.put("TYPEID", typeId);
        values.put("LEVELTYPEID", levelTypeId);
        values.put("METHODTYPEID", methodTypeId);
        values.put("MINITEMS", minItems);
        values.put("MAXITEMS", maxItems);
        values.put("SETAMOUNT", setAmount);
        values.put("SETPERCENTAGE", setPercentage);
        values.put("CANBECOMBINED", canBeCombined);
        values.put("MAXOFFERSPERORDER", maxOffersPerOrder);
        values.put("REQUIREMINIMUMPURCHASE", requireMinimumPurchase);
        // A null amount is left out of the values rather than stored. On read, a null or empty
        // column leaves the DTO field untouched.
        if (null != minimumOrderAmount) {
            values.put("MINIMUMORDERAMOUN", minimumOrderAmount.toString());
        }
        if (null != varyingAdditionalOrderAmount) {
            values.put("VARYINGADDITIONALORDERAMOUNT", varyingAdditionalOrderAmount.toString());
        }
        values.put("DISCOUNTSETID", discountSetId);

        return values;
    }

    /**
     * Reads only the row the cursor is already on and never moves the cursor. It matches fields by
     * column name rather than position, so it works with any projection. A column the projection
     * lacks leaves that DTO field at whatever `new PromotionDto()` set, and unknown columns are
     * skipped.
     */
    public PromotionDto readPromotion(Cursor cursor) {

        PromotionDto response = new PromotionDto();

        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            if (columnName.equals("ID")) {
                int promotionId = cursor.getInt(cursor.getColumnIndex("ID"));
                response.setPromotionId(promotionId);
            } else if (columnName.equals("NAME")) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                response.setName(name);
            } else if (columnName.equals("REVISIONDATETIME")) {
                long revisionDateTime = cursor.getLong(cursor.getColumnIndex("REVISIONDATETIME"));
                // For example, a stored value of 1000 becomes a `Date` 1000 ms after the epoch,
                // which is the inverse of `getTime()` in `toPromotionValues`.
                response.setRevisionDateTime(new Date(revisionDateTime));
            } else if (columnName.equals("CODE")) {
                String code = cursor.getString(cursor.getColumnIndex("CODE"));
                response.setCode(code);
            } else if (columnName.equals("DESCRIPTION")) {
                String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                response.setDescription(description);
            } else if (columnName.equals("ISACTIVE")) {
                boolean isActive = intToBoolean(cursor.getInt(cursor.getColumnIndex("ISACTIVE")));
                response.setActive(isActive);
            } else if (columnName.equals("SKU")) {
                String sku = cursor.getString(cursor.getColumnIndex("SKU"));
                response.setSku(sku);
            } else if (columnName.equals("TYPEID")) {
                int typeId = cursor.getInt(cursor.getColumnIndex("TYPEID"));
                // The stored integer is turned back into an enum via `fromKey`, the counterpart of
                // the `.key` written on insert.
                response.setDiscountType(DiscountType.fromKey(typeId));
            } else if (columnName.equals("LEVELTYPEID")) {
                int levelTypeId = cursor.getInt(cursor.getColumnIndex("LEVELTYPEID"));
                response.setDiscountLevelType(DiscountLevelType.fromKey(levelTypeId));
            } else if (columnName.equals("METHODTYPEID")) {
                int methodTypeId = cursor.getInt(cursor.getColumnIndex("METHODTYPEID"));
                response.setDiscountMethodType(DiscountMethodType.fromKey(methodTypeId));
            } else if (columnName.equals("MINITEMS")) {
                int minItems = cursor.getInt(cursor.getColumnIndex("MINITEMS"));
                response.setMinimumItems(minItems);
            } else if (columnName.equals("MAXITEMS")) {
                int maxItems = cursor.getInt(cursor.getColumnIndex("MAXITEMS"));
                response.setMaximumItems(maxItems);
            } else if (columnName.equals("SETAMOUNT")) {
                String setAmount = cursor.getString(cursor.getColumnIndex("SETAMOUNT"));
                response.setSetAmount(stringToDecimal(setAmount));
            } else if (columnName.equals("SETPERCENTAGE")) {
                String setPercentage = cursor.getString(cursor.getColumnIndex("SETPERCENTAGE"));
                response.setSetPercentage(stringToDecimal(setPercentage));
            } else if (columnName.equals("CANBECOMBINED")) {
                boolean canBeCombined = intToBoolean(cursor.getInt(cursor.getColumnIndex("CANBECOMBINED")));
                response.setCanBeCombined(canBeCombined);
            } else if (columnName.equals("MAXOFFERSPERORDER")) {
                int maxOffersPerOrder = cursor.getInt(cursor.getColumnIndex("MAXOFFERSPERORDER"));
                response.setMaxOffersPerOrder(maxOffersPerOrder);
            } else if (columnName.equals("REQUIREMINIMUMPURCHASE")) {
                boolean requireMinimumPurchase = intToBoolean(cursor.getInt(cursor.getColumnIndex("REQUIREMINIMUMPURCHASE")));
                response.setRequireMinimumPurchase(requireMinimumPurchase);
            } else if (columnName.equals("MINIMUMORDERAMOUN")) {
                String minimumOrderAmount = cursor.getString(cursor.getColumnIndex("MINIMUMORDERAMOUN"));
                // `TextUtils.isEmpty` is true for both null and `""`. Either case skips the
                // setter, matching the omission of null amounts on write.
                if (!TextUtils.isEmpty(minimumOrderAmount)) {
                    response.setMinimumOrderAmount(stringToDecimal(minimumOrderAmount));
                }
            } else if (columnName.equals("VARYINGADDITIONALORDERAMOUNT")) {
                String varyingAdditionalOrderAmount = cursor.getString(cursor.getColumnIndex("VARYINGADDITIONALORDERAMOUNT"));
                if (!TextUtils.isEmpty(varyingAdditionalOrderAmount)) {
                    response.setVaryingAdditionalOrderAmount(stringToDecimal(varyingAdditionalOrderAmount));
                }
            } else if (columnName.equals("DISCOUNTSETID")) {
                int discountSetId = cursor.getInt(cursor.getColumnIndex("DISCOUNTSETID"));
                response.setDiscountSetId(discountSetId);
            }
        }

        return response;
    }

    /**
     * Produces one link row that ties a promotion ID to a product ID.
     */
    public ContentValues toPromotionProductValues(PromotionProductAssnDto assn) {
        int promotionId = assn.getPromotionId();
        int productId = assn.getProductId();

        ContentValues values = new ContentValues();
        values.put("PROMOTIONID", promotionId);
        values.put("PRODUCTID", productId);

        return values;
    }

    /**
     * Only the revision date is dereferenced unconditionally, so it must be non-null. Start and
     * end dates and times are stored as the strings the DTO holds, without parsing.
     */
    public ContentValues toSalesEventValues(SalesEventDto salesEvent) {
        int id = salesEvent.getId();
        long revisionDateTime = salesEvent.getRevisionDateTime().getTime();
        String name = salesEvent.getName();
        String startDate = salesEvent.getStartDate();
        String endDate = salesEvent.getEndDate();
        String startTime = salesEvent.getStartTime();
        String endTime = salesEvent.getEndTime();
        int campaignSendMinutes = salesEvent.getCampaignSendMinutes();
        ScheduleType scheduleType = salesEvent.getScheduleType();
        int frequencyInterval = salesEvent.getFrequencyInterval();
        boolean sunday = salesEvent.isSunday();
        boolean monday = salesEvent.isMonday();
        boolean tuesday = salesEvent.isTuesday();
        boolean wednesday = salesEvent.isWednesday();
        boolean thursday = salesEvent.isThursday();
        boolean friday = salesEvent.isFriday();
        boolean saturday = salesEvent.isSaturday();
        MonthlyIntervalType monthlyIntervalType = salesEvent.getMonthlyIntervalType();
        Integer monthlyStartDay = salesEvent.getMonthlyStartDay();
        Integer monthlyEndDay = salesEvent.getMonthlyEndDay();

        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("REVISIONDATETIME", revisionDateTime);
        values.put("NAME", name);
        values.put("STARTDATE", startDate);
        values.put("ENDDATE", endDate);
        values.put("STARTTIME", startTime);
        values.put("ENDTIME", endTime);
        values.put("CAMPAIGNSENDMINUTES", campaignSendMinutes);
        // With no schedule type, the `SCHEDULETYPEID` key is omitted entirely. The insert then
        // leaves that column to the table definition instead of writing a value.
        if (null != scheduleType) {
            values.put("SCHEDULETYPEID", scheduleType.key);
        }
        values.put("FREQUENCYINTERVAL", frequencyInterval);
        values.put("SUNDAY", sunday);
        values.put("MONDAY", monday);
        values.put("TUESDAY", tuesday);
        values.put("WEDNESDAY", wednesday);
        values.put("THURSDAY", thursday);
        values.put("FRIDAY", friday);
        values.put("SATURDAY", saturday);
        if (null != monthlyIntervalType) {
            values.put("MONTHLYINTERVALTYPEID", monthlyIntervalType.key);
        }
        // Unlike the omitted enum keys above, a null day is written explicitly as SQL NULL via
        // `putNull`. `put` with the boxed `Integer` stores the day number otherwise.
        if (monthlyStartDay != null) {
            values.put("MONTHLYSTARTDAY", monthlyStartDay);
        } else {
            values.putNull("MONTHLYSTARTDAY");
        }
        if (monthlyEndDay != null) {
            values.put("MONTHLYENDDAY", monthlyEndDay);
        } else {
            values.putNull("MONTHLYENDDAY");
        }

        return values;
    }

    /**
     * Produces one link row that ties a sales event ID to a promotion ID.
     */
    public ContentValues toSalesEventPromotionValues(SalesEventPromotionAssnDto assn) {
        int salesEventId = assn.getSalesEventId();
        int promotionId = assn.getPromotionId();

        ContentValues values = new ContentValues();
        values.put("SALESEVENTID", salesEventId);
        values.put("PROMOTIONID", promotionId);

        return values;
    }

    /**
     * Full replace of the `PROMOTIONS` table. Returns false only when an insert throws; the cause
     * is logged with `TAG`.
     */
    public boolean replacePromotions(List<PromotionDto> promotions) {

        synchronized (dbLock) {
            boolean result = true;

            openDatabase();

            // The delete runs before `beginTransaction`, so it is not rolled back. If any insert
            // fails, the inserts are undone and the table is left empty.
            database.delete("PROMOTIONS", null, null);

            // With a null or empty list, no transaction is opened, the table stays empty after the
            // delete, and the result is true.
            if (null != promotions && promotions.size() > 0) {
                try {
                    database.beginTransaction();

                    for (PromotionDto promotion : promotions) {
                        ContentValues values = toPromotionValues(promotion);
                        database.insertOrThrow("PROMOTIONS", null, values);
                    }
                    // Commits only if every `insertOrThrow` succeeded. An exception skips this
                    // line, so `endTransaction` in `finally` rolls back all inserts of this call.
                    database.setTransactionSuccessful();
                } catch (Exception error) {
                    result = false;
                    PosLogger.logThrowableWithTag(TAG, error);
                } finally {
                    database.endTransaction();
                }
            }

            // Reached on both success and failure, because the catch block does not rethrow.
            onClose();

            return result;
        }
    }

    /**
     * Inserts link rows, wiping the table first only when `clear` is true. With `clear` false the
     * rows are appended, so repeated calls can add duplicate links unless the schema rejects them;
     * a rejected row fails the whole batch. A null list makes the for-each throw inside the try,
     * which is logged and returns false.
     */
    public boolean replacePromotionProductAssns(List<PromotionProductAssnDto> assns, boolean clear) {

        synchronized (dbLock) {
            boolean result = true;

            openDatabase();

            // This delete also sits outside the transaction and is kept even if the inserts below
            // fail.
            if (clear) {
                database.delete("PROMOTIONPRODUCTASSNS", null, null);
            }

            try {
                database.beginTransaction();

                for (PromotionProductAssnDto assn : assns) {
                    ContentValues values = toPromotionProductValues(assn);
                    database.insertOrThrow("PROMOTIONPRODUCTASSNS", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception error) {
                result = false;
                PosLogger.logThrowableWithTag(TAG, error);
            } finally {
                database.endTransaction();
            }

            onClose();

            return result;
        }
    }

    /**
     * Same delete-then-insert pattern as `replacePromotions`, applied to `SALESEVENTS`. A null or
     * empty list just empties the table and returns true.
     */
    public boolean replaceSalesEvents(List<SalesEventDto> salesEvents) {

        synchronized (dbLock) {
            boolean result = true;

            openDatabase();

            // This wipe is not covered by the transaction that follows.
            database.delete("SALESEVENTS", null, null);

            if (null != salesEvents && salesEvents.size() > 0) {
                try {
                    database.beginTransaction();

                    for (SalesEventDto salesEvent : salesEvents) {
                        ContentValues values = toSalesEventValues(salesEvent);
                        database.insertOrThrow("SALESEVENTS", null, values);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception error) {
                    result = false;
                    PosLogger.logThrowableWithTag(TAG, error);
                } finally {
                    database.endTransaction();
                }
            }

            onClose();

            return result;
        }
    }

    /**
     * Same optional-clear pattern as `replacePromotionProductAssns`, applied to the
     * sales-event/promotion link table.
     */
    public boolean replaceSalesEventPromotionAssns(List<SalesEventPromotionAssnDto> assns, boolean clear) {

        synchronized (dbLock) {
            boolean result = true;

            openDatabase();

            if (clear) {
                database.delete("SALESEVENTPROMOTIONASSNS", null, null);
            }

            try {
                database.beginTransaction();

                for (SalesEventPromotionAssnDto assn : assns) {
                    ContentValues values = toSalesEventPromotionValues(assn);
                    database.insertOrThrow("SALESEVENTPROMOTIONASSNS", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception error) {
                result = false;
                PosLogger.logThrowableWithTag(TAG, error);
            } finally {
                database.endTransaction();
            }

            onClose();

            return result;
        }
    }

    /**
     * Looks up one promotion by ID and returns null when no row matches.
     */
    public PromotionDto getPromotion(int promotionId) {

        synchronized (dbLock) {
            PromotionDto promotion = null;

            openDatabase();

            String selection = "ID = ?";
            // For example, `promotionId` 42 is bound as the string "42" to the `?` placeholder
            // rather than spliced into the SQL.
            String[] selectionArgs = new String[] { String.valueOf(promotionId) };
            Cursor cursor = query(
                    "PROMOTIONS",
                    getColumns(),
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null);

            // Early exit for no match: the cursor is closed and `onClose` called here, because the
            // normal cleanup below is skipped by the return.
            if (cursor.getCount() == 0) {
                cursor.close();
                onClose();
                return promotion;
            }

            try {
                // Reads every matching row, so if several rows share the ID, the last one read is
                // returned.
                if (cursor.moveToFirst()) {
                    do {
                        promotion = readPromotion(cursor);
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                // A failure while reading is logged and swallowed. The method then returns null,
                // or the last row fully read before the failure.
                PosLogger.logThrowableWithTag(TAG, e);
            }

            // The cursor is closed before `onClose`, on both the normal and the caught-exception
            // path.
            cursor.close();

            onClose();

            return promotion;
        }
    }
}
