/*
 * Works out the price to charge for a product from its tag associations in TagProductAssnCache.
 * resolvePrice walks every association row for the product and keeps only those whose time window
 * contains the current device-local time, as judged by isTimeInRange. It tracks two minimums, the
 * association's own price and the cached tag price. An own price outranks any cached price, and
 * the base price is used only when no active association supplies either.
 */
package com.selbetia.pos.receipt;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.cache.store.TagProductAssnCache;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagProductAssnResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

import java.math.BigDecimal;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class ProductPriceHelper {

    /**
     * Captured once at class load, so MainApplication must already have an instance before this
     * class is first used.
     */
    private static final MainApplication app = MainApplication.getInstance();

    public static BigDecimal getProductPrice(ProductResponseDto product) {
        return resolvePrice(product.getId(), product.getUnitPrice());
    }

    public static BigDecimal resolvePrice(int productId, BigDecimal basePrice) {

        BigDecimal minTagPrice = null;
        BigDecimal minCachedTagPrice = null;

        TagProductAssnCache cache = new TagProductAssnCache(app);
        Cursor tagProductAssnCursor = cache.queryByProductId(productId);

        // A null or empty cursor skips the loop, which leaves both minimums null and the base
        // price as the result.
        if (tagProductAssnCursor != null && tagProductAssnCursor.getCount() > 0 && tagProductAssnCursor.moveToFirst()) {
            do {
                OrderEntryTagProductAssnResponseDto tagProd = cache.fromCursor(tagProductAssnCursor);
                if (isTimeInRange(tagProd.getCachedTagStartTime(), tagProd.getCachedTagEndTime(), false)) {

                    //Track the lowest tag price carried by the association itself
                    BigDecimal dtoTagPrice = tagProd.getPrice();
                    // The else branch also runs when a price is present but not lower than the
                    // current minimum. minTagPrice is already set in that case, so the cached
                    // minimum gathered there can no longer be returned.
                    if (dtoTagPrice != null && (minTagPrice == null || dtoTagPrice.compareTo(minTagPrice) < 0)) {
                        minTagPrice = dtoTagPrice;
                    }

                    //Otherwise track the lowest cached tag price
                    else {
                        BigDecimal cachedTagPrice = tagProd.getCachedTagPrice();
                        if (cachedTagPrice != null && (minCachedTagPrice == null || cachedTagPrice.compareTo(minCachedTagPrice) < 0)) {
                            minCachedTagPrice = cachedTagPrice;
                        }
                    }
                }
            }
            while (tagProductAssnCursor.moveToNext());
        }

        if (tagProductAssnCursor != null) {
            tagProductAssnCursor.close();
        }

        //Use the minimum tag price if there is one, use minimum cached tag price if there is no non-cached one, otherwise use base price
        return (minTagPrice != null) ? minTagPrice : (minCachedTagPrice != null) ? minCachedTagPrice : basePrice;
    }

    public static boolean isTimeInRange(String tagStart, String tagEnd, boolean useAccountZone) {

        boolean result = false;

        // A missing start or end means the window never matches.
        if (!TextUtils.isEmpty(tagStart) && !TextUtils.isEmpty(tagEnd)) {

            DateTimeZone timeZone;
            LocalTime currentTime;
            LocalTime tagStartTime;
            LocalTime tagEndTime;

            if (useAccountZone) {
                // The current time is taken in the account zone from AppSettings here; in the
                // other branch LocalTime.now uses the device's default zone.
                timeZone = DateTimeZone.forTimeZone(AppSettings.getTimeZone());
                currentTime = LocalTime.now(timeZone);
                tagStartTime = LocalTime.parse(tagStart, DateTimeFormat.forPattern("HH:mm:ss").withZone(timeZone));
                tagEndTime = LocalTime.parse(tagEnd, DateTimeFormat.forPattern("HH:mm:ss").withZone(timeZone));
            }
            else {
                currentTime = LocalTime.now();
                tagStartTime = LocalTime.parse(tagStart, DateTimeFormat.forPattern("HH:mm:ss"));
                tagEndTime = LocalTime.parse(tagEnd, DateTimeFormat.forPattern("HH:mm:ss"));
            }

            // Comparisons are strict, so the exact start or end second is out of range. When start
            // is not before end, the window wraps midnight: for 22:00:00 to 02:00:00, 23:30 and
            // 01:00 match and 12:00 does not. Equal start and end match every time except that one
            // second.
            if (tagStartTime.isBefore(tagEndTime)) {
                result = currentTime.isAfter(tagStartTime) && currentTime.isBefore(tagEndTime);
            }
            else {
                result = currentTime.isAfter(tagStartTime) || currentTime.isBefore(tagEndTime);
            }
        }

        return result;
    }
}
