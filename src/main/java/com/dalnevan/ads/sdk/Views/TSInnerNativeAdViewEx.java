/*
 * Shows a full-screen native ad dialog and keeps one ad loaded for the next showing, using
 * Facebook Audience Network first and AdMob as a fallback. preLoadAd picks the placement IDs,
 * drops any earlier ad and starts a load. The load callbacks set the m_isAdReady and m_isLoadingAd
 * flags. showInnerAd then either hands off to a video or interstitial ad on set show counts, or
 * builds the dialog through showAdDialog, initView and one of the two populate methods. A show
 * count in SharedPref caps how many ads are loaded, and a Handler countdown delays the close
 * button and the back key.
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

public class TSInnerNativeAdViewEx {
    /**
     * Lazily created on the first getInstance call, so all callers share the ad objects, flags and
     * dialog held below.
     */
    private static TSInnerNativeAdViewEx s_Inner_native_adview;

    private NativeAd m_NativeAd;
    private NativeContentAd m_NativeContentAd;
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private ImageView ad_close;
    /**
     * Event names passed to DotUtil when a load is requested, succeeds or fails for each network,
     * and when the dialog is shown or fails to show.
     */
    private final String inner_ad_request_fb = "inner_ad_request_fb";
    private final String inner_ad_loaded_fb = "inner_ad_loaded_fb";
    private final String inner_ad_load_error_fb = "inner_ad_load_error_fb";
    private final String inner_ad_request_admob = "inner_ad_request_admob";
    private final String inner_ad_loaded_admob = "inner_ad_loaded_admob";
    private final String inner_ad_load_error_admob = "inner_ad_load_error_admob";
    private final String inner_ad_show = "inner_ad_show";
    private final String inner_ad_show_error = "inner_ad_show_error";
    /**
     * Read by the Facebook onAdLoaded callback when it runs: false means show the dialog at once,
     * true means only keep the ad ready.
     */
    private boolean m_isPreload = false;
    private boolean m_isLoadingAd = false;
    private boolean m_isAdReady = false;
    /**
     * Chooses the network in preLoadAd: 0 loads Facebook, and 1 loads AdMob directly. Each AdMob
     * load adds one, and a value of 2 or more is reset to 0.
     */
    private int m_loadAdmobCount;
    /**
     * Slot 0 holds the Facebook placement ID and slot 1 the AdMob unit ID. preLoadAd may replace
     * the whole array with the split config string, so its length can differ from 2.
     */
    private String[] m_placementId = new String[2];
    private Dialog mPopDialog;

    /**
     * Countdowns in 100 ms ticks, set in initView and counted down by the handler below.
     */
    private int mCloseIconTime = 0;
    private int mBackKeyTime = 0;

    private TSPlacementIdBean mPlacementIdBean;


    public static TSInnerNativeAdViewEx getInstance(){
        if (s_Inner_native_adview == null) {
            s_Inner_native_adview = new TSInnerNativeAdViewEx();
        }

        return s_Inner_native_adview;
    }



    /**
     * Runs two countdowns that resend themselves every 100 ms. For what 0, a value of 3000 from
     * getPTime gives 30 ticks, about 3 seconds, before the close button appears. For what 1, the
     * back key is ignored while mBackKeyTime is above zero.
     */
    Handler handler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mCloseIconTime <= 0) {
                    ad_close.setVisibility(View.VISIBLE);
                } else {
                    mCloseIconTime--;
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }else if (msg.what == 1){

                if(mBackKeyTime <= 0){
                    mBackKeyTime = 0;
                }else {
                    mBackKeyTime--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }

        }

    };

    /**
     * Clears the loading flag as well as closing the dialog, so the next preLoadAd or showInnerAd
     * is not treated as a load still in flight.
     */
    private void popViewDismiss(){
        m_isLoadingAd = false;
        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
    }


    /**
     * A new dialog is built on every show, so view fields always point at the current dialog.
     * mPlacementIdBean must already be set by preLoadAd or showInnerAd.
     */
    public void initView(final Context context){

        // Integer division turns milliseconds into 100 ms ticks, so a value below 100 gives 0 and
        // no delay.
        mCloseIconTime = mPlacementIdBean.getPTime() / 100;
        mBackKeyTime = mPlacementIdBean.getPBack_Time() /100;

        mPopDialog = new Dialog(context, TSResourceUtil.getStyle(context, "cdts_dialog_fullscreen"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(context, "cdts_inner_popview"));
        ad_rootLayout  = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_popview_ad_root"));
        ad_frameLayout = mPopDialog.findViewById(TSResourceUtil.getId(context ,"cdts_popview_ad_fl"));
        ad_choice     = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_fb_ad_choice"));
        ad_icon       = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_icon"));
        ad_image      = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_image"));
        ad_title      = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_title"));
        ad_desc       = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_desc"));
        ad_open       = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_ad_open"));
        ad_close      = mPopDialog.findViewById(TSResourceUtil.getId(context, "cdts_iv_popview_ad_exit"));

        // Big placements get a 35 dp close button, and the layout's own size is kept otherwise.
        if(mPlacementIdBean.getPBig()){

            ViewGroup.LayoutParams layoutParams = ad_close.getLayoutParams();
            layoutParams.height = DeviceUtil.dpTopx(context, 35);
            layoutParams.width = DeviceUtil.dpTopx(context, 35);
            ad_close.setLayoutParams(layoutParams);
        }

        // Hidden until handler message 0 counts mCloseIconTime down to zero.
        ad_close.setVisibility(View.GONE);

        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherUtil.LogErr("inner dialog dismiss");
                popViewDismiss();
                // Closing starts loading the next ad with isPreLoadAd true, so it is kept ready
                // and not shown straight away.
                preLoadAd(context,true);
            }
        });


        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event is handled, and returning true swallows it. Back is
                // swallowed completely when the placement disallows it. On key down, and on key up
                // while the back countdown is still running, it is also swallowed. Only a key up
                // after the countdown closes the dialog and preloads the next ad.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {

                    if(!mPlacementIdBean.getPBack()){
                        return true;
                    }

                    if(event.getAction() != KeyEvent.ACTION_UP){
                        return true;
                    }else{

                        if(mBackKeyTime > 0){
                            return true;
                        }

                        m_isLoadingAd = false;

                        popViewDismiss();
                        preLoadAd(context,true);
                    }
                    return false;
                }
                return false;

            }
        });

        // The window is set to the display's full pixel size, so the ad covers the screen whatever
        // size the layout declares.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = mPopDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        mPopDialog.getWindow().setAttributes(lp);

    }


    /**
     * Each call reads the persisted show count. With getPVideoInvalTime 5 and count 10, 10 % 5 ==
     * 0, so a video ad is shown and the count becomes 11, so the next call won't match again.
     * Video is checked before interstitial, so it wins when both intervals divide the count.
     * Otherwise a ready ad is shown, preferring Facebook, or a load is started that shows its
     * result when it arrives.
     */
    public synchronized void showInnerAd(final Context context)
    {
        if(!NetUtils.isNetworkConnected(context)){
            OtherUtil.LogErr("show inner ad no network");
            m_isLoadingAd = false;
            m_isAdReady = false;
            return;
        }
        // The strategy bean is looked up by the first comma-separated Facebook ID in AdConfig.
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_inner_ad_id.split(",")[0]);
        int inner_ad_show_times = SharedPref.getInt(context,"INNER_AD_SHOW_TIMES",0);
        if(inner_ad_show_times > 0 && mPlacementIdBean.getPVideoInvalTime() > 0 && inner_ad_show_times % mPlacementIdBean.getPVideoInvalTime() == 0)
        {
            OtherUtil.LogErr("show inner video");
            TSAdProxy.getInstance().showVideoAd(context);
            inner_ad_show_times ++ ;
            SharedPref.setInt(context,"INNER_AD_SHOW_TIMES",inner_ad_show_times);
        }
        else if(inner_ad_show_times > 0 && mPlacementIdBean.getPInstlInvalTime() > 0 && inner_ad_show_times % mPlacementIdBean.getPInstlInvalTime() == 0)
        {
            OtherUtil.LogErr("show interstitial ad");
            TSAdProxy.getInstance().showInterstitialAd(context);
            inner_ad_show_times ++ ;
            SharedPref.setInt(context,"INNER_AD_SHOW_TIMES",inner_ad_show_times);
        }
        else if(m_isAdReady)
        {
            if(m_NativeAd != null){
                showAdDialog(context,0);
                OtherUtil.LogErr("start show inner ad 0");
            }else if(m_NativeContentAd != null){
                showAdDialog(context,1);
                OtherUtil.LogErr("start show inner ad 1");
            }

        }
        else{
            preLoadAd(context,false);
        }
    }

    public boolean isLoadingAd()
    {
        return m_isLoadingAd;
    }

    public boolean isAdReady()
    {
        return m_isAdReady;
    }

    /**
     * Must run before any show, since it sets mPlacementIdBean and the placement IDs that the load
     * and view methods read.
     */
    public void preLoadAd(final Context context, boolean isPreLoadAd)
    {
        if(!NetUtils.isNetworkConnected(context)){
            OtherUtil.LogErr("show inner ad no network");
            m_isLoadingAd = false;
            m_isAdReady = false;
            return;
        }

        // This check runs after the network check, which already used the context.
        if(context == null){
            m_isLoadingAd = false;
            m_isAdReady = false;
            return;
        }


            String ad_id = AdConfig.s_fb_inner_ad_id.split(",")[0];
            mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(ad_id);

        // Once the persisted show count reaches getScreenNum, no further ad is loaded and both
        // flags are cleared.
        int inner_ad_show_times = SharedPref.getInt(context,"INNER_AD_SHOW_TIMES",0);
        if(inner_ad_show_times >= mPlacementIdBean.getScreenNum()){
            m_isLoadingAd = false;
            m_isAdReady = false;
            return;
        }

        // An empty placement ID in the bean means all comma-separated IDs from AdConfig are used.
        // Otherwise the bean's ID fills slot 0 and the config's second entry, if any, fills slot
        // 1.
        if(mPlacementIdBean.getPlacementId().equalsIgnoreCase("")){
            m_placementId = AdConfig.s_fb_inner_ad_id.split(",");
        }else{
            m_placementId[0] = mPlacementIdBean.getPlacementId();
            if(AdConfig.s_fb_inner_ad_id.split(",").length > 1){
                m_placementId[1] = AdConfig.s_fb_inner_ad_id.split(",")[1];
            }
        }

        // The order this gives is as follows. With count 0, Facebook loads. If it fails, the error
        // callback loads AdMob and count becomes 1. The next preload goes straight to AdMob and
        // count becomes 2, and the one after resets to 0 and tries Facebook again.
        if(m_loadAdmobCount >= 2){
            m_loadAdmobCount = 0;
        }

        // Both old ads are destroyed and nulled, so showInnerAd's null checks see only the ad from
        // this load.
        if(m_NativeAd != null)
        {
            m_NativeAd.destroy();
            m_NativeAd = null;
        }
        if(m_NativeContentAd != null)
        {
            m_NativeContentAd.destroy();
            m_NativeContentAd = null;
        }
        m_isAdReady = false;

        if(m_loadAdmobCount == 0){
            loadFbAd(context);
        }else if(m_loadAdmobCount != 0 && m_placementId.length == 2 && m_placementId[1] != null){
            loadAdmob(context);
        }

        // Set after the load is started, so the Facebook callback sees this value only if it runs
        // after this line.
        m_isPreload = isPreLoadAd;

    }

    /**
     * Replaces m_NativeAd with a new ad for slot 0. The listener below settles the flags and, on
     * error, falls back to AdMob.
     */
    private void loadFbAd(final Context context){
        m_isAdReady = false;
        m_isLoadingAd = true;
        m_NativeAd = new NativeAd(context, m_placementId[0]);
        m_NativeAd.setAdListener(new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError) {
                OtherUtil.LogErr( "load inner ad error:" + adError.getErrorCode() + " msg:" + adError.getErrorMessage());
                // The error code and message are sent with the error event.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", adError.getErrorCode());
                    jsonObj.put("msg", adError.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(inner_ad_load_error_fb, jsonObj);
                if(m_NativeAd != null)
                {
                    m_NativeAd.destroy();
                    m_NativeAd = null;
                }
                m_isLoadingAd = false ;
                m_isAdReady = false;

                // This fallback runs after m_loadAdmobCount has been checked in preLoadAd, so one
                // preLoadAd call can try both networks in turn.
                if(m_placementId.length == 2 && m_placementId[1] != null){
                    loadAdmob(context);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load inner ad ready:" + m_placementId[0]);
                DotUtil.sendEvent(inner_ad_loaded_fb);
                m_isAdReady = true;
                m_isLoadingAd = false;
                // A Facebook success resets the rotation, so the next preload starts with Facebook
                // again.
                m_loadAdmobCount = 0;
                if(!m_isPreload)
                {
                    showAdDialog(context,0);
                }
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
                // A click closes the dialog and preloads the next ad without showing it.
                popViewDismiss();
                preLoadAd(context,true);
            }
        });

        OtherUtil.LogErr("loading inner ad:",m_placementId[0]);
        DotUtil.sendEvent(inner_ad_request_fb);
        m_NativeAd.loadAd();

    }

    /**
     * The count is raised before the request, so it records every AdMob attempt, whether it
     * succeeds or not.
     */
    private void loadAdmob(final Context context){
        m_loadAdmobCount++;
        m_isLoadingAd = true;
        // Instantiate an AdLoader.Builder object
        AdLoader adLoader = new AdLoader.Builder(context, m_placementId[1])
                // Add a listener that's invoked when a native content ad has loaded.
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd admobAd) {
                        // Stores the ad and marks it ready without checking m_isPreload. It is
                        // shown by a later showInnerAd, through type 1.
                        OtherUtil.LogErr("load inner ad ready:" + m_placementId[1]);
                        DotUtil.sendEvent(inner_ad_loaded_admob);
                        m_isLoadingAd = false;
                        m_isAdReady = true;
                        m_NativeContentAd = admobAd;
                    }

                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClicked() {
                        popViewDismiss();
                        preLoadAd(context,true);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        OtherUtil.LogErr("load inner ad err code:",errorCode);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("code", errorCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the error code is sent, since this callback receives no message.
                        DotUtil.sendEventWithExtra(inner_ad_load_error_admob, jsonObj);
                        m_isLoadingAd = false;
                        m_isAdReady = false;
                        if(m_NativeContentAd != null)
                        {
                            m_NativeContentAd.destroy();
                            m_NativeContentAd = null;
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        // Only the loading flag changes here, and readiness comes from
                        // onContentAdLoaded.
                        m_isLoadingAd = false;
                    }

                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        OtherUtil.LogErr("start load inner ad:",m_placementId[1]);
        DotUtil.sendEvent(inner_ad_request_admob);
        // Start loading ads here...
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * initView builds a new dialog and view set for this showing, so the view fields below point
     * at the dialog about to be shown.
     */
    private void initFbAdViews(final Context context) {
        initView(context);

        // Each showing adds one to the persisted count that showInnerAd's interval checks and
        // preLoadAd's cap read.
        int inner_ad_show_times = SharedPref.getInt(context,"INNER_AD_SHOW_TIMES",0);
        inner_ad_show_times++;
        SharedPref.setInt(context,"INNER_AD_SHOW_TIMES",inner_ad_show_times);

        // Set the Text.
        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());
        ad_open.setText(m_NativeAd.getAdCallToAction());
        // Download and display the AdChoices and ad icons.
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdIcon(), ad_icon);
        // Download and display the cover image.
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdCoverImage(), ad_image);
        // Register the configured views and the CTA button to listen for clicks.
        List<View> allClickableView = new ArrayList<>();
        // When getPAction is false, title, description and icon are clickable as their flags
        // allow. When it is true, only the cover image can be. The cover image depends in both
        // cases on TSAdStrategy.getCanClickable with the placement's cover rate. The
        // call-to-action is added in every case.
        if(!mPlacementIdBean.getPAction()){
            if(mPlacementIdBean.getTitleClickable()){
                allClickableView.add(ad_title);
            }
            if(mPlacementIdBean.getDescClickable()){
                allClickableView.add(ad_desc);
            }
            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())){
                allClickableView.add(ad_image);
            }
            if(mPlacementIdBean.getPIconClickable()){
                allClickableView.add(ad_icon);
            }

        }else{
            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())){
                allClickableView.add(ad_image);
            }

        }

        allClickableView.add(ad_open);

        // ad_open is passed as the registered view, and the list decides which views respond to
        // clicks.
        m_NativeAd.registerViewForInteraction(ad_open,allClickableView);

    }

    /**
     * Takes the AdMob ad as a parameter. Apart from that, it follows the same steps as
     * initFbAdViews: a new dialog, one added to the show count, then the text and images.
     */
    private void initAdMobViews(final Context context,NativeContentAd admobAd){
        initView(context);

        int inner_ad_show_times = SharedPref.getInt(context,"INNER_AD_SHOW_TIMES",0);
        inner_ad_show_times++;
        SharedPref.setInt(context,"INNER_AD_SHOW_TIMES",inner_ad_show_times);

        NativeContentAdView adView = new NativeContentAdView(context);
        // Populate the ad views with data and register the native ad object
        // that contains the ad assets.
        if(ad_title != null){
            ad_title.setText(admobAd.getHeadline());
        }

        if(ad_desc != null){
            ad_desc.setText(admobAd.getBody());
        }

        if(ad_open != null){
            ad_open.setText(admobAd.getCallToAction());
        }
        // The first image's drawable is used only if the ad has images and that drawable is
        // present, and the logo is handled the same way.
        if(ad_image != null && !admobAd.getImages().isEmpty() && admobAd.getImages().get(0).getDrawable() != null){
            ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
        }

        if(ad_icon != null && admobAd.getLogo() != null && admobAd.getLogo().getDrawable() != null){
            ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
        }

        // AdMob treats only the asset views registered on adView as part of the ad. Assigning a
        // view here plays the role of the Facebook clickable list, with the same placement flags.
        if(!mPlacementIdBean.getPAction()){
            if(mPlacementIdBean.getTitleClickable()){
                adView.setHeadlineView(ad_title);
            }
            if(mPlacementIdBean.getDescClickable()){
                adView.setBodyView(ad_desc);
            }
            if(mPlacementIdBean.getPIconClickable()){
                adView.setLogoView(ad_icon);
            }
            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())){
                adView.setImageView(ad_image);
            }
        }else{
            if(TSAdStrategy.getCanClickable(mPlacementIdBean.getPCoverRate())){
                adView.setImageView(ad_image);
            }

        }

        adView.setCallToActionView(ad_open);

        // The content layout is detached from its inflated parent by clearing that parent, so it
        // can be put inside the NativeContentAdView. The ad view is then attached under the root
        // layout.
        if(ad_frameLayout.getParent() != null){
            ((FrameLayout)ad_frameLayout.getParent()).removeAllViews();
        }
        adView.addView(ad_frameLayout);
        adView.setNativeAd(admobAd);

        ad_rootLayout.addView(adView);
    }

    /**
     * type 0 shows the Facebook ad and type 1 the AdMob ad. m_isLoadingAd stays true while the
     * dialog is up, until popViewDismiss clears it.
     */
    private void showAdDialog(final Context context,int type)
    {
        m_isLoadingAd = true;

        try{

            // The cast requires an Activity. Any other Context throws ClassCastException, which
            // the catch below reports as a show error.
            if(((Activity)context).isFinishing()){
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }

            if(type == 0) {
                initFbAdViews(context);
            }else if(type == 1){
                initAdMobViews(context,m_NativeContentAd);
            }

            // Checked after the populate call, since that call's initView is what creates the
            // dialog.
            if(mPopDialog == null){
                m_isLoadingAd = false;
                m_isAdReady = false;
                return;
            }

            // Both countdowns start before the dialog appears, replacing any chain still pending.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);

            mPopDialog.show();

            OtherUtil.LogErr("show inner ad ");
            DotUtil.sendEvent(inner_ad_show);

        }catch (Exception e)
        {
            e.printStackTrace();
            m_isLoadingAd = false;
            // A failed showing clears readiness and resets the rotation, so the next preload
            // starts with Facebook.
            m_loadAdmobCount = 0;
            m_isAdReady = false;
            // The exception's message and localized message are sent with the show-error event.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("error", e.getMessage());
                jsonObj.put("error_local", e.getLocalizedMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            OtherUtil.LogErr("show inner ad error: " + e.getMessage());
            DotUtil.sendEventWithExtra(inner_ad_show_error, jsonObj);
        }
    }
}
