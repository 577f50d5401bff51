/*
 * A singleton facade that apps call to drive the ad SDK. init reads the "appKey" meta-data from
 * the manifest, starts AdtAds once and records success in mIsInitedAd. The show methods hand work
 * to the pop-native, interstitial and video caches. showAD and showAdForMultiActivity remember the
 * last non-null context in gl_context, which deInit later reuses. gotoExitActivity opens
 * TSExitActivity and finishes the calling activity. The exit context has to be stored with
 * setExitContext before the no-argument form does anything.
 */
package com.dalnevan.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.Callback;
import com.dalnevan.ads.sdk.CallBack.TSProxyCallBack;
import com.dalnevan.ads.sdk.CallBack.TSVideoAdsListener;
import com.dalnevan.ads.sdk.Strategy.TSInterstitialAdCache;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSVideoAdCache;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.UpdateUtil;

/**
 * 代理类。通过该对象调用广告
 */
public class TSAdProxy {

    /**
     * Created lazily by getInstance. destroy clears it, so the next getInstance builds a fresh
     * object whose init flag is false.
     */
    private static TSAdProxy s_tsadproxy = null;
    /**
     * Only the AdtAds callbacks change this to true or false, apart from destroy and resetInit.
     * While it is true, init skips the SDK call entirely.
     */
    private boolean mIsInitedAd = false;
    /**
     * The last non-null context given to showAD or showAdForMultiActivity. Later calls that pass
     * null, and deInit, fall back to it.
     */
    private Context gl_context = null;
    /**
     * Read only by the no-argument gotoExitActivity.
     */
    private Context exit_context = null;

    /**
     * 获取 TSAdProxy 对象
     * @return TSAdProxy 对象
     */
    public static TSAdProxy getInstance() {
        // The first call creates the instance, and every later call returns that same object until
        // destroy clears it.
        if (s_tsadproxy == null) {
            s_tsadproxy = new TSAdProxy();
        }
        return s_tsadproxy;
    }

    /**
     * 销毁 TSAdProxy 对象
     */
    public void destroy() {
        mIsInitedAd = false;
        // Anyone still holding the old reference keeps using it, and it now reports isInited() as
        // false.
        s_tsadproxy = null;
    }

    /**
     * 重置广告初始化状态
     */
    public void resetInit() {
        mIsInitedAd = false;
    }

    /**
     * 获取广告初始化
     * @return initStatus
     */
    public boolean isInited() {
        return mIsInitedAd;
    }

    /**
     * 初始化
     * @param context 全局上下文
     * @param callBack 初始化回调
     */
    public void init(Context context,final TSProxyCallBack callBack) {

        // When the SDK is already initialized, the callback fires at once on the caller's thread
        // and AdtAds.init is not called again.
        if(mIsInitedAd) {
            if(callBack!=null){
                callBack.onSuccess();
            }
        } else {
            String key="";
            try {
                // If there is no meta-data bundle, metaData is null and the lookup throws. The
                // catch logs it and init still runs with the initial key.
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                key=appInfo.metaData.getString("appKey");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A success sets the flag. An error clears it, so a later init call tries the SDK
            // again.
            AdtAds.init(context, key, new Callback() {
                @Override
                public void onSuccess() {
                    OtherUtil.LogErr("init ok");
                    mIsInitedAd = true;
                    if(callBack!=null){
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onError(String errorInfo) {
                    OtherUtil.LogErr("init failed:" + errorInfo);
                    mIsInitedAd = false;
                    if(callBack!=null) {
                        callBack.onError(errorInfo);
                    }
                }
            });
        }
    }

    /**
     * 设置全局上下文
     * @param context 全局上下文
     */
    public void setGolabContext(Context context){
        OtherUtil.setInnerContext(context);
    }

    /**
     * 检查更新
     * @param context 全局上下文
     */
    public void checkAppUpdate(Context context) {
        UpdateUtil.checkUpdate(context);
    }

    /**
     * 评分提示对话框
     * @param activity 全局上下文
     */
    public void showRateDialog(final Context activity){
        OtherUtil.showStartDialogNow(activity);
    }

    /**
     * 展示大MediaView
     * @param context 全局上下文
     */
    public void showAD(Context context) {
        // Passing null reuses the earlier context. If none was ever set, or the context is not an
        // Activity, the cast or the call throws and the catch only prints the stack trace.
        if(context!=null) {
            gl_context = context;
        }
        try {
            ((Activity) gl_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads gl_context when it runs on the UI thread, not when it is
                    // posted.
                    TSPopNativeAdCache.showPopViewAd(gl_context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示大MediaView
     * @param context 全局上下文
     */
    public void showAdForMultiActivity(Context context) {
        if(context!=null) {
            gl_context = context;
        }
        try {
            ((Activity) gl_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same flow as showAD, but it calls the multi-activity variant of the pop
                    // ad.
                    TSPopNativeAdCache.showPopViewAdForMultiActivity(gl_context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示插屏
     * @param context 全局上下文
     */
    public void showInterstitialAd(Context context) {
        TSInterstitialAdCache.getInstance().showAd(context);
    }

    /**
     * 设置视频广告回调
     * @param listener 回调函数
     */
    public void setVideoAdListener(TSVideoAdsListener listener) {
        TSVideoAdCache.setListener(listener);
    }

    /**
     * 展示视频广告
     * @param context 上下文
     */
    public void showVideoAd(Context context) {
        TSVideoAdCache.showVideoAd(context);
    }

    /**
     * 反初始化
     */
    public void deInit() {
        // Uses the context kept by the show methods. It is null if neither was ever called.
        TSVideoAdCache.clearVideo(gl_context);
    }

    /**
     * 设置退出上下文
     * @param context context
     */
    public void setExitContext(Context context) {
        exit_context = context;
    }

    /**
     * 退出活动
     */
    public void gotoExitActivity() {
        // Does nothing until setExitContext has stored a non-null context.
        if(exit_context!=null){
            gotoExitActivity(exit_context);
        }
    }

    /**
     * 退出活动
     * @param context 上下文
     */
    public void gotoExitActivity(Context context) {
        if(context!=null) {
            Intent intent = new Intent();
            intent.setClass(context, TSExitActivity.class);
            // CLEAR_TOP brings an existing TSExitActivity forward instead of stacking a new one.
            // The caller is then finished, which requires an Activity: any other context throws
            // ClassCastException after the exit screen has already started.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * onResume
     * @param context context
     */
    public void onReume(Context context) {
        OtherUtil.activityResume(context);
    }

    /**
     * onPause
     * @param context context
     */
    public void onPause(Context context) {
        OtherUtil.activityPause(context);
    }
}
