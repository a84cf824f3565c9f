/*
 * Holds one status update from a payment terminal as a type drawn from the nested enum and a
 * free-text message. The no-arg constructor fills in UNKNOWN and an empty message, and the chained
 * setters let callers change either part afterwards.
 */
package com.selbetia.pos.library.domainobjects;

public class PaymentTerminalEvent
{
    private Type   mType;
    private String mMessage;


    public PaymentTerminalEvent( )
    {
        // Delegates to the two-argument constructor so a new event never starts with null fields.
        this( Type.UNKNOWN, "" );
    }


    /**
     * Stores both values as given; either may be null.
     */
    public PaymentTerminalEvent( final Type pType, final String pMessage )
    {
        mType    = pType;
        mMessage = pMessage;
    }


    public Type getType( )
    {
        return mType;
    }


    public PaymentTerminalEvent setType( final Type pType )
    {
        mType = pType;

        return this;
    }


    public String getMessage( )
    {
        return mMessage;
    }


    /**
     * Accepts null, in which case toString prints "Message=null".
     */
    public PaymentTerminalEvent setMessage( final String pMessage )
    {
        mMessage = pMessage;

        return this;
    }


    @Override
    public String toString( )
    {
        return "Event{" +
               "Type=" + mType +
               ", Message=" + mMessage +
               '}';
    }


    /**
     * The states a terminal can report, from setup and connection through card handling to errors;
     * UNKNOWN is the default used by the no-arg constructor.
     */
    public enum Type
    {
        CONFIGURING,
        CONNECTING,
        READY_FOR_TRANSACTION,
        BATTERY_LEVEL,
        CARD_SWIPED,
        CARD_TAPPED,
        CARD_INSERTED,
        PROCESSING,
        GATEWAY_RESPONSE,
        INSERT_CARD_INSTEAD,
        FALLBACK_SWIPE,
        REMOVE_CARD,
        ENTER_CARD_INFO,
        ENTER_PIN,
        CARD_READ_ERROR,
        CONTACTLESS_FAILED,
        CARD_EXPIRED,
        DEVICE_BUSY,
        CONFIGURATION_ERROR,
        COMMUNICATION_ERROR,
        UNKNOWN;
    }
}
