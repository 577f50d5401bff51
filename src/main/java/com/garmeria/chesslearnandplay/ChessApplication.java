package com.garmeria.chesslearnandplay;

import android.app.Application;

import com.dalnevan.ads.sdk.Utils.OtherUtil;

public class ChessApplication extends Application {

	@Override
	public void onCreate() {
		// super.onCreate runs before the SDK starts.
		super.onCreate();
		// Reads the ad ids, starts the inner-ad service and the ad SDKs before any screen opens.
		OtherUtil.initAll_application(this);
	}
}
