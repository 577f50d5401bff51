package alroto.com.outlibrary.ad;

/**
 * The video ad id from the delivery data; null until OutManager has stored one.
 */
public class AdUtil {
    /**
     * Static and memory-only: each new process starts with null.
     */
    private static String s_video_ad_id = null;

    public static String getAdVideoAdId() {
        return s_video_ad_id;
    }

    public static void setAdVideoAdId(String videoAdId) {
        s_video_ad_id = videoAdId;
    }
}
