/*
 * Stand-in for CrashlyticsCore (com.crashlytics.sdk.android), part of the Crashlytics crash
 * reporting service, which can't be had here: it only carries the disabled flag it was built with.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    /**
     * Nothing reads this flag, while in the real core it turns reporting off.
     */
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
