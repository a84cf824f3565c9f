/*
 * Shared base for card readers. It builds error-response maps and delivers command responses,
 * progress errors and status updates to caller callbacks. It also registers a receiver for headset
 * broadcasts. Delivery methods check ReaderFactory.isEnabled() and the current looper: when
 * enabled and off the main thread they post to the main looper, otherwise they call back inline.
 * notifyResponse and notifyProgress drop events while connected is false, and connected is only
 * read here.
 */
package com.zalratec.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ErrorCallback;
import com.zalratec.core.callback.StatusHandler;
import com.gardatia.data.CommandType;
import com.gardatia.data.DataElement;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.Logger2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * This represents the common functionality for a card reader.
 */
public abstract class BaseReader implements CardReader {
	private static final String LOG_TAG = BaseReader.class.getSimpleName();

	protected boolean connected;

	private final List<ErrorCallback> listeners = new ArrayList<ErrorCallback>();

	/**
	 * Default listener, which reports the display control command as not supported.
	 */
	private StatusListener statusListener = new StatusListener() {
		@Override
		public void onStatusUpdate(CommandCallback callback) {
			notifyCommandNotSupported(CommandType.DisplayControl, callback);
		}
	};

	/**
	 * Default pin key holder with an unknown key type.
	 */
	private PinKeyHolder pinKeyHolder = new PinKeyHolder() {
	};

	/**
	 * Returns a new map holding the command, ResponseCode Error and the given ErrorCode. EnumMap
	 * iterates these in DataElement declaration order.
	 */
	public EnumMap<DataElement,Object> buildErrorResponse(Object command, ErrorCode error) {
		EnumMap<DataElement, Object> result = new EnumMap<DataElement, Object>(DataElement.class);

		result.put(DataElement.Command, command);
		result.put(DataElement.ResponseCode, ResultStatus.Error);
		result.put(DataElement.ErrorCode, error);

		return result;
	}

	/**
	 * Calls the handler directly on the current thread, not through notifyResponse. It therefore
	 * neither checks connected nor switches to the main thread. A null handler only logs.
	 */
	protected void notifyError(Object command, ErrorCode code, CommandCallback handler) {
		if (handler != null) {
			handler.onCommandResponse(buildErrorResponse(command, code));
		} else {
			Logger2.log(BaseReader.class.getSimpleName(), "failed to notify handler of error:" + code.toString() + " for cmd: " + command);
		}
	}

	/**
	 * A null context or receiver is ignored. Otherwise the receiver hears headset plug changes and
	 * audio-becoming-noisy broadcasts.
	 */
	protected void registerHeadsetReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null)
			return;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		context.registerReceiver(receiver, filter);
	}

	/**
	 * Any exception from unregistering, such as for a receiver that is not registered, is logged
	 * and swallowed so teardown carries on.
	 */
	protected void unregisterHeadsetReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null)
			return;

		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger2.logException("unregisterAudioJackListener", e);
		}
	}

	protected boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Posts the runnable and returns at once. It runs later on the main thread, so callers cannot
	 * assume the callback has finished.
	 */
	protected void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	protected void notifyCommandNotSupported(CommandType commandType, CommandCallback callback) {
		notifyError(commandType, ErrorCode.NOT_SUPPORTED_BY_READER, callback);
	}

	private void dispatchError(DisplayMessage displayMessage, String message) {
		if (!listeners.isEmpty()) {
			for (ErrorCallback callback : listeners) {
				callback.onError(displayMessage, message);
			}
		}
	}

	/**
	 * isProcessing true calls onReady and false calls onDone. A non-null message then goes to
	 * onStatus, so the ready or done signal always comes first.
	 */
	protected void updateStatus(StatusHandler source, boolean isProcessing, String message) {
		if (isProcessing) {
			source.onReady();
		} else {
			source.onDone();
		}

		if (message != null) {
			source.onStatus(message);
		}
	}

	/**
	 * Delivers inline when the factory is disabled or already on the main thread, otherwise hops
	 * to the main looper. Unlike notifyResponse, it does not check connected.
	 */
	protected void postStatus(final StatusHandler target, final boolean isProcessing, final String message) {
		if (target == null) {
			Logger2.log(LOG_TAG, "null status handler cannot post status::" + isProcessing + "::error::" + message);
		} else {
			if (!ReaderFactory.isEnabled() || isMainThread())
				updateStatus(target, isProcessing, message);
			else
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						updateStatus(target, isProcessing, message);
					}
				});
		}
	}

	/**
	 * The response is dropped silently unless the callback is non-null and connected is true. The
	 * data map is passed on as is, not copied.
	 */
	public void notifyResponse(final CommandCallback callback, final EnumMap<DataElement,Object> data) {
        if (callback != null && connected) {
            if (!ReaderFactory.isEnabled() || isMainThread())
            	callback.onCommandResponse(data);
        	else
        		runOnMainThread(new Runnable() {
        			@Override
        			public void run() {
        				callback.onCommandResponse(data);
        			}
        		});
        }
	}

	/**
	 * The callback may be null, and dispatchError still runs for the registered error listeners in
	 * either branch.
	 */
	protected void notifyProgress(final CommandCallback callback, final DisplayMessage errorCode, final String errorMessage) {
		if (connected) {
			if (!ReaderFactory.isEnabled() || isMainThread()) {
				if (callback != null) {
					callback.onCommandError(errorCode, errorMessage);
				}
				dispatchError(errorCode, errorMessage);
			} else {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCommandError(errorCode, errorMessage);
						}
						dispatchError(errorCode, errorMessage);
					}
				});
			}
		}
	}

	protected StatusListener getStatusListener2() {
		return statusListener;
	}

	protected PinKeyHolder getPinKeyHolder2() {
		return pinKeyHolder;
	}
}
