/*
 * Shows a full-screen dialog filled with a native ad. It loads a Facebook NativeAd for placement
 * id 0 first and falls back to an AdMob content ad for id 1. preLoadAd reads the current ids and
 * placement bean from TSAdStrategy, frees any held ads and starts a load; the listeners then set
 * the ready and loading flags, and a load requested by a show call opens the dialog at once.
 * ShowPopViewAd is the entry point: at set show counts it hands off to the proxy's video or
 * interstitial ad, and otherwise it shows the ready ad or starts a load. A Handler counts down in
 * 100 ms ticks before the close icon appears and Back is accepted, and closing or clicking the ad
 * dismisses the dialog and preloads again.
 */
package com.dalnevan.ads.sdk.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NetUtils;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of load, ready and show state on one shared instance, so all callers see the
 * same flags and counters.
 */
public class TSInstlNativeAdViewEx {
    /**
     * Created lazily by getInstance on its first call.
     */
    private static TSInstlNativeAdViewEx s_tsInterstitialAd;
    private final String instl_ad_request_fb = "instl_ad_request_fb";
    private final String instl_ad_loaded_fb = "instl_ad_loaded_fb";
    private final String instl_ad_load_error_fb = "instl_ad_load_error_fb";
    private final String instl_ad_request_admob = "instl_ad_request_admob";
    private final String instl_ad_loaded_admob = "instl_ad_loaded_admob";
    private final String instl_ad_load_error_admob = "instl_ad_load_error_admob";

    private final String instl_ad_show = "instl_ad_show";
    private final String instl_ad_show_error = "instl_ad_show_error";

    /**
     * When false, a successful Facebook load opens the dialog straight away instead of only
     * marking the ad ready.
     */
    private boolean mIsPreLoadAd = true;

    private Dialog mPopDialog;
    /**
     * Remaining 100 ms ticks before the close icon appears; initView sets it to getPTime() / 100,
     * so 3000 gives 30 ticks, about three seconds.
     */
    private int mCloseIconTime = 0;
    /**
     * Remaining 100 ms ticks during which Back is swallowed; it is derived from getPBack_Time()
     * the same way as the close icon delay.
     */
    private int mBackKeyTime = 0;

    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private ImageView ad_choices;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private ImageView ad_close;

    /**
     * Index 0 is the Facebook placement and index 1 the AdMob one; AdMob is only tried when the
     * array has exactly two entries.
     */
    private String[] m_placementId = new String[2];

    /**
     * Set by preLoadAd, and ShowPopViewAd returns early while it is true; after a load that opens
     * the dialog directly it stays true until popViewDismiss clears it.
     */
    private boolean m_isLoadingAd = false;
    private boolean m_isAdReady;
    private NativeAd mNativeAd = null;
    private NativeContentAd mNativeContentAd = null;
    /**
     * AdMob attempts since the last Facebook success. With 0 the next preload tries Facebook; a
     * Facebook error calls loadAdmob and makes it 1, so the next preload goes straight to AdMob
     * and makes it 2, and the one after resets it to 0 and tries Facebook again.
     */
    private int m_loadAdmobCount = 0;
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Counts shown dialogs plus video and interstitial handoffs; ShowPopViewAd uses it to choose
     * which ad kind to show.
     */
    private int mShowNativeAdTimes = 0;

    /**
     * Not synchronized; the first call creates the instance.
     */
    public static TSInstlNativeAdViewEx getInstance() {
        if (s_tsInterstitialAd == null) {
            s_tsInterstitialAd = new TSInstlNativeAdViewEx();
        }
        return s_tsInterstitialAd;
    }

