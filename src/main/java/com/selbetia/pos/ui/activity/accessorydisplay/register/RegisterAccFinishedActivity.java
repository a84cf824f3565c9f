/*
 * Shows a completion screen on the accessory display and moves to the splash screen once a
 * three-second timer has run.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

public class RegisterAccFinishedActivity extends RegisterAccessoryDisplayActivity
{
    /*************************************** Instance Elements ********************************************/
    private boolean delayElapsed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessorydisplay_register_finished_activity);

        delayElapsed = false;
        // Handler() uses the looper of the thread running onCreate, the main thread, so run() and
        // gotoSplash share delayElapsed without synchronisation.
        new android.os.Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                delayElapsed = true;
                gotoSplash();
            }

        }, 3000);
    }

    /*************************************** Overrides *************************************************/
    @Override
    protected void gotoSplash()
    {
        // A call that arrives before the timer has set delayElapsed is only logged; the switch
        // happens when the timer itself calls this method.
        if(delayElapsed)
        {
            // Enforce a minimum time to display the finished screen
            launchActivity(new Intent(this, RegisterAccSplashActivity.class));
        }
        else
        {
            PosLogger.logConfigWithTag(logTag, "Waiting for delay to expire - skipping");
        }
    }
}
