/*
 * Handles a tapped status notification. onCreate reads the action, tag, message, push id,
 * attachment URL, Message object and geofence flag from the launching intent, and records opened,
 * view and click analytics in either geofence or push form depending on that flag. It then either
 * starts the app's own launch intent, when the action is empty, or resolves the action as a URL
 * and marks any passed message as read, and it finishes at the end of onCreate. onClick repeats
 * the open-and-track steps for a launch view and simply finishes for a dismiss view.
 */
package com.belravel.nba.mobile.c2dm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.messagecentre.Message;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * This activity handles opening status bar notifications. It records the
 * analytics events, opens the notification's action (or the app itself) and
 * finishes.
 */
public class StatusNotificationDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * These defaults are replaced in onCreate by getStringExtra, which returns null for a missing
	 * extra, so they may be null afterwards; action is checked for null before use.
	 */
	private String action = "";
	private String tag = "";

	private String attachmentUrl = "";

	/**
	 * Intent extra keys; whoever builds the intent that starts this activity must use these names.
	 */
	public static final String EXTRA_ACTION = "notification dialog extra action";
	public static final String EXTRA_TITLE = "notification dialog extra title";
	public static final String EXTRA_PUSH_ID = "notification dialog extra push id";
	public static final String EXTRA_PUSH_TAG = "notification dialog extra push tag";
	public static final String EXTRA_MESSAGE = "notification dialog extra message";
	public static final String EXTRA_ATTACHMENT_URL = "notification dialog extra attachment url";
	public static final String EXTRA_MESSAGE_OBJECT = "notification dialog extra message object";
	public static final String EXTRA_FROM_GEOFENCE = "notification dialog extra from geofence";
	Message m;
	String message;
	
	private TextView dismiss;
	private TextView launch;
	
	private String push_id;
	/**
	 * Stays false unless the intent carries EXTRA_FROM_GEOFENCE; it selects geofence rather than
	 * push analytics throughout.
	 */
	private boolean from_geofence = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new IntegrationInitializer().init(this);

		// A session is started only when none is current, so a tap while a session is already
		// running reuses that session.
		if(!AnalyticsManager.hasCurrentSession()){
			AnalyticsManager.startSession(this);

		}
		
		Intent intent = this.getIntent();
		
		this.getResources().getString(R.string.push_app_name);
		
		this.action = intent.getStringExtra(EXTRA_ACTION);
		this.tag = intent.getStringExtra(EXTRA_PUSH_TAG);
		this.message = intent.getStringExtra(EXTRA_MESSAGE);
		this.push_id = intent.getStringExtra(EXTRA_PUSH_ID);
		this.attachmentUrl = intent.getStringExtra(EXTRA_ATTACHMENT_URL);
		this.m = (Message)(intent.getSerializableExtra(EXTRA_MESSAGE_OBJECT));
		
		// getBooleanExtra falls back to false, matching the field default.
		if(intent.hasExtra(EXTRA_FROM_GEOFENCE))
			this.from_geofence  = intent.getBooleanExtra(EXTRA_FROM_GEOFENCE, false);
			

		BetterC2DMManager.NotificationUtils.getLines(this.message);

		this.setContentView(R.layout.status_notification_dialog_activity);

		
		
		// The opened-app event is recorded before any navigation happens.
		if(this.from_geofence)
			AnalyticsManager.registerGeofenceNotificationOpenedAppEvent(null, null, push_id, Config.APP_ID);
		else
			AnalyticsManager.registerPushOpenedAppEvent(null, null, push_id, Config.APP_ID);
		
        // A null or empty action starts the app's main launch intent; any other action is parsed
        // as a URL and handed to the resolver, and only that path marks the message read, and only
        // if a Message object was passed.
        if (action == null || action.length() == 0)
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        else
        {
            YCUrl url = new YCUrl(action);
            YCUrlResolver.get().resolveUrl(url, this);
            if (m != null)
            {
            MessageCache.markAsRead(this, m);
            }

        }
        
        // Here the view and click events are both recorded on every open, after navigation.
        if(this.from_geofence)
        {
			AnalyticsManager.registerGeofenceNotificationViewEvent(null, null, push_id, Config.APP_ID);
			AnalyticsManager.registerGeofenceNotificationClickEvent(null, null, push_id, Config.APP_ID);
        }
		else
		{
			AnalyticsManager.registerPushViewEvent(null, null, push_id, Config.APP_ID);
			AnalyticsManager.registerPushClickEvent(null, null, push_id, Config.APP_ID);
		}
        
        // Adobe tracking runs only when it is enabled and receives the tag, message and push id
        // read from the intent.
        if(AdobeManager.ADOBE_ENABLED){
        	DLog.v("Adobe","Push notification tracking");
			AdobeManager.trackPushOpenedAppEvent("", tag, message, "na", push_id);
        }		
		
		// Finishing here means the activity closes as soon as onCreate has done its work.
		finish();
		
	}

	@Override
	public void onClick(View v) {

		if (v.equals(dismiss)) {

			finish();
		} else if (v.equals(launch)) {

			if(this.from_geofence)
				AnalyticsManager.registerGeofenceNotificationOpenedAppEvent(null, null, push_id, Config.APP_ID);
			else
				AnalyticsManager.registerPushOpenedAppEvent(null, null, push_id, Config.APP_ID);
			
			// Unlike onCreate, this path records the click event only when there is an action to
			// resolve, not when it falls back to launching the app.
			if (action == null || action.length() == 0)
				startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			else
			{
				if(this.from_geofence)
					AnalyticsManager.registerGeofenceNotificationClickEvent(null, null, push_id, Config.APP_ID);
				else
					AnalyticsManager.registerPushClickEvent(null, null, push_id, Config.APP_ID);
				
				
				YCUrl url = new YCUrl(action);
				YCUrlResolver.get().resolveUrl(url, this);
            }
	        if(AdobeManager.ADOBE_ENABLED){
	        	DLog.v("Adobe","Push notification tracking");
				AdobeManager.trackPushOpenedAppEvent("", tag, message, "na", push_id);
	        }
			finish();
		}
	}
}
