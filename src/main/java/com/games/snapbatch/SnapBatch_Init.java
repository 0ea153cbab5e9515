/*
 * Runs the startup login for an Activity. It first stores the given Facebook id, then checks Play
 * services. Next it reuses the saved GCM registration id if it was saved under the current
 * versionCode; otherwise it registers in the background first. LoginUser then loads the single
 * local user and posts its credentials on a background task, sending the shared regid as
 * androidid. On success the JSON reply becomes a refreshed user saved to the DB and GlobalUser,
 * the profile picture is cached, and the main screen opens. Otherwise the login screen opens.
 */
package com.games.snapbatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressLint("NewApi")
public class SnapBatch_Init {

	/**
	 * Must be an Activity: checkPlayServices, LoginUser and the login worker cast it to Activity
	 * to show dialogs, finish it and start the next screen.
	 */
	private Context _mcontext;
	private static final String TAG = "Splash";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private ProgressBar spinner;
	/**
	 * gcm and regid are shared between Init and both workers; regid is set either from preferences
	 * in Init or by AsyncRegisterWorker, and must be set before the login worker reads it.
	 */
	GoogleCloudMessaging gcm;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;
	AsyncRegisterWorker _asyncRegisteridWorker;
	AsyncUserLoginWorker _asyncLoginWorker;
	public static final String PREF_USER_GCM = "SnapBatchUserGCM";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Preference key under which the versionCode at registration time is stored; the string is
	 * only a key name, not a version.
	 */
	private static final String PROPERTY_APP_VERSION = "3_guys_at_panera";
	/**
	 * The one user LoginUser found in the local DB; the login worker's onPostExecute reads its
	 * Facebook-login flag, so it must be set before that worker starts.
	 */
	private SnapBatch_DB_User _user;

	/**
	 * Keeps callers outside the class from building an instance without a context.
	 */
	private SnapBatch_Init() {
	}

	public SnapBatch_Init(Context context) {
		_mcontext = context;
	}

