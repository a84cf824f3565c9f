/*
 * Static helpers for the development screens. They build log tags and short unique names, format
 * timing and fragment-state summaries for log lines, and read a named field from an object by
 * reflection, including fields its superclasses declare.
 */
package com.selbetia.pos.ui.development;

import android.util.Log;

import com.selbetia.pos.library.utils.PosLogger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Utility class to expose various debugging functions.
 */
class DebugUtils {

    /**
     * Built inside out, so the tag reads "QRY", then "Utils-", then four random characters, with a
     * fresh suffix each time the class is loaded.
     */
    private static final String TAG = DebugUtils.makeTag(DebugUtils.makeUniqueName("Utils"));

    /**
     * The pattern has minutes, seconds, milliseconds and an AM/PM marker but no hour field.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS a", Locale.US);


    static String makeTag(String text){
        return "QRY" + text;
    }


    static String makeUniqueName(String text){
        // The first four characters of a random UUID's string form are hex digits, so "Utils"
        // becomes something like "Utils-3f9a".
        return text + "-" + UUID.randomUUID().toString().substring(0, 4);
    }


    /**
     * Builds an identifier from a random word and a short random suffix.
     */
    static String makeRandomId(){
        return RandomTextProvider.getInstance().randomWord() + "-" + UUID.randomUUID().toString().substring(0, 4);
    }


    /**
     * Formats start and end times, the elapsed milliseconds and the sub-second remainder for log messages.
     */
    static String formatTimes(long start, long end) {
        String result = "Start: " + dateFormat.format(start);
        result += " / End: " + dateFormat.format(end);

        long elapsedMillis = end - start;
        // The remainder of the elapsed time below one second; for example, start 10000 and end
        // 12350 give Elapsed Millis 2350 and Accuracy +350ms.
        long accuracy = elapsedMillis % 1000;
        result += " / Elapsed Millis: " + elapsedMillis;
        result += " / Accuracy: +" + accuracy + "ms";
        return result;
    }


    static String describeFragment(android.support.v4.app.Fragment fragment){
        String result = "Added: " + fragment.isAdded();
        result += " / Detached: " + fragment.isDetached();
        result += " / Hidden: " + fragment.isHidden();
        result += " / Resumed: " + fragment.isResumed();
        result += " / Visible: " + fragment.isVisible();
        return result;
    }


    /**
     * Retrieve a particular field from a given object, searching its superclasses too.
     */
    static <T> T getField(Object object, String fieldName) {
        try {
            List<Field> fields = new ArrayList<>();
            // Each class's getDeclaredFields() covers its own fields of every visibility but none
            // it inherits, so the loop below climbs the chain up to Object and adds each level.
            fields.addAll(Arrays.asList(object.getClass().getDeclaredFields()));

            Class<?> superClass = object.getClass().getSuperclass();
            while (superClass != null) {
                fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
                superClass = superClass.getSuperclass();
            }

            // The search runs from the object's own class upward, so if a subclass and a
            // superclass both declare the name, the subclass's field wins.
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    // The previous accessible flag is put back after the read.
                    boolean accessible = field.isAccessible();
                    field.setAccessible(true);
                    Object result = field.get(object);
                    field.setAccessible(accessible);
                    return (T) result;
                }
            }

        } catch (IllegalAccessException e) {
            PosLogger.log(Level.SEVERE, TAG, "Illegal Access: " + Log.getStackTraceString(e));

        } catch (Exception e) {
            PosLogger.log(Level.SEVERE, TAG, "Exception: " + Log.getStackTraceString(e));
        }
        // Reached when no field has the name or when the lookup throws; either way the caller gets
        // null.
        return null;
    }

}
