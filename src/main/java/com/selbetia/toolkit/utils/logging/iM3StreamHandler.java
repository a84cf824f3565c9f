/*
 * Collects formatted log output in an in-memory byte buffer so that callers can read it back as a
 * string. Both constructors keep the buffer the parent StreamHandler writes into. The getters
 * flush before reading, and one of them also resets the buffer.
 */
package com.selbetia.toolkit.utils.logging;

import java.io.ByteArrayOutputStream;
import java.util.logging.Formatter;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class iM3StreamHandler extends StreamHandler
{
	private ByteArrayOutputStream mByteArrayOutputStream;
	
	public iM3StreamHandler()
	{
		super();
		mByteArrayOutputStream = new ByteArrayOutputStream();
		setOutputStream(mByteArrayOutputStream);
		setFormatter(new SimpleFormatter());
	}
	
	public iM3StreamHandler(ByteArrayOutputStream stream, Formatter formatter)
	{
		super(stream, formatter);
		mByteArrayOutputStream = stream;
	}

    public String getStreamContent()
    {
        String content = "";
        if (mByteArrayOutputStream != null)
        {
            // Without this flush, output the handler still holds would be missing from the result.
            flush();
            content = mByteArrayOutputStream.toString();
        }
        return content;
    }

    public String getAndClearStreamContent()
    {
        String content = "";
        if (mByteArrayOutputStream != null)
        {
            flush();
            content = mByteArrayOutputStream.toString();
            // After the reset, the next call returns only records published after this one.
            mByteArrayOutputStream.reset();
        }
        return content;
    }
}
