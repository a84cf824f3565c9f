/*
 * Shows ScreenSaverActivity after three minutes without user interaction while the screen is in
 * the foreground.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.selbetia.pos.async.web.DataSyncTask;

public abstract class IdleTimeoutActivity extends BaseSessionActivity {

    private CountDownTimer idleTimer;

    private boolean idleTimeoutEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idleTimeoutEnabled = true;
        // The 180000 ms total is three minutes; the 60000 ms ticks do nothing.
        idleTimer = new CountDownTimer(180000, 60000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                onIdleTimeout();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (idleTimeoutEnabled) {
            idleTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (idleTimeoutEnabled) {
            idleTimer.cancel();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (idleTimeoutEnabled) {
            idleTimer.cancel();
            idleTimer.start();
        }
    }

    /**
     * While a data sync runs, the countdown restarts, so the screen saver waits until the sync has
     * ended.
     */
    protected void onIdleTimeout() {
        if (idleTimeoutEnabled) {
            // Restart the countdown instead of showing the screen saver while a sync is running
            if (DataSyncTask.isSyncRunning()) {
                idleTimer.cancel();
                idleTimer.start();
            } else {
                startActivity(new Intent(this, ScreenSaverActivity.class));
            }
        }
    }

    /**
     * Only clears the flag. A countdown already running is not cancelled, but when it finishes
     * onIdleTimeout does nothing, and later resume, pause and interaction leave the timer alone.
     */
    protected void disableIdleTimeout() {
        idleTimeoutEnabled = false;
    }
}
