/*
 * Performs plain HTTP GETs with timeouts and returns the body as UTF-8 text, turning every failure
 * into null.
 */
package com.dalnevan.ads.sdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    /**
     * In milliseconds, and applied separately to the connect and to each read, so a slow answer
     * can take longer than 10 s in all.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Blocking GET, so call it off the main thread. Returns the body of a 200 answer, and null for
     * any other answer or failure.
     */
    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A 404 or 500 gives null, the same as a network error, so callers cannot tell the two
            // apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int nRead;
            while ((nRead = is.read(bytes)) != -1) {
                buffer.write(bytes, 0, nRead);
            }
            is.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            OtherUtil.LogErr("http get failed:" + url + " " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a code other than 200.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
