/*
 * Decodes a TLV byte buffer or hex string into a list of TlvNode, recursing into constructed tags
 * so that their values become child lists. Each step reads a tag, then a length, then the value
 * bytes. Any exception at any depth is logged and makes the whole result null, so callers must
 * check for null rather than catch.
 */
package com.norvivan.payments.library.tlv;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlvParser {

    public static final String logTag = TlvParser.class.getSimpleName();

    private List<TlvNode> tags;

    public TlvParser() {
        this.tags = new ArrayList<>();
    }

    public static List<TlvNode> parseHex(String hex) {
        byte[] buffer = ByteUtils.hexToBytes(hex);
        return parseTlv(buffer, 0, buffer.length);
    }

    public static List<TlvNode> parseTlv(byte[] buffer, int start, int length) {
        List<TlvNode> tlvList = null;
        try {
            tlvList = new ArrayList<>();
            int index = start;
            // length acts as an exclusive end offset: the nested call passes index plus the value
            // length.
            while (index < length) {
                TlvTag tag = new TlvTag(buffer, index);
                index = index + tag.getSize();
                TlvLength tlvLength = TlvLength.parse(buffer, index);
                // Skips the length field: 1 byte when the high bit is clear, otherwise 1 plus the
                // low 7 bits, so 81 C8 advances 2 and 82 01 2C advances 3.
                index = index + ((buffer[index] & 0x80) == 0 ? 1 : 1 + (buffer[index] & 0x7F));
                int valueLength = tlvLength.getLength();
                // For example, a length of 200 with 150 bytes left before the end offset throws
                // here.
                if (valueLength < 0 || valueLength > length - index) {
                    throw new IllegalArgumentException("Invalid TLV length " + valueLength + " at offset " + index);
                }
                TlvNodeBuilder node = TlvNodeBuilder.forTag(tag);
                if (tag.isConstructed()) {
                    // A null from the nested call is turned into an exception, so the failure
                    // reaches this level's catch.
                    List<TlvNode> childNodes = parseTlv(buffer, index, index + tlvLength.getLength());
                    if (childNodes == null) {
                        throw new IllegalArgumentException("Invalid nested TLV at offset " + index);
                    }
                    node.setChildren(childNodes);
                } else {
                    byte[] value = Arrays.copyOfRange(buffer, index, index + tlvLength.getLength());
                    node.setValue(value);
                }
                tlvList.add(node.build());
                index = index + tlvLength.getLength();
            }

        } catch (Exception ex) {
            Log.e(logTag, "parse: " + ex.getMessage(), ex);
            tlvList = null;
        }
        return tlvList;
    }

}
