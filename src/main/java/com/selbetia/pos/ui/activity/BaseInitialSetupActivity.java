/*
 * Calls onReady after every resume, once the activity is fully resumed, and onSetupComplete clears
 * the sign-in flags so later resumes run as an ordinary screen.
 */
package com.selbetia.pos.ui.activity;

import com.selbetia.pos.library.utils.PosLogger;

/**
 * Base of the sign-in screen: the setup steps of {@link BaseSetupActivity} (account, registers,
 * authentication for the chosen register), plus the state of the sign-in itself.
 */
public abstract class BaseInitialSetupActivity extends BaseSetupActivity {

    /** True while the PIN login is shown and PIN lock is enabled. */
    protected boolean pinLoginActive;

    @Override
    protected void onPostResume() {
        // super runs first, so onReady sees the finished base resume; subclasses should override
        // onReady rather than onPostResume.
        super.onPostResume();
        onReady();
    }

    /**
     * Runs each time the screen is resumed and can take input.
     */
    protected void onReady() {
        PosLogger.logConfigWithTag(logTag, "onReady, pinLoginActive = " + pinLoginActive);
    }

    /**
     * Setup is finished: the sync checks held back during sign-in may run again.
     */
    protected void onSetupComplete() {
        PosLogger.logConfigWithTag(logTag, "onSetupComplete");
        // syncCheckSuspended and logTag are inherited from BaseSetupActivity; PIN login is also
        // switched off, so a later onReady does not report it as active.
        syncCheckSuspended = false;
        pinLoginActive = false;
    }
}
