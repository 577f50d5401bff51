/** Stand-in for the Facebook SDK's AppEventsLogger: logs activations and events. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * Only logs here; the SDK records and sends an app-activation event.
     */
    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp: " + application);
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger: " + context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent: " + eventName);
    }
}
