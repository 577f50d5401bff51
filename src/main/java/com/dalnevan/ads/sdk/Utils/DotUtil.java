package com.dalnevan.ads.sdk.Utils;

import android.content.Context;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event dots: each event is one GET to DotProtocol.getDotUrl() carrying the TSAppEnv fields.
 * Sending runs on one background thread, so events leave in the order they were sent.
 */
public class DotUtil {
    /**
     * A single thread keeps events in order. A failed send is logged and the next one still goes.
     */
    private static final ExecutorService s_executor = Executors.newSingleThreadExecutor();

    public static void sendEvent(String event) {
        sendEventWithExtra(event, null);
    }

    public static void sendEventWithExtra(final String event, JSONObject extra) {
        // Built on the caller's thread, so TSAppEnv is read at send time, not when the request
        // runs.
        final String url = DotProtocol.getDotUrl()
                + "?event=" + encode(event)
                + "&pkg=" + encode(TSAppEnv.s_pkgName)
                + "&uid=" + encode(TSAppEnv.s_imei)
                + "&ver=" + encode(TSAppEnv.s_versionName)
                + (extra == null ? "" : "&extra=" + encode(extra.toString()));
        s_executor.execute(new Runnable() {
            @Override
            public void run() {
                // A dropped dot is only logged and never retried.
                if (HttpHelper.doGet(url) == null) {
                    OtherUtil.LogErr("dot dropped:" + event);
                }
            }
        });
    }

    /**
     * Seconds since the stored "start_time"; with none stored the time is 0.
     */
    public static void sendAppRunTime(Context context) {
        long now = System.currentTimeMillis();
        long startTime = SharedPref.getLong(context, "start_time", now);
        JSONObject jsonObj = new JSONObject();
        try {
            // Integer division drops the remainder: 1999 ms gives 1.
            jsonObj.put("time", (now - startTime) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventWithExtra("app_run_time", jsonObj);
    }

    private static String encode(String value) {
        try {
            // null becomes an empty value rather than the text "null". UTF-8 is always available,
            // so the catch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
