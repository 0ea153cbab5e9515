/*
 * Activity subclass adding nothing of its own; decorateContentNavigatorActivity in SonicUIClient
 * receives it for customizing.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;

public class SonicContentNavigatorActivity extends Activity {
}
