/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android), a crash reporting service that can't be
 * had here: keys and logged exceptions are kept in memory where a run can read them, and nothing
 * is sent.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final Map<String, String> keys = new HashMap<>();
    private static final List<Throwable> loggedExceptions = new ArrayList<>();

    private final CrashlyticsCore core;

    /**
     * The core is never read, so a disabled core still lets setString and logException record,
     * unlike the real kit.
     */
    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    /**
     * A null throwable is kept here, while the real Crashlytics ignores it with a logged warning.
     */
    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    /** The keys set so far. */
    public static synchronized Map<String, String> getKeys() {
        return new HashMap<>(keys);
    }

    /** The exceptions logged so far, oldest first. */
    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
