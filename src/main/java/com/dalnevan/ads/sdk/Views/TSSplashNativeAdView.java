/*
 * Shows a full-size native splash ad inside a FrameLayout, trying a Facebook Audience Network
 * placement first and, if that fails and a second id exists, an AdMob content ad. Construction
 * inflates the splash layout, resolves up to two placement ids from the comma-separated config
 * string and the strategy bean, and starts loading at once. Either success path fills the same
 * title, body, call-to-action and image views, makes the view visible, attaches the inflated
 * layout and calls the load-finish listener. The bean's action flag narrows the clickable area to
 * the call-to-action button, and each stage reports a request, loaded, error or show event by
 * name.
 */
package com.dalnevan.ads.sdk.Views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TSSplashNativeAdView extends FrameLayout {
    private Context mContext;

    private View view;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;

    /**
     * Kept as a field so the load callback can read the loaded ad's title, body and images and
     * register it for clicks.
     */
    private NativeAd mNativeAd;
    /**
     * Event names passed to DotUtil; both the Facebook and AdMob paths send the same names, so the
     * two networks report under one set of events.
     */
    private final String splash_ad_request = "splash_ad_request";
    private final String splash_ad_loaded = "splash_ad_loaded";
    private final String splash_ad_load_error = "splash_ad_load_error";
    private final String splash_ad_show = "splash_ad_show";

    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Slot 0 holds the Facebook placement and slot 1 the AdMob fallback; when the bean has no id
     * this array is replaced by the split config string, which may have only one element.
     */
    private String[] m_placementId = new String[2];
    /**
     * The constructor already starts loading, so a listener must be set before that asynchronous
     * load finishes to be notified; while null, loads finish without any callback.
     */
    private OnAdLoadFinishListener onAdLoadFinishListener = null;

    public interface OnAdLoadFinishListener {
        void onAdLoad();
    }

    public void setOnAdLoadFinishListener(OnAdLoadFinishListener onAdLoadFinishListener) {
        this.onAdLoadFinishListener = onAdLoadFinishListener;
    }

    public TSSplashNativeAdView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public TSSplashNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public TSSplashNativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Only the first comma-separated entry is used to look up the strategy bean, e.g. "A,B"
        // looks up "A".
        String ad_id = AdConfig.s_fb_splash_ad_id.split(",")[0];
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);

        view = LayoutInflater.from(mContext).inflate(TSResourceUtil.getLayout(mContext, "cdts_ad_splash"), null);
        // Inflating with a null parent discards the root's XML layout params, so MATCH_PARENT is
        // set here to fill this frame when the view is added later.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        ad_rootLayout = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_root"));

        ad_frameLayout = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_fl"));
        ad_choice = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_choices"));
        ad_icon = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_icon"));
        ad_image = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_image"));
        ad_title = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_title"));
        ad_desc = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_desc"));
        ad_open = view.findViewById(TSResourceUtil.getId(mContext, "cdts_splash_ad_open"));

        // An empty bean id means the config string supplies the ids as-is: "A,B" gives ["A","B"]
        // and "A" gives ["A"]. Otherwise the bean id fills slot 0 and slot 1 still comes from the
        // config's second entry, staying null when there is none.
        if (mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
            m_placementId = AdConfig.s_fb_splash_ad_id.split(",");
        } else {
            m_placementId[0] = mPlacementIdBean.getPlacementId();
            if (AdConfig.s_fb_splash_ad_id.split(",").length > 1) {
                m_placementId[1] = AdConfig.s_fb_splash_ad_id.split(",")[1];
            }
        }

        // Loading starts inside construction, so every instance issues a request as soon as it is
        // created.
        loadAd();
    }


    // 加载广告
    private void loadAd() {
        // With no usable first id nothing is requested at all, not even the AdMob fallback, and
        // the layout is never attached.
        if (m_placementId[0] != null && !m_placementId[0].equalsIgnoreCase("")) {
            mNativeAd = new NativeAd(mContext, m_placementId[0]);
            mNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    OtherUtil.LogErr("splash ad load failed code:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("code", adError.getErrorCode());
                        jsonObj.put("msg", adError.getErrorMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DotUtil.sendEventWithExtra(splash_ad_load_error, jsonObj);

                    // AdMob is tried only after a Facebook failure and only when a second id was
                    // resolved; the length check covers an array taken from a one-entry config
                    // string.
                    if (m_placementId.length > 1 && m_placementId[1] != null) {
                        loadAdMob();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    //开屏广告加载成功
                    DotUtil.sendEvent(splash_ad_loaded);

                    OtherUtil.LogErr("splash ad ready");

                    // Visibility is set only on success, so a failed load leaves whatever
                    // visibility the host layout gave this view.
                    setVisibility(VISIBLE);

                    ad_title.setText(mNativeAd.getAdTitle());
                    ad_desc.setText(mNativeAd.getAdBody());
                    ad_open.setText(mNativeAd.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdChoicesIcon(), ad_choice);
                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), ad_icon);
                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), ad_image);

                    //注册触发事件的view
                    List<View> clickableViews = new ArrayList<>();
                    // The bean is looked up again here rather than reusing mPlacementIdBean, and a
                    // null result is treated the same as an action flag of false.
                    TSPlacementIdBean bean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_splash_ad_id.split(",")[0]);
                    // With the flag false all five ad views accept clicks; with it true only the
                    // call-to-action button does, since it is added below in every case and may
                    // therefore appear twice in the list.
                    if (bean == null || !bean.getPAction()) {
                        clickableViews.add(ad_title);
                        clickableViews.add(ad_desc);
                        clickableViews.add(ad_open);
                        clickableViews.add(ad_image);
                        clickableViews.add(ad_icon);
                    }
                    clickableViews.add(ad_open);
                    // The call-to-action button is registered as the ad's view, with the list
                    // above deciding which views respond to clicks.
                    mNativeAd.registerViewForInteraction(ad_open, clickableViews);

                    // The inflated layout is attached only after the ad is filled, so none of it
                    // appears before a successful load.
                    addView(view);

                    OtherUtil.LogErr("splash ad show");
                    DotUtil.sendEvent(splash_ad_show);

                    // On this path the listener runs last, after the layout is attached and the
                    // show event sent.
                    if (onAdLoadFinishListener != null) {
                        onAdLoadFinishListener.onAdLoad();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // The request event precedes the load, so every attempt is counted before its loaded
            // or error event.
            DotUtil.sendEvent(splash_ad_request);
            OtherUtil.LogErr("start load splash ad:" + m_placementId[0]);
            mNativeAd.loadAd();
        }
    }


    /**
     * admob load ad
     */
    private void loadAdMob() {
        // Requests a single AdMob native content ad for the second id, reporting under the same
        // event names as the Facebook path.
        AdLoader adLoader = new AdLoader.Builder(mContext, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        // Unlike the Facebook path, the listener is notified before the ad's
                        // contents are placed and the layout attached.
                        if (onAdLoadFinishListener != null) {
                            onAdLoadFinishListener.onAdLoad();
                        }

                        OtherUtil.LogErr("load splash ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(splash_ad_loaded);

                        setVisibility(VISIBLE);

                        // A fresh NativeContentAdView wraps the existing ad frame so the views
                        // assigned to it below are the ones AdMob ties to this ad.
                        NativeContentAdView adView = new NativeContentAdView(mContext);

                        // Set the ad view's components.
                        if (ad_title != null) {
                            ad_title.setText(nativeContentAd.getHeadline());
                        }

                        if (ad_desc != null) {
                            ad_desc.setText(nativeContentAd.getBody());
                        }

                        if (ad_open != null) {
                            ad_open.setText(nativeContentAd.getCallToAction());
                        }

                        // The first image is used only when the list is non-empty and its drawable
                        // is present; otherwise the image view keeps what the layout gave it.
                        if (ad_image != null && !nativeContentAd.getImages().isEmpty()
                                && nativeContentAd.getImages().get(0).getDrawable() != null) {
                            ad_image.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                        }

                        if (ad_icon != null && nativeContentAd.getLogo() != null
                                && nativeContentAd.getLogo().getDrawable() != null) {
                            ad_icon.setImageDrawable(nativeContentAd.getLogo().getDrawable());
                        }

                        // Same rule as the Facebook path but using the bean fetched at
                        // construction: with the action flag set, only the call-to-action view is
                        // registered.
                        if (!mPlacementIdBean.getPAction()) {
                            adView.setHeadlineView(ad_title);
                            adView.setBodyView(ad_desc);
                            adView.setLogoView(ad_icon);
                            adView.setImageView(ad_image);
                        }
                        adView.setCallToActionView(ad_open);

                        // ad_frameLayout must be detached before it can be added to adView, which
                        // is done by clearing every child of its current parent, so any siblings
                        // there are removed too.
                        if (ad_frameLayout.getParent() != null) {
                            ((FrameLayout) ad_frameLayout.getParent()).removeAllViews();
                        }
                        adView.addView(ad_frameLayout);

                        // Call the NativeContentAdView's setNativeAd method to register the
                        // NativeAdObject.
                        adView.setNativeAd(nativeContentAd);

                        // adView, now holding the ad frame, goes into the root container before
                        // the whole inflated layout is attached to this view.
                        ad_rootLayout.addView(adView);

                        addView(view);

                        OtherUtil.LogErr("splash ad show");
                        DotUtil.sendEvent(splash_ad_show);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        //开屏广告加载失败
                        OtherUtil.LogErr("load splash ad err code:", errorCode);

                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On AdMob failure only the error code is reported and no further network
                        // is tried, so the view stays without content.
                        DotUtil.sendEventWithExtra(splash_ad_load_error, jsonObj);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        OtherUtil.LogErr("start load splash ad:", m_placementId[1]);

        DotUtil.sendEvent(splash_ad_request);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
