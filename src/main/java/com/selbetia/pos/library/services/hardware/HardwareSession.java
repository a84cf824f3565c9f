/*
 * Session handle with start and stop, returned by HardwareService.createSession.
 */
package com.selbetia.pos.library.services.hardware;

public interface HardwareSession {
    void start();
    void stop();
}
