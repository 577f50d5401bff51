package com.dalnevan.ads.sdk.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.Dialog.TSStarDialog;
import com.dalnevan.ads.sdk.Service.TSRunService;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSExitNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import alroto.com.outlibrary.OutManager;

/**
 * Static holder for SDK start-up, event dots, asset copying and rating-prompt state. The s_ flags
 * reset with each process, so they only stop repeats within one process. Anything meant to happen
 * once per install relies on the SharedPref keys instead.
 */
public class OtherUtil {
    private static String TAG = "TSSDK";
    private static Context s_context;
    private static boolean s_inited = false, s_installed = false, s_updated = false, s_started = false;
    private static int s_count = 0;
    private static boolean s_noads = false;

    /**
     * Logs a Base64 SHA digest of each signing certificate of this package. A missing package or
     * digest algorithm is ignored silently, and nothing is returned.
     */
    public static void getPkgMd5(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            for(Signature signature : info.signatures){
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                OtherUtil.LogErr("KeyHash->", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) { }
    }

    public static void LogErr(String msg) {
        Log.e(TAG, msg);
    }
    public static void LogErr(int msg) {
        Log.e(TAG, "int:"+msg);
    }
    public static void LogErr(float msg) { Log.e(TAG, "float:"+msg);}
    public static void LogErr(double msg) {
        Log.e(TAG, "double:"+msg);
    }
    public static void LogErr(boolean msg) {
        Log.e(TAG, "boolean:"+msg);
    }
    public static void LogErr(long msg) { Log.e(TAG, "long:"+msg);}
    public static void LogErr(byte[] msg) {Log.e(TAG, "byte:"+new String(msg));}
    public static void LogErr(String msg1, String msg2) {
        Log.e(TAG, "boolean:"+msg1 +"--"+msg2);
    }
    public static void LogErr(String msg1, boolean msg2) {Log.e(TAG, "two msg b:"+msg1 +"--"+msg2);}
    public static void LogErr(String msg1, int msg2) {Log.e(TAG, "two msg i:"+msg1 +"--"+msg2);}
    public static void LogErr(String msg1, float msg2) {Log.e(TAG, "two msg f:"+msg1 +"--"+msg2);}
    public static void LogErr(String msg1, long msg2) {Log.e(TAG, "two msg l:"+msg1 +"--"+msg2);}
    public static void LogErr(long msg1, long msg2) {Log.e(TAG, "two msg l:"+msg1 +"--"+msg2);}


    /**
     * Fills TSAppEnv once per process. Later calls, even with another context, change nothing.
     */
    public static void DotInit(Context ctx) {
        if (!s_inited) {
            TSAppEnv.s_pkgName = ctx.getPackageName();
            TSAppEnv.s_imei = DeviceUtil.getUid(ctx);
            TSAppEnv.s_versionName = AndroidUtil.getVersionName(ctx);

            s_inited = true;
        }
    }

    /**
     * install_time is written only when it is absent or not positive, so it keeps the first launch
     * time. The "install" event depends on the stored app_install flag. s_installed is set only
     * when the event is sent, so later calls in the same process read the preference again.
     */
    public static void DotInstall(Context ctx) {
        if (!s_installed) {
            long install_time = SharedPref.getLong(ctx, "install_time", 0);
            if (install_time<=0) {
                SharedPref.setLong(ctx, "install_time", System.currentTimeMillis());
            }
            boolean isAppInstall = SharedPref.getBoolean(ctx, "app_install", false);
            if (!isAppInstall) {
                DotUtil.sendEvent("install");
                SharedPref.setBoolean(ctx, "app_install", true);

                s_installed = true;
            }
        }
    }

    public static void DotUpdate(Context ctx) {
        if (!s_updated) {
            // With no stored code the default is 2. A first run at versionCode 2 or lower sends no
            // "update", while versionCode 3 sends one. The stored code only moves up, so a
            // downgrade neither sends an event nor lowers it.
            int oldVersionCode = SharedPref.getInt(ctx, "app_version_code",2); // 2: 默认老版本
            int versionCode = AndroidUtil.getVersionCode(ctx);
            if (versionCode>oldVersionCode) {
                DotUtil.sendEvent("update");
                SharedPref.setInt(ctx, "app_version_code", versionCode);

                s_updated = true;
            }
        }
    }

    public static void DotStart(Context ctx) {
        if (!s_started) {
            // Only the first context passed is kept. DotExit() without arguments uses it.
            s_context = ctx;
            DotUtil.sendEvent("start");
            SharedPref.setLong(ctx, "start_time", System.currentTimeMillis());

            s_started = true;
        }
    }

    /**
     * True once more than 30 minutes (30*60*1000 = 1,800,000 ms) have passed since install_time.
     * If install_time is missing, the default is now, so the result is false. A clock set back
     * before install_time also gives false.
     */
    public static boolean canUseXXX(Context ctx) {
        long install_time = SharedPref.getLong(ctx, "install_time", System.currentTimeMillis());
        long current_time = System.currentTimeMillis();

        return (current_time-install_time)>30*60*1000;
    }

    public static void DotExit(Context ctx) {
        DotUtil.sendAppRunTime(ctx);
    }

    /**
     * Does nothing until DotStart has run.
     */
    public static void DotExit() {
        if (s_context != null)
            DotUtil.sendAppRunTime(s_context);
    }
	
	/**
	 * Flurry starts only when the "fappKey" meta-data is present and non-empty. If the application
	 * has no meta-data bundle, the exception is caught and Flurry is not started.
	 */
	public static void initFlurry(Application app) {
        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            String fappKey = appInfo.metaData.getString("fappKey");
			
			if (fappKey != null && !fappKey.equalsIgnoreCase("")) {
				new FlurryAgent.Builder()
					.withLogEnabled(true)
					.build(app, fappKey);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each manifest meta-data entry overrides its AdConfig default only when present and
     * non-empty. If the meta-data bundle is missing, the first access throws and every later
     * assignment is skipped.
     */
    public static void initAdIds(Application app) {
        String value = null;

        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);

            // Read as an int, so it must be declared as an integer value. An absent or mismatched
            // entry gives 0, which keeps the default.
            int video_ad_id = appInfo.metaData.getInt("video_ad_id");
            if (video_ad_id != 0)
                AdConfig.s_video_ad_id = String.valueOf(video_ad_id);
            value = appInfo.metaData.getString("fb_out_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_out_ad_id = value;
            value = appInfo.metaData.getString("fb_banner_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_banner_ad_id = value;
            value = appInfo.metaData.getString("fb_inner_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_inner_ad_id = value;
            value = appInfo.metaData.getString("fb_embedded_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_embedded_ad_id = value;
            value = appInfo.metaData.getString("fb_pause_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_pause_ad_id = value;
            value = appInfo.metaData.getString("fb_pop_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_pop_ad_id = value;
            value = appInfo.metaData.getString("fb_splash_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_splash_ad_id = value;
            value = appInfo.metaData.getString("fb_exit_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_exit_ad_id = value;
            // Keys fb_instl_ad_id0 to fb_instl_ad_id2 fill slots 0 to 2, so s_fb_instl_ad_id needs
            // at least 3 elements.
            for (int i=0; i<3; i++) {
                value = appInfo.metaData.getString("fb_instl_ad_id"+i);
                if (value != null && !value.equalsIgnoreCase(""))
                    AdConfig.s_fb_instl_ad_id[i]=value;
            }
            value = appInfo.metaData.getString("fb_interstitial_ad_id");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_fb_interstitial_ad_id = value;

            value = appInfo.metaData.getString("is_key");
            if (value != null && !value.equalsIgnoreCase("")) AdConfig.s_is_key = value;

            // Unguarded: an absent key sets 0 and overwrites any default.
            AdConfig.s_inner_ad_show_type = appInfo.metaData.getInt("inner_ad_show_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches "<ad url><package name>.json" on the thread pool. Parsing runs in onPostExecute on
     * the main thread. A null or empty response is ignored. The body must be a JSON array with one
     * object per placement.
     */
    public static void getAdConfig(final Context context) {
        final String url_path = DotProtocol.getAdUrl() + context.getPackageName() + ".json";

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpHelper.doGet(url_path);
            }

            @Override
            protected void onPostExecute(String s) {
                if (!(s == null || s.equalsIgnoreCase(""))) {
                    LogErr(s);
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        for (int i=0; i<jsonArray.length(); i++) {
                            TSPlacementIdBean pb = new TSPlacementIdBean();

                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            pb.setPid(jsonObject.optString("adId"));
                            // Flags count as true only when the value is 1. Any other value, or a
                            // missing key, means false.
                            pb.setPBack(jsonObject.optInt("backClickable") == 1);
                            pb.setPbig(jsonObject.optInt("bigImgClickable")==1);
                            pb.setPAction(jsonObject.optInt("adClickInvalid")==1);
                            pb.setPTime(jsonObject.optInt("closeBtnTime"));
                            try{
                                pb.setPBack_Time(jsonObject.optInt("backBtnTime"));
                            }catch (Exception e){e.printStackTrace();}
                            try{
                                pb.setPCoverRate(jsonObject.optInt("coverRate"));
                            }catch (Exception e){e.printStackTrace();}
                            try{
                                pb.setPIconClickable(jsonObject.optInt("iconClickable") == 1);
                            }catch (Exception e){e.printStackTrace();}
                            try {
                                pb.setPTitleClickable(jsonObject.optInt("titleClickable") == 1);
                            }catch (Exception e){e.printStackTrace();}
                            try {
                                pb.setPDescClickable(jsonObject.optInt("descClickable") == 1);
                            }catch (Exception e){e.printStackTrace();}
                            try {
                                pb.setPVideoInvalTime(jsonObject.optInt("videoIntervalTime"));
                            }catch (Exception e){e.printStackTrace();}
                            try {
                                pb.setPInstlInvalTime(jsonObject.optInt("insertIntervalTime"));
                            }catch (Exception e){e.printStackTrace();}
                            try {
                                // getString throws when screenPlacementId is missing. The throw is
                                // caught, so the placement id stays unset while the other fields
                                // still apply.
                                pb.setPlacementId(jsonObject.getString("screenPlacementId"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                pb.setScreenIntervalTime(jsonObject.optInt("screenIntervalTime"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                pb.setScreenNum(jsonObject.optInt("screenNum"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                // getDouble throws when the key is missing or not numeric, leaving
                                // screenOpenTime unset.
                                pb.setScreenOpenTime(jsonObject.getDouble("screenOpenTime"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                pb.setScreenOpen(jsonObject.optInt("screenOpen") == 1);
                            }catch (Exception e){
                                e.printStackTrace();
                        }

                            // Keyed by adId. optString returns "" when the key is missing, so
                            // every entry without adId registers under "".
                            TSAdStrategy.getInstance().initPlacementConfig(pb.getPId(), pb);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs a Facebook app event named from the version code, e.g. "apk version:12".
     */
    public static void FBDot(Context context){
        int code = AndroidUtil.getVersionCode(context);
        final String s = "apk version:" + code;
        TSLog.e(TAG,s);
        AppEventsLogger.newLogger(context).logEvent(s);
    }

    public static void initAll(final Context ctx) {
        //三方投放接口
        OutManager.getInstance().getServerData(ctx);

        // Runs asynchronously, so the placement config may arrive after the preloads below have
        // started.
        getAdConfig(ctx);

        FBDot(ctx);

        OtherUtil.getPkgMd5(ctx);

        OtherUtil.DotInit(ctx);
        OtherUtil.DotInstall(ctx);
        OtherUtil.DotUpdate(ctx);
        OtherUtil.DotStart(ctx);

        TSInterstitialAdCache.getInstance().preLoad(ctx);
        TSExitNativeAdCache.preLoadExitNativeAd(ctx);
        // Video preload waits for the proxy. If init is still needed, preload runs in onSuccess,
        // and on error it never runs.
        if (TSAdProxy.getInstance().isInited()) {
            TSVideoAdCache.preLoadVideoAd(ctx);
        } else {
            TSAdProxy.getInstance().init(ctx, new TSProxyCallBack() {
                @Override
                public void onSuccess(){
                    TSVideoAdCache.preLoadVideoAd(ctx);
                }
                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Same as initAll, plus a second proxy init with empty callbacks and a shortcut request. ctx
     * becomes the shortcut target through getClass(), so pass the Activity to launch.
     */
    public static void initAll_forSplash(final Context ctx) {
        initAll(ctx);
        TSAdProxy.getInstance().init(ctx, new TSProxyCallBack() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(String error) {
			}
		});

        createShortCut(ctx);
    }

    public static void createShortCut(Context context) {
        // The icon is the drawable resource named "chess".
        ShortcutUtil.create(context, TSResourceUtil.getDrawable(context, "chess"), context.getClass());
    }
	
	/**
	 * Disables the named component of this package without killing the app. The setting persists
	 * across restarts until changed.
	 */
	public static void disableComponent(Context context,String className) {
		ComponentName componentName = new ComponentName(context, className);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

    /**
     * OutManager init runs in every process. The rest runs only in the process whose name equals
     * the package name. An unknown (null) process name is treated as the main one.
     */
    public static void initAll_application(Application app) {
        // 三方安装数据上报
        OutManager.getInstance().init(app);

        String processName = getProcessName(app, android.os.Process.myPid());
        if (processName != null && !processName.equals(app.getPackageName()) ) {
            return;
        }

        TSLog.enableDebug(true);

        TSAdProxy.getInstance().init(app, null);

        initAdIds(app);

        initFlurry(app);

        TSRunService.getInstance().init(app);

        // Returns a resource id, and the string resource "facebook_app_id" must exist. The id is
        // set only when non-empty, but sdkInitialize runs either way.
        int fb_app_id=TSResourceUtil.getString(app, "facebook_app_id");
        String facebook_app_id = app.getString(fb_app_id);
        if(!"".equals(facebook_app_id)) {
            FacebookSdk.setApplicationId(facebook_app_id);
        }
        FacebookSdk.sdkInitialize(app);
        AppEventsLogger.activateApp(app);
    }

    /**
     * Returns null when the process list is unavailable or no entry has this pid.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }



    public static void setCount(int count) {
        s_count = count;
    }

    public static int getCount() {
        return s_count;
    }

    public static void setNoAds(boolean noads) {
        s_noads = noads;
    }

    public static boolean getNoAds() {
        return s_noads;
    }



    /**
     * Filled by getFilePath and never cleared, so calling getAssetFiles twice lists each asset
     * twice.
     */
    private static ArrayList<String> s_filePath = new ArrayList<>();
    public static void writeFile(String path, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static Context s_asset_context;
    public static void initAsset(Context ctx) {
        s_asset_context = ctx;
    }
    private static String s_rootPath = "";
    /**
     * initAsset must run first. Only top-level asset entries whose names start with "My" are
     * scanned. The directory <external storage>/bounce is created either way, and mkdir makes only
     * that last level.
     */
    public static void getAssetFiles() {
        LogErr("getAssetFiles...");
        try {
            String[] filesDir = s_asset_context.getAssets().list("");
            LogErr("path len:"+filesDir.length);
            for (int j=0; j<filesDir.length; j++) {
                LogErr(filesDir[j]);
                if (filesDir[j].startsWith("My")) {
                    getFilePath(s_asset_context, filesDir[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File root = Environment.getExternalStorageDirectory();
        // decryptFile builds its target paths from this. Before this line runs, s_rootPath is ""
        // and files would go under "/".
        s_rootPath = root.getPath() + "/bounce";
        File f = new File(s_rootPath);
        if (!f.exists())
            f.mkdir();
    }
    /**
     * Copies each collected asset under s_rootPath, keeping its relative path. For example,
     * "MyA/b/c.png" becomes "<external storage>/bounce/MyA/b/c.png". One try surrounds the loop,
     * so the first failure stops the remaining files.
     */
    public static void decryptFile() {
        LogErr("decryptFile...");
        try {
            AssetManager assetManager = s_asset_context.getAssets();
            for (int j=0; j<s_filePath.size(); j++) {
                InputStream is = assetManager.open(s_filePath.get(j));
                ByteArrayOutputStream buffer=new ByteArrayOutputStream();

                int nRead;
                // Only logged. The loop below reads until -1, whatever available reports.
                int available = is.available();
                LogErr(available);

                while ((nRead = is.read()) != -1) {
                    buffer.write(nRead);
                }
                is.close();

                byte[] bytes = doSomthing(buffer.toByteArray());

                String filePath = s_rootPath + "/" + s_filePath.get(j);

                // write to disk
                int startPos; String fileDir, fileName;
                startPos= filePath.lastIndexOf("/");
                fileDir = filePath.substring(0, startPos);
                fileName = filePath.substring(startPos+1);
                File f = new File(fileDir);
                if (!f.exists())
                    f.mkdirs();

                writeFile(filePath, bytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static byte[] doSomthing(byte[] bytes) {
        return bytes;
    }
    /**
     * A name with a dot after its first character is taken as a file; anything else is recursed
     * into as a directory. So ".cfg" is recursed into, while a directory named "a.b" is recorded
     * as a file.
     */
    private static void getFilePath(Context ctx, String path) {
        try {
            AssetManager assetManager = ctx.getAssets();
            String filesDir[] = assetManager.list(path);
            for (int j=0; j<filesDir.length; j++) {
                LogErr("-----------------"+filesDir[j]);
                if (filesDir[j].indexOf(".") > 0) {
                    s_filePath.add(path+"/"+filesDir[j]);
                } else {
                    getFilePath(ctx, path+"/"+filesDir[j]);
                }
            }
        } catch (Exception ex) { ex.printStackTrace();}
    }


    private static boolean s_boolean = false;
    public static void setBoolean(boolean bVal) { s_boolean = bVal; }
    public static boolean getBoolean() { return s_boolean; }


    private static boolean s_activity_status = false;
    /**
     * context is unused. synchronized keeps the flag consistent between callers on different
     * threads.
     */
    public synchronized static void activityPause(Context context) {
        s_activity_status = false;
    }
    public synchronized static void activityResume(Context context) {
        s_activity_status = true;
    }
    public synchronized static boolean activityStatus(Context context) {
        return s_activity_status;
    }

    private static Context s_inner_context = null;
    public static void setInnerContext(Context ctx) {
        s_inner_context = ctx;
    }
    public static Context getInnerContext() {
        return s_inner_context;
    }

    private static View s_rootView;
    /**
     * Stores the root of the given view's hierarchy, not the view itself.
     */
    public static void setPopRootView(View rootView) { s_rootView = rootView.getRootView();}
    public static View getPopRootView() { return s_rootView;}


    /**
     * context must be an Activity because of the cast. The dialog appears unless
     * "cdts_rated_app_start" is true.
     */
    public static void showStartDialogNow(final Context context) {
        boolean isRated = SharedPref.getBoolean(context, "cdts_rated_app_start", false);
        if (!isRated) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new TSStarDialog(context).show();//显示evaluation
                }
            });
        }
    }

    /**
     * The Handler is created when this class loads, so that thread must have a Looper. The dialog
     * uses getInnerContext, which must be set by then.
     */
    private static int MSG_RATE_APP=1004;
    private static int INTERVAL_TIME=60;
    // Re-posts itself every 5 s, counting INTERVAL_TIME down, then shows the rating dialog.
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RATE_APP) {
                if (INTERVAL_TIME <= 0) {
                    handler.removeMessages(MSG_RATE_APP);
                    new TSStarDialog(OtherUtil.getInnerContext()).show();//显示evaluation
                } else {
                    INTERVAL_TIME--;
                    handler.sendEmptyMessageDelayed(MSG_RATE_APP, 5000);
                }
            }
        }
    };
    /**
     * The first message fires after 5 s. Each later tick takes 1 from INTERVAL_TIME, so the dialog
     * shows at 5 + 60*5 = 305 s. The counter is never reset, so after one run later calls show
     * after 5 s. Each call starts its own chain, and two chains count down twice as fast.
     */
    public static void showStartDialog(final Context context) {
        boolean isRated = SharedPref.getBoolean(context, "cdts_rated_app_start", false);
        if (!isRated) {
            handler.sendEmptyMessageDelayed(MSG_RATE_APP, 5000);
        }
    }

}
