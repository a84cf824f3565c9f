/*
 * Turns a cursor and a page size into a paging query string, skipping any value equal to zero.
 * Example: cursor 20 and pageSize 50 give "?cursor=20&pageSize=50", and pageSize 50 alone gives
 * "?pageSize=50".
 */
package com.selbetia.pos.library.webservices.query;

public class CursorPagination {
    private int cursor;
    private int pageSize;

    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        // A negative value is not zero, so it is still written out.
        if (this.cursor != 0) {
            builder.append(separatorFor(builder)).append("cursor=").append(String.valueOf(cursor));
        }
        if (this.pageSize != 0) {
            builder.append(separatorFor(builder)).append("pageSize=").append(String.valueOf(pageSize));
        }
        return builder.toString();
    }

    private String separatorFor(StringBuilder builder) {
        return builder.length() > 0 ? "&" : "?";
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
