package com.selbetia.pos.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.crashlytics.android.Crashlytics;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.activity.ExceptionHandlerActivity;

/**
 * CrashHandler is responsible for catching any unhandled crashes that occur at
 * anytime in the app and logging them. It also loads
 * the ExceptionHandlerActivity if an uncaught exception occurs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = CrashHandler.class.getName();

    /**
	 * The context used to launch the exception handler activity.
	 */
	private Context context;


	/**
	 * Constructs the crash handler
	 * 
	 * @param context
	 *            The current context.
	 */
	public CrashHandler(Context context)
	{
        this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Log the stack trace if possible
        try
        {
            // Logging failures are swallowed so that reporting the crash cannot stop the recovery
            // screen from launching.
            PosLogger.logThrowableWithTag(TAG, ex);
            Crashlytics.logException(ex);
        }
        catch (Exception ignored) { }

        // Load the exception handling activity
        Intent intent = new Intent(context, ExceptionHandlerActivity.class);
		// NEW_TASK is required when starting from a non-activity context. CLEAR_TOP removes
		// activities above the handler screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("application_error", true);
		context.startActivity(intent);

		// Kill the app
		Process.killProcess(Process.myPid());
		// Kills the process and also exits, so the app's crashed state does not linger.
		System.exit(10);
    }
}
