/**
 * Stand-in for AdMob's NativeContentAd: its headline is the unit id, its body "Sponsored" and its
 * call to action "Open"; it has no images. Clicks go to the AdListener of the loader that made it.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private boolean destroyed = false;

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** Made by AdLoader on a fill. */
    public NativeContentAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return adUnitId;
    }

    public String getBody() {
        return "Sponsored";
    }

    public String getCallToAction() {
        return "Open";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getLogo() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Called by NativeContentAdView when one of its asset views is clicked. */
    void reportClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }
}
