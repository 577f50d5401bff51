/*
 * Checks a file on the server for a newer version code and, when there is one, shows a dialog that
 * offers the store page.
 */
package com.dalnevan.ads.sdk.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Fetches "<ad url><package name>_version.json" ({"versionCode": N}) on the thread pool and,
     * on the main thread, offers the update when N is above the installed version code. No file,
     * bad JSON or no newer version shows nothing.
     */
    public static void checkUpdate(final Context context) {
        // The package name is appended directly to the ad URL; with a base ending in "/" and
        // package "a.b", the path ends in "/a.b_version.json".
        final String url_path = DotProtocol.getAdUrl() + context.getPackageName() + "_version.json";

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpHelper.doGet(url_path);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    return;
                }
                try {
                    // getInt throws when the key is missing or not a number, which ends in the
                    // catch; with {"versionCode": 12} and installed code 11 the dialog shows,
                    // while 11 or lower shows nothing.
                    int versionCode = new JSONObject(s).getInt("versionCode");
                    // When the package info cannot be read, the installed code counts as 0, so any
                    // positive code from the server offers the update.
                    if (versionCode > AndroidUtil.getVersionCode(context)) {
                        showUpdateDialog(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void showUpdateDialog(final Context context) {
        // Built in onPostExecute on the main thread; the context must be able to show a window,
        // such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(TSResourceUtil.getString(context, "cdts_update_title"))
                .setMessage(TSResourceUtil.getString(context, "cdts_update_message"))
                .setPositiveButton(TSResourceUtil.getString(context, "cdts_update_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the store; the "later" button has a null
                        // listener and just closes the dialog.
                        AndroidUtil.openMarket(context);
                    }
                })
                .setNegativeButton(TSResourceUtil.getString(context, "cdts_later"), null)
                .show();
    }
}
