package com.sellelor.lib.activity;

import android.app.Activity;

/**
 * Declares no members, so it behaves as a plain Activity.
 */
public class WhamActivity extends Activity {
}
