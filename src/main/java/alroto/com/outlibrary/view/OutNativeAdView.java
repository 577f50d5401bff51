/*
 * Fills one native-ad layout either from the Facebook ad that AdManagerEx holds or from an AdMob
 * content ad passed in, so the view is ready before it is shown. Both paths call initViews first,
 * so each call inflates the layout anew and replaces the views and bindings of the call before it.
 * Layout and view ids are looked up by name in the host app's resources.
 */
package alroto.com.outlibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevan.ads.sdk.Utils.TSResourceUtil;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

import alroto.com.outlibrary.facebook.AdManagerEx;

/**
 * The out ad's view, built as soon as AdManagerEx has an ad and kept ready in the one instance.
 */
public class OutNativeAdView {
    /**
     * Created lazily by getInstance and kept for the life of the process, so its views outlive any
     * one screen.
     */
    private static OutNativeAdView s_out_native_ad_view = null;

    /**
     * Inflated with no parent, so it has no layout params until it is added to a container.
     */
    private View mAdView;
    /**
     * The root holds the frame; the AdMob path moves the frame out of the root into a
     * NativeContentAdView.
     */
    private FrameLayout ad_rootLayout;
    private FrameLayout ad_frameLayout;
    private ImageView ad_choice;
    private ImageView ad_icon;
    private ImageView ad_image;
    private TextView ad_title;
    private TextView ad_desc;
    private TextView ad_open;

    public static OutNativeAdView getInstance() {
        if (s_out_native_ad_view == null) {
            s_out_native_ad_view = new OutNativeAdView();
        }
        return s_out_native_ad_view;
    }

    /**
     * Re-inflates and re-finds every child, so anything built by an earlier preInit call is
     * dropped.
     */
    private void initViews(Context context) {
        mAdView = LayoutInflater.from(context).inflate(TSResourceUtil.getLayout(context, "out_native_ad_view"), null);
        ad_rootLayout = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_root"));
        ad_frameLayout = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_fl"));
        ad_choice = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_choice"));
        ad_icon = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_icon"));
        ad_image = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_cover"));
        ad_title = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_title"));
        ad_desc = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_desc"));
        ad_open = mAdView.findViewById(TSResourceUtil.getId(context, "out_ad_action"));
    }

    /**
     * From AdManagerEx's loaded Facebook ad; title, body, call-to-action, cover and icon take
     * clicks.
     */
    public void preInitAdViews(Context context) {
        // The ad must already be loaded: it is used below without a null check.
        NativeAd nativeAd = AdManagerEx.getInstance(context).getNativeAd();
        initViews(context);
        ad_title.setText(nativeAd.getAdTitle());
        ad_desc.setText(nativeAd.getAdBody());
        ad_open.setText(nativeAd.getAdCallToAction());

        // The three images are fetched from the ad's image URLs by the Facebook SDK's helper and
        // set into the ImageViews.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), ad_choice);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ad_icon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ad_image);

        // ad_choice is not in the list, so tapping the AdChoices icon is not counted as an ad
        // click.
        List<View> list = new ArrayList<>();
        list.add(ad_title);
        list.add(ad_desc);
        list.add(ad_open);
        list.add(ad_image);
        list.add(ad_icon);
        // ad_open is passed as the registered view, and the list narrows clicks to these five
        // views.
        nativeAd.registerViewForInteraction(ad_open, list);
    }

    /**
     * From an AdMob content ad, bound through a NativeContentAdView that wraps the ad frame.
     */
    public void preInitAdmobViews(Context context, NativeContentAd admobAd) {
        initViews(context);
        // A new wrapper each call; AdMob tracks the asset views registered on it below.
        NativeContentAdView adView = new NativeContentAdView(context);
        ad_title.setText(admobAd.getHeadline());
        ad_desc.setText(admobAd.getBody());
        ad_open.setText(admobAd.getCallToAction());
        // Only the first image is used, and only when its drawable is already loaded; otherwise
        // the cover keeps what the layout gives it.
        if (!admobAd.getImages().isEmpty() && admobAd.getImages().get(0).getDrawable() != null) {
            ad_image.setImageDrawable(admobAd.getImages().get(0).getDrawable());
        }
        // The same rule applies to the logo, which goes into the icon view.
        if (admobAd.getLogo() != null && admobAd.getLogo().getDrawable() != null) {
            ad_icon.setImageDrawable(admobAd.getLogo().getDrawable());
        }
        adView.setHeadlineView(ad_title);
        adView.setBodyView(ad_desc);
        adView.setLogoView(ad_icon);
        adView.setImageView(ad_image);
        adView.setCallToActionView(ad_open);

        // The frame moves from the root into adView, which then takes its place.
        ad_rootLayout.removeView(ad_frameLayout);
        // The frame must leave its old parent first, since a View can have only one parent and
        // addView would throw otherwise.
        adView.addView(ad_frameLayout);
        // Set after the asset views are registered and attached, so AdMob binds to those views.
        adView.setNativeAd(admobAd);
        // The frame now sits one level deeper: root, then adView, then frame.
        ad_rootLayout.addView(adView);
    }
}
