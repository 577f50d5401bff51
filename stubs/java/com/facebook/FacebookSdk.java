/** Stand-in for the Facebook SDK's FacebookSdk: logs the app id and the initializing context. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        Log.i(TAG, "setApplicationId: " + applicationId);
    }

    /**
     * This stub only logs; the real call initializes the SDK.
     */
    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize: " + context);
    }
}
