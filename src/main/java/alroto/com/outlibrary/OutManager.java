package alroto.com.outlibrary;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.dalnevan.ads.sdk.Utils.HttpHelper;

import org.json.JSONObject;

import alroto.com.outlibrary.ad.AdUtil;
import alroto.com.outlibrary.point.DotUtil;
import alroto.com.outlibrary.util.Logger;
import alroto.com.outlibrary.util.SharedPref;

/**
 * Entry of the out library: the install report and the delivery data from its server.
 */
public class OutManager {
    private static final String SERVER_URL = "http://api.outlib-host.example/delivery/";
    /**
     * Created on first use and kept for the process.
     */
    private static OutManager s_out_manager = null;

    public static OutManager getInstance() {
        if (s_out_manager == null) {
            s_out_manager = new OutManager();
        }
        return s_out_manager;
    }

    /**
     * Reports the install once per install; the flag lives in the library's preferences.
     */
    public void init(Application app) {
        // A missing flag reads as 0, so only the first init after install sends the event;
        // clearing the app's data sends it again.
        if (SharedPref.getInt(app, "out_install", 0) == 0) {
            DotUtil.sendEvent(app, "out_install");
            // Set once sendEvent returns, while the dot itself goes out later on the SDK's thread,
            // so a dropped install dot is not sent again.
            SharedPref.setInt(app, "out_install", 1);
        }
    }

    /**
     * Fetches "<server><package name>.json" on the thread pool and stores, on the main thread,
     * the keys it holds: "ad_id" and "cdts_default_ad_id" (each "facebookId,admobId") for
     * AdManagerEx, "video_ad_id" for AdUtil. No answer or bad JSON leaves what was stored.
     */
    public void getServerData(final Context context) {
        final String url_path = SERVER_URL + context.getPackageName() + ".json";

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpHelper.doGet(url_path);
            }

            @Override
            protected void onPostExecute(String s) {
                // An empty body counts as no answer, so the stored ids stay.
                if (s == null || s.equalsIgnoreCase("")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A key missing from the answer keeps the value stored earlier.
                    for (String key : new String[]{"ad_id", "cdts_default_ad_id"}) {
                        if (jsonObject.has(key)) {
                            SharedPref.setString(context, key, jsonObject.getString(key));
                        }
                    }
                    if (jsonObject.has("video_ad_id")) {
                        // Held only in memory, so after a restart the video id is null until the
                        // next fetch.
                        AdUtil.setAdVideoAdId(jsonObject.getString("video_ad_id"));
                    }
                } catch (Exception e) {
                    Logger.d("bad server data:" + e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
