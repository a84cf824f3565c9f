package com.zalratec.core.callback;

/**
 * Told once the reader has finished closing its device after a release.
 */
public interface HandlerRelease {
	void onReleased();
}
