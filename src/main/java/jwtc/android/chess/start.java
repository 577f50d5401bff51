package jwtc.android.chess;

import android.app.Activity;

/**
 * The chess start screen that the welcome screen opens.
 */
public class start extends Activity {
}
