/*
 * Opens the launch screen with its spinner hidden. If no network is connected, it shows a toast
 * and ends itself; otherwise it starts app setup by calling Init on a new SnapBatch_Init built
 * with this activity.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

public class SnapBatch_SplashScreenActivity extends Activity {
  
	private ProgressBar spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this call comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.snapbatch_activity_splash_screen);
	    spinner = (ProgressBar)findViewById(R.id.progressBar1);
		spinner.setVisibility(View.GONE);

		if (!isNetworkAvailable()) // Both on Wifi or Dataplan
		{
			// Not connected.
			Toast toast = Toast.makeText(this,
					"Internet Detection Failure.", Toast.LENGTH_LONG);
			toast.show();
			this.finish();
		}
		else {
			new SnapBatch_Init(this).Init("YOUR_APP_ID");
		}
	}
	
	/**
	 * Counts both no active network (null info) and a network that is not yet connected as
	 * offline.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}
