/*
 * Sorts three SortableEntry objects with Collections.sort and reads back their values to see the
 * order compareTo produces.
 */
package com.selbetia.pos.ui.misc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Entries sort by label in natural order: numbers inside labels compare by value, case does not count.
 */
public class SortableEntryTest {

    @Test
    public void labelsSortNaturallyWithoutRegardToCase() {
        // A plain case-sensitive string compare would put "Table 10" first, because uppercase
        // sorts before lowercase. Natural order gives Bar, table 9, Table 10, which is values 1, 2
        // and 3.
        List<SortableEntry> entries = new ArrayList<>(Arrays.asList(new SortableEntry("Table 10", 3, false),
                new SortableEntry("table 9", 2, false), new SortableEntry("Bar", 1, true)));
        Collections.sort(entries);

        List<Integer> order = new ArrayList<>();
        for (SortableEntry entry : entries) {
            order.add(entry.getValue());
        }
        assertEquals(Arrays.asList(1, 2, 3), order);
    }
}
