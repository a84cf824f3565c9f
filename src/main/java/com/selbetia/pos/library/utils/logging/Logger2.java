/*
 * Creates a Logger2 on the first getInstance call and returns that stored object afterwards; level
 * checks come from LevelFilter.
 */
package com.selbetia.pos.library.utils.logging;

public class Logger2 extends LevelFilter {
    private static Logger2 instance = null;

    public static Logger2 getInstance() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    private Logger2() {
        super();
    }
}
