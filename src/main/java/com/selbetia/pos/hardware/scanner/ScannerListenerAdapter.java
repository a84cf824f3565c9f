/*
 * Wraps a ControlCallback as a ControlSession whose start reports readiness to the callback at
 * once, with no device I/O of its own.
 */
package com.selbetia.pos.hardware.scanner;

import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;

public class ScannerListenerAdapter implements ControlSession
{
    private ControlCallback listener;

    public ScannerListenerAdapter(ControlCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void start()
    {
        // A null callback is allowed; start then returns without notifying anyone.
        if (this.listener != null)
            this.listener.onReady();
    }

    @Override
    public void stop()
    {

    }
}
