/*
 * Holds a TLV length and converts it to and from bytes. A length below 0x80 takes one byte, a
 * length up to 0xFF takes 0x81 plus one byte, and anything larger takes 0x82 plus two bytes.
 * encode depends on getEncodedSize and writeEncoded using the same thresholds.
 */
package com.norvivan.payments.library.tlv;

import java.math.BigInteger;

public final class TlvLength {

    private int length;

    private TlvLength(int length) {
        this.length = length;
    }

    public static TlvLength of(int length) {
        return new TlvLength(length);
    }

    public int getLength() {
        return length;
    }

    public static TlvLength parse(byte[] data, int offset) {
        TlvLength result;
        // For 81 C8, the next byte is read unsigned, giving 200. For 82 01 2C, the following bytes
        // are read as unsigned big-endian through BigInteger with signum 1, giving 300. Any other
        // first byte is taken as the length itself.
        if ((data[offset] & 0xff) == 0x81) {
            int len = data[offset + 1] & 0xff;
            result = new TlvLength(len);
        } else if ((data[offset] & 0xff) == 0x82) {
            byte[] copyOfRange = ByteUtils.copyRange(data, offset + 1, 2);
            int len = new BigInteger(1, copyOfRange).intValue();
            result = new TlvLength(len);
        } else {
            result = new TlvLength(data[offset]);
        }
        return result;
    }

    public int getEncodedSize() {
        // For example, 127 needs 1 byte, 200 needs 2, and 300 needs 3.
        return length < 0x80 ? 1 : (length <= 0xff ? 2 : 3);
    }

    public byte[] encode() {
        byte[] result = new byte[getEncodedSize()];
        writeEncoded(result, 0);
        return result;
    }

    private void writeEncoded(byte[] buffer, int offset) {
        int index = offset;
        if (length <= 0x7f) {
            buffer[index] = (byte) length;
        } else if (length <= 0xff) {
            buffer[index++] = (byte) 0x81;
            buffer[index++] = (byte) length;
        } else {
            buffer[index++] = (byte) 0x82;
            // toByteArray returns a minimal two's-complement form, so 40000 comes back as 00 9C
            // 40, and the loop below writes 82 9C 40.
            byte[] biBuf = BigInteger.valueOf(length).toByteArray();
            for (int i = 0; i < biBuf.length; ++i) {
                // skip the sign byte BigInteger may prepend
                if ((i == 0) && (biBuf[i] == 0)) {
                    continue;
                }
                buffer[index++] = biBuf[i];
            }
        }
    }

}
