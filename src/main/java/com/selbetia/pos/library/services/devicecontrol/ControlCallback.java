/*
 * Callback with a single onReady notification, passed to ControlService.createSession.
 */
package com.selbetia.pos.library.services.devicecontrol;

public interface ControlCallback {
    void onReady();
}
