package com.selbetia.pos.device;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.library.utils.PosLogger;

public class ComponentIntents {
	private static final String logTag = ComponentIntents.class.getName();

	/**
	 * @return The class associated with the provided name,
	 * or 'null' if no class is found with the provided name
	 */
	protected static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Only ClassNotFoundException is caught; the failure is logged and the method falls
			// through to return null.
			PosLogger.logThrowableWithTag(logTag, e);
		}

		return null;
	}

	/**
	 * Creates an {@link Intent} based on a context and class name
	 * @param context the context to be passed to the new intent instance
	 * @param className the class name to be passed to the new intent instance
	 * @return a new instance of {@link Intent}
	 */
	protected static Intent createIntent(FragmentActivity context, String className) {
		// If the class is not found, classForName returns null and the Intent is built without a
		// target class, so no error is raised here.
		Class cls = classForName(className);
		return cls != null ? new Intent(context, cls) : new Intent();
	}
}
