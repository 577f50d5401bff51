package alroto.com.outlibrary.point;

import android.content.Context;

import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.json.JSONObject;

/**
 * The out library's events go out through the SDK's dots. The SDK's app fields are filled first,
 * since the library can send before the SDK has started.
 */
public class DotUtil {
    public static void sendEvent(Context context, String event) {
        sendEventWithExtra(context, event, null);
    }

    public static void sendEventWithExtra(Context context, String event, JSONObject extra) {
        // Must run first, or an event sent before the SDK starts goes out with empty pkg, uid and
        // ver.
        OtherUtil.DotInit(context);
        com.dalnevan.ads.sdk.Utils.DotUtil.sendEventWithExtra(event, extra);
    }
}
