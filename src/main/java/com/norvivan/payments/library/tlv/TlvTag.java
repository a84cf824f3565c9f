/*
 * Reads a tag's bytes at a buffer offset so a parser can step past it by getSize, classify it with
 * isConstructed and look it up with getEmvTag.
 */
package com.norvivan.payments.library.tlv;

import java.util.Arrays;

/**
 * A BER-TLV tag read from a buffer: one byte, or more when the low five bits of the first byte are
 * all set, continuing while a subsequent byte has its top bit set.
 */
public class TlvTag {

    private final byte[] bytes;

    public TlvTag(byte[] buffer, int offset) {
        int end = offset + 1;
        // 0x9F & 0x1F is 0x1F, so 9F 02 reads two bytes and stops at 02, whose top bit is clear.
        // 0x57 gives 0x17 and stays one byte.
        if ((buffer[offset] & 0x1f) == 0x1f) {
            while ((buffer[end] & 0x80) != 0) {
                end++;
            }
            end++;
        }
        bytes = Arrays.copyOfRange(buffer, offset, end);
    }

    public byte[] getBytes() {
        // Returns a copy, so callers cannot change the bytes that toString and getEmvTag use.
        return bytes.clone();
    }

    /**
     * Number of bytes the tag takes in the buffer.
     */
    public int getSize() {
        return bytes.length;
    }

    /**
     * Bit 6 of the first byte marks a tag whose value holds further TLVs.
     */
    public boolean isConstructed() {
        // 0x70 has 0x20 set and is constructed; 0x9F does not, so it is primitive.
        return (bytes[0] & 0x20) != 0;
    }

    public EmvTag getEmvTag() {
        return EmvTag.fromBytes(bytes);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
