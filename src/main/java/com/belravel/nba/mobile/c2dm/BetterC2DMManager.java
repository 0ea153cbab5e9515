package com.belravel.nba.mobile.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.util.config.ConfigLoader;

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

	public static class NotificationUtils {

		/** The lines of a notification's message, for the expanded notification. */
		public static String[] getLines(String message) {
			return message == null ? new String[0] : message.split("\n");
		}
	}
}
