package com.selbetia.pos.receivers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Exists only so an intent can reach the app; it shows nothing and finishes at once.
 */
public class IntentReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finish this activity.  All we're looking for is the intent.
        finish();
    }

}
