/*
 * Checks TagCache on the Robolectric database. replaceAll swaps in a whole new set of tags,
 * getById finds one tag, and queryTagsOnInZone lists tags by ordinal, optionally only those whose
 * daily time window holds the current UTC time. AppState gets the application before each new
 * cache is built.
 */
package com.selbetia.pos.library.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagCacheTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private TagCache cache;

    @Before
    public void setUp() {
        AppState.setAppContext(RuntimeEnvironment.getApplication());
        cache = new TagCache(RuntimeEnvironment.getApplication());
    }

    /**
     * The revision time follows from the id: id 3 gives 3000 ms after the epoch. Every tag gets
     * the same glyph and price.
     */
    private static OrderEntryTagResponseDto tag(int id, String name, int ordinal, String start, String end) {
        OrderEntryTagResponseDto tag = new OrderEntryTagResponseDto();
        tag.setId(id);
        tag.setRevisionDateTime(new Date(1000L * id));
        tag.setName(name);
        tag.setOrdinal(ordinal);
        tag.setStartTime(start);
        tag.setEndTime(end);
        tag.setGlyph("star");
        tag.setPrice(new BigDecimal("2.50"));
        return tag;
    }

    /**
     * Formats the current time shifted by offsetMillis as HH:mm:ss in UTC. Example: at 14:20:05
     * UTC, an offset of minus one hour gives "13:20:05".
     */
    private static String utcTime(long offsetMillis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(UTC);
        return format.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * Reads every row through cache.fromCursor and closes the cursor, so each cursor is used once.
     */
    private List<String> namesOf(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cache.fromCursor(cursor).getName());
        }
        cursor.close();
        return names;
    }

    @Test
    public void cachedTagsAreQueriedByIdAndInOrdinalOrder() {
        // replaceAll returns true when the set was stored.
        assertTrue(cache.replaceAll(Arrays.asList(tag(3, "Drinks", 2, null, null), tag(5, "Mains", 1, null, null))));

        assertEquals("Drinks", cache.getById(3).getName());
        // compareTo ignores scale, so a price read back as 2.5 still matches 2.50, which equals
        // would reject.
        assertEquals(0, new BigDecimal("2.50").compareTo(cache.getById(5).getPrice()));
        // Id 4 was never stored, so the lookup gives null.
        assertNull(cache.getById(4));
        // With false, tags without a window are listed too, ordered by ordinal: Mains (1) before
        // Drinks (2), the reverse of insertion order.
        assertEquals(Arrays.asList("Mains", "Drinks"), namesOf(cache.queryTagsOnInZone(false, UTC)));

        // The new set replaces the old one, so Drinks (id 3) is gone afterwards.
        assertTrue(cache.replaceAll(Arrays.asList(tag(9, "Desserts", 1, null, null))));
        assertNull(cache.getById(3));
    }

    @Test
    public void onlyTagsWhoseDailyWindowHoldsTheCurrentTimeAreOn() {
        long hour = 3600 * 1000L;
        cache.replaceAll(Arrays.asList(
                tag(1, "Now", 1, utcTime(-hour), utcTime(hour)),
                tag(2, "Later", 2, utcTime(2 * hour), utcTime(3 * hour)),
                tag(3, "No window", 3, null, null)));

        // Now spans from one hour ago to one hour ahead, so it holds the current time. Later
        // starts two hours ahead. No window, which has null times, is left out when filtering is
        // on.
        assertEquals(Arrays.asList("Now"), namesOf(cache.queryTagsOnInZone(true, UTC)));
    }
}
