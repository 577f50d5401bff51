package com.dalnevan.ads.sdk.Utils;

/**
 * App and device fields sent with every event dot; OtherUtil.DotInit fills them.
 */
public class TSAppEnv {
    /**
     * Empty until filled; until then they are sent as empty parameters.
     */
    public static String s_pkgName = "";
    public static String s_imei = "";
    public static String s_versionName = "";
}
