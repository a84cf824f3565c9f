package com.selbetia.toolkit.utils.logging;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.util.logging.Level;

/**
 * Custom logging levels for StdOut and StdErr output.
 */
public class iM3LoggingLevelStdOutStdErr extends Level
{
    /**
     * Use this to indicate that output should be thrown into the StdOut stream
     */
    static public Level sSTDOUT = new iM3LoggingLevelStdOutStdErr("STDOUT", Level.INFO.intValue() + 53);

    /**
     * Use this to indicate that output should be thrown into the StdErr stream
     */
    static public Level sSTDERR = new iM3LoggingLevelStdOutStdErr("STDERR", Level.INFO.intValue() + 54);

    /**
     * Deserialization would otherwise create a new instance, so this maps it back to the shared
     * constant with the same value. That keeps identity comparisons against sSTDOUT and sSTDERR
     * working.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        if (this.intValue() == sSTDOUT.intValue())
        {
            return sSTDOUT;
        }
        if (this.intValue() == sSTDERR.intValue())
        {
            return sSTDERR;
        }
        // Any other value has no matching constant, so the stream is rejected.
        throw new InvalidObjectException("Unknown instance: " + this);
    }

    private iM3LoggingLevelStdOutStdErr(String name, int value)
    {
        super(name, value);
    }
}
