/*
 * Groups ReceiptElement items with a flag for cutting after them, and can break a long list into
 * smaller sections of at most a given number of items. The setters return this so that calls can
 * be chained.
 */
package com.selbetia.pos.library.services.receipt;

import java.util.ArrayList;
import java.util.List;

public class ReceiptSection {
    private List<ReceiptElement> items;
    private boolean cutAfter;

    /**
     * Keeps the caller's list itself, so later changes to that list change this section.
     */
    public ReceiptSection setItems(List<ReceiptElement> items) {
        this.items = items;
        return this;
    }

    public ReceiptSection setCutAfter(boolean cutAfter) {
        this.cutAfter = cutAfter;
        return this;
    }

    public List<ReceiptElement> getItems() {
        return items;
    }

    public boolean getCutAfter() {
        return cutAfter;
    }

    public List<ReceiptSection> splitIntoSections(int maxItemsPerSection) {
        if (maxItemsPerSection <= 0) { // fall back to the default chunk size
            maxItemsPerSection = 250;
        }

        List<ReceiptSection> sections = new ArrayList<>();

        // A null item list yields an empty result rather than a section.
        if (items != null) {
            // When no split is needed, the result holds this same section, not a copy.
            if (items.size() <= maxItemsPerSection) {
                sections.add(this);
            }
            else {
                List<ReceiptElement> sectionChunk = new ArrayList<>();
                for (ReceiptElement evaluatedItem : items) {
                    sectionChunk.add(evaluatedItem);
                    // Example: 600 items with a limit of 250 close two chunks of 250 here, and the
                    // remaining 100 become the last section below.
                    if (sectionChunk.size() >= maxItemsPerSection) {
                        // New sections leave cutAfter false; only the last one receives the
                        // original flag below.
                        ReceiptSection section = new ReceiptSection();
                        section.setItems(sectionChunk);
                        sections.add(section);
                        sectionChunk = new ArrayList<>();
                    }
                }

                if (sectionChunk.size() > 0) {
                    ReceiptSection section = new ReceiptSection();
                    section.setItems(sectionChunk);
                    sections.add(section);
                }

                if (sections.size() > 0) { // cut should happen after last section
                    sections.get(sections.size()-1).setCutAfter(cutAfter);
                }
            }
        }

        return sections;
    }
}
