/*
 * Checks that a placement-config array, served at the path the SDK fetches for this package,
 * becomes one TSPlacementIdBean per adId, with each JSON flag and number mapped to a bean field.
 * OtherUtil.getAdConfig starts the fetch. The test then runs the main looper until the "full"
 * bean's close time reads 3000, which shows the config has been applied. Only after that are the
 * fields checked.
 */
package com.chess.newchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnevan.ads.sdk.Bean.TSPlacementIdBean;
import com.dalnevan.ads.sdk.Strategy.TSAdStrategy;
import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends WithServer {

    @Test
    public void servedArrayBecomesOneBeanPerPlacement() throws Exception {
        serve("images/lock/com.chess.newchess.json", "["
                + "{\"adId\": \"full\", \"backClickable\": 1, \"bigImgClickable\": 2, \"adClickInvalid\": 1,"
                + " \"closeBtnTime\": 3000, \"backBtnTime\": 1000, \"coverRate\": 40, \"iconClickable\": 1,"
                + " \"titleClickable\": 0, \"descClickable\": 1, \"videoIntervalTime\": 4, \"insertIntervalTime\": 6,"
                + " \"screenPlacementId\": \"fb-other\", \"screenIntervalTime\": 3, \"screenNum\": 7,"
                + " \"screenOpenTime\": 0.5, \"screenOpen\": 1},"
                + "{\"adId\": \"bare\"}]");
        OtherUtil.getAdConfig(app());
        // The fetch finishes off the main thread, so the checks must wait. Without the wait,
        // getPlacementBean("full") could still hold its defaults.
        assertTrue(Host.waitFor(() -> TSAdStrategy.getInstance().getPlacementBean("full").getPTime() == 3000));

        TSPlacementIdBean full = TSAdStrategy.getInstance().getPlacementBean("full");
        // Each of these four JSON flags is 1 and reads as true.
        assertTrue(full.getPBack() && full.getPAction() && full.getPIconClickable() && full.getDescClickable());
        // bigImgClickable is 2 and titleClickable is 0, and the test expects both to read false.
        assertFalse(full.getPBig() || full.getTitleClickable());
        assertEquals(1000, full.getPBack_Time());
        assertEquals(40, full.getPCoverRate());
        assertEquals(4, full.getPVideoInvalTime());
        assertEquals(6, full.getPInstlInvalTime());
        assertEquals("fb-other", full.getPlacementId());
        assertEquals(3, full.getScreenIntervalTime());
        assertEquals(7, full.getScreenNum());
        // A delta of 0 demands exactly 0.5, so the fraction in the JSON value must survive
        // parsing.
        assertEquals(0.5, full.getScreenOpenTime(), 0);
        assertTrue(full.getScreenOpen());

        // Missing flags and numbers read as 0; the placement and open time keep their defaults.
        TSPlacementIdBean bare = TSAdStrategy.getInstance().getPlacementBean("bare");
        assertFalse(bare.getPBack() || bare.getPBig() || bare.getPAction() || bare.getScreenOpen());
        assertEquals(0, bare.getScreenNum());
        assertEquals("", bare.getPlacementId());
        assertEquals(0.1, bare.getScreenOpenTime(), 0);
    }
}
