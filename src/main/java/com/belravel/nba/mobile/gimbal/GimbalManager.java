/*
 * Connects an Activity to a context-sensing library through static state. init stores the activity
 * and builds a place listener and a content listener, then registers the content listener. It then
 * posts a status check that starts place listening, either at once or after the user enables the
 * feature. That check also installs a lifecycle extension, once, which keeps the connector and
 * currentActivity pointed at the resumed activity. Each content event becomes a Message that is
 * compared by description with the list kept in gimbal_messages.ser. Only unseen messages are
 * shown in a popup and saved back with the list.
 */
package com.belravel.nba.mobile.gimbal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.ContextCoreConnectorFactory;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class GimbalManager {

	public static ContextCoreConnector contextCoreConnector;
	public static PlaceEventListener placeEventListener;
	public static ContentListener contentListener;
	public static ContextPlaceConnector contextPlaceConnector;
	public static boolean GIMBAL_ENABLED = false;
	public static Activity currentActivity;
	private static YinzActivity.ActivityLifecycleExtension contextGimbalAppLifecycle;

	/**
	 * context must be an Activity, because the posted status check casts it to Activity to request
	 * enabling. Both listeners capture it to open the private message file.
	 */
	public static void init(final Activity context) {
		DLog.v("Init GimbalManager");
		contextCoreConnector = ContextCoreConnectorFactory.get(context);
		currentActivity = context;
		
		// Only logs the place id and name; it receives events only once startListeningForGeofences
		// has attached it.
		placeEventListener = new PlaceEventListener() {
			@Override
			public void placeEvent(PlaceEvent placeEvent) {
				String s;
				s = "id: " + placeEvent.getPlace().getId() + " name: "
						+ placeEvent.getPlace().getPlaceName();
				DLog.v("found place " + s);
			}
		};
		
		contentListener = new ContentListener() {
			@Override
			public void contentEvent(ContentEvent contentEvent) {
				
				// Only the first descriptor of the event is read; any further content in the same
				// event is ignored.
				ContentDescriptor content = contentEvent.getContent().get(0);
				
				String description = content.getContentDescription();
				// The optional description_extension attribute is joined with no separator, so
				// "Doors open" plus " at 7" gives "Doors open at 7".
				if(content.getContentAttributes().getStringAttribute("description_extension") != null){
					description += content
							.getContentAttributes().getStringAttribute(
									"description_extension");
				}
				
				String title = content.getTitle();
				String url = content.getContentUrl();
				
				Message curMessage = new Message(title, description, url);
				DLog.v("New Message received - title = " + title + ", description = " + description + ", url = " + url);
				
				// Starts empty, so a missing, corrupt or unreadable file leaves an empty list and
				// the new message counts as unseen.
				ArrayList<Message> messages = new ArrayList<Message>();
				
				FileInputStream fileIn = null;
				ObjectInputStream in = null;
				try{
					fileIn = context.openFileInput("gimbal_messages.ser");
		            in = new ObjectInputStream(fileIn);
		            // The file holds the ArrayList of Message written further down in this
		            // listener, so the cast matches what is stored.
		            messages = (ArrayList<Message>) in.readObject();
		            in.close();
		            fileIn.close();
				} catch(FileNotFoundException e) {
					DLog.v("gimbal_messages.ser not found!");
				} catch(StreamCorruptedException e) {
					DLog.v("StreamCorruptedException!");
				} catch(IOException e) {
					DLog.v("IOException!");
				}catch(ClassNotFoundException e) {
					DLog.v("Message class not found!");
				} finally {
					try {
						if(in != null) in.close();
						if(fileIn != null) fileIn.close();
					} catch(IOException e) {
						DLog.v("IOException when closing!");
					}
				}
				
				DLog.v("Opened file successfully - items found = " + messages.size());
				boolean dontAdd = false;
				// Duplicates are found by description alone, so a message with a new title or url
				// but the same description is dropped without a popup.
				for(Message tempMessage: messages){
					if(tempMessage.description.equals(curMessage.description)){
						dontAdd = true;
					}
				}
				if(!dontAdd){
					messages.add(curMessage);
					// currentActivity is the activity init was called from, then the last one
					// resumed after the lifecycle extension was registered.
					Popup.popup(currentActivity, title, description);	
					
					FileOutputStream fileOut = null;
					try {
						// The whole list is written, so the file is replaced rather than appended to
						fileOut = context.openFileOutput("gimbal_messages.ser", Context.MODE_PRIVATE);
						ObjectOutputStream out = new ObjectOutputStream(fileOut);
						out.writeObject(messages);
						// Closing the object stream flushes the serialized list to the file before
						// the finally block runs.
						out.close();
						DLog.v("Serialized messages and wrote to file");
					 } catch(FileNotFoundException e) {
						 DLog.v("FileNotFoundException when trying to write!");
					 } catch(IOException i) {
						 DLog.v("IOException when trying to write!");
					 } finally {
						try {
							if(fileOut != null) fileOut.close();
						} catch(IOException e) {
							DLog.v("IOException when closing!");
						}
					 }
				}
			}
		};

		contextCoreConnector.addContentListener(contentListener);
		contextPlaceConnector = ContextPlaceConnectorFactory.get(context);
		
		// A Handler built with no Looper binds to the calling thread's looper. The status check
		// therefore runs after init returns, on that thread, not inline.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {

			public void run() {
				DLog.v("Gimbal handler woke up");
				checkContextConnectorStatus(context);
			}

		});

	}

	/**
	 * Needs contextCoreConnector and contextPlaceConnector to be set by init first, and context to
	 * be an Activity for the enable request.
	 */
	private static void checkContextConnectorStatus(final Context context) {
		if (contextCoreConnector.isPermissionEnabled())
			startListeningForGeofences();
		else
		// Not enabled yet: ask to enable, then start listening on success
		{
			contextCoreConnector.enable((Activity) context, new Callback<Void>() {
				@Override
				public void success(Void ignore) {
					startListeningForGeofences();
				}

				@Override
				public void failure(int errorCode, String strReason) {
					DLog.v("failed to enable");
				}
			});
		}

		// The extension is registered once, however often init is called.
		if (contextGimbalAppLifecycle == null) {
			contextGimbalAppLifecycle = new YinzActivity.ActivityLifecycleExtension() {
				@Override
				public void onActivityCreated(Activity activity) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityResumed(Activity activity) {
					// The connector gets the resumed activity here and is cleared on pause.
					// currentActivity keeps the last resumed one even after a pause, so popups
					// still have a target.
					contextCoreConnector.setCurrentActivity(activity);
					currentActivity = activity;
				}

				@Override
				public void onActivityPaused(Activity activity) {
					contextCoreConnector.setCurrentActivity(null);
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			};
			YinzActivity.registerLifecycleExtension(contextGimbalAppLifecycle);
		}
	}

	/**
	 * Reached either straight from the permission check or from the enable success callback, and
	 * each call adds placeEventListener to the place connector.
	 */
	private static void startListeningForGeofences() {
		DLog.v("GimbalManager listening for GeoFences");
		contextPlaceConnector.addPlaceEventListener(placeEventListener);
	}

}
