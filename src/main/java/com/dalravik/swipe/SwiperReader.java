/*
 * Drives a card reader attached through the headset jack: it watches headset plug and
 * audio-becoming-noisy broadcasts, starts an AudioSwipeReader session for each reader command and
 * reports results to a SwiperStateChangedListener. Public calls such as detectSwiper and
 * enableSwipe first move the state to waiting, which startRecording requires before it builds a
 * session. Firmware, battery and format queries run that session on the calling thread and return
 * its value; other commands run it on a new thread that reports through SwiperHandler. The handler
 * runs on the main looper, turns each status message into a state change and a listener callback,
 * and shares the state field with the public methods and the headset receiver. A caller constructs
 * the object, optionally enables plug callbacks with setListening, issues commands, and ends with
 * stop or release.
 */
package com.dalravik.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalravik.swipe.FskModulator.ReaderCommand;
import com.dalravik.swipe.SwiperApi.DecodeError;
import com.zalratec.core.util.ByteUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;

final class SwiperReader
{
    /**
     * Static, so it switches logging for every instance; on by default.
     */
    private static boolean debugEnabled = true;

    /**
     * Written by the public commands, the headset receiver and SwiperHandler; only IDLE and
     * WAITING_FOR_DEVICE let a new command start.
     */
    private SwiperState state;

    /**
     * The most recent session; kept so stopRecording can ask it to stop.
     */
    private AudioSwipeReader recordingTask;

    /**
     * Created and started in the constructor and recreated in startRecording only when null, then
     * passed to every session.
     */
    private SettingsLoader recorder;

    /**
     * Set only for commands run in the background; stopRecording joins it.
     */
    private Thread recordingThread;

    /**
     * Last plug state seen; plug and unplug callbacks fire only when a broadcast differs from it.
     */
    private boolean headsetPlugged;

    /**
     * Set by an audio-becoming-noisy broadcast and cleared by the next headset-plug broadcast;
     * while set, isHeadsetConnected reports false.
     */
    private boolean noisyAudio;

    private HeadsetReceiver receiver;

    /**
     * Passed to each session unchanged; defaults to true.
     */
    private boolean autoOutput;

    /**
     * Gain for every command except ENABLE_SWIPE; defaults to 0.6.
     */
    private double normalGain;

    /**
     * Gain used only for ENABLE_SWIPE; defaults to 0.6.
     */
    private double swipeGain;

    /**
     * Passed to each session as given; defaults to 120.0.
     */
    private double timeout;

    /**
     * Gates the plug and unplug callbacks; headsetPlugged is still tracked while it is false.
     */
    private boolean listening;

    private Context context;

    private SwiperStateChangedListener listener;

    private SwiperHandler handler;

    /**
     * Writes a debug line only when debugEnabled is true.
     */
    private static void log(final String s)
    {
        if (SwiperReader.debugEnabled)
        {
            Log.d("com.example.swiper.SwiperAPI", "[Listener] " + s);
        }
    }

    public SwiperReader(final Context context,
            final SwiperStateChangedListener listener)
    {
        this.state = SwiperState.STATE_IDLE;
        this.recordingTask = null;
        this.recordingThread = null;
        this.handler = new SwiperHandler(this);
        this.listening = false;
        this.headsetPlugged = false;
        this.noisyAudio = false;
        this.context = context;
        this.listener = listener;
        this.listening = false;
        this.headsetPlugged = false;
        this.noisyAudio = false;

        this.normalGain = 0.6;
        this.swipeGain = 0.6;
        this.timeout = 120.0;
        this.autoOutput = true;

        // Registering here lets plug and noisy broadcasts be tracked before any command runs.
        this.registerHeadsetReceiver();

        // Briefly raises the music stream to maximum and restores it; see canSetVolume.
        this.canSetVolume();
        this.recorder = new SettingsLoader();
        // A failed start is only logged; because the field stays non-null, startRecording will not
        // create or start another one.
        try
        {
            this.recorder.start();
        }
        catch (Exception e)
        {
            log("error at setting phone settings");
        }
    }

    static void setDebugEnabled(final boolean debugEnabled) {
        SwiperReader.debugEnabled = debugEnabled;
    }

    final void setNormalGain(final double normalGain) {
        this.normalGain = normalGain;
    }

