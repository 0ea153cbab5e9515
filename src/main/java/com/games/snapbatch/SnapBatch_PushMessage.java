/*
 * Turns a received push message bundle into app state changes and a system notification. The
 * constructor ignores a null or empty bundle; otherwise it stores the bundle and context and runs
 * PushHandler at once. PushHandler reads sb_action and sb_message, maps the action to a push
 * status, records an app status through SnapBatch_GamesHelper and, for every action except Game,
 * posts a notification with an action-specific title that opens an activity.
 * GenerateGeneralNotification makes sure the notification channel exists on Android 8 and later
 * before posting.
 */
package com.games.snapbatch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class SnapBatch_PushMessage {
	
    //extras from the message are copied to the object.
    private Bundle extras;

    //notification manager for displaying notifications is android.
    private NotificationManager mNotificationManager;
    private Context mServiceContext;
    
    /**
     * All work happens during construction; with a null or empty bundle the fields stay null and
     * nothing is posted.
     */
    public SnapBatch_PushMessage(Bundle message, Context context) {
    	if(message != null && !message.isEmpty()){
	        this.extras = message;
	        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        mServiceContext = context;	        
	        PushHandler();
    	}
    }   
  
    /*
     * Determines what action was sent in the push message and does appropriate actions with the app.
     */
    private void PushHandler(){
    	 // A missing or empty sb_action means no status change, no counter change and no
    	 // notification.
    	 if(extras.getString("sb_action") != null && !extras.getString("sb_action").isEmpty()){
    		 String action = extras.getString("sb_action");
    		 
    		 SnapBatch_Push_Status pushAction = SnapBatch_GamesHelper.ConvertStringPushAction(action);
    		 String message = extras.getString("sb_message");
    		 
    		 String title = "";
 	        
    		 // Every handled action first sets NEWGAMES; GameChallenge and GameLeaderBoard then
    		 // call SetAppStatus again with their own status.
    		 SnapBatch_GamesHelper.SetAppStatus(mServiceContext, SnapBatch_Place_Status.NEWGAMES);
    		 
    		 switch (pushAction) {
				case AccountSettings:
					title = "SnapBatch Notification";
                    // Only AccountSettings opens the settings screen; every other notifying case
                    // opens the main activity.
                    Intent settingsIntent = new Intent(mServiceContext, SnapBatch_SettingsActivity.class);
	        		
	        		this.GenerateGeneralNotification(message, title, settingsIntent);
					break;
				case Game:	
					// Game raises the unread count without a notification; GameChallenge and
					// ReminderMessage raise it too, the other cases do not.
					SnapBatch_GamesHelper.UnReadNotificationCount++;
					break;
				case GameChallenge:
					SnapBatch_GamesHelper.SetAppStatus(mServiceContext, SnapBatch_Place_Status.CHALLENGES);
                    Intent challengeIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
	        		title = "New Challenge!";
	        		
	        		this.GenerateGeneralNotification(message, title, challengeIntent);
					SnapBatch_GamesHelper.UnReadNotificationCount++;
					break;					
				case GameLeaderBoard:
					SnapBatch_GamesHelper.SetAppStatus(mServiceContext, SnapBatch_Place_Status.LEADERBOARD);
                    Intent gameLeaderboardIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
	        		title = "Leaderboard Update";
	        		this.GenerateGeneralNotification(message, title, gameLeaderboardIntent);
					break;
				case ReminderMessage:
					title = "Game Reminder";
					SnapBatch_GamesHelper.UnReadNotificationCount++;
	        		
	        		Intent reminderIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
		        		
	        		this.GenerateGeneralNotification(message, title, reminderIntent);
					break;
				case NoobMessage:
					title = "Welcome Message";
					Intent noobIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
	        		
	        		this.GenerateGeneralNotification(message, title, noobIntent);
					break;
				case MiaMessage:
					title = "We Miss You";
					Intent miaIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
	        		
	        		this.GenerateGeneralNotification(message, title, miaIntent);
					break;					
				// Nothing, GameList, HistoryGameList and GameResults land here and get the generic
				// title.
				default:
					title = "SnapBatch Message";
	        		Intent generalNotificationIntent = new Intent(mServiceContext, SnapBatch_MainActivity.class);
	        		
	        		this.GenerateGeneralNotification(message, title, generalNotificationIntent);
					break;
			}
    	 }
    }
    


    private void GenerateGeneralNotification(String message, String title, Intent intent){
        mNotificationManager = (NotificationManager) mServiceContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "snapbatch_general";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance or
            // vibration, so these settings take effect only when the channel is first created.
            NotificationChannel channel = new NotificationChannel(channelId, "SnapBatch Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            // Vibration pattern: wait 0 ms, vibrate 300 ms, pause 100 ms, vibrate 300 ms.
            channel.setVibrationPattern(new long []{0,300L, 100L, 300L});
            mNotificationManager.createNotificationChannel(channel);
        }
    	long when = System.currentTimeMillis();
    
        // Request code 0 and no update flag (immutable, as Android 12 requires of the app's target).
        // Intents to the same activity with no extras are equal, so they resolve to one shared
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(mServiceContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    	
    	// On Android 8 and later the channel governs sound and vibration, so the builder's sound
    	// and vibrate values matter only on older versions; auto-cancel removes the notification
    	// when tapped.
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mServiceContext, channelId)
    	.setSmallIcon(R.drawable.snapbatch_ic_launcher)
    	.setContentTitle(title)
    	.setStyle(new NotificationCompat.BigTextStyle()
        .bigText(message))
    	.setContentText(message)
    	.setAutoCancel(true)
    	.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setVibrate(new long []{0,300L, 100L, 300L});
   
    	mBuilder.setContentIntent(contentIntent);
        // The id is the current time in milliseconds cut to its low 32 bits, so pushes in
        // different milliseconds post separate notifications, while two in the same millisecond
        // share an id and the second replaces the first.
        mNotificationManager.notify((int)when, mBuilder.build());
    }
}
