/*
 * Offers a family of write overloads that accept tags, names, parameter maps, statuses, timings,
 * errors or exceptions, along with one lazily created, shared, pretty-printing Gson instance for
 * turning objects into readable JSON.
 */
package com.norvivan.payments.host.transit.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class TransitLogHelper {

    /**
     * Stays null until the first getGson call builds it, then is reused for every later call.
     */
    private static Gson sGson;

    /**
     * Holds the simple class name, "TransitLogHelper", for use as a log tag.
     */
    public static final String TAG = TransitLogHelper.class.getSimpleName();

    /**
     * On Log
     *
     * @param action Action
     */
    public static void write(String action) {
    }

    /**
     * On Log
     *
     * @param action Action
     * @param script Script
     * @param Data   Data
     */
    public static void write(String action, String script, Object Data) {
    }

    public static void write(String tag, String name, String tactionName, Map<String, String> parameters,
                             Map<String, String> values, int connectionTime, String error) {

    }

    /**
     * On Log
     *
     * @param tag   Tag
     * @param error Error
     */
    public static void write(String tag, String error) {
    }
    public static void write(String tag, String name, String tactionName, Map<String, String> parameters,
                             String status) {

    }
    public static void write(String tag, String name, String tactionName, Map<String, String> parameters) {

    }
    public static void write(String tag, String name, String tactionName, Map<String, String> parameters,
                             String state, Exception ex) {

    }

    public static void write(String tag, String name, String tactionName, Map<String, String> parameters, String status, Map<String, String> connectionTime
            , int action, String error) {
    }

    public static void write(String tag, String name, String tactionName, Map<String, String> parameters, Exception ex) {
    }

    public static void write(String tag, Exception ex) {

    }

    /**
     * On Log
     *
     * @param exception Exception
     */
    public static void write(Exception exception) {
    }

    /**
     * Builds the Gson at most once because the null check and assignment both run while holding
     * the class lock, so two threads calling at the same time cannot each create their own
     * instance.
     */
    public static Gson getGson() {
        synchronized (TransitLogHelper.class) {
            if (sGson == null) {
                final GsonBuilder builder = new GsonBuilder();
                // Pretty printing gives indented, multi-line JSON output.
                builder.setPrettyPrinting();
                sGson = builder.create();
            }
        }
        return sGson;
    }
}
