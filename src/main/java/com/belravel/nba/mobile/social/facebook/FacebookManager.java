package com.belravel.nba.mobile.social.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belravel.common.android.util.DLog;
import com.facebook.Session;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Facebook sign-in (the SDK's active session): whether it is open, the name of the
 * signed-in user, and the screens that follow its changes. The name is read from the Graph API when
 * the session opens; the listeners are told on the UI thread.
 */
public class FacebookManager {

	public interface FacebookSessionStatusUpdateListener {
		void onFacebookSessionStatusUpdate(Session session);
	}

	private static final List<FacebookSessionStatusUpdateListener> listeners = new CopyOnWriteArrayList<FacebookSessionStatusUpdateListener>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static String userName;

	/** The login button's callback: every change of the session reaches the listeners. */
	public static Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(final Session session, Exception exception) {
			if (!session.isOpened()) {
				userName = null;
				notifyListeners(session);
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						String me = new Facebook(session.getApplicationId()).request("me", new Bundle());
						userName = new JSONObject(me).getString("name");
					} catch (IOException | JSONException e) {
						DLog.e("Error reading the Facebook user", e);
					}
					notifyListeners(session);
				}
			}.start();
		}
	};

	private static void notifyListeners(final Session session) {
		mainHandler.post(new Runnable() {
			public void run() {
				for (FacebookSessionStatusUpdateListener l : listeners)
					l.onFacebookSessionStatusUpdate(session);
			}
		});
	}

	public static void addFacebookSessionStatusUpdateListener(FacebookSessionStatusUpdateListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeFacebookSessionStatusUpdateListener(FacebookSessionStatusUpdateListener l) {
		listeners.remove(l);
	}

	public static boolean isAuthorized(Context c) {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public static String getUserName() {
		return userName;
	}
}