	/**
	 * Login happens once on either branch: directly when a valid id is cached, or from
	 * AsyncRegisterWorker.onPostExecute after registering. When Play services are missing, only
	 * the dialog or finish and the toast happen.
	 */
	public void Init(String facebookID) {
		StoreFacebookID(facebookID);
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(_mcontext);
			regid = getRegistrationId(_mcontext);
			if (regid == null || regid.isEmpty()) {
				_asyncRegisteridWorker = new AsyncRegisterWorker();
				_asyncRegisteridWorker.execute();
			} else
				LoginUser();
		} else {
			Toast.makeText(_mcontext, "Google Play Service Not Available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Kept in its own preferences file under "fbid"; commit writes synchronously on the calling
	 * thread.
	 */
	private void StoreFacebookID(String facebookID) {
		// store the facebook id for local use
		SharedPreferences settings = _mcontext.getSharedPreferences("TeamFacebookID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("fbid", facebookID);
		editor.commit();
	}

	// read the stored gcm registration id used for push notifications
	@SuppressLint("NewApi")
	private String getRegistrationId(Context context) {
		// An empty string means "register again", whether no id was stored or the stored one is
		// stale.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	@SuppressLint("NewApi")
	private SharedPreferences getGCMPreferences(Context context) {
		// the registration ID is persisted in shared preferences
		return context.getSharedPreferences(PREF_USER_GCM, Context.MODE_PRIVATE);
	}

	/**
	 * Looks up this app's own package, so NameNotFoundException is not expected; it is rethrown
	 * unchecked rather than returned as a sentinel.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns true only for SUCCESS. A user-recoverable error shows the Play services fix dialog;
	 * any other error finishes the Activity. Both cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_mcontext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) _mcontext, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				((Activity) _mcontext).finish();
			}
			return false;
		}
		return true;
	}

	public class AsyncRegisterWorker extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// gcm is only null if this worker runs without Init having set it.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(_mcontext);
				}
				// Unregistering first makes register return a fresh id rather than a cached one.
				gcm.unregister();
				regid = gcm.register(SENDER_ID);
				// Persist the regID - no need to register again.
				storeRegistrationId(_mcontext, regid);
			} catch (IOException ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LoginUser();
		}

	}

	/**
	 * The id and the current versionCode are saved together, so getRegistrationId can later tell
	 * whether the id predates an app update.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Login the user stored in the local db
	 */
	public void LoginUser() {

		// Exactly one stored user continues to the server login. Zero users goes straight to the
		// login screen. More than one user clears the table first, then goes to the login screen.
		boolean bContinue = true;

		// get the user information from db
		SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(_mcontext);
		List<SnapBatch_DB_User> users = db.getAllUsers();

		// no user found from db.
		if (users.isEmpty()) {
			bContinue = false;
		} else if (users.size() == 1) // user found from db.
		{
			bContinue = true;
			_user = users.get(0);
		} else if (users.size() > 1) // found multiple user(s), delete content
										// and ask for user to re-login
		{
			db.DeleteContent();
			bContinue = false;
		}

		// if user if found, continue login. else, shows login screen
		if (bContinue) {
			// execute the login process
			_asyncLoginWorker = new AsyncUserLoginWorker();
			// The found user is the worker's only parameter, read as param[0].
			_asyncLoginWorker.execute(_user);
		} else {
			((Activity) _mcontext).finish();
			// go to log in page
			Intent i = new Intent(_mcontext, com.games.snapbatch.SnapBatch_LoginActivity.class);
			((Activity) _mcontext).startActivity(i);
		}
	}

	/**
	 * Convert the InputStream to string
	 */
	private static String convertStreamToString(InputStream is) {
		// Appends "\n" after every line, so the result ends with a newline. On a read error it
		// returns what was read so far, and the stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Asynchronous worker to perform login process
	 */
	public class AsyncUserLoginWorker extends AsyncTask<SnapBatch_DB_User, SnapBatch_DB_User, Boolean> {
		@Override
		protected Boolean doInBackground(SnapBatch_DB_User... param) {
			// Returns true only when the reply has a body, status 200 and parses as JSON. A
			// network error, a parse error, a non-200 status or an empty body gives false.
			SnapBatch_DB_User user = param[0];
			HttpClient httpclient = new DefaultHttpClient();
			// The stored user name is sent as the email parameter, with isEmailLogin false, the
			// team id, and regid as androidid.
			HttpPost http = new HttpPost(SnapBatch_GamesHelper.GenerateUrl("login", "email", user.GetUserName(), "isEmailLogin", "false", "teamId", user.GetUserTeamID(), "androidid", regid));
			try {
				// The password goes in the form body, not in the logged URL
				http.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("password", user.GetPassword()))));
				HttpResponse response = httpclient.execute(http);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					// The body is read before the status check, so the stream is consumed even
					// when the status is not 200.
					String result = convertStreamToString(instream);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// parse the login info returned as json
						SnapBatch_DB_User u = new SnapBatch_DB_User();
						JSONParser parser = new JSONParser();
						// The reply must be a JSON object; the fields below are read by exact key
						// name.
						JSONObject json = (JSONObject) parser.parse(result);
						u.SetAllowNotification(SnapBatch_GamesHelper.ConvertToBoolean(json.get("AllowNotifications").toString()));
						u.SetTokenID(json.get("AccessToken").toString());
						// The password is not in the reply, so it is carried over from the stored
						// user.
						u.SetPassword(user.GetPassword());
						u.SetIsFacebookLogin(false);
						u.SetFirstTimeLogin(SnapBatch_GamesHelper.ConvertToBoolean(json.get("FirstTimeLogin").toString()));
						u.SetLastName(json.get("LastName").toString());
						u.SetFirstName(json.get("FirstName").toString());
						u.SetActive(SnapBatch_GamesHelper.ConvertToBoolean(json.get("Active").toString()));
						u.SetEmail(json.get("Email").toString());
						u.SetUserName(json.get("Username").toString());
						u.SetGender(Integer.parseInt(json.get("Gender").toString()));
						u.SetUserImage(json.get("PhotoUrl").toString());
						u.SetUserID(json.get("ID").toString());
						SnapBatch_GamesHelper.UnReadNotificationCount = Integer.parseInt(json.get("UnreadNotifications").toString());
						// Keeps the local row id so updateUser rewrites the existing record
						// instead of a new one.
						u.SetID(user.GetID());
						u.SetUserTeamID(json.get("TeamID").toString());

						publishProgress(u);

						// update id and token to db
						SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(_mcontext);
						db.updateUser(u);

						// Set before returning true; onPostExecute reads GetActive from it.
						SnapBatch_DB_User.GlobalUser = u;
						instream.close();

						// Picture download errors are caught here and do not change the true
						// result, since the user is already saved.
						try {
							URL imageURL = new URL(json.get("PhotoUrl").toString());
							HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
							connection.setRequestProperty("User-agent", "Mozilla/4.0");

							try {
								Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
								// decodeStream yields null when the response is not a decodable
								// image, which triggers the default profile picture.
								if (bitmap == null) {
									// fall back to the default profile image
									imageURL = new URL(SnapBatch_GamesHelper.PHOTO_BASE_URL + "account-images/default_profile.jpg");
									connection = (HttpURLConnection) imageURL.openConnection();
									bitmap = BitmapFactory.decodeStream(connection.getInputStream());
								}

								// Overwrites sb_profile.PNG in the external storage root on each
								// successful login; PNG is lossless, so the quality 100 has no
								// effect.
								if (bitmap != null) {
									String file_path = Environment.getExternalStorageDirectory().toString();
									File file = new File(file_path, "sb_profile.PNG");
									FileOutputStream fOut = new FileOutputStream(file);
									try {
										bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
										fOut.flush();
									} finally {
										fOut.close();
									}
								}
							} finally {
								// After the fallback reassignment, connection refers to the
								// default-image connection.
								connection.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			// Runs on the UI thread. An inactive account clears the DB and opens the login screen.
			// An active one may open a Facebook session, then finishes and opens the main screen.
			if (param) {
				if (SnapBatch_DB_User.GlobalUser.GetActive() == false) {
					// delete all the content in db and return to login page
					SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(_mcontext);
					db.DeleteContent();
					Toast toast = Toast.makeText(_mcontext, "You account is not active! Please contact SnapBatch Team", Toast.LENGTH_LONG);
					toast.show();

					// go back to login page
					Intent i = new Intent(_mcontext, SnapBatch_LoginActivity.class);
					((Activity) _mcontext).startActivity(i);
				} else {
					// if this is a facebook login, open the active session
					if (_user.GetIsFacebookLogin() && _user.GetIsFacebookLogin())
						Session.openActiveSession((Activity) _mcontext, true, null);

					((Activity) _mcontext).finish();

					Intent i = new Intent(_mcontext, SnapBatch_MainActivity.class);
					((Activity) _mcontext).startActivity(i);
				}
			} else {
				// clear the content in the db
				SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(_mcontext);
				// A failed login wipes the stored user, so the next start goes straight to the
				// login screen.
				db.DeleteContent();

				// failed
				Toast toast = Toast.makeText(_mcontext, "Failed authentication. Please login.", Toast.LENGTH_LONG);
				toast.show();

				((Activity) _mcontext).finish();
				// go to log in page
				Intent i = new Intent(_mcontext, com.games.snapbatch.SnapBatch_LoginActivity.class);
				((Activity) _mcontext).startActivity(i);
			}
		}

	}
}
