/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, read from a push Intent's extras: the
 * notification keys make the Notification, every other string extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String TITLE_KEY = "gcm.notification.title";
    private static final String BODY_KEY = "gcm.notification.body";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle extras) {
        if (extras == null) {
            notification = null;
            return;
        }
        if (extras.containsKey(TITLE_KEY) || extras.containsKey(BODY_KEY)) {
            notification = new Notification(extras.getString(TITLE_KEY), extras.getString(BODY_KEY));
        } else {
            notification = null;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only the two notification keys are left out; FCM also keeps its other reserved gcm.
            // and google. keys out of the data.
            if (!TITLE_KEY.equals(key) && !BODY_KEY.equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    /** Null when the extras hold neither a title nor a body. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }
}