    final void setSwipeGain(final double swipeGain) {
        this.swipeGain = swipeGain;
    }

    final void setTimeout(final double timeout) {
        this.timeout = timeout;
    }

    final void setAutoOutput(final boolean autoOutput) {
        this.autoOutput = autoOutput;
    }

    /**
     * Acts only from IDLE; the waiting state set first is what lets startRecording proceed, and
     * notifyNoDevice returns the state to IDLE.
     */
    final void detectSwiper() {
        if (this.state == SwiperState.STATE_IDLE)
        {
            this.notifyWaitingForDevice();
            if (this.isHeadsetConnected())
            {
                this.startRecording(ReaderCommand.IS_SWIPER_HERE, "");
            }
            else
            {
                this.notifyNoDevice();
            }
        }
    }

    /**
     * Unlike detectSwiper, also accepted while already waiting for a device.
     */
    final void enableSwipe() {
        if (this.state == SwiperState.STATE_IDLE
                || this.state == SwiperState.STATE_WAITING_FOR_DEVICE)
        {
            this.notifyWaitingForDevice();
            if (this.isHeadsetConnected())
            {
                this.startRecording(ReaderCommand.ENABLE_SWIPE, "");
            }
            else
            {
                this.notifyNoDevice();
            }
        }
    }

    final void stop() {
        this.stopRecording();
    }

    final SwiperState getState()
    {
        return this.state;
    }

