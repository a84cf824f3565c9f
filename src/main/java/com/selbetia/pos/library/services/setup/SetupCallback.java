/*
 * Callback interface passed to SetupService.createSession; it declares no methods.
 */
package com.selbetia.pos.library.services.setup;

public interface SetupCallback {
}
