/*
 * Shows a modal loading dialog whose message label switches to a random string from a resource
 * array every two seconds until the fragment is destroyed. newInstance() numbers each instance
 * from a static counter, the number survives recreation through the saved state, and show() and
 * dismiss() log it. The timer thread cannot touch views, so it posts each update to a Handler on
 * the main looper.
 */
package com.selbetia.pos.ui.development;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Custom Progress Dialog Window.
 */
public class ProgressDialogFragment extends android.support.v4.app.DialogFragment{
	public static final String TAG = DebugUtils.makeTag("ProgressDialogFragment");

	private int instanceNumber;
	/**
	 * Static, so it counts every newInstance() call in the process; an instance the framework
	 * recreates does not pass through newInstance() and takes its number from saved state instead.
	 */
	private static int instanceCount;

	private TextView messageLabel;

	private Timer timer;
	private Handler handler;


	public static ProgressDialogFragment newInstance(){
		instanceCount++;
		ProgressDialogFragment frag = new ProgressDialogFragment();
		frag.instanceNumber = instanceCount;
		PosLogger.logNested(Level.CONFIG, TAG, "Invoked; InstanceCount = " + instanceCount);
		return frag;
	}

	// Builds an untitled, non-cancelable dialog with a transparent background.
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Window features have to be requested before content is added, which is why this runs on
		// the freshly created dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With this and setCanceledOnTouchOutside(false), back presses and outside taps leave the
		// dialog up; the dismiss button is how the user closes it.
		dialog.setCancelable(false);
		if (dialog.getWindow() != null){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCanceledOnTouchOutside(false);

		if (savedInstanceState != null) {
			instanceNumber = savedInstanceState.getInt("InstanceNumber");
		}

		return dialog;
	}

	// Inflates the content view and refreshes the message label every two seconds.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.development_progress_dialog, container, false);

		messageLabel = v.findViewById(R.id.lbl_message);

		v.findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Timer tasks run on the timer's own thread, so label changes are posted to a main-looper
		// Handler, where views may be touched.
		handler = new Handler(getContext().getMainLooper());
		timer = new Timer();
		// This starts with no delay and then fires every 2000 ms until onDestroy() cancels it.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips updates once the dialog is gone or hidden, such as ticks already
						// queued when it closed.
						if (getDialog() != null && getDialog().isShowing()) {
							messageLabel.setText(randomMessage());
						}
					}
				});
			}
		}, 0, 2000);

		return v;
	}


	// Stores the instance number in the saved state.
	@Override
	public void onSaveInstanceState(Bundle s) {
		// The key "InstanceNumber" must match the one read back in onCreateDialog().
		if (s != null){
			s.putInt("InstanceNumber", instanceNumber);
		}
		super.onSaveInstanceState(s);
	}

	// Stops the message timer.
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null when no view was ever created.
		if (timer != null) {
			timer.cancel();
		}
	}


	// Logs the instance number before delegating to the superclass.
	@Override
	public void show(android.support.v4.app.FragmentManager manager, String tag) {
		PosLogger.logNested(Level.CONFIG, TAG, "Showing instance #" + instanceNumber);
		super.show(manager, tag);
	}


	@Override
	public void dismiss() {
		PosLogger.logNested(Level.CONFIG, TAG, "Dismissing instance #" + instanceNumber);
		super.dismiss();
	}


	public int getInstanceNumber(){
		return instanceNumber;
	}


	private String randomMessage(){
		String result = null;
		if (getContext() != null && getContext().getResources() != null) {
			String[] messages = getContext().getResources().getStringArray(R.array.development_progress_dialog_messages);
			// nextInt(length) yields an index from 0 to length minus 1; an empty array would make
			// nextInt throw.
			result = messages[new Random().nextInt(messages.length)];
		}else{
			PosLogger.logNested(Level.SEVERE, TAG, "Context or Resources is null!");
		}
		// Stays null when the context or its resources are missing.
		return result;
	}

}
