/** Stand-in for AdMob's AdRequest: carries nothing; the unit id alone decides a fill. */
package com.google.android.gms.ads;

public final class AdRequest {
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
