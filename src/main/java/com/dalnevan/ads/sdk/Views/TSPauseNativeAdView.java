/*
 * Shows a pause dialog holding one Facebook native ad. getInstance returns a shared instance whose
 * placement settings are read from the strategy when it is constructed. showNativePauseAd builds a
 * fresh dialog, starts the ad load and shows the dialog right away. When the load succeeds, the
 * listener fills in the text and images, registers the clickable views and swaps the placeholder
 * for the ad frame. Tapping the continue row, or starting the next show, dismisses the dialog and
 * destroys its ad; each stage of request, load, error and show sends a tracking event.
 */
package com.dalnevan.ads.sdk.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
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

public class TSPauseNativeAdView {
    private FrameLayout ad_fl;
    private ImageView ad_bg;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;
    private LinearLayout ll_continue;

    /**
     * Event names sent through DotUtil when a request starts, a load succeeds, a load fails and
     * the dialog is shown.
     */
    private final String pause_ad_request = "pause_ad_request";
    private final String pause_ad_loaded = "pause_ad_loaded";
    private final String pause_ad_load_error = "pause_ad_load_error";
    private final String pause_ad_show = "pause_ad_show";

    /**
     * Holds the dialog and the ad between calls, so a later show can close and destroy what an
     * earlier one left open.
     */
    private static TSPauseNativeAdView s_pause_native_adview;
    private Dialog mPopDialog;
    private NativeAd m_NativeAd;

    /**
     * Placement actually requested by the latest load; the success log prints it.
     */
    private String m_curPlacementId = "";

    /**
     * Read once in the constructor; loadAd uses its placement id and initAdViews uses its action
     * flag.
     */
    private TSPlacementIdBean mPlacementIdBean;

    public TSPauseNativeAdView() {
        mPlacementIdBean = TSAdStrategy.getInstance().getPlacementBean(AdConfig.s_fb_pause_ad_id);
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static TSPauseNativeAdView getInstance() {
        if(s_pause_native_adview == null) {
            s_pause_native_adview = new TSPauseNativeAdView();
        }
        return s_pause_native_adview;
    }

    /**
     * Also destroys the dialog's ad, so a load still in flight never reports back.
     */
    private void popViewDismiss() {
        if(mPopDialog != null){
            mPopDialog.dismiss();
        }
        if(m_NativeAd != null){
            m_NativeAd.destroy();
        }
    }

    public void initView(Context act){
        // A dialog still open from an earlier show is closed before it is replaced.
        popViewDismiss();
        // The style, the layout and every view id below are looked up by name through
        // TSResourceUtil, so these names must exist in the app's resources.
        mPopDialog = new Dialog(act, TSResourceUtil.getStyle(act, "cdts_dialog_pop"));
        mPopDialog.setContentView(TSResourceUtil.getLayout(act, "cdts_pause_view"));

        ad_fl = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pasue_view_ad_fl"));
        ad_bg  = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_bg"));
        ad_choice = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_choice"));
        ad_icon = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_logo"));
        ad_image = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_cover"));
        ad_title = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_title"));
        ad_desc = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_desc"));
        ad_open = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_action"));
        ll_continue = mPopDialog.findViewById(TSResourceUtil.getId(act, "cdts_pause_view_ad_continue"));

        // A touch outside the dialog does not close it.
        mPopDialog.setCanceledOnTouchOutside(false);
        mPopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key whenever the repeat count is 0, so pressing
                // back does not cancel the dialog and the continue row is the way out.
                return keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0;
            }
        });

        // Continue both closes the dialog and destroys the ad through popViewDismiss.
        ll_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popViewDismiss();
            }
        });
    }

    /**
     * The order matters. The views must exist before loadAd, because the load callback writes
     * into them. The dialog is shown at once with its placeholder and filled in when the load
     * completes.
     */
    public synchronized void showNativePauseAd(Context act) {
        OtherUtil.LogErr("show pause ad ");

        initView(act);
        loadAd(act);
        showAdDialog();
    }

    private void loadAd(final Context act){
        // An empty placement id from the strategy falls back to the configured pause id.
        if(mPlacementIdBean.getPlacementId().equalsIgnoreCase("")){
            m_curPlacementId = AdConfig.s_fb_pause_ad_id;
        }else{
            m_curPlacementId = mPlacementIdBean.getPlacementId();
        }

        OtherUtil.LogErr("loading pause ad:", m_curPlacementId);

        DotUtil.sendEvent(pause_ad_request);

        m_NativeAd = new NativeAd(act, m_curPlacementId);
        m_NativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                OtherUtil.LogErr("load pause ad error:" + error.getErrorCode() + " msg:" + error.getErrorMessage());

                // The error code and message travel as the event's JSON extra; if building it
                // fails, the event is still sent with whatever was added.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("code", error.getErrorCode());
                    jsonObj.put("msg", error.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DotUtil.sendEventWithExtra(pause_ad_load_error, jsonObj);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OtherUtil.LogErr("load pause ad ready:" + m_curPlacementId);
                DotUtil.sendEvent(pause_ad_loaded);
                // Fills the views created by initView; by this time the dialog is usually already
                // on screen showing its placeholder.
                initAdViews(act);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        m_NativeAd.loadAd();
    }

    private void initAdViews(Context act){
        ad_title.setText(m_NativeAd.getAdTitle());
        ad_desc.setText(m_NativeAd.getAdBody());
        ad_open.setText(m_NativeAd.getAdCallToAction());

        // The AdChoices icon, app icon and cover image are downloaded into their image views by
        // the SDK helper.
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(m_NativeAd.getAdCoverImage(), ad_image);
        List<View> list = new ArrayList<View>();
        // When getPAction is false, the title, description, cover and icon become clickable along
        // with the action button; when it is true, only the button is registered.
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

        // The ad frame is revealed and the placeholder background hidden only once content has
        // arrived.
        ad_fl.setVisibility(View.VISIBLE);
        ad_bg.setVisibility(View.GONE);
    }

    private void showAdDialog(){
        DotUtil.sendEvent(pause_ad_show);

        // A failure to show is printed and swallowed, so the caller carries on without the dialog.
        try {
            mPopDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
