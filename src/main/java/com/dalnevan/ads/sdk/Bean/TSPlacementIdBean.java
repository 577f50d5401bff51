/*
 * Holds one ad placement's settings as mutable fields with preset defaults, read and written only
 * through plain setters and getters, and toString joins most of them into one log line. The
 * screen* group is read by TSRunService to pace, gate and cap its repeated inner-ad display. No
 * setter checks ranges, so any int, double or null String is stored as given.
 */
package com.dalnevan.ads.sdk.Bean;

public class TSPlacementIdBean {
    private String p_id;
    private boolean p_back = true;
    private int p_back_time = 0;
    private boolean p_big = true;
    private boolean p_action = true;
    private int p_time = 0;
    /**
     * The two inval defaults are 100 and 10; no reader of these values is in this code, so their
     * unit is not fixed here.
     */
    private int p_videoInvalTime = 100;
    private int p_instlInvalTime = 10;

    /**
     * The cover and clickable flags start at 0 or false, so a caller must opt in to each one
     * explicitly.
     */
    private int p_cover_rate = 0;
    private boolean p_cover_clickable = false;
    private boolean p_icon_clickable = false;
    private boolean p_title_clickable = false;
    private boolean p_desc_clickable = false;

    private String placementId = "";
    /**
     * TSRunService multiplies this by 60 * 1000, so it is in minutes: the default 2 becomes 120000
     * ms between displays, 0 allows a display on every 5 s tick, and a negative value leaves the
     * service's previous interval in place.
     */
    private int screenIntervalTime = 2;
    /**
     * The daily cap that TSRunService compares against its stored show count; once the count
     * reaches 30 by default, its loop ends.
     */
    private int screenNum = 30;
    private double screenOpenTime = 0.1;
    /**
     * When false, TSRunService stops its loop on the next due check and does not reschedule it.
     */
    private boolean screenOpen = true;

    public TSPlacementIdBean() {

    }

    /**
     * Every field except p_id keeps its declared default.
     */
    public TSPlacementIdBean(String id) {
        this.p_id = id;
    }

    /**
     * Only four fields are set here; p_back_time, p_action, the cover fields and all screen*
     * fields keep their defaults.
     */
    public TSPlacementIdBean(String id, boolean back, boolean p_big, int time) {
        this.p_id = id;
        this.p_back = back;
        this.p_big = p_big;
        this.p_time = time;
    }

    @Override
    public String toString() {
        // p_time is labelled closeTime, and p_videoInvalTime and p_cover_clickable are left out.
        // Some labels have no leading space, so adjacent values run together, for example
        // "closeTime:0cover_rate:0".
        return "pid:" +
                p_id +
                " back:" +
                p_back +
                " p_back_time:" +
                p_back_time +
                " big:" +
                p_big +
                " action:" +
                p_action +
                " closeTime:" +
                p_time +
                "cover_rate:" +
                p_cover_rate +
                "  iconclickable:" +
                p_icon_clickable +
                "title_clickable:" +
                p_title_clickable +
                " desc_clickable:" +
                p_desc_clickable +
                " placementID:" +
                placementId +
                " sItime:" +
                screenIntervalTime +
                " sNum:" +
                screenNum +
                " sopenTime:" +
                screenOpenTime +
                " sopen:" +
                screenOpen +
                " instlInvalTimes" +
                p_instlInvalTime;
    }

    public void setPid(String pid) {
        this.p_id = pid;
    }

    public void setPBack(boolean isBack) {
        this.p_back = isBack;
    }

    public void setPBack_Time(int in) {
        this.p_back_time = in;
    }

    public void setPbig(boolean big) {
        this.p_big = big;
    }

    public void setPAction(boolean action) {
        this.p_action = action;
    }

    public void setPTime(int i) {
        this.p_time = i;
    }

    public void setPCoverRate(int rate) {
        this.p_cover_rate = rate;
    }

    public void setPIconClickable(boolean clickable) {
        this.p_icon_clickable = clickable;
    }

    public void setPTitleClickable(boolean clickable) {
        this.p_title_clickable = clickable;
    }

    public void setPDescClickable(boolean clickable) {
        this.p_desc_clickable = clickable;
    }

    public void setPVideoInvalTime(int invalTime) {
        this.p_videoInvalTime = invalTime;
    }

    public void setPInstlInvalTime(int instlInvalTime) {
        this.p_instlInvalTime = instlInvalTime;
    }

    /**
     * Returns p_id, which is separate from placementId. It is null unless set through a
     * constructor or setPid.
     */
    public String getPId() {
        return this.p_id;
    }

    public boolean getPBack() {
        return this.p_back;
    }

    public int getPBack_Time() {
        return this.p_back_time;
    }

    public int getPCoverRate() {
        return this.p_cover_rate;
    }

    public boolean getPIconClickable() {
        return this.p_icon_clickable;
    }

    /**
     * Unlike the other getters, these two lack the P prefix, so callers must use these exact
     * names.
     */
    public boolean getTitleClickable() {
        return this.p_title_clickable;
    }

    public boolean getDescClickable() {
        return this.p_desc_clickable;
    }

    public int getPVideoInvalTime() {
        return p_videoInvalTime;
    }

    public int getPInstlInvalTime() {
        return p_instlInvalTime;
    }

    public boolean getPBig() {
        return this.p_big;
    }

    public boolean getPAction() {
        return this.p_action;
    }

    public int getPTime() {
        return this.p_time;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Returns placementId, the value stored by setPlacementId, not p_id.
     */
    public String getPlacementId() {
        return this.placementId;
    }

    public void setScreenIntervalTime(int screenIntervalTime) {
        this.screenIntervalTime = screenIntervalTime;
    }

    public int getScreenIntervalTime() {
        return this.screenIntervalTime;
    }

    public void setScreenNum(int num) {
        this.screenNum = num;
    }

    public int getScreenNum() {
        return this.screenNum;
    }

    public void setScreenOpenTime(double openTime) {
        this.screenOpenTime = openTime;
    }

    public double getScreenOpenTime() {
        return this.screenOpenTime;
    }

    public void setScreenOpen(boolean screenOpen) {
        this.screenOpen = screenOpen;
    }

    public boolean getScreenOpen() {
        return this.screenOpen;
    }
}
