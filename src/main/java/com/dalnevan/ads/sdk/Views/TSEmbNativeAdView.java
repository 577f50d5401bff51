/*
 * Shows one native ad inside an inflated card that stays hidden until an ad is bound to it, trying
 * Facebook Audience Network first and an AdMob content ad when that fails. Only the AttributeSet
 * constructor runs initViews. initViews resolves the child views, applies size options from the
 * TSAdStrategy placement bean, picks the placement ids and starts the Facebook load. Each stage
 * (request, loaded, error, show) is reported through DotUtil using the event names held in the
 * constant fields. Clicking the ad or the close button hides the view, and no code here makes it
 * visible again except a new bind.
 */
package com.dalnevan.ads.sdk.Views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DeviceUtil;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSEmbNativeAdView extends FrameLayout {

    private  ImageView ad_close;
    private  ImageView ad_choice;

    private  TextView ad_open;
    private  TextView ad_title;
    private  TextView ad_desc;

    private  ImageView ad_image;
    private  ImageView ad_icon;

    private Context mContext;
    private NativeAd mNativeAd;
    private FrameLayout ad_frameLayout;
    private FrameLayout ad_rootLayout;
    private  View view;
    private TSPlacementIdBean mPlacementIdBean;

    private final String embedded_ad_request_fb = "embedded_ad_request_fb";
    private final String embedded_ad_loaded_fb = "embedded_ad_loaded_fb";
    private final String embedded_ad_load_error_fb = "embedded_ad_load_error_fb";

    private final String embedded_ad_request_admob = "embedded_ad_request_admob";
    private final String embedded_ad_loaded_admob = "embedded_ad_loaded_admob";
    private final String embedded_ad_load_error_admob = "embedded_ad_load_error_admob";

    private final String embedded_ad_show = "embedded_ad_show";


    /**
     * Only stores the context; this constructor inflates no layout and requests no ad.
     */
    public TSEmbNativeAdView(@NonNull Context context) {
        super(context);
        mContext = context;
    }
    public TSEmbNativeAdView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initViews();
    }
    /**
     * Slot 0 is the Facebook id and slot 1 the optional AdMob id; the array can be replaced by the
     * raw split config, whose length may differ from 2.
     */
    private String[] m_placementId = new String[2];
    private void initViews() {
        // The first comma-separated config entry is the key for the placement bean, which also
        // drives the close-button size and click registration below.
        String ad_id = AdConfig.s_fb_embedded_ad_id.split(",")[0];
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);
        view = LayoutInflater.from(mContext).inflate(TSResourceUtil.getLayout(mContext, "cdts_ad_embedded_view"), null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        addView(view);
        // Hidden until initFbAdViews or initAdMobViews binds an ad, so a failed load leaves no
        // empty card on screen.
        setVisibility(GONE);

        ad_rootLayout = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_root"));
        ad_frameLayout = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_fl"));
        ad_image = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_cover"));
        ad_icon = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_logo"));
        ad_choice = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_choice"));
        ad_title = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_title"));
        ad_desc = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_desc"));
        ad_open = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_action"));
        ad_close = view.findViewById(TSResourceUtil.getId(mContext, "cdts_embedded_ad_close"));
        // Big placements get a 35 dp square close button, converted to pixels for the current
        // density.
        if(mPlacementIdBean.getPBig()) {
            ViewGroup.LayoutParams lpA = ad_close.getLayoutParams();
            lpA.height = DeviceUtil.dpTopx(mContext,35);
            lpA.width = DeviceUtil.dpTopx(mContext,35);
            ad_close.setLayoutParams(lpA);
        }

        // Closing only hides the view; mNativeAd keeps its reference to the loaded ad.
        ad_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        // Same resolution as the banner view: config "a,b" with an empty bean id gives ["a","b"],
        // and with bean id "x" gives ["x","b"].
        if(mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
            m_placementId = AdConfig.s_fb_embedded_ad_id.split(",");
        } else {
            m_placementId[0] = mPlacementIdBean.getPlacementId();
            if(AdConfig.s_fb_embedded_ad_id.split(",").length>1) {
                m_placementId[1] = AdConfig.s_fb_embedded_ad_id.split(",")[1];
            }
        }
        loadFbAd();
    }

    /**
     * Each call creates a fresh NativeAd and replaces mNativeAd, which initFbAdViews reads once
     * loading succeeds.
     */
    private void loadFbAd() {
        mNativeAd = new NativeAd(mContext,m_placementId[0]);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                OtherUtil.LogErr("load embedded ad error code:"+adError.getErrorCode() + " msg:"+adError.getErrorMessage());
                // The error code and message are packed into a JSON extra; a JSONException is only
                // printed, and the event is still sent with whatever was put.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(embedded_ad_load_error_fb,jsonObj);
                // Falls back to AdMob only when the id array holds an AdMob id in slot 1.
                if (m_placementId.length == 2 && m_placementId[1] != null) {
                    // Config "a,b,c" with an empty bean id gives an array of length 3, so the
                    // exact length check means no AdMob fallback happens.
                    loadAdmob();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load embedded ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(embedded_ad_loaded_fb);
                initFbAdViews();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click hides the card until a later bind makes it visible again.
                setVisibility(GONE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        OtherUtil.LogErr("start load embedded ad");
        // The request event is sent before loadAd, so it precedes any loaded or error event for
        // this attempt.
        DotUtil.sendEvent(embedded_ad_request_fb);
        mNativeAd.loadAd();
    }
    private void initFbAdViews() {
        ad_title.setText(mNativeAd.getAdTitle());
        ad_desc.setText(mNativeAd.getAdBody());
        ad_open.setText(mNativeAd.getAdCallToAction());

        // The SDK helper downloads each image into its view, so the images may appear after the
        // card is already visible.
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), ad_image);
        List<View> list = new ArrayList<>();
        // When getPAction is false, the title, body, cover and icon are passed as the clickable
        // list together with the call-to-action view; when it is true, only the call-to-action
        // view is registered.
        if(!mPlacementIdBean.getPAction()) {
            list.add(ad_title);
            list.add(ad_desc);
            list.add(ad_image);
            list.add(ad_icon);
        }
        if(!mPlacementIdBean.getPAction()) {
            mNativeAd.registerViewForInteraction(ad_open,list);
        } else {
            mNativeAd.registerViewForInteraction(ad_open);
        }
        // Shown only after the texts and click registration are set, so the card never appears
        // without its text.
        setVisibility(VISIBLE);
        OtherUtil.LogErr("embedded ad show");
        DotUtil.sendEvent(embedded_ad_show);
    }

