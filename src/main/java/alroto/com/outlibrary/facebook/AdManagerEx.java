/*
 * Loads one native ad through the Facebook Audience Network SDK and falls back to an AdMob native
 * content ad when that fails and a second ID is set. One process-wide instance, built on the first
 * getInstance call, reads the placement IDs from shared preferences once. Each loadAd replaces the
 * previous NativeAd. The listener callbacks update the shared ready flag, report events through
 * DotUtil and pass loaded ads to OutNativeAdView. An activity given to setActivity before a click
 * is closed when the ad is clicked or opened.
 */
package alroto.com.outlibrary.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONException;
import org.json.JSONObject;

import alroto.com.outlibrary.point.DotUtil;
import alroto.com.outlibrary.util.FileWriteUtil;
import alroto.com.outlibrary.util.Logger;
import alroto.com.outlibrary.util.SharedPref;
import alroto.com.outlibrary.view.OutNativeAdView;

public class AdManagerEx {
    private static AdManagerEx s_ad_manager_ex = null;
    private NativeAd nativeAd;
    private Context mContext;
    private Activity mActivity = null;
    private boolean m_isAdReady = false;  //广告就绪状态
    /**
     * Index 0 holds the Facebook placement ID and index 1 the AdMob fallback ID. Index 1 stays
     * null unless a two-part value is found.
     */
    private String[] m_placementId = new String[2];

    private AdManagerEx(Context context) {
        mContext = context;
        //中控广告ID
        String placementId = SharedPref.getString(context, "ad_id");
        // A value such as "a,b" splits into two parts and fills both IDs. Any other count, such as
        // "a" or "a,b,c", stores the whole string in index 0 and takes the fallback from the
        // second part of cdts_default_ad_id, but only when that value also has exactly two parts.
        if (placementId.split(",").length == 2) {
            m_placementId = placementId.split(",");
        } else {
            m_placementId[0] = placementId;
            String defaultId = SharedPref.getString(context, "cdts_default_ad_id");
            if (defaultId != null && !defaultId.equalsIgnoreCase("")) {
                if (defaultId.split(",").length == 2) {
                    m_placementId[1] = defaultId.split(",")[1];
                }
            }
        }
    }

    /**
     * Double-checked locking builds the instance once. The context from the first call is kept for
     * the life of the process, and later contexts are ignored.
     */
    public static AdManagerEx getInstance(Context context) {
        if (s_ad_manager_ex == null) {
            synchronized (AdManagerEx.class) {
                if (s_ad_manager_ex == null) {
                    s_ad_manager_ex = new AdManagerEx(context);
                }
            }
        }
        return s_ad_manager_ex;
    }

    /**
     * This activity is finished when a Facebook ad is clicked or an AdMob ad is opened.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set to true by a successful Facebook or AdMob load and to false by either failure. loadAd
     * does not reset it, so a stale true stays until a callback arrives.
     */
    public boolean isAdReady() {
        return m_isAdReady;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    //委托给SDK加载广告
    public void loadAd() {
        FileWriteUtil.write("load out ad");
        if (mContext != null) {
            // The earlier ad is destroyed before it is replaced, so only one NativeAd is held at a
            // time.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            nativeAd = new NativeAd(mContext, m_placementId[0]);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.d("load out ad err code:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                    m_isAdReady = false;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("code", adError.getErrorCode());
                        jsonObj.put("msg", adError.getErrorMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DotUtil.sendEventWithExtra(mContext, "out_ad_error", jsonObj);
                    FileWriteUtil.write("load fb out ad failed");
                    // 回退到AdMob备用广告ID
                    if (m_placementId.length > 1 && m_placementId[1] != null) {
                        loadAdmob(mContext);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    m_isAdReady = true;
                    FileWriteUtil.write("load fb out ad ok");
                    Logger.d("load out ad ready");
                    DotUtil.sendEvent(mContext, "out_ad_loaded");
                    // The ad views are built as soon as the ad is ready, so they exist before
                    // display.
                    OutNativeAdView.getInstance().preInitAdViews(mContext);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.d("load out ad clicked");
                    if (mActivity != null) {
                        Logger.d("load out ad clicked1");
                        // Clicking closes the registered activity, if there is one.
                        mActivity.finish();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            FileWriteUtil.write("load fb ad");
            Logger.d("start load out ad :" + m_placementId[0]);
            DotUtil.sendEvent(mContext, "out_ad_request");
            nativeAd.loadAd();
        }
    }

    /**
     * Requests a native content ad with the fallback ID. Success marks the ad ready and passes the
     * ad object to OutNativeAdView. Failure records the error code and clears the ready flag, with
     * no further fallback.
     */
    private void loadAdmob(final Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        FileWriteUtil.write("load admob out ad ok");
                        Logger.d("load out ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(context, "out_ad_loaded_admob");
                        m_isAdReady = true;
                        OutNativeAdView.getInstance().preInitAdmobViews(context, nativeContentAd);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        FileWriteUtil.write("load admob out ad failed");
                        Logger.d("load out ad err code:" + errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(mContext, "out_ad_error_admob", jsonObj);
                        m_isAdReady = false;
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                        // Matches the Facebook click handler by closing the registered activity.
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();
        FileWriteUtil.write("load admob out ad");
        Logger.d("start load out ad:" + m_placementId[1]);
        DotUtil.sendEvent(mContext, "out_ad_request_admob");
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
