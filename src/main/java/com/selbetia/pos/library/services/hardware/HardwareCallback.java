/*
 * Interface with no methods, passed to HardwareService.createSession.
 */
package com.selbetia.pos.library.services.hardware;

public interface HardwareCallback {
}
