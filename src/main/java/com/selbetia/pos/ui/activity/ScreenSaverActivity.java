/*
 * Shows one fixed layout and finishes itself on the first user interaction, so whatever activity
 * lies beneath it is visible again.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;

import com.tmobile.pospro.R;

/**
 * Shown by {@link IdleTimeoutActivity} after three idle minutes: the logo on a plain screen. Any
 * touch or key press closes it and returns to the screen below.
 */
public class ScreenSaverActivity extends BaseSessionActivity {

    public static final String TAG = ScreenSaverActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_saver_activity);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Android calls this before any touch, key or trackball event is dispatched, so the event
        // ends the activity instead of reaching a view.
        finish();
    }
}
