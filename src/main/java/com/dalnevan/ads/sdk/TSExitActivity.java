/*
 * Shows an exit screen, filling one shared set of views with a native ad. onCreate first uses an
 * ad preloaded in TSExitNativeAdCache, where type 0 is a Facebook ad and type 1 an AdMob content
 * ad. Otherwise it requests a Facebook ad and, only when that fails and a second placement is
 * configured, an AdMob ad. Each request, load, error and display is reported through DotUtil.
 * Until an ad is shown, the default layout stays visible, and both exit buttons release the
 * Facebook ad, clear the pop cache and finish.
 */
package com.dalnevan.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dalnevan.ads.sdk.Strategy.TSExitNativeAdCache;
import com.dalnevan.ads.sdk.Strategy.TSPopNativeAdCache;
import com.dalnevan.ads.sdk.Utils.AdConfig;
import com.dalnevan.ads.sdk.Utils.DotUtil;
import com.dalnevan.ads.sdk.Utils.OtherUtil;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit Activity
 */
public class TSExitActivity extends Activity {

    /**
     * The fallback layout, visible until an ad fills the screen. Either show method hides it.
     */
    private RelativeLayout ad_default;
    /**
     * Made visible when an ad is shown. On the AdMob path the wrapping NativeContentAdView is
     * added here.
     */
    private FrameLayout ad_rootLayout;
    /**
     * Holds the ad's content views. On the AdMob path it is moved inside a NativeContentAdView.
     */
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_image;
    private ImageView ad_icon;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private TextView ad_exit;
    /**
     * The exit button on the default layout. Like ad_exit, it calls exit().
     */
    private TextView cdts_exit_default_exit;
    /**
     * Event names sent through DotUtil for the request, load and load error of each network and
     * for the final display.
     */
    private final String exit_ad_request_fb="exit_ad_request_fb";
    private final String exit_ad_loaded_fb="exit_ad_loaded_fb";
    private final String exit_ad_load_error_fb="exit_ad_load_error_fb";
    private final String exit_ad_request_admob="exit_ad_request_admob";
    private final String exit_ad_loaded_admob="exit_ad_loaded_admob";
    private final String exit_ad_load_error_admob="exit_ad_load_error_admob";
    private final String exit_ad_show="exit_ad_show";
    /**
     * Set only by loadFbAd. When a cached ad is shown it stays null, so exit and back do not
     * destroy that cached ad.
     */
    private NativeAd mNativeAd;
    private Context mContext;
    /**
     * The placement settings for the first configured exit id. Its placement id picks the Facebook
     * slot, and its PAction flag decides which views are clickable.
     */
    private TSPlacementIdBean mPlacementIdBean;
    /**
     * Slot 0 holds the Facebook placement and slot 1 the AdMob placement tried after Facebook
     * fails, when there is one.
     */
    private String[] m_placementId = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids are resolved by name through TSResourceUtil rather than by generated
        // resource constants.
        setContentView(TSResourceUtil.getLayout(this,"activity_cdtscdexit"));
        mContext = this;
        // Takes the first comma-separated id. For example, "A,B" looks up the settings for "A".
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_exit_ad_id.split(",")[0]);
        initViews();
        // The cached ad is used only when the cache is ready and the ad for its type is non-null.
        // Every other case falls through to a fresh Facebook request.
        if(TSExitNativeAdCache.getAdReady()) {
            if(TSExitNativeAdCache.getAdType()==0 && TSExitNativeAdCache.getNativeAd()!=null) {
                showNativeAd(TSExitNativeAdCache.getNativeAd());
            }
            else if(TSExitNativeAdCache.getAdType()==1 && TSExitNativeAdCache.getNativeContentAd()!=null) {
                showNativeContentAd(mContext,TSExitNativeAdCache.getNativeContentAd());
            } else {
                loadFbAd();
            }
        } else {
            loadFbAd();
        }
    }

    private void loadFbAd() {
        // With an empty bean id, both slots come from splitting the config. "A,B" gives ["A","B"],
        // while "A" alone gives a one-element array. Otherwise slot 0 is the bean's id, and slot 1
        // is the second configured id when there is one.
        if (mPlacementIdBean.getPlacementId().equalsIgnoreCase("")) {
            m_placementId = AdConfig.s_fb_exit_ad_id.split(",");
        } else {
            m_placementId[0] = mPlacementIdBean.getPlacementId();
            if(AdConfig.s_fb_exit_ad_id.split(",").length>1){
                m_placementId[1] = AdConfig.s_fb_exit_ad_id.split(",")[1];
            }
        }
        // Requests slot 0 as a Facebook native ad. The listener below must be attached before
        // loadAd so that the callbacks reach it.
        mNativeAd = new NativeAd(mContext, m_placementId[0]);
        mNativeAd.setAdListener(new AdListener() {
            // Reports the code and message as a JSON extra, then tries AdMob as a second attempt.
            @Override
            public void onError(Ad ad, AdError adError) {
                OtherUtil.LogErr( "load exit ad err code:" +adError.getErrorCode()+" msg:"+adError.getErrorMessage());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(exit_ad_load_error_fb,jsonObj);
                // Checks both the length and null because a one-element split array has no slot 1,
                // while the two-slot default array can hold null there.
                if (m_placementId.length > 1 && m_placementId[1] != null) {
                    loadAdMobAd(mContext);
                }
            }

            // The view filling uses the field mNativeAd, which is the same object this listener
            // was registered on.
            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load exit ad ready");
                DotUtil.sendEvent(exit_ad_loaded_fb);
                showNativeAd(mNativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        DotUtil.sendEvent(exit_ad_request_fb);
        OtherUtil.LogErr("start load exit ad");
        mNativeAd.loadAd();
    }

    /**
     * Loads slot 1 as an AdMob content ad. This is the last attempt: if it fails, the default
     * layout stays on screen.
     */
    private void loadAdMobAd(Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeAd) {
                        // Show the ad.
                        OtherUtil.LogErr("load exit ad ready:"+m_placementId[1]);
                        DotUtil.sendEvent(exit_ad_loaded_admob);
                        // The view filling happens here rather than in onAdLoaded below, which
                        // only reports the generic load.
                        showNativeContentAd(mContext,nativeAd);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    // Only logs and reports the error code. Nothing else is tried after this.
                    @Override
                    public void onAdFailedToLoad(int errCode) {
                        OtherUtil.LogErr("load exit ad err code:",errCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DotUtil.sendEventWithExtra(exit_ad_load_error_admob,jsonObj);
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        OtherUtil.LogErr("start load exit ad:",m_placementId[1]);
        DotUtil.sendEvent(exit_ad_request_admob);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void initViews() {
        // Each view is looked up by resource-name string. Both exit buttons lead to the same
        // exit() teardown.
        ad_default = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_default_re"));
        ad_rootLayout = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_fr"));
        ad_frameLayout = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_fl"));
        ad_choice = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_choices"));
        ad_image = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_image"));
        ad_icon = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_icon"));
        cdts_exit_default_exit = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_default_exit"));
        ad_title = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_title"));
        ad_desc = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_desc"));
        ad_open = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_open"));
        ad_exit = findViewById(TSResourceUtil.getId(mContext,"cdts_exit_ad_exit"));
        cdts_exit_default_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        ad_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Facebook path: sets the texts, downloads the AdChoices, icon and cover images into their
     * views, then registers the clickable area.
     */
    private void showNativeAd(NativeAd nativeAd) {
        ad_title.setText(nativeAd.getAdTitle());
        ad_desc.setText(nativeAd.getAdBody());
        ad_open.setText(nativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(),ad_choice);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),ad_icon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),ad_image);

        List<View> list = new ArrayList<>();
        // When PAction is false, the title, body, button, image and icon all open the ad. When it
        // is true, only the call-to-action button does.
        if(!mPlacementIdBean.getPAction()) {
            list.add(ad_title);
            list.add(ad_desc);
            list.add(ad_open);
            list.add(ad_image);
            list.add(ad_icon);
        }
        if (!mPlacementIdBean.getPAction()) {
            nativeAd.registerViewForInteraction(ad_open, list);
        }
        else {
            nativeAd.registerViewForInteraction(ad_open);
        }

        // Swaps the default layout for the ad container and reports the display.
        ad_rootLayout.setVisibility(View.VISIBLE);
        ad_default.setVisibility(View.GONE);
        OtherUtil.LogErr("exit ad show");
        DotUtil.sendEvent(exit_ad_show);
    }

    /**
     * AdMob path: fills the same views, then wraps the content frame in a NativeContentAdView so
     * the SDK can track the assets it was given.
     */
    private void showNativeContentAd(Context context,NativeContentAd admobAd)
    {
        NativeContentAdView adView = new NativeContentAdView(context);

        if(ad_title!=null) ad_title.setText(admobAd.getHeadline());
        if(ad_desc!=null) ad_desc.setText(admobAd.getBody());
        if(ad_open!=null) ad_open.setText(admobAd.getCallToAction());
        // Uses only the first image, and only when the list is non-empty and its drawable has
        // loaded.
        if(ad_image!=null && !admobAd.getImages().isEmpty() && admobAd.getImages().get(0).getDrawable()!=null) {
            ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
        }
        if(ad_icon!=null && admobAd.getLogo()!=null && admobAd.getLogo().getDrawable()!=null) {
            ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
        }
        // As on the Facebook path, the asset views are registered only when PAction is false. The
        // call-to-action view is always registered.
        if (!mPlacementIdBean.getPAction()) {
            adView.setHeadlineView(ad_title);
            adView.setBodyView(ad_desc);
            adView.setLogoView(ad_icon);
            adView.setImageView(ad_image);
        }
        adView.setCallToActionView(ad_open);

        // A view can have only one parent, so the frame is detached by clearing its current
        // FrameLayout parent before it is added to adView. Otherwise addView throws
        // IllegalStateException.
        if(ad_frameLayout.getParent()!=null) {
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);

        // Binds the ad after the asset views are registered, then attaches the wrapper to the
        // visible container.
        adView.setNativeAd(admobAd);
        ad_rootLayout.addView(adView);

        ad_rootLayout.setVisibility(View.VISIBLE);
        ad_default.setVisibility(View.GONE);
        OtherUtil.LogErr("exit ad show");
        DotUtil.sendEvent(exit_ad_show);
    }


    /**
     * Unlike the back button, this also clears the pop-native cache and reports the exit through
     * OtherUtil.DotExit before finishing.
     */
    private void exit() {
        if(mNativeAd!=null) {
            mNativeAd.destroy();
        }
        TSPopNativeAdCache.clearCache();
        OtherUtil.DotExit();
        finish();
    }

    /**
     * Back releases the Facebook ad and finishes; unlike exit() it neither clears the pop cache
     * nor sends the exit event.
     */
    @Override
    public void onBackPressed() {
        if(mNativeAd!=null) {
            mNativeAd.destroy();
        }
        finish();
    }
}
