package com.garmeria.chesslearnandplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chess.newchess.R;

import jwtc.android.chess.start;

public class MainActivity extends Activity {

	public static MainActivity myActiv;
	private Thread welcomeThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myActiv=this;
		// Waits three seconds off the UI thread so this layout stays on screen before moving on;
		// onDestroy interrupts the wait, and then nothing opens.
		welcomeThread = new Thread() {

			@Override
			public void run() {
				try {
					super.run();
					sleep(3000);  //3秒后进入系统
				} catch (Exception e) {
					return;
				}
				Intent mainIntent=new Intent(MainActivity.this, start.class);
				MainActivity.this.startActivity(mainIntent);
				MainActivity.this.finish();
			}
		};
		welcomeThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		welcomeThread.interrupt();
		if (myActiv == this) {
			myActiv = null;
		}
	}
}
