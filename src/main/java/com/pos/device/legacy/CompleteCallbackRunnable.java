/*
 * The caller fills the fields before scheduling the runnable. reader must be set by then, because
 * run calls it directly.
 */
package com.pos.device.legacy;

/**
 * Carries the three completion values into a Runnable so completeCallback can be run later, for
 * example on another thread.
 */
class CompleteCallbackRunnable implements Runnable
{
	boolean success;
	boolean retry;
	String message;
	com.pos.device.legacy.AbstractLandiReader reader;
	@Override
	public void run(){reader.completeCallback(success,retry,message);}
}
