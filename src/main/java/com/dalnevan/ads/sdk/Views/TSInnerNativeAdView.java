/*
 * Loads a native ad into a full-screen dialog and shows it on request, trying a Facebook placement
 * first and an AdMob placement as the fallback. preLoadAd picks the two placement ids and starts a
 * load. A successful load builds the dialog through initView, fills it, and raises the stored
 * INNER_AD_SHOW_TIMES count. showInnerAd then either sends that count's turn to a video or
 * interstitial ad, shows the ready dialog, or starts a load. The one shared instance holds the
 * flags and counters that the ad SDK callbacks change, and closing the dialog by the close icon,
 * the back key or an ad click starts the next preload.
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
import com.dalnevan.ads.sdk.TSAdProxy;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NetUtils;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSInnerNativeAdView {
    /**
     * The single instance returned by getInstance; every state field below lives on it, so all
     * callers share one dialog and one loading state.
     */
    private static TSInnerNativeAdView s_Inner_native_adview;

    /**
     * Event names sent through DotUtil at each request, load, failure and show step, kept apart by
     * ad network.
     */
    private final String inner_ad_request_fb = "inner_ad_request_fb";
    private final String inner_ad_loaded_fb = "inner_ad_loaded_fb";
    private final String inner_ad_load_error_fb = "inner_ad_load_error_fb";
    private final String inner_ad_request_admob = "inner_ad_request_admob";
    private final String inner_ad_loaded_admob = "inner_ad_loaded_admob";
    private final String inner_ad_load_error_admob = "inner_ad_load_error_admob";
    private final String inner_ad_show = "inner_ad_show";
    private final String inner_ad_show_error = "inner_ad_show_error";

    private Dialog mPopDialog;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;

    private ImageView ad_choice;
    private ImageView ad_close;
    private ImageView ad_image;
    private ImageView ad_icon;

    private TextView ad_open;
    private TextView ad_title;
    private TextView ad_desc;

    /**
     * Lock lengths in 100 ms ticks. initView sets them from the placement's millisecond times, and
     * handler counts them down.
     */
    private int mCloseIconTime = 0;
    private int mBackKeyTime = 0;
    /**
     * AdMob loads since the last reset. preLoadAd uses it to alternate networks and resets it at
     * 2; a Facebook load success also sets it to 0.
     */
    private int m_loadAdmobCount = 0;

    private NativeAd m_NativeAd;
    /**
     * True when the current load began as a preload, so the Facebook loaded callback must not show
     * the dialog at once.
     */
    private boolean m_isPreload = false;
    /**
     * Set while the dialog is being shown, cleared on dismiss or failure, and exposed through
     * isLoadingAd.
     */
    private boolean m_isLoadingAd = false;
    private boolean m_isAdReady = false;
    /**
     * Index 0 holds the Facebook placement id and index 1 the AdMob id. preLoadAd may replace the
     * array with the raw comma split, which can have another length.
     */
    private String[] m_placementId = new String[2];

    private TSPlacementIdBean mPlacementIdBean;

    // Counts down in 100 ms ticks: what 0 reveals the close icon, what 1 unlocks the back key
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // Example: getPTime 3000 gives 30. The first message arrives at show time and each
                // tick posts the next one, so the icon appears after 30 ticks, about 3 seconds; a
                // value of 0 shows it on the first message.
                if (mCloseIconTime <= 0) {
                    ad_close.setVisibility(View.VISIBLE);
                } else {
                    mCloseIconTime--;

                    handler.sendEmptyMessageDelayed(0, 100);
                }
            } else if (msg.what == 1) {
                // Reaching zero ends the chain. The dialog's key listener only reads this value,
                // so the back key stays locked until then.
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
     * Creates the instance on the first call, with no locking.
     */
    public static TSInnerNativeAdView getInstance() {
        if (null == s_Inner_native_adview)
            s_Inner_native_adview = new TSInnerNativeAdView();

        return s_Inner_native_adview;
    }


    /**
     * Clears the loading flag before dismissing, so isLoadingAd reports false even when no dialog
     * was built.
     */
    private void popViewDismiss() {
        m_isLoadingAd = false;
        if (mPopDialog != null)
            mPopDialog.dismiss();
    }

    public void initView(final Context context) {
        // Needs mPlacementIdBean to be set; preLoadAd sets it before it starts a load. The times
        // are in milliseconds, and integer division drops any remainder under 100.
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() / 100;

        // A new dialog is built on every successful load, so the view fields that follow point at
        // the newest dialog.
        mPopDialog = new Dialog(context,
                TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context,
                "cdts_inner_popview"));

        ad_rootLayout = mPopDialog
                .findViewById(TSResourceUtil.getId(context,
                        "cdts_popview_ad_root"));

        ad_frameLayout = mPopDialog
                .findViewById(TSResourceUtil.getId(context,
                        "cdts_popview_ad_fl"));

        ad_choice = mPopDialog.findViewById(TSResourceUtil
                .getId(context, "cdts_fb_ad_choice"));

        ad_icon = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_ad_icon"));

        ad_image = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_ad_image"));

        ad_title = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_ad_title"));

        ad_desc = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_ad_desc"));

        ad_open = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_ad_open"));

        ad_close = mPopDialog.findViewById(TSResourceUtil.getId(
                context, "cdts_iv_popview_ad_exit"));

        // A large placement enlarges the close icon to a 35 dp square.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams params = ad_close.getLayoutParams();
            params.height = DeviceUtil.dpTopx(context, 35F);
            params.width = DeviceUtil.dpTopx(context, 35F);
            ad_close.setLayoutParams(params);
        }

        // Stays hidden until the what-0 countdown in handler makes it visible.
        ad_close.setVisibility(View.GONE);
        ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OtherUtil.LogErr("inner dialog dismiss");

                popViewDismiss();
                // Closing starts the next load as a preload, so the ad is ready for the next
                // showInnerAd without showing itself.
                preLoadAd(context, true);
            }
        });

        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent keyEvent) {
                // Repeated back events from holding the key, and all other keys, return false and
                // go to the dialog's own handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (keyEvent.getRepeatCount() == 0)) {
                    if (mPlacementIdBean.getPBack()) {
                        // The key-down event is consumed, so only the release can close the
                        // dialog; while the back countdown still runs, the release is consumed
                        // too.
                        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                            return true;
                        }

                        if (mBackKeyTime > 0) {
                            return true;
                        }

                        m_isLoadingAd = false;

                        popViewDismiss();
                        preLoadAd(context, true);

                        return false;
                    } else {
                        // When the placement does not allow back, the first back press is always
                        // consumed, so the back key never closes the dialog.
                        return true;
                    }
                }

                return false;
            }
        });

        // Sizes the dialog window to the full default display in pixels, which overrides the size
        // the style sets.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        mPopDialog.getWindow().setAttributes(lp);
    }

    /**
     * Synchronized on the shared instance, so concurrent show requests run one at a time through
     * the counter read and write.
     */
    public synchronized void showInnerAd(final Context context) {
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            return;
        }

        // Finds the placement by the first comma-separated id in the config string.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_inner_ad_id.split(",")[0]);
        int inner_ad_show_times = SharedPref.getInt(context,
                "INNER_AD_SHOW_TIMES", 0);

        // The counter read here is raised each time a native ad finishes loading, so it counts
        // loaded native ads. A value of 0 never diverts. Video is tested first and wins when both
        // intervals divide the count: with video interval 5 and interstitial interval 3, count 3
        // shows an interstitial and counts 5 and 15 show video. Raising the counter afterwards
        // moves the next call off this multiple.
        if (inner_ad_show_times > 0
                && mPlacementIdBean.getPVideoInvalTime() > 0
                && inner_ad_show_times
                % mPlacementIdBean.getPVideoInvalTime() == 0) {
            OtherUtil.LogErr("show inner video");

            TSAdProxy.getInstance().showVideoAd(context);

            inner_ad_show_times += 1;
            SharedPref.setInt(context, "INNER_AD_SHOW_TIMES",
                    inner_ad_show_times);
        } else if (inner_ad_show_times > 0
                && mPlacementIdBean.getPInstlInvalTime() > 0
                && inner_ad_show_times
                % mPlacementIdBean.getPInstlInvalTime() == 0) {
            OtherUtil.LogErr("show interstitial ad");

            TSAdProxy.getInstance().showInterstitialAd(context);

            inner_ad_show_times += 1;
            SharedPref.setInt(context, "INNER_AD_SHOW_TIMES",
                    inner_ad_show_times);
        } else {
            OtherUtil.LogErr("start show inner ad ");

            // When no ad is ready, a load for immediate display starts, and the Facebook success
            // callback shows the dialog as soon as the ad arrives.
            if (m_isAdReady) {
                showAdDialog(context);
            } else {
                preLoadAd(context, false);
            }
        }
    }

    public boolean isLoadingAd() {
        return m_isLoadingAd;
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    /**
     * isPreLoadAd false means the caller wants the ad shown as soon as it loads; true means it
     * only waits for a later showInnerAd.
     */
    public void preLoadAd(final Context context , boolean isPreLoadAd) {
        if (!NetUtils.isNetworkConnected(context)) {
            OtherUtil.LogErr("show inner ad no network");
            return;
        }

        if (null == context) {
            OtherUtil.LogErr("Context is null");
            return;
        }

        final String ad_id = AdConfig.s_fb_inner_ad_id.split(",")[0];
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);

        int inner_ad_show_times = SharedPref.getInt(context,
                "INNER_AD_SHOW_TIMES", 0);
        // Loading stops once the stored count reaches the placement's screen number: with
        // getScreenNum 5 and a count of 5, nothing loads.
        if (inner_ad_show_times < mPlacementIdBean.getScreenNum()) {
            // With no id from the strategy, both ids come from the config string in order.
            // Otherwise the strategy's id replaces the first, and the config's second entry stays
            // the AdMob id.
            if (mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
                m_placementId = AdConfig.s_fb_inner_ad_id.split(",");
            } else {
                m_placementId[0] = mPlacementIdBean.getPlacementId();
                if (AdConfig.s_fb_inner_ad_id.split(",").length > 1) {
                    m_placementId[1] = AdConfig.s_fb_inner_ad_id.split(",")[1];
                }
            }

            // Trace: at count 0, Facebook is tried, and a Facebook failure calls loadAdmob, which
            // raises the count to 1. The next preload sees 1 and goes straight to AdMob, raising
            // it to 2. The one after resets it to 0 and tries Facebook again.
            if (m_loadAdmobCount >= 2) {
                m_loadAdmobCount = 0;
            }

            if (m_loadAdmobCount == 0) {
                loadFbAd(context);
            } else {
                // AdMob is tried only when a second id exists.
                if (m_placementId.length == 2 && m_placementId[1] != null) {
                    loadAdmob(context);
                }
            }

            // Set after the load starts; the load callbacks read it when they arrive later.
            m_isPreload = isPreLoadAd;
        }
    }

    private void loadFbAd(final Context context) {
        // No ad counts as ready while this load runs.
        m_isAdReady = false;

        m_NativeAd = new NativeAd(context, m_placementId[0]);
        m_NativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                OtherUtil.LogErr("load inner ad error:"
                        + adError.getErrorCode() + " msg:"
                        + adError.getErrorMessage());

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DotUtil.sendEventWithExtra(inner_ad_load_error_fb, jsonObj);

                m_isAdReady = false;
                // A Facebook failure falls through to AdMob in the same round, which also raises
                // m_loadAdmobCount.
                if (m_placementId.length == 2 && m_placementId[1] != null) {
                    loadAdmob(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load inner ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(inner_ad_loaded_fb);

                m_isAdReady = true;
                // A Facebook success restarts the alternation, so the next preload tries Facebook
                // first.
                m_loadAdmobCount = 0;

                initFbAdViews(context);

                // Only a load asked for immediate display shows here; a preload waits for
                // showInnerAd.
                if (!m_isPreload) {
                    showAdDialog(context);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click closes the dialog and starts the next preload.
                popViewDismiss();

                preLoadAd(context,true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        OtherUtil.LogErr("loading inner ad:", m_placementId[0]);
        DotUtil.sendEvent(inner_ad_request_fb);

        m_NativeAd.loadAd();
    }

    private void loadAdmob(final Context context) {
        // Counted before the request, so a failed AdMob load still moves the alternation forward.
        m_loadAdmobCount++;

        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(
                        new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(
                                    NativeContentAd nativeContentAd) {
                                OtherUtil.LogErr("load inner ad ready:"
                                        + m_placementId[1]);
                                DotUtil.sendEvent(inner_ad_loaded_admob);

                                // This callback does not show the dialog, even for a load asked
                                // for immediate display; a later showInnerAd finds m_isAdReady set
                                // and shows it.
                                m_isAdReady = true;

                                initAdMobViews(context, nativeContentAd);
                            }
                        })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        OtherUtil.LogErr("load inner ad err code:",
                                errorCode);

                        JSONObject jsonObj = new JSONObject();

                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DotUtil.sendEventWithExtra(inner_ad_load_error_admob, jsonObj);

                        // Unlike a Facebook failure, no other network is tried here; the next
                        // preLoadAd chooses by m_loadAdmobCount.
                        m_isAdReady = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        m_isLoadingAd = false;
                    }

                    @Override
                    public void onAdClicked() {
                        popViewDismiss();
                        preLoadAd(context, true);
                    }

                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        OtherUtil.LogErr("start load inner ad:", m_placementId[1]);

        DotUtil.sendEvent(inner_ad_request_admob);

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a new dialog, counts this load, and fills the text and images from m_NativeAd; the
     * images are downloaded into their views.
     */
    private void initFbAdViews(final Context context) {
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context,
                "INNER_AD_SHOW_TIMES", 0);
        inner_ad_show_times += 1;
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times);

        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());

        ad_open.setText(m_NativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(
                m_NativeAd.getAdChoicesIcon(), ad_choice);

        NativeAd.downloadAndDisplayImage(
                m_NativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(
                m_NativeAd.getAdCoverImage(), ad_image);

        // In action mode, only the cover image (when the strategy's cover-rate check passes) and
        // the call-to-action take clicks. Otherwise the title, description and icon are added by
        // their own flags. The call-to-action is added in both cases.
        List<View> list = new ArrayList<View>();
        if (!mPlacementIdBean.getPAction()){
            if (mPlacementIdBean.getTitleClickable()) list.add(ad_title);
            if (mPlacementIdBean.getDescClickable()) list.add(ad_desc);
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
            if (mPlacementIdBean.getPIconClickable()) list.add(ad_icon);
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) {
                list.add(ad_image);
            }
        }
        list.add(ad_open);

        m_NativeAd.registerViewForInteraction(
                ad_open,list);
    }

    /**
     * Counts and fills the dialog as initFbAdViews does, but binds the ad views into a
     * NativeContentAdView that wraps the dialog's ad frame.
     */
    private void initAdMobViews(Context context, NativeContentAd admobAd) {
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context,
                "INNER_AD_SHOW_TIMES", 0);
        inner_ad_show_times += 1;
        SharedPref.setInt(context, "INNER_AD_SHOW_TIMES", inner_ad_show_times);

        NativeContentAdView adView = new NativeContentAdView(context);

        if (ad_title != null) {
            ad_title.setText(admobAd.getHeadline());
        }

        if (ad_desc != null) {
            ad_desc.setText(admobAd.getBody());
        }

        if (ad_open != null) {
            ad_open.setText(admobAd.getCallToAction());
        }

        // The first image is used only when the list is not empty and its drawable is present.
        if (ad_image != null
                && !admobAd.getImages().isEmpty()
                && admobAd.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(admobAd.getImages().get(0)
                    .getDrawable());
        }

        if (ad_icon != null
                && admobAd.getLogo() != null
                && admobAd.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(admobAd
                    .getLogo().getDrawable());
        }

        // Clickability follows initFbAdViews: each view registered here becomes a clickable asset
        // of the AdMob ad.
        if (!mPlacementIdBean.getPAction()){
            if (mPlacementIdBean.getTitleClickable()) adView.setHeadlineView(ad_title);
            if (mPlacementIdBean.getDescClickable()) adView.setBodyView(ad_desc);
            if (mPlacementIdBean.getPIconClickable()) adView.setLogoView(ad_icon);
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) adView.setImageView(ad_image);
        } else {
            if (TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())) adView.setImageView(ad_image);
        }

        adView.setCallToActionView(ad_open);

        // A view can have only one parent, and addView throws otherwise, so the frame is detached
        // first by clearing the FrameLayout that holds it, which removes its siblings too.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }

        adView.addView(ad_frameLayout);
        adView.setNativeAd(admobAd);

        // The resulting nesting is the root layout, then adView, then the original ad frame.
        ad_rootLayout.addView(adView);
    }

    /**
     * The context must be an Activity; any other type throws a ClassCastException, which the catch
     * below turns into a reset and a show-error event.
     */
    private void showAdDialog(Context context) {
        m_isLoadingAd = true;

        try {
            if (!((Activity) context).isFinishing()) {
                // A null dialog means no ad was built, so both flags are reset instead of showing.
                if (mPopDialog == null) {
                    m_isLoadingAd = false;
                    m_isAdReady = false;

                    return;
                }

                // Both countdowns start before the dialog is shown, so the close icon and back key
                // stay locked for the configured time; a chain still pending is replaced.
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                mPopDialog.show();

                OtherUtil.LogErr("show inner ad ");
                DotUtil.sendEvent(inner_ad_show);
            } else {
                // A finishing Activity gets no dialog and the ready ad is dropped, so the next
                // showInnerAd starts a new load.
                m_isLoadingAd = false;
                m_isAdReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            m_isLoadingAd = false;
            // Resetting the alternation makes the next preload try Facebook first.
            m_loadAdmobCount = 0;
            m_isAdReady = false;

            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("error", e.getMessage());
                jsonObj.put("error_local", e.getLocalizedMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            OtherUtil.LogErr("show inner ad error: " + e.getMessage());
            DotUtil.sendEventWithExtra(inner_ad_show_error, jsonObj);
        }
    }
}
