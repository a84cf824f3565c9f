/*
 * Converts Date values to and from text for the Simple XML framework's Transform hook. It writes
 * with one DateFormat and reads with a separately supplied one, so the written and accepted text
 * patterns can differ.
 */
package com.norvivan.payments.host.transit.webservices;

import java.text.DateFormat;
import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * <p>
 * This class is a custom Transformer for Dates. It converts Date objects from/to custom formats.
 * </p>
 *
 * @see Transform
 */
public class TransitDateFormatTransformer implements Transform<Date> {

    //region Fields

    private DateFormat serializer;
    /**
     * Kept apart from serializer, so text produced by write is not guaranteed to be text that read
     * can parse. Both formats are stored as given and used directly on every call.
     */
    private DateFormat deserializer;

    //endregion

    //region Constructor

    /**
     * <p>
     * Creates a new DateFormatTransformer with the supplied serializer and deserializer
     * </p>
     *
     * @param serializer a DateFormat that will serialize Date objects
     * @param deserializer a DateFormat that will deserialize Date objects
     */
    public TransitDateFormatTransformer(DateFormat serializer, DateFormat deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    //endregion

    //region Interface Override Methods

    /**
     * <p>
     * Deserializes a given date/time <code>String</code> to supplied custom deserializer into a <code>Date</code>
     * object.
     * </p>
     *
     * @param value   the object to deserialize
     * @return the Date object deserialized from <code>String value</code>
     * @throws Exception if the value cannot be parsed
     */
    @Override
    public Date read(String value) throws Exception {
        // DateFormat.parse(String) reads from the start of value and throws ParseException if no
        // date can be read there. Any text left after a parsed date is ignored.
        return this.deserializer.parse(value);
    }

    /**
     * <p>
     * Serializes a given date/time <code>Date</code> object to supplied custom serializer into a <code>String</code>
     * object.
     * </p>
     *
     * @param value the object to serialize
     * @return the String object serialized from <code>Date value</code>
     * @throws Exception if the value cannot be formatted
     */
    @Override
    public String write(Date value) throws Exception {
        return this.serializer.format(value);
    }

    //endregion

}
