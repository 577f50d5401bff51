/*
 * Loads a full-screen native ad from Facebook Audience Network or AdMob into a dialog, shows it,
 * and reloads after each close or click. preLoadAd picks the placement and network, and the load
 * callbacks fill the dialog through initView plus one of the two view binders. ShowPopViewAd
 * either shows the ready dialog or starts a load that shows on success, and on some calls it hands
 * off to the proxy's video or interstitial ad instead. The loading, ready and counter fields are
 * shared by all these paths, and a Handler counts down when the close button appears and when the
 * back key is accepted.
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
 * Holds all view and load state in one object, so each load and show overwrites the previous
 * dialog and ad.
 */
public class TSInstlNativeAdView {
    /**
     * Created lazily by getInstance on its first call.
     */
    private static TSInstlNativeAdView s_tsInterstitialAd;
    private ImageView ad_icon, ad_image, ad_close, ad_choices;
    private TextView ad_title, ad_desc, ad_open;
    private FrameLayout ad_rootLayout, ad_frameLayout;
    private Dialog mPopDialog;
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * True once a load callback has filled the dialog; cleared on load errors, dismissal and show
     * failures.
     */
    private boolean m_isAdReady;
    private final String instl_ad_request_fb = "instl_ad_request_fb";
    private final String instl_ad_loaded_fb = "instl_ad_loaded_fb";
    private final String instl_ad_load_error_fb = "instl_ad_load_error_fb";
    private final String instl_ad_request_admob = "instl_ad_request_admob";
    private final String instl_ad_loaded_admob = "instl_ad_loaded_admob";
    private final String instl_ad_load_error_admob = "instl_ad_load_error_admob";
    private final String instl_ad_show = "instl_ad_show";
    private final String instl_ad_show_error = "instl_ad_show_error";
    /**
     * False means the dialog is shown as soon as the Facebook ad loads; true means the ad is only
     * kept until the next show call.
     */
    private boolean mIsPreLoadAd = true;
    /**
     * Both counters are in ticks of 100 ms, set by initView and decremented by the handler.
     */
    private int mCloseIconTime = 0, mBackKeyTime = 0;
    /**
     * Index 0 is passed to the Facebook NativeAd and index 1 to the AdMob AdLoader.
     */
    private String[] m_placementId = new String[2];
    /**
     * While true, ShowPopViewAd returns at once, so repeated show calls cannot start overlapping
     * loads.
     */
    private boolean m_isLoadingAd = false;
    private NativeAd mNativeAd = null;
    /**
     * Counts AdMob attempts since the last Facebook success; preLoadAd uses it to choose the next
     * network.
     */
    private int m_loadAdmobCount = 0;
    /**
     * Counts shown dialogs and hand-offs; ShowPopViewAd uses its multiples to send some calls to
     * video or interstitial ads.
     */
    private int mShowNativeAdTimes = 0;

    public TSInstlNativeAdView() {
    }

