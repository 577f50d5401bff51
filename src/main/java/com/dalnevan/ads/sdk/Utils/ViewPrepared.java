package com.dalnevan.ads.sdk.Utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for a view's first layout, for callers that need its measured size or position.
 */
public class ViewPrepared {
    public interface OnPreDrawFinishListener {
        void onPreDrawFinish(int width, int height);
    }

    /**
     * Calls the listener once, just before the view is first drawn, then stops listening.
     */
    public void asyncPrepare(final View view, final OnPreDrawFinishListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed before notifying, so a listener that causes another draw is not called a
                // second time.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                listener.onPreDrawFinish(view.getWidth(), view.getHeight());
                // true lets this frame draw.
                return true;
            }
        });
    }
}
