/** Stand-in for Flurry Analytics' FlurryAgent: its Builder logs the key it is started with. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled = false;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * Only logs here; the real build starts a Flurry session.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "build: apiKey=" + apiKey + ", logEnabled=" + logEnabled);
        }
    }
}
