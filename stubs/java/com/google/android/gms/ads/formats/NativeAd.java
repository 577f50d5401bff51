/** Stand-in for AdMob's native NativeAd: the base of NativeContentAd and home of its Image type. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An ad image as the code reads it. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