    public static TSInstlNativeAdView getInstance() {
        if (null == s_tsInterstitialAd) {
            s_tsInterstitialAd = new TSInstlNativeAdView();
        }
        return s_tsInterstitialAd;
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates this object, and each
     * message re-posts itself every 100 ms until its counter reaches zero.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // For example, a placement time of 3000 gives 30 ticks, so the close button
                // appears after about 3 seconds.
                if (mCloseIconTime <= 0) {
                    try {
                        ad_close.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mCloseIconTime--;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // Only counts down; the dialog's key listener reads mBackKeyTime to decide whether
                // back may close the dialog.
                if (mBackKeyTime <= 0) {
                    mBackKeyTime = 0;
                } else {
                    mBackKeyTime--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };

    /**
     * Resets the loading and ready flags before callers reload, so the preLoadAd that follows
     * starts from a clean state.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        m_isAdReady = false;
        mNativeAd = null;
        if (null != mPopDialog) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * Builds a new dialog each time an ad loads and reads its timings from mPlacementIdBean, which
     * only preLoadAd assigns, so a load must have started first.
     */
    public void initView(final Context context) {
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;
        OtherUtil.LogErr("back key time:" + mBackKeyTime);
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
        // The big-button option enlarges the close icon to 35 dp square.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();
            params.height = DeviceUtil.dpTopx(context, 35);
            params.width = DeviceUtil.dpTopx(context, 35);
            ad_close.setLayoutParams(params);
        }
        // Hidden until the handler's close countdown reaches zero.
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
                // Returning true consumes the key, so the dialog stays open; repeated key events
                // are ignored.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
                    // back is swallowed unless allowed, released, and the back-key delay has run out
                    if (!mPlacementIdBean.getPBack() || keyEvent.getAction() != KeyEvent.ACTION_UP
                            || mBackKeyTime > 0) {
                        return true;
                    }
                    // An accepted back press closes the dialog and immediately loads the next ad
                    // in the background.
                    popViewDismiss();
                    preLoadAd(context, true);
                }
                return false;
            }
        });
        // Sizes the dialog window to the full display width and height.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        mPopDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing while a load is in progress, when there is no context, or when the network is
     * down.
     */
    public synchronized void ShowPopViewAd(final Context context) {
        if (null == context) {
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
        OtherUtil.LogErr("show native ad times:" + mShowNativeAdTimes, "video times:" + mPlacementIdBean.getPVideoInvalTime());
        // The first call never redirects because the count must be positive, and the video check
        // wins over the interstitial check: with intervals of 3 and 2, count 3 shows video, count
        // 4 shows an interstitial, and count 6 shows video.
        if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPVideoInvalTime() > 0 && mShowNativeAdTimes % mPlacementIdBean.getPVideoInvalTime() == 0) {
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            // The count still rises after a hand-off, so the same multiple does not redirect the
            // next call again.
            mShowNativeAdTimes++;
        } else if (mShowNativeAdTimes > 0 && mPlacementIdBean.getPInstlInvalTime() > 0 && mShowNativeAdTimes % mPlacementIdBean.getPInstlInvalTime() == 0) {
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            mShowNativeAdTimes++;
        } else {
            if (m_isAdReady) {
                OtherUtil.LogErr("show instl ad");
                showAdDialog(context);
            } else {
                OtherUtil.LogErr("preload instl ad");
                // Passing false makes a successful Facebook load show the dialog at once.
                preLoadAd(context, false);
            }
        }
    }

    /**
     * Picks the current placement pair, then alternates networks by m_loadAdmobCount: 0 tries
     * Facebook, and 1 goes straight to AdMob. For example, a Facebook error falls back to AdMob
     * (count 1), the next call uses AdMob again (count 2), and the call after that resets to 0 and
     * tries Facebook.
     */
    public synchronized void preLoadAd(final Context context, boolean isPreLoadAd) {
        m_isLoadingAd = true;
        TSAdStrategy.initInstlPId();
        mIsPreLoadAd = isPreLoadAd;
        m_placementId = TSAdStrategy.getInstlCurPid();
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(m_placementId[0]);
        if (m_loadAdmobCount >= 2) {
            m_loadAdmobCount = 0;
        }
        if (m_loadAdmobCount == 0) {
            loadFbAd(context);
        } else if (m_placementId.length == 2) {
            loadAdmob(context);
        }
    }

    /**
     * Every callback here runs later on the ad SDK's thread of delivery, and all of them read the
     * shared fields at that moment, not at the time of the request.
     */
    private void loadFbAd(final Context context) {
        mNativeAd = new NativeAd(context, m_placementId[0]);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error, the failure is reported as an event with its code and message, and
                // AdMob is tried with the second placement.
                m_isAdReady = false;
                OtherUtil.LogErr("load instl ad err code:", adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_fb, jsonObj);
                // Cleared before the AdMob fallback starts, so a show call during that fallback
                // can start its own load.
                m_isLoadingAd = false;
                if (m_placementId.length == 2) {
                    loadAdmob(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load instl ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(instl_ad_loaded_fb);
                // A Facebook success resets the alternation, so the next preLoadAd tries Facebook
                // first again.
                m_loadAdmobCount = 0;
                m_isAdReady = true;
                initFbAdViews(context, mNativeAd);
                // In the show-on-load case m_isLoadingAd stays true while the dialog is up, which
                // blocks further show calls until dismissal resets it.
                if (!mIsPreLoadAd) {
                    showAdDialog(context);
                } else {
                    m_isLoadingAd = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click closes the dialog and loads a replacement in the background.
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

    private void loadAdmob(final Context context) {
        // Incremented before the request, so preLoadAd's alternation counts attempts rather than
        // successes.
        m_loadAdmobCount++;
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1]).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                OtherUtil.LogErr("load instl ad ready:" + m_placementId[1]);
                DotUtil.sendEvent(instl_ad_loaded_admob);
                m_isAdReady = true;
                initAdMobViews(context, nativeContentAd);
            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                OtherUtil.LogErr("load instl ad err code:", errorCode);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(instl_ad_load_error_admob, jsonObj);
                m_isAdReady = false;
                m_isLoadingAd = false;
            }

            @Override
            public void onAdLoaded() {
                // Clears the loading flag after the SDK's generic loaded callback.
                m_isLoadingAd = false;
            }

            @Override
            public void onAdClicked() {
                popViewDismiss();
                preLoadAd(context, true);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        OtherUtil.LogErr("start load instl ad:", m_placementId[1]);
        DotUtil.sendEvent(instl_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A null ad only clears the ready flag; otherwise the dialog is rebuilt and filled with the
     * ad's text and images.
     */
    private void initFbAdViews(final Context context, final NativeAd nativeAd) {
        if (nativeAd == null) {
            m_isAdReady = false;
        } else {
            m_isAdReady = true;
            initView(context);
            ad_title.setText(nativeAd.getAdTitle());
            ad_desc.setText(nativeAd.getAdBody());
            ad_open.setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), ad_choices);
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ad_icon);
            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ad_image);
            List<View> list = new ArrayList<>();
            // Without the action-only option, the title, description and icon become clickable
            // when their flags allow; with it, only the cover image (subject to the cover rate)
            // and the button can receive clicks.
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
                    list.add((ad_icon));
                }
            } else {
                if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                    list.add(ad_image);
                }
            }
            // The call-to-action button is always clickable.
            list.add(ad_open);
            nativeAd.registerViewForInteraction(ad_open, list);
        }
    }

    /**
     * Wraps the dialog's ad frame in a NativeContentAdView, so that the views registered on it are
     * the ones AdMob tracks for clicks.
     */
    private void initAdMobViews(final Context context, final NativeContentAd admobAd) {
        initView(context);
        NativeContentAdView adView = new NativeContentAdView(context);
        if (null != ad_title) {
            ad_title.setText(admobAd.getHeadline());
        }
        if (null != ad_desc) {
            ad_desc.setText(admobAd.getBody());
        }
        if (null != ad_open) {
            ad_open.setText(admobAd.getCallToAction());
        }
        if (null != ad_image) {
            if (!admobAd.getImages().isEmpty()) {
                if (null != admobAd.getImages().get(0).getDrawable()) {
                    ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
                }
            }
        }
        if (null != ad_icon) {
            if (null != admobAd.getLogo()) {
                if (null != admobAd.getLogo().getDrawable()) {
                    ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
                }
            }
        }
        // Registers the same views as the Facebook binder; unregistered views show content but are
        // not tracked as ad assets.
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
        // A view can have only one parent, so the frame's current parent is emptied before the
        // frame moves into adView; this assumes that parent is a FrameLayout.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        adView.setNativeAd(admobAd);
        ad_rootLayout.addView(adView);
    }

    /**
     * The context must be an Activity; the cast, a finishing activity and the dialog call are the
     * cases handled here.
     */
    private void showAdDialog(final Context context) {
        try {
            if (!((Activity) context).isFinishing() && mPopDialog != null) {
                OtherUtil.LogErr("show instl ad view");
                DotUtil.sendEvent(instl_ad_show);
                // Starts both countdowns just before showing, so they run from the moment the
                // dialog appears.
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                mPopDialog.show();
                mShowNativeAdTimes++;
            } else {
                // Nothing was shown, so the next show call loads again.
                m_isLoadingAd = false;
                m_isAdReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Lowers the show counter and clears all load state so the next show call starts a
            // fresh Facebook-first load.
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
            // Also clears the shared native ad cache after reporting the error as an event.
            TSPopNativeAdCache.clearCache();
        }
    }
}
