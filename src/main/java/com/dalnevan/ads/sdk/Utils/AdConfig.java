/*
 * Holds ad placement ids and app settings as public static fields, all null or 0 until assigned
 * elsewhere; a null s_video_ad_id makes the video ad cache skip both loading and showing.
 */
package com.dalnevan.ads.sdk.Utils;

public class AdConfig {
    public static String s_video_ad_id = null;

    public static String s_fb_splash_ad_id = null;  //splash
    public static String s_fb_out_ad_id = null;     //outer
    public static String s_fb_pause_ad_id = null;   //pause
    public static String s_fb_banner_ad_id = null;
    public static String s_fb_inner_ad_id = null;  //inter
    public static String s_fb_embedded_ad_id = null;
    public static String s_fb_exit_ad_id = null;
    public static String s_fb_pop_ad_id = null;
    public static String s_fb_interstitial_ad_id = null;
    /**
     * Three fixed slots, each null until set.
     */
    public static String[] s_fb_instl_ad_id = new String[3];

    public static String s_app_name = null;
    public static String s_app_icon = null;
    public static String s_is_key = null;

    public static int s_inner_ad_show_type = 0;

}
