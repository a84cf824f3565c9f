/*
 * Setup session handle: start, configure with three strings, stop and reset.
 */
package com.selbetia.pos.library.services.setup;

public interface SetupSession {
    void start();
    void configure(String value8, String value16, String value21);
    void stop();
    void reset();
}
