/*
 * Activity subclass adding nothing of its own; decorateContentWebViewActivity in SonicUIClient
 * receives it for styling.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;

public class SonicContentWebViewActivity extends Activity {

}
