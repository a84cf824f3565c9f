/*
 * Accumulates a text table in one StringBuilder: setColumns picks the ColumnSpec list, addTitle
 * and addHeader write the title and a header with a dashed rule beneath it, and addRow formats
 * each value with the spec at the same index. Set the columns before the header and rows, since
 * both read the current list.
 */
package com.selbetia.pos.library.domainobjects.calculation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the fixed-width text tables that CartCalculator writes to the log: a title, a header of
 * column names and one row per value set, laid out by the current column specs.
 */
public class CalculationLogger {

    /**
     * A column: its title, a java.util.Formatter conversion without the width (such as "s" or
     * ".2f") and the width in characters. Text is left-aligned, numbers right-aligned.
     */
    public static class ColumnSpec {
        private final String title;
        private final String format;
        private final int width;

        public ColumnSpec(String title, String format, int width) {
            this.title = title;
            this.format = format;
            this.width = width;
        }

        private boolean isText() {
            return format.endsWith("s");
        }

        private String fit(String text) {
            String value = String.valueOf(text);
            // Text as long as the width or longer is cut to width minus one characters plus a
            // space, so neighbouring columns stay apart; with width 5, "Subtotal" becomes "Subt ".
            return (value.length() >= width) ? value.substring(0, width - 1) + " " : value;
        }

        String formatTitle() {
            return String.format(Locale.US, "%" + (isText() ? "-" : "") + width + "s", fit(title));
        }

        String formatValue(Object value) {
            // Nulls and every value of a text column pass through fit, so they never exceed the
            // width; numbers in other columns are only padded, so a long one pushes later columns
            // right.
            if (isText() || value == null) {
                return String.format(Locale.US, "%" + (isText() ? "-" : "") + width + "s", fit(String.valueOf(value)));
            }
            // Example: format ".2f", width 10 and 3.14159 give "      3.14".
            return String.format(Locale.US, "%" + width + format, value);
        }
    }

    private final StringBuilder output = new StringBuilder();
    private List<ColumnSpec> columns = new ArrayList<>();

    public void setColumns(List<ColumnSpec> columns) {
        this.columns = columns;
    }

    public void addTitle(String title) {
        output.append(title).append("\n");
    }

    public void addHeader() {
        StringBuilder header = new StringBuilder();
        for (ColumnSpec column : columns) {
            header.append(column.formatTitle());
        }
        output.append(header).append("\n");
        // The regex "." matches every character, so the dashed rule is exactly as wide as the
        // header.
        output.append(header.toString().replaceAll(".", "-")).append("\n");
    }

    /**
     * Values beyond the number of columns are dropped; missing ones leave the row shorter.
     */
    public void addRow(Object... values) {
        for (int i = 0; i < values.length && i < columns.size(); i++) {
            output.append(columns.get(i).formatValue(values[i]));
        }
        output.append("\n");
    }

    public void addNewline() {
        output.append("\n");
    }

    public String getOutput() {
        return output.toString();
    }

    public void reset() {
        output.setLength(0);
    }
}
