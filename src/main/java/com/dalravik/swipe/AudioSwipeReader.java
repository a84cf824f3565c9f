/*
 * Drives a card swiper through the phone's audio output and microphone for one command: it raises
 * the music volume, starts 44100 Hz microphone capture and plays an FSK tone built by
 * FskModulator. The tone plays either once from a static track or looped on a background
 * PlaybackTask thread. Captured audio is read in fixed frames and fed sample by sample to an
 * FskDecoder, and the first complete packet is parsed by CardDataParser into a firmware version,
 * battery voltage, format id, KSN or card fields, depending on the command. Every path ends in
 * finish, which stops playback, releases the recorder, restores the volume and posts a
 * ReaderStatus to the Handler; sendResult also posts interim statuses. run() is meant to be called
 * once on a worker thread, while stop() may come from another thread through the volatile running
 * flag.
 */
package com.dalravik.swipe;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.dalravik.swipe.CardDataParser.FormatId;
import com.dalravik.swipe.PacketDecoder.DecoderState;
import com.dalravik.swipe.FskDecoder.DecodeMode;
import com.dalravik.swipe.FskDecoder.SignalState;
import com.dalravik.swipe.FskModulator.ReaderCommand;
import com.dalravik.swipe.FskModulator.SwiperMode;
import com.dalravik.swipe.SwiperApi.DecodeError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AudioSwipeReader implements Runnable {

	/**
	 * Frames per second of capture: 50 normally, and 10 when the SDK level is 7, the model is
	 * XT702 or the manufacturer is Sony Ericsson. Every seconds-to-frames conversion in this class
	 * multiplies by it.
	 */
	private static final int SAMPLE_FACTOR = ((android.os.Build.VERSION.SDK_INT != 7) && !android.os.Build.MODEL
			.equalsIgnoreCase("XT702") && !android.os.Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) ? 50 : 10;
	/**
	 * Samples read per AudioRecord call: 44100 / 50 = 882 (20 ms) or 44100 / 10 = 4410 (100 ms).
	 */
	private static final int SAMPLES_PER_FRAME = 44100 / SAMPLE_FACTOR;
	/**
	 * Truncated to an int and used as a frame count: 0.65 * 50 gives 32, 0.65 * 10 gives 6.
	 */
	private static final int PREAMBLE_SAMPLES = (int) (0.65 * SAMPLE_FACTOR);
	/**
	 * 0.02 * 50 gives 1 and 0.02 * 10 gives 0; decodeLoop adds it to the sum it multiplies by
	 * SAMPLE_FACTOR.
	 */
	private static final int GUARD_SAMPLES = (int) (0.02 * SAMPLE_FACTOR);
	/**
	 * Smallest streaming buffer for 44100 Hz stereo 8-bit output. The streaming track is created
	 * with this size, and PlaybackTask writes tones in chunks of this many bytes.
	 */
	private static int PLAY_BUFFER_SIZE = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
			AudioFormat.ENCODING_PCM_8BIT);

	static {
		Build.MANUFACTURER.toUpperCase(Locale.US);
	}

	/**
	 * Upper-cased once and compared to pick the voice-call stream for SM-T530NU and the music
	 * stream otherwise.
	 */
	private static final String DEVICE_MODEL = Build.MODEL.toUpperCase(Locale.US);

	private Context context;
	private Handler handler;
	private ReaderCommand command;
	private boolean quiet;
	/**
	 * Cleared by stop() from another thread and by finish; the record and decode loops poll it
	 * after each read.
	 */
	private volatile boolean running;
	/**
	 * Last status posted through sendResult, or INTERRUPTED after stop(). processSamples reads it
	 * to know whether RECORDING_CARD has been posted.
	 */
	private ReaderStatus state;
	private boolean invertSignal;
	/**
	 * Frame counts derived from the constructor's seconds. minFrames also sets tone lengths and
	 * the warm-up capture.
	 */
	private int minFrames;
	private int maxFrames;
	private int keyId;
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	/**
	 * Built in runSession for the current command; only the tones that match the command are
	 * non-null.
	 */
	private byte[] setFormatTone;
	private byte[] ksnTone;
	private byte[] swipeTone;
	private byte[] stopFskTone;
	/**
	 * Created together in startTone and cleared together in cleanup. readerThread runs the
	 * PlaybackTask, not this reader.
	 */
	private PlaybackTask playbackTask;
	private Thread readerThread;
	private AudioManager audioManager;
	/**
	 * Music volume before the session, put back in finish.
	 */
	private int originalVolume;
	private int targetVolume;
	private String firmwareVersion = "";
	/**
	 * -1 means no voltage decoded; the same value returned by CardDataParser marks failure.
	 */
	private double batteryVoltage = -1;
	private String formatId = "";
	private String ksn = "";
	/**
	 * Filled in place by CardDataParser.extractFields on a successful card decode, then handed out
	 * as the result object.
	 */
	private HashMap<String, String> cardData = new HashMap<String, String>();
	private final SignalState signalState = SignalState.SILENCE;
	private SwiperApi.DecodeError decodeResult;
	private String decodeResultString;
	private DecodeMode decodeMode = DecodeMode.NORMAL;
	private int threshold = 0;
	/**
	 * Set once the decoder reports isReady. decodeLoop resets it and uses it to switch from the
	 * overall frame limit to the end-of-signal timeout.
	 */
	private boolean cardDetected = false;
	private FskDecoder decoder = null;

	/**
	 * Streams swipeTone or stopFskTone to the shared streaming track on its own thread, repeating
	 * a tone a given number of times. update may be called from the reader thread while run loops;
	 * run notices the new tone after the current chunk.
	 */
	final class PlaybackTask implements Runnable {
		private AudioSwipeReader outer = AudioSwipeReader.this;
		/**
		 * Set by run and cleared by stop; checked after each chunk, so the thread exits after its
		 * current write.
		 */
		private volatile boolean running = false;
		/**
		 * Raised by update and cleared when run loads the new tone.
		 */
		private boolean toneChanged = false;

		private SwiperMode tone;
		private int repeats;

		public PlaybackTask(SwiperMode tone, int repeats) {
			this.tone = tone;
			this.repeats = repeats;
		}

		public final void stop() {
			this.running = false;
		}

		public final void update(SwiperMode tone, int repeats) {
			this.toneChanged = true;
			this.tone = tone;
			this.repeats = repeats;
		}

		public final void run() {
			this.running = true;
			outer.audioTrack.play();

			byte[] buffer = null;
			// Local copies let a change be spotted by comparing with this.tone. tone starts null,
			// so the first pass always loads a buffer.
			int repeats = this.repeats;
			SwiperMode tone = null;
			int total = 0;

			while (this.running) {
				// -1 repeats forever
				if ((repeats != -1) && (repeats <= 0)) {
					break;
				}

				// Example: SWIPE with -1 loops forever. Then update(STOP_FSK, 2) breaks the inner
				// loop; -1 is not decremented; this test sees the new tone; repeats becomes 2; the
				// stop tone plays twice and the loop exits.
				if (tone != this.tone) {
					tone = this.tone;
					repeats = this.repeats;

					if (tone == SwiperMode.SWIPE) {
						buffer = outer.swipeTone;
					}
					else if (tone == SwiperMode.STOP_FSK) {
						buffer = outer.stopFskTone;
					}

					total = buffer.length;
					this.toneChanged = false;
				}

				for (int offset = 0; offset < total; offset += PLAY_BUFFER_SIZE) {
					// The last chunk is shortened: with total 10000 and a chunk of 4096, the
					// writes are 4096, 4096 and 1808.
					int length = (offset + PLAY_BUFFER_SIZE >= total) ? total - offset : PLAY_BUFFER_SIZE;
					outer.audioTrack.write(buffer, offset, length);

					// Flushing drops the old tone's queued bytes so the new tone starts without
					// it.
					if (this.toneChanged) {
						outer.audioTrack.flush();
						break;
					}

					// Stopped from cleanup: the track is released here and the repeat count is
					// skipped.
					if (!this.running) {
						outer.stopPlayback();
						return;
					}
				}

				if (repeats != -1) {
					--repeats;
				}
			}

			// Reached when repeats run out; the track is released.
			outer.stopPlayback();
		}
	}

	/**
	 * Statuses posted to the Handler. Each message carries the ordinal, so reordering these
	 * constants changes what receivers see.
	 */
	enum ReaderStatus {
		IDLE,
		FAIL_TO_START,
		ERROR,
		INTERRUPTED,
		TIMEOUT,
		NO_DEVICES_DETECTED,
		NO_FIRMWARE_VERSION_DETECTED,
		NO_BATTERY_VOLTAGE_DETECTED,
		NO_KSN_DETECTED,
		NO_SWIPER_DETECTED,
		SET_FID_FAILED,
		RECORDING_INFO,
		RECORDING_KSN,
		RECORDING_CARD,
		CARD_SWIPE_DETECTED,
		SWIPER_OUTPUT_DETECTED,
		DECODE_SET_FID_ACK_SUCCESS,
		DECODE_FIRMWARE_VERSION_SUCCESS,
		DECODE_BATTERY_VOLTAGE_SUCCESS,
		DECODE_KSN_SUCCESS,
		DECODE_CARD_SUCCESS,
		DECODE_SET_FID_ACK_FAIL,
		DECODE_FIRMWARE_VERSION_FAIL,
		DECODE_BATTERY_VOLTAGE_FAIL,
		DECODE_KSN_FAIL,
		DECODE_CARD_FAIL;
	}

	/**
	 * minSeconds and maxSeconds are turned into frame counts. For example, 1.5 s at factor 50
	 * gives 75 frames. maxSeries, when not "", must parse as an int, or parseInt throws. It is
	 * compared by value, so any empty string is caught.
	 */
	public AudioSwipeReader(Context context, Handler handler, ReaderCommand command, boolean quiet, double minSeconds, double maxSeconds, String maxSeries, SettingsLoader settings){
		this.context = context;
		this.handler = handler;
		this.command = command;
		this.quiet = quiet;
		// Truncating cast: 1.5 s at factor 10 gives 15 frames, and 0.01 s at factor 50 gives 0.
		this.minFrames = (int) (SAMPLE_FACTOR * minSeconds);
		this.maxFrames = (int) (SAMPLE_FACTOR * maxSeconds);
		this.keyId = !"".equals(maxSeries) ? Integer.parseInt(maxSeries) : 0;

		// running starts true. A stop() call before run() leaves it false, so the capture loops
		// end at their first check.
		running = true;
		state = ReaderStatus.IDLE;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Captured before any change so that finish can restore it.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The settings value is added to the maximum, so a negative setting puts the target below
		// it.
		targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + settings.getVolumeLevel();
		invertSignal = settings.isSwipeEnabled();
		decodeMode = settings.getSwiperMode();
		threshold = settings.getFallbackValue();
		// One decoder per reader; its state carries over from recordFrames into decodeLoop.
		decoder = new FskDecoder(signalState, 2000, 44100, decodeMode, null, threshold);
	}

	/**
	 * May be called from another thread. The loops see it at their next running check. Setting
	 * state also makes decodeLoop report INTERRUPTED if a packet arrives meanwhile.
	 */
	final void stop() {
		running = false;
		state = ReaderStatus.INTERRUPTED;
	}

	public final void run() {
		runSession();
	}

	public final void runSession() {
		// Gives the capture loop on this thread audio priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		boolean volumeChanged = false;

		// The reader is powered by the audio output, so the music stream has to be at the target level
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != targetVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_VIBRATE);
			// Success is judged by reading the volume back after the first attempt.
			volumeChanged = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == targetVolume;

			if (volumeChanged == false) {
				// The outcome of this call is not read back, so a first attempt that did not stick
				// still ends the session below.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
			}
		}
		else {
			volumeChanged = true;
		}

		if (volumeChanged == false) {
			finish(ReaderStatus.FAIL_TO_START, "Volume warning not accepted");
			return;
		}

		// Releases a recorder left from an earlier run of this object before a new one is created.
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
		}

		// Mono 16-bit capture at 44100 Hz. The state is checked next because the AudioRecord
		// constructor reports failure as STATE_UNINITIALIZED rather than by throwing.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 220500);

		boolean rcSuc = false;
		if (audioRecord == null) {
			rcSuc = false;
		}
		else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			audioRecord.release();
			audioRecord = null;
			rcSuc = false;
		}
		else {
			rcSuc = true;
		}

		if (rcSuc == false) {
			finish(ReaderStatus.FAIL_TO_START, "Failed to create audio recorder");
			return;
		}

		// Tones are built before recording starts. SET_FORMAT_ID and the request commands get one
		// static tone; any other command gets the swipe and stop tones for the streaming path.
		if (this.command == ReaderCommand.SET_FORMAT_ID) {
			setFormatTone = FskModulator.buildFrame(keyId, (double) minFrames / SAMPLE_FACTOR);
		}
		else if ((this.command == ReaderCommand.GET_KSN) || (this.command == ReaderCommand.IS_SWIPER_HERE)
				|| (this.command == ReaderCommand.GET_FIRMWARE_VERSION)
				|| (this.command == ReaderCommand.GET_BATTERY_VOLTAGE)) {
			// Tone length in seconds is minFrames / SAMPLE_FACTOR, and a second duration is
			// PREAMBLE_SAMPLES / SAMPLE_FACTOR, e.g. 32 / 50 = 0.64 s.
			ksnTone = FskModulator.buildSegment((double) minFrames / SAMPLE_FACTOR,
					(double) PREAMBLE_SAMPLES / SAMPLE_FACTOR, invertSignal);
		}
		else {
			swipeTone = FskModulator.buildSyncFrame(invertSignal);
			stopFskTone = FskModulator.buildPreamble();
		}

		boolean raSuc = false;
		if (audioRecord == null) {
			raSuc = false;
		}
		else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			raSuc = false;
		}
		else {
			audioRecord.startRecording();
			raSuc = true;
		}

		if (raSuc == false) {
			finish(ReaderStatus.FAIL_TO_START, "Failed to start audio recorder");
			return;
		}

		boolean flowStarted = false;
		// Warm-up frames recorded before decoding. Request commands use minFrames plus
		// PREAMBLE_SAMPLES, e.g. 50 + 32 = 82 at factor 50 with one second; SET_FORMAT_ID and
		// ENABLE_SWIPE reset it to minFrames.
		int id = minFrames + PREAMBLE_SAMPLES;

		if ((this.command == ReaderCommand.GET_KSN) || (this.command == ReaderCommand.IS_SWIPER_HERE)
				|| (this.command == ReaderCommand.GET_FIRMWARE_VERSION)
				|| (this.command == ReaderCommand.GET_BATTERY_VOLTAGE)) {
			// playSamples replaces any current track with a static one holding the whole tone.
			if (playSamples(ksnTone) == false) {
				finish(ReaderStatus.FAIL_TO_START, "Failed to start audio player");
				return;
			}
		}
		else if (this.command == ReaderCommand.SET_FORMAT_ID) {
			if (playSamples(setFormatTone) == false) {
				finish(ReaderStatus.FAIL_TO_START, "Failed to start audio player");
				return;
			}

			id = minFrames;
		}
		else if (this.command == ReaderCommand.ENABLE_SWIPE) {
			// Releases any earlier track before the streaming one is created.
			stopPlayback();

			audioTrack = new AudioTrack(DEVICE_MODEL.equalsIgnoreCase("SM-T530NU") ? AudioManager.STREAM_VOICE_CALL
					: AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, PLAY_BUFFER_SIZE, AudioTrack.MODE_STREAM);

			audioTrack.setStereoVolume(1f, 1f);
			boolean trackSuc = false;

			if (audioTrack != null) {
				if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
					audioTrack.release();
					audioTrack = null;
					trackSuc = false;
				}
				else {
					trackSuc = true;
				}
			}
			else {
				trackSuc = false;
			}

			if (trackSuc == false) {
				finish(ReaderStatus.FAIL_TO_START, "Failed to create audio player");
				return;
			}

			// -1 loops the swipe tone until cleanup runs or an update switches it to STOP_FSK.
			flowStarted = startTone(SwiperMode.SWIPE, -1);
			if (flowStarted == false) {
				finish(ReaderStatus.FAIL_TO_START, "Failed to start audio track");
				return;
			}

			id = minFrames;
		}
		else {
			finish(ReaderStatus.FAIL_TO_START, "Unknown command");
			return;
		}

		// When recordFrames returns false it has set state to ERROR or INTERRUPTED, and that state
		// becomes the final status.
		if (recordFrames(id) == true) {
			decodeLoop();
		}
		else if (state == ReaderStatus.INTERRUPTED) {
			finish(state, "Interrupted");
		}
		else {
			finish(state, "Record failed");
		}
	}

	/**
	 * Captures frameLimit frames before decoding proper, passing each through processSamples so
	 * the decoder follows the signal; a packet completed here is dropped. Zero returns true at
	 * once. A failed read sets ERROR and a cleared running flag sets INTERRUPTED; both return
	 * false.
	 */
	private boolean recordFrames(int frameLimit) {
		boolean isSuc = true;

		if (frameLimit == 0) {
			return isSuc;
		}

		short[] buffer = new short[SAMPLES_PER_FRAME];
		int bufferSize = SAMPLES_PER_FRAME;
		int frames = frameLimit;
		int id = 0;
		int length = 0;

		while (id < frames) {
			length = audioRecord.read(buffer, 0, bufferSize);
			if (length <= 0) {
				isSuc = false;
				state = ReaderStatus.ERROR;
				break;
			}

			if (running == false) {
				isSuc = false;
				state = ReaderStatus.INTERRUPTED;
				break;
			}

			processSamples(buffer);
			++id;
		}

		return isSuc;
	}

	/**
	 * Reads frames until one yields a packet, the session is stopped, a read fails or a timeout
	 * hits. Each exit goes through finish, and at most one packet is handled.
	 */
	private void decodeLoop() {
		short[] buffer = new short[SAMPLES_PER_FRAME];
		int bufferSize = SAMPLES_PER_FRAME;
		int maxCount = maxFrames;
		int count = 0;

		// Request/response commands time out after their tone has played plus the device's reply delay
		if (this.command == ReaderCommand.SET_FORMAT_ID) {
			// Tone seconds (bytes / 88200, since 44100 stereo 8-bit frames take 88200 bytes per
			// second), plus the reply delay, plus GUARD_SAMPLES, times SAMPLE_FACTOR. Example:
			// 88200 bytes, delay 1.0 and guard 1 at factor 50 give (1 + 1 + 1) * 50 = 150 frames.
			// ENABLE_SWIPE keeps maxFrames.
			maxCount = (int) ((setFormatTone.length / 88200.0 + FormatId.FORMAT_ID_SET_FID.getDelay() + GUARD_SAMPLES) * SAMPLE_FACTOR);
		}
		else if ((this.command == ReaderCommand.GET_KSN) || (this.command == ReaderCommand.IS_SWIPER_HERE)
				|| (this.command == ReaderCommand.GET_FIRMWARE_VERSION)
				|| (this.command == ReaderCommand.GET_BATTERY_VOLTAGE)) {
			maxCount = (int) ((ksnTone.length / 88200.0 + FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.getDelay() + GUARD_SAMPLES) * SAMPLE_FACTOR);
		}

		if ((this.command == ReaderCommand.SET_FORMAT_ID) || (this.command == ReaderCommand.GET_FIRMWARE_VERSION)
				|| (this.command == ReaderCommand.GET_BATTERY_VOLTAGE)) {
			// Posting RECORDING_CARD is what lets processSamples post CARD_SWIPE_DETECTED later;
			// IS_SWIPER_HERE posts nothing here.
			sendResult(ReaderStatus.RECORDING_INFO, "");
		}
		else if (this.command == ReaderCommand.GET_KSN) {
			sendResult(ReaderStatus.RECORDING_KSN, "");
		}
		else if (this.command == ReaderCommand.ENABLE_SWIPE) {
			sendResult(ReaderStatus.RECORDING_CARD, "");
		}

		// Reset because recordFrames may already have set it during warm-up.
		cardDetected = false;

		while (true) {
			if (running == false) {
				finish(ReaderStatus.INTERRUPTED, "Interrupted.");
				break;
			}

			int length = audioRecord.read(buffer, 0, bufferSize);
			if (length <= 0) {
				finish(ReaderStatus.ERROR, "Record failed.");
				break;
			}

			++count;
			byte[] data = processSamples(buffer);
			// End-of-signal timeout: a signal was seen, this frame gave no packet, and the decoder
			// is back to IDLE.
			int timeout = cardDetected && (data.length == 0) && (decoder.getMode() == DecoderState.IDLE) ? 1 : 0;

			// The overall limit applies only while nothing has been seen, and a maxCount of 0 or
			// less disables it. ENABLE_SWIPE with maxFrames 0 therefore waits for a card or for
			// stop().
			if ((timeout == 0) && (cardDetected == false) && (maxCount > 0) && (count >= maxCount)) {
				timeout = 1;
			}

			if (timeout != 0) {
				if (this.command == ReaderCommand.SET_FORMAT_ID) {
					finish(ReaderStatus.SET_FID_FAILED, "");
				}
				else if (this.command == ReaderCommand.GET_FIRMWARE_VERSION) {
					finish(ReaderStatus.NO_FIRMWARE_VERSION_DETECTED, "");
				}
				else if (this.command == ReaderCommand.GET_BATTERY_VOLTAGE) {
					finish(ReaderStatus.NO_BATTERY_VOLTAGE_DETECTED, "");
				}
				else if (this.command == ReaderCommand.IS_SWIPER_HERE) {
					finish(ReaderStatus.NO_SWIPER_DETECTED, "");
				}
				else if (this.command == ReaderCommand.GET_KSN) {
					finish(ReaderStatus.NO_KSN_DETECTED, "");
				}
				else {
					finish(ReaderStatus.TIMEOUT, "Timeout.");
				}
				break;
			}

			if (data.length <= 0) {
				continue;
			}

			// Once a packet arrives, a swipe switches the looping tone to two passes of the stop
			// tone unless quiet; other commands stop their static tone at once.
			if (this.command == ReaderCommand.ENABLE_SWIPE) {
				// Nexus 9 models get CARD_SWIPE_DETECTED here, after the data arrives, instead of
				// from processSamples.
				if (android.os.Build.MODEL.contains("Nexus 9")) {
					sendResult(ReaderStatus.CARD_SWIPE_DETECTED, "");
				}

				if (!quiet) {
					startTone(SwiperMode.STOP_FSK, 2);
				}
			}
			else {
				cleanup();
			}

			// A result that is null or at most one byte long is handled as a failure code rather
			// than a payload.
			byte[] decodeData = CardDataParser.decodeFrame(data);
			decodeResult = SwiperApi.DecodeError.DECODE_UNKNOWN_ERROR;
			decodeResultString = "";

			ReaderStatus result = ReaderStatus.IDLE;
			boolean abort = false;

			if ((decodeData == null) || (decodeData.length <= 1)) {
				decodeResult = CardDataParser.getDecodeResult(decodeData);
				decodeResultString = CardDataParser.getPayloadString(decodeData);

				// For commands other than a swipe, an empty result fails outright. A one-byte tap,
				// unsupported-card or swipe error becomes a communication error.
				if (this.command != ReaderCommand.ENABLE_SWIPE) {
					if ((decodeData == null) || (decodeData.length == 0)) {
						result = ReaderStatus.DECODE_CARD_FAIL;
						abort = true;
					}
					else if (CardDataParser.isTapError(decodeData) || CardDataParser.isCardNotSupported(decodeData)
							|| CardDataParser.isSwipeError(decodeData)) {
						decodeResult = SwiperApi.DecodeError.DECODE_COMM_ERROR;
					}
				}

				// Each command maps the short result to its own failure status.
				if (abort == false) {
					if (this.command == ReaderCommand.GET_FIRMWARE_VERSION) {
						result = ReaderStatus.DECODE_FIRMWARE_VERSION_FAIL;
						abort = true;
					}
					else if (this.command == ReaderCommand.GET_BATTERY_VOLTAGE) {
						result = ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL;
						abort = true;
					}
					else if (this.command == ReaderCommand.SET_FORMAT_ID) {
						result = ReaderStatus.DECODE_SET_FID_ACK_FAIL;
						abort = true;
					}
					else if ((this.command == ReaderCommand.GET_KSN) || (this.command == ReaderCommand.IS_SWIPER_HERE)) {
						result = ReaderStatus.DECODE_KSN_FAIL;
						abort = true;
					}
					else if (this.command == ReaderCommand.ENABLE_SWIPE) {
						result = ReaderStatus.DECODE_CARD_FAIL;
						abort = true;
					}
				}
			}

			if (abort == false) {
				// A full-length swipe result can still carry a tap or unsupported-card error, and
				// its own decode result is kept.
				if ((this.command == ReaderCommand.ENABLE_SWIPE)
						&& (CardDataParser.isTapError(decodeData) || CardDataParser.isCardNotSupported(decodeData))) {
					decodeResult = CardDataParser.getDecodeResult(decodeData);
					decodeResultString = CardDataParser.getPayloadString(decodeData);
					result = ReaderStatus.DECODE_CARD_FAIL;
				}
				else {
					decodeResult = DecodeError.DECODE_SUCCESS;

					if (this.command == ReaderCommand.GET_FIRMWARE_VERSION) {
						String[] sw = CardDataParser.getFirmwareVersion(decodeData);

						if (sw.length == 0) {
							decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
							result = ReaderStatus.DECODE_FIRMWARE_VERSION_FAIL;
						}
						else {
							// Needs at least three parts: {"1","2","3"} gives 1.2.3.
							firmwareVersion = new String(sw[0] + "." + sw[1] + "." + sw[2]);
							result = ReaderStatus.DECODE_FIRMWARE_VERSION_SUCCESS;
						}
					}
					else if (this.command == ReaderCommand.GET_BATTERY_VOLTAGE) {
						// -1 is the failure value, the same as the field's initial value.
						batteryVoltage = CardDataParser.getBatteryVoltage(decodeData);

						if (batteryVoltage == -1) {
							decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
							result = ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL;
						}
						else {
							result = ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS;
						}
					}
					else if (this.command == ReaderCommand.SET_FORMAT_ID) {
						String fid = CardDataParser.emptyString();
						// Compared by value, so any empty string counts as a failure.
						if ("".equals(fid)) {
							decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
							result = ReaderStatus.DECODE_SET_FID_ACK_FAIL;
						}
						else {
							formatId = fid;
							result = ReaderStatus.DECODE_SET_FID_ACK_SUCCESS;
						}
					}
					else if ((this.command == ReaderCommand.GET_KSN) || (this.command == ReaderCommand.IS_SWIPER_HERE)) {
						ksn = CardDataParser.getKsn(decodeData);

						// Compared by value, like fid above.
						if ("".equals(ksn)) {
							decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
							result = ReaderStatus.DECODE_KSN_FAIL;
						}
						else {
							result = ReaderStatus.DECODE_KSN_SUCCESS;
						}
					}
					else if (CardDataParser.isKsnFormat(decodeData)) {
						// Under ENABLE_SWIPE, a KSN-format packet is reported as a KSN rather than
						// as card data.
						ksn = CardDataParser.getKsn(decodeData);

						if ("".equals(ksn)) {
							decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
							result = ReaderStatus.DECODE_KSN_FAIL;
						}
						else {
							result = ReaderStatus.DECODE_KSN_SUCCESS;
						}
					}
					else {
						// extractFields adds the parsed fields to cardData, which becomes the
						// result object.
						CardDataParser.extractFields(decodeData, cardData);
						CardDataParser.checkFormat(decodeData);
						result = ReaderStatus.DECODE_CARD_SUCCESS;
					}
				}
			}

			// stop() on another thread may have set INTERRUPTED while this packet was decoded.
			if (state == ReaderStatus.INTERRUPTED) {
				finish(ReaderStatus.INTERRUPTED, "Interrupted.");
			}
			else if (this.command == ReaderCommand.IS_SWIPER_HERE) {
				// For a presence check only a decoded KSN counts, and the KSN itself is not passed
				// on.
				if (result == ReaderStatus.DECODE_KSN_SUCCESS) {
					finish(ReaderStatus.SWIPER_OUTPUT_DETECTED, "");
				}
				else {
					finish(ReaderStatus.NO_SWIPER_DETECTED, "");
				}
			}
			else if ((this.command == ReaderCommand.ENABLE_SWIPE)
					&& (decodeResult == DecodeError.DECODE_SWIPE_FAIL || decodeResult == DecodeError.DECODE_TAP_FAIL || decodeResult == DecodeError.DECODE_CARD_NOT_SUPPORTED)) {

				// Card read errors are sent as a map holding the result string and the DecodeError
				// under the keys decodeResultString and decoderResult.
				Map<String, Object> dict = new HashMap<String, Object>();
				dict.put("decodeResultString", decodeResultString);
				dict.put("decoderResult", decodeResult);
				finish(result, dict);
			}
			else {
				Object resultData = null;

				// Firmware, battery and format id successes send null; callers read those values
				// through the getters below.
				if ((result != ReaderStatus.DECODE_FIRMWARE_VERSION_SUCCESS)
						&& (result != ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS)
						&& (result != ReaderStatus.DECODE_SET_FID_ACK_SUCCESS)) {
					if (result == ReaderStatus.DECODE_KSN_SUCCESS) {
						resultData = ksn;
					}
					else if (result == ReaderStatus.DECODE_CARD_SUCCESS) {
						resultData = cardData;
					}
					else {
						Map<String, Object> dict = new HashMap<String, Object>();
						dict.put("decodeResultString", decodeResultString);
						dict.put("decoderResult", decodeResult);
						resultData = dict;
					}
				}

				// Let the stop tone finish playing before tearing down the track
				if ((this.command == ReaderCommand.ENABLE_SWIPE) && (!quiet)) {
					try {
						int prev = 0;

						// Polls every 100 ms until the head position stops moving or the track is
						// gone; the playback thread releases the track when its repeats end. A
						// first reading of 0 ends the wait at once, and any exception also ends
						// it.
						while (audioTrack != null) {
							int curr = audioTrack.getPlaybackHeadPosition();

							if (curr == prev) {
								break;
							}

							Thread.sleep(100);
							prev = curr;
						}
					}
					catch (Exception ex) {
						
					}
				}

				finish(result, resultData);
			}

			break;
		}
	}

	/**
	 * Feeds one frame to the decoder sample by sample and returns the first packet completed, or
	 * an empty array. Samples after that packet in the same frame are not decoded. Before that,
	 * the first isReady() sets cardDetected and, once RECORDING_CARD has been posted and the model
	 * is not a Nexus 9, posts CARD_SWIPE_DETECTED once.
	 */
	private byte[] processSamples(short[] buffer) {
		boolean isValid = false;
		byte[] data = null;

		for (short sample : buffer) {
			isValid = decoder.decodeBit(sample);

			if (isValid) {
				data = decoder.takeData();
				break;
			}
			else {
				if ((cardDetected == false) && (decoder.isReady())) {
					if ((state == ReaderStatus.RECORDING_CARD) && (android.os.Build.MODEL.contains("Nexus 9") == false)) {
						sendResult(ReaderStatus.CARD_SWIPE_DETECTED, "");
					}

					cardDetected = true;
				}
			}
		}

		if (data == null) {
			data = new byte[0];
		}

		return data;
	}

	/**
	 * Common end of a session: stops the playback thread and track, stops and releases the
	 * recorder, puts back the music volume, then posts the final status.
	 */
	private void finish(ReaderStatus status, Object result) {
		running = false;
		cleanup();

		if (audioRecord != null) {
			if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.stop();
			}

			audioRecord.release();
			audioRecord = null;
		}

		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != originalVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_VIBRATE);
		}

		sendResult(status, result);
	}

	private void sendResult(ReaderStatus status, Object result) {
		// state changes before the post, so later checks of state see the last status sent.
		state = status;

		// The status ordinal goes in both arg1 and arg2, and the payload goes in obj.
		Message msg = handler.obtainMessage(2, state.ordinal(),
				state.ordinal(), result);

		handler.sendMessage(msg);
	}

	/**
	 * Plays a whole tone once from a static track sized to it, after releasing any current track.
	 * Returns false for null samples, for a track that fails to initialize, or for one not
	 * reported as playing right after play().
	 */
	private boolean playSamples(byte[] samples) {
		boolean isSuc = false;

		if (samples != null) {
			if (audioTrack != null) {
				if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.stop();
				}

				audioTrack.release();
				audioTrack = null;
			}

			audioTrack = new AudioTrack(DEVICE_MODEL.equalsIgnoreCase("SM-T530NU") ? AudioManager.STREAM_VOICE_CALL
					: AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, samples.length, AudioTrack.MODE_STATIC);

			// In static mode the data must be written before play().
			audioTrack.write(samples, 0, samples.length);
			audioTrack.setStereoVolume(1f, 1f);

			if (audioTrack != null) {
				if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
					audioTrack.release();
					audioTrack = null;
				}
				else {
					audioTrack.play();

					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						isSuc = true;
					}
				}
			}
		}

		return isSuc;
	}

	private void stopPlayback() {
		if (audioTrack != null) {
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.stop();
			}

			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Starts or retargets looping playback and needs an initialized streaming track. The first
	 * call creates the task and its thread; later calls only update the existing task.
	 */
	private boolean startTone(SwiperMode tone, int repeats) {
		boolean isSuc = false;

		if ((audioTrack != null) && (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)) {
			if (playbackTask == null) {
				playbackTask = new PlaybackTask(tone, repeats);
			}
			else {
				playbackTask.update(tone, repeats);
			}

			if (readerThread == null) {
				readerThread = new Thread(playbackTask);
				readerThread.start();
			}

			isSuc = true;
		}

		return isSuc;
	}

	/**
	 * Stops the playback task and joins its thread before the track is released, so the task is no
	 * longer writing to it. Without a task, as with static tones, only stopPlayback runs.
	 */
	private void cleanup() {
		if (playbackTask != null) {
			playbackTask.stop();
		}

		if (readerThread != null) {
			try {
				readerThread.join();
			}
			catch (InterruptedException ex) {
				
			}

			playbackTask = null;
			readerThread = null;
		}

		stopPlayback();
	}

	/**
	 * Holds the decoded version after DECODE_FIRMWARE_VERSION_SUCCESS, and is empty before.
	 */
	final String getFirmwareVersion() {
		return firmwareVersion;
	}

	final double getBatteryVoltage() {
		return batteryVoltage;
	}

	final String getFormatId() {
		return formatId;
	}
}
