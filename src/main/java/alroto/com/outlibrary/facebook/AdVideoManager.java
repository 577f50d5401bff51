/*
 * Loads and shows a full-screen video ad from the VideoAd SDK through static state that both
 * methods share: the last non-null context, one cached VideoAd and a ready flag. showVideoAd plays
 * the cached ad when it is ready. Otherwise it starts a load that shows the ad on arrival. When
 * playback finishes, the ad reloads without showing, so a later call can play it at once. Contexts
 * passed in are cast to Activity.
 */
package alroto.com.outlibrary.facebook;

import android.app.Activity;
import android.content.Context;

import com.aiming.mdt.sdk.ad.videoad.VideoAd;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;

import alroto.com.outlibrary.ad.AdUtil;
import alroto.com.outlibrary.util.Logger;

public class AdVideoManager {
    private static Context s_context = null;
    private static boolean mIsAdReady = false;
    private static VideoAd s_videoAd = null;

    public synchronized static void showVideoAd(Context context) {
        if (context != null) {
            s_context = context;
        }
        if (s_videoAd != null && mIsAdReady) {
            Logger.d("s_videoAd != null");
            try {
                // If showing throws, the ad is destroyed and cleared, so the next call builds a
                // fresh VideoAd.
                s_videoAd.show((Activity) s_context);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    s_videoAd.destroy(s_context);
                    s_videoAd = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            Logger.d("s_videoAd == null");
            preLoadVideoAd(s_context, true);
        }
    }

    public synchronized static void preLoadVideoAd(final Context context, final boolean show) {
        // With no configured ID nothing loads, and a pending show request is dropped.
        if (AdUtil.getAdVideoAdId() == null || AdUtil.getAdVideoAdId().equalsIgnoreCase("")) {
            Logger.d("s_video_ad_id == null");
            return;
        }
        if (context != null) {
            s_context = context;
        }
        Logger.d("video ad load:" + AdUtil.getAdVideoAdId());
        // The existing VideoAd is reused, but the listener is replaced on each call, so the show
        // flag from the latest call applies.
        if (s_videoAd == null) {
            s_videoAd = new VideoAd(s_context, AdUtil.getAdVideoAdId());
        }
        s_videoAd.setListener(new VideoAdListener() {

            // 广告加载成功
            @Override
            public void onADReady() {
                mIsAdReady = true;
                Logger.d("video ad ready");
                if (show) {
                    // Shows using the context passed to this call, not the shared one.
                    s_videoAd.show((Activity) context);
                }
            }

            // 点击广告
            @Override
            public void onADClick() {
            }

            // 广告加载失败,msg为错误信息
            @Override
            public void onADFail(String msg) {
                mIsAdReady = false;
                Logger.d("video ad fail:" + msg);
            }

            // 广告播放完毕
            @Override
            public void onAdFinish() {
                mIsAdReady = false;
                Logger.d("video ad finish");
                // Reloads without showing, so the next showVideoAd finds a ready ad.
                preLoadVideoAd(context, false);
            }
        });
        s_videoAd.loadAd((Activity) s_context);
    }
}
