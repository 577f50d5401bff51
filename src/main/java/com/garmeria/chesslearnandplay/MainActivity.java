package com.garmeria.chesslearnandplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chess.newchess.R;

import jwtc.android.chess.start;

public class MainActivity extends Activity {

	public static MainActivity myActiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myActiv=this;
		// Waits three seconds off the UI thread so this layout stays on screen before moving on.
		Thread welcomeThread = new Thread() {

			@Override
			public void run() {
				try {
					super.run();
					sleep(3000);  //3秒后进入系统
				} catch (Exception e) {
					return;
				} finally {
					Intent mainIntent=new Intent(myActiv, start.class);
					MainActivity.this.startActivity(mainIntent);
					MainActivity.this.finish();
				}
			}
		};
		welcomeThread.start();
	}
}
