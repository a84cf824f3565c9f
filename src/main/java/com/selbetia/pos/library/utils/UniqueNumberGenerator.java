/*
 * Issues increasing long numbers, persisting each one in the default SharedPreferences so the
 * sequence resumes after a restart or crash. initialize loads the stored value or, on first run
 * with a date, builds a seed from the retry count and that date. next() locks, increments, commits
 * and returns the new value. Both depend on AppState's context, and toHashedString passes a number
 * to a SaltedHasher.
 */
package com.selbetia.pos.library.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueNumberGenerator {
    // ==========================================
    // CONSTANTS
    // ==========================================

    private static final String LAST_UNIQUE_NUMBER_KEY = "last_unique_number";

    // ==========================================
    // PRIVATE MEMBERS
    // ==========================================
 
    private static final Object lock = new Object();
    /**
     * These stay null until initialize runs. next() checks both before use.
     */
    private static SharedPreferences.Editor editor;
    private static AtomicLong counter;

    // ==========================================
    // PUBLIC "STATIC" METHODS
    // ==========================================

    public static boolean initialize(Date currentDate) {
        boolean isInitialized = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppState.getAppContext());
        editor = sharedPrefs.edit();
        
        // if no (previous) unique number exists, create one from the retry count and the given date
        long lastUniqueNumber = sharedPrefs.getLong(LAST_UNIQUE_NUMBER_KEY, -1);
        // A seed is built only when nothing is stored yet, so later launches continue from the
        // saved value.
        if (currentDate != null && lastUniqueNumber == -1) {
            org.joda.time.DateTime dateTime = new org.joda.time.DateTime(currentDate);
            int year = dateTime.getYear() % 100;
            int day = dateTime.getDayOfYear();
            int hour = dateTime.getHourOfDay();
                        
            // The digits are the retry count, then the year mod 100 unpadded, then the day of year
            // padded to 3 and the hour padded to 5. For example, retry count 7, year ending 5, day
            // 45 and hour 9 give 7504500009.
            lastUniqueNumber = Long.parseLong(String.valueOf(AppState.getRetryCount()) + year + String.format(Locale.getDefault(), "%03d", day) + String.format(Locale.getDefault(), "%05d", hour));
            editor.putLong(LAST_UNIQUE_NUMBER_KEY, lastUniqueNumber).apply();
        }
        
        // if a unique number was either retrieved from sharedPrefs or generated...
        if (lastUniqueNumber != -1) counter = new AtomicLong(lastUniqueNumber);
        if (counter != null) isInitialized = true;

        return isInitialized;
    }

    public static long next() {
        synchronized(lock) {
            // Lazy initialization passes no date, so it can only restore a stored value.
            if ((editor == null) || (counter == null)) initialize(null);

            // Increment the counter and save the incremented value in sharedPrefs in case of a crash.
            editor.putLong(LAST_UNIQUE_NUMBER_KEY, counter.incrementAndGet()).commit();
            return counter.get();
        }
    }

    public static String toHashedString(long orderNumber) {
        // A new hasher is built with the same literal salt on every call.
        SaltedHasher hasher = new SaltedHasher("HardCodedSaltThatShouldNeverChange");
        return hasher.hash(orderNumber);
    }
}
