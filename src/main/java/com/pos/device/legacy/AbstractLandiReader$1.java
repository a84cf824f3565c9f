package com.pos.device.legacy;

/**
 * Carries the three completion values into a Runnable so completeCallback can be run later, for
 * example on another thread.
 */
class AbstractLandiReader$1 implements Runnable
{
	boolean var$success;
	boolean var$retry;
	String var$message;
	com.pos.device.legacy.AbstractLandiReader reader;
	@Override
	public void run(){reader.completeCallback(var$success,var$retry,var$message);}
}
