/*
 * Builds the rating prompt from a style, a layout and view ids looked up by name in the host app,
 * and wires both controls so that either one closes the dialog.
 */
package com.dalnevan.ads.sdk.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.dalnevan.ads.sdk.Utils.AndroidUtil;
import com.dalnevan.ads.sdk.Utils.SharedPref;
import com.dalnevan.ads.sdk.Utils.TSResourceUtil;

/**
 * Asks for a five-star rating. A rating is remembered as "cdts_rated_app_start", so the prompt
 * does not come back, and opens the store page; "Later" only closes.
 */
public class TSStarDialog extends Dialog {

    public TSStarDialog(final Context context) {
        super(context, TSResourceUtil.getStyle(context, "cdts_dialog_pop"));
        setContentView(TSResourceUtil.getLayout(context, "cdts_star_dialog"));

        RatingBar ratingBar = (RatingBar) findViewById(TSResourceUtil.getId(context, "cdts_star_rating"));
        // Neither the rating value nor fromUser is read: any change sets the flag, opens the store
        // page and closes the dialog.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The flag is written before the store opens, so the prompt stays off even when no
                // store app can be started.
                SharedPref.setBoolean(context, "cdts_rated_app_start", true);
                AndroidUtil.openMarket(context);
                dismiss();
            }
        });
        findViewById(TSResourceUtil.getId(context, "cdts_star_later")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
