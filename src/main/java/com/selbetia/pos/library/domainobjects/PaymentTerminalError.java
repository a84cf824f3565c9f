/*
 * Pairs a PaymentTerminalEvent, which carries the error type and the user-facing message, with a
 * separate detailed message. The friendly message is not stored in this class but read from and
 * written to the wrapped event, so replacing the event also replaces the friendly message.
 */
package com.selbetia.pos.library.domainobjects;

import java.util.Objects;

public class PaymentTerminalError
{
    private PaymentTerminalEvent mEvent;
    private String               mDetailedMessage;


    public PaymentTerminalError( )
    {
        // Starts from a fresh event, so the type is UNKNOWN and the friendly message is "" until
        // changed.
        mEvent = new PaymentTerminalEvent();
    }


    /**
     * Leaves the type at UNKNOWN; a null friendly message makes the constructor throw
     * NullPointerException.
     */
    public PaymentTerminalError( final String pFriendlyMessage, final String pDetailedMessage )
    {
        this();

        setFriendlyMessage( pFriendlyMessage );
        setDetailedMessage( pDetailedMessage );
    }


    /**
     * this() must run first so mEvent exists before its type and message are set.
     */
    public PaymentTerminalError( final PaymentTerminalEvent.Type pType, final String pFriendlyMessage, final String pDetailedMessage )
    {
        this();

        mEvent.setType( pType );
        setFriendlyMessage( pFriendlyMessage );
        setDetailedMessage( pDetailedMessage );
    }


    @Override
    public String toString( )
    {
        // The friendly message printed here comes from the wrapped event.
        return "Error{" +
               "Type=" + mEvent.getType() +
               ", FriendlyMessage=" + mEvent.getMessage() +
               ", DetailedMessage=" + mDetailedMessage +
               '}';
    }


    /**
     * Returns the wrapped event itself, so changes made to it show in this error.
     */
    public PaymentTerminalEvent getEvent( )
    {
        return mEvent;
    }


    public PaymentTerminalError setEvent( final PaymentTerminalEvent pEvent )
    {
        // A null event throws NullPointerException, which keeps getFriendlyMessage and toString
        // from failing on a missing event.
        mEvent = Objects.requireNonNull( pEvent );

        return this;
    }


    public String getFriendlyMessage(  )
    {
        return mEvent.getMessage();
    }


    public PaymentTerminalError setFriendlyMessage( final String pFriendlyMessage )
    {
        // Rejects null with NullPointerException, although the event class itself would accept it.
        mEvent.setMessage( Objects.requireNonNull( pFriendlyMessage ) );

        return this;
    }


    public String getDetailedMessage( )
    {
        return mDetailedMessage;
    }


    /**
     * Unlike the friendly message, null is accepted here.
     */
    public PaymentTerminalError setDetailedMessage( final String pDetailedMessage )
    {
        mDetailedMessage = pDetailedMessage;

        return this;
    }
}
