/*
 * Plays short audible tone cues on the alarm stream from a background task so the calling thread
 * never waits: startSync plays one tone and stopSync plays two in a row. Each call creates its own
 * ToneGenerator, sleeps for the tone length, then stops and releases it, and any failure is only
 * logged.
 */
package com.selbetia.pos.receipt;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.PosLogger;

public class BackgroundSync {
    public static void startSync() {
        // The task runs on ExecutorFactory.discardingExecutor instead of the default AsyncTask
        // executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {

                try {
                    // Volume 100 is the top of ToneGenerator's 0 to 100 range.
                    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                    tg.startTone(93, 200);

                    // Sleeping for the tone length keeps the tone playing before stopTone and
                    // release, which would cut it off if called at once.
                    Thread.sleep(200);
                    tg.stopTone();
                    tg.release();
                } catch (Exception ex) {
                    PosLogger.logException(ex);
                }

                return null;
            }

        }.executeOnExecutor(ExecutorFactory.discardingExecutor);
    }

    public static void stopSync() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {

                try {
                    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                    tg.startTone(40, 100);

                    // The pause lets the first tone finish before the same tone is started again,
                    // giving two separate beeps.
                    Thread.sleep(100);

                    tg.startTone(40, 100);

                    Thread.sleep(100);

                    tg.stopTone();
                    tg.release();

                } catch (Exception ex) {
                    PosLogger.logException(ex);
                }

                return null;
            }

        }.executeOnExecutor(ExecutorFactory.discardingExecutor);
    }
}
