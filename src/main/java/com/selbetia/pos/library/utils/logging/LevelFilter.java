package com.selbetia.pos.library.utils.logging;

import java.util.logging.Level;

/**
 * Level starts at OFF, so isVerbose() is false until something changes it.
 */
class LevelFilter {
    private Level level = Level.OFF;

    public boolean isVerbose() {
        // True only when the configured level lets at least FINE through, i.e. the configured
        // level is FINE or finer.
        return isEnabledFor(level, Level.ALL) || isEnabledFor(level, Level.FINEST) || isEnabledFor(level, Level.FINER) || isEnabledFor(level, Level.FINE);
    }

    boolean isEnabledFor(Level configuredLevel, Level desiredLevel) {
        // A desired level passes when it is at least as severe as the configured one, e.g. FINE
        // (500) passes under FINE (500) but not under INFO (800); OFF blocks everything.
        return desiredLevel.intValue() >= configuredLevel.intValue() && configuredLevel.intValue() != Level.OFF.intValue();
    }
}
