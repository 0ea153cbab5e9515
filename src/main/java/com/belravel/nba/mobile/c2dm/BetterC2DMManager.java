package com.belravel.nba.mobile.c2dm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.messagecentre.Message;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

/**
 * Stand-in for the push service side (registration with the push service and the user's tag
 * settings there), which has no server here: registration and tag settings are kept on the device,
 * in the C2DM preferences, and every request succeeds. init() is run by IntegrationInitializer.
 */
public class BetterC2DMManager {

	public enum C2DMCode { SUCCESS, NOT_INITIALIZED }

	public interface RegistrationListener {
		void onRegistrationSuccess(C2DMCode code);
		void onRegistrationError(C2DMCode code);
		void onSettingsUpdateSuccess();
		void onSettingsUpdateError();
	}

	/** The user has answered the push opt-in question. */
	public static boolean HAS_ACKED = false;

	private static final String PREFS = "C2DM Preferences File Name";
	private static final String PREF_HAS_ACKED = "Pref Has Acked";
	private static final String PREF_REGISTERED = "Pref Registered";

	private static final String PUSH_CHANNEL = "push";

	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS, 0);
		HAS_ACKED = prefs.getBoolean(PREF_HAS_ACKED, false);
	}

	/** Registers with the push service (or leaves it, optIn false). */
	public static void optIn(boolean optIn, RegistrationListener listener) {
		if (prefs == null) {
			listener.onRegistrationError(C2DMCode.NOT_INITIALIZED);
			return;
		}
		prefs.edit().putBoolean(PREF_REGISTERED, optIn).apply();
		listener.onRegistrationSuccess(C2DMCode.SUCCESS);
	}

	public static boolean isRegistered() {
		return prefs != null && prefs.getBoolean(PREF_REGISTERED, false);
	}

	/** The app's push tags, from its "notification_tags" config. */
	public static NotificationTags getTagData() {
		return new NotificationTags(ConfigLoader.retrieveConfig("notification_tags"));
	}

	/** Subscribes the user to each tag whose value is true, and unsubscribes the others. */
	public static void updateSetting(String[] tagIds, boolean[] values, RegistrationListener listener) {
		if (prefs == null) {
			listener.onSettingsUpdateError();
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < tagIds.length; i++)
			editor.putBoolean(tagIds[i], values[i]);
		editor.apply();
		listener.onSettingsUpdateSuccess();
	}

	/**
	 * A push the service delivered (its data: alert, title, tag, action, attachment_url, push_id, and
	 * geofence "true" for one a geofence set off): kept in the message centre's cache and shown in the
	 * status bar, where a tap opens StatusNotificationDialogActivity.
	 */
	public static void onMessage(Context context, Bundle data) {
		String alert = data.getString("alert");
		String title = data.getString("title");
		String action = data.getString("action");
		String attachmentUrl = data.getString("attachment_url");
		String pushId = data.getString("push_id");
		Message message = Message.compatMessageFrom(alert, data.getString("tag"), action, attachmentUrl, Config.APP_ID, title);
		MessageCache.addMessage(context, message);

		Intent open = new Intent(context, StatusNotificationDialogActivity.class)
				.putExtra(StatusNotificationDialogActivity.EXTRA_ACTION, action)
				.putExtra(StatusNotificationDialogActivity.EXTRA_TITLE, title)
				.putExtra(StatusNotificationDialogActivity.EXTRA_PUSH_ID, pushId)
				.putExtra(StatusNotificationDialogActivity.EXTRA_PUSH_TAG, data.getString("tag"))
				.putExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE, alert)
				.putExtra(StatusNotificationDialogActivity.EXTRA_ATTACHMENT_URL, attachmentUrl)
				.putExtra(StatusNotificationDialogActivity.EXTRA_MESSAGE_OBJECT, message)
				.putExtra(StatusNotificationDialogActivity.EXTRA_FROM_GEOFENCE, "true".equals(data.getString("geofence")));
		int id = (int) message.getReceiveTime();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
			manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, context.getString(R.string.push_app_name), NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, PUSH_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title != null ? title : context.getString(R.string.push_app_name))
				.setContentText(alert)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, notification.build());
	}

	public static class NotificationUtils {

		/** The lines of a notification's message, for the expanded notification. */
		public static String[] getLines(String message) {
			return message == null ? new String[0] : message.split("\n");
		}
	}
}
