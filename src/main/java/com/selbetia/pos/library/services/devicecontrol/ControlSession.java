/*
 * Session handle with start and stop, returned by ControlService.createSession.
 */
package com.selbetia.pos.library.services.devicecontrol;

public interface ControlSession {
    void start();
    void stop();
}