/*Admob Native Ad*/

    private void loadAdmob() {
        // Requests only the content-ad format for slot 1; the only caller reaches this after the
        // slot-1 null check.
        AdLoader adLoader = new AdLoader.Builder(mContext, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        OtherUtil.LogErr("load embedded ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(embedded_ad_loaded_admob);
                        initAdMobViews(mContext,nativeContentAd);
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Only a numeric error code is available here, so the JSON extra carries
                        // just a code field.
                        OtherUtil.LogErr("load embedded ad err code:",i);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", i);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(embedded_ad_load_error_admob,jsonObj);
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked(){
                        // Mirrors the Facebook path: a click hides the card.
                        setVisibility(GONE);
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        OtherUtil.LogErr("start load embedded ad:",m_placementId[1]);
        DotUtil.sendEvent(embedded_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Binds the AdMob content ad into the same child views used for Facebook, then wraps them in a
     * NativeContentAdView, which AdMob uses to attach clicks and impressions to its asset views.
     */
    private void initAdMobViews(Context context, NativeContentAd nativeContentAd) {
        NativeContentAdView adView = new NativeContentAdView(context);
        if(ad_title!=null) {
            ad_title.setText(nativeContentAd.getHeadline());
        }
        if(ad_desc!=null) {
            ad_desc.setText(nativeContentAd.getBody());
        }

        if(ad_open!=null) {
            ad_open.setText(nativeContentAd.getCallToAction());
        }

        if(ad_image!=null) {
            // Only the first image is used, and only when its drawable is already present;
            // otherwise the cover keeps whatever it showed before.
            if (!nativeContentAd.getImages().isEmpty() && nativeContentAd.getImages().get(0).getDrawable() != null) {
                ad_image.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
            }
        }

        if(ad_icon!=null) {
            if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null) {
                ad_icon.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            }
        }
        // Asset views other than the call-to-action are registered only when getPAction is false,
        // matching the Facebook click rule.
        if(!mPlacementIdBean.getPAction()) {
            adView.setHeadlineView(ad_title);
            adView.setBodyView(ad_desc);
            adView.setLogoView(ad_icon);
            adView.setImageView(ad_image);
        }
        adView.setCallToActionView(ad_open);
        // A view that has a parent cannot be added to another one. Clearing the parent detaches
        // ad_frameLayout but also removes every sibling in that parent, and the cast requires that
        // parent to be a FrameLayout.
        if(ad_frameLayout.getParent()!=null) {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        adView.setNativeAd(nativeContentAd);
        // The wrapper goes into the root layout, so ad_frameLayout now sits inside adView rather
        // than under its original parent.
        ad_rootLayout.addView(adView);
        setVisibility(VISIBLE);
        OtherUtil.LogErr("embedded ad show");
        DotUtil.sendEvent(embedded_ad_show);
    }

}