    /**
     * Passing a null receiver makes registerReceiver return the last sticky HEADSET_PLUG intent
     * without registering anything, or null if none was broadcast yet.
     */
    final boolean isHeadsetConnected()
    {
        boolean b = false;
        if (!this.noisyAudio)
        {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            final Intent registerReceiver = this.context.registerReceiver(null,
                    intentFilter);
            if (registerReceiver != null)
            {
                final int int1 = registerReceiver.getExtras().getInt("state");
                final int int2 = registerReceiver.getExtras().getInt(
                        "microphone");
                // Counts as connected only when something is plugged in and it has a microphone; a
                // plain headphone plug reports false.
                if (int1 == 1 && int2 == 1)
                {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * On the switch from false to true the current plug state is sampled, so the first callback
     * reports a later change rather than the existing state.
     */
    final void setListening(final boolean listening)
    {
        if (this.listening != listening && listening)
        {
            this.headsetPlugged = this.isHeadsetConnected();
        }
        this.listening = listening;
    }

    /**
     * Unregisters the headset receiver and stops any session; a call on an already released
     * instance ends up only in stopRecording.
     */
    final void release()
    {
        if (this.receiver != null)
        {
            try
            {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; that case is ignored.
                this.context.unregisterReceiver((BroadcastReceiver) this.receiver);
            }
            catch (IllegalArgumentException ex)
            {
            }
            this.receiver = null;
        }
        this.stopRecording();
        System.gc();
    }

    /**
     * Does nothing while a receiver is held, so repeated calls never register twice.
     */
    private void registerHeadsetReceiver()
    {
        if (this.receiver == null)
        {
            this.receiver = new HeadsetReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
            this.context.registerReceiver((BroadcastReceiver) this.receiver,
                    intentFilter);
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns "" when not idle or no headset is
     * present; it can also return null when the recorder cannot be started.
     */
    final String getFirmwareVersion()
    {
        String startRecording = "";
        if (this.state == SwiperState.STATE_IDLE)
        {
            if (!this.isHeadsetConnected())
            {
                startRecording = "";
            }
            else
            {
                // startRecording only proceeds in the waiting state, so it is set here and put
                // back to IDLE once the result returns.
                this.state = SwiperState.STATE_WAITING_FOR_DEVICE;
                startRecording = (String) this.startRecording(
                        ReaderCommand.GET_FIRMWARE_VERSION, "");
                this.state = SwiperState.STATE_IDLE;
            }
        }
        return startRecording;
    }

    /**
     * Builds a text command: dataHex is parsed as a decimal number, and 1 gives "$01$" plus the
     * command unchanged. Any other number is padded to two digits, so 5 with dataLength "02" and
     * command "0a1b" gives "$0502$" followed by ByteUtils.toHex of the bytes 0x0A, 0x1B.
     */
    static String buildCommand(String dataHex, String command, String dataLength)
    {
        if (dataHex == null)
        {
            dataHex = "";
        }
        String s = "";
        try
        {
            if (command == null)
            {
                command = "";
            }
            if (dataLength == null)
            {
                dataLength = "";
            }
            // Any exception, such as a null or non-numeric dataHex or an odd-length command, is
            // swallowed and yields "".
            if (Integer.parseInt(dataHex) == 1)
            {
                s = "$01$" + command;
            }
            else
            {
                // The "00" pattern pads to at least two digits: 5 becomes "05", while 123 stays
                // "123".
                final String format = new DecimalFormat("00").format(Integer.parseInt(
                        dataHex));
                final char[] hexChars = ByteUtils.toHex(hexToBytes(command)).toCharArray();
                s = "$" + format + dataLength + "$" + new String(hexChars);
            }
        }
        catch (Exception ex)
        {
        }
        return s;
    }

    /**
     * Reads the string as hex digit pairs, e.g. "0a1b" gives 0x0A, 0x1B; an odd length throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    private static byte[] hexToBytes(final String s) {
        final int length = s.length();
        final byte[] array = new byte[length / 2];
        for (int i = 0; i < length; i += 2)
        {
            // Character.digit returns -1 for a non-hex character, and that value is folded into
            // the byte without an error.
            array[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
                    s.charAt(i + 1), 16));
        }
        return array;
    }

    /**
     * Does nothing unless the state is WAITING_FOR_DEVICE; otherwise builds one session and either
     * runs it inline and returns its value, or starts it on a new thread and returns null.
     */
    private Object startRecording(final ReaderCommand swiperCommand, final String s) {
        Object o = null;
        // Re-registers after release so plug events are tracked again for this session.
        this.registerHeadsetReceiver();
        if (this.state == SwiperState.STATE_WAITING_FOR_DEVICE)
        {
            if (this.recorder == null)
            {
                this.recorder = new SettingsLoader();
                try
                {
                    this.recorder.start();
                }
                catch (Exception ex)
                {
                    this.notifyError("Failed to start recorder.");
                    return o;
                }
            }
            double n;
            // n is 0 only for ENABLE_SWIPE, which selects swipeGain; every other command uses
            // normalGain.
            if (swiperCommand != ReaderCommand.ENABLE_SWIPE)
            {
                n = 1;
            }
            else
            {
                n = 0;
            }
            double normalGain;
            if (n != 0)
            {
                // One specific device model gets double the normal gain, e.g. 0.6 becomes 1.2.
                if (Build.MODEL.contains("Nexus 9"))
                {
                    normalGain = this.normalGain * 2.0;
                }
                else
                {
                    normalGain = this.normalGain;
                }
            }
            else
            {
                normalGain = this.swipeGain;
            }

            this.recordingTask = new AudioSwipeReader(this.context, this.handler,
                    swiperCommand, this.autoOutput, normalGain, this.timeout,
                    s, this.recorder);
            if (this.recordingTask == null)
            {
                this.notifyError("Failed to start recorder.");
            }
            else
            {
                // Set before the session runs, so getState reports recording during the inline
                // commands as well.
                this.state = SwiperState.STATE_RECORDING;
                // These three commands block the calling thread until runSession finishes, then
                // return the value it read.
                if (swiperCommand == ReaderCommand.GET_FIRMWARE_VERSION)
                {
                    this.recordingTask.runSession();
                    o = this.recordingTask.getFirmwareVersion();
                }
                else if (swiperCommand == ReaderCommand.GET_BATTERY_VOLTAGE)
                {
                    this.recordingTask.runSession();
                    o = this.recordingTask.getBatteryVoltage();
                }
                else if (swiperCommand == ReaderCommand.SET_FORMAT_ID)
                {
                    this.recordingTask.runSession();
                    o = this.recordingTask.getFormatId();
                }
                else
                {
                    (this.recordingThread = new Thread(this.recordingTask)).start();
                }
            }
        }
        return o;
    }

    /**
     * Asks the session to stop, then waits for its thread to end, blocking the caller, before
     * marking the reader idle.
     */
    private void stopRecording()
    {
        if (this.recordingTask != null)
        {
            this.recordingTask.stop();
        }
        try
        {
            if (this.recordingThread != null && this.recordingThread.isAlive())
            {
                this.recordingThread.join();
            }
        }
        catch (InterruptedException ex)
        {
        }
        this.state = SwiperState.STATE_IDLE;
    }

    /**
     * Uses the music stream (AudioManager stream 3): sets it to maximum, reads it back, then
     * restores the earlier volume; false means the system did not apply the change.
     */
    final boolean canSetVolume() {
        boolean b = true;
        final AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        final int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        final int streamVolume = audioManager.getStreamVolume(3);
        audioManager.setStreamVolume(3, streamMaxVolume, 16);
        if (audioManager.getStreamVolume(3) != streamMaxVolume)
        {
            b = false;
        }
        audioManager.setStreamVolume(3, streamVolume, 16);
        return b;
    }

    /**
     * State is changed before the callback so the listener already sees WAITING_FOR_DEVICE through
     * getState.
     */
    private void notifyWaitingForDevice()
    {
        this.state = SwiperState.STATE_WAITING_FOR_DEVICE;
        log("onWaitingForDevice()");
        if (this.listener != null)
        {
            this.listener.onWaitingForDevice();
        }
        else
        {
            log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
    }

    /**
     * Returns to IDLE before reporting, so the listener can issue a new command from its callback.
     */
    private void notifyNoDevice()
    {
        this.state = SwiperState.STATE_IDLE;
        log("onNoDeviceDetected()");
        if (this.listener != null)
        {
            this.listener.onNoDeviceDetected();
        }
        else
        {
            log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
    }

    /**
     * Any error ends the session state at IDLE before the listener hears of it.
     */
    private void notifyError(final String s)
    {
        this.state = SwiperState.STATE_IDLE;
        log("onError(): " + s);
        if (this.listener != null)
        {
            this.listener.onError(s);
        }
        else
        {
            log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
    }

    /**
     * Receives the plug and noisy broadcasts registered in registerHeadsetReceiver and updates the
     * outer reader's fields directly.
     */
    final class HeadsetReceiver extends BroadcastReceiver
    {
        private SwiperReader swiper;

        private HeadsetReceiver()
        {
            this.swiper = SwiperReader.this;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            boolean plugged = true;
            // Audio becoming noisy counts as the device going away: isHeadsetConnected reports
            // false from now on and any session is stopped.
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()))
            {
                this.swiper.noisyAudio = true;
                this.swiper.stopRecording();
            }
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
            {
                // A plug broadcast of either kind clears the noisy flag, so connection checks work
                // again.
                this.swiper.noisyAudio = false;
                final int int1 = intent.getExtras().getInt("state");
                final int int2 = intent.getExtras().getInt("microphone");
                // As in isHeadsetConnected, only a plugged-in device with a microphone counts as
                // plugged.
                if (int1 != 1 || int2 != 1)
                {
                    plugged = false;
                }
                // Repeated broadcasts with the same state trigger nothing.
                if (plugged != this.swiper.headsetPlugged)
                {
                    this.swiper.headsetPlugged = plugged;
                    if (plugged)
                    {
                        SwiperReader.log("onDevicePlugged()");
                        if (this.swiper.listening)
                        {
                            if (this.swiper.listener != null)
                            {
                                this.swiper.listener.onDevicePlugged();
                            }
                            else
                            {
                                SwiperReader.log("SwiperStateChangedListener is null, failed to invoke callback!");
                            }
                        }
                    }
                    else
                    {
                        SwiperReader.log("onDeviceUnplugged()");
                        if (this.swiper.listening)
                        {
                            if (this.swiper.listener != null)
                            {
                                this.swiper.listener.onDeviceUnplugged();
                            }
                            else
                            {
                                SwiperReader.log("SwiperStateChangedListener is null, failed to invoke callback!");
                            }
                        }
                        // Unplugging always stops the session, whether or not plug callbacks are
                        // enabled.
                        this.swiper.stopRecording();
                    }
                }
            }
        }
    }

    /**
     * Delivers session status messages on the main thread, so listener callbacks always run there.
     */
    static final class SwiperHandler extends Handler
    {
        private static int[] switchTable;

        /**
         * Held weakly so pending messages do not keep the reader alive; messages arriving after it
         * is collected are dropped.
         */
        private WeakReference<SwiperReader> swiperRef;

        SwiperHandler(final SwiperReader swiper) {
            super(Looper.getMainLooper());
            this.swiperRef = new WeakReference<SwiperReader>(swiper);
        }

        // Maps each recording event's ordinal to the case number used in handleMessage
        static int[] getSwitchTable()
        {
            // Built lazily and cached in a static field; two first calls at once would each build
            // an identical table.
            int[] table = SwiperHandler.switchTable;
            if (table == null)
            {
                // Ordinals without a mapping stay 0, which matches no case in handleMessage, so
                // those statuses are ignored.
                table = new int[AudioSwipeReader.ReaderStatus.values().length];
                try
                {
                    // Each NoSuchFieldError catch lets the table be built even if a status
                    // constant is absent at run time, leaving that slot 0.
                    table[AudioSwipeReader.ReaderStatus.CARD_SWIPE_DETECTED.ordinal()] = 15;
                }
                catch (NoSuchFieldError noSuchFieldError)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL.ordinal()] = 24;
                }
                catch (NoSuchFieldError noSuchFieldError2)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS.ordinal()] = 19;
                }
                catch (NoSuchFieldError noSuchFieldError3)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_CARD_FAIL.ordinal()] = 26;
                }
                catch (NoSuchFieldError noSuchFieldError4)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_CARD_SUCCESS.ordinal()] = 21;
                }
                catch (NoSuchFieldError noSuchFieldError5)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_FIRMWARE_VERSION_FAIL.ordinal()] = 23;
                }
                catch (NoSuchFieldError noSuchFieldError6)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_FIRMWARE_VERSION_SUCCESS.ordinal()] = 18;
                }
                catch (NoSuchFieldError noSuchFieldError7)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_KSN_FAIL.ordinal()] = 25;
                }
                catch (NoSuchFieldError noSuchFieldError8)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_KSN_SUCCESS.ordinal()] = 20;
                }
                catch (NoSuchFieldError noSuchFieldError9)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_SET_FID_ACK_FAIL.ordinal()] = 22;
                }
                catch (NoSuchFieldError noSuchFieldError10)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.DECODE_SET_FID_ACK_SUCCESS.ordinal()] = 17;
                }
                catch (NoSuchFieldError noSuchFieldError11)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.ERROR.ordinal()] = 3;
                }
                catch (NoSuchFieldError noSuchFieldError12)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.FAIL_TO_START.ordinal()] = 2;
                }
                catch (NoSuchFieldError noSuchFieldError13)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.IDLE.ordinal()] = 1;
                }
                catch (NoSuchFieldError noSuchFieldError14)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.INTERRUPTED.ordinal()] = 4;
                }
                catch (NoSuchFieldError noSuchFieldError15)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.NO_BATTERY_VOLTAGE_DETECTED.ordinal()] = 8;
                }
                catch (NoSuchFieldError noSuchFieldError16)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.NO_DEVICES_DETECTED.ordinal()] = 6;
                }
                catch (NoSuchFieldError noSuchFieldError17)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.NO_FIRMWARE_VERSION_DETECTED.ordinal()] = 7;
                }
                catch (NoSuchFieldError noSuchFieldError18)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.NO_KSN_DETECTED.ordinal()] = 9;
                }
                catch (NoSuchFieldError noSuchFieldError19)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.NO_SWIPER_DETECTED.ordinal()] = 10;
                }
                catch (NoSuchFieldError noSuchFieldError20)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.RECORDING_CARD.ordinal()] = 14;
                }
                catch (NoSuchFieldError noSuchFieldError21)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.RECORDING_INFO.ordinal()] = 12;
                }
                catch (NoSuchFieldError noSuchFieldError22)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.RECORDING_KSN.ordinal()] = 13;
                }
                catch (NoSuchFieldError noSuchFieldError23)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.SET_FID_FAILED.ordinal()] = 11;
                }
                catch (NoSuchFieldError noSuchFieldError24)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.SWIPER_OUTPUT_DETECTED.ordinal()] = 16;
                }
                catch (NoSuchFieldError noSuchFieldError25)
                {
                }
                try
                {
                    table[AudioSwipeReader.ReaderStatus.TIMEOUT.ordinal()] = 5;
                }
                catch (NoSuchFieldError noSuchFieldError26)
                {
                }
                SwiperHandler.switchTable = table;
            }
            return table;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void handleMessage(final Message message)
        {
            // The reader may already be gone, in which case the message is dropped.
            final SwiperReader swiperReader = this.swiperRef.get();
            if (swiperReader != null)
            {
                // Only message code 2 carries a status; arg1 must be a valid ReaderStatus ordinal
                // or the array lookup throws.
                switch (message.what)
                {
                case 2:
                    final AudioSwipeReader.ReaderStatus recordingEvent = AudioSwipeReader.ReaderStatus.values()[message.arg1];
                    switch (getSwitchTable()[recordingEvent.ordinal()])
                    {
                    // FAIL_TO_START and ERROR; message.obj must hold the error text as a String.
                    case 2:
                    case 3:
                        swiperReader.notifyError((String) message.obj);
                        break;

                    // INTERRUPTED: the reader returns to IDLE and the listener is told.
                    case 4:
                        swiperReader.state = SwiperState.STATE_IDLE;
                        if (swiperReader.listener != null)
                        {
                            log("onInterrupted()");
                            swiperReader.listener.onInterrupted();
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // TIMEOUT: the reader returns to IDLE and the listener is told.
                    case 5:
                        swiperReader.state = SwiperState.STATE_IDLE;
                        log("onTimeout()");
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onTimeout();
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // NO_DEVICES_DETECTED.
                    case 6:
                        swiperReader.notifyNoDevice();
                        break;

                    // NO_SWIPER_DETECTED reports the reader as present but without output, so
                    // false is passed.
                    case 10:
                        swiperReader.state = SwiperState.STATE_IDLE;

                        final boolean boolean1 = false;
                        log("onSwiperHere(): output=" + boolean1);
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onSwiperHere(boolean1);
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // SWIPER_OUTPUT_DETECTED reports the same callback with output true.
                    case 16:
                        swiperReader.state = SwiperState.STATE_IDLE;

                        final boolean boolean2 = true;
                        log("onSwiperHere(): output=" + boolean2);
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onSwiperHere(boolean2);
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // DECODE_CARD_SUCCESS; message.obj must be the decoded card data map.
                    case 21:
                        swiperReader.state = SwiperState.STATE_IDLE;

                        log("onDecodeCardCompleted()");
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onDecodeCardCompleted((HashMap<String, Object>) message.obj);
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // DECODE_KSN_FAIL and DECODE_CARD_FAIL; message.obj must be a map whose
                    // "decoderResult" entry is a DecodeError, since a missing entry makes
                    // decodeError.name() throw NullPointerException.
                    case 25:
                    case 26:
                        final DecodeError decodeError = (DecodeError) ((HashMap<Object, Object>) message.obj)
                                .get("decoderResult");
                        swiperReader.state = SwiperState.STATE_IDLE;

                        log("onDecodeError() decoderResult=" + decodeError.name());
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onDecodeError(decodeError);
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // RECORDING_CARD: the session is still running, so the state stays RECORDING.
                    case 14:
                        log("onWaitingForCardSwipe()...");
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onWaitingForCardSwipe();
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // DECODE_KSN_SUCCESS; message.obj must be the KSN string.
                    case 20:
                        swiperReader.state = SwiperState.STATE_IDLE;

                        log("onGetKsnCompleted()");
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onGetKsnCompleted((String) message.obj);
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    // NO_KSN_DETECTED is reported through the general error path.
                    case 9:
                        swiperReader.notifyError("Failed to get KSN");
                        break;

                    // NO_FIRMWARE_VERSION_DETECTED and SET_FID_FAILED only return the reader to
                    // IDLE; no callback is made.
                    case 7:
                    case 11:
                        log("onGetInfoCompleted()");
                        swiperReader.state = SwiperState.STATE_IDLE;
                        break;

                    // Firmware and format-id results, successful or not, also only return to IDLE,
                    // because those commands hand their value back from startRecording instead.
                    case 17:
                    case 18:
                    case 22:
                    case 23:
                        log("onGetInfoCompleted()");
                        swiperReader.state = SwiperState.STATE_IDLE;
                        break;

                    // CARD_SWIPE_DETECTED leaves the state at RECORDING while decoding continues;
                    // IDLE, battery and recording-info statuses fall through with no action.
                    case 15:
                        log("onCardSwipeDetected()");
                        if (swiperReader.listener != null)
                        {
                            swiperReader.listener.onCardSwipeDetected();
                        }
                        else
                        {
                            log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
                        break;

                    }
                }
            }
        }
    }
}
