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

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.messagecentre.Message;
import com.belravel.nba.mobile.messagecentre.MessageCache;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's push client: registers with GCM and, with the registration token and the app id, at the
 * push server (setting push_server_url), and sends the user's tag choices there; the token is kept in
 * the C2DM preferences. The pushes GCM delivers come through C2DMReceiver to onMessage. init() is run
 * by IntegrationInitializer.
 */
public class BetterC2DMManager {

	public enum C2DMCode { SUCCESS, NOT_INITIALIZED, SERVICE_NOT_AVAILABLE, SERVER_ERROR }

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
	private static final String PREF_REGISTRATION_ID = "Pref Registration Id";

	private static final String PUSH_CHANNEL = "push";

	private static SharedPreferences prefs;
	private static GoogleCloudMessaging gcm;
	private static String senderId;
	private static String serverUrl;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		HAS_ACKED = prefs.getBoolean(PREF_HAS_ACKED, false);
		gcm = GoogleCloudMessaging.getInstance(context);
		senderId = context.getString(R.string.gcm_sender_id);
		serverUrl = context.getString(R.string.push_server_url);
	}

	/**
	 * Registers with GCM and sends the token with the app id to the push server (or leaves GCM, optIn
	 * false); the listener hears the answer, on a background thread.
	 */
	public static void optIn(final boolean optIn, final RegistrationListener listener) {
		if (prefs == null) {
			listener.onRegistrationError(C2DMCode.NOT_INITIALIZED);
			return;
		}
		Observable.fromCallable(() -> {
			if (!optIn) {
				gcm.unregister();
				prefs.edit().remove(PREF_REGISTRATION_ID).apply();
				return C2DMCode.SUCCESS;
			}
			String token = gcm.register(senderId);
			JsonObject body = new JsonObject();
			body.addProperty("app", Config.APP_ID);
			body.addProperty("token", token);
			if (!post("register", body))
				return C2DMCode.SERVER_ERROR;
			prefs.edit().putString(PREF_REGISTRATION_ID, token).apply();
			return C2DMCode.SUCCESS;
		}).onErrorReturn(e -> C2DMCode.SERVICE_NOT_AVAILABLE).subscribeOn(Schedulers.io()).subscribe(code -> {
			if (code == C2DMCode.SUCCESS)
				listener.onRegistrationSuccess(code);
			else
				listener.onRegistrationError(code);
		});
	}

	public static boolean isRegistered() {
		return prefs != null && prefs.getString(PREF_REGISTRATION_ID, null) != null;
	}

	/** The app's push tags, from its "notification_tags" config. */
	public static NotificationTags getTagData() {
		return new NotificationTags(ConfigLoader.retrieveConfig("notification_tags"));
	}

	/**
	 * Sends the push server the user's choice of each tag (true: subscribed); the listener hears the
	 * answer, on a background thread.
	 */
	public static void updateSetting(String[] tagIds, boolean[] values, final RegistrationListener listener) {
		if (prefs == null) {
			listener.onSettingsUpdateError();
			return;
		}
		JsonObject tags = new JsonObject();
		for (int i = 0; i < tagIds.length; i++)
			tags.addProperty(tagIds[i], values[i]);
		final JsonObject body = new JsonObject();
		body.addProperty("token", prefs.getString(PREF_REGISTRATION_ID, null));
		body.add("tags", tags);
		Observable.fromCallable(() -> post("tags", body)).subscribeOn(Schedulers.io()).subscribe(ok -> {
			if (ok)
				listener.onSettingsUpdateSuccess();
			else
				listener.onSettingsUpdateError();
		});
	}

	/** POSTs the JSON body to the push server (blocking); true when it accepts it. */
	private static boolean post(String path, JsonObject body) {
		return ConnectionFactory.getConnection(serverUrl + path, ConnectionFactory.RequestMethod.POST,
				body.toString().getBytes(StandardCharsets.UTF_8), Collections.singletonMap("Content-Type", "application/json"),
				null, false, false).successfulResponse();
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