    /**
     * Clears both flags and drops the Facebook ad reference so the next show call starts a fresh
     * load; each caller here follows it with preLoadAd(context, true).
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        mNativeAd = null;
        if (mPopDialog != null) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * Builds a new dialog on every call and rebinds all view fields to it. mPlacementIdBean must
     * already be set by preLoadAd, and the countdowns restart from the bean's times.
     */
    public void initView(final Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;

        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_popview"));
        ad_rootLayout = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));
        ad_frameLayout = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_fl"));
        ad_choices = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_iv_popview_ad_choices"));
        ad_icon = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_iv_popview_ad_exit"));

        // Placements marked big get a 35 dp close button.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();

            params.height = DeviceUtil.dpTopx(context, 35);
            params.width = DeviceUtil.dpTopx(context, 35);
            ad_close.setLayoutParams(params);
        }

        // Kept hidden until the what-0 countdown in handler reaches zero.
        ad_close.setVisibility(View.GONE);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popViewDismiss();
                preLoadAd(context, true);
            }
        });
        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // A repeat count of 0 ignores auto-repeats of a held key; both the press and the
                // release arrive here, and only a release can close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    // Back is swallowed unless it is allowed, released and its delay has run out
                    if (!mPlacementIdBean.getPBack() || keyEvent.getAction() != KeyEvent.ACTION_UP
                            || mBackKeyTime > 0) {
                        return true;
                    }
                    // Same close path as the close icon: reset state, then preload without
                    // showing.
                    popViewDismiss();
                    preLoadAd(context, true);
                }
                return false;
            }
        });

        // Sizes the dialog window to the full display size in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        mPopDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing without a context, while a load is pending, or with no network.
     */
    public synchronized void ShowPopViewAd(Context context) {
        if (context == null) {
            return;
        }

        if (m_isLoadingAd) {
            return;
        }

        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show instl ad no network");

            m_isLoadingAd = false;
            return;
        }

        OtherUtil.LogErr("Ex show native ad times:" + mShowNativeAdTimes, "video times:" + mPlacementIdBean.getPVideoInvalTime());
        // The video interval is checked first. With a video interval of 5 and an interstitial
        // interval of 3, a count of 3 goes to the interstitial, 5 to the video and 15 to the
        // video. The increment moves past the multiple, so the next call shows the native ad.
        if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPVideoInvalTime() > 0
                && (mShowNativeAdTimes % mPlacementIdBean.getPVideoInvalTime()) == 0) {
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            mShowNativeAdTimes++;
        } else if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPInstlInvalTime() > 0
                && (mShowNativeAdTimes % mPlacementIdBean.getPInstlInvalTime()) == 0) {
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            mShowNativeAdTimes++;
        } else {
            // The Facebook ad is preferred when both ads are held.
            if (m_isAdReady) {
                OtherUtil.LogErr("show instl ad");

                if (mNativeAd != null) {
                    showAdDialog(context, 0);
                } else if (mNativeContentAd != null) {
                    showAdDialog(context, 1);
                }
            } else {
                OtherUtil.LogErr("preload instl ad");

                // Loads with isPreLoadAd false, so a Facebook success opens the dialog at once; an
                // AdMob success only marks the ad ready for the next call.
                preLoadAd(context, false);
            }
        }
    }

    /**
     * Reads the placement ids and bean again on each call, so a load always uses the current
     * strategy values.
     */
    public synchronized void preLoadAd(final Context context, boolean isPreLoadAd) {
        m_isLoadingAd = true;
        TSAdStrategy.initInstlPId();
        mIsPreLoadAd = isPreLoadAd;
        m_placementId = TSAdStrategy.getInstlCurPid();
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(m_placementId[0]);

        // After two AdMob attempts the cycle starts over with Facebook.
        if (m_loadAdmobCount >= 2) {
            m_loadAdmobCount = 0;
        }

        // Destroys any previously held ads so a new load never keeps a stale one.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        if (mNativeContentAd != null) {
            mNativeContentAd.destroy();
            mNativeContentAd = null;
        }

        // A count above zero means the last round fell back to AdMob, so that network is tried
        // directly.
        if (m_loadAdmobCount == 0) {
            loadFbAd(context);
        } else if (m_placementId.length == 2) {
            loadAdmob(context);
        }
    }

    private void loadFbAd(final Context context) {
        // A new NativeAd is made per load; the listener refers to the field, not to the ad
        // argument.
        mNativeAd = new NativeAd(context, m_placementId[0]);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }

                m_isAdReady = false;

                // The error code and message are both logged and sent with the load-error event.
                OtherUtil.LogErr("load instl ad err code:", adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_fb, jsonObj);

                m_isLoadingAd = false;
                // Falls back to AdMob, which also raises m_loadAdmobCount so later preloads skip
                // Facebook once.
                if (m_placementId.length == 2) {
                    loadAdmob(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load instl ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(instl_ad_loaded_fb);

                // A Facebook success resets the fallback cycle.
                m_loadAdmobCount = 0;
                m_isAdReady = true;

                // Only a load started by a show call opens the dialog; a preload just clears the
                // loading flag.
                if (!mIsPreLoadAd) {
                    showAdDialog(context, 0);
                } else {
                    m_isLoadingAd = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click closes the dialog and preloads the next ad.
                popViewDismiss();
                preLoadAd(context, true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        OtherUtil.LogErr("start load instl ad:", m_placementId[0]);
        DotUtil.sendEvent(instl_ad_request_fb);
        mNativeAd.loadAd();
    }

    /**
     * Raises the attempt counter before the request, so failed requests count too.
     */
    private void loadAdmob(final Context context) {
        m_loadAdmobCount++;
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        // Marks the ad ready without showing it, even when a show call started the
                        // load.
                        OtherUtil.LogErr("load instl ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(instl_ad_loaded_admob);

                        m_isAdReady = true;
                        mNativeContentAd = ad;
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure leaves neither ad held and clears both flags, so the next show
                        // call starts another load.
                        m_isAdReady = false;
                        m_isLoadingAd = false;
                        if (mNativeContentAd != null) {
                            mNativeContentAd.destroy();
                            mNativeContentAd = null;
                        }

                        OtherUtil.LogErr("load instl ad err code:", errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(instl_ad_load_error_admob, jsonObj);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Only the loading flag is cleared here; the ready flag and the ad are set
                        // by the content listener.
                        m_isLoadingAd = false;
                    }

                    @Override
                    public void onAdClicked() {
                        popViewDismiss();
                        preLoadAd(context, true);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        OtherUtil.LogErr("start load instl ad:", m_placementId[1]);
        DotUtil.sendEvent(instl_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * With no ad it only clears the ready flag; otherwise it rebuilds the dialog and fills the
     * text and images.
     */
    private void initFbAdViews(Context context, NativeAd fbAd) {
        if (fbAd == null) {
            m_isAdReady = false;
            return;
        }

        m_isAdReady = true;

        initView(context);

        ad_title.setText(fbAd.getAdTitle());
        ad_desc.setText(fbAd.getAdBody());
        ad_open.setText(fbAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(fbAd.getAdChoicesIcon(), ad_choices);
        NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(fbAd.getAdCoverImage(), ad_image);

        // When getPAction is true, only the call-to-action and possibly the cover image are
        // clickable. Otherwise title, description and icon follow the bean's flags, and the image
        // depends on getCanClickable with the cover rate in both cases.
        List<View> list = new ArrayList<View>();
        if (!mPlacementIdBean.getPAction()) {
            if (mPlacementIdBean.getTitleClickable()) {
                list.add(ad_title);
            }

            if (mPlacementIdBean.getDescClickable()) {
                list.add(ad_desc);
            }

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }

            if (mPlacementIdBean.getPIconClickable()) {
                list.add(ad_icon);
            }
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        }
        // The call-to-action is always clickable and is also the view the ad registers on.
        list.add(ad_open);
        fbAd.registerViewForInteraction(ad_open, list);
    }

    /**
     * Rebuilds the dialog, fills the views from the content ad, and wraps the ad layout in a
     * NativeContentAdView so AdMob can track the assigned views.
     */
    private void initAdMobViews(Context context, NativeContentAd adMobAd) {
        initView(context);

        NativeContentAdView adView = new NativeContentAdView(context);

        if (ad_title != null) {
            ad_title.setText(adMobAd.getHeadline());
        }

        if (ad_desc != null) {
            ad_desc.setText(adMobAd.getBody());
        }

        if (ad_open != null) {
            ad_open.setText(adMobAd.getCallToAction());
        }

        // The first image is used only when the list is non-empty and its drawable is loaded.
        if (ad_image != null && !adMobAd.getImages().isEmpty() && adMobAd.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(adMobAd.getImages().get(0).getDrawable());
        }

        if (ad_icon != null && adMobAd.getLogo() != null && adMobAd.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(adMobAd.getLogo().getDrawable());
        }

        // Uses the same clickable rules as the Facebook binder, mapped to the content ad view's
        // slots.
        if (!mPlacementIdBean.getPAction()) {
            if (mPlacementIdBean.getTitleClickable()) {
                adView.setHeadlineView(ad_title);
            }

            if (mPlacementIdBean.getDescClickable()) {
                adView.setBodyView(ad_desc);
            }

            if (mPlacementIdBean.getPIconClickable()) {
                adView.setLogoView(ad_icon);
            }

            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adView.setImageView(ad_image);
            }
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                adView.setImageView(ad_image);
            }
        }

        adView.setCallToActionView(ad_open);

        // Clears the parent of ad_frameLayout so it can be added into adView; removeAllViews also
        // removes any siblings it had there.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        adView.setNativeAd(adMobAd);
        // The wrapper replaces the frame's old position inside the root layout.
        ad_rootLayout.addView(adView);
    }

    /**
     * Posts to the looper of the thread that creates the instance. Message 0 counts down the close
     * icon delay and message 1 the Back delay; each one reposts itself every 100 ms until its
     * count reaches zero.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mCloseIconTime <= 0) {
                    try {
                        ad_close.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mCloseIconTime = mCloseIconTime - 1;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                if (mBackKeyTime <= 0) {
                    mBackKeyTime = 0;
                } else {
                    mBackKeyTime = mBackKeyTime - 1;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
                OtherUtil.LogErr("back key time:" + mBackKeyTime);
            }
        }
    };

    /**
     * type 0 binds the Facebook ad and 1 the AdMob ad. The context must be an Activity; otherwise
     * the cast throws and the catch below handles it.
     */
    private void showAdDialog(Context context, int type) {
        try {
            if (!((Activity) context).isFinishing()) {
                if (type == 0) {
                    initFbAdViews(context, mNativeAd);
                } else if (type == 1) {
                    initAdMobViews(context, mNativeContentAd);
                }

                if (mPopDialog != null) {
                    OtherUtil.LogErr("show instl ad view");
                    DotUtil.sendEvent(instl_ad_show);

                    // Both countdowns start as the dialog appears.
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);
                    mPopDialog.show();
                    mShowNativeAdTimes++;
                }
            } else {
                // Nothing was shown, so the next show call loads again.
                m_isLoadingAd = false;
                m_isAdReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On any failure the show count is stepped back and all flags are reset, including the
            // AdMob counter, so the next load starts with Facebook.
            mShowNativeAdTimes--;

            m_isLoadingAd = false;
            m_loadAdmobCount = 0;
            m_isAdReady = false;

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error", e.getMessage());
                jsonObj.put("error_local", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            DotUtil.sendEventWithExtra(instl_ad_show_error, jsonObj);

            // The error is reported and the pop native ad cache is cleared before returning.
            TSPopNativeAdCache.clearCache();
        }
    }
}
