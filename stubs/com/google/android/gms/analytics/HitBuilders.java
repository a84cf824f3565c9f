/*
 * Stand-in for Google Analytics' HitBuilders, a reporting service that can't be had here: the
 * builders make the same parameter maps the real ones do (hit type, event fields, custom
 * dimensions) for the stand-in Tracker to keep.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
