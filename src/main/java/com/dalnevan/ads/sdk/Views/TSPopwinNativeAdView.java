/*
 * Shows a native ad in a popup window anchored to the bottom of a given view, loading from
 * Facebook first and from AdMob as a fallback. preLoadAd chooses the placement ids and which
 * network to try. A successful load inflates fresh popup views through initViews, fills them and
 * sets m_isAdReady. A Facebook success also shows the popup at once unless the request was a
 * preload, while an AdMob success only marks the ad ready. showPopWinAd shows a ready ad or starts
 * a load. Dismissing the popup starts a silent preload for the next show, and a main-thread
 * handler reveals the close button after a configured delay.
 */
package com.dalnevan.ads.sdk.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.NetUtils;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSPopwinNativeAdView {

    /**
     * Event names per network, so Facebook and AdMob requests, loads and errors are counted
     * separately.
     */
    private final String pop_ad_request_fb = "pop_ad_request_fb";
    private final String pop_ad_loaded_fb = "pop_ad_loaded_fb";
    private final String pop_ad_load_error_fb = "pop_ad_load_error_fb";

    private final String pop_ad_request_admob = "pop_ad_request_admob";
    private final String pop_ad_loaded_admob = "pop_ad_loaded_admob";
    private final String pop_ad_load_error_admob = "pop_ad_load_error_admob";

    private final String pop_ad_show = "pop_ad_show";

    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;

    private ImageView ad_bg;
    private ImageView ad_choice;
    private ImageView ad_close;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private LinearLayout ll_continue;

    private static TSPopwinNativeAdView s_pop_win_ad_view;

    private PopupWindow mPopWindow;
    private NativeAd m_NativeAd;
    /**
     * Set true by a successful load on either network, and false after an error or once the popup
     * is shown; showPopWinAd branches on it.
     */
    private boolean m_isAdReady = false;
    private boolean m_isShowingAd = false;
    /**
     * Set by preLoadAd; when false, a Facebook success shows the popup immediately.
     */
    private boolean m_isPreload = false;
    private int m_loadAdCount = 0;
    /**
     * Remaining 100 ms ticks before the close button appears; initViews sets it and the handler
     * counts it down.
     */
    private int mCloseIconTime = 0;
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Slot 0 is the Facebook id and slot 1 the AdMob id. Slot 1 may stay null, or the array may
     * have a single entry, and either case skips the AdMob path.
     */
    private String[] m_placementId = new String[2];
    /**
     * Number of AdMob loads started; preLoadAd uses it to pick the network and resets it once it
     * passes 2.
     */
    private int m_loadAdmobCount = 0;

    public TSPopwinNativeAdView() {
        // Only the first comma-separated pop id is used to look up the placement settings.
        String ad_id = AdConfig.s_fb_pop_ad_id.split(",")[0];
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);
    }

    public static TSPopwinNativeAdView getInstance() {
        if (s_pop_win_ad_view == null) {
            s_pop_win_ad_view = new TSPopwinNativeAdView();
        }
        return s_pop_win_ad_view;
    }

    public boolean isShowingAd() {
        return m_isShowingAd;
    }

    public boolean isAdReady() {
        return m_isAdReady;
    }

    // Counts down in 100 ms steps, then reveals the close button
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: a getPTime of 3000 gives 30 ticks, so the button appears after 30
            // reschedules, about 3 s later. A value under 100 gives 0, and the button shows on the
            // first message.
            if(mCloseIconTime <= 0){
                try {
                    ad_close.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                mCloseIconTime--;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    private void initViews(final View viewRoot, final Context act) {
        // Each call inflates a new layout and replaces every view field and the popup. The integer
        // division drops any remainder, so 2550 becomes 25 ticks.
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        View view = LayoutInflater.from(act).inflate(TSResourceUtil.getLayout(act, "cdts_popwindow_view"), null, false);

        ad_rootLayout = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_root"));
        ad_frameLayout = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_fl"));
        ad_bg = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_bg"));
        ad_choice = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_choice"));
        ad_close = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_close"));
        ad_icon = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_logo"));
        ad_image = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_cover"));
        ad_title = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_title"));
        ad_desc = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_desc"));
        ad_open = view.findViewById(TSResourceUtil.getId(act, "cdts_pop_view_ad_action"));
        ll_continue = view.findViewById(TSResourceUtil.getId(act, "cdts_v_view_ad_continue"));

        // With the big option, the close button is resized to a 35 dp square.
        if (mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams layoutParams = ad_close.getLayoutParams();
            layoutParams.height = DeviceUtil.dpTopx(act, 35f);
            layoutParams.width = DeviceUtil.dpTopx(act, 35f);
            ad_close.setLayoutParams(layoutParams);
        }
        // The close button stays hidden until the handler's countdown reaches zero.
        ad_close.setVisibility(View.GONE);

        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    OtherUtil.LogErr("pop dismiss");
                    mPopWindow.dismiss();
                }
            }
        });

        // Full width and content height. The background drawable together with outside-touchable
        // lets a touch outside the popup dismiss it.
        mPopWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, false);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // After every dismissal, whether from the close button or an outside touch, the next ad is
        // preloaded silently, so the following showPopWinAd can show it at once.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                m_isShowingAd = false;
                preLoadAd(viewRoot, act, true);
            }
        });
    }

    private void showPopView(final View viewRoot, final Context act) {
        ((Activity) act).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPopWindow != null) {
                    m_isShowingAd = true;
                    // A shown popup is used up; the next one comes from the reload its dismissal
                    // starts.
                    m_isAdReady = false;
                    DotUtil.sendEvent(pop_ad_show);
                    // Starts the close-button countdown at the same moment the popup appears.
                    handler.sendEmptyMessage(0);
                    mPopWindow.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    public void showPopWinAd(final View viewRoot, final Context act) {
        // Without a network connection, nothing is shown or loaded.
        if (!NetUtils.isNetworkConnected(act)) {
            OtherUtil.LogErr("show pop ad no network");
            return;
        } else {
            OtherUtil.LogErr("show pop ad");
        }

        if(m_isAdReady) {
            showPopView(viewRoot, act);
        }else{
            // Not ready, so a load starts with preload false, and a Facebook success will then
            // show the popup.
            preLoadAd(viewRoot, act, false);
        }
    }

    public void preLoadAd(final View viewRoot, final Context act, boolean isPreLoadAd) {
        if(act == null){
            return;
        }

        // With no strategy id, both slots come from the configured pop list: "x,y" gives x for
        // Facebook and y for AdMob, while a single entry leaves a one-element array and disables
        // AdMob.
        if(mPlacementIdBean.getPlacementId().equalsIgnoreCase("")){
            m_placementId = AdConfig.s_fb_pop_ad_id.split(",");
        }else{
            // Otherwise slot 0 comes from the strategy, and slot 1 is overwritten only when the
            // inner ad list has a second entry.
            m_placementId[0] = mPlacementIdBean.getPlacementId();
            if(AdConfig.s_fb_inner_ad_id.split(",").length > 1){
                m_placementId[1] = AdConfig.s_fb_inner_ad_id.split(",")[1];
            }
        }

        // Trace: at count 0, Facebook loads; if it fails, AdMob runs and the count becomes 1. The
        // next two preloads go straight to AdMob (count 2, then 3), and the one after that resets
        // to 0 and tries Facebook again.
        if(m_loadAdmobCount > 2){
            m_loadAdmobCount = 0;
        }

        if(m_loadAdmobCount == 0){
            loadFbAd(viewRoot, act);
        }else{
            if(m_placementId.length == 2 && m_placementId[1] != null){
                loadAdmob(viewRoot, act);
            }
        }

        // The flag is stored for the request just started; the Facebook success callback reads it
        // to decide whether to show.
        m_isPreload = isPreLoadAd;
    }

    private void loadFbAd(final View viewRoot, final Context act){
        // An earlier load still in flight is destroyed, so only the newest ad reports back.
        if (m_NativeAd != null) {
            m_NativeAd.destroy();
        }
        m_NativeAd = new NativeAd(act, m_placementId[0]);
        m_NativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // On a Facebook failure, AdMob is tried when an AdMob id is present; that load
                // raises m_loadAdmobCount, which steers the next preloads to AdMob.
                m_isAdReady = false;
                OtherUtil.LogErr("load pop ad error:" + error.getErrorCode() + " msg:" + error.getErrorMessage());

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", error.getErrorCode());
                    jsonObj.put("msg", error.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(pop_ad_load_error_fb, jsonObj);

                if(m_placementId.length == 2 && m_placementId[1] != null){
                    loadAdmob(viewRoot, act);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load pop ad ready");
                DotUtil.sendEvent(pop_ad_loaded_fb);
                m_isAdReady = true;
                m_loadAdCount = 0;
                // Views are rebuilt only on success, so the previous popup's views are replaced by
                // fresh ones for this ad.
                initFbAdViews(viewRoot, act);
                if(!m_isPreload){
                    showPopView(viewRoot, act);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        OtherUtil.LogErr("loading pop ad:" + m_placementId[0]);
        DotUtil.sendEvent(pop_ad_request_fb);
        m_NativeAd.loadAd();
    }

    private void loadAdmob(final View viewRoot, final Context act){
        // Incremented before the request, so a failed AdMob load still advances the rotation in
        // preLoadAd.
        m_loadAdmobCount++;
        AdLoader adLoader = new AdLoader.Builder(act, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        OtherUtil.LogErr("load pop ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(pop_ad_loaded_admob);
                        // Marks the ad ready and builds its views but does not show it; it appears
                        // on the next showPopWinAd.
                        m_isAdReady = true;
                        initAdMobViews(viewRoot, act, ad);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        OtherUtil.LogErr("load pop ad err code:", errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(pop_ad_load_error_admob, jsonObj);
                        // A failed AdMob load leaves the ad not ready; nothing else is retried
                        // here.
                        m_isAdReady = false;
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        OtherUtil.LogErr("start load pop ad:", m_placementId[1]);
        DotUtil.sendEvent(pop_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void initFbAdViews(final View viewRoot, final Context act) {
        // A fresh popup and view set is built before the Facebook assets are bound to them.
        initViews(viewRoot, act);

        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());
        ad_open.setText(m_NativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdCoverImage(), ad_image);
        List<View> list = new ArrayList<View>();
        // When getPAction is false, title, description, cover and icon are clickable along with
        // the button; otherwise only the button is.
        if(!mPlacementIdBean.getPAction()) {
            list.add(ad_title);
            list.add(ad_desc);
            list.add(ad_image);
            list.add(ad_icon);
        }
        if(!mPlacementIdBean.getPAction()) {
            m_NativeAd.registerViewForInteraction(ad_open, list);
        }else{
            m_NativeAd.registerViewForInteraction(ad_open);
        }
    }

    private void initAdMobViews(final View viewRoot, final Context act, NativeContentAd ad) {
        initViews(viewRoot, act);

        // AdMob tracks clicks and impressions through this wrapper, so the asset views must sit
        // inside it and be registered on it.
        NativeContentAdView nativeContentAdView = new NativeContentAdView(act);

        if (ad_title != null) {
            ad_title.setText(ad.getHeadline());
        }

        if (ad_desc != null) {
            ad_desc.setText(ad.getBody());
        }

        if (ad_open != null) {
            ad_open.setText(ad.getCallToAction());
        }

        // The first image, if any, becomes the cover; an empty image list or a missing drawable
        // leaves the layout's default.
        if (ad_image != null && !ad.getImages().isEmpty() && ad.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(ad.getImages().get(0).getDrawable());
        }

        if (ad_icon != null && ad.getLogo() != null && ad.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(ad.getLogo().getDrawable());
        }

        // With getPAction true, only the call-to-action view is registered, so only it is
        // clickable.
        if(!mPlacementIdBean.getPAction()) {
            nativeContentAdView.setHeadlineView(ad_title);
            nativeContentAdView.setBodyView(ad_desc);
            nativeContentAdView.setLogoView(ad_icon);
            nativeContentAdView.setImageView(ad_image);
        }
        nativeContentAdView.setCallToActionView(ad_open);

        // A view can have only one parent, so the frame is detached before it is wrapped;
        // removeAllViews clears every child of that parent, not just the frame.
        if (ad_frameLayout.getParent() != null) {
            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
        }
        nativeContentAdView.addView(ad_frameLayout);
        nativeContentAdView.setNativeAd(ad);

        // The wrapper, holding the ad frame, is placed back into the freshly inflated popup root.
        ad_rootLayout.addView(nativeContentAdView);
    }
}
