/*
 * Writes nullable values into an Android Parcel, and each read method undoes its matching write.
 * Reads must come in the same order as the writes, since each read consumes exactly what its write
 * produced.
 */
package com.selbetia.toolkit.utils;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public final class iM3ParcelHelper {
    private iM3ParcelHelper() {
        // Intentionally blank constructor for a type that can't be instantiated publicly.
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        // One byte per flag; on read, any nonzero byte counts as true.
        parcel.writeByte(value ? (byte)0x1 : (byte)0x0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readByte() != 0x0;
    }

    /**
     * A presence byte comes before the int, so null costs one byte and the reader checks that flag
     * before reading an int.
     */
    public static void writeIntegerObject(Parcel parcel, Integer value) {
        if (value == null) {
            writeBoolean(parcel, false);
        } else {
            writeBoolean(parcel, true);
            parcel.writeInt(value);
        }
    }

    public static Integer readIntegerObject(Parcel parcel) {
        return readBoolean(parcel) ? parcel.readInt() : null;
    }

    public static void writeBigDecimal(Parcel parcel, BigDecimal value) {
        // Stored as its string form, which the BigDecimal string constructor parses back with the
        // same scale.
        parcel.writeString(value == null ? null : value.toString());
    }

    public static BigDecimal readBigDecimal(Parcel parcel) {
        String value = parcel.readString();
        return value == null ? null : new BigDecimal(value);
    }

    public static void writeDate(Parcel parcel, Date value) {
        // -1 marks null, so a Date at exactly -1 ms also reads back as null.
        parcel.writeLong(value == null ? -1l : value.getTime());
    }

    public static Date readDate(Parcel parcel) {
        final long value = parcel.readLong();
        return value == -1l ? null : new Date(value);
    }

    public static void writeCalendar(Parcel parcel, Calendar value) {
        parcel.writeLong(value == null ? -1l : value.getTimeInMillis());
    }

    public static Calendar readCalendar(Parcel parcel) {
        final Calendar calendar;
        final long value = parcel.readLong();
        if (value == -1l) {
            calendar = null;
        } else {
            // Only the instant is stored, so the result takes the reader's default time zone and
            // locale.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(value);
        }
        return calendar;
    }

    public static void writeEnum(Parcel parcel, Enum value) {
        // Only the ordinal is stored, so writer and reader need the same constant order.
        parcel.writeInt(value == null ? -1 : value.ordinal());
    }

    public static <TEnum extends Enum<TEnum>> TEnum readEnum(Parcel parcel, Class<TEnum> enumType) {
        final TEnum value;
        final int ordinal = parcel.readInt();
        if (ordinal == -1) {
            value = null;
        } else {
            // An ordinal outside the constants array throws ArrayIndexOutOfBoundsException.
            value = enumType.getEnumConstants()[ordinal];
        }
        return value;
    }
}
