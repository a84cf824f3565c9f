/*
 * Relaunches the app's first screen after the device finishes booting or after this app's package
 * is replaced. onReceive sets startApp from the intent action. For any other action it falls back
 * to isSelfUpdate, which compares the package named in the intent's data URI with this app's own
 * package name. When a branch says yes, AppDesignationActivity is started in a new task.
 */
package com.selbetia.pos.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.activity.AppDesignationActivity;

public class RunReceiver extends BroadcastReceiver {

	private static final String logTag = RunReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean startApp = false;

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// Boot completed - proceed
			PosLogger.logConfigWithTag(logTag, "boot complete - starting up");
			startApp = true;
		} else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			// Sent only to the app that was replaced, and without package data
			PosLogger.logConfigWithTag(logTag, "self update complete - starting up");
			startApp = true;
		} else {
			// Is this an upgrade for our app?
			startApp = isSelfUpdate(context, intent);
			if (startApp) {
				PosLogger.logConfigWithTag(logTag, "self update complete - starting up");
			}
		}

		if (startApp) {
			// Relaunch app
			final Intent launchIntent = new Intent(context, AppDesignationActivity.class);
			// A receiver's context has no activity task of its own, so NEW_TASK is needed for
			// startActivity to launch from here.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(launchIntent);
		}
	}

	private boolean isSelfUpdate(Context context, Intent intent) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		String packageName = appInfo.packageName;

		// For package broadcasts the data URI has the form package:name, so its scheme-specific
		// part is the bare package name being compared.
		boolean isPackageBeingUpdated = packageName.equals(intent.getData().getSchemeSpecificPart());
		return isPackageBeingUpdated;
	}
}
